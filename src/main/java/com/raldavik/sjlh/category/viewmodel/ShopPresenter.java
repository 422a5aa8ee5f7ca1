/*
 * Drives the shop page by reusing the category screen of its parent class, adding a shop header
 * and forcing every paged goods load to use load type 3. getCategoryContainer() inflates the
 * layout through the parent and binds the header views, so it has to run before
 * onBindCategoryInfo() fills them from the shop info of each category result. The remaining
 * overrides supply shop-specific tracking strings and open the trade page for the cart, while the
 * filter tracking hooks are left empty.
 */
package com.raldavik.sjlh.category.viewmodel;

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

import com.raldavik.runtime.imageloader.ImageLoader;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.CategoryBean;
import com.raldavik.sjlh.app.main.module.connection.Director;
import com.raldavik.sjlh.cart.CartManager;
import com.raldavik.sjlh.common.base.NewPageGenerator;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.model.STAgent;
import com.raldavik.sjlh.common.view.CircleImageView;

/**
 * Shop page variant of the category screen. It adds a shop header and forces load type 3 for
 * paged loads.
 */
public class ShopPresenter extends CategoryPresenterV2 {

    private static final int TYPE = 1;
    //头部容器
    private View mHeadContainer;

    //返回
    private View mBack;
    private View mErrorBack;
    private View mErrorBackTitle;
    //搜索
    private View mSearch;
    //店铺名称
    private TextView mShopName;
    //店铺图标
    private CircleImageView mShopIcon;
    //配送费用
    private TextView mShipment;
    //营业时间
    private TextView mBusinessTime;
    //起送价格
    private TextView mSendPrice;
    //店铺描述
    private TextView mShopDescription;
    private ImageView mShopTag;

    //店铺营业状态
    private View mShopStatus;

    //店铺Id
    private String shopId;

    public ShopPresenter(String shopId, Context context) {
        super(context);
        setShopId(shopId);
    }

    /**
     * Sets up the cart controller and a parentType taken from the current time in milliseconds;
     * the constructor does not call this, so the owner has to.
     */
    public void onCreate() {
        cartController = CartManager.getInstance(context);
        parentType = String.valueOf(System.currentTimeMillis());
    }

    @Override
    protected int getCategoryResourceId() {
        return R.layout.fragment_shop;
    }

