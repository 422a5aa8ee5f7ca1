/*
 * Slides and fades a bar view in or out from one of four edges, tracking four states: showing,
 * shown, hiding and hidden. Callers use show and hide, and both calls are ignored while an
 * animation is running. onAnimationEnd moves the running state to its final state and tells the
 * optional listener whether the bar ended up shown. The in and out animation sets are built on
 * first use and reused afterwards.
 */
package zenrelin.android.dialog.animation;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

public class BarAnimation implements Animation.AnimationListener {

    /**
     * Duration in milliseconds, used for both directions.
     */
    public static final int ANIMATION_DURATION = 350;

    /**
     * Edge the bar moves from; any value other than POS_TOP, POS_LEFT or POS_RIGHT, POS_BOTTOM
     * included, takes the bottom path.
     */
    public static final int POS_TOP = 0;
    public static final int POS_BOTTOM = 1;
    public static final int POS_LEFT = 2;
    public static final int POS_RIGHT = 3;

    private final View   	 mOwner;
    private final int    	 mPos;
    private AnimationSet 	 mInAnimation;
    private AnimationSet     mOutAnimation;

    private static final int STATE_SHOWING = 1;
    private static final int STATE_SHOWED  = 2;
    private static final int STATE_HIDING  = 3;
    private static final int STATE_HID 	   = 4;
    /**
     * The constructor always overwrites this starting value from its show flag.
     */
    private       int        mState        = STATE_HID;

    private OnAnimationListener mOnAnimationListener;

    public static interface OnAnimationListener {
        public void onAnimationEnd(boolean show);
    }
    
    /**
     * The show flag only records the starting state and does not touch the view's visibility, so
     * it should match how the view is laid out.
     */
    public BarAnimation( View owner, int pos, boolean show ){
        mPos   = pos;
        mOwner = owner;
        if( show ){
            mState = STATE_SHOWED;
        }
        else{
            mState = STATE_HID;
        }
    }
    
    /**
     * Builds each set once; mPos is final, so the cached sets stay valid. Offsets are fractions of
     * the view's own size: for POS_TOP the in translation starts at Y = -1.0, one full height
     * above, and ends at 0.
     */
    private void createAnimation(){
        if( null == mInAnimation ){
            mInAnimation = new FastAnimationSet();
            mInAnimation.setInterpolator(new AccelerateInterpolator());
            mInAnimation.addAnimation( new AlphaAnimation( 0.0f, 1.0f ) );
            if( POS_TOP == mPos ){
                mInAnimation.addAnimation( new TranslateAnimation(  Animation.RELATIVE_TO_SELF, 0.0f,
						                                            Animation.RELATIVE_TO_SELF, 0.0f,
                                                                    Animation.RELATIVE_TO_SELF, -1.0f,
                                                                    Animation.RELATIVE_TO_SELF, 0.0f) );
            }

            else if( POS_LEFT == mPos ){
                mInAnimation.addAnimation( new TranslateAnimation( Animation.RELATIVE_TO_SELF, -1.0f,
						                                            Animation.RELATIVE_TO_SELF,  0.0f,
                                                                    Animation.RELATIVE_TO_SELF,  0.0f,
                                                                    Animation.RELATIVE_TO_SELF,  0.0f) );
			}
			else if( POS_RIGHT == mPos ){
				mInAnimation.addAnimation( new TranslateAnimation( Animation.RELATIVE_TO_SELF, 1.0f,
						Animation.RELATIVE_TO_SELF,  0.0f,
						Animation.RELATIVE_TO_SELF,  0.0f,
						Animation.RELATIVE_TO_SELF,  0.0f) );
			}
			else{
                mInAnimation.addAnimation( new TranslateAnimation( Animation.RELATIVE_TO_SELF,  0.0f,
						                                            Animation.RELATIVE_TO_SELF,  0.0f,
                                                                    Animation.RELATIVE_TO_SELF,  1.0f,
                                                                    Animation.RELATIVE_TO_SELF,  0.0f) );
            }
            mInAnimation.setDuration( ANIMATION_DURATION );
            // This object listens to both sets, so onAnimationEnd tells them apart by mState
            // rather than by which animation ended.
            mInAnimation.setAnimationListener( this );
        }
        
        if( null == mOutAnimation ){
            mOutAnimation = new FastAnimationSet();
            mOutAnimation.setInterpolator(new AccelerateInterpolator());
            mOutAnimation.addAnimation( new AlphaAnimation( 1.0f, 0.0f ) );
            if( POS_TOP == mPos ){
                mOutAnimation.addAnimation( new FastTranslateAnimation( Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, -1.0f ) );
            }
            else if( POS_LEFT == mPos ){
                mOutAnimation.addAnimation( new TranslateAnimation( Animation.RELATIVE_TO_SELF,  0.0f,
                        Animation.RELATIVE_TO_SELF, -1.0f,
                        Animation.RELATIVE_TO_SELF,  0.0f,
                        Animation.RELATIVE_TO_SELF,  0.0f) );
            }
            else if( POS_RIGHT == mPos ){
				mOutAnimation.addAnimation( new TranslateAnimation( Animation.RELATIVE_TO_SELF,  0.0f,
						Animation.RELATIVE_TO_SELF,  1.0f,
						Animation.RELATIVE_TO_SELF,  0.0f,
						Animation.RELATIVE_TO_SELF,  0.0f) );
			}
            else{
                mOutAnimation.addAnimation( new TranslateAnimation( Animation.RELATIVE_TO_SELF,  0.0f,
                        Animation.RELATIVE_TO_SELF,  0.0f,
                        Animation.RELATIVE_TO_SELF,  0.0f,
                        Animation.RELATIVE_TO_SELF,  1.0f) );
            }
            mOutAnimation.setDuration( ANIMATION_DURATION );
            mOutAnimation.setAnimationListener( this );
        }
    }

