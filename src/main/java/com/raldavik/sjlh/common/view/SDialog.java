/*
 * Builds and shows a custom AlertDialog whose layout and button wiring are chosen by the type code
 * given to the constructor. Construction creates the dialog and shows it unless the Activity is
 * finishing. It then installs the layout from getLayoutId and hooks button listeners in
 * setMyContent. The public setters fill in text only for the type codes they handle. Most buttons
 * close the dialog, then report OK, CANCEL or THREE to the DialogListener; with no listener set,
 * those buttons do nothing. dismiss() closes the dialog and clears the window and progress
 * references.
 */
package com.raldavik.sjlh.common.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldavik.sjlh.common.R;

public class SDialog {

    /**
     * Type codes run 0–13 and 100–102. getLayoutId maps each to a layout; any other value gives
     * layout id 0.
     */
    public static final int DIALOG_CHANGE_PLACE = 0;
    public static final int DIALOG_FORCE_UPDATE = 1;
    public static final int DIALOG_UPDATING = 2;
    public static final int DIALOG_UPDATE_FAILED = 3;
    public static final int DIALOG_APP_UPDATE = 4;
    public static final int DIALOG_APP_UPDATE_NO_IGNORE = 5;
    public static final int DIALOG_APP_FORCE_UPDATE = 6;
    public static final int DIALOG_CONTENT = 7;
    public static final int DIALOG_CONTENT_TWO = 8;
    public static final int DIALOG_LOCATE_ERROR = 9;
    public static final int DIALOG_REPORT_ERROR = 10;
    public static final int DIALOG_WEIXIN_SHARE = 11;
    public static final int DIALOG_CLOSE_SHOPS = 12;
    public static final int DIALOG_COUPON = 13;
    public static final int DIALOG_TIPS_NONETWORK = 100;
    public static final int DIALOG_TIPS_LOCATE_ERROR = 101;
    public static final int DIALOG_RESTART_APP = 102;

    /**
     * Codes passed to DialogListener.whichClick: OK for confirm buttons and CANCEL for cancel or
     * secondary buttons. THREE comes only from the ignore check box of DIALOG_APP_UPDATE.
     */
    public static final int OK = 1;
    public static final int CANCEL = 2;
    public static final int THREE = 3;


    /**
     * Type code fixed at construction; it picks the layout in getLayoutId and the branch taken by
     * every switch below.
     */
    private int which;
    /**
     * These stay null when the constructor gets a null Activity; dismiss() also clears window and
     * progress.
     */
    private AlertDialog alertDialog;
    private Window window;
    private Activity context;
    private TextView title;
    private TextView dialogContent;
    /**
     * Indicator image of DIALOG_UPDATING, found in setMyContent and moved by setProgress.
     */
    private View progress;

    /**
     * When true, the OK buttons of DIALOG_CONTENT and DIALOG_CONTENT_TWO report OK without closing
     * the dialog; it stays false unless setClickNotDismiss is called.
     */
    private boolean clickNotDismiss;

    /**
     * Receives the code of the clicked button; by then the dialog is already dismissed, except in
     * the clickNotDismiss case.
     */
    public interface DialogListener {
        void whichClick(int which);
    }

    private DialogListener dialogListener;

    public void setDialogListener(DialogListener listener) {
        dialogListener = listener;
    }


    public SDialog(Activity context, int which) {
        super();
        // With a null Activity nothing is built, so isShowing() returns false and the setters that
        // check window do nothing.
        if (context != null) {
            this.context = context;
            this.which = which;
            init();
        }
    }

