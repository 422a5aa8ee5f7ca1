/*
 * Drives one shop's goods page on top of the category presenter: it inflates the shop layout,
 * fills the shop header from the loaded category data, and sets tracking codes for shop events.
 * getCategoryContainer has to run before onBindCategoryInfo, because binding writes into the
 * header views that it looks up. onCreate registers the presenter for shop callbacks with
 * Director, and onDestroy removes it again. The shop id given at construction is what getShopIds
 * returns, so the search button and the parent's requests use it, and paging requests always go
 * out with price filter type 3.
 */
package com.raldavik.sjlh.app.main.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.controller.CartManager;
import com.raldavik.sjlh.app.main.model.CategoryBean;
import com.raldavik.sjlh.app.main.module.connection.Director;
import com.raldavik.sjlh.app.main.toolkit.NewPageGenerator;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.model.STAgent;
import com.raldavik.sjlh.common.view.CircleImageView;

public class ShopPresenter extends CategoryPresenterV2 {

    /**
     * Set only through the constructor or setShopId, and returned as-is by getShopIds.
     */
    private String shopId;

    private View mHeadContainer;
    private View mBack;
    private View mSearch;
    private TextView mShopName;
    private TextView mShopDescription;
    private TextView mBusinessTime;
    private TextView mSendPrice;
    private TextView mShipment;
    private CircleImageView mShopIcon;
    private ImageView mShopTag;
    /**
     * Declared as a View but cast to ImageView when the open or closed icon is bound.
     */
    private View mShopStatus;
    private View mErrorBackTitle;
    private View mErrorBack;
    /**
     * Returned by getCategoryType to report which category type this presenter is.
     */
    private static final int TYPE = 1;

    public ShopPresenter(String shopId, Context context){
        super(context);
        setShopId(shopId);
    }

    @Override
    public ViewGroup getCategoryContainer(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The parent inflates the layout from getCategoryResourceId, so every lookup below
        // searches the shop layout.
        ViewGroup inflate = super.getCategoryContainer(inflater, container, savedInstanceState);
        mHeadContainer = inflate.findViewById(R.id.shop_head);
        mBack = inflate.findViewById(R.id.shop_head_back);
        // One listener serves both the header back button and the back button on the error title,
        // and it only finishes the screen when the context is an Activity.
        View.OnClickListener exitListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        };
        mBack.setOnClickListener(exitListener);
        mErrorBackTitle = inflate.findViewById(R.id.shop_head_back2_container);
        mErrorBack = inflate.findViewById(R.id.shop_head_back2);
        mErrorBack.setOnClickListener(exitListener);
        mSearch = inflate.findViewById(R.id.shop_head_search);
        mSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String searchUrl = UrlProvider.getConfigUrl(context, "search");
                // The shop id is added with "?" or "&" depending on whether a query already
                // exists: "/search" becomes "/search?shopIds=12", and "/search?q=a" becomes
                // "/search?q=a&shopIds=12". An empty config URL is passed on unchanged.
                if(!TextUtils.isEmpty(searchUrl)) {
                    if(searchUrl.contains("?")) {
                        searchUrl += "&shopIds=" + getShopIds();
                    } else {
                        searchUrl += "?shopIds=" + getShopIds();
                    }
                }

                String spmUrl = STAgent.spliceSpm(
                        context,
                        searchUrl,
                        "a_lianhuajingxuan.b_shop.c_3.d_"
                );

