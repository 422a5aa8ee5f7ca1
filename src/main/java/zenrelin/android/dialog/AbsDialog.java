/*
 * Base for the dialog classes: a subclass sets which, returns its layout from getView, wires that
 * layout in setMyContent and reports taps through DialogListener as OK, CANCEL or THREE.
 */
package zenrelin.android.dialog;

import android.app.Activity;
import android.view.Window;

public abstract class AbsDialog {
    public static final int OK = 1;
    public static final int CANCEL = 2;
    public static final int THREE = 3;
    public static final int RES_ID_NULL = 0;
    protected Activity context;
    /**
     * Holds the subclass's dialog type code, not a click result; the two sets of numbers overlap,
     * so DIALOG_FORCE_UPDATE and OK are both 1.
     */
    protected int which;
    protected Window window;
    protected DialogListener dialogListener;

    public void setDialogListener(DialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    protected abstract int getView();

    protected abstract void setMyContent();

    protected abstract void dismiss();

    public interface DialogListener {
        void dismiss();

        /**
         * @param which the value may be one of {@link #OK},{@link #CANCEL},{@link #THREE}
         */
        void whichClick(int which);
    }
}
