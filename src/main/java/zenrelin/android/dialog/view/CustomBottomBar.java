/*
 * LinearLayout bar that hands showing, hiding and state queries to a BarAnimation sliding from the
 * bottom edge.
 */
package zenrelin.android.dialog.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import zenrelin.android.dialog.animation.BarAnimation;

public class CustomBottomBar extends LinearLayout {

    private static final String LOG_TAG = "CustomBottomBar";
    private BarAnimation mAnimation = null;


    public CustomBottomBar(Context context) {
        // Null attrs send bars created in code through the same constructor that builds the
        // animation.
        this(context, null);
    }

    public CustomBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The bar starts in the hidden state, but its visibility is left to the layout;
        // setShow(true) syncs the state if it is visible when inflated.
        mAnimation = new BarAnimation( this, BarAnimation.POS_BOTTOM, false );
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void show(){
        show( true );
    }

    public void show( boolean animation ){
        mAnimation.show( animation );
    }

    public void hide(){
        hide( true );
    }

    public void hide( boolean animation ){
        // The boolean from BarAnimation.hide is dropped, so a hide ignored mid-animation gives no
        // signal; canHandleEvent tells callers beforehand.
        mAnimation.hide( animation );
    }

    public boolean isShow(){
        return mAnimation.isShow();
    }

    public void setShow( boolean isShow ){
        mAnimation.setShow(isShow);
    }

    public boolean canHandleEvent(){
        return mAnimation.canHandleEvent();
    }

    public void setOnAnimationListener( BarAnimation.OnAnimationListener listener ){
        mAnimation.setOnAnimationListener( listener );
    }
}