    private void init() {
        alertDialog = new AlertDialog.Builder(context).create();
        // The back key does not close it; only its buttons or dismiss() do.
        alertDialog.setCancelable(false);
        // The finishing check keeps show() from running for an Activity that is closing; the
        // dialog is still built and its layout set.
        if (context != null && !context.isFinishing()) {
            alertDialog.show();
        }
        window = alertDialog.getWindow();
        // Set after show(), because showing runs the AlertDialog's own creation step, which
        // installs its default layout; setting the custom one afterwards keeps it in place.
        // setMyContent must follow, since its findViewById calls need this layout.
        window.setContentView(getLayoutId());
        setMyContent();
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        // Uses alertDialog without a null check, so it needs a dialog built with a non-null
        // Activity.
        alertDialog.setCanceledOnTouchOutside(cancel);
    }

    public void setDialogContent(CharSequence content) {
        // Only DIALOG_CONTENT, DIALOG_CONTENT_TWO and DIALOG_CLOSE_SHOPS are handled; other types
        // ignore the call, as does any call after dismiss() nulls window.
        switch (which) {
            case DIALOG_CONTENT:
                if (window != null) {
                    ((TextView) window.findViewById(R.id.content_id)).setText(content);
                }
                break;
            case DIALOG_CONTENT_TWO:
                if (window != null) {
                    TextView cancelContent = (TextView) window.findViewById(R.id.content_id);
                    cancelContent.setText(content);
                    // The two-button layout's content view is forced visible each time content is
                    // set.
                    cancelContent.setVisibility(View.VISIBLE);
                }
                break;
            case DIALOG_CLOSE_SHOPS:
                if (window != null) {
                    ((TextView) window.findViewById(R.id.close_shops_content)).setText(content);
                }
                break;
        }
    }

    public void setDialogOkAndCancelButton(String btnOk, String btnCancel) {
        // DIALOG_APP_FORCE_UPDATE uses the same layout but is not a case here, so its labels stay
        // as setMyContent left them.
        switch (which) {
            case DIALOG_CONTENT_TWO:
                if (window != null) {
                    ((TextView) window.findViewById(R.id.ok_id)).setText(btnOk);
                    ((TextView) window.findViewById(R.id.cancel_id)).setText(btnCancel);
                }
                break;
            case DIALOG_APP_UPDATE:
            case DIALOG_APP_UPDATE_NO_IGNORE:
                if (window != null) {
                    ((TextView) window.findViewById(R.id.umeng_update_id_ok)).setText(btnOk);
                    ((TextView) window.findViewById(R.id.umeng_update_id_cancel)).setText(btnCancel);
                }
                break;
        }
    }

    public void setTitle(String titleContent) {
        // DIALOG_CONTENT writes to content_title, and the other three handled types share the
        // title_id view; any other type ignores the call.
        switch (which) {
            case DIALOG_CONTENT:
                if (window != null) {
                    ((TextView) window.findViewById(R.id.content_title)).setText(titleContent);
                }
                break;
            case DIALOG_CONTENT_TWO:
                if (window != null) {
                    ((TextView) window.findViewById(R.id.title_id)).setText(titleContent);
                }
                break;
            case DIALOG_COUPON:
                if (window != null) {
                    ((TextView) window.findViewById(R.id.title_id)).setText(titleContent);
                }
                break;
            case DIALOG_WEIXIN_SHARE:
                if (window != null) {
                    ((TextView) window.findViewById(R.id.title_id)).setText(titleContent);
                }
                break;
        }
    }

