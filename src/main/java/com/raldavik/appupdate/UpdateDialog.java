/*
 * Builds and shows a custom dialog whose layout and button wiring depend on the kind number passed
 * to the constructor. Construction creates the AlertDialog and shows it at once, then installs the
 * layout from getView and wires the buttons in setMyContent. Setters such as setDialogContent,
 * setTitle and setDialogOkAndCancelButton then fill views, but only for the kinds whose layout has
 * those views. Button clicks close the dialog and report OK or CANCEL through the DialogListener,
 * and setProgress moves an image along a bar for the updating kind.
 */
package com.raldavik.appupdate;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class UpdateDialog {
    /**
     * Codes passed to DialogListener.whichClick: OK for the confirming button, CANCEL for the
     * declining or exit button.
     */
    public static final int OK = 1;
    public static final int CANCEL = 2;
    public static final int THREE = 3;
    private Activity context;
    private View progress;
    private Window window;
    /**
     * Dialog kind from the DIALOG_ constants; it is fixed at construction and read by every switch
     * below.
     */
    private int which;
    private DialogListener dialogListener;
    private AlertDialog alertDialog;
    /**
     * When true, the OK button of the two content kinds reports the click without closing the
     * dialog; the other kinds never read it.
     */
    private boolean clickNotDismiss;

    /**
     * Dialog kinds. The three app update kinds share one layout and differ only in how
     * setMyContent labels and wires their buttons.
     */
    public static final int DIALOG_UPDATING = 2;
    public static final int DIALOG_APP_UPDATE = 4;
    public static final int DIALOG_APP_UPDATE_NO_IGNORE = 5;
    public static final int DIALOG_APP_FORCE_UPDATE = 6;
    public static final int DIALOG_CONTENT = 7;
    public static final int DIALOG_CONTENT_TWO = 8;

    public static final int DIALOG_UPDATE_FAILED = 3;
    /**
     * Read by setDialogContent, so setIsWiFI must be called before it to get the Wi-Fi text
     * instead of the mobile network text.
     */
    private boolean isWiFi = false;

    /**
     * With a null activity nothing is built, which leaves alertDialog and window null.
     */
    public UpdateDialog(Activity context, int which) {
        if (context != null) {
            this.context = context;
            this.which = which;
            init();
        }
    }

    public void setDialogListener(DialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    public void setIsWiFI(boolean isWiFi) {
        this.isWiFi = isWiFi;
    }

    private void init() {
        // A finishing activity gets no dialog at all, so later calls see null references.
        if (context == null || context.isFinishing()) {
            return;
        }
        alertDialog = new AlertDialog.Builder(context).create();
        // The back key cannot close the dialog; it ends only through a button handler or
        // dismiss().
        alertDialog.setCancelable(false);
        if (context != null && !context.isFinishing()) {

            // show() comes before setContentView so that the custom layout replaces the content
            // AlertDialog sets up on first show. As a result, the dialog is already visible when
            // the constructor returns.
            alertDialog.show();
        }
        window = alertDialog.getWindow();
        window.setContentView(getView());
        // Buttons are looked up only after the layout is installed, because findViewById searches
        // the window's current content.
        setMyContent();
    }

    public void setCanceledOnTouchOutside(boolean isCanceledOnTouchOutside) {
        alertDialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
    }

    /**
     * Only the update kinds and the content kinds react; any other kind ignores all three
     * arguments.
     */
    public void setDialogContent(CharSequence content, String versionName, String size) {
        switch (which) {
            case DIALOG_APP_FORCE_UPDATE:
            case DIALOG_APP_UPDATE_NO_IGNORE:
            case DIALOG_APP_UPDATE:
                if (window != null) {
                    TextView contentTV = (TextView) window.findViewById(R.id.update_content);
                    // Empty content hides the text view and puts a fixed fallback title in its
                    // place.
                    if (!TextUtils.isEmpty(content)) {
                        contentTV.setText(content);
                        contentTV.setVisibility(View.VISIBLE);
                    } else {
                        contentTV.setVisibility(View.GONE);
                        TextView title = window.findViewById(R.id.update_title_tv);
                        title.setText("更新内容：全部");
                    }
                    TextView network = window.findViewById(R.id.update_network_tv);
                    if (isWiFi) {
                        network.setText(context.getText(R.string.update_wifi_net));
                    } else {
                        network.setText(context.getText(R.string.update_gprs_net));
                    }
                    TextView versionTV = window.findViewById(R.id.app_version_tv);
                    // An empty name becomes a fixed placeholder; otherwise a fixed suffix is
                    // appended. The result is then formatted into update_app_version_text. For
                    // example, name "2.1" with size "12M" gives the formatted version text, a
                    // space, and update_app_size filled with "12M", while size "" or "0M" adds
                    // nothing.
                    if (TextUtils.isEmpty(versionName)) {
                        versionName = "最新版本";
                    } else {
                        versionName = versionName + "版本";
                    }
                    versionName = context.getString(R.string.update_app_version_text, versionName);
                    if (!TextUtils.isEmpty(size) && !"0M".equals(size)) {
                        versionName = versionName + " " + context.getString(R.string.update_app_size, size);
                    }
                    versionTV.setText(versionName);

                }
                break;
            // Both content kinds only set the text; DIALOG_CONTENT_TWO also makes the view
            // visible.
            case DIALOG_CONTENT:
                if (window != null) {
                    TextView contentTV = (TextView) window.findViewById(R.id.content_id);
                    contentTV.setText(content);
                }
                break;
            case DIALOG_CONTENT_TWO:
                if (window != null) {
                    TextView contentTV = (TextView) window.findViewById(R.id.content_id);
                    contentTV.setText(content);
                    contentTV.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Only the two dismissible update kinds take custom labels; the force update kind keeps the
     * exit label set in setMyContent.
     */
    public void setDialogOkAndCancelButton(String ok, String cancel){
        switch (which){
            case DIALOG_APP_UPDATE:
            case DIALOG_APP_UPDATE_NO_IGNORE:
                if (window != null) {
                    TextView okTV = (TextView) window.findViewById(R.id.update_ok_id);
                    okTV.setText(ok);
                    TextView cancelTV = (TextView) window.findViewById(R.id.update_cancel_id);
                    cancelTV.setText(cancel);
                }
                break;
        }
    }

    /**
     * Each content kind keeps its title in a view with a different id, so the lookup depends on
     * the kind.
     */
    public void setTitle(String title) {
        switch (which) {
            case DIALOG_CONTENT:
                if (window != null) {
                    TextView titleTV = (TextView) window.findViewById(R.id.content_title);
                    titleTV.setText(title);
                }
                break;
            case DIALOG_CONTENT_TWO:
                if (window != null) {
                    TextView titleTV = (TextView) window.findViewById(R.id.title_id);
                    titleTV.setText(title);
                }
                break;
        }
    }

    /**
     * Wires click handlers for the current kind. Each handler does nothing, not even dismiss,
     * while dialogListener is null. Otherwise it closes the dialog before calling whichClick,
     * except where clickNotDismiss applies.
     */
    private void setMyContent() {
        switch (which) {
            case DIALOG_APP_FORCE_UPDATE:
                Button ok2 = (Button) window.findViewById(R.id.update_ok_id);
                Button cancel2 = (Button) window.findViewById(R.id.update_cancel_id);
                // Force update replaces the cancel label with a fixed exit label; clicking it
                // still reports CANCEL.
                cancel2.setText("退出应用");
                cancel2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialogListener != null) {
                            alertDialog.dismiss();
                            dialogListener.whichClick(CANCEL);
                        }
                    }
                });
                ok2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialogListener != null) {
                            alertDialog.dismiss();
                            dialogListener.whichClick(OK);
                        }
                    }
                });
                break;
            case DIALOG_CONTENT:
                Button ok = (Button) window.findViewById(R.id.ok_id);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialogListener != null) {
                            // With clickNotDismiss set, the listener still gets OK but the dialog
                            // stays open.
                            if (!clickNotDismiss) {
                                alertDialog.dismiss();
                            }
                            dialogListener.whichClick(OK);
                        }
                    }
                });
                break;
            case DIALOG_CONTENT_TWO:
                Button ok1 = (Button) window.findViewById(R.id.ok_id);
                ok1.setOnClickListener(new View.OnClickListener() {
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
                Button cancel = (Button) window.findViewById(R.id.cancel_id);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialogListener != null) {
                            alertDialog.dismiss();
                            dialogListener.whichClick(CANCEL);
                        }
                    }
                });
                break;
            case DIALOG_UPDATING:
                // The updating kind wires no buttons; it only keeps the image that setProgress
                // moves.
                progress = (ImageView) window.findViewById(R.id.progress_id);
                break;
            case DIALOG_APP_UPDATE_NO_IGNORE:
                Button ok3 = (Button) window.findViewById(R.id.update_ok_id);
                Button cancel3 = (Button) window.findViewById(R.id.update_cancel_id);
                cancel3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialogListener != null) {
                            alertDialog.dismiss();
                            dialogListener.whichClick(CANCEL);
                        }
                    }
                });
                ok3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialogListener != null) {
                            alertDialog.dismiss();
                            dialogListener.whichClick(OK);
                        }
                    }
                });

                break;
            case DIALOG_APP_UPDATE:
                Button ok4 = (Button) window.findViewById(R.id.update_ok_id);
                Button cancel4 = (Button) window.findViewById(R.id.update_cancel_id);
                cancel4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialogListener != null) {
                            alertDialog.dismiss();
                            dialogListener.whichClick(CANCEL);
                        }
                    }
                });
                ok4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialogListener != null) {
                            alertDialog.dismiss();
                            dialogListener.whichClick(OK);
                        }
                    }
                });

                break;
            case DIALOG_UPDATE_FAILED:
                // Failed kind: the next-time button reports CANCEL and the restart button reports
                // OK.
                Button next = (Button) window.findViewById(R.id.update_failed_next_time);
                next.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialogListener != null) {
                            alertDialog.dismiss();
                            dialogListener.whichClick(CANCEL);
                        }
                    }
                });
                Button restart = (Button) window.findViewById(R.id.update_failed_restart);
                restart.setOnClickListener(new View.OnClickListener() {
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
    }

    /**
     * Maps the kind to its layout resource, or to 0 for an unknown kind.
     */
    private int getView() {
        switch (which) {
            case DIALOG_APP_FORCE_UPDATE:
            case DIALOG_APP_UPDATE:
            case DIALOG_APP_UPDATE_NO_IGNORE:
                return R.layout.update_main_dialog;
            case DIALOG_UPDATE_FAILED:
                return R.layout.update_failed_dialog;
            case DIALOG_UPDATING:
                return R.layout.updating_dialog;
            case DIALOG_CONTENT:
                return R.layout.update_dialog_content;
            case DIALOG_CONTENT_TWO:
                return R.layout.update_dialog_content_two_button;
        }
        return 0;
    }

    /**
     * Needs window, so call it after construction. Zeroing the decor padding and setting a
     * MATCH_PARENT width makes the dialog span the screen width at its content height.
     */
    public void showFillWidth() {
        View view = window.getDecorView();
        // 去掉dialog默认的padding
        view.setPadding(0, 0, 0, 0);
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

    }

    /**
     * If the activity is finishing, the dialog is closed instead. Values outside 0..100, other
     * kinds and a dismissed dialog are all ignored.
     */
    public void setProgress(int progressInt) {
        if (context == null || context.isFinishing()) {
            dismiss();
            return;
        }
        if (progressInt < 0 || progressInt > 100 || which != DIALOG_UPDATING || window == null) {
            return;
        }
        TextView progressTV = (TextView) window.findViewById(R.id.progress_tv_id);
        View line = window.findViewById(R.id.progress_father_id);
        // The bar width is read at call time; before layout it is 0, so the image stays at the
        // margin.
        int width = line.getWidth();
        progressTV.setText(progressInt + " %");
        // Example: a bar width of 500 px and progressInt 50 give 500 * 0.8 / 100 * 50 = 200, and
        // the left margin dimension is then added to get the target x.
        double distance = (float) (width * 0.8 / 100.0 * progressInt);//0.8为预留的边距
        float position = (float) distance + context.getResources().getDimensionPixelSize(R.dimen.dialog_updating_dog_marginLeft);
        ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(progress, "x", progress.getX(), position);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(objectAnimatorX);
        // With zero duration, the image jumps straight to the new x on each call.
        animatorSet.setDuration(0);
        animatorSet.start();

    }

    /**
     * Sets the flag read by the OK handlers of the two content kinds.
     */
    private void setClickNotDismiss(boolean not) {
        clickNotDismiss = not;
    }
    /**
     * Returns false once dismiss() has cleared alertDialog, or if the dialog was never built.
     */
    public boolean isShowing() {
        if(alertDialog != null){
            return alertDialog.isShowing();
        }else{
            return false;
        }
    }
    /**
     * References are cleared only while the dialog is showing, so a second call does nothing.
     * Button handlers call alertDialog.dismiss() directly and leave the references set.
     */
    public void dismiss(){
        if(alertDialog != null && alertDialog.isShowing()){
            alertDialog.dismiss();
            alertDialog = null;
            window = null;
            progress = null;
        }
    }

    /**
     * Receives OK or CANCEL from button clicks; the parameter holds the click code, not the dialog
     * kind.
     */
    public interface DialogListener {
        void whichClick(int which);
    }
}
