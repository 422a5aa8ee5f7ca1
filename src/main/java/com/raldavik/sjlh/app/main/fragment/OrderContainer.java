/*
 * Shows one pull-to-refresh list of orders for a single order type (undone, completed or
 * cancelled) and lets the user share order links or images to WeChat. setOrderType must be called
 * before onCreate and onCreateView, because onCreate reads the type to start the initial undone
 * load and onCreateView hands it to the adapter. Loading is requested through the Director or
 * OrderFragment, and results are pushed back in from outside through onBindOrderInfo and
 * onBindOrderMoreInfo, which fill the adapter, swap the error view and end the refresh animation.
 * Sharing picks image or link and chat or timeline, then builds a SendMessageToWX request,
 * fetching any network image on a background thread.
 */
package com.raldavik.sjlh.app.main.fragment;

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
import com.raldavik.sjlh.app.main.module.connection.Director;
import com.raldavik.sjlh.app.main.module.connection.parser.ConnectionCode;
import com.raldavik.sjlh.app.main.util.BitmapUtils;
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

    private static final int THUMB_SIZE = 120;
    /**
     * Minimum value of getWXAppSupportAPI() the code requires before it sends anything to the
     * timeline scene.
     */
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
    private IWXAPI mIWXAPI;

    /**
     * One page of orders; "load more" is only attempted once the list holds at least this many
     * rows.
     */
    public static final int ORDER_LIST_PAGE_SIZE = 15;
    public static final int ORDER_TYPE_UNDONE = 1;
    public static final int ORDER_TYPE_COMPLETED = 2;
    public static final int ORDER_TYPE_CANCEL = 3;
    private Director mDirector;
    private SActionManager mActionManager;
    private Resources mResources;
    private PullToRefreshListView mListView;
    public OrderListAdapter mAdapter;
    private View mErrorView;
    private boolean isHaveNoMoreData = false;
    private boolean isActive = false;
    /**
     * Stays -1 until setOrderType is called; with -1 no initial load runs and getOrderEmptyText
     * returns null.
     */
    private int mOrderType = -1;
    private int mPosition = 0;
    /**
     * Starts true and is cleared after a successful bind or an error with code -10; read from
     * outside through isNeedReload.
     */
    private boolean needReload = true;

    /**
     * 加载错误监听器
     */
    private View.OnClickListener mErrorClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

        }
    };

    public static OrderContainer newInstance() {
        OrderContainer fragment = new OrderContainer();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDirector = Director.getInstance(getActivity());
        mActionManager = SActionManager.getInstance();
        mResources = getActivity().getResources();
        // The WeChat API handle is created and registered with the app id here and detached in
        // onDestroy; every share path goes through it.
        mIWXAPI = WXAPIFactory.createWXAPI(getActivity(), Constants.getWXAppId(), false);
        mIWXAPI.registerApp(Constants.getWXAppId());
        // Only the undone tab starts a load on creation, and only if its type was set before
        // onCreate ran.
        if (mOrderType == ORDER_TYPE_UNDONE) {
            OrderFragment.loadOrderList(0,0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_page, container, false);
        mListView = (PullToRefreshListView)view.findViewById(R.id.order_list);
        mListView.getRefreshableView().setVerticalScrollBarEnabled(false);
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(mResources.getColor(R.color.color_order_list_divider));
        mListView.getRefreshableView().setDivider(colorDrawable);
        int dividerHeight = mResources.getDimensionPixelSize(R.dimen.height_order_list_divider);
        mListView.getRefreshableView().setDividerHeight(dividerHeight);
        // Pull-down refresh reloads the first page for this order type through the Director.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initOrderList();
            }
        });
        mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // For example, with 10 rows the list is shorter than one page, so reaching its end
                // does not request more; with 15 or more it does.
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

        // The adapter gets the order type at creation, so a later setOrderType does not reach an
        // adapter that already exists.
        mAdapter = new OrderListAdapter(getActivity());
        mAdapter.setOrderType(mOrderType);
        mListView.getRefreshableView().setAdapter(mAdapter);
        initListener();
        return view;
    }

    /**
     * 设置listview分割线
     */
    private Drawable getListViewDivider() {
        // Builds a screen-wide DividerDrawable whose upper and lower bands share one color around
        // the divider color, sized by the same height resource as the list divider.
        int upderColor = mResources.getColor(R.color.color_garsabex_divider);
        int blowColor = mResources.getColor(R.color.color_garsabex_divider);
        int dividerColor = mResources.getColor(R.color.color_order_list_divider);
        int height = mResources.getDimensionPixelSize(R.dimen.height_order_list_divider);
        DividerDrawable drawable = new DividerDrawable();
        drawable.setWidth(DisplayUtils.getScreenWidthPixels(getActivity()));
        drawable.setHeight(height);
        drawable.setDividerColor(dividerColor);
        drawable.setUpperColor(upderColor);
        drawable.setBlowColor(blowColor);

        return drawable;
    }

    private void initListener() {
        // Routes share taps from list rows to shareToWeixin.
        mAdapter.setShareListener(new OrderListAdapter.OnShareListener() {
            @Override
            public void onClick(String shareType, String title, String description, String link
                    , String imageUrl) {
                shareToWeixin(shareType, title, description, link, imageUrl);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Announces the resume to "order_resume" watchers, with arg1 carrying this tab's order
        // type so they can tell which tab came back.
        SActionMessage actionMessage = new SActionMessage();
        actionMessage.arg1 = getOrderType();
        mActionManager.triggerAction("order_resume", actionMessage);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mIWXAPI != null) {
            mIWXAPI.detach();
        }
    }

    @Override
    public void onReconnectServer() {
        super.onReconnectServer();
        // Both reconnect paths reload this type through OrderFragment rather than the Director.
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

    public void setOrderType(int mOrderType) {
        this.mOrderType = mOrderType;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int mPosition) {
        this.mPosition = mPosition;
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

    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }

    public OrderListAdapter getAdapter() {
        return mAdapter;
    }

    public void onBindOrderInfo(OrderResponse orderResponse) {
        // On error the adapter is emptied and the error view becomes the list's empty view; an
        // error code of -10 also clears needReload so the tab is not reloaded for it.
        if (orderResponse.isError()) {
            ConnectionCode code = orderResponse.getConnectionCode();
            View errorView = getErrorView(code);
            errorView.setOnClickListener(mErrorClickListener);
            addErrorView(errorView);
            mAdapter.clearOrderInfo();
            if (code.getCode() == -10) {
                needReload = false;
            }
        } else {
            boolean result = mAdapter.onBindOrderInfo(orderResponse);
            // Jumps back to the top only when the adapter reports the bind succeeded and has rows.
            if (mAdapter.getCount() > 0 && result) {
                mListView.getRefreshableView().setSelection(0);
            }
            removeErrorView();
            needReload = false;
        }
        // Called on both error and success so the pull-to-refresh spinner always stops.
        refreshFinish();
    }

    public void clearOrderList() {
        if (mAdapter != null) {
            mAdapter.clearOrderInfo();
        }
    }

    private void addErrorView(View errorView) {
        if (errorView == null) {
            return;
        }
        // Detaches the earlier error view from its parent first, so only the newest one stays in
        // the layout.
        removeErrorView();

        if(mListView != null) {
            mListView.setEmptyView(errorView);
            mErrorView = errorView;
        }
    }

    private void removeErrorView() {
        // The reference is kept after detaching, so calling this twice or with no error view is
        // harmless.
        if (mErrorView != null && mErrorView.getParent() != null) {
            ViewGroup parent = (ViewGroup) mErrorView.getParent();
            parent.removeView(mErrorView);
        }
    }

    @Override
    protected String getOrderEmptyText() {
        // Chooses the empty-list text by type; any other type, including the unset -1, yields
        // null.
        if (mOrderType == ORDER_TYPE_UNDONE) {
            return mResources.getString(R.string.string_no_undone_text);
        } else if (mOrderType == ORDER_TYPE_COMPLETED) {
            return mResources.getString(R.string.string_no_completed_text);
        } else if (mOrderType == ORDER_TYPE_CANCEL) {
            return mResources.getString(R.string.string_no_canceled_text);
        } else {
            return null;
        }
    }

    public void onBindOrderMoreInfo(OrderResponse orderResponse) {
        // The refresh is finished before the null check so the spinner stops even when no more
        // data arrived.
        refreshFinish();
        if (orderResponse == null) {
            return;
        }

        mAdapter.onBindMoreOrderInfo(orderResponse);
    }

    private class OrderListScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {

        }

        @Override
        public void onScroll(AbsListView absListView, int i, int i1, int i2) {

        }
    }


    private void loadMoreOrder() {
        // Extra pages are skipped once isHaveNoMoreData is set.
        if (isHaveNoMoreData) {
            return;
        }

        mDirector.loadMoreOrder(mOrderType);
    }

    public void initOrderList() {
        mDirector.loadOrder(mOrderType);
    }


    public void refreshFinish() {
        if (mListView != null) {
            mListView.onRefreshComplete();
        }
    }

    public void shareToWeixin(String shareType, String title, String description, String link
            , String imageUrl) {
        boolean shareImg = false;
        // A link whose suffix is exactly "jpg" or "png" is shared as an image; anything else is
        // shared as a web page.
        if (UrlUtils.getSuffix(link).equals("jpg") || UrlUtils.getSuffix(link).equals("png")) {
            shareImg = true;
        }
        // "shareFriend" sends to a single chat, and any other share type goes to the timeline; for
        // example a "shareFriend" link ending in .png goes to shareImgToWeixin.
        if ("shareFriend".equals(shareType)) {
            if (shareImg) {
                shareImgToWeixin(link);
            } else {
                shareLinkToWeixin(title, description, link, imageUrl);
            }
        } else {
            if (shareImg) {
                shareImgToFriends(link);
            } else {
                shareLinkToFriends(title, description, link, imageUrl);
            }
        }
    }

    /**
     * 微信分享链接到微信好友
     *
     * @param urlLink     分享链接
     */
    public void shareLinkToWeixin(final String title, final String description, final String urlLink
            , final String imageUrl) {
        if (mIWXAPI == null) {
            return;
        }
        // The third branch is only reached when the app is installed but isWXAppSupportAPI is
        // false, so the user gets the version toast.
        if (mIWXAPI.isWXAppInstalled() && mIWXAPI.isWXAppSupportAPI()) {
            MobclickAgent.onEvent(getActivity(), "shareLinkToWeixin");
            //微信分享
            shareWeixinWeb(SendMessageToWX.Req.WXSceneSession, urlLink, title, description,
                    imageUrl);
        } else if (!mIWXAPI.isWXAppInstalled()) {
            Toast.makeText(getActivity(), R.string.save_share_weixin_install, Toast.LENGTH_LONG)
                    .show();
        } else if (!mIWXAPI.isWXAppSupportAPI()) {
            Toast.makeText(getActivity(), R.string.save_share_weixin_version, Toast.LENGTH_LONG)
                    .show();

        }
    }

    public void shareLinkToFriends(final String title, final String description, final String
            urlLink, final String imageUrl) {
        if (mIWXAPI == null) {
            return;
        }
        if (mIWXAPI.isWXAppInstalled() && mIWXAPI.isWXAppSupportAPI()) {
            // Timeline sharing also needs the reported API level to be at least
            // TIMELINE_SUPPORTED_VERSION; below that, a not-supported toast is shown.
            if (mIWXAPI.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION) {
                MobclickAgent.onEvent(getActivity(), "sharelinkToFriends");
                //微信分享
                shareWeixinWeb(SendMessageToWX.Req.WXSceneTimeline, urlLink, title,
                        description, imageUrl);
            } else {
                Toast.makeText(getActivity(), R.string.save_share_weixin_timeline_not_support,
                        Toast.LENGTH_LONG).show();
            }
        } else if (!mIWXAPI.isWXAppInstalled()) {
            Toast.makeText(getActivity(), R.string.save_share_weixin_install, Toast.LENGTH_LONG)
                    .show();
        } else if (!mIWXAPI.isWXAppSupportAPI()) {
            Toast.makeText(getActivity(), R.string.save_share_weixin_version, Toast.LENGTH_LONG)
                    .show();
        }
    }


    /**
     * 微信分享链接
     *
     * @param sence       0：分享到微信好友；1：分享到微信朋友圈
     * @param urlImg      图片链接
     */
    private void shareWeixinWeb(final int sence, final String url, final String title, final
    String description, final String urlImg) {
        // An empty image URL or the literal text "null" skips the download and sends the launcher
        // icon as the thumbnail right away, on the calling thread.
        if (TextUtils.isEmpty(urlImg) || urlImg.equals("null")) {
            useDefaultIcon(sence, url, title, description);
            return;
        }

        // The image is downloaded on a new thread because URL.openStream does network I/O.
        new Thread() {
            public void run() {
                try{
                    WXWebpageObject webpage = new WXWebpageObject();
                    // Here url is still the page-link parameter; the URL local declared further
                    // down hides it only after its declaration and not inside the catch block.
                    webpage.webpageUrl = url;
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = title;
                    msg.description = description;
                    URL url = new URL(urlImg);
                    Bitmap thumbBmp = BitmapFactory.decodeStream(url.openStream());
                    // If the stream cannot be decoded, the launcher icon becomes the thumbnail
                    // instead.
                    if (null == thumbBmp) {
                        thumbBmp = BitmapFactory.decodeResource(getResources(), R.drawable
                                .ic_launcher);
                    }
                    msg.thumbData = SnsUtils.getThumbData(thumbBmp);
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = SnsUtils.buildTransaction("webpage");
                    req.message = msg;
                    req.scene = sence;
                    mIWXAPI.sendReq(req);
                }catch(Exception e){
                    // Any failure in the download or send retries on this background thread with
                    // the launcher icon, using the page-link string as url.
                    useDefaultIcon(sence, url, title, description);
                }
            }
        }.start();

    }

    /**
     * Builds the same web-page request as shareWeixinWeb, but with the launcher icon as the
     * thumbnail and without any network access.
     */
    public void useDefaultIcon(int sence, String url, String title, String description){
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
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

    private void shareImgToWeixin(String imgUrl) {
        if (mIWXAPI == null) {
            return;
        }
        if (mIWXAPI.isWXAppInstalled() && mIWXAPI.isWXAppSupportAPI()) {
            MobclickAgent.onEvent(getActivity(), "shareImgToWeixin");
            //微信分享
            shareWeixinImgUrl(SendMessageToWX.Req.WXSceneSession, imgUrl);
        } else if (!mIWXAPI.isWXAppInstalled()) {
            Toast.makeText(getActivity(), R.string.save_share_weixin_install, Toast.LENGTH_LONG)
                    .show();
        } else if (!mIWXAPI.isWXAppSupportAPI()) {
            Toast.makeText(getActivity(), R.string.save_share_weixin_version, Toast.LENGTH_LONG)
                    .show();
        }
    }

    private void shareImgToFriends(String imgUrl) {
        if (mIWXAPI == null) {
            return;
        }
        if (mIWXAPI.isWXAppInstalled() && mIWXAPI.isWXAppSupportAPI()) {
            if (mIWXAPI.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION) {
                MobclickAgent.onEvent(getActivity(), "shareImgToFriends");
                //微信分享
                shareWeixinImgUrl(SendMessageToWX.Req.WXSceneTimeline, imgUrl);
            } else {
                Toast.makeText(getActivity(), R.string.save_share_weixin_timeline_not_support,
                        Toast.LENGTH_LONG).show();
            }
        } else if (!mIWXAPI.isWXAppInstalled()) {
            Toast.makeText(getActivity(), R.string.save_share_weixin_install, Toast.LENGTH_LONG)
                    .show();
        } else if (!mIWXAPI.isWXAppSupportAPI()) {
            Toast.makeText(getActivity(), R.string.save_share_weixin_version, Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * 分享图片
     */
    private void shareWeixinImgUrl(final int sence, final String url) {
        new Thread() {

            @Override
            public void run() {
                try{
                    if (mIWXAPI == null) {
                        return;
                    }
                    URL aURL = new URL(url);
                    Bitmap image = BitmapFactory.decodeStream(aURL.openStream());
                    WXImageObject imgObj = new WXImageObject(image);
                    WXMediaMessage msg = new WXMediaMessage();
                    msg.mediaObject = imgObj;
                    // Scales the thumbnail to a height of THUMB_SIZE while keeping the aspect
                    // ratio; for example an 800x600 image gives (800/600)*120 = 160, so the
                    // thumbnail is 160x120.
                    int bitmapWidth = (int)((double)image.getWidth() / image.getHeight() *
                            THUMB_SIZE);
                    Bitmap imgBitmap = Bitmap.createScaledBitmap(image, bitmapWidth, THUMB_SIZE,
                            true);
                    // Only the full-size bitmap is recycled here, after the thumbnail has been
                    // scaled from it.
                    image.recycle();
                    msg.thumbData = BitmapUtils.bmpToByteArray(imgBitmap, true);
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("img");
                    req.message = msg;
                    req.scene = sence;
                    mIWXAPI.sendReq(req);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    private String buildTransaction(final String type) {
        // Prefixes the type to the current time in milliseconds so that each request gets a fresh
        // transaction id; a null type gives just the millisecond count.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System
                .currentTimeMillis();
    }
}
