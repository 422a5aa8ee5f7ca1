/*
 * Flies a small red dot across the activity window along an arc, from a start point to a target
 * point or to the point held in Workspace.END_LOCATION. Each setAnim call lazily adds a
 * full-screen transparent overlay to the window's decor view, places a new ImageView dot in it and
 * records it as an Item in viewHolder. The dot's duration comes from getAnimTime. When the
 * animation ends, removeView runs on the main looper, reports the oldest item's count and ids to
 * the optional AnimationfinishListener and drops that dot. When no dots remain, the overlay is
 * detached from the window.
 */
package com.raldavik.sjlh.app.main.anim;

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

import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.activity.Workspace;
import com.raldavik.sjlh.app.main.model.MartShowCell;
import com.raldavik.utils.DisplayUtils;

import java.util.List;
import java.util.Vector;

public class GoodsToCartAnimation {
    /**
     * Fallback duration in milliseconds, used when getAnimTime cannot scale by distance.
     */
    private static final int time = 1000;
    private Activity context;
    private ViewGroup rootView;
    private RelativeLayout animLayout;
    /**
     * In-flight dots in start order. removeView always takes index 0, so entries leave in the
     * order they were added.
     */
    private List<Item> viewHolder = new Vector<Item>();
    private int[] end_location;
    private Handler handler;
    private int height;
    /**
     * True while animLayout is attached to rootView. It is cleared only when the last in-flight
     * dot is removed.
     */
    private boolean isAdd;
    private RelativeLayout.LayoutParams rl;
    /**
     * Screen height in pixels, used as the distance scale in getAnimTime. A value of 0 makes every
     * flight take the fixed time.
     */
    private int maxHigh;
    private AnimationfinishListener animationfinishListener;

    public GoodsToCartAnimation(Activity context) {
        this.context = context;
        init();
        maxHigh = DisplayUtils.getScreenHeightPixels(context);
    }


    public void setAnimationfinishListener(AnimationfinishListener animationfinishListener) {
        this.animationfinishListener = animationfinishListener;
    }

    private void init(){
        rootView = (ViewGroup) context.getWindow().getDecorView();
        handler = new Handler(Looper.getMainLooper());
        // Keeps a reference to the same array, so values later written into Workspace.END_LOCATION
        // are seen by later setAnim calls.
        end_location = Workspace.END_LOCATION;
        // The dot is a square whose side is this dimension.
        height = context.getResources().getDimensionPixelSize(R.dimen.tab_badge_height);
    }


    /**
     * startLocation  起始位置
     * targetLocation 目标位置
     */
    public void setAnim(int[] startLocation, int[] targetLocation) {
        Item item = new Item();
        // Only the first dot of a burst creates and attaches the overlay. Later dots reuse it
        // until removeView detaches it.
        if(!isAdd){
            animLayout = new RelativeLayout(context);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            animLayout.setLayoutParams(lp);
            animLayout.setBackgroundResource(android.R.color.transparent);
            rootView.addView(animLayout);
            isAdd = true;
        }

        ImageView view = new ImageView(context);
        view.setImageResource(R.drawable.red_point);
        item.view = view;
        viewHolder.add(item);

        // Margins place the dot's top-left corner at startLocation[0], startLocation[1], measured
        // from the overlay, which fills the decor view.
        rl = new RelativeLayout.LayoutParams(height, height);
        rl.leftMargin = startLocation[0];
        rl.topMargin = startLocation[1];
        animLayout.addView(view, rl);

        int endX = 0;
        int endY = 0;

        // A target needs at least two entries, otherwise end_location is used. The offsets are
        // relative: start (100,900) and target (600,100) give endX 500 and endY -800.
        if(targetLocation != null && targetLocation.length > 1){
            endX = targetLocation[0] - startLocation[0];
            endY = targetLocation[1] - startLocation[1];
        }else {
            endX = end_location[0] - startLocation[0];
            endY = end_location[1] - startLocation[1];
        }

        // Horizontal motion runs at constant speed.
        TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0, 0);
        translateAnimationX.setInterpolator(new LinearInterpolator());
        translateAnimationX.setRepeatCount(0);
        translateAnimationX.setFillAfter(true);

        TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endY);
        // Traced values: input 0 gives 0, input 1/6 gives about -0.042, input 1 gives 1.0. The
        // vertical motion first moves slightly opposite to endY and then accelerates, which,
        // combined with the linear X motion, bends the path into an arc.
        translateAnimationY.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                float x = input - 0.16666667f;
                return 1.5f*x*x-0.041666668f;
            }
        });
        translateAnimationY.setRepeatCount(0);
        translateAnimationX.setFillAfter(true);

        // The false argument keeps each child's own interpolator. The set's duration applies to
        // both children, so they finish together.
        AnimationSet set = new AnimationSet(false);
        set.setFillAfter(true);
        set.addAnimation(translateAnimationY);
        set.addAnimation(translateAnimationX);
        // When targetLocation is null, getAnimTime returns the fixed time even though the dot
        // flies to end_location.
        set.setDuration(getAnimTime(startLocation, targetLocation));
        view.startAnimation(set);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal is posted as a later main-thread message rather than changing the view
                // tree inside the animation callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeView();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }


    /**
     * Same flight as the other overload, but always toward end_location. It also stores the goods
     * count, item id and shop id so that removeView can hand them to the finish listener.
     */
    public void setAnim(MartShowCell martShowCell, int[] startLocation, String itemId, long shopId){

        Item item = new Item();
        // The count is captured when the flight starts, not when it ends.
        item.count = martShowCell.getGoodsCount();
        item.itemId = itemId;
        item.shopId = shopId;

        if(!isAdd){
            animLayout = new RelativeLayout(context);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            animLayout.setLayoutParams(lp);
            animLayout.setBackgroundResource(android.R.color.transparent);
            rootView.addView(animLayout);
            isAdd = true;
        }

        rl = new RelativeLayout.LayoutParams(height, height); // 需要要移动控件的高和宽
        rl.leftMargin = startLocation[0];
        rl.topMargin = startLocation[1];
        ImageView view = new ImageView(context);
        view.setImageResource(R.drawable.red_point);

        animLayout.addView(view, rl);
        item.view = view;
        viewHolder.add(item);

        int endX = end_location[0] - startLocation[0];
        int endY = end_location[1] - startLocation[1];

        TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0, 0);
        translateAnimationX.setInterpolator(new LinearInterpolator());
        translateAnimationX.setRepeatCount(0);
        translateAnimationX.setFillAfter(true);

        TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endY);
        translateAnimationY.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                float x = input - 0.16666667f;
                return 1.5f*x*x-0.041666668f;
            }
        });
        translateAnimationY.setRepeatCount(0);
        translateAnimationX.setFillAfter(true);

        AnimationSet set = new AnimationSet(false);
        set.setFillAfter(true);
        set.addAnimation(translateAnimationY);
        set.addAnimation(translateAnimationX);
        set.setDuration(getAnimTime(startLocation, end_location));
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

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

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Here the listener is attached before the animation starts.
        view.startAnimation(set);
    }

    /**
     * Duration scales with straight-line distance relative to screen height, plus a bonus for
     * short flights. Example: height 2000 and distance 300 give 150, which is under 200, so 80 is
     * added for 230 ms. A distance equal to the screen height gives 1000 ms with no bonus.
     */
    private int getAnimTime(int[] startLocation, int[] targetLocation){
        if(maxHigh != 0 && startLocation != null && targetLocation != null){
            int offsetX = targetLocation[0] - startLocation[0];
            int offsetY = targetLocation[1] - startLocation[1];
            double distancs = Math.sqrt(offsetX * offsetX + offsetY * offsetY);
            double result = distancs * 1000 / maxHigh;
            // The bonuses keep short hops visible: a distance of 0 still takes 150 ms. Results of
            // 350 or more get nothing added.
            if(result < 100){
                result += 150;
            }else if(result < 200){
                result += 80;
            }else if(result < 350){
                result += 50;
            }
            return (int) result;
        }else {
            return time;
        }
    }


    /**
     * Always handles the first item in viewHolder, whichever dot's animation triggered the call.
     * The listener is told the item's count and ids before the view is detached.
     */
    private void removeView(){
        if(viewHolder.size() > 0){
            Item item = viewHolder.get(0);
            item.view.setVisibility(View.GONE);
            if(animationfinishListener != null){
                animationfinishListener.finish(item.count, item.itemId, item.shopId);
            }
            viewHolder.remove(item);
            animLayout.removeView(item.view);
            // Detaching the overlay and clearing isAdd makes the next setAnim build a fresh
            // overlay.
            if(isAdd && viewHolder.size() == 0){
                rootView.removeView(animLayout);
                isAdd = false;
            }
        }
    }

    /**
     * Per-dot record pairing the view with the data passed to the finish listener. count stays 0
     * for dots started without a MartShowCell.
     */
    private class Item{
        public View view;
        public int count = 0;
        public String itemId;
        public long shopId;
        public MartShowCell martShowCell;
    }

    /**
     * Called once per removed dot, on the main looper.
     */
    public interface AnimationfinishListener{
        void finish(int count, String itemId, long shopId);
    }
}
