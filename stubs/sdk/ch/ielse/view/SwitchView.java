// Stand-in for the SwitchView of the ch.ielse switch button library (not served by a registry): a plain two-state
// switch. A tap flips it and then tells the listener which way it went; setOpened/toggleSwitch set it without
// telling the listener.
package ch.ielse.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class SwitchView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private boolean mOpened;
    private OnStateChangedListener mListener;

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSwitch(!mOpened);
                if (mListener == null) {
                    return;
                }
                if (mOpened) {
                    mListener.toggleToOn(SwitchView.this);
                } else {
                    mListener.toggleToOff(SwitchView.this);
                }
            }
        });
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        mListener = listener;
    }

    public boolean isOpened() {
        return mOpened;
    }

    public void setOpened(boolean opened) {
        toggleSwitch(opened);
    }

    /**
     * Sets the state and redraws at once, with no sliding of the knob as the library's switch has.
     */
    public void toggleSwitch(boolean opened) {
        mOpened = opened;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight();
        mBounds.set(0, 0, getWidth(), height);
        mPaint.setColor(mOpened ? 0xFF4CD964 : 0xFFE5E5E5);
        canvas.drawRoundRect(mBounds, height / 2, height / 2, mPaint);
        mPaint.setColor(0xFFFFFFFF);
        canvas.drawCircle(mOpened ? getWidth() - height / 2 : height / 2, height / 2, height / 2 - 2, mPaint);
    }

    public interface OnStateChangedListener {
        void toggleToOn(SwitchView view);

        void toggleToOff(SwitchView view);
    }
}
