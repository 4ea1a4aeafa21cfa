/*
 * Holds the views of a restart-app dialog layout, which its caller finds and passes in. The
 * constructor only stores them and does no lookup or null check.
 */
package dialogbindings;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Views of the layout dialog_restart_app, found by RestartAppDialog.
 */
public final class DeleteYourAccountFragmentBinding {
    public final LinearLayout root;
    public final Button acceptAndRestartBtn;
    public final TextView cableConnectionMessage;
    /**
     * declineBtn is typed as a TextView, so a Button can also be passed here, since Button extends
     * TextView.
     */
    public final TextView declineBtn;
    public final LinearLayout simLayout;

    public DeleteYourAccountFragmentBinding(LinearLayout root, Button acceptAndRestartBtn, TextView cableConnectionMessage,
                                            TextView declineBtn, LinearLayout simLayout) {
        this.root = root;
        this.acceptAndRestartBtn = acceptAndRestartBtn;
        this.cableConnectionMessage = cableConnectionMessage;
        this.declineBtn = declineBtn;
        this.simLayout = simLayout;
    }
}