    public void setOnAnimationListener( OnAnimationListener listener ){
        mOnAnimationListener = listener;
    }
    
    public void show(){
        show( true );
    }
    
    public void show( boolean animation ){
        // Ignored while a transition runs, so a second call mid-animation does nothing rather than
        // restarting it.
        if( !canHandleEvent() ){
            return;
        }
        
        if( STATE_SHOWED == mState ){
            // already show
            return;
        }

        createAnimation();

        // Drops any animation left on the view before starting the new one.
        mOwner.clearAnimation();
        if( animation ){
            mInAnimation.reset();
            // The view becomes visible as the in animation starts; the state stays SHOWING until
            // onAnimationEnd.
            mOwner.startAnimation( mInAnimation );
            mOwner.setVisibility( View.VISIBLE );
            mState = STATE_SHOWING;
        }
        else{
            mOwner.setVisibility( View.VISIBLE );
            mState = STATE_SHOWED;
        }
    }
    
    public boolean hide(){
        return hide( true );
    }
    
    /**
     * Returns false only when a running transition causes the call to be ignored; an already
     * hidden bar and a newly started hide both return true.
     */
    public boolean hide( boolean animation ){
        if( !canHandleEvent() ){
            return false;
        }
        
        if( STATE_HID == mState ){
            return true;
        }

        createAnimation();

        mOwner.clearAnimation();
        if( animation ){
            mOutAnimation.reset();
            mOwner.startAnimation( mOutAnimation );
            // The state stays HIDING until onAnimationEnd sets it to HID.
            mOwner.setVisibility( View.INVISIBLE );
            mState = STATE_HIDING;
        }
        else{
            mOwner.setVisibility( View.INVISIBLE );
            mState = STATE_HID;
        }
        return true;
    }
    
    public boolean canHandleEvent(){
        // A call made during SHOWING or HIDING returns false.
        return (STATE_SHOWING != mState && STATE_HIDING != mState);
    }
    
    public boolean isShow(){
        // A bar still animating in counts as shown.
        return ( STATE_SHOWING == mState || STATE_SHOWED == mState );
    }
    
    /**
     * Sets the state only: visibility and any running animation are left as they are, so a later
     * onAnimationEnd can still overwrite it.
     */
    public void setShow( boolean isShow ){
        if( isShow ){
            mState = STATE_SHOWED;
        }
        else{
            mState = STATE_HID;
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if( animation.equals( mInAnimation ) ) {
            // do nothing
        }
        else{
            // do nothing
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Any end that does not follow SHOWING is treated as a finished hide; for example, HIDING
        // becomes HID.
        if( STATE_SHOWING == mState ){
            mState = STATE_SHOWED;
            mOwner.requestLayout();
        }
        else{
            mState = STATE_HID;
        }
        
        if( null != mOnAnimationListener ){
        	// Passes true only when this end left the bar shown.
        	mOnAnimationListener.onAnimationEnd( STATE_SHOWED == mState );
        }
    }

    @Override
    public void onAnimationRepeat(Animation arg0) {

    }
    
    /**
     * Translation that reports it moves the view only through its transformation matrix and never
     * changes its bounds.
     */
    public static class FastTranslateAnimation extends TranslateAnimation{

        public FastTranslateAnimation(int fromXType, float fromXValue,
                int toXType, float toXValue, int fromYType, float fromYValue,
                int toYType, float toYValue) {
            super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType,
                    toYValue);
        }
        
        @Override
        public boolean willChangeBounds() {
            return false;
        }
        
        @Override
        public boolean willChangeTransformationMatrix() {
            return true;
        }
    }
    
    public static class FastAnimationSet extends AnimationSet{

        FastAnimationSet(){
            // shareInterpolator is false, so the child animations are not given the interpolator
            // set on this set.
            super( false );
        }

        @Override
        public boolean willChangeBounds() {
            return false;
        }

        @Override
        public boolean willChangeTransformationMatrix() {
            return true;
        }
    }

}
