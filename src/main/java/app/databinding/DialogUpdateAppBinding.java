package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Views of the layout dialog_update_app, found by AppUpdateDialog; only the ones it reads are kept.
 */
public final class DialogUpdateAppBinding {
    public final TextView factoryLevelErrorTextView;
    public final Button update;

    public DialogUpdateAppBinding(View root, TextView factoryLevelErrorTextView, View message, View title,
                                  Button update) {
        this.factoryLevelErrorTextView = factoryLevelErrorTextView;
        this.update = update;
    }
}
