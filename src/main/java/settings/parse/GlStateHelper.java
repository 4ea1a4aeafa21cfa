package settings.parse;

import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Views of the layout dialog_unable_to_connect_wifi, found by UnableToConnectWifiDialog, which
 * reads only btnGotIt.
 */
public final class GlStateHelper {
    public final Button btnGotIt;

    public GlStateHelper(ConstraintLayout root, Button btnGotIt, TextView textDesc, TextView textTitle) {
        this.btnGotIt = btnGotIt;
    }
}
