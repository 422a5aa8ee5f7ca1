/*
 * Shows one order tab in a pull-to-refresh list, with the tab picked by the order type, and shares
 * orders to WeChat. Loads go through an order list view model shared by the whole activity;
 * results come back through onBindOrderInfo for a full page and onBindOrderMoreInfo for a further
 * page, and both stop the refresh indicator. setOrderType has to be called before onCreate, since
 * onCreate and onCreateView read the type, and binding needs the adapter built in onCreateView. A
 * share click in the adapter goes to shareToWeixin, which picks chat or timeline and image or
 * link; downloads then run on background threads before the request is sent through the WeChat
 * API.
 */
package com.raldavik.sjlh.order.view;

import android.arch.lifecycle.ViewModelProviders;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Toast;

import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.publiclib.Constants;
import com.raldavik.pulltorefresh.PullToRefreshBase;
import com.raldavik.pulltorefresh.PullToRefreshListView;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.adapter.OrderListAdapter;
import com.raldavik.sjlh.app.main.graphics.DividerDrawable;
import com.raldavik.sjlh.app.main.model.OrderResponse;
import com.raldavik.sjlh.app.main.util.BitmapUtils;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.component.BaseFragment;
import com.raldavik.sjlh.common.parser.ConnectionCode;
import com.raldavik.sjlh.order.viewmodel.OrderListViewModel;
import com.raldavik.sjlh.wxapi.SnsUtils;
import com.raldavik.utils.DisplayUtils;
import com.raldavik.utils.UrlUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.net.URL;

public class OrderContainer extends BaseFragment {

    /**
     * The last-item listener asks for more only when the adapter holds at least this many rows, so
     * a first page of, say, 9 orders never triggers a load-more.
     */
    public static final int ORDER_LIST_PAGE_SIZE = 15;

    /**
     * These codes pick the empty-state text in getOrderEmptyText; any other type, including the
     * default -1, gets null.
     */
    public static final int  ORDER_TYPE_UNDONE = 1;
    public static final int  ORDER_TYPE_COMPLETED = 2;
    public static final int  ORDER_TYPE_CANCEL = 3;

    private PullToRefreshListView mListView;
    public OrderListAdapter mAdapter;
    private OrderListViewModel mOrderListViewModel;

    private SActionManager mActionManager;
    private View mErrorView;

    private boolean isHaveNoMoreData = false;

    private static final int THUMB_SIZE = 120;
    /**
     * Lowest getWXAppSupportAPI() value for which timeline sharing goes ahead; clients reporting
     * less get the not-supported toast instead.
     */
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;  //微信朋友圈
    private IWXAPI mIWXAPI;
    private boolean isActive = false;

    private Resources mResources;

    /**
     * -1 means no tab type yet; it must be set before onCreate, which compares it, and before
     * onCreateView, which hands it to the adapter.
     */
    private int mOrderType = -1;
    private int mPosition = 0;
    /**
     * Starts true and is cleared by a successful bind or by a no-order response; other errors
     * leave it set.
     */
    private boolean needReload = true;

