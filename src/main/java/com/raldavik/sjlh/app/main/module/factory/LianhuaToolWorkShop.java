/*
 * Shows one horizontal row of tool entries, each with an image, a label or a check-in text, and an
 * optional tip. bindViewHolder reuses the children of the holder's item list, adding or removing
 * views until there is one per cell, then fills each child from its cell. One listener per holder
 * handles taps on all images: bind stores the current row in it and tags each image with its
 * index. onClick reads that tag to find the cell, applies login checks and opens the cell's URL.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldavik.runtime.AppTraceTool;
import com.raldavik.runtime.Router;
import com.raldavik.runtime.imageloader.ImageLoader;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.LianhuaTool;
import com.raldavik.sjlh.app.main.model.MartShowCell;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.module.connection.Director;
import com.raldavik.sjlh.app.main.module.statistics.SPMListener;
import com.raldavik.sjlh.app.main.util.Utils;
import com.raldavik.sjlh.app.main.view.CategoryTipsView;
import com.raldavik.sjlh.app.main.view.EffectImageView;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.utils.SignatureImpl;
import com.raldavik.sjlh.martshow.RecycleViewWorkshop;
import com.raldavik.utils.UrlUtils;

import java.util.List;
import java.util.Map;

public class LianhuaToolWorkShop extends RecycleViewWorkshop {

	public LianhuaToolWorkShop(Context context,LayoutInflater inflater) {
		init(context,inflater);
	}

	@Override
	public RecyclerView.ViewHolder getViewHolder() {
		View convertView = inflater.inflate(R.layout.category_row_v5,null);
		return new ViewHolder(convertView);
	}

	@Override
	public void bindViewHolder(RecyclerView.ViewHolder holder, MartShowRow row) {
		final ViewHolder viewHolder = (ViewHolder)holder;
		// Must run on every bind so the shared listener looks up cells in the row now shown, not
		// in the row the holder was bound to before.
		viewHolder.cateGoryOnClickListener.setData(context,row);
		List<MartShowCell> list = row.getMartShowCells();
		// New children go at the end and surplus ones come off the front: 4 children and 6 cells
		// adds 2, while 6 children and 4 cells removes the first 2. An empty list removes every
		// child.
		final int size = list.size();
		// 让子view数量与数据条数一致
		if(size > viewHolder.itemList.getChildCount()){
			int addCount = size - viewHolder.itemList.getChildCount();
			for(int i = 0; i < addCount; i++){
				View itemLayout = inflater.inflate(R.layout.lianhuatool_item, null);
				// Zero width with weight 1 gives every entry an equal share of the row's width.
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
				param.weight = 1;
				viewHolder.itemList.addView(itemLayout, param);
			}
		}else{
			int removeCount = viewHolder.itemList.getChildCount() - size;
			for(int i = 0 ; i < removeCount; i++){
				viewHolder.itemList.removeViewAt(0);
			}
		}
		for(int i =0; i< viewHolder.itemList.getChildCount(); i++){
			LianhuaTool.CategoryItem item = (LianhuaTool.CategoryItem)list.get(i);
			View itemLayout = viewHolder.itemList.getChildAt(i);
			AppTraceTool.bindTraceData(itemLayout, item.getSpmContent());
			EffectImageView iv = (EffectImageView)itemLayout.findViewById(R.id.category_item_image);
			// onClick uses this tag to pick the cell, so it must equal the cell's position in the
			// list.
			iv.setTag(i);
			TextView textView = (TextView)itemLayout.findViewById(R.id.category_item_text);
			TextView checkIn = (TextView)itemLayout.findViewById(R.id.category_item_text_checkIn);
			CategoryTipsView tipView = (CategoryTipsView)itemLayout.findViewById(R.id.category_item_tips);
			iv.setClickListener(viewHolder.cateGoryOnClickListener);
			ImageLoader.displayImage(iv, item.getImgUrl());
			// Either the check-in text or the label is visible, and the other is set to GONE, so a
			// reused child does not keep the state of the cell it showed before.
			if(item.isShowCheckInTips()){
				checkIn.setText(item.getTips());
				checkIn.setVisibility(View.VISIBLE);
				textView.setVisibility(View.GONE);
			}else{
				checkIn.setVisibility(View.GONE);
				textView.setVisibility(View.VISIBLE);
				textView.setText(item.getText());
			}
			// An empty item name hides the tip; a non-empty one shows it only when logged in, and
			// otherwise the tip view is not touched here.
			if(TextUtils.isEmpty(item.getItemName())){
				tipView.setVisibility(View.GONE);
			}else{
				if(PreferenceProvider.instance(context).getIsLogin()){
					tipView.showTips(item.getItemName());
				}
			}
		}
	}

    private static class CateGoryOnClickListener extends SPMListener {

        private MartShowRow martShow;
        private Context context;

        public void setData(Context context, MartShowRow row) {
            martShow = row;
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            // The tag is the Integer set in bindViewHolder, unboxed here to index the row's cells.
            int position = (int) v.getTag();
            // The stored row must be a CategoryRow; any other row type throws ClassCastException.
            LianhuaTool.CategoryRow categoryRow = (LianhuaTool.CategoryRow) martShow;
            List<MartShowCell> list = categoryRow.getMartShowCells();
            LianhuaTool.CategoryItem item = (LianhuaTool.CategoryItem) list.get(position);
            // The URL is made full before any check, so the host, query and path tests below all
            // see the complete form.
            String url = UrlProvider.getFullUrl(item.getContentUrl());
            // Links containing the DFire URL skip the checks below: a logged-out user is sent to
            // captcha login and nothing else opens, while a logged-in user gets a signed entry URL
            // from SignatureImpl instead of the cell's URL.
            if(!TextUtils.isEmpty(url) && url.contains(UrlProvider.getDFireUrl())){
                if (!PreferenceProvider.instance(context).getIsLogin()) {
                    Router.openUri(UrlProvider.URI_LOGIN_BY_CAPTCHA, context);
                    return;
                }
                String dFireUrl = SignatureImpl.getdFireEnterUrl(context);
                startActivity(context, dFireUrl);
                return;
            }
            Map<String, String> query = UrlUtils.getQuery(url);
            // A "requireLogin" query value of "true" gates the page on login the same way; the
            // null check lets a missing query map skip this gate.
            if (query != null && TextUtils.equals(query.get("requireLogin"), "true")) {
                if(!PreferenceProvider.instance(context).getIsLogin()){
                    Router.openUri(UrlProvider.URI_LOGIN_BY_CAPTCHA, context);
                    return;
                }
            }
            // When the URL matches the configured sign-in page by host and path, check-in info is
            // refreshed before the page opens.
            if (Utils.matchHostPath(url, UrlProvider.getConfigUrl(context, "signIn"))) {
                Director director = Director.getInstance(context);
                director.refreshCheckInInfo();
            }
            startActivity(context, url);
        }
    }

	private static class ViewHolder extends RecyclerView.ViewHolder{
		LinearLayout itemList;
        /**
         * One listener per holder, shared by every image in its row.
         */
        CateGoryOnClickListener cateGoryOnClickListener;

		public ViewHolder(View itemView) {
			super(itemView);
			itemList = (LinearLayout)itemView.findViewById(R.id.item_list);
            cateGoryOnClickListener = new CateGoryOnClickListener();

		}
	}
}
