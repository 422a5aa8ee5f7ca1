/*
 * Lists default shops in a RecyclerView, fed by TheaterViewModel's default-shop LiveData, which is
 * observed for the lifetime of the hosting FragmentActivity. Each update replaces the list with
 * the shop cells plus one empty cell appended at the end. onBindViewHolder renders that last cell
 * as a footer that opens the feedback URI instead of shop details. Shop rows load their logo with
 * image options registered under imageOptionsType. Each holder keeps a HolderClickListener that
 * setInfo points at its bound cell; when tapped, it broadcasts that cell's landmark through
 * SActionManager.
 */
package com.raldavik.sjlh.app.main.adapter;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.runtime.Router;
import com.raldavik.runtime.imageloader.ImageLoader;
import com.raldavik.runtime.imageloader.ImageOptions;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.NoServiceResponse;
import com.raldavik.sjlh.app.main.model.NoServiceShopShow;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.model.Landmark;
import com.raldavik.sjlh.theater.viewmodel.TheaterViewModel;

import java.util.ArrayList;
import java.util.List;

public class LHDefaultShopAdapter extends RecyclerView.Adapter<LHDefaultShopAdapter.ViewHolder> {

    Context mContext;
    /**
     * Key under which the constructor registers options with ImageLoader; onBindViewHolder passes
     * the same key when loading logos.
     */
    public String imageOptionsType = "no_service_default_logo";
    /**
     * Starts empty, so nothing shows until the first LiveData update; after each update the last
     * element is the footer cell.
     */
    List<NoServiceShopShow.NoServiceShopCell> cells = new ArrayList<>();
    private ImageOptions options;

    public LHDefaultShopAdapter(Context context) {
        this.mContext = context;
        // The context must be a FragmentActivity or these casts throw; the observer is bound to
        // that activity's lifecycle.
        TheaterViewModel model = ViewModelProviders.of((FragmentActivity) context).get(TheaterViewModel.class);
        model.getmDefaultShopData().observe((FragmentActivity) context, new Observer<NoServiceResponse.NoServiceEntry>() {
            @Override
            public void onChanged(@Nullable NoServiceResponse.NoServiceEntry noServiceEntry) {
                // A fresh copy is taken, so appending the footer cell leaves the entry's own list
                // untouched; with two shops the adapter then reports three items.
                cells = new ArrayList<>(noServiceEntry.getShopList());
                cells.add(new NoServiceShopShow.NoServiceShopCell());
                notifyDataSetChanged();
            }
        });
        // Failed logo loads fall back to the circle logo drawable, and RGB_565 stores two bytes
        // per pixel instead of the four of ARGB_8888.
        options = new ImageOptions.Builder()
                .showImageOnFail(ContextCompat.getDrawable(mContext, R.drawable.lh_circle_logo))
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoader.bindDisplayImageOptions(imageOptionsType, options);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.lh_no_service_shop_item, parent, false);
        ViewHolder viewholder = new ViewHolder(itemView);
        viewholder.imageView = (ImageView) itemView.findViewById(R.id.no_service_shop_item_image);
        viewholder.name = (TextView) itemView.findViewById(R.id.no_service_shop_item_name);
        viewholder.address = (TextView) itemView.findViewById(R.id.no_service_shop_item_address);
        // One listener per holder, created once and pointed at each newly bound cell by setInfo,
        // so a recycled holder reuses it.
        viewholder.clickListener = new HolderClickListener(mContext);
        viewholder.content = (ViewGroup) itemView.findViewById(R.id.no_service_shop_item_content);
        viewholder.bottomView = (ViewGroup) itemView.findViewById(R.id.bottomShop_layout);
        itemView.setOnClickListener(viewholder.clickListener);
        return viewholder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The last position is the footer cell and every other position is a real shop. Example:
        // with three items, positions 0 and 1 bind shops and position 2 shows bottomView.
        if (position != cells.size() - 1) {
            NoServiceShopShow.NoServiceShopCell cell = cells.get(position);
            String url = cell.getLogoPicUrl();
            ImageLoader.displayImage(holder.imageView , url,imageOptionsType);
            holder.name.setText(cell.getName());
            holder.address.setText(cell.getAddress());
            holder.clickListener.setInfo(cell);
            holder.content.setVisibility(View.VISIBLE);
            holder.bottomView.setVisibility(View.GONE);
        } else {
            // Visibility is set in both branches because a holder can be recycled between shop
            // rows and the footer.
            holder.content.setVisibility(View.GONE);
            holder.bottomView.setVisibility(View.VISIBLE);
            holder.bottomView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Router.openUri(UrlProvider.URI_FEEDBACK, mContext);
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        return cells.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        HolderClickListener clickListener;
        ImageView imageView;
        TextView name;
        TextView address;
        ViewGroup content, bottomView;

        public ViewHolder(View view) {
            super(view);
        }
    }

    private static class HolderClickListener implements View.OnClickListener {

        /**
         * Stays null until the holder is first bound to a shop; a null cell or an empty landmark
         * id makes a tap do nothing.
         */
        NoServiceShopShow.NoServiceShopCell mInfo = null;

        private HolderClickListener(Context ctx) {
        }

        private void setInfo(NoServiceShopShow.NoServiceShopCell info) {
            mInfo = info;
        }

        @Override
        public void onClick(View v) {
            if (mInfo != null && !TextUtils.isEmpty(mInfo.getLandmarkId())) {
                // Copies the cell's landmark fields into a new Landmark, giving id and landmarkId,
                // name and landmarkName, and city and landmarkCity the same values, and sends it
                // as the message object of action_update_landmark.
                Landmark landmark = new Landmark();
                landmark.setId(mInfo.getLandmarkId());
                landmark.setLandmarkId(mInfo.getLandmarkId());
                landmark.setAddress(mInfo.getLandmarkAddress());
                landmark.setCity(mInfo.getCity());
                landmark.setLandmarkCity(mInfo.getCity());
                landmark.setName(mInfo.getLandmarkName());
                landmark.setLandmarkName(mInfo.getLandmarkName());
                // Lat and lng are turned into strings by concatenation with an empty string.
                landmark.setLat("" + mInfo.getLat());
                landmark.setLng("" + mInfo.getLng());
                // The cast to long drops any fractional part of the distance rather than rounding
                // it.
                landmark.setDistance((long) mInfo.getDist());
                SActionMessage msg = SActionMessage.obtain();
                msg.argObject = landmark;
                SActionManager.getInstance()
                        .triggerAction("action_update_landmark", msg);
            }
        }
    }
}