    public static OrderContainer newInstance() {
        OrderContainer fragment = new OrderContainer();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity rather than the fragment, so every tab shares one instance and
        // tells it apart by passing mOrderType.
        mOrderListViewModel = ViewModelProviders.of(getActivity()).get(OrderListViewModel.class);
        mActionManager = SActionManager.getInstance();
        mResources = getActivity().getResources();

        // The API object is registered with the app id here and detached in onDestroy.
        mIWXAPI = WXAPIFactory.createWXAPI(getActivity(), Constants.getWXAppId(), false);
        mIWXAPI.registerApp(Constants.getWXAppId());

        // Only the undone tab starts a load while being created; the other tabs wait for a refresh
        // or a reconnect.
        if (mOrderType == OrderContainer.ORDER_TYPE_UNDONE) {
            OrderFragment.loadOrderList(0, 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_page, container, false);

        mListView = (PullToRefreshListView) view.findViewById(R.id.order_list);
        mListView.getRefreshableView().setVerticalScrollBarEnabled(false);

        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(mResources.getColor(R.color.color_order_list_divider));
        mListView.getRefreshableView().setDivider(colorDrawable);
        int height = mResources.getDimensionPixelSize(R.dimen.height_order_list_divider);
        mListView.getRefreshableView().setDividerHeight(height);
        // Pulling down reloads this tab from the start through the view model.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initOrderList();
            }
        });

        mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Guards against load-more on short lists, which by the page-size rule are already
                // complete.
                if (mAdapter.getCount() >= ORDER_LIST_PAGE_SIZE) {
                    loadMoreOrder();
                }
            }
        });

        mListView.setOnRefreshNoMoreListener(new PullToRefreshBase.OnRefreshNoMoreListener() {
            @Override
            public void onNoMoreRefresh() {
                mListView.setNoMoreLoad();
            }
        });

        new OrderListScrollListener();

        // The adapter exists only from here on, so onBindOrderInfo, onBindOrderMoreInfo and
        // initListener must not run before the view is created.
        mAdapter = new OrderListAdapter(getActivity());
        mAdapter.setOrderType(mOrderType);
        mListView.getRefreshableView().setAdapter(mAdapter);


        initListener();
        return view;
    }

    private Drawable getListViewDivider() {

        int lowerColor = mResources.getColor(R.color.color_garsabex_divider);
        int upperColor = mResources.getColor(R.color.color_garsabex_divider);
        int middleColor = mResources.getColor(R.color.color_order_list_divider);

        int height = mResources.getDimensionPixelSize(R.dimen.height_order_list_divider);

        DividerDrawable dividerDrawable = new DividerDrawable();
        dividerDrawable.setWidth(DisplayUtils.getScreenWidthPixels(getActivity()));
        dividerDrawable.setHeight(height);
        dividerDrawable.setDividerColor(middleColor);
        dividerDrawable.setUpperColor(lowerColor);
        dividerDrawable.setBlowColor(upperColor);

        return dividerDrawable;
    }

    /**
     * Forwards every share click from the adapter rows, with its share type, text, target and
     * picture, into shareToWeixin.
     */
    private void initListener() {
        //设置分享监听
        mAdapter.setShareListener(new OrderListAdapter.OnShareListener() {

            @Override
            public void onClick(String shareType, String title, String content, String url, String pic) {
                shareToWeixin(shareType, title, content, url, pic);
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Announces which tab resumed by putting its order type in arg1 of the order_resume
        // action.
        SActionMessage actionMessage = new SActionMessage();
        actionMessage.arg1 = getOrderType();
        mActionManager.triggerAction("order_resume", actionMessage);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mIWXAPI != null) {
            mIWXAPI.detach();
        }
    }

    @Override
    public void onReconnectServer() {
        super.onReconnectServer();
        // After the connection comes back, reloads this tab's list by type, as the network
        // reconnect below does.
        OrderFragment.loadOrderListByType(mOrderType, 1);
    }

    @Override
    public void onReconnectNetwork() {
        super.onReconnectNetwork();
        OrderFragment.loadOrderListByType(mOrderType, 1);
    }

    public int getOrderType() {
        return mOrderType;
    }

    public void setOrderType(int orderType) {
        mOrderType = orderType;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public boolean isNeedReload() {
        return needReload;
    }

    public void setNeedReload(boolean needReload) {
        this.needReload = needReload;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public OrderListAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Binds a full load result into the list, and is expected to run after onCreateView because it
     * uses the adapter without a null check. On error it builds an error view for the connection
     * code, sets it as the list's empty view and clears the adapter so that view is what shows; on
     * success it removes the error view and clears needReload.
     */
    public void onBindOrderInfo(OrderResponse orderResponse) {
        if (orderResponse.isError()) {
            ConnectionCode result = orderResponse.getConnectionCode();

            View errorView = getErrorView(result) ;
            errorView.setOnClickListener(mErrorClickListener);
            addErrorView(errorView);
            mAdapter.clearOrderInfo();

            // CODE_ORDER_NO_ORDER clears needReload just like success does. Other errors keep it set
            // so the tab reloads later.
            if (result.getCode() == ConnectionCode.CODE_ORDER_NO_ORDER) {
                needReload = false;
            }

        } else {
            boolean notify = mAdapter.onBindOrderInfo(orderResponse);
            // The adapter reports whether the data changed, and only then does the list jump back
            // to the first row, so an unchanged reload keeps the scroll position.
            if (mAdapter.getCount() > 0 && notify) {
                mListView.getRefreshableView().setSelection(0);
            }
            removeErrorView();
            needReload = false;
        }

        // Runs on both paths so the pull-to-refresh indicator never stays spinning.
        refreshFinish();
    }

    public void clearOrderList(){
        if(mAdapter!=null){
            mAdapter.clearOrderInfo();
        }
    }

    private View.OnClickListener mErrorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    /**
     * A null view is ignored. Any previous error view is detached first, and the new one is stored
     * only once the list exists, so a call before onCreateView leaves nothing behind.
     */
    private void addErrorView(View errorView) {
        if (errorView == null) {
            return;
        }

        removeErrorView();
        if (mListView != null) {
            mListView.setEmptyView(errorView);
            mErrorView = errorView;
        }
    }

    /**
     * Detaches the error view from its parent but keeps the reference, so a second call returns
     * early once the parent is null.
     */
    private void removeErrorView() {
        if (mErrorView == null || mErrorView.getParent() == null) {
            return;
        }
        ((ViewGroup)mErrorView.getParent()).removeView(mErrorView);
    }

    @Override
    protected String getOrderEmptyText() {
        if (mOrderType == ORDER_TYPE_UNDONE) {
            return mResources.getString(R.string.string_no_undone_text);
        } else if (mOrderType == ORDER_TYPE_COMPLETED) {
            return mResources.getString(R.string.string_no_completed_text);
        } else if (mOrderType == ORDER_TYPE_CANCEL) {
            return mResources.getString(R.string.string_no_canceled_text);
        }

        return null;
    }

    public void onBindOrderMoreInfo(OrderResponse orderResponse) {

        // Called before the null check so the indicator also stops when no further page came back.
        refreshFinish();

        if(orderResponse == null) {
            return;
        }

        mAdapter.onBindMoreOrderInfo(orderResponse);

    }

    private void loadMoreOrder() {
        if(isHaveNoMoreData) {
            return;
        }
        mOrderListViewModel.loadMoreOrder(mOrderType);
    }

    public void initOrderList() {
        mOrderListViewModel.loadOrder(mOrderType);
    }

    /**
     * The list is null before onCreateView, so a load finishing early must not touch it.
     */
    public void refreshFinish() {
        if (mListView != null) {
            mListView.onRefreshComplete();
        }
    }

    private class OrderListScrollListener implements AbsListView.OnScrollListener {

        private OrderListScrollListener() {

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    }

    /***
     * share
     */

    public void shareToWeixin(String shareType, String title, String content, String target, String pic) {

        // Compares the suffix exactly with equals, so a target ending in jpg or png shares as an
        // image, while any other suffix, including JPG, shares as a link.
        boolean isImg = UrlUtils.getSuffix(target).equals("jpg") || UrlUtils.getSuffix(target).equals("png") ? true : false;

        // The literal shareFriend goes to the chat scene through the Weixin methods; any other
        // value, null included, goes to the timeline through the Friends methods.
        if ("shareFriend".equals(shareType)) {
            if (isImg) {
                this.shareImgToWeixin(target);
            } else {
                this.shareLinkToWeixin(title, content, target, pic);
            }
        } else {
            if (isImg) {
                this.shareImgToFriends(target);
            } else {
                this.shareLinkToFriends(title, content, target, pic);
            }
        }
    }

    /**
     * Shares only when WeChat is installed and supports the API, logging an analytics event first;
     * otherwise a toast says which check failed, install first.
     */
    public void shareLinkToWeixin(String title, String content, String target, String pic) {

        if (mIWXAPI == null) {
            return;
        }
        if (mIWXAPI.isWXAppInstalled() && mIWXAPI.isWXAppSupportAPI()) {
            MobclickAgent.onEvent(getActivity(), "shareLinkToWeixin");
            shareWeixinWeb(SendMessageToWX.Req.WXSceneSession,target,title,content,pic);

        } else if (!mIWXAPI.isWXAppInstalled()) {
            Toast.makeText(getActivity(), R.string.save_share_weixin_install, Toast.LENGTH_LONG).show();
        } else if (!mIWXAPI.isWXAppSupportAPI()) {
            Toast.makeText(getActivity(), R.string.save_share_weixin_version, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same checks as the chat share, plus a timeline version check against
     * TIMELINE_SUPPORTED_VERSION before sending to the timeline scene.
     */
    public void shareLinkToFriends(String title, String content, String target, String pic) {

        if (mIWXAPI == null) {
            return;
        }
        if (mIWXAPI.isWXAppInstalled() && mIWXAPI.isWXAppSupportAPI()) {
            if (mIWXAPI.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION) {
                MobclickAgent.onEvent(getActivity(), "sharelinkToFriends");
                shareWeixinWeb(SendMessageToWX.Req.WXSceneTimeline,target,title,content,pic);
            } else {
                Toast.makeText(getActivity(), R.string.save_share_weixin_timeline_not_support, Toast.LENGTH_LONG).show();
            }
        } else if (!mIWXAPI.isWXAppInstalled()) {
            Toast.makeText(getActivity(), R.string.save_share_weixin_install, Toast.LENGTH_LONG).show();
        } else if (!mIWXAPI.isWXAppSupportAPI()) {
            Toast.makeText(getActivity(), R.string.save_share_weixin_version, Toast.LENGTH_LONG).show();
        }
    }



    /**
     * An empty thumbnail URL or the literal text null skips the download and sends at once with
     * the launcher icon. Otherwise the thumbnail is fetched on a new thread, because Android
     * forbids network access on the main thread.
     */
    private void shareWeixinWeb(final int sence, final String url, final String title, final String description, final String urlImg) {
        if (TextUtils.isEmpty(urlImg) || urlImg.equals("null")) {
            useDefaultIcon(sence,url,title,description);
        } else {
            new Thread() {
                public void run() {
                    try {
                        WXWebpageObject webPage = new WXWebpageObject();
                        webPage.webpageUrl = url;

                        WXMediaMessage msg = new WXMediaMessage(webPage);
                        msg.title = title;
                        msg.description = description;

                        Bitmap thumbBmp = BitmapFactory.decodeStream(new URL(urlImg).openStream());

                        // A stream that does not decode as an image gives null, so the launcher
                        // icon is used instead.
                        if (thumbBmp == null) {
                            thumbBmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                        }
                        msg.thumbData = SnsUtils.getThumbData(thumbBmp);

                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = SnsUtils.buildTransaction("webpage");
                        req.message = msg;
                        req.scene = sence;

                        mIWXAPI.sendReq(req);
                    } catch (Exception e) {
                        // Any failure, for example a bad URL or an I/O error, falls back to the
                        // launcher icon on this same background thread.
                        useDefaultIcon(sence, url, title, description);
                    }
                }
            }.start();
        }
    }

    /**
     * Builds the same webpage message as shareWeixinWeb but always uses the launcher icon as the
     * thumbnail, and sends it on whichever thread calls it.
     */
    public void useDefaultIcon(int sence,String url, String title, String description) {
        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = title;
        msg.description = description;

        Bitmap thumbBmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        msg.thumbData = SnsUtils.getThumbData(thumbBmp);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = SnsUtils.buildTransaction("webpage");
        req.message = msg;
        req.scene = sence;

        mIWXAPI.sendReq(req);
    }

    /**
     * Image share to chat, with the same install and API checks and toasts as the link share.
     */
    private void shareImgToWeixin(String pic) {

        if (mIWXAPI == null) {
            return;
        }
        if (mIWXAPI.isWXAppInstalled() && mIWXAPI.isWXAppSupportAPI()) {
            MobclickAgent.onEvent(getActivity(), "shareImgToWeixin");
            shareWeixinImgUrl(SendMessageToWX.Req.WXSceneSession, pic);

        } else if (!mIWXAPI.isWXAppInstalled()) {
            Toast.makeText(getActivity(), R.string.save_share_weixin_install, Toast.LENGTH_LONG).show();
        } else if (!mIWXAPI.isWXAppSupportAPI()) {
            Toast.makeText(getActivity(), R.string.save_share_weixin_version, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Image share to the timeline, with the same version check as the timeline link share.
     */
    private void shareImgToFriends(String pic) {

        if (mIWXAPI == null) {
            return;
        }
        if (mIWXAPI.isWXAppInstalled() && mIWXAPI.isWXAppSupportAPI()) {
            if (mIWXAPI.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION) {
                MobclickAgent.onEvent(getActivity(), "shareImgToFriends");
                shareWeixinImgUrl(SendMessageToWX.Req.WXSceneTimeline, pic);
            } else {
                Toast.makeText(getActivity(), R.string.save_share_weixin_timeline_not_support, Toast.LENGTH_LONG).show();
            }
        } else if (!mIWXAPI.isWXAppInstalled()) {
            Toast.makeText(getActivity(), R.string.save_share_weixin_install, Toast.LENGTH_LONG).show();
        } else if (!mIWXAPI.isWXAppSupportAPI()) {
            Toast.makeText(getActivity(), R.string.save_share_weixin_version, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Downloads the full image on a new thread and sends it together with a thumbnail. Failures,
     * including an image that does not decode, whose null bitmap throws on getWidth, are only
     * printed, and the user sees nothing.
     */
    private void shareWeixinImgUrl(final int sence, final String url) {
        new Thread() {
            public void run() {
                try {
                    if (mIWXAPI == null) {
                        return;
                    }
                    Bitmap bitmap = BitmapFactory.decodeStream(new URL(url).openStream());

                    WXImageObject imgObj = new WXImageObject(bitmap);

                    WXMediaMessage msg = new WXMediaMessage();
                    msg.mediaObject = imgObj;

                    // Keeps the aspect ratio with a fixed height of THUMB_SIZE: an 800x600 image
                    // gives a width of 800/600*120 = 160, so the thumbnail is 160x120.
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, (int) (((double) bitmap.getWidth() / bitmap.getHeight()) * THUMB_SIZE), THUMB_SIZE, true);

                    // The full bitmap is recycled only after the image object and the thumbnail
                    // have been built from it.
                    bitmap.recycle();
                    msg.thumbData = BitmapUtils.bmpToByteArray(thumbBmp, true);

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("img");
                    req.message = msg;
                    req.scene = sence;
                    mIWXAPI.sendReq(req);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }.start();
    }

    /**
     * Tags the request with the type followed by the current time in milliseconds, for example img
     * plus that number; a null type gives just the number.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Reports the same order-page referrer id as the hosting activity.
     */
    @Override
    public String getReferrerId() {
        return UrlProvider.getOrderPage();
    }
}
