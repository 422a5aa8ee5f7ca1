/*
 * Adapter for an eight-cell grid of personal-center entries. Four parallel arrays, indexed by
 * position, hold each cell's label, icon, login requirement and target; initData fills the targets
 * from UrlProvider config keys. getView binds a cell and points the holder's single click listener
 * at the current position. A click first notifies ItemClicked, then opens the app market, the
 * captcha login page or the cell's page. The settings cell at position 7 can carry one shared
 * red-dot ReminderView, which shows while an app update is pending.
 */
package com.raldavik.sjlh.app.main.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldavik.appupdate.UpdateManager;
import com.raldavik.runtime.Router;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.common.base.NewPageGenerator;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.controller.ReminderViewController;
import com.raldavik.sjlh.common.view.ReminderView;
import com.raldavik.sjlh.common.view.ReminderViewFactory;
import com.raldavik.utils.DisplayUtils;

public class PcGridViewAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * getCount uses this array's length, so all four parallel arrays must keep the same length and
     * order.
     */
    private String[] img_text = {"我的地址", "意见反馈", "粉丝专区", "商家合作", "欢迎评分", "疑问帮助", "关于我们", "设置"};
    private int[] imgs = {R.drawable.skin_image_my_address, R.drawable.feedback_icon,
            R.drawable.fans_icon, R.drawable.join_icon,
            R.drawable.star_icon, R.drawable.help_icon, R.drawable.about_us_icon, R.drawable.settings_icon};
    /**
     * Only the address entry at position 0 sends a logged-out user to login.
     */
    private boolean[] needLogin = {true, false, false, false, false, false, false, false};
    /**
     * Entry 4 holds the marker string gotoMarket rather than a config url, and onClick checks for
     * it before anything else.
     */
    private String[] urls = new String[8];

    private ReminderView mSettingPoint;
    /**
     * Must be set before the first click, because onClick calls it with no null check.
     */
    private ItemClicked mItemClicked;

    public void setItemClicked(ItemClicked itemClicked) {
        mItemClicked = itemClicked;
    }

    public PcGridViewAdapter(Context context) {
        mContext = context;
        initData();
    }

    @Override
    public int getCount() {
        return img_text.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        // A view without a ViewHolder tag is inflated fresh. Icon and label are bound on every
        // call, so a reused view shows those of the position it now stands for.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.grid_item, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.itemOnClickListener = new ItemOnClickListener();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        TextView tvItem = getCell(viewHolder, convertView, R.id.tv_item);

        Drawable drawable;
        // API 21 and up use the overload that takes a theme, here null; older versions only have
        // the one-argument form.
        if (Build.VERSION.SDK_INT < 21) {
            drawable = mContext.getResources().getDrawable(imgs[position]);
        } else {
            drawable = mContext.getResources().getDrawable(imgs[position], null);
        }
        // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set here to
        // its minimum size; without them the icon would have zero size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        tvItem.setCompoundDrawables(null, drawable, null, null);
        tvItem.setCompoundDrawablePadding(DisplayUtils.dip2px(mContext, 6));
        tvItem.setText(img_text[position]);

        // The dot is attached only to the settings cell, and only while both update checks pass.
        // It is added as GONE and then made visible through ReminderViewController.
        if (7 == position && UpdateManager.isAppNeedUpdate(mContext)
                && UpdateManager.isRealShowPoint(mContext)) {
            addSettingReminder((ViewGroup) convertView, mSettingPoint);
            ReminderViewController.getInstance().syncVisibility(mSettingPoint.getViewType(), View.VISIBLE);
        }
        // The listener lives in the holder, so its index is reset on each bind. Otherwise a
        // recycled view would report the position it showed before.
        viewHolder.itemOnClickListener.setIndex(position);
        convertView.setOnClickListener(viewHolder.itemOnClickListener);

        return convertView;
    }

    private void initData() {
        mSettingPoint = ReminderViewFactory.produceSettingPoint(mContext);

        urls[0] = UrlProvider.getConfigUrl(mContext, "addressManager");
        urls[1] = UrlProvider.getConfigUrl(mContext, "feedback");
        urls[2] = UrlProvider.getConfigUrl(mContext, "fans_4.0");
        urls[3] = UrlProvider.getConfigUrl(mContext, "businessCooperation_4.0");
        urls[4] = "gotoMarket";
        urls[5] = UrlProvider.getConfigUrl(mContext, "qa");
        urls[6] = UrlProvider.getConfigUrl(mContext, "about_us");
        urls[7] = UrlProvider.getConfigUrl(mContext, "setting");
    }

    public interface ItemClicked {
        void clickedAt(int position);
    }

    private static class ViewHolder {

        ItemOnClickListener itemOnClickListener;
        SparseArray<View> cells = new SparseArray<>();

    }

    /**
     * Caches child lookups per holder: the first call for an id runs findViewById, and later calls
     * read the SparseArray. The result is cast to T without a check, so a wrong target type fails
     * with ClassCastException where the value is used.
     */
    public <T extends View> T getCell(ViewHolder holder, View view, int id) {
        View childView = holder.cells.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            holder.cells.put(id, childView);
        }
        return (T) childView;
    }

    //把小红点添加到设置右上角并放在最上层;
    private void addSettingReminder(ViewGroup group, ReminderView reminderView) {
        if (Build.VERSION.SDK_INT < 21) {
            reminderView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.new_message_point));
        } else {
            reminderView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.new_message_point, null));
        }
        reminderView.setVisibility(View.GONE);
        // mSettingPoint is one shared view. Removing it from its current parent first keeps
        // repeated getView calls for position 7 from adding it twice, since addView throws for a
        // view that already has a parent.
        if (reminderView.getParent() instanceof ViewGroup) {
            ((ViewGroup) reminderView.getParent()).removeView(reminderView);
        }

        int size = mContext.getResources().getDimensionPixelSize(
                R.dimen.reminder_point_size);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                size, size);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Pins the square dot, sized by reminder_point_size, to the top right: 2dp from the top
        // and 10dp from the right edge.
        lp.setMargins(0, DisplayUtils.dip2px(mContext, 2), DisplayUtils.dip2px(mContext, 10), 0);
        group.addView(reminderView, lp);
    }

    class ItemOnClickListener implements View.OnClickListener {
        private int index;

        public void setIndex(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View view) {
            mItemClicked.clickedAt(index);

            // The checks run in this order. The market marker wins for position 4. Then a
            // logged-out click on a login-only entry, such as position 0, goes to captcha login.
            // Anything else opens its page.
            if (TextUtils.equals("gotoMarket", urls[index])) {
                Router.launchAppDetail(mContext, null);
            } else if (needLogin[index] && !PreferenceProvider.instance(mContext).getIsLogin()) {
                Router.openUri(UrlProvider.URI_LOGIN_BY_CAPTCHA, mContext);
            } else {
                // Clicking settings hides the dot, marks it never to show, and clears the stored
                // show flag that getView checks.
                if (7 == index) {
                    ReminderViewController.getInstance()
                            .syncVisibility(mSettingPoint.getViewType(), View.GONE);
                    mSettingPoint.setNeverShow(true);
                    UpdateManager.setRealShowPoint(mContext, false);
                }
                NewPageGenerator.startNewPage(mContext, UrlProvider.getFullUrl(urls[index]));
            }

        }
    }
}
