/*
 * Shows a panel inside the activity's own window rather than as a separate dialog. The constructor
 * inflates the layout for which, adds it full size to the decor view, shows the CustomBottomBar
 * inside it and wires its buttons. A tap on the backdrop or on either button calls dismiss(),
 * which hides the bar and tells the listener. When the hide animation ends, the container is
 * removed from the view tree and all references are cleared.
 */
package zenrelin.android.dialog;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import zenrelin.android.dialog.animation.BarAnimation;
import zenrelin.android.dialog.view.CustomBottomBar;

public class WMTDialog extends AbsDialog {

    public static final int DIALOG_WMT_ALREADY_REGISTER = 1000;
    public static final int DIALOG_WMT_BT_OPEN = 1001;
    public static final int DIALOG_WMT_PRINT_ERROR = 1002;
    private ViewGroup rootView;
    private View dialogContainer;
    private CustomBottomBar dialogView;
    private BarAnimation.OnAnimationListener animationListener;

    /**
     * An unknown which yields RES_ID_NULL, and the constructor returns before anything is added,
     * leaving dialogView null.
     */
    public WMTDialog(Activity context, int which) {
        this.which = which;
        window = context.getWindow();
        rootView = (ViewGroup) window.getDecorView();
        Integer resId = getView();
        if (resId <= RES_ID_NULL)
            return;

        LinearLayout.LayoutParams rootLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        dialogContainer = View.inflate(context, resId, null);
        dialogContainer.setLayoutParams(rootLp);
        rootView.addView(dialogContainer);
        // Taps that reach the full-screen container itself close the panel.
        dialogContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        //查看出场动画：BarAnimation
        animationListener = new BarAnimation.OnAnimationListener() {
            @Override
            public void onAnimationEnd(boolean IsStart) {
                // A true flag marks the end of the show animation, which needs no cleanup.
                if (IsStart)
                    return;
                if (dialogContainer != null && dialogContainer.getParent() != null) {
                    // Removal is posted so it runs after the current callback returns, not during
                    // it; the Handler is bound to the calling thread's looper.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            ((ViewGroup) dialogContainer.getParent()).removeView(dialogContainer);
                            dialogContainer = null;
                            dialogView = null;
                            window = null;
                            rootView = null;
                        }
                    });
                }
            }
        };

        dialogView = (CustomBottomBar) dialogContainer.findViewById(R.id.dialog_id);
        dialogView.show();
        dialogView.setOnAnimationListener(animationListener);
        setMyContent();
    }

    protected int getView() {
        Integer resId;
        switch (which) {
            case DIALOG_WMT_ALREADY_REGISTER:
                resId = R.layout.dialog_wmt_already_register;
                break;
            case DIALOG_WMT_BT_OPEN:
                resId = R.layout.dialog_wmt_bt_tips;
                break;
            case DIALOG_WMT_PRINT_ERROR:
                resId = R.layout.dialog_wmt_print_error;
                break;
            default:
                return RES_ID_NULL;
        }
        return resId;
    }

    /**
     * The three types share the same wiring and differ only in layout. Each button reports its
     * code first and then calls dismiss(), the reverse of SDialog's order, so the panel is still
     * on screen when the listener runs.
     */
    protected void setMyContent() {
        switch (which) {

            case DIALOG_WMT_ALREADY_REGISTER:
            case DIALOG_WMT_BT_OPEN:
            case DIALOG_WMT_PRINT_ERROR:
                Button ok = (Button) dialogView.findViewById(R.id.ok_id);
                ImageView cancel = (ImageView) dialogView.findViewById(R.id.cancel_id);
                cancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (dialogListener != null) {
                            dialogListener.whichClick(CANCEL);
                        }
                        dismiss();
                    }
                });
                ok.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (dialogListener != null) {
                            dialogListener.whichClick(OK);
                        }
                        dismiss();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * hide() starts the exit, and the listener's dismiss() is called at once rather than when the
     * animation ends; the view is detached later by animationListener.
     */
    @Override
    protected void dismiss() {
        dialogView.hide();
        if (dialogListener != null) {
            dialogListener.dismiss();
        }
    }

}
