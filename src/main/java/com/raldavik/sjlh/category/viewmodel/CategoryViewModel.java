/*
 * Loads the category screen's data and banners over the network and publishes each kind of result
 * through its own live data stream. A category load starts either from loadCategory() or whenever
 * the observed home shop list emits. Both paths check connectivity and the shop list, then send a
 * request whose success or failure callback is matched by task name and posts to the category
 * stream, while early errors go to the connection stream. Paged loads record a key per category
 * and offset before sending and remove it in every callback, so overlapping requests for nearby
 * offsets are dropped. Banners are fetched per first-level category and then served from a map.
 */
package com.raldavik.sjlh.category.viewmodel;

import android.app.Application;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.raldavik.livebus.GeneralLiveData;
import com.raldavik.livebus.GeneralViewModel;
import com.raldavik.network.NetworkCallback;
import com.raldavik.network.bean.CommonResponse;
import com.raldavik.network.error.CommonError;
import com.raldavik.network.request.RequestBuilder;
import com.raldavik.network.response.ResponseType;
import com.raldavik.sjlh.app.main.model.CategoryBean;
import com.raldavik.sjlh.app.main.module.connection.parser.CategoryCode;
import com.raldavik.sjlh.category.bean.CategoryBannerBean;
import com.raldavik.sjlh.category.bean.CategoryBannerRes;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.model.ShopList;
import com.raldavik.sjlh.common.parser.ConnectionCode;
import com.raldavik.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryViewModel extends GeneralViewModel {
    private static final String CATEGORY_INIT_TASK = "CategoryInitTask";
    private static final String CATEGORY_LOAD_MORE_TASK = "CategoryLoadMoreTask";
    private static final String SEARCH_CATEGORY_BANNER = "searchCategoryBanner";
    // Page size for category requests
    private static final int SIZE_CATEGORY = 35;

    /**
     * Pending paged requests: an entry is added before each request is sent and removed by its
     * callback, and isLoadingMore() reads the list to reject near-duplicate requests.
     */
    private List<LoadMoreKey> mLoadMoreKeys = new ArrayList<LoadMoreKey>();
    private ShopList mShopList;
    /**
     * Banner lists keyed by first-level category id; entries are only ever added, so after the
     * first successful response later requests for that id are served from here.
     */
    private Map<String, List<CategoryBannerBean>> mBanners = new HashMap<>();

    private GeneralLiveData<ShopList> mShopListLiveData;
    private Observer<ShopList> mShopIdObserver = new Observer<ShopList>() {
        @Override
        public void onChanged(@Nullable ShopList shopList) {
            // The network check runs before the shop check, so being offline reports CODE_NETWORK_ERROR even when
            // the shop list is also missing. An empty shop list is rejected here, while
            // loadCategory() only rejects a null one.
            if (!NetworkUtils.isAvailable(getApplication())) {
                bindCategoryError(ConnectionCode.CODE_NETWORK_ERROR);
                return;
            } else if (shopList == null || shopList.getShops() == null || shopList.getShops().isEmpty()) {
                bindCategoryError(-8);
                return;
            }
            mShopList = shopList;
            loadCategory(2, mShopList);
        }
    };

    /**
     * Receives only the codes set by bindCategoryError(); full category results, including the
     * codes of failed requests, go to mCategoryLiveData instead.
     */
    private GeneralLiveData<CategoryCode> mCategoryConnectionLiveData = new GeneralLiveData<>();
    private GeneralLiveData<CategoryBean> mCategoryLiveData = new GeneralLiveData<CategoryBean>();
    private GeneralLiveData<CategoryBean.CategoryMore> mCategoryMoreLiveData = new GeneralLiveData<CategoryBean.CategoryMore>();
    private GeneralLiveData<List<CategoryBannerBean>> mBannersLiveData = new GeneralLiveData<>();

    public CategoryViewModel(@NonNull Application application) {
        super(application);
    }

    public void setShopList(ShopList shopList) {
        mShopList = shopList;
    }

    /**
     * A null source is ignored. Each later emission of the source triggers a full category load
     * through mShopIdObserver, until onCleared() detaches it.
     */
    public void setHomeShopListSource(GeneralLiveData<ShopList> homeListSourceLiveData) {
        if (homeListSourceLiveData != null) {

            mShopListLiveData = homeListSourceLiveData;
            mShopListLiveData.observeForever(mShopIdObserver);
        }
    }

    public GeneralLiveData<CategoryCode> getCategoryConnectionLiveData() {
        return mCategoryConnectionLiveData;
    }

    public GeneralLiveData<CategoryBean> getCategoryLiveData() {
        return mCategoryLiveData;
    }

    public GeneralLiveData<CategoryBean.CategoryMore> getCategoryMoreLiveData() {
        return mCategoryMoreLiveData;
    }

    public GeneralLiveData<List<CategoryBannerBean>> getBannersLiveData() {
        return mBannersLiveData;
    }

    /**
     * Always uses load type 2 and the last stored shop list; a list must be set first through
     * setShopList() or a shop list source, otherwise the connection stream gets -8.
     */
    public void loadCategory() {
        loadCategory(2, mShopList);
    }

    private void loadCategory(int type, ShopList shopList) {
        if (!NetworkUtils.isAvailable(getApplication())) {
            bindCategoryError(ConnectionCode.CODE_NETWORK_ERROR);
            return;
        } else if (shopList == null || shopList.getShops() == null) {
            bindCategoryError(-8);
            return;
        }
        initCategory(shopList, type);
    }

    private void bindCategoryError(int code) {
        CategoryCode categoryCode = new CategoryCode();
        categoryCode.setCode(code);
        mCategoryConnectionLiveData.setValue(categoryCode);
    }

    /**
     * Type 1 builds the init URL with SIZE_CATEGORY; type 2 builds the user-specific URL, sending
     * "0" when no user id is stored; any other type returns without sending anything.
     */
    private void initCategory(ShopList shopList, int type) {
        String categoryUrl = "";
        switch (type) {
            case 1:
                categoryUrl = UrlProvider.getCategoryInitUrl(shopList.getShopsParam(), SIZE_CATEGORY);
                break;
            case 2:
                String userId = PreferenceProvider.instance(getApplication()).getUserId();
                userId = TextUtils.isEmpty(userId) ? "0" : userId;
                categoryUrl = UrlProvider.getCategoryInitUrlV2(shopList.getShopsParam(), userId);
                break;
            default:
                return;
        }
        RequestBuilder.obtain()
                .get()
                .setUrl(categoryUrl)
                .into(this, CATEGORY_INIT_TASK)
                .buildStringRequest()
                .send();
    }

    @NetworkCallback(name = CATEGORY_INIT_TASK, type = ResponseType.SUCCESS)
    private void categoryInitTaskSuccess(String response) {
        // A null body posts nothing, so observers keep their previous value.
        if (response == null) return;

        // instance() decides whether the body is usable: a null result is reported to the
        // connection stream as CODE_NETWORK_ERROR, while a usable bean is populated with
        // fromJSONString() before being posted.
        CategoryBean categoryBean = CategoryBean.instance(response);
        if (categoryBean != null) {
            categoryBean.fromJSONString(response);
            bindCategoryInfo(categoryBean);
        } else {
            bindCategoryError(ConnectionCode.CODE_NETWORK_ERROR);
        }
    }

    @NetworkCallback(name = CATEGORY_INIT_TASK, type = ResponseType.FAILED)
    private void categoryInitTaskFailed(CommonError error) {
        // The failure is published as an otherwise empty bean on the category stream; the code
        // depends on connectivity at the moment of failure, CODE_SERVICE_ERROR when online and
        // CODE_NETWORK_ERROR when offline.
        CategoryBean categoryBean = new CategoryBean();
        //报错
        if (NetworkUtils.isAvailable(getApplication())) {
            categoryBean.setCode(ConnectionCode.CODE_SERVICE_ERROR);
        } else {
            categoryBean.setCode(ConnectionCode.CODE_NETWORK_ERROR);
        }
        bindCategoryInfo(categoryBean);
    }

    private void bindCategoryInfo(CategoryBean categoryBean) {
        mCategoryLiveData.setValue(categoryBean);
    }

    public void loadMoreCategory(long selectCatId, int startIndex) {
        // Shorthand for a type 1 paged load with no conditions and sort id 0.
        loadMoreCategory(selectCatId, "", startIndex, 0, 1);
    }

    public void loadMoreCategory(long selectCatId, String conditions, int startIndex, long sortTypeId, int type) {
        if (!NetworkUtils.isAvailable(getApplication())) {
            bindCategoryError(ConnectionCode.CODE_NETWORK_ERROR);
            return;
        }
        if (isLoadingMore(selectCatId, startIndex)) {
            return;
        }
        // The key is recorded before sending, so a second call arriving before the response is
        // rejected; with no shop list nothing is recorded or sent.
        if (mShopList != null) {
            mLoadMoreKeys.add(new LoadMoreKey(mShopList.getShopsParam(), selectCatId, startIndex));
            loadMoreCategory(mShopList.getShopsParam(), selectCatId, conditions, startIndex, sortTypeId, type);
        }
    }

    private void loadMoreCategory(String shopsParam, long selectCatId, String conditions, int startIndex, long sortTypeId, int type) {
        // A negative offset cancels the load, and the key just added by the public overload is
        // removed so it does not block later requests for this category.
        if (startIndex < 0) {
            removeLoadingMore(selectCatId, startIndex);
            return;
        }
        String url = null;
        // Type 1 pages by category only; type 2 adds conditions, sort id and the user id ("0" when
        // none is stored); type 3 uses the shop-page URL with conditions and sort id.
        switch (type) {
            case 1:
                url = UrlProvider.getCategoryPageUrl(shopsParam, selectCatId, startIndex, SIZE_CATEGORY);
                break;
            case 2:
                String userId = PreferenceProvider.instance(getApplication()).getUserId();
                userId = TextUtils.isEmpty(userId) ? "0" : userId;
                url = UrlProvider.getCategoryPageUrlV2(shopsParam, startIndex, SIZE_CATEGORY, selectCatId, conditions, sortTypeId, userId);
                break;
            case 3:
                url = UrlProvider.getShopCategoryPageUrl(shopsParam, startIndex, SIZE_CATEGORY, selectCatId, conditions, sortTypeId);
                break;
        }
        // The extra values given to into() come back, in this order, as the trailing arguments of
        // the load-more callbacks, which need catId and startIndex to clear the matching key.
        RequestBuilder.obtain()
                .get()
                .setUrl(url)
                .into(this, CATEGORY_LOAD_MORE_TASK, selectCatId, startIndex, sortTypeId)
                .buildStringRequest()
                .send();
    }

    @NetworkCallback(name = CATEGORY_LOAD_MORE_TASK, type = ResponseType.SUCCESS)
    private void categoryLoadMoreSuccess(String response, long catId, int startIndex, long sortId) {
        // Every branch removes the pending key, so a null or unparsable body does not leave this
        // category and offset blocked.
        if (response == null) {
            removeLoadingMore(catId, startIndex);
            return;
        }
        CategoryBean.CategoryMore categoryMore = CategoryBean.CategoryMore.instance(response);
        if (categoryMore != null) {
            removeLoadingMore(catId, startIndex);
            // The posted value is tagged with the request's category, offset and sort id so it
            // carries which request it answers.
            categoryMore.setParentCatId(catId);
            categoryMore.setOffset(startIndex);
            categoryMore.setSortBy(sortId);
            mCategoryMoreLiveData.setValue(categoryMore);
        } else {
            removeLoadingMore(catId, startIndex);
        }
    }

    @NetworkCallback(name = CATEGORY_LOAD_MORE_TASK, type = ResponseType.FAILED)
    private void categoryLoadMoreFailed(CommonError error, long catId, int startIndex, long sortId) {
        removeLoadingMore(catId, startIndex);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // The source was observed with observeForever, so the observer is detached here to stop
        // later emissions from starting loads on a cleared view model.
        if (mShopListLiveData != null) {
            mShopListLiveData.removeObserver(mShopIdObserver);
            mShopListLiveData = null;
        }
    }

    /**
     * A request counts as in flight when a pending key for the same category lies less than one
     * page away. Example: with a key at offset 35, offset 50 gives |35-50| = 15 < 35 and is
     * rejected, while offset 70 gives 35 and is allowed. The shop ids in the key are not compared.
     */
    private boolean isLoadingMore(long catId, int startIndex) {
        synchronized (mLoadMoreKeys) {
            for (LoadMoreKey key : mLoadMoreKeys) {
                if (key != null && key.catId == catId && Math.abs(key.offset - startIndex) < SIZE_CATEGORY) {
                    return true;
                }
            }
            return false;
        }
    }

    private void removeLoadingMore(long catId, int startIndex) {
        synchronized (mLoadMoreKeys) {
            // Scans from the end and removes only the most recent exact match on category and
            // offset; a near but unequal offset leaves the list unchanged.
            for (int i = mLoadMoreKeys.size() - 1; i >= 0; i--) {
                LoadMoreKey key = mLoadMoreKeys.get(i);
                if (key != null && key.catId == catId && key.offset == startIndex) {
                    mLoadMoreKeys.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * 获取分类主题图
     *
     * @param shopIds
     * @param firstCategoryId
     * @param secondCategoryId
     */
    public void getCategoryBanner(String shopIds, String firstCategoryId, String secondCategoryId) {
        // A cached first-level entry is filtered locally and posted without a request; otherwise
        // searchCategoryBannerSucceed() caches and filters the response.
        if (mBanners.containsKey(firstCategoryId)) {
            mBannersLiveData.postValue(getCategoryBannerFromList(mBanners.get(firstCategoryId), firstCategoryId, secondCategoryId));
        } else {
            RequestBuilder.obtain()
                    .setUrl(getCategoryBannerUrl(shopIds, firstCategoryId))
                    .into(this, SEARCH_CATEGORY_BANNER, firstCategoryId, secondCategoryId)
                    .buildJsonRequest(CategoryBannerRes.class)
                    .send();
        }
    }

    private List<CategoryBannerBean> getCategoryBannerFromList(List<CategoryBannerBean> banners, String firstCategoryId, String secondCategoryId) {
        // Keeps the banners whose category id equals the first- or second-level id, in list order,
        // and stops after two matches, which are also posted from here; with no matches the
        // returned list is empty.
        List<CategoryBannerBean> list = new ArrayList<>();
        for (CategoryBannerBean bean : banners) {
            if (bean.getCategoryId().equals(firstCategoryId) || bean.getCategoryId().equals(secondCategoryId)) {
                list.add(bean);
            }
            if (list.size() == 2) {
                mBannersLiveData.postValue(list);
                break;
            }
        }
        return list;
    }

    @NetworkCallback(name = SEARCH_CATEGORY_BANNER, type = ResponseType.SUCCESS)
    private void searchCategoryBannerSucceed(CategoryBannerRes response, String firstCategoryId, String secondCategoryId) {
        // A missing response or entry list posts an empty list and caches nothing, so the next
        // call for this id sends a request again.
        if (response == null || response.getEntry() == null) {
            mBannersLiveData.postValue(new ArrayList<CategoryBannerBean>());
            return;
        }
        mBanners.put(firstCategoryId, response.getEntry());
        mBannersLiveData.postValue(getCategoryBannerFromList(mBanners.get(firstCategoryId), firstCategoryId, secondCategoryId));
    }

    private String getCategoryBannerUrl(String shopIds, String categoryId) {
        // Only the first-level id goes into the query; the second-level filtering happens locally
        // in getCategoryBannerFromList().
        return UrlProvider.getUrlPrefix() + "/content/delivery/open/categorybanner/search?shopId=" + shopIds + "&oneCategoryId=" + categoryId;
    }

    @NetworkCallback(name = SEARCH_CATEGORY_BANNER, type = ResponseType.FAILED)
    private void searchCategoryBannerFailed(CommonResponse response, String firstCategoryId, String secondCategoryId) {

    }

    /**
     * Identifies one pending paged request; matching in isLoadingMore() and removeLoadingMore()
     * uses only catId and offset.
     */
    private static class LoadMoreKey {
        String shopIds;
        long catId;
        int offset;

        LoadMoreKey(String shopIds, long catId, int offset) {
            this.shopIds = shopIds;
            this.catId = catId;
            this.offset = offset;
        }
    }
}
