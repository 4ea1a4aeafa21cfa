package app.databinding;

import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Views of the layout dialog_update_app, found by AppUpdateDialog.
 */
public final class DialogUpdateAppBinding {
    public final ConstraintLayout root;
    public final TextView factoryLevelErrorTextView;
    public final TextView message;
    public final TextView title;
    public final Button update;

    public DialogUpdateAppBinding(ConstraintLayout root, TextView factoryLevelErrorTextView, TextView message,
                                  TextView title, Button update) {
        this.root = root;
        this.factoryLevelErrorTextView = factoryLevelErrorTextView;
        this.message = message;
        this.title = title;
        this.update = update;
    }

    public ConstraintLayout getRoot() {
        return root;
    }
}
