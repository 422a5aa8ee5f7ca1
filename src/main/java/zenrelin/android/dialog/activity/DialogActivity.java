/*
 * Shows a screen whose layout resource id comes from the FLAG_WHICH_DIALOG intent extra, stretched
 * to fill the window.
 */
package zenrelin.android.dialog.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import zenrelin.android.dialog.AbsDialog;

public class DialogActivity extends Activity {
    public static final String FLAG_WHICH_PRESENTER = "which_presenter";
    public static final String FLAG_WHICH_DIALOG = "which_dialog";

    private AbsDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        // -1 marks a missing extra; a missing intent or layout id closes the activity before any
        // view is set.
        int layout = intent.getIntExtra(FLAG_WHICH_DIALOG, -1);
        if (layout == -1) {
            finish();
            return;
        }
        setContentView(layout);
        // Sizing the window after setContentView makes the layout cover the full width and height.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }
}
