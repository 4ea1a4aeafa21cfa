package settings.parse;

import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Views of the layout dialog_unable_to_connect_wifi, found by UnableToConnectWifiDialog.
 */
public final class GlStateHelper {
    public final ConstraintLayout root;
    public final Button btnGotIt;
    public final TextView textDesc;
    public final TextView textTitle;

    public GlStateHelper(ConstraintLayout root, Button btnGotIt, TextView textDesc, TextView textTitle) {
        this.root = root;
        this.btnGotIt = btnGotIt;
        this.textDesc = textDesc;
        this.textTitle = textTitle;
    }

    public ConstraintLayout getRoot() {
        return root;
    }
}
