/*
 * Serves as the launch screen: it first records device info, sets up tracing and warms the web
 * view pool, then decides where to go. A push or HTML deep link with a usable URL jumps straight
 * to Theater. Otherwise it shows the feature guide, or a welcome ad with a countdown driven by
 * mHandler messages, or nothing, and goes on to Theater. Reaching the guide's last page stores the
 * current version so the guide stays hidden until a newer version is installed, and its enter
 * button leads to InstructActivity.
 */
package com.raldavik.sjlh.app.main.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldavik.runtime.AppTraceTool;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.runtime.Router;
import com.raldavik.runtime.TraceBuilder;
import com.raldavik.runtime.device.DeviceInfo;
import com.raldavik.runtime.imageloader.ImageLoader;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.WelcomeAds;
import com.raldavik.sjlh.app.main.module.connection.Director;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.theater.Theater;
import com.raldavik.utils.DisplayUtils;
import com.raldavik.utils.Utilities;
import com.raldavik.webview.WebViewPool;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseFragmentActivity {

    /**
     * Message codes handled in interruptMessage; MSG_COUNT_DOWN reposts itself once a second while
     * the ad is shown.
     */
    private static final int MSG_EXIT_APP = 100;

    private static final int MSG_ENTER_PUSH = 106;

    private static final int MSG_ENTER_HTML = 107;

    private static final int MSG_COUNT_DOWN = 108;

    private DeviceInfo mDeviceInfo;

    /**
     * Deep-link flags and URLs are parsed from the router URI in processExtraData and forwarded as
     * extras by gotoTheater; a tap on the welcome ad also sets the HTML pair.
     */
    private boolean mIsFromHtml = false;
    private boolean mIsFromPush = false;
    private String mFromHtmlUrl = null;
    private String mFromPushUrl = null;
    private View actionParent;
    private ImageView actionIV;
    private LinearLayout countDownLL;
    private TextView countDownTV;

    /**
     * Stays -1 until a welcome ad starts the countdown, then holds the value the next tick
     * decrements and displays.
     */
    private int countDown = -1;
    /**
     * Set when the user leaves early through the skip area or an ad tap, so the countdown reaching
     * zero does not start Theater a second time.
     */
    private boolean skipADV = false;

    private ViewPager guideContainer;
    private LinearLayout indicator;
    /**
     * 前一个导航条目的索引
     */
    private int prevSelectedCircle = -1;
    /**
     * X position of the last ACTION_DOWN on the guide pager, recorded by its touch listener.
     */
    private float lastX;
    /**
     * 最后选中的页面索引
     */
    private int lastPageIndex;

    /**
     * Page views built by setupGuidePage; its size also sets the number of indicator dots and
     * which page counts as last.
     */
    private List<View> guideContents;
    private boolean showGuide = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_loading);

        // setupDevice must run before processExtraData, because it computes showGuide, which
        // processExtraData reads.
        setupView();
        setupDevice();
        processExtraData();
    }

    private void setupView() {
        actionParent = findViewById(R.id.action_parent);

        actionIV = (ImageView) findViewById(R.id.action_iv);
        actionIV.setVisibility(View.GONE);

        countDownLL = (LinearLayout) findViewById(R.id.countdown_ll);
        countDownLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // skipADV is set after the call so that a countdown tick still pending in the
                // handler cannot launch Theater again.
                gotoTheater();
                skipADV = true;
            }
        });

        countDownTV = (TextView) findViewById(R.id.countDown_tv);

        guideContainer = (ViewPager) findViewById(R.id.viewpager_guide);

        indicator = (LinearLayout) findViewById(R.id.layout_guide_circles);
    }

    private void setupDevice() {
        showGuide = showGuidePage();
        mDeviceInfo = DeviceInfo.instance(getApplicationContext());
        mDeviceInfo.saveDeviceInfo();
        setupAppTrace(getApplication());
        AppTraceTool.traceDiskWarn(this);
        ModuleManager.appLaunch();
        WebViewPool.getInstance().initWebViewPool(getApplicationContext());
    }

    /**
     * Builds one trace record carrying the device user agent and UDID and hands it to
     * AppTraceTool.build.
     */
    private void setupAppTrace(Context context) {
        TraceBuilder aTrace = TraceBuilder.obtain();
        DeviceInfo deviceInfo = DeviceInfo.instance(context);
        aTrace.ua(deviceInfo.getUserAgent());
        aTrace.udid(deviceInfo.getUDID());
        AppTraceTool.build(aTrace);
    }

    /**
     * Handles this activity's own message codes, passes any other code to the base class, and
     * returns true in every case. For example, with countDown at 1, a tick lowers it to 0, shows
     * "0" and, unless skipADV is set, opens Theater without reposting.
     */
    @Override
    protected boolean interruptMessage(Message message) {
        switch (message.what) {
            case MSG_EXIT_APP:
                break;
            case MSG_ENTER_PUSH:
                gotoTheater();
                break;
            case MSG_ENTER_HTML:
                gotoTheater();
                break;
            case MSG_COUNT_DOWN:
                countDown--;
                countDownTV.setText("" + countDown);
                if (countDown > 0) {
                    mHandler.sendEmptyMessageDelayed(MSG_COUNT_DOWN, 1000);
                } else {
                    if (!skipADV) {
                        gotoTheater();
                    }
                }
                break;
            default:
                super.interruptMessage(message);
                break;
        }
        return true;
    }

    /**
     * 处理外部数据
     */
    private void processExtraData() {
        Intent i = getIntent();

        Uri uri = Router.getUri(this);
        if (null != uri) {
            mIsFromPush = uri.getBooleanQueryParameter("is_from_push", false);
            mIsFromHtml = uri.getBooleanQueryParameter("is_from_html", false);
        }
        // Without a URI both flags stay false, so neither branch below ever reads uri while it is
        // null.
        if (mIsFromPush) {
            mFromPushUrl = uri.getQueryParameter("from_push_url");
            if (TextUtils.isEmpty(mFromPushUrl)) {
                // When the URI lacks the URL parameter, the plain "url" intent extra is used as a
                // fallback.
                mFromPushUrl = i.getStringExtra("url");
            }
        } else if (mIsFromHtml) {
            mFromHtmlUrl = uri.getQueryParameter("from_html_url");
            if (TextUtils.isEmpty(mFromHtmlUrl)) {
                mFromHtmlUrl = i.getStringExtra("url");
            }
        }

        // A deep link wins only when its URL passes Utilities.isUrlAvailable. A set flag with an
        // unusable URL falls through to the guide or ad path, and the flag is still forwarded to
        // Theater later.
        if (mIsFromPush && Utilities.isUrlAvailable(mFromPushUrl)) {
            mHandler.sendEmptyMessage(MSG_ENTER_PUSH);
        } else if (mIsFromHtml && Utilities.isUrlAvailable(mFromHtmlUrl)) {
            mHandler.sendEmptyMessage(MSG_ENTER_HTML);
        } else {

            // Welcome ad data is fetched only when no deep link applies; a null result means there
            // is no ad to show.
            final WelcomeAds.WelcomeAdsNew welcomeAdsNew = Director.getInstance(this).getWelcomeAdsInfo();

            // The guide takes priority over the ad. Clearing showGuide keeps the guide from being
            // set up a second time.
            if (showGuide) {
                //显示新功能指引页
                showGuide = false;
                displayGuidePage();
                //设置数据
                setupGuidePage();
            } else if (welcomeAdsNew != null) {
                // The tap reacts only when the ad's content URL is usable. It turns the URL into
                // an HTML deep link for Theater and marks the countdown as skipped.
                actionIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String content = welcomeAdsNew.getContentUrl();
                        if (Utilities.isUrlAvailable(content)) {
                            mIsFromHtml = true;
                            mFromHtmlUrl = content;

                            gotoTheater();
                            skipADV = true;
                        }
                    }
                });

                String image = welcomeAdsNew.getImgUrl();
                ImageLoader.displayImage(actionIV, image);
                actionParent.setVisibility(View.VISIBLE);
                actionIV.setVisibility(View.VISIBLE);
                countDownLL.setVisibility(View.VISIBLE);

                // The increment makes the first number shown equal the rounded-up live time. For
                // example, 2.3 becomes 3, then 4; the immediate first tick shows 3, later ticks
                // show 2, 1 and 0, and at 0 the screen leaves after about three seconds. A live
                // time of 0 gives 1, so the first tick reaches 0 and leaves at once.
                countDown = (int) Math.ceil(welcomeAdsNew.getLiveTime());
                countDown++;
                mHandler.sendEmptyMessage(MSG_COUNT_DOWN);
            } else {
                // With no guide and no ad, the screen goes straight on to Theater.
                gotoTheater();
            }

        }
    }

    /**
     * Like gotoTheater, this closes the guide screen after starting the next one.
     */
    private void gotoInstruct() {
        Intent i2 = new Intent(Intent.ACTION_VIEW);
        i2.setClass(GuideActivity.this, InstructActivity.class);
        startActivity(i2);
        finish();
    }

    /**
     * Starts Theater in a fresh task and clears the existing one, so back cannot return here. It
     * passes all four deep-link values, which are false or null when unused.
     */
    private void gotoTheater() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setClass(GuideActivity.this, Theater.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.putExtra("is_from_html", mIsFromHtml);
        i.putExtra("from_html_url", mFromHtmlUrl);
        i.putExtra("is_from_push", mIsFromPush);
        i.putExtra("from_push_url", mFromPushUrl);
        startActivity(i);
        finish();
    }

    /**
     * 显示引导页view
     */
    private void displayGuidePage() {
        actionIV.setVisibility(View.GONE);
        countDownLL.setVisibility(View.GONE);
        guideContainer.setVisibility(View.VISIBLE);
        indicator.setVisibility(View.VISIBLE);
    }

    /**
     * 设置导航新版页面
     */
    private void setupGuidePage() {
        // Builds one page per txtContent entry, so each image and subtitle array must have at
        // least that many entries.
        guideContents = new ArrayList<>();

        LayoutInflater mInflater = getLayoutInflater();
        View tempView;
        final int[] longImgResources = new int[]{R.drawable.skin_image_guide_1_long, R.drawable.skin_image_guide_2_long, R.drawable.skin_image_guide_3_long, R.drawable.skin_image_guide_4_long};
        final int[] shortImgResources = new int[]{R.drawable.skin_image_guide1_short, R.drawable.skin_image_guide2_short, R.drawable.skin_image_guide3_short, R.drawable.skin_image_guide4_short};
        final String[] txtContent = new String[]{"全\"心\"设计", "扫码购", "会员权益", "领券中心"};
        final String[] smalltxtContent = new String[]{"只为你提供更好的体验", "快速结账 轻松购物", "绑定储值卡 购物更方便", "线上领取券 轻松购物"};
        final int[] introduceImgRes =  new int[]{R.drawable.introduce_1, R.drawable.introduce_2, R.drawable.introduce_3};
        // The height-to-width ratio selects the artwork. For example, 2340/1080 is about 2.17,
        // above 1.8, so the long images are used at 80% of the screen height; 1920/1080 is about
        // 1.78, so the short images are used at 90% and the titles are shifted by negative bottom
        // margins.
        double hWScale = DisplayUtils.getScreenHeightPixels(this) * 1.0 / DisplayUtils.getScreenWidthPixels(this);

        int maxHeight = DisplayUtils.getScreenHeightPixels(this);

        View btnEnter = null;
        int count = txtContent.length;
        View introduceView;
        ImageView guideImage;
        TextView subTitle;
        TextView title;
        RelativeLayout.LayoutParams params;
        RelativeLayout.LayoutParams subTitleParams;
        RelativeLayout.LayoutParams titleParams;

        for (int i = 0; i < count; i++) {
            introduceView = mInflater.inflate(R.layout.guide_pager_four, null);
            tempView = introduceView.findViewById(R.id.guide_view);

            //改变布局大小 适应不同机型
            subTitle = (TextView) tempView.findViewById(R.id.guide_subTitle);
            subTitle.setText(smalltxtContent[i]);
            title = (TextView) tempView.findViewById(R.id.guide_title);
            title.setText(txtContent[i]);
            guideImage = (ImageView) tempView.findViewById(R.id.guide_logo);
            if (hWScale > 1.8) {//全面屏
                params = (RelativeLayout.LayoutParams) guideImage.getLayoutParams();
                params.height = (int) (maxHeight * 0.8);
                guideImage.setLayoutParams(params);
                guideImage.setImageResource(longImgResources[i]);
            } else {//非全面屏
                params = (RelativeLayout.LayoutParams) guideImage.getLayoutParams();
                params.height = (int) (maxHeight * 0.9);
                guideImage.setLayoutParams(params);
                guideImage.setImageResource(shortImgResources[i]);

                subTitleParams = (RelativeLayout.LayoutParams) subTitle.getLayoutParams();
                subTitleParams.bottomMargin = DisplayUtils.dip2px(GuideActivity.this, -120);
                subTitle.setLayoutParams(subTitleParams);
                titleParams = (RelativeLayout.LayoutParams) title.getLayoutParams();
                titleParams.bottomMargin = DisplayUtils.dip2px(GuideActivity.this, -60);
                title.setLayoutParams(titleParams);
            }

            // Only the last page shows the enter button, and btnEnter keeps that button so its
            // click listener can be attached after the loop.
            if (i == count - 1) {
                btnEnter = tempView.findViewById(R.id.btn_guide_enter);
                if (btnEnter != null) {
                    btnEnter.setVisibility(View.VISIBLE);
                }
            } else {
                tempView.findViewById(R.id.btn_guide_enter).setVisibility(View.GONE);
            }
            guideContents.add(tempView);
        }

        //设置导航条目
        final int circleSize = DisplayUtils.dip2px(this, 12);
        final int circleMargin = DisplayUtils.dip2px(this, 10);

        //添加指示器
        final LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(circleSize, circleSize);
        margin.setMargins(0, 0, circleMargin, 0);

        // Existing dots are cleared so the indicator holds exactly one dot per page, matching the
        // indices selectedCircle looks up.
        indicator.removeAllViews();
        LinearLayout.LayoutParams mMargin = new LinearLayout.LayoutParams(DisplayUtils.dip2px(this, 8), DisplayUtils.dip2px(this, 8));
        mMargin.setMargins(DisplayUtils.dip2px(this, 10), 0, 0, 0);
        for (int i = 0; i < guideContents.size(); i++) {
            ImageView imageView = new ImageView(getApplicationContext());
            imageView.setLayoutParams(margin);
            imageView.setImageResource(R.drawable.icon_guide_circle_normal);
            // The params passed to addView replace those set just before, so each dot is 8dp with
            // a 10dp left margin.
            indicator.addView(imageView, mMargin);
        }

        GuidePagerAdapter adapter = new GuidePagerAdapter(guideContents);
        guideContainer.setAdapter(adapter);
        guideContainer.setCurrentItem(0);
        guideContainer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {


                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    lastX = event.getX();

                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    float upX = event.getX();
                    if (lastX - upX > 100) {
                        if (lastPageIndex == guideContents.size()) {
                        } else {
                        }
                    }

                }

                // Returning false leaves scrolling to the ViewPager; the listener only records
                // touch positions.
                return false;
            }
        });

        if (btnEnter != null) {
            btnEnter.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    gotoInstruct();
                }
            });
        }
        // Each page change moves the highlighted dot and records the page index.
        guideContainer.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                selectedCircle(position);
                lastPageIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The pager is already on page 0, so onPageSelected does not fire for it, and the first
        // dot is lit directly here.
        selectPager(0);
    }

    private void selectPager(int position) {
        guideContainer.setCurrentItem(position);
        selectedCircle(position);
    }

    /**
     * When the installed version code is above the stored one, the guide is shown; otherwise the
     * stored flag decides. For example, stored 40 and installed 41 gives true even if the flag is
     * false.
     */
    private boolean showGuidePage() {
        //检查版本号和guide打开状态 避免引导后版本变更；
        boolean showGuidePage = PreferenceProvider.instance(this).isShowGuidePage();
        int version = PreferenceProvider.instance(this).getVersionCode();
        boolean newVersion = Utilities.getVersionCode(this) > version;
        return newVersion?true:showGuidePage;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 设置当前选中项
     */
    private void selectedCircle(int position) {

        //隐藏前一个导航条目
        if (prevSelectedCircle != -1) {
            // getChildAt relies on the positions matching the dots added in setupGuidePage, one
            // dot per page.
            ImageView prevCircle = (ImageView) indicator
                    .getChildAt(prevSelectedCircle);
            prevCircle.setImageResource(R.drawable.icon_guide_circle_normal);
        }

        //选中当前位置
        ImageView curCircle = (ImageView) indicator.getChildAt(position);
        curCircle.setImageResource(R.drawable.icon_guide_circle_selected);

        //保存当前选中位置
        prevSelectedCircle = position;

        //进入按钮特殊处理
        if (position == guideContents.size() - 1) {
            // Reaching the last page counts as having seen the guide. Clearing the flag and
            // storing the installed version keep showGuidePage false until a newer version is
            // installed.
            PreferenceProvider.instance(this).setShowGuidePage(false);
            PreferenceProvider.instance(this).setVersionCode(Utilities.getVersionCode(this));
        }
    }

    /**
     * Serves the prebuilt views directly. Each page object is its own view, so isViewFromObject
     * compares by identity, and destroyItem only detaches the view, which stays in the list for
     * later reuse.
     */
    public class GuidePagerAdapter extends PagerAdapter {

        private List<View> mListViews;

        public GuidePagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mListViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mListViews.get(position), 0);

            return mListViews.get(position);
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    @Override
    public String getReferrerId() {
        return UrlProvider.getGuidePage();
    }

}
