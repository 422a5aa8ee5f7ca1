/*
 * Builds a list row of four category slots, each with an image, a caption, a check-in tip text and
 * a tips badge, and opens the chosen category's page on tap. getView inflates and wires a holder
 * once per row view, then rebinds from the row's cells and writes each slot's index into its image
 * tag. The shared click listener uses that tag to find the cell in the row it was last given.
 * Before navigating, the listener sends logged-out users to captcha login when the URL contains
 * the DFire address or asks for login. It also refreshes check-in info when the sign-in page is
 * opened.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldavik.runtime.Router;
import com.raldavik.runtime.imageloader.ImageLoader;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.Category;
import com.raldavik.sjlh.app.main.model.MartShowCell;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.module.connection.Director;
import com.raldavik.sjlh.app.main.module.statistics.SPMListener;
import com.raldavik.sjlh.app.main.util.Utils;
import com.raldavik.sjlh.app.main.view.CategoryTipsView;
import com.raldavik.sjlh.app.main.view.EffectImageView;
import com.raldavik.sjlh.common.base.NewPageGenerator;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.utils.SignatureImpl;
import com.raldavik.utils.UrlUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CategoryWorkShopV4_5 extends AbstractViewWorkshop {

    public CategoryWorkShopV4_5(Context context, LayoutInflater layoutInflater) {
        super.init(context, layoutInflater);
    }

    @Override
    public int getViewType(MartShowRow row) {
        // Always the same, whatever the row's own view type.
        return MartShowFactory.VIEW_TYPE_CATEGORY;
    }

    @Override
    public View getView(MartShowRow martShow, View convertView) {
        ViewHolder holder;
        if (convertView == null || convertView.getTag() == null) {
            // A view with no tag is replaced, since the holder lives in the tag. The four slots
            // are added in order 1 to 4, so index i in every holder list refers to the same slot.
            convertView = inflater.inflate(R.layout.category_row_v4_5, null);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.cateGoryOnClickListener = new CateGoryOnClickListener();
            EffectImageView itemImage1 = (EffectImageView) convertView.findViewById(R.id.category_item_image1);
            TextView itemText1 = (TextView) convertView.findViewById(R.id.category_item_text1);
            TextView itemCheckIn1 = (TextView) convertView.findViewById(R.id.category_item_text1_checkIn);
            CategoryTipsView categoryTipsView1 = (CategoryTipsView) convertView.findViewById(R.id.category_item1_tips);
            itemImage1.setClickListener(holder.cateGoryOnClickListener);
            holder.categoryImage.add(itemImage1);
            holder.categoryTipsViews.add(categoryTipsView1);
            holder.categoryText.add(itemText1);
            holder.categoryTipsText.add(itemCheckIn1);

            EffectImageView itemImage2 = (EffectImageView) convertView.findViewById(R.id.category_item_image2);
            TextView itemText2 = (TextView) convertView.findViewById(R.id.category_item_text2);
            TextView itemCheckIn2 = (TextView) convertView.findViewById(R.id.category_item_text2_checkIn);
            CategoryTipsView categoryTipsView2 = (CategoryTipsView) convertView.findViewById(R.id.category_item2_tips);
            itemImage2.setClickListener(holder.cateGoryOnClickListener);
            holder.categoryImage.add(itemImage2);
            holder.categoryTipsViews.add(categoryTipsView2);
            holder.categoryText.add(itemText2);
            holder.categoryTipsText.add(itemCheckIn2);

            EffectImageView itemImage3 = (EffectImageView) convertView.findViewById(R.id.category_item_image3);
            TextView itemText3 = (TextView) convertView.findViewById(R.id.category_item_text3);
            TextView itemCheckIn3 = (TextView) convertView.findViewById(R.id.category_item_text3_checkIn);
            CategoryTipsView categoryTipsView3 = (CategoryTipsView) convertView.findViewById(R.id.category_item3_tips);
            itemImage3.setClickListener(holder.cateGoryOnClickListener);
            holder.categoryImage.add(itemImage3);
            holder.categoryTipsViews.add(categoryTipsView3);
            holder.categoryText.add(itemText3);
            holder.categoryTipsText.add(itemCheckIn3);

            EffectImageView itemImage4 = (EffectImageView) convertView.findViewById(R.id.category_item_image4);
            TextView itemText4 = (TextView) convertView.findViewById(R.id.category_item_text4);
            TextView itemCheckIn4 = (TextView) convertView.findViewById(R.id.category_item_text4_checkIn);
            CategoryTipsView categoryTipsView4 = (CategoryTipsView) convertView.findViewById(R.id.category_item4_tips);
            itemImage4.setClickListener(holder.cateGoryOnClickListener);
            holder.categoryImage.add(itemImage4);
            holder.categoryTipsViews.add(categoryTipsView4);
            holder.categoryText.add(itemText4);
            holder.categoryTipsText.add(itemCheckIn4);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The row must be a Category.CategoryRow with CategoryItem cells, or the casts throw. At
        // most the first four cells are bound.
        Category.CategoryRow categoryRow = (Category.CategoryRow) martShow;
        List<MartShowCell> cells = categoryRow.getMartShowCells();
        holder.cateGoryOnClickListener.setData(martShow);
        for (int i = 0; i < cells.size() && i < holder.categoryImage.size(); i++) {
            Category.CategoryItem categoryItem = (Category.CategoryItem)cells.get(i);
            ImageView imageView = holder.categoryImage.get(i);
            // This tag is the cell index onClick reads, so it is rewritten on every bind of the
            // reused image.
            imageView.setTag(i);
            TextView textView = holder.categoryText.get(i);
            TextView tipsText = holder.categoryTipsText.get(i);
            ImageLoader.displayImage(categoryItem.getImgUrl(), imageView);
            // A check-in tip replaces the caption, so exactly one of the two text views in a bound
            // slot is visible.
            if(categoryItem.isShowCheckInTips()) {
                tipsText.setText(categoryItem.getTips());
                tipsText.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);
            } else {
                tipsText.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                textView.setText(categoryItem.getText());
            }

            CategoryTipsView tipsView = holder.categoryTipsViews.get(i);
            // An empty item name hides the tips badge. A non-empty one calls showTips only when
            // logged in; otherwise the badge's visibility is not touched and stays as an earlier
            // bind left it.
            if(TextUtils.isEmpty(categoryItem.getItemName())){
                tipsView.setVisibility(View.GONE);
            }else{
                boolean isLogin = PreferenceProvider.instance(context).getIsLogin();
                if(isLogin){
                    tipsView.showTips(categoryItem.getItemName());
                }
            }
        }
        // Slots past the cell count lose their image but still get their index as a tag. onClick
        // rejects that index because it is not below the cell count. Their text views are not
        // changed here.
        for (int i = cells.size(); i < holder.categoryImage.size(); i++) {
            holder.categoryImage.get(i).setImageDrawable(null);
            holder.categoryImage.get(i).setTag(i);
        }

        return convertView;
    }

    /**
     * Parallel lists indexed by slot, all filled in the same order when the row view is created.
     */
    private static class ViewHolder {
        CateGoryOnClickListener cateGoryOnClickListener;
        List<ImageView> categoryImage = new ArrayList<>();
        List<CategoryTipsView> categoryTipsViews = new ArrayList<>();
        List<TextView> categoryText = new ArrayList<>();
        List<TextView> categoryTipsText = new ArrayList<>();
    }

    class CateGoryOnClickListener extends SPMListener{
        private MartShowRow martShow;
        public void setData(MartShowRow martShow){
            this.martShow = martShow;
        }
        @Override
        public void onClick(View v){
            // The index comes from the tag set in getView. It is checked against the row last
            // passed to setData, so a tag at or beyond that row's cell count does nothing.
            int index = (int)v.getTag();
            List<MartShowCell> showCells = ((Category.CategoryRow)martShow).getMartShowCells();
            if (index >= showCells.size()) {
                return;
            }
            Category.CategoryItem categoryItem = (Category.CategoryItem)showCells.get(index);
            String content = categoryItem.getContentUrl();
            String url = UrlProvider.getFullUrl(content);
            // URLs containing the DFire address require login. A logged-in user is sent to a
            // signed entry URL built by SignatureImpl, and the tapped URL itself is not opened.
            if(!TextUtils.isEmpty(url) && url.contains(UrlProvider.getDFireUrl())) {
                boolean isLogin = PreferenceProvider.instance(context).getIsLogin();
                if(!isLogin){
                    Router.openUri(UrlProvider.URI_LOGIN_BY_CAPTCHA, context);
                    return;
                }
                String dFireEnterUrl = SignatureImpl.getdFireEnterUrl(context);
                NewPageGenerator.startNewPage(context,dFireEnterUrl);
                return;
            }
            // Any other URL can demand login with the query parameter requireLogin=true. For
            // example, a URL ending in ?requireLogin=true opened while logged out leads to captcha
            // login and nothing else. Any other value, a missing key or no query map lets the URL
            // through.
            Map<String, String> queryMap = UrlUtils.getQuery(url);
            if(queryMap != null && TextUtils.equals(queryMap.get("requireLogin"), "true")
                    && !PreferenceProvider.instance(context).getIsLogin()){
                Router.openUri(UrlProvider.URI_LOGIN_BY_CAPTCHA, context);
                return;
            }

            // A URL whose host and path match the configured signIn page first makes Director
            // refresh check-in info; the page is opened in either case.
            if(Utils.matchHostPath(url, UrlProvider.getConfigUrl(context, "signIn"))){
                Director.getInstance(context).refreshCheckInInfo();
            }
            NewPageGenerator.startNewPage(context,url);
        }
    }
}
