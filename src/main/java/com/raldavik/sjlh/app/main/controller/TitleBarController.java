/*
 * Builds a title bar for a web-driven activity and lets page callbacks change its color, height,
 * alpha, title, left icon, a row of right-side text and icon slots, and a small animated progress
 * bar. iniView, reached through setIsTspBar, creates the bar and must run before the setters,
 * which otherwise return early on a null bar. Most setters post their change to the bar, so they
 * can be called off the UI thread. Clicks on bound slots call a named JavaScript function in the
 * activity's web view. Right-side slots are tracked by position in two separate lists, one for
 * text and one for images, and reset empties both.
 */
package com.raldavik.sjlh.app.main.controller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldavik.sjlh.app.main.OneApplication;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.activity.WindVaneActivity;
import com.raldavik.sjlh.app.main.activity.Workspace;
import com.raldavik.sjlh.common.view.TabletBar;
import com.raldavik.utils.DisplayUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TitleBarController{

    /**
     * MSG_PROGRESS_CHANGE moves the shown progress one step forward, and MSG_PROGRESS_GONE hides
     * the progress bar.
     */
    private static final int MSG_PROGRESS_CHANGE = 0;
    private static final int MSG_PROGRESS_GONE = 1;

    private Activity activity;
    private View mainView;
    /**
     * The index in these lists is the slot position given by callers, and text and image slots are
     * numbered independently.
     */
    private List<View> functionTextViews = new ArrayList<View>();
    private List<View> functionImageViews = new ArrayList<View>();
    private TabletBar titleBar;
    private TextView titleView;
    private ProgressBar progressBar;
    private ViewGroup leftLayout;
    private ImageView bg_right,bg_left;

    /**
     * True means the bar overlays the content; in that mode there is no progress bar and
     * setProgressCount does nothing.
     */
    private Boolean isTspBar = true;

    /**
     * Written by both setTitleBarVisibility and setProgressBarVisibility, so the later of the two
     * calls decides whether progress is animated.
     */
    private Boolean isVisible = false;

    private ViewGroup functionLayout;

    /**
     * count is the target value and count_temp the value now shown; count_temp climbs by one per
     * message toward count.
     */
    private int count,count_temp;

    /**
     * Bound to the main looper, so progress updates reach the bar on the UI thread whatever thread
     * calls setProgressCount.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_PROGRESS_CHANGE:
                    count_temp++;
                    if(progressBar != null) {
                        progressBar.setProgress(count_temp);
                    }
                    if (count_temp < count) {
                        // The chain re-posts itself until the shown value reaches the target.
                        mHandler.sendEmptyMessageDelayed(MSG_PROGRESS_CHANGE, 20);
                    }
                    // Reaching 100 drops any pending steps, schedules the hide 600 ms later and
                    // resets the shown value to 0 for the next load.
                    if (count_temp == 100) {
                        if (mHandler.hasMessages(MSG_PROGRESS_CHANGE)) {
                            mHandler.removeMessages(MSG_PROGRESS_CHANGE);
                        }
                        mHandler.sendEmptyMessageDelayed(MSG_PROGRESS_GONE, 600);
                        count_temp = 0;
                    }
                    break;
                case MSG_PROGRESS_GONE:
                    if(progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                        // INVISIBLE rather than GONE, so the progress bar keeps its space in the
                        // layout.
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                    break;
            }
        }

    };

    /**
     * Plain data holder for one right-side entry: its label, icon name and click callback name.
     */
    public static class FunctionView implements Serializable {

        private String text;
        private String iconName;
        private String clickEvent;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getClickEvent() {
            return clickEvent;
        }

        public void setClickEvent(String clickEvent) {
            this.clickEvent = clickEvent;
        }

        public String getIconName() {
            return iconName;
        }

        public void setIconName(String iconName) {
            this.iconName = iconName;
        }
    }

    public TitleBarController(Activity activity, View mainView){
        this.activity = activity;
        this.mainView = mainView;
    }

    public void setProgressCount(int progress){
        if(isTspBar == true){
            return;
        }
        if (!isVisible) {
            return;
        }

        // Below 30 the target is held at 30 and stepping starts at once; for example, progress 10
        // animates 0 to 30 at 20 ms a step, about 600 ms. From 30 up the target is the real value
        // and stepping starts after 500 ms.
        if (progress < 30) {
            count = 30;
            mHandler.sendEmptyMessage(MSG_PROGRESS_CHANGE);
        }
        if (progress >= 30) {
            count = progress;
            mHandler.sendEmptyMessageDelayed(MSG_PROGRESS_CHANGE, 500);
        }
    }
    
    public void setIsTspBar(Boolean isTspBar){
        this.isTspBar = isTspBar;
        // The mode is read while the bar is built, so changing it means building a fresh bar.
        iniView();
    }

    public void setPermeateStyle(){

    }


    public void iniView() {
        titleBar = new TabletBar(activity);
        titleBar.setFunctionIconSize(R.dimen.qb_px_28);
        titleBar.removeDefaultTextColor();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The bar fills the width and wraps its height; setBackgroundHeight can later replace that
        // height.
        titleBar.setLayoutParams(params);
        titleView = (TextView) titleBar.getTitleView();
        leftLayout = titleBar.getBackLayout();
        functionLayout = titleBar.getFunctionLayout();
        if(isTspBar == true) {
            ((ViewGroup) mainView).addView(titleBar);
            if (Build.VERSION.SDK_INT >= 21) {
                titleBar.setBarHeight(R.dimen.qb_px_128);
                titleBar.setPermeateStyle();
            }
        }else{
            // The bar takes the index of the R.id.group view, which places it before that view. If
            // the view is not found the index is -1 and addView appends at the end.
            int position = ((ViewGroup) mainView).indexOfChild(activity.findViewById(R.id.group));
            ((ViewGroup) mainView).addView(titleBar,position);
            // The progress bar is looked up only in this mode, so in overlay mode progressBar
            // stays null.
            progressBar = (ProgressBar) mainView.findViewById(R.id.progressBar_second_page);
            if(progressBar != null){
                // A max of 100 matches the values fed through setProgressCount and the stop check
                // at 100 in the handler.
                progressBar.setMax(100);
            }
        }

    }

    public void setBackgroundHeight(String barHeight){
        if(titleBar == null || TextUtils.isEmpty(barHeight)){
            return;
        }
        final ViewGroup.LayoutParams linearParams = titleBar.getLayoutParams();
        // barHeight must be a decimal integer, or parseInt throws NumberFormatException. The
        // params object changes at once but is reapplied only inside the posted task.
        linearParams.height = DisplayUtils.getScaledHeight(activity, Integer
                .parseInt(barHeight));
        titleBar.post(new Runnable() {
            public void run() {
                titleBar.setLayoutParams(linearParams);
            }
        });
    }

    public void setBackgroundColor(String colorStr) {
        if (titleBar == null || TextUtils.isEmpty(colorStr)) {
            return;
        }
        // The color string is parsed before posting, so an unreadable string throws in the caller
        // rather than on the UI thread.
        final int color = convert(colorStr);
        titleBar.post(new Runnable() {
            public void run() {
                titleBar.setBackgroundColor(color);
            }
        });
    }

    public void setBackgroundAlpha(final float alpha){
        if (titleBar == null) {
            return;
        }
        titleBar.post(new Runnable() {
            public void run() {
                // alpha is expected in the range 0 to 1; 0.5 gives (int) 127.5 = 127. The bar must
                // already have a background drawable.
                titleBar.getBackground().setAlpha((int) (alpha * 255));
            }
        });
    }

    public void setTitleBarVisibility(final int visible) {
        // The flag is recorded even before the bar is built, so later progress calls follow it.
        isVisible = (visible == View.VISIBLE) ? true : false;
        if (titleBar == null) {
            return;
        }
        if(isTspBar == true) {
            titleBar.post(new Runnable() {
                @Override
                public void run() {
                    titleBar.setVisibility(visible);
                }
            });
        }else{
            titleBar.post(new Runnable() {
                @Override
                public void run() {
                    titleBar.setVisibility(visible);
                }
            });
        }
    }

    public void setProgressBarVisibility(final int visible) {
        isVisible = (visible == View.VISIBLE) ? true : false;
        // Progress is never shown in overlay mode, or before iniView has found the progress bar.
        if(progressBar == null || isTspBar == true){
            return ;
        }
        progressBar.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(visible);
            }
        });

    }

    /**
     * Returns null until iniView has run.
     */
    public View getTitleBar(){
        return titleBar;
    }

    public void makeFunctionTextViewBold(){
        if(titleBar != null){
            titleBar.setFunctionTextBold(true);
        }
    }

    public Boolean getTitleBarVisibility() {
        // A bar that has not been built counts as hidden.
        if (titleBar != null) {
            int visibility = titleBar.getVisibility();
            if(visibility == View.VISIBLE){
                return true;
            }else{
                return false;
            }
        } else {
            return false;
        }
    }

    public void setTitlebarLeftText(String text) {

    }

    public void setTitlebarLeftTextSize(String textSize) {

    }

    public void setTitlebarLeftTextColor(final String originColorUnSelected,
                                         String originColorSelected) {
        if (titleBar == null || TextUtils.isEmpty(originColorUnSelected)){
            return;
        }
        final int colorUnSelected = convert(originColorUnSelected);
    }

    public void setTitlebarLeftIcon(String iconName) {
        if (titleBar == null || TextUtils.isEmpty(iconName)){
            return;
        }
        // The extension is dropped, so "back.png" picks the same icon as "back". A name that
        // matches no case leaves the icon as it is.
        if (iconName.contains(".")) {
            String[] bgStr = iconName.split("\\.");
            iconName = bgStr[0];
        }
        if (iconName.equals("back")) {
            titleBar.post(new Runnable() {
                @Override
                public void run() {
                    titleBar.setBackIcon(R.drawable.arrow_left_black);
                }
            });
        } else if(iconName.equals("back_w")){
            titleBar.post(new Runnable() {
                @Override
                public void run() {
                    titleBar.setBackIcon(R.drawable.arrow_left_white);
                }
            });
        }else if (iconName.equals("category")) {
            titleBar.post(new Runnable() {
                @Override
                public void run() {
                    titleBar.setBackIcon(R.drawable.category);
                }
            });
        } else if (iconName.equals("delete")) {
            titleBar.post(new Runnable() {
                @Override
                public void run() {
                    titleBar.setBackIcon(R.drawable.delete);
                }
            });
        } else if (iconName.equals("info")) {
            titleBar.post(new Runnable() {
                @Override
                public void run() {
                    titleBar.setBackIcon(R.drawable.info);
                }
            });
        } else if (iconName.equals("location")) {
            titleBar.post(new Runnable() {
                @Override
                public void run() {
                    titleBar.setBackIcon(R.drawable.location);
                }
            });
        } else if (iconName.equals("search")) {
            titleBar.post(new Runnable() {
                @Override
                public void run() {
                    titleBar.setBackIcon(R.drawable.search);
                }
            });
        } else if (iconName.equals("share")) {
            titleBar.post(new Runnable() {
                @Override
                public void run() {
                    // In overlay mode the white share icon is used, otherwise the dark one.
                    if(isTspBar == true){
                        titleBar.setBackIcon(R.drawable.share_white);
                    }else {
                        titleBar.setBackIcon(R.drawable.share);
                    }
                }
            });
        }
        // The back click listener is installed for every icon name and replaces any listener set
        // by setTitlebarLeftEvent.
        titleBar.post(new Runnable() {
            @Override
            public void run() {
                titleBar.setBackLayoutClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When the activity's hash code equals OneApplication.actionActHashCode
                        // and isAlreadyLauchMain is false, Workspace is started before finishing;
                        // otherwise the activity only finishes.
                        if(OneApplication.actionActHashCode == activity.hashCode() && !OneApplication.isAlreadyLauchMain){
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setClass(activity,Workspace.class);
                            activity.startActivity(intent);
                            activity.finish();
                        }else {
                            activity.finish();
                        }
                    }
                });
            }
        });
    }

    public void setTitlebarLeftIconColor(String originColorUnSelected) {

    }

    public void setTitlebarMiddleText(final String text) {
        if (titleBar == null || TextUtils.isEmpty(text)){
            return;
        }
        titleBar.post(new Runnable() {
            @Override
            public void run() {
                titleView.setText(text);
                // In overlay mode the title view's visibility is left to the bar.
                if(!isTspBar) {
                    titleView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void setTitlebarMiddleTextSize(String textSize) {

    }

    public void setTitlebarMiddleTextColor(String originColorUnSelected,
                                           String originColorSelected) {
        if (titleBar == null) {
            return;
        }
        if(TextUtils.isEmpty(originColorUnSelected) && TextUtils.isEmpty(originColorUnSelected)){
            return;
        }
        // Only the unselected color is applied to the title.
        final int color = convert(originColorUnSelected);
        titleBar.post(new Runnable() {
            @Override
            public void run() {
                titleView.setTextColor(color);
            }
        });
    }

    public void setTitlebarMiddleIcon(String iconName) {

    }

    public void setTitlebarMiddleIconColor(String originColor) {

    }


    public void setTitlebarRightText(String text,String clickCallback, String originColorUnSelected,final int position) {
        // Empty text is accepted here, unlike most setters, so a slot can be set to blank.
        if (titleBar == null || text == null){
            return;
        }
        final String finalText = text;
        final String finalClickCallback = clickCallback;
        final String finalOriginColorUnSelected = originColorUnSelected;
        titleBar.post(new Runnable() {
            @Override
            public void run() {
                // Binding runs on the bar's thread because it may add views to the bar.
                bindFunctionTextOnPosition(finalText, finalClickCallback, finalOriginColorUnSelected, position);
            }
        });
    }

    public void setTitlebarRightTextSize(String textSize) {

    }

    public void setH5ViewClickEvent(final View view, final String clickCallback) {
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For callback "onShare" a click loads "javascript:onShare('')" in the
                    // activity's web view; in any other activity the click does nothing. Calling
                    // again replaces the view's previous listener.
                    if (activity instanceof WindVaneActivity) {
                        ((WindVaneActivity) activity)
                                .getWindVaneFragment().getWebView()
                                .loadUrl("javascript:" + clickCallback + "('')");
                    }
                }
            });
        }
    }

    public void setTitlebarRightTextColor(final String originColorUnSelected,
                                          String originColorSelected, int position) {
        if (titleBar == null || TextUtils.isEmpty(originColorUnSelected)) {
            return;
        }

        try {
            // The try covers only the slot lookup, so an unknown position is ignored without
            // error. The color is parsed later, inside the posted task.
            final TextView view = (TextView) functionTextViews.get(position);
            titleBar.post(new Runnable() {
                @Override
                public void run() {
                    view.setTextColor(Color.parseColor(originColorUnSelected));
                }
            });
        } catch (Exception e) {
        }

    }

    public void setTitlebarRightIcon(String iconName,final String clickCallback,final int position) {
        if (titleBar == null || TextUtils.isEmpty(iconName)) {
            return;
        }
        // URLs keep their dots so the whole address reaches the bar, while plain names lose their
        // extension, so "search.png" becomes "search".
        if (iconName.contains(".") && !iconName.contains("http")) {
            String[] bgStr = iconName.split("\\.");
            iconName = bgStr[0];
        }
        // Remote icons are bound at once on the calling thread rather than posted. An existing
        // slot keeps its old image, and only its click callback is bound again.
        if(iconName.contains("http")){

            View view;
            if (position >= functionImageViews.size()) {
                view = titleBar.addFunctionImageView(iconName);
                functionImageViews.add(view);
            } else {
                view = functionImageViews.get(position);
            }
            setH5ViewClickEvent(view, clickCallback);
            return;
        }
        // A name that matches no case creates and changes no slot.
        if (iconName.equals("back")) {
            titleBar.post(new Runnable() {
                @Override
                public void run() {
                    bindFunctionImageOnPosition(R.drawable.icon_arrow_left_black, clickCallback, position);
                }
            });
        } else if (iconName.equals("category")) {
            titleBar.post(new Runnable() {
                @Override
                public void run() {
                    bindFunctionImageOnPosition(R.drawable.category, clickCallback, position);
                }
            });
        } else if (iconName.equals("delete")) {
            titleBar.post(new Runnable() {
                @Override
                public void run() {
                    bindFunctionImageOnPosition(R.drawable.delete, clickCallback, position);
                }
            });
        } else if (iconName.equals("info")) {
            titleBar.post(new Runnable() {
                @Override
                public void run() {
                    bindFunctionImageOnPosition(R.drawable.info, clickCallback, position);
                }
            });
        } else if (iconName.equals("location")) {
            titleBar.post(new Runnable() {
                @Override
                public void run() {
                    bindFunctionImageOnPosition(R.drawable.location, clickCallback, position);
                }
            });
        } else if (iconName.equals("search")) {
            titleBar.post(new Runnable() {
                @Override
                public void run() {
                    bindFunctionImageOnPosition(R.drawable.search, clickCallback, position);
                }
            });
        } else if (iconName.equals("share")) {
            titleBar.post(new Runnable() {
                @Override
                public void run() {
                    bindFunctionImageOnPosition(R.drawable.share, clickCallback, position);
                }
            });
        } else if(iconName.equals("share_w")){
            titleBar.post(new Runnable() {
                @Override
                public void run() {
                    bindFunctionImageOnPosition(R.drawable.share_white, clickCallback, position);
                }
            });
        }
    }
    /*
	 * <p>绑定功能图标到指定位置(即如果该位置已经有图标存在,就直接替换图标,否则新建图标)
	 *
	 * @title bindFunctionImageOnPosition
	 * @param position
	 */
    private void bindFunctionImageOnPosition(int imgResource, String clickCallback, final int position) {
        View view;
        // A position at or past the end of the list appends exactly one new slot, so position 5
        // with two slots creates slot 2, not slot 5.
        if (position >= functionImageViews.size()) {
            view = titleBar.addFunctionImageView(imgResource);
            functionImageViews.add(view);
        } else {
            view = functionImageViews.get(position);
            ((ImageView) view).setImageResource(imgResource);
            // Reusing a slot also shows the right container again, in case setTitlebarRightVisible
            // had hidden it.
            titleBar.setFunctionContainerVisible(View.VISIBLE);
        }
        setH5ViewClickEvent(view, clickCallback);
    }

    /*
	 * <p>绑定功能文字到指定位置(即如果该位置已经有文字存在,就直接替换文字,否则新建文字)
	 *
	 * @title bindFunctionTextOnPosition
	 * @param position
	 */
    private void bindFunctionTextOnPosition(String text, String clickCallback,
                                            String originColorUnSelected, final int position) {
        View view;
        // Same position rule as the image slots: a position past the end appends one text slot at
        // the next index.
        if (position >= functionTextViews.size()) {
            view = titleBar.addFunctionTextView(text);
            functionTextViews.add(view);
        } else {
            view = functionTextViews.get(position);
            ((TextView) view).setText(text);
            titleBar.setFunctionContainerVisible(View.VISIBLE);
        }
        setH5ViewClickEvent(view, clickCallback);
        // The color is applied only when given, and Color.parseColor throws on a string it cannot
        // read.
        if (!TextUtils.isEmpty(originColorUnSelected)) {
            ((TextView) view).setTextColor(Color.parseColor(originColorUnSelected));
        }
    }

    /*
	 * <p>重置标题栏，即移除所有右边图标与文字
	 *
	 * @title reset
	 * @return void
	 */
    public void reset() {
        // functionLayout is set by iniView, which must have run. After this, binding position 0
        // creates fresh slots.
        functionLayout.removeAllViews();
        functionTextViews.clear();
        functionImageViews.clear();
    }

    public void setTitlebarRightVisible(final int visible) {
        if (titleBar == null) {
            return;
        }
        // Shows or hides the whole right container without removing slots, so positions stay
        // valid.
        titleBar.post(new Runnable() {
            @Override
            public void run() {
                titleBar.setFunctionContainerVisible(visible);
            }
        });
    }

    public void setTitlebarRightEvent(final String eventCallback) {

    }

    public void setTitlebarRightIconColor(String originColor) {

    }

    public void setTitlebarLineAlpha(float alpha) {

    }

    public void setTitlebarMiddleAlpha(final float alpha){

    }

    public void setTitlebarLeftAlpha(final float alpha){
        if (titleBar == null) {
            return;
        }
        titleBar.post(new Runnable() {
            @Override
            public void run() {
                leftLayout.setAlpha(alpha);
            }
        });
    }

    public void setTitlebarRightAlpha(final float alpha){
        // Applied directly rather than posted, so this must be called on the UI thread and after
        // iniView.
        functionLayout.setAlpha(alpha);
    }

    public void setTitlebarLeftEvent(String backCallback) {
        // An empty callback leaves the current back action unchanged.
        if (titleBar == null || TextUtils.isEmpty(backCallback)){
            return;
        }
        final String finalBackCallback = backCallback;
        titleBar.post(new Runnable() {
            @Override
            public void run() {
                // This listener replaces the default one from setTitlebarLeftIcon, so back then
                // only calls the page callback and no longer finishes the activity.
                titleBar.setBackLayoutClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (activity instanceof WindVaneActivity) {
                            ((WindVaneActivity)activity)
                                    .getWindVaneFragment()
                                    .getWebView()
                                    .loadUrl("javascript:" + finalBackCallback + "('')");
                        }
                    }
                });
            }
        });
    }

    public void setTitlebarMiddleEvent(String callback) {

    }

    public void setTitlebarMiddleIconVisible(int visible) {
    }

    private int convert(String color) {
        if (!TextUtils.isEmpty(color)) {
            // A "0x" prefix becomes "#", so "0xFF336699" becomes "#FF336699", and empty input
            // falls back to opaque white. Any other text goes to Color.parseColor unchanged and
            // must already be in a form it accepts.
            if (color.contains("0x")) {
                color = "#" + color.substring(color.indexOf("0x") + 2);
            }
        } else {
            color = "#ffffffff";
        }
        return Color.parseColor(color);
    }

    public static int getStatusHeight(Activity activity) {
        int statusHeight = 0;
        Rect frame = new Rect();
        activity.getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(frame);
        statusHeight = frame.top;
        // When the visible frame's top is 0, the height is read by reflection from the platform's
        // internal status_bar_height dimension. Any failure is printed and 0 is returned.
        if (0 == statusHeight) {
            Class<?> dimenClass;
            try {
                dimenClass = Class.forName("com.android.internal.R$dimen");
                Object dimen = dimenClass.newInstance();
                int resourceId = Integer.parseInt(dimenClass
                        .getField("status_bar_height").get(dimen)
                        .toString());
                statusHeight = activity.getResources()
                        .getDimensionPixelSize(resourceId);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        return statusHeight;
    }

    public boolean isNumeric(String str) {
        // The whole string must match an optional minus, digits, an optional dot and more digits.
        // So "-12.5" and "42" match, while "abc" and "1." do not.
        Pattern pattern = Pattern.compile("-?[0-9]+\\.?[0-9]+");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }
}
