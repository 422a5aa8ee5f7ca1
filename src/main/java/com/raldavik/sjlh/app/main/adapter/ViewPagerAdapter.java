/*
 * Shows a row of moment cards in a ViewPager, one inflated view_moment page per MartShowCell, and
 * jumps to the first card whose end time is still later than now. setData keeps the page views
 * when the cell count is unchanged. Otherwise it detaches the adapter, resizes the view list and
 * reattaches it, then fills each page with image, title and click handling. A click reads the
 * tapped card's index from the image tag and opens that cell's content URL through the SPMListener
 * base. getCount, instantiateItem and destroyItem all read the same views list.
 */
package com.raldavik.sjlh.app.main.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldavik.runtime.imageloader.ImageLoader;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.anim.ZoomOutPageTransformer;
import com.raldavik.sjlh.app.main.model.MartShowCell;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.model.MomentCity;
import com.raldavik.sjlh.app.main.model.MomentShow;
import com.raldavik.sjlh.app.main.module.statistics.SPMListener;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.utils.DisplayUtils;
import com.raldavik.widget.view.RoundImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

    private ViewPager viewPager;
    private Context context;
    private MartShowRow currentMartShowRow;
    private int rembWhich;
    /**
     * Page views indexed by cell position; they are reused across setData calls whenever the cell
     * count stays the same.
     */
    private List<View> views = new ArrayList<View>();
    private MomentCity momentCity;
    /**
     * df reads end times as hours and minutes, while currentTimeDf formats now and parses it back.
     * Both results therefore fall on the same base day and compare by time of day only, e.g. end
     * "18:30" against now "17:05:10" counts as still ahead.
     */
    private SimpleDateFormat df = new SimpleDateFormat("HH:mm");
    private SimpleDateFormat currentTimeDf = new SimpleDateFormat("HH:mm:ss");
    private String currentTime;
    private Runnable runnable;
    private long lastTime;
    /**
     * Reset at the start of every disPlayViews pass, so only the first card that qualifies becomes
     * the current item.
     */
    private boolean alreadySet;
    private MomentOnClickListener momentOnClickListener;


    public ViewPagerAdapter(ViewPager viewPager, Context context) {
        this.context = context;
        this.viewPager = viewPager;
        init();
    }

    private void init() {
        int width = DisplayUtils.getScreenWidthPixels(context);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
        // Height is three eighths of the screen width, with the division done first: 1080 px gives
        // 1080 / 8 = 135, times 3 = 405. The cast requires the pager's parent to be a
        // LinearLayout.
        layoutParams.height = width / 8 * 3;
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageMargin(context.getResources().getDimensionPixelSize(R.dimen.moment_margin));
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer(viewPager));
        momentCity = new MomentCity();
        momentOnClickListener = new MomentOnClickListener();
    }


    public void setData(MartShowRow martShowRow) {
        // Only the identical row instance is skipped; a different instance with equal contents is
        // bound again.
        if (this.currentMartShowRow != null && this.currentMartShowRow == martShowRow) {
            return;
        }
        // The pager is detached while views changes size and then reattached, so it rebuilds its
        // pages from the new list.
        if (martShowRow.getMartShowCells().size() != views.size()) {
            viewPager.setAdapter(null);
            getViews(martShowRow);
            viewPager.setAdapter(this);
        }
        this.currentMartShowRow = martShowRow;
        disPlayViews(martShowRow);
    }

    /**
     * Grows or shrinks views to the cell count. With 5 views and 3 cells, positions 3 and 4 each
     * remove index 0, leaving the last three views. With 2 views and 4 cells, positions 2 and 3
     * inflate new pages.
     */
    private void getViews(MartShowRow martShowRow) {
        List<MartShowCell> martShowCells = martShowRow.getMartShowCells();
        int maxSize = Math.max(martShowCells.size(), views.size());
        for (int position = 0; position < maxSize; position++) {
            if (position >= martShowCells.size()) {
                views.remove(0);
            } else if (position >= views.size()) {
                View view = View.inflate(context, R.layout.view_moment, null);
                views.add(view);
            }
        }
    }

    private void disPlayViews(MartShowRow martShowRow) {
        alreadySet = false;
        for (int i = 0; i < martShowRow.getMartShowCells().size(); i++) {
            RoundImageView imageView = (RoundImageView) views.get(i).findViewById(R.id.view_scroll_id);  //相当于view.findViewById
            imageView.drawCorner(true);
            imageView.loadDefaultCorner();
            imageView.setCornerOffset(1);
            // Each cell must be a MomentShowItem; any other cell type makes this cast throw.
            MomentShow.MomentShowItem item = (MomentShow.MomentShowItem) martShowRow.getMartShowCells().get(i);
            ImageLoader.displayImage(item.getImg(), imageView);
            imageView.setOnClickListener(momentOnClickListener);
            // The tag carries the index that MomentOnClickListener uses to find the cell in
            // currentMartShowRow.
            imageView.setTag(i);
            ((TextView) views.get(i).findViewById(R.id.moment_des)).setText(item.getTitle());
            setState(item.getTargetCity(), item.getWorkflowTheme(), i, item);
        }
    }


    private void initRunnable() {
    }

    private void updateTime(String s) {
    }

    private void setState(String city, String workflowTheme, int i, MomentShow.MomentShowItem item) {
        currentTime = currentTimeDf.format(new Date());  //当前时间
        String endTimeString = momentCity.getEndTime(city, workflowTheme);
        try {
            if (!TextUtils.isEmpty(endTimeString)) {
                Date date = df.parse(endTimeString);
                Date currentDate = currentTimeDf.parse(currentTime);
                // Only an end time strictly later than now qualifies; an equal time does not move
                // the pager.
                if (date.getTime() > currentDate.getTime() && !alreadySet) {
                    viewPager.setCurrentItem(i);
                    alreadySet =true;

                }
            }
        } catch (Exception e) {
            // A parse failure is printed and skipped, which leaves the current item unchanged for
            // this card.
            e.printStackTrace();
        }
    }


    @Override
    public int getCount() { //返回多少个界面
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) { //判断view是否来源object
        // Each page's key object is its own view, as returned by instantiateItem.
        return view == o;
    }

    @Override
    public void destroyItem(View container, int position, Object object) { //container代表viewpager自身
        ((ViewPager) container).removeView(views.get(position));
    }

    @Override
    public Object instantiateItem(View container, int position) { //和上个方法相对应，添加view
        ((ViewPager) container).addView(views.get(position));
        return views.get(position);
    }

    class MomentOnClickListener extends SPMListener {

        @Override
        public void onClick(View view) {
            // The index refers to currentMartShowRow, which setData updates before it sets the
            // tags again.
            int position = (Integer) view.getTag();
            String url = ((MomentShow.MomentShowItem) currentMartShowRow.getMartShowCells().get(position)).getContentUrl();
            String entryUrl = UrlProvider.getFullUrl(url);
            super.startActivity(context,entryUrl);
        }
    }

}
