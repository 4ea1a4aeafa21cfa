/*
 * Handles the skip dialog buttons of WallEducationFragment. Type 0 closes the dialog and completes
 * the education with true; any other type only closes it. Both act only while the dialog is
 * showing, so a repeated click does nothing.
 */
package learnmore;

import android.view.View;

public final class PopupClickListener implements View.OnClickListener {
    public final int type;
    public final WallEducationFragment owner;

    public PopupClickListener(WallEducationFragment wallEducationFragment, int i) {
        this.type = i;
        this.owner = wallEducationFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                if (this.owner.skipDialog.isShowing()) {
                    this.owner.skipDialog.dismiss();
                    this.owner.completeEducation(true);
                }
                break;
            default:
                if (this.owner.skipDialog.isShowing()) {
                    this.owner.skipDialog.dismiss();
                }
                break;
        }
    }
}
