/*
 * Builds a non-cancelable AlertDialog whose window content is one of several layouts, chosen by
 * the integer type given to the constructor. The constructor stores the activity and type, and
 * init creates and shows the dialog, installs the layout from getView and calls setMyContent to
 * attach click handlers for that type. Each handler reports OK, CANCEL or THREE to the
 * DialogListener, and clicks are ignored until a listener is set. The content, title, button-text
 * and progress setters act only for the types whose layouts hold the matching views, and they do
 * nothing once dismiss() has cleared window.
 */
package zenrelin.android.dialog;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class SDialog extends AbsDialog {

    /**
     * Type codes for which: getView maps each one to a layout and setMyContent wires that layout's
     * views. The codes run 0 to 12 and 100 to 102, and getView returns RES_ID_NULL for any other
     * value.
     */
    public static final int DIALOG_CHANGE_PLACE = 0;
    public static final int DIALOG_FORCE_UPDATE = 1;
    /*正在升级*/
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
    /*获取不到网络时，展示解决方案*/
    public static final int DIALOG_TIPS_NONETWORK = 100;
    public static final int DIALOG_TIPS_LOCATE_ERROR = 101;
    public static final int DIALOG_RESTART_APP = 102;
    private TextView dialogContent;
    private AlertDialog alertDialog;
    /**
     * When true, OK in DIALOG_CONTENT and DIALOG_CONTENT_TWO reports the click but leaves the
     * dialog open; it starts false and changes only through the private setter.
     */
    private boolean clickNotDismiss;
    /**
     * Moving marker of DIALOG_UPDATING, looked up in setMyContent and slid by setProgress; it
     * stays null for every other type.
     */
    private View progress;
    private TextView title;

    /**
     * A null activity leaves every field unset and builds no dialog, so isShowing then returns
     * false.
     */
    public SDialog(Activity context, int which) {
        if (context != null) {
            this.context = context;
            this.which = which;
            init();
        }

    }

    private void init() {
        alertDialog = new AlertDialog.Builder(context).create();
        // Not cancelable, so the back key does not close it; only the wired buttons or dismiss()
        // do.
        alertDialog.setCancelable(false);
        // Showing is skipped for an activity that is already finishing.
        if (context != null && !context.isFinishing()) {
            alertDialog.show();
        }
        // The layout is set after show() because AlertDialog installs its own content when it is
        // first shown; setting the window content afterwards replaces that content instead of
        // being overwritten by it.
        window = alertDialog.getWindow();
        window.setContentView(getView());

        // Runs last because it looks up views in the layout that was just installed.
        setMyContent();

    }

    /**
     * Passes straight to the AlertDialog, so it needs a dialog built by the constructor, which
     * requires a non-null activity.
     */
    public void setCanceledOnTouchOutside(boolean b) {
        alertDialog.setCanceledOnTouchOutside(b);
    }

    /**
     * Writes the text into the body view of the current type's layout. Unlisted types are ignored,
     * and so is every call after dismiss() has nulled window.
     */
    public void setDialogContent(CharSequence content) {
        switch (which) {
            case DIALOG_CONTENT:
                if (window != null) {
                    ((TextView) window.findViewById(R.id.content_id)).setText(content);
                }
                break;
            case DIALOG_CONTENT_TWO:
                if (window != null) {
                    TextView tv = (TextView) window.findViewById(R.id.content_id);
                    tv.setText(content);
                    // This layout's body is also made visible; DIALOG_CONTENT only gets its text
                    // set.
                    tv.setVisibility(View.VISIBLE);
                }
                break;
            // The three update types share one layout, so they share one content view.
            case DIALOG_APP_FORCE_UPDATE:
            case DIALOG_APP_UPDATE_NO_IGNORE:
            case DIALOG_APP_UPDATE:
                if (window != null) {
                    TextView contentTV = (TextView) window.findViewById(R.id.umeng_update_content);
                    contentTV.setText(content);
                }
                break;

            case DIALOG_CLOSE_SHOPS:
                if (window != null) {
                    TextView contentTV = (TextView) window.findViewById(R.id.close_shops_content);
                    contentTV.setText(content);
                }
                break;
        }
    }

    /**
     * Relabels the two update buttons. DIALOG_APP_FORCE_UPDATE is not listed, so its cancel label
     * set in setMyContent stays as it is.
     */
    public void setDialogOkAndCancelButton(String ok, String cancel) {
        switch (which) {
            case DIALOG_APP_UPDATE_NO_IGNORE:
            case DIALOG_APP_UPDATE:
                if (window != null) {
                    TextView okTV = (TextView) window.findViewById(R.id.umeng_update_id_ok);
                    okTV.setText(ok);
                    TextView cancelTV = (TextView) window.findViewById(R.id.umeng_update_id_cancel);
                    cancelTV.setText(cancel);
                }
                break;
        }
    }


    /**
     * DIALOG_CONTENT keeps its title under a different view id from the two other titled layouts.
     */
    public void setTitle(String value) {
        switch (which) {
            case DIALOG_CONTENT:
                if (window != null) {
                    ((TextView) window.findViewById(R.id.content_title)).setText(value);
                }
                break;
            case DIALOG_CONTENT_TWO:
                if (window != null) {
                    ((TextView) window.findViewById(R.id.title_id)).setText(value);
                }
                break;
            case DIALOG_WEIXIN_SHARE:
                if (window != null) {
                    ((TextView) window.findViewById(R.id.title_id)).setText(value);
                }
                break;
        }
    }

    /**
     * Attaches click handlers for the current type. With a listener set, each handler closes the
     * AlertDialog and then calls whichClick, so the listener runs after the dialog is gone.
     * Without a listener a tap does nothing, and the non-cancelable dialog stays up. Handlers
     * close through alertDialog.dismiss() rather than this class's dismiss(), so window and the
     * other fields are kept and the setters still reach the views afterwards.
     */
    protected void setMyContent() {
        switch (which) {
            // The tips layouts get no handlers here.
            case DIALOG_TIPS_NONETWORK:
            case DIALOG_TIPS_LOCATE_ERROR:
                break;
            case DIALOG_CHANGE_PLACE:
                Button ok = (Button) window.findViewById(R.id.ok_id);
                Button cancel = (Button) window.findViewById(R.id.cancel_id);
                cancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (dialogListener != null) {
                            alertDialog.dismiss();
                            dialogListener.whichClick(CANCEL);
                        }
                    }
                });
                ok.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (dialogListener != null) {
                            alertDialog.dismiss();
                            dialogListener.whichClick(OK);
                        }
                    }
                });
                break;
            // Of the three update variants, only this one keeps the checkbox visible; tapping it
            // closes the dialog and reports THREE.
            case DIALOG_APP_UPDATE: {
                Button ok1 = (Button) window.findViewById(R.id.umeng_update_id_ok);
                Button cancel1 = (Button) window.findViewById(R.id.umeng_update_id_cancel);
                CheckBox ingore = (CheckBox) window.findViewById(R.id.umeng_update_id_check);
                cancel1.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (dialogListener != null) {
                            alertDialog.dismiss();
                            dialogListener.whichClick(CANCEL);
                        }
                    }
                });
                ok1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialogListener != null) {
                            alertDialog.dismiss();
                            dialogListener.whichClick(OK);
                        }
                    }
                });
                ingore.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (dialogListener != null) {
                            alertDialog.dismiss();
                            dialogListener.whichClick(THREE);
                        }
                    }
                });
                break;
            }
            // Same wiring as DIALOG_APP_UPDATE but with the checkbox hidden, so only OK and CANCEL
            // can be reported.
            case DIALOG_APP_UPDATE_NO_IGNORE: {
                Button okNI = (Button) window.findViewById(R.id.umeng_update_id_ok);
                Button cancelNI = (Button) window.findViewById(R.id.umeng_update_id_cancel);
                CheckBox checkNI = (CheckBox) window.findViewById(R.id.umeng_update_id_check);
                checkNI.setVisibility(View.GONE);
                cancelNI.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (dialogListener != null) {
                            alertDialog.dismiss();
                            dialogListener.whichClick(CANCEL);
                        }
                    }
                });
                okNI.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialogListener != null) {
                            alertDialog.dismiss();
                            dialogListener.whichClick(OK);
                        }
                    }
                });
                break;
            }
            // Hides the checkbox and replaces the cancel label with fixed text.
            // setDialogOkAndCancelButton skips this type, so that label cannot be changed later.
            case DIALOG_APP_FORCE_UPDATE: {
                Button okF = (Button) window.findViewById(R.id.umeng_update_id_ok);
                Button cancelF = (Button) window.findViewById(R.id.umeng_update_id_cancel);
                cancelF.setText("\u9000\u51fa\u5e94\u7528");
                CheckBox checkF = (CheckBox) window.findViewById(R.id.umeng_update_id_check);
                checkF.setVisibility(View.GONE);
                cancelF.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (dialogListener != null) {
                            alertDialog.dismiss();
                            dialogListener.whichClick(CANCEL);
                        }
                    }
                });
                okF.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialogListener != null) {
                            alertDialog.dismiss();
                            dialogListener.whichClick(OK);
                        }
                    }
                });
                break;
            }
            // A single button, so OK is the only code this type reports.
            case DIALOG_FORCE_UPDATE:
                Button update = (Button) window.findViewById(R.id.update_id);
                update.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (dialogListener != null) {
                            alertDialog.dismiss();
                            dialogListener.whichClick(OK);
                        }
                    }
                });
                break;
            // No handlers: this type is driven by setProgress and closed through dismiss().
            case DIALOG_UPDATING:
                // The cast requires the layout's view to be an ImageView, even though the field is
                // a plain View.
                progress = (ImageView) window.findViewById(R.id.progress_id);

                break;
            // "Next time" reports CANCEL and "restart" reports OK.
            case DIALOG_UPDATE_FAILED:

                Button nextTime = (Button) window.findViewById(R.id.update_failed_next_time);
                Button restart = (Button) window.findViewById(R.id.update_failed_restart);
                nextTime.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (dialogListener != null) {
                            alertDialog.dismiss();
                            dialogListener.whichClick(CANCEL);
                        }
                    }
                });
                restart.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (dialogListener != null) {
                            alertDialog.dismiss();
                            dialogListener.whichClick(OK);
                        }
                    }
                });
                break;
            // OK honours clickNotDismiss: the listener is told of the click either way, but the
            // dialog closes only while the flag is false.
            case DIALOG_CONTENT:
                Button ok2 = (Button) window.findViewById(R.id.ok_id);
                ok2.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (dialogListener != null) {
                            if (!clickNotDismiss) {
                                alertDialog.dismiss();
                            }
                            dialogListener.whichClick(OK);
                        }
                    }
                });
                break;
            // OK honours clickNotDismiss as in DIALOG_CONTENT, while cancel always closes the
            // dialog.
            case DIALOG_CONTENT_TWO:
                Button ok3 = (Button) window.findViewById(R.id.ok_id);
                ok3.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (dialogListener != null) {
                            if (!clickNotDismiss) {
                                alertDialog.dismiss();
                            }
                            dialogListener.whichClick(OK);
                        }
                    }
                });
                Button cancel2 = (Button) window.findViewById(R.id.cancel_id);
                cancel2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialogListener != null) {
                            alertDialog.dismiss();
                            dialogListener.whichClick(CANCEL);
                        }
                    }
                });
                break;
            // Same OK and CANCEL wiring as DIALOG_CHANGE_PLACE, on this type's own layout.
            case DIALOG_LOCATE_ERROR:
                Button ok4 = (Button) window.findViewById(R.id.ok_id);
                ok4.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialogListener != null) {
                            alertDialog.dismiss();
                            dialogListener.whichClick(OK);
                        }
                    }
                });
                Button cancel4 = (Button) window.findViewById(R.id.cancel_id);
                cancel4.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialogListener != null) {
                            alertDialog.dismiss();
                            dialogListener.whichClick(CANCEL);
                        }
                    }
                });
                break;
            // Same two-button wiring as DIALOG_LOCATE_ERROR, on this type's own layout.
            case DIALOG_REPORT_ERROR:
                Button ok5 = (Button) window.findViewById(R.id.ok_id);
                ok5.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialogListener != null) {
                            alertDialog.dismiss();
                            dialogListener.whichClick(OK);
                        }
                    }
                });
                Button cancel5 = (Button) window.findViewById(R.id.cancel_id);
                cancel5.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialogListener != null) {
                            alertDialog.dismiss();
                            dialogListener.whichClick(CANCEL);
                        }
                    }
                });
                break;
            case DIALOG_WEIXIN_SHARE:
                // Anchors the dialog window to the bottom of the screen.
                window.setGravity(Gravity.BOTTOM);
                window.findViewById(R.id.ok_id).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialogListener != null) {
                            alertDialog.dismiss();
                            dialogListener.whichClick(OK);
                        }
                    }
                });
                window.findViewById(R.id.cancel_id).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialogListener != null) {
                            alertDialog.dismiss();
                            dialogListener.whichClick(CANCEL);
                        }
                    }
                });
                // The close view dismisses even without a listener and reports no code, so the
                // listener never learns of this close.
                window.findViewById(R.id.close).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
                break;
            case DIALOG_CLOSE_SHOPS:
                // Looked up as a plain View, so any clickable view type works here; it is the only
                // view wired and it reports OK.
                View ok6 = window.findViewById(R.id.ok_button);
                ok6.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialogListener != null) {
                            alertDialog.dismiss();
                            dialogListener.whichClick(OK);
                        }
                    }
                });
                break;
            // Two buttons under their own ids, reporting OK and CANCEL.
            case DIALOG_RESTART_APP:
                Button ok6_1 = (Button) window.findViewById(R.id.restart_ok_id);
                ok6_1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialogListener != null) {
                            alertDialog.dismiss();
                            dialogListener.whichClick(OK);
                        }
                    }
                });
                Button cancel6 = (Button) window.findViewById(R.id.restart_cancel_id);
                cancel6.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialogListener != null) {
                            alertDialog.dismiss();
                            dialogListener.whichClick(CANCEL);
                        }
                    }
                });

                break;
        }

    }


    /**
     * Maps which to a layout id. The three update types share one layout and differ only in
     * setMyContent, and an unknown type returns RES_ID_NULL instead of a layout.
     */
    protected int getView() {
        Integer resId;
        switch (which) {
            case DIALOG_TIPS_NONETWORK:
                resId = R.layout.state_network_error_solve_tips;
                break;
            case DIALOG_TIPS_LOCATE_ERROR:
                resId = R.layout.state_locate_error_solve_tips;
                break;
            case DIALOG_CHANGE_PLACE:
                resId = R.layout.dialog_change_place;
                break;
            case DIALOG_UPDATE_FAILED:
                resId = R.layout.dialog_update_failed;
                break;
            case DIALOG_UPDATING:
                resId = R.layout.dialog_updating;
                break;
            case DIALOG_FORCE_UPDATE:
                resId = R.layout.dialog_force_update;
                break;
            case DIALOG_APP_FORCE_UPDATE:
                resId = R.layout.s_update_dialog;
                break;
            case DIALOG_APP_UPDATE:
                resId = R.layout.s_update_dialog;
                break;
            case DIALOG_APP_UPDATE_NO_IGNORE:
                resId = R.layout.s_update_dialog;
                break;
            case DIALOG_CONTENT:
                resId = R.layout.dialog_content;
                break;
            case DIALOG_CONTENT_TWO:
                resId = R.layout.dialog_content_two_button;
                break;
            case DIALOG_LOCATE_ERROR:
                resId = R.layout.dialog_locate_error;
                break;
            case DIALOG_REPORT_ERROR:
                resId = R.layout.dialog_report_error;
                break;
            case DIALOG_WEIXIN_SHARE:
                resId = R.layout.dialog_weixin_share;
                break;
            case DIALOG_CLOSE_SHOPS:
                resId = R.layout.dialog_close_shops;
                break;
            case DIALOG_RESTART_APP:
                resId = R.layout.dialog_restart_app;
                break;
            default:
                return RES_ID_NULL;
        }
        return resId;
    }

    /**
     * Stretches the dialog across the screen: clearing the decor view's padding removes the
     * default inset, the width becomes MATCH_PARENT and the height wraps the content. It uses
     * window, which dismiss() sets to null.
     */
    @SuppressWarnings("deprecation")
    public void showFillWidth() {
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
    }

    /**
     * Shows the percentage and moves the DIALOG_UPDATING marker. If the activity is missing or
     * finishing, the dialog is closed instead. A percent outside 0 to 100, any other type or a
     * cleared window makes the call return without doing anything.
     */
    public void setProgress(int percent) {
        if (context == null || context.isFinishing()) {
            dismiss();
            return;
        }
        if ((percent < 0 || percent > 100) || which != DIALOG_UPDATING || window == null) {
            return;
        }

        TextView progressText = (TextView) window.findViewById(R.id.progress_tv_id);
        View progressLayout = window.findViewById(R.id.progress_father_id);
        // The width comes from the laid-out container, so it is 0 before the first layout pass,
        // and the marker then moves only to the margin.
        int progressWidth = progressLayout.getWidth();
        progressText.setText(percent + " %");
        // The marker travels across 80% of the container, offset by a fixed left margin. With a
        // width of 500 px and percent 50, 500 * 0.8 / 100 * 50 = 200, so x becomes 200 px plus the
        // margin.
        final float px = (float) (progressWidth * 0.8 / 100 * percent) +
                context.getResources().getDimensionPixelSize(R.dimen.dialog_updating_dog_marginLeft);

        // Animates from the marker's current x to the target; the zero duration set below makes
        // the move happen at once.
        ObjectAnimator animator = ObjectAnimator.ofFloat(progress, "x", progress.getX(), px);

        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(animator);
        animSet.setDuration(0);
        animSet.start();
    }

    /**
     * Private, so only code in this class can keep the content dialogs open after OK.
     */
    private void setClickNotDismiss(boolean notDismiss) {
        this.clickNotDismiss = notDismiss;
    }

    /**
     * False when the constructor got no activity, after a button has closed the dialog, or after
     * dismiss() has released it.
     */
    public boolean isShowing() {
        if (alertDialog != null) {
            return alertDialog.isShowing();
        }
        return false;
    }

    /**
     * Only a showing dialog is closed and released, and releasing window makes the content, title,
     * button-text and progress setters do nothing from then on. A dialog already closed by one of
     * its buttons is not showing, so this call leaves its fields in place.
     */
    public void dismiss() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            alertDialog = null;
            window = null;
            progress = null;
        }
    }

}