    @Override
    public ViewGroup getCategoryContainer(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The parent inflates the layout named by getCategoryResourceId(), so the shop layout and
        // its header ids are present in the returned view.
        ViewGroup categoryView = super.getCategoryContainer(inflater,container,savedInstanceState);

        mHeadContainer = categoryView.findViewById(R.id.shop_head);

        mBack = categoryView.findViewById(R.id.shop_head_back);
        // Both back buttons close the screen only when the context is an Activity; with any other
        // context the click does nothing.
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
        // The second back button sits in a title bar that setErrorView() shows only while an error
        // view is set.
        mErrorBackTitle = categoryView.findViewById(R.id.shop_head_back2_container);
        mErrorBack = categoryView.findViewById(R.id.shop_head_back2);
        mErrorBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });

        mSearch = categoryView.findViewById(R.id.shop_head_search);
        mSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the page configured under the "search" key.
                String searchUrl = UrlProvider.getConfigUrl(context, "search");
                if (TextUtils.isEmpty(searchUrl)) {
                }
                NewPageGenerator.startNewPage(context, searchUrl);
            }
        });

        mShopName = (TextView) categoryView.findViewById(R.id.shop_name);
        mShopIcon = (CircleImageView) categoryView.findViewById(R.id.shop_icon);
        mShipment = (TextView) categoryView.findViewById(R.id.shop_shipment);
        mBusinessTime = (TextView) categoryView.findViewById(R.id.shop_business_time);
        mSendPrice = (TextView) categoryView.findViewById(R.id.shop_sent_price);
        mShopDescription = (TextView) categoryView.findViewById(R.id.shop_description);
        mShopTag = (ImageView) categoryView.findViewById(R.id.shop_tag);

        mShopStatus = categoryView.findViewById(R.id.shop_status_icon);
        return categoryView;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    @Override
    protected void setCategoryListPosition(int position, boolean fromUser) {
        super.setCategoryListPosition(position, fromUser);
    }

    @Override
    protected void setErrorView(View errorView) {
        super.setErrorView(errorView);
        // The null checks cover calls made before getCategoryContainer() has bound the title bar;
        // a non-null error view shows it and null hides it.
        if (errorView != null) {
            if (null != mErrorBackTitle) {
                mErrorBackTitle.setVisibility(View.VISIBLE);
            }
        } else {
            if (null != mErrorBackTitle) {
                mErrorBackTitle.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBindCategoryInfo(CategoryBean category) {
        // The parent handles the category first; a null category or missing shop info then leaves
        // the header unchanged.
        super.onBindCategoryInfo(category);
        if (category == null) return;
        CategoryBean.ShopInfoV0 shopInfo = category.getShopInfo();
        if (shopInfo != null) {
            Resources resources = context.getResources();
            mShopName.setText(shopInfo.getName());
            // The three formatted strings insert getOpenTime(), getLeastAmount() and
            // getDeliveryAmount() into their string resource templates.
            mBusinessTime.setText(resources.getString(R.string.string_shop_business_time, shopInfo.getOpenTime()));
            mSendPrice.setText(resources.getString(R.string.string_shop_send_price, shopInfo.getLeastAmount()));
            mShipment.setText(resources.getString(R.string.string_shop_shipment, shopInfo.getDeliveryAmount()));
            mShopDescription.setText(shopInfo.getFreightDesc());

            ImageLoader.displayImage(shopInfo.getShopFavicon(), mShopIcon);
            mHeadContainer.setBackgroundResource(getHeadBackgroundResId(shopInfo.getColor()));

            // The tag image is shown only when the freight description is non-empty.
            int tagVisibility = TextUtils.isEmpty(shopInfo.getFreightDesc()) ? View.GONE : View.VISIBLE;
            mShopTag.setVisibility(tagVisibility);

            // Failures from the drawable lookup or the ImageView cast are printed and leave the
            // previous status icon in place.
            try {
                Drawable statusDrawable;
                if (shopInfo.isOnsell()) {
                    statusDrawable = resources.getDrawable(R.drawable.shop_status_open);
                } else {
                    statusDrawable = resources.getDrawable(R.drawable.shop_status_close);
                }
                ((ImageView) mShopStatus).setImageDrawable(statusDrawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void loadMoreCategory(Director.CategoryCallbacks c, long category, String secondChildCatIds, int pos, long sortBy, int loadType) {
        // The caller's loadType is always replaced by 3.
        super.loadMoreCategory(c, category, secondChildCatIds, pos, sortBy, 3);
    }

    /**
     * Maps color indices 0 to 3 to the green, red, blue and purple drawables; any other value, for
     * example 4 or -1, falls back to R.color.red, which setBackgroundResource() accepts as a color
     * resource.
     */
    private int getHeadBackgroundResId(int index) {
        if (index == 0) {
            return R.drawable.bg_shop_green;
        } else if (index == 1) {
            return R.drawable.bg_shop_red;
        } else if (index == 2) {
            return R.drawable.bg_shop_blue;
        } else if (index == 3) {
            return R.drawable.bg_shop_purple;
        } else {
            return R.color.red;
        }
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
    public void onDestroy() {
        // Resets the selected category to -1 and lets the goods adapter release itself; the null
        // check covers a view whose adapter was never created.
        selectCatId = -1;
        if (goodsAdapter != null) {
            goodsAdapter.onDestroy();
        }
    }

    /**
     * All tracking ids here use the b_shop segment; add-to-cart from this path and from
     * recommendST() shares the d_1 suffix, while categoryListST() uses d_0.
     */
    @Override
    protected void setAddCartSpm() {
        goodsAdapter.setAddCartSpm("a_lianhuajingxuan.b_shop.c_addToCart.d_1");
    }

    @Override
    protected void setGoodsSpm() {
        goodsAdapter.setGoodsSpm("a_lianhuajingxuan.b_shop.c_1.d_");
    }

    @Override
    protected void recommendST() {
        goodsAdapter.setAddCartSpm("a_lianhuajingxuan.b_shop.c_addToCart.d_1");
    }

    @Override
    protected void categoryListST() {
        goodsAdapter.setAddCartSpm("a_lianhuajingxuan.b_shop.c_addToCart.d_0");
    }

    @Override
    protected void cartST() {
        // The trade page URL comes from config and gets the shop spm appended before it is opened.
        String tradeUrl = UrlProvider.getConfigUrl(context, "trade");
        String url = STAgent.spliceSpm(context, tradeUrl, "a_lianhuajingxuan.b_shop.c_2.d_");

        NewPageGenerator.startNewPage(context, url);
    }

    /**
     * This and the filter and sort tracking hooks below do nothing on the shop page.
     */
    @Override
    protected void filterAllST() {

    }

    @Override
    protected void filterSortEntryST() {

    }

    @Override
    protected void showAsListST() {

    }

    @Override
    protected void showAsGridST() {

    }

    @Override
    protected void filterSecondaryEntryST() {

    }

    @Override
    protected void filterOtherST() {

    }

    @Override
    protected void filterSortComprehensiveST() {
    }

    @Override
    protected void filterSortSalemostST() {

    }

    @Override
    protected void filterSortPricehighestST() {

    }

    @Override
    protected void filterSortPricelowestST() {

    }
}
