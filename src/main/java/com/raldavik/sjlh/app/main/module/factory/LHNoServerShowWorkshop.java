/*
 * Shows a single mall shop card. getViewHolder inflates image, name and description views and
 * attaches one click listener per holder, and bindViewHolder fills those views from the first cell
 * of the row. A click opens the cell's refer URL as a new page. When UrlUtils does not accept that
 * value as a URL, the app's URL prefix is put in front of it first.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldavik.runtime.imageloader.ImageLoader;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.model.NoServiceResponse;
import com.raldavik.sjlh.common.base.NewPageGenerator;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.martshow.RecycleViewWorkshop;
import com.raldavik.utils.UrlUtils;

public class LHNoServerShowWorkshop extends RecycleViewWorkshop {

    public LHNoServerShowWorkshop(Context context, LayoutInflater inflater) {
        init(context, inflater);
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder() {
        View itemView = inflater.inflate(R.layout.lh_no_service_show, null);
        ViewHolder holder = new ViewHolder(itemView);
        holder.imageView = (ImageView) itemView.findViewById(R.id.no_service_body_item_image);
        holder.name = (TextView) itemView.findViewById(R.id.no_service_body_item_name);
        holder.description = (TextView) itemView.findViewById(R.id.no_service_body_item_description);
        holder.clickListener = new HolderClickListener(context);
        itemView.setOnClickListener(holder.clickListener);
        return holder;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, MartShowRow row) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // Only the first cell is read, so a row needs at least one cell and it must be a
        // MallShopCell; any further cells are ignored.
        NoServiceResponse.MallShopCell cell = (NoServiceResponse.MallShopCell) row.getMartShowCells().get(0);
        ImageLoader.displayImage(cell.getPicUrl(), viewHolder.imageView);

        viewHolder.name.setText(cell.getName());
        viewHolder.description.setText(cell.getDesc());
        // Swapping the listener's cell on each bind makes a recycled card open the shop it now
        // shows.
        viewHolder.clickListener.setInfo(cell);
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView name;
        TextView description;
        HolderClickListener clickListener;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class HolderClickListener implements View.OnClickListener {
        /**
         * Null until the first bind; clicks during that time do nothing.
         */
        private NoServiceResponse.MallShopCell mInfo = null;
        private Context mContext;

        private HolderClickListener(Context context) {
            mContext = context;
        }

        private void setInfo(NoServiceResponse.MallShopCell info) {
            mInfo = info;
        }

        @Override
        public void onClick(View v) {
            if (mInfo != null) {
                String url = mInfo.getReferUrl();
                // A value UrlUtils rejects is treated as a path and joined to the prefix, so a
                // refer URL "shop/12" becomes the prefix followed by "shop/12".
                if (!UrlUtils.isUrl(url)) {
                    url = UrlProvider.getMUrlPrefix() + url;
                }
                // The page is started from the context that was handed to the workshop at
                // construction.
                NewPageGenerator.startNewPage(mContext, url);
            }
        }
    }

    /**
     * Divides by 1000, keeps two decimals and adds a fixed unit suffix, so 2500 gives "2.50" plus
     * the suffix; a negative input returns an empty string.
     */
    private String getKm(double dis) {
        String km = "";
        if (dis < 0) return km;
        km = String.format("%.2f", (dis / 1000)).toString() + "公里";
        return km;
    }
}
