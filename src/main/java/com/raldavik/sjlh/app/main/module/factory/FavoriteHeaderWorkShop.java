/*
 * Renders a header row that shows only a title. A ViewHolder stored in the view's tag means the
 * title TextView is looked up once per inflation.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.FavoriteHeaderShow;
import com.raldavik.sjlh.app.main.model.MartShowRow;

public class FavoriteHeaderWorkShop extends AbstractViewWorkshop {

    public FavoriteHeaderWorkShop(Context context, LayoutInflater inflater) {
        super.init(context, inflater);
    }

    @Override
    public int getViewType(MartShowRow martShowRow) {
        // Constant view type for every row handled here.
        return MartShowFactory.VIEW_TYPE_FAVORITE_HEADER;
    }

    @Override
    public View getView(MartShowRow martShowRow, View reView) {
        ViewHolder viewHolder;
        // A non-null view without a holder tag is discarded and a new one is inflated in its
        // place.
        if (reView != null && null != reView.getTag()) {
            viewHolder = (ViewHolder) reView.getTag();
        } else {
            reView = inflater.inflate(R.layout.favorite_header_layout_lh, null);
            viewHolder = new ViewHolder();
            //findviewbyid
            viewHolder.favoriteHeaderName = (TextView) reView.findViewById(R.id.favorite_header_name);
            reView.setTag(viewHolder);
        }
        // The row must be a FavoriteHeaderShow; passing any other MartShowRow throws
        // ClassCastException at this cast.
        FavoriteHeaderShow favoriteHeaderShow = (FavoriteHeaderShow) martShowRow;
        // Sets the title on both fresh and recycled views, so a reused header never keeps the
        // previous title.
        viewHolder.favoriteHeaderName.setText(favoriteHeaderShow.getTitle());
        return reView;
    }

    private static class ViewHolder {
        TextView favoriteHeaderName;
    }
}
