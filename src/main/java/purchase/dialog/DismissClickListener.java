/*
 * Click handler for the error dialog's close button; it dismisses the error dialog, then also the
 * tooltip dialog when one exists and the fragment is resumed.
 */
package purchase.dialog;

import android.view.View;

import com.cyteria.ixlanor.ai.plumbing.presentation.tooltip.TooltipDialog;

public final class DismissClickListener implements View.OnClickListener {

    public final LevelPurchaseDialog dialog;

    public DismissClickListener(LevelPurchaseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        LevelPurchaseDialog levelPurchaseDialog = dialog;
        {
            levelPurchaseDialog.errorDialog.dismiss();
            TooltipDialog tooltipDialog = levelPurchaseDialog.tooltipDialog;
            if (tooltipDialog != null) {
                // Only dismisses while resumed, so a paused or stopped fragment keeps its tooltip.
                if (levelPurchaseDialog.isResumed()) {
                    levelPurchaseDialog.tooltipDialog.dismiss();
                }
            }
        }
    }
}
