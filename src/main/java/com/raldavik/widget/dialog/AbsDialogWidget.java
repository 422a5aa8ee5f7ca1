/*
 * Base for dialogs whose content view comes from a subclass layout. On the first show, onCreate
 * inflates getContentLayoutId(), installs it, then passes the window to setupContentView so the
 * subclass can look up its views. Title and content strings and a click listener are only stored
 * here, for subclasses to use. A dismiss listener set from outside is wrapped so the protected
 * onDismiss hook runs after it.
 */
package com.raldavik.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

public abstract class AbsDialogWidget extends Dialog {

    /**
     * Null until setOnClickListener is called; the interface below reports a flag such as OK or
     * CANCEL together with a string.
     */
    protected DialogClickListener dialogListener;

    /**
     * 确定按钮
     */
    public static final int OK = 1;
    /**
     * 取消按钮
     */
    public static final int CANCEL = 2;

    protected String mTitle;
    protected String mContent;
    protected View mContentView;

    protected DialogInterface.OnDismissListener mDismissListenerWrapper;

    public AbsDialogWidget(Context context) {
        super(context);
    }


    public AbsDialogWidget(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected AbsDialogWidget(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    // Called after the registered dismiss listener; subclasses may override.
    protected void onDismiss(DialogInterface dialog) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating with a null parent means the root's layout_ attributes are not applied by a
        // parent. The view is kept in mContentView so subclasses can reach it later.
        mContentView = LayoutInflater.from(getContext()).inflate(getContentLayoutId(), null);
        setContentView(mContentView);
        // Must come after setContentView, or window.findViewById in subclasses would find nothing.
        setupContentView(getWindow());
        setCanceledOnTouchOutside(true);
    }

    public void setOnClickListener(DialogClickListener listener){
        this.dialogListener = listener;
    }

    /**
     * This overloads Dialog.setTitle(CharSequence) and does not set the window title; a null
     * argument keeps the previous value.
     */
    public void setTitle(String title){
        if(title == null){
            return;
        }
        mTitle = title;
    }

    public void setContent(String content){
        if(content == null){
            return;
        }
        mContent = content;
    }

    @Override
    public void setOnDismissListener(@Nullable OnDismissListener listener) {
        // A null listener still installs the wrapper, so the onDismiss hook also runs when there
        // is no outside listener.
        mDismissListenerWrapper = new DismissListenerWrapper(listener);
        super.setOnDismissListener(mDismissListenerWrapper);
    }

    public interface DialogClickListener{
        void onClick(int flag, String content);
    }

    public abstract int getContentLayoutId();

    public abstract void setupContentView(Window window);

    /**
     * Runs the outside listener first, then the hook, on every dismiss.
     */
    private class DismissListenerWrapper implements DialogInterface.OnDismissListener {
        DialogInterface.OnDismissListener mOnDismissListener;
        DismissListenerWrapper(DialogInterface.OnDismissListener onDismissListener) {
            mOnDismissListener = onDismissListener;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            if (mOnDismissListener != null) {
                mOnDismissListener.onDismiss(dialog);
            }
            AbsDialogWidget.this.onDismiss(dialog);
        }
    }
}
