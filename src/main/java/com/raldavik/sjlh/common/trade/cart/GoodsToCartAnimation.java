/*
 * Flies small red dots across the whole window toward a cart position and reports each finished
 * flight to a listener. Both setAnim overloads lazily attach one shared full-screen overlay to the
 * decor view, add a dot at the start point and run a linear X move combined with a curved Y move.
 * Each dot is queued in flyingDots, and every animation end posts removeView. removeView detaches
 * the oldest dot and removes the overlay once the queue is empty. The duration scales with the
 * flight distance relative to the screen height.
 */
package com.raldavik.sjlh.common.trade.cart;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.raldavik.runtime.bean.trade.Goods;
import com.raldavik.sjlh.common.R;
import com.raldavik.utils.DisplayUtils;

import java.util.List;
import java.util.Vector;

public class GoodsToCartAnimation {

    private Activity context;
    /**
     * init copies this array reference into every instance's end_location, so writing elements of
     * END_LOCATION changes the default target of all instances.
     */
    public static int[] END_LOCATION = new int[2];
    private int[] end_location;// 存放购物车图标的坐标
    private Handler handler;
    /**
     * True while animLayout is attached to rootView; setAnim sets it on first use and removeView
     * clears it when the last dot leaves.
     */
    private boolean isAdd = false;
    private int height;
    private RelativeLayout.LayoutParams layoutParams;
    private RelativeLayout animLayout;// 动画层
    private ViewGroup rootView;
    /**
     * Queue of dots in start order; removeView always takes index 0, not the dot whose animation
     * just ended.
     */
    private List<Item> flyingDots = new Vector<Item>();
    /**
     * Default duration in milliseconds, also the scale factor in getAnimTime.
     */
    private final static int time = 1000;
    private AnimationfinishListener animationfinishListener;

    /**
     * Screen height in pixels, used as the distance scale for durations; a value of 0 makes
     * getAnimTime fall back to the default time.
     */
    private int maxHigh;

    /**
     * Called once per removed dot with the count, id and shop id stored in its Item.
     */
    public interface AnimationfinishListener {
        void finish(int count, String id, long shopId);
    }

    public void setAnimationfinishListener(AnimationfinishListener animationfinishListener) {
        this.animationfinishListener = animationfinishListener;
    }

    public GoodsToCartAnimation(Activity activity) {
        this.context = activity;
        init();
        maxHigh = DisplayUtils.getScreenHeightPixels(context);
    }

    /**
     * Uses the decor view so the overlay covers the whole window, and uses a main-looper handler
     * so removals run on the UI thread; height is the dot's square size in pixels.
     */
    private void init() {
        rootView = (ViewGroup) context.getWindow().getDecorView();
        handler = new Handler(Looper.getMainLooper());
        end_location = END_LOCATION;
        height = context.getResources().getDimensionPixelSize(R.dimen.qb_px_36);
    }

