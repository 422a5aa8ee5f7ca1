/*
 * Backs a ViewPager that rotates message items on its own. setDatas copies the items, builds one
 * view per entry and makes getCount report a practically endless page count, and instantiateItem
 * maps any page index back onto those views by modulo. mHandler drives the timing: scroll and each
 * onPageScrolled callback post MSG_SCROLL after DELAY_TIME, and changePage advances one page when
 * isCanScroll is set. That page change fires onPageScrolled again, which reposts the message and
 * keeps the loop going. Clicking an item opens its URL, after UrlProvider's redirect handling,
 * through NewPageGenerator.
 */
package com.raldavik.sjlh.Message.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.MsgBean;
import com.raldavik.sjlh.common.base.NewPageGenerator;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.widget.common.VerticalViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息轮播的适配器
 */

public class MsgPagerAdapter extends PagerAdapter {


    /**
     * Uses the default item layout lh_msg_screen_item.
     */
    public MsgPagerAdapter(ViewPager viewPager, Context context) {
        this(viewPager, context, R.layout.lh_msg_screen_item);
    }

    private Context context;

    /**
     * Holds the displayed entries. With exactly two inputs, each appears twice.
     */
    private List<MsgBean.MsgItem> datas = new ArrayList<>();
    /**
     * One inflated view per entry of datas, at the same index. Both lists are rebuilt together in
     * setDatas.
     */
    private List<View> views = new ArrayList<>();

    private ViewPager mViewPager;

    /**
     * The last position reported by onPageScrolled. changePage moves to the page after it.
     */
    private int currentPosition = 0;

    private static final int MSG_SCROLL = 1;

    /**
     * 10000 ms, so a page stays for about ten seconds after the last scroll movement.
     */
    private int DELAY_TIME = 10000;//间隔时间

    /**
     * 如果viewpager可以滚动，则为true
     *
     * 如果显示中的页面不需要轮播，则为false
     */
    private boolean isCanScroll = false;

    private int layoutId;

    public void setDatas(List<MsgBean.MsgItem> datas) {

        // Null or empty input is ignored, and the previous items and views stay in place.
        if(datas == null || datas.size() == 0){
            return;
        }
        this.datas.clear();
        views.clear();
        // Example: [A, B] becomes [A, B, A, B], so modulo indexing cycles through four separate
        // view objects. One item, or three or more, are kept as given.
        if(datas.size()==2){
            this.datas.addAll(datas);
            this.datas.addAll(datas);
        }else {
            this.datas.addAll(datas);
        }
        // The views are rebuilt before notifyDataSetChanged so that instantiateItem works from the
        // new list.
        saveView();
        notifyDataSetChanged();
    }


    public void setCanScroll(boolean canScroll) {

        this.isCanScroll = canScroll;
    }

    //翻页消息
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null) {
                return;
            }
            switch (msg.what) {

                case MSG_SCROLL:
                    changePage();
                    break;
            }
        }
    };

    /**
     * 更换viewPager的页面
     */
    private void changePage() {
        // When scrolling is disabled, nothing moves and no message is reposted, so rotation stops
        // until scroll is called again.
        if (isCanScroll) {
            mViewPager.setCurrentItem(currentPosition + 1);
        }
    }

    private VerticalViewPager.ViewPagerScroller mPagerScroller;

    public MsgPagerAdapter(ViewPager view, Context context, int id) {

        this.context = context;
        this.layoutId = id;

        mViewPager = view;
        mPagerScroller = new VerticalViewPager.ViewPagerScroller(context);
        mPagerScroller.initViewPagerScroll(mViewPager);

        // setOnPageChangeListener replaces any listener already set on this pager.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


                // This callback fires many times during a swipe or an automatic change. Each call
                // resets the timer, so the delay counts from the last movement.
                currentPosition = position;

                // 关闭已经存在的消息，然后重新发送消息，这样以确保每个消息都有相同的展示时间
                mHandler.removeMessages(MSG_SCROLL);
                // With a single entry, this callback never starts a timer.
                if (datas.size() > 1) {
                    mHandler.sendEmptyMessageDelayed(MSG_SCROLL, DELAY_TIME);
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {


            }
        });

    }


    /**
     * 设置轮播
     */
    public void scroll() {
        // Clearing first keeps at most one MSG_SCROLL queued, even when scroll is called
        // repeatedly.
        mHandler.removeMessages(MSG_SCROLL);
        if (isCanScroll && datas != null) {
            // With one entry, the pager is put on page 0 and no timer is started.
            if (datas.size() == 1) {
                mViewPager.setCurrentItem(0);
            } else {
                mHandler.sendEmptyMessageDelayed(MSG_SCROLL, DELAY_TIME);
            }
        }
    }

    /**
     * 重新轮播
     */
    public void restartScroll(){
        // Unless a scroll callback updates the position first, the next automatic change targets
        // page 1.
        currentPosition = 0;
        mHandler.removeMessages(MSG_SCROLL);
        scroll();

    }

    /**
     * 是否有滑动数据
     * @return
     */
    public boolean hasDatas(){

        return datas.size()>0;
    }


    @Override
    public int getCount() {
        if (datas.size() == 0) {
            return 0;
        }
        // The pager can move forward almost without end, and instantiateItem folds each index onto
        // the real views.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {

        return view == object;
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        // Example: with 3 views, page 7 uses views.get(1).
        position = position % views.size();
        View view = views.get(position);

        // One view object serves every page index that maps to it, and a View can have only one
        // parent. It is therefore detached from any previous container before being added.
        ViewParent vp =  view.getParent();
        if (vp!=null){
            ViewGroup parent = (ViewGroup)vp;
            parent.removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }



    /**
     * 保存页面的消息
     */
    private void saveView() {
        for (int i = 0; i < datas.size(); i++) {
            views.add(createView(i));
        }
    }


    /**
     * 创建当前的Item
     * @param position
     * @return
     */
    private View createView(final int position) {
        // Inflated without a parent, so the layout params are set explicitly on the next line.
        View layoutView = LayoutInflater.from(context).inflate(layoutId,null);
        layoutView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT));

        TextView title = (TextView)layoutView.findViewById(R.id.msg_title);
        TextView info = (TextView)layoutView.findViewById(R.id.mst_info);


        // msg_title shows the item's flag, and mst_info shows its title.
        title.setText(datas.get(position).getMsgFlag());
        info.setText(getLimitString(datas.get(position).getTitle()));


        layoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The captured index reads from datas when the item is clicked, and the item's URL
                // passes through UrlProvider before the page is opened.
                String targetUrl = UrlProvider.getUrlIfNeedRedirect(datas.get(position).getUrl());
                NewPageGenerator.startNewPage(context, targetUrl);
            }
        });
        return layoutView;
    }

    /**
     * 返回要显示的字符串，目前不做长度限制，原样返回
     * @param msg
     * @return
     */
    private String getLimitString(String msg){

        return msg;
    }
}