    private void setMyContent() {
        // Apart from the share dialog's close button, each listener checks dialogListener first
        // and does nothing when it is null, so the dialog stays open until a listener is set.
        // Those that dismiss do so before calling whichClick. DIALOG_COUPON and the two tips types
        // have no case here and get their layout but no listeners.
        switch (which) {
            case DIALOG_CHANGE_PLACE:
                Button okTv = (Button) window.findViewById(R.id.ok_id);
                Button cancelTv = (Button) window.findViewById(R.id.cancel_id);
                cancelTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dialogListener != null) {
                            // Calls alertDialog.dismiss() directly rather than dismiss(), so
                            // alertDialog and window stay set afterwards and isShowing() reports
                            // false through the AlertDialog.
                            alertDialog.dismiss();
                            dialogListener.whichClick(CANCEL);
                        }
                    }
                });
                okTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dialogListener != null) {
                            alertDialog.dismiss();
                            dialogListener.whichClick(OK);
                        }
                    }
                });
                break;
            case DIALOG_FORCE_UPDATE:
                Button updateTv = (Button) window.findViewById(R.id.update_id);
                updateTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dialogListener != null) {
                            alertDialog.dismiss();
                            dialogListener.whichClick(OK);
                        }
                    }
                });
                break;
            case DIALOG_UPDATING:
                // This type has no buttons; the view is kept so setProgress can move it.
                progress = (ImageView) window.findViewById(R.id.progress_id);
                break;
            case DIALOG_UPDATE_FAILED:
                Button nextTimeTv = (Button) window.findViewById(R.id.update_failed_next_time);
                nextTimeTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dialogListener != null) {
                            alertDialog.dismiss();
                            dialogListener.whichClick(CANCEL);
                        }
                    }
                });
                Button restartTv = (Button) window.findViewById(R.id.update_failed_restart);
                restartTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dialogListener != null) {
                            alertDialog.dismiss();
                            dialogListener.whichClick(OK);
                        }
                    }
                });
                break;
            case DIALOG_APP_UPDATE:
                Button umokTv = (Button) window.findViewById(R.id.umeng_update_id_ok);
                Button umcancelTv = (Button) window.findViewById(R.id.umeng_update_id_cancel);
                CheckBox ignoreCb = (CheckBox) window.findViewById(R.id.umeng_update_id_check);
                umcancelTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dialogListener != null) {
                            alertDialog.dismiss();
                            dialogListener.whichClick(CANCEL);
                        }
                    }
                });
                umokTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dialogListener != null) {
                            alertDialog.dismiss();
                            dialogListener.whichClick(OK);
                        }
                    }
                });
                // Any click on the check box closes the dialog and reports THREE; its checked
                // state is not read.
                ignoreCb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dialogListener != null) {
                            alertDialog.dismiss();
                            dialogListener.whichClick(THREE);
                        }
                    }
                });
                break;
            case DIALOG_APP_UPDATE_NO_IGNORE:
                Button noIgnoreOkButton = (Button) window.findViewById(R.id.umeng_update_id_ok);
                Button noIgnoreCancelButton = (Button) window.findViewById(R.id.umeng_update_id_cancel);
                CheckBox noIgnoreCheckBox = (CheckBox) window.findViewById(R.id.umeng_update_id_check);
                // Shares s_update_dialog with DIALOG_APP_UPDATE, so the ignore check box is hidden
                // instead of wired.
                noIgnoreCheckBox.setVisibility(View.GONE);
                noIgnoreCancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dialogListener != null) {
                            alertDialog.dismiss();
                            dialogListener.whichClick(CANCEL);
                        }
                    }
                });
                noIgnoreOkButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dialogListener != null) {
                            alertDialog.dismiss();
                            dialogListener.whichClick(OK);
                        }
                    }
                });
                break;
            case DIALOG_APP_FORCE_UPDATE:
                Button forceOkButton = (Button) window.findViewById(R.id.umeng_update_id_ok);
                Button forceCancelButton = (Button) window.findViewById(R.id.umeng_update_id_cancel);
                // Same shared layout again: the cancel button gets a fixed exit label and the
                // check box is hidden below.
                forceCancelButton.setText("退出应用");
                CheckBox forceCheckBox = (CheckBox) window.findViewById(R.id.umeng_update_id_check);
                forceCheckBox.setVisibility(View.GONE);
                forceCancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dialogListener != null) {
                            alertDialog.dismiss();
                            dialogListener.whichClick(CANCEL);
                        }
                    }
                });
                forceOkButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dialogListener != null) {
                            alertDialog.dismiss();
                            dialogListener.whichClick(OK);
                        }
                    }
                });
                break;
            case DIALOG_CONTENT:
                Button okButton = (Button) window.findViewById(R.id.ok_id);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dialogListener != null) {
                            // The only buttons that read clickNotDismiss; the listener is still
                            // called when the dialog stays open.
                            if (!clickNotDismiss) {
                                alertDialog.dismiss();
                            }
                            dialogListener.whichClick(OK);
                        }
                    }
                });
                break;
            case DIALOG_CONTENT_TWO:
                Button twOkButton = (Button) window.findViewById(R.id.ok_id);
                twOkButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dialogListener != null) {
                            if (!clickNotDismiss) {
                                alertDialog.dismiss();
                            }
                            dialogListener.whichClick(OK);
                        }
                    }
                });
                Button cancelButton = (Button) window.findViewById(R.id.cancel_id);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dialogListener != null) {
                            alertDialog.dismiss();
                            dialogListener.whichClick(CANCEL);
                        }
                    }
                });
                break;
            case DIALOG_LOCATE_ERROR:
                Button locateErrorButton = (Button) window.findViewById(R.id.ok_id);
                locateErrorButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dialogListener != null) {
                            alertDialog.dismiss();
                            dialogListener.whichClick(OK);
                        }
                    }
                });
                Button locateErrorCancelButton = (Button) window.findViewById(R.id.cancel_id);
                locateErrorCancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dialogListener != null) {
                            alertDialog.dismiss();
                            dialogListener.whichClick(CANCEL);
                        }
                    }
                });
                break;
            case DIALOG_REPORT_ERROR:
                Button reportErrorButton = (Button) window.findViewById(R.id.ok_id);
                reportErrorButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dialogListener != null) {
                            alertDialog.dismiss();
                            dialogListener.whichClick(OK);
                        }
                    }
                });
                Button reportErrorCancelButton = (Button) window.findViewById(R.id.cancel_id);
                reportErrorCancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dialogListener != null) {
                            alertDialog.dismiss();
                            dialogListener.whichClick(CANCEL);
                        }
                    }
                });
                break;
            case DIALOG_RESTART_APP:
                Button restartButton = (Button) window.findViewById(R.id.restart_ok_id);
                restartButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dialogListener != null) {
                            alertDialog.dismiss();
                            dialogListener.whichClick(OK);
                        }
                    }
                });
                Button restartCancelButton = (Button) window.findViewById(R.id.restart_cancel_id);
                restartCancelButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (dialogListener != null) {
                            alertDialog.dismiss();
                            dialogListener.whichClick(CANCEL);
                        }
                    }
                });
                break;

            case DIALOG_CLOSE_SHOPS:
                window.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dialogListener != null) {
                            alertDialog.dismiss();
                            dialogListener.whichClick(OK);
                        }
                    }
                });
                break;

            case DIALOG_WEIXIN_SHARE:
                // Centers the window; other types keep the default gravity.
                window.setGravity(Gravity.CENTER);
                window.findViewById(R.id.ok_id).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dialogListener != null) {
                            alertDialog.dismiss();
                            dialogListener.whichClick(OK);
                        }
                    }
                });
                window.findViewById(R.id.cancel_id).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dialogListener != null) {
                            alertDialog.dismiss();
                            dialogListener.whichClick(CANCEL);
                        }
                    }
                });

                // Closes without calling the listener, and works even when no listener is set.
                window.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
                break;
        }
    }

    private int getLayoutId() {
        int layoutId = 0;
        switch (which) {
            case DIALOG_CHANGE_PLACE:
                layoutId = R.layout.dialog_change_place;
                break;
            case DIALOG_FORCE_UPDATE:
                layoutId = R.layout.dialog_force_update;
                break;
            case DIALOG_UPDATING:
                layoutId = R.layout.dialog_updating;
                break;
            case DIALOG_UPDATE_FAILED:
                layoutId = R.layout.dialog_update_failed;
                break;
            case DIALOG_APP_UPDATE:
                // Three update types share this layout; setMyContent tells them apart by hiding or
                // relabeling views.
                layoutId = R.layout.s_update_dialog;
                break;
            case DIALOG_APP_UPDATE_NO_IGNORE:
                layoutId = R.layout.s_update_dialog;
                break;
            case DIALOG_APP_FORCE_UPDATE:
                layoutId = R.layout.s_update_dialog;
                break;
            case DIALOG_CONTENT:
                layoutId = R.layout.dialog_content;
                break;
            case DIALOG_CONTENT_TWO:
                layoutId = R.layout.dialog_content_two_button;
                break;
            case DIALOG_TIPS_NONETWORK:
                layoutId = R.layout.state_network_error_solve_tips;
                break;
            case DIALOG_TIPS_LOCATE_ERROR:
                layoutId = R.layout.state_locate_error_solve_tips;
                break;
            case DIALOG_RESTART_APP:
                layoutId = R.layout.dialog_restart_app;
                break;
            case DIALOG_LOCATE_ERROR:
                layoutId = R.layout.dialog_locate_error;
                break;
            case DIALOG_REPORT_ERROR:
                layoutId = R.layout.dialog_report_error;
                break;

            case DIALOG_CLOSE_SHOPS:
                layoutId = R.layout.dialog_close_shops;
                break;

            case DIALOG_WEIXIN_SHARE:
                layoutId = R.layout.dialog_weixin_share;
                break;
            case DIALOG_COUPON:
                layoutId = R.layout.dialog_coupon;
                break;
        }
        return layoutId;
    }

    public void showFillWidth() {
        // Clears the decor view's padding so the MATCH_PARENT width is not inset. Uses window
        // without a null check, so call it after construction with an Activity and before
        // dismiss().
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    public void setProgress(int progress_num) {
        // A null or finishing Activity dismisses the dialog instead of updating it.
        if (context != null && !context.isFinishing()) {
            // Values outside 0..100, other types and a dismissed dialog are ignored without
            // effect.
            if (progress_num >= 0 && progress_num <= 100 && which == DIALOG_UPDATING && window != null) {
                TextView percent = (TextView) window.findViewById(R.id.progress_tv_id);
                View progressFather = window.findViewById(R.id.progress_father_id);
                int widthNum = progressFather.getWidth();
                percent.setText(progress_num + " %");

                // The indicator moves across 80% of the parent's width, plus a left margin
                // dimension. With width 500px, progress 50 and margin 20px: 500 * 0.8 / 100 * 50 +
                // 20 = 220px. Before layout getWidth() is 0, so only the margin is used.
                float goDistance = (float) (widthNum * 0.8 / 100 * progress_num) +
                        context.getResources().getDimensionPixelSize(R.dimen.dialog_updating_dog_marginLeft);

                ObjectAnimator animatorPrgress = ObjectAnimator
                        .ofFloat(progress, "x", progress.getX(), goDistance);

                AnimatorSet setProgress = new AnimatorSet();
                setProgress.playTogether(animatorPrgress);
                // With zero duration the indicator jumps to the new x at once.
                setProgress.setDuration(0);
                setProgress.start();
            }
        } else {
            dismiss();
        }

    }


    private void setClickNotDismiss(boolean clickNotDismiss) {
        this.clickNotDismiss = clickNotDismiss;
    }


    /**
     * False when no dialog was built, or after dismiss() cleared it.
     */
    public boolean isShowing() {
        if (alertDialog != null) {
            return alertDialog.isShowing();
        }
        return false;
    }

    public void dismiss() {
        // Only a showing dialog is dismissed and cleared; if a button click already hid it, the
        // references stay set.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            alertDialog = null;
            window = null;
            progress = null;
        }
    }
}