    /**
     * Dot with no goods data, so the listener later receives count 0, a null id and shop 0; it
     * targets end_location_param when that has at least two entries, otherwise the shared
     * END_LOCATION.
     */
    public void setAnim(int[] start_location, int[] end_location_param) {
        Item item = new Item();

        // The overlay is created once and reused by all concurrent dots until removeView detaches
        // it.
        if (!isAdd) {
            animLayout = new RelativeLayout(context);
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            animLayout.setLayoutParams(param);
            animLayout.setBackgroundResource(android.R.color.transparent);
            rootView.addView(animLayout);
            isAdd = true;
        }
        ImageView view = new ImageView(context);
        view.setImageResource(R.drawable.red_point);
        item.view = view;
        flyingDots.add(item);
        // Margins place the dot's top-left corner at the start coordinates inside the full-screen
        // overlay.
        layoutParams = new RelativeLayout.LayoutParams(height, height);
        layoutParams.leftMargin = start_location[0];
        layoutParams.topMargin = start_location[1];
        animLayout.addView(view, layoutParams);
        int moveX = 0;
        int moveY = 0;
        if (end_location_param != null && end_location_param.length > 1) {
            moveX = end_location_param[0] - start_location[0];
            moveY = end_location_param[1] - start_location[1];
        } else {
            moveX = end_location[0] - start_location[0];
            moveY = end_location[1] - start_location[1];
        }

        TranslateAnimation translateAnimationX = new TranslateAnimation(0, moveX, 0, 0);
        translateAnimationX.setInterpolator(new LinearInterpolator());
        translateAnimationX.setRepeatCount(0);
        translateAnimationX.setFillAfter(true);

        TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, moveY);
        // Maps input to 1.5(input − 1/6)² − 1/24: input 0 gives 0, input 1/6 gives −1/24, input 1
        // gives 1. The dot first moves about 4% of moveY the opposite way, then accelerates into
        // the target, making an arc together with the linear X move.
        translateAnimationY.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                float x = input - 0.5f / 3;
                return 3f / 2 * x * x - 1f / 24;
            }
        });
        translateAnimationY.setRepeatCount(0);
        translateAnimationX.setFillAfter(true);

        // false keeps each child's own interpolator; the set duration applies to both moves.
        AnimationSet set = new AnimationSet(false);
        set.setFillAfter(true);
        set.addAnimation(translateAnimationY);
        set.addAnimation(translateAnimationX);
        // When end_location_param is null or shorter than two entries, getAnimTime returns the
        // default 1000 ms.
        set.setDuration(getAnimTime(start_location, end_location_param));
        view.startAnimation(set);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Posting runs removeView after this callback returns instead of from inside it.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeView();
                    }
                });
            }
        });
    }

    /**
     * The dot always flies to the shared end_location; the goods count, item id and shop id are
     * stored so the listener can receive them when the flight ends.
     */
    public void setAnim(Goods goods, int[] start_location, String itemId, long shopId) {
        Item item = new Item();
        // The count is captured now, so the listener gets the value from the start of the flight.
        item.count = goods.getCurGoodsCount();
        item.itemId =  itemId;
        item.shopId = shopId;
        if (!isAdd) {
            animLayout = new RelativeLayout(context);
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            animLayout.setLayoutParams(param);
            animLayout.setBackgroundResource(android.R.color.transparent);
            rootView.addView(animLayout);
            isAdd = true;
        }
        layoutParams = new RelativeLayout.LayoutParams(height, height);
        layoutParams.leftMargin = start_location[0];
        layoutParams.topMargin = start_location[1];
        ImageView view = new ImageView(context);
        view.setImageResource(R.drawable.red_point);

        animLayout.addView(view, layoutParams);
        item.view = view;
        flyingDots.add(item);

        int moveX = end_location[0] - start_location[0];
        int moveY = end_location[1] - start_location[1];

        TranslateAnimation translateAnimationX = new TranslateAnimation(0, moveX, 0, 0);
        translateAnimationX.setInterpolator(new LinearInterpolator());
        translateAnimationX.setRepeatCount(0);
        translateAnimationX.setFillAfter(true);

        TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, moveY);
        translateAnimationY.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                float x = input - 0.5f/3;
                return 3f /2 * x * x - 1f/24 ;
            }
        });
        translateAnimationY.setRepeatCount(0);
        translateAnimationX.setFillAfter(true);

        AnimationSet set = new AnimationSet(false);
        set.setFillAfter(true);
        set.addAnimation(translateAnimationY);
        set.addAnimation(translateAnimationX);
        set.setDuration(getAnimTime(start_location, end_location));
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeView();
                    }
                });

            }
        });
        view.startAnimation(set);
    }

    /**
     * Duration is the straight-line distance divided by screen height, times 1000 ms, with extra
     * time for short flights. For example, a move of (300, 400) on a 2000 px screen gives 500 px →
     * 250 ms → +50 → 300 ms. A 100 px move gives 50 → +150 → 200 ms. Results of 350 ms or more get
     * no addition.
     */
    private int getAnimTime(int[] start_location, int[] end_location_param) {
        if (maxHigh == 0 || start_location == null || end_location_param == null || end_location_param.length < 2) {
            return time;
        }
        int moveX = end_location_param[0] - start_location[0];
        int moveY = end_location_param[1] - start_location[1];

        // 按移动距离与屏幕高度的比例计算时长，短距离额外补偿
        double animaTionTime = Math.sqrt(moveX * moveX + moveY * moveY) * time / maxHigh;
        if (animaTionTime < 100) {
            animaTionTime += 150;
        } else if (animaTionTime < 200) {
            animaTionTime += 80;
        } else if (animaTionTime < 350) {
            animaTionTime += 50;
        }
        return (int) animaTionTime;
    }

    /**
     * Hides the oldest dot, notifies the listener, then detaches it. After the last dot it removes
     * the overlay and resets isAdd so the next setAnim builds a new one.
     */
    private void removeView() {
        if (flyingDots.size() <= 0) {
            return;
        }
        Item item = flyingDots.get(0);
        item.view.setVisibility(View.GONE);
        if (animationfinishListener != null) {
            animationfinishListener.finish(item.count, item.itemId, item.shopId);
        }
        flyingDots.remove(item);
        animLayout.removeView(item.view);
        if (isAdd && flyingDots.size() == 0) {
            rootView.removeView(animLayout);
            isAdd = false;
        }
    }

    private class Item {
        public View view;
        public int count;
        public String itemId;
        public long shopId;
        public Goods goods;
    }
}
