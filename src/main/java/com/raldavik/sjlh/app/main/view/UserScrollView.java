/*
 * A ScrollView that adds a rubber-band pull at the top and bottom of its content and drives a list
 * of CustomViewAction callbacks from touch events. dispatchTouchEvent tracks the finger's Y and
 * moves the first child by a third of each move while the scroll is at either end. On release it
 * lays the child back at the bounds saved on the first such move. Slots 0, 1 and 2 of the action
 * list have fixed roles in that handler, so their order matters.
 */
package com.raldavik.sjlh.app.main.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class UserScrollView extends ScrollView {
    
    private int previousY = 0 ;
    private int startY = 0;
    private int currentY = 0;
    
    private int deltaY = 0;
    
    /**
     * This is set only in onFinishInflate, so a view built in code keeps it null and skips the
     * custom touch handling.
     */
    private View childView;
    
    /**
     * Holds the child's bounds from before the pull; empty means no pull is in progress.
     */
    private Rect topRect = new Rect();
    
    /**
     * Set when any move changes Y during the gesture; it gates slot 2 on release.
     */
    private boolean hasMooved;
    
    private List<CustomViewAction> customViewActions = new ArrayList<CustomViewAction>();
    
    /**
     * 自定义View的动画集合添加动画
     * @param customViewAction
     */
    public void addAnim(CustomViewAction customViewAction) {
        // A non-null action already in the list is not added twice.
        if(customViewAction!=null&&customViewActions.contains(customViewAction)){
            return;
        }
        customViewActions.add(customViewAction);
    }
    
    /**
     * 将某个动画放在对应下标
     * @param position
     * @param customViewAction
     */
    public void setAnim(int position,CustomViewAction customViewAction){
        if(customViewActions==null||customViewAction==null){
            return;
        }
        // An empty list takes the action whatever the position; a position at or past the size is
        // ignored.
        if(customViewActions.size() == 0){
            customViewActions.add(customViewAction);
            return;
        }
        if(position <customViewActions.size()){
            customViewActions.set(position, customViewAction);
        }
    }
    
    /**
     * 从列表中移除一个动画
     * @param customViewAction
     */
    public void removeAnim(CustomViewAction customViewAction){
        if(customViewActions==null||customViewAction==null){
            return;
        }
        if(customViewActions.contains(customViewAction)){
            customViewActions.remove(customViewAction);
        }
    }
    
    /**
     * 清空动画列表
     */
    public void clearAnim(){
        if(customViewActions==null){
            return ;
        }
        customViewActions.clear();
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if(getChildCount()>0){
            childView = getChildAt(0);
        }
    }
    
    public List<CustomViewAction> getCustomViewActions(){
        // Returns the live list, so changes made through it alter what the touch handler calls.
        return customViewActions;
    }
    

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        
        if (childView == null){
            return super.dispatchTouchEvent(ev);
        }
        
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:{
                startY = (int) ev.getY();
                previousY = startY;
                break;
            }
            case MotionEvent.ACTION_UP:{
                if(!topRect.isEmpty()){
                    upDownMoveAnimation();
                    childView.layout(topRect.left, topRect.top, topRect.right, topRect.bottom);
                    
                } 
                
                // On release slot 0 is hidden, slot 1 is shown, and slot 2 is shown only if the
                // finger moved; each move does the reverse for slots 0 and 1.
                if(customViewActions.size()>0&&customViewActions.get(0)!=null){
                    customViewActions.get(0).hideAnim();
                }
                if(customViewActions.size()>1&&customViewActions.get(1)!=null){
                    customViewActions.get(1).showAnim();
                }
                if(customViewActions.size()>2&&customViewActions.get(2)!=null&&hasMooved){
                    customViewActions.get(2).showAnim();
                }
                startY = 0;
                currentY = 0;
                hasMooved=false;
                topRect.setEmpty();
                
                break;
            }
            case MotionEvent.ACTION_MOVE:{
                
                if(customViewActions.size()>1&&customViewActions.get(1)!=null){
                    customViewActions.get(1).hideAnim();
                }
                
                if(customViewActions.size()>0&&customViewActions.get(0)!=null){
                    customViewActions.get(0).showAnim();
                }
                
                currentY = (int) ev.getY();
                // deltaY is positive when the finger moves up: going from 400 to 370 gives 30.
                deltaY = previousY-currentY;
                previousY = currentY;
                
                if (Math.abs(deltaY)!=0) {
                    hasMooved= true;
                }
                // There is no pull while scrolled strictly between the ends, meaning scrollY above
                // 0 and below the child height minus the view height.
                if (getScrollY() != 0 && (childView.getMeasuredHeight() - getHeight()) > getScrollY()) {
                    break;
                }
                
                if (topRect.isEmpty()) {
                    topRect.set(childView.getLeft(), childView.getTop(), childView.getRight(),
                            childView.getBottom());
                }
                // The child moves a third of the finger's travel, opposite to deltaY: deltaY -30
                // from a downward drag shifts it 10 px down.
                childView.layout(childView.getLeft(), childView.getTop() - deltaY/3,
                        childView.getRight(),
                        childView.getBottom() - deltaY/3);
                break;
            }
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
    
    /**
     * 上下移动效果的动画
     */
    private void upDownMoveAnimation() {
        // A 100 ms linear vertical slide between the child's current top and its saved top, set on
        // the child before it is laid back.
        TranslateAnimation anim = new TranslateAnimation(0, 0,
                childView.getTop(),
                topRect.top);
        anim.setDuration(100);
        anim.setInterpolator(new LinearInterpolator());
        childView.setAnimation(anim);
    }

    public UserScrollView(Context context) {
        super(context);
    }
    
    public UserScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
    }

    public UserScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    

}