                String referName = UrlProvider.getShopReferrer();
                NewPageGenerator.startNewPage(context, spmUrl, referName, 102);
            }
        });
        mShopName = (TextView) inflate.findViewById(R.id.shop_name);
        mShopIcon = (CircleImageView) inflate.findViewById(R.id.shop_icon);
        mShipment = (TextView) inflate.findViewById(R.id.shop_shipment);
        mBusinessTime = (TextView) inflate.findViewById(R.id.shop_business_time);
        mSendPrice = (TextView) inflate.findViewById(R.id.shop_sent_price);
        mShopDescription = (TextView) inflate.findViewById(R.id.shop_description);
        mShopTag = (ImageView) inflate.findViewById(R.id.shop_tag);
        mShopStatus = inflate.findViewById(R.id.shop_status_icon);

        return inflate;
    }

    @Override
    public String getShopIds() {
        return shopId;
    }

    public void setShopId(String id) {
        shopId = id;
    }

    @Override
    protected void setCategoryListPosition(int position, boolean categorySelect) {
        super.setCategoryListPosition(position, categorySelect);
    }

    @Override
    protected void setErrorView(View errorView) {
        super.setErrorView(errorView);
        // Shows the error title's back bar while an error view is set and hides it when the error
        // view is cleared. The null checks stop this from failing if it runs before the header
        // views are looked up.
        if(errorView != null) {
            if(mErrorBackTitle != null) {
                mErrorBackTitle.setVisibility(View.VISIBLE);
            }
        } else {
            if(mErrorBackTitle != null) {
                mErrorBackTitle.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBindCategoryInfo(CategoryBean categoryBean) {
        // The parent binds first, even for a null bean. When the bean has no shop info, the header
        // keeps its current contents.
        super.onBindCategoryInfo(categoryBean);
        if(categoryBean == null) {
            return;
        }
        final CategoryBean.ShopInfoV0 shopInfoV0 = categoryBean.getShopInfo();
        if(shopInfoV0 != null) {
            Resources resources = context.getResources();
            mShopName.setText(shopInfoV0.getName());
            mBusinessTime.setText(resources.getString(R.string.string_shop_business_time, shopInfoV0.getOpenTime()));
            mSendPrice.setText(resources.getString(R.string.string_shop_send_price, shopInfoV0.getLeastAmount()));
            mShipment.setText(resources.getString(R.string.string_shop_shipment, shopInfoV0.getDeliveryAmount()));
            mShopDescription.setText(shopInfoV0.getFreightDesc());
            ImageLoader.getInstance().displayImage(shopInfoV0.getShopFavicon(), mShopIcon);

            // The shop's color code picks the header background. For example, 2 gives the blue
            // drawable.
            int headBackgroundId = getHeadBackgroundResId(shopInfoV0.getColor());
            mHeadContainer.setBackgroundResource(headBackgroundId);

            // The tag icon is shown only when the freight description is non-empty, so it appears
            // together with that text.
            int tagVisibility = TextUtils.isEmpty(shopInfoV0.getFreightDesc()) ? View.GONE : View.VISIBLE;
            mShopTag.setVisibility(tagVisibility);

            // Any failure while loading or setting the open or closed icon is only printed, and
            // the rest of the header stays bound.
            try {
                Drawable drawable;
                if(shopInfoV0.isOnsell()) {
                    drawable = resources.getDrawable(R.drawable.shop_status_open);
                } else {
                    drawable = resources.getDrawable(R.drawable.shop_status_close);
                }
                ((ImageView) mShopStatus).setImageDrawable(drawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void loadMoreCategory(Director.CategoryCallbacks callback, long requestCatID, String sort, int sortOrder, long catIdForFilter, int filterPriceType) {
        // Always passes 3 as the price filter type and ignores the filterPriceType argument; every
        // other argument is forwarded unchanged.
        super.loadMoreCategory(callback, requestCatID, sort, sortOrder, catIdForFilter, 3);
    }

    /**
     * Maps 0 to 3 to the green, red, blue and purple drawables. Any other value, including
     * negatives, falls back to a color resource, which setBackgroundResource also accepts.
     */
    private int getHeadBackgroundResId(int color) {
        if(color == 0) {
            return R.drawable.bg_shop_green;
        } else if(color == 1) {
            return R.drawable.bg_shop_red;
        } else if(color == 2) {
            return R.drawable.bg_shop_blue;
        } else if(color == 3) {
            return R.drawable.bg_shop_purple;
        }
       return R.color.red;

    }

    @Override
    protected int getCategoryResourceId() {
        return R.layout.fragment_shop;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCreate() {
        // Registers for shop callbacks rather than the parent's callbacks. onDestroy removes this
        // registration.
        director = Director.getInstance(context);
        director.addShopCallbacks(this);
        cartController = CartManager.getInstance(context);
        // The current time in milliseconds gives each created presenter its own parentType string.
        parentType = String.valueOf(System.currentTimeMillis());
    }

    @Override
    public void onDestroy() {
        director.removeShopCallbacks(this);
        mCart.unregisterCartObserver();
        // Resets the selected category to -1 so no earlier selection carries over. The adapter is
        // released only if one was created.
        selectCatId = -1;
        if(goodsAdapter != null){
            goodsAdapter.onDestroy();
        }

    }

    @Override
    protected void setAddCartSpm() {
        goodsAdapter.setAddCartSpm("a_lianhuajingxuan.b_shop.c_addToCart.d_1");
    }

    @Override
    protected void setGoodsSpm() {
        goodsAdapter.setGoodsSpm("a_lianhuajingxuan.b_shop.c_1.d_");
    }

    @Override
    public int getCategoryType() {
        return TYPE;
    }

    /**
     * 推荐商品位
     */
    @Override
    protected void recommendST() {
        // Sets the same add-to-cart code as setAddCartSpm. categoryListST switches the last part
        // to 0, so the entry that fired last decides how later add-to-cart events are tagged.
        goodsAdapter.setAddCartSpm("a_lianhuajingxuan.b_shop.c_addToCart.d_1");

    }

    /**
     * 商品区入口
     */
    @Override
    protected void categoryListST() {
        goodsAdapter.setAddCartSpm("a_lianhuajingxuan.b_shop.c_addToCart.d_0");

    }

    /**
     * 购物车
     */
    @Override
    protected void cartST() {
        // Opens the configured trade page with the shop cart tracking code added. Unlike search,
        // it passes no referrer or request code.
        String cartUrl = UrlProvider.getConfigUrl(context, "trade");
        String shopCartUrl = STAgent.spliceSpm(context, cartUrl, "a_lianhuajingxuan.b_shop.c_2.d_");
        NewPageGenerator.startNewPage(context, shopCartUrl);
    }

    /**
     * Left empty, like the other filter and display hooks below, so these events send no tracking
     * from the shop page.
     */
    @Override
    protected void filterSecondaryEntryST() {

    }

    /**
     * 全部
     */
    @Override
    protected void filterAllST() {

    }

    /**
     * 显示列表
     */
    @Override
    protected void showAsListST() {

    }

    /**
     * 显示图片
     */
    @Override
    protected void showAsGridST() {

    }

    /**
     * 综合排序
     */
    @Override
    protected void filterSortComprehensiveST() {

    }

    /**
     * 价格由低到高
     */
    @Override
    protected void filterSortPricelowestST() {

    }

    /**
     * 价格由高到低
     */
    @Override
    protected void filterSortPricehighestST() {

    }

    /**
     * 销量最高
     */
    @Override
    protected void filterSortSalemostST() {

    }

    /**
     * 其他筛选
     */
    @Override
    protected void filterOtherST() {

    }

    /**
     * Left empty, so opening the sort entry sends no tracking here.
     */
    @Override
    protected void filterSortEntryST() {

    }

}
