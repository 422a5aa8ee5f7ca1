/*
 * Renders a row of shops without service as a nested vertical list. getViewHolder inflates a
 * container that holds a RecyclerView, and bindViewHolder gives that list a fresh ItemAdapter over
 * the row's cells. ItemAdapter fills each item with a logo, name and address, and registers its
 * image options under a string key that its image loads then pass back. Each item view owns one
 * HolderClickListener whose cell is swapped on every bind. A click on a cell that has a landmark
 * id turns that cell into a Landmark and sends it through SActionManager under
 * "action_update_landmark".
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.runtime.imageloader.ImageLoader;
import com.raldavik.runtime.imageloader.ImageOptions;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.MartShowCell;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.model.NoServiceShopShow;
import com.raldavik.sjlh.common.model.Landmark;
import com.raldavik.sjlh.martshow.RecycleViewWorkshop;

import java.util.List;

public class LHNoServerShopItemWorkshop extends RecycleViewWorkshop {

    public LHNoServerShopItemWorkshop(Context context, LayoutInflater inflater) {
        init(context, inflater);
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder() {
        // Inflated without a parent; the container found below gets MATCH_PARENT in both
        // directions, set in code.
        View itemView = inflater.inflate(R.layout.lh_no_service_shop_container, null);
        TopViewHolder viewHolder = new TopViewHolder(itemView);
        viewHolder.recyclerView = (RecyclerView) itemView.findViewById(R.id.lh_no_service_shop_recyclerView);
        viewHolder.container=(RelativeLayout) itemView.findViewById(R.id.lh_no_service_shop_container);
        viewHolder.container.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
        // Looks up the same id as container, so shopContainer and container refer to the same
        // view.
        viewHolder.shopContainer = (RelativeLayout) itemView.findViewById(R.id.lh_no_service_shop_container);
        return viewHolder;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, MartShowRow row) {
        TopViewHolder viewHolder = (TopViewHolder) holder;
        // A new adapter is made on each bind, so a recycled holder never keeps the previous row's
        // cells. The adapter stores the row's own list rather than a copy, and every entry must be
        // a NoServiceShopCell or the cast in onBindViewHolder throws.
        ItemAdapter adapter = new ItemAdapter(context, inflater, row.getMartShowCells());
        viewHolder.recyclerView.setAdapter(adapter);
        // A LinearLayoutManager built from only a context lays its items out vertically.
        viewHolder.recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    /**
     * Holds the nested list for one row; its views are looked up once in getViewHolder, and only
     * the adapter changes per bind.
     */
    private static class TopViewHolder extends RecyclerView.ViewHolder {

        RecyclerView recyclerView;
        RelativeLayout container;
        RelativeLayout shopContainer;

        public TopViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView name;
        TextView address;
        /**
         * Created together with the holder and reused; onBindViewHolder points it at the current
         * cell.
         */
        HolderClickListener clickListener;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class ItemAdapter extends RecyclerView.Adapter<ViewHolder> {
        /**
         * Key under which the constructor registers its options; onBindViewHolder passes the same
         * key to displayImage.
         */
        public String imageOptionsType = "no_service_default_logo";

        List<MartShowCell> cells;
        LayoutInflater inflater;
        Context mContext;
        private ImageOptions options;

        public ItemAdapter(Context context, LayoutInflater layoutInflater, List<MartShowCell> mCells) {
            super();
            mContext = context;
            cells = mCells;
            inflater = layoutInflater;
            // Images that fail to load fall back to the circle logo drawable. RGB_565 stores two
            // bytes per pixel with no alpha, half the memory of ARGB_8888.
            options = new ImageOptions.Builder()
                    .showImageOnFail(ContextCompat.getDrawable(mContext, R.drawable.lh_circle_logo))
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
            ImageLoader.bindDisplayImageOptions(imageOptionsType, options);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = inflater.inflate(R.layout.lh_no_service_shop_item, null);
            ViewHolder holder = new ViewHolder(itemView);
            holder.imageView = (ImageView) itemView.findViewById(R.id.no_service_shop_item_image);
            holder.name = (TextView) itemView.findViewById(R.id.no_service_shop_item_name);
            holder.address = (TextView) itemView.findViewById(R.id.no_service_shop_item_address);
            // One listener is made per item view here rather than per bind, so onBindViewHolder
            // only has to swap its cell.
            holder.clickListener = new HolderClickListener(mContext);
            itemView.setOnClickListener(holder.clickListener);

            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            // Cells come straight from the row's list, and each must be a NoServiceShopCell.
            NoServiceShopShow.NoServiceShopCell cell = (NoServiceShopShow.NoServiceShopCell) cells.get(i);
            String url = cell.getLogoPicUrl();
            ImageLoader.displayImage(viewHolder.imageView, url, imageOptionsType);
            viewHolder.name.setText(cell.getName());
            viewHolder.address.setText(cell.getAddress());
            // Rebinding the listener to this cell keeps a recycled view from acting on the shop it
            // showed before.
            viewHolder.clickListener.setInfo(cell);
        }

        @Override
        public int getItemCount() {
            return cells.size();
        }
    }

    private static class HolderClickListener implements View.OnClickListener {
        /**
         * Null until the first bind; onClick ignores taps while it is null.
         */
        NoServiceShopShow.NoServiceShopCell mInfo = null;

        private HolderClickListener(Context context) {
        }

        private void setInfo(NoServiceShopShow.NoServiceShopCell info) {
            mInfo = info;
        }

        @Override
        public void onClick(View v) {
            // TextUtils.isEmpty is true for both null and "", so a cell without a landmark id
            // triggers nothing.
            if (mInfo != null && !TextUtils.isEmpty(mInfo.getLandmarkId())) {
                Landmark landmark = new Landmark();
                landmark.setId(mInfo.getLandmarkId());
                // The id and the landmark id get the same value, as do the two city fields and the
                // two name fields below.
                landmark.setLandmarkId(mInfo.getLandmarkId());
                landmark.setAddress(mInfo.getLandmarkAddress());
                landmark.setCity(mInfo.getCity());
                landmark.setLandmarkCity(mInfo.getCity());
                landmark.setName(mInfo.getLandmarkName());
                landmark.setLandmarkName(mInfo.getLandmarkName());

                // Concatenating with "" turns each numeric coordinate into its default Java string
                // form.
                landmark.setLat(mInfo.getLat() + "");
                landmark.setLng(mInfo.getLng() + "");
                // The cast drops the fraction, so a distance of 1234.9 becomes 1234.
                landmark.setDistance((long) mInfo.getDist());

                // The built Landmark travels as the message's argObject to whatever handles the
                // action key.
                SActionMessage msg = SActionMessage.obtain();
                msg.argObject = landmark;
                SActionManager.getInstance().triggerAction("action_update_landmark", msg);
            }
        }
    }

    /**
     * Divides by 1000, formats with two decimals and appends a fixed unit suffix: 1530 gives
     * "1.53" plus the suffix, and a negative input returns an empty string. String.format uses the
     * default locale, so the decimal separator can vary.
     */
    private String getKm(double dis) {
        String km = "";
        if (dis < 0) return km;
        km = String.format("%.2f", (dis / 1000)).toString() + "公里";
        return km;
    }
}
