/*
 * One click listener serves many screens: the action code from the constructor picks both what
 * target is cast to and what the click does. Actions 0 and 1 open the guidance education dialog, 2
 * and 3 close a dialog, and 4 refreshes a benchmark label. Actions 5 and 6 scroll the tapped
 * scan-mode item into place, 7 forwards to a tip listener, and any other code presses back on the
 * activity. A target of the wrong type for its code throws a ClassCastException on the click.
 */
package guidance;

import android.content.Context;
import android.util.Pair;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyteria.ixlanor.ai.plumbing.R;

import app.account2.DeleteAccountStepThreeFragment;
import app.login.LoginFragment;
import app.scanner.InfiniteScanModeAdapter;
import app.scanner.LinearScanModeAdapter;
import app.scanner.ResultsFragment;
import app.scanner.ScanView;
import app.tips.TipOfTheWeekAdapter;
import app.base.BaseFragmentActivity;

public final class ClickActionListener implements View.OnClickListener {
    public final Object target;
    public final int action;

    public ClickActionListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        int pos;
        switch (action) {
            case 0:
                // Both overlay actions reach the same listener, either directly from an
                // OverlayController or through an OverlayHandler's outer controller. The listener
                // is assumed to be a GuidanceController, and pending is set only after the dialog
                // has been asked to show. With no listener the click does nothing.
                OverlayController.OverlayListener listener = ((OverlayController) target).listener;
                if(listener != null) {
                    GuidanceController controller = (GuidanceController) listener;
                    controller.showEducationDialog();
                    controller.pending = true;
                }
                break;
            case 1:
                OverlayController.OverlayListener listener2 = ((OverlayController.OverlayHandler) target).outer.listener;
                if(listener2 != null) {
                    GuidanceController controller = (GuidanceController) listener2;
                    controller.showEducationDialog();
                    controller.pending = true;
                }
                break;
            case 2:
                LoginFragment loginFragment = (LoginFragment) target;
                if(loginFragment.getDialog() != null) {
                    loginFragment.getDialog().dismiss();
                }
                break;
            case 3:
                DeleteAccountStepThreeFragment fragment = (DeleteAccountStepThreeFragment) target;
                fragment.dismissDialog();
                break;
            case 4:
                ResultsFragment outer = (ResultsFragment) target;
                Pair<Double, Integer> targetResults2 = ((ScanView) outer.presenter).getBenchmarkStats();
                // String.format uses the default locale, so an average of 12.3456 with a count of
                // 7 gives "<title> : 12.35 | TF: 7" in English. Other locales may print a comma as
                // the decimal separator.
                String text = String.format("%s : %.2f | TF: %d", outer.getString(R.string.update_average_button_title), targetResults2.first, targetResults2.second);
                (outer.averageView).setText(text);
                break;
            case 5:
                InfiniteScanModeAdapter infAdapterOuter = (InfiniteScanModeAdapter) target;
                RecyclerView rv = infAdapterOuter.recyclerView;
                int childAdapterPosition = rv.getChildAdapterPosition(v);
                int firstVisible = ((LinearLayoutManager) rv.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                int lastVisible = ((LinearLayoutManager) rv.getLayoutManager()).findLastCompletelyVisibleItemPosition();
                View anchor = rv.getLayoutManager().findViewByPosition(infAdapterOuter.findCenterPosition());
                // Clicks are ignored on items that are not completely on screen, and also when the
                // centre position has no laid-out view.
                if (childAdapterPosition < firstVisible || childAdapterPosition > lastVisible || anchor == null) {/*no need to handle, item is not visible*/}
                else {
                    int[] anchorCenter = new int[2];
                    anchor.getLocationOnScreen(anchorCenter);
                    int[] clickedViewCoordinates = new int[2];
                    v.getLocationOnScreen(clickedViewCoordinates);
                    // Both arrays hold top-left screen coordinates, so dx is the horizontal gap
                    // between the clicked item and the centre item. For example, a clicked item at
                    // x 540 with the centre item at 300 scrolls the list by 240 pixels, moving the
                    // item into the centre slot.
                    final int dx = clickedViewCoordinates[0] - anchorCenter[0];
                    rv.smoothScrollBy(dx, 0);
                    // A zero distance produces no scroll and so no scroll state change. The scroll
                    // listener is therefore told directly that scrolling is idle (state 0), so its
                    // idle handling still runs.
                    if (dx == 0) {
                        RecyclerView.OnScrollListener listener3 = infAdapterOuter.scrollListener;
                        if (listener3 != null) {
                            listener3.onScrollStateChanged(rv, 0);
                        }
                    }
                }
                break;
            case 6:
                LinearScanModeAdapter linearAdapterOuter = (LinearScanModeAdapter) target;
                RecyclerView rv2 = linearAdapterOuter.recyclerView;
                pos = rv2.getChildAdapterPosition(v);
                RecyclerView.OnScrollListener linearScrollListener = linearAdapterOuter.scrollListener;
                // Without a scroll listener the click does nothing. Otherwise the tapped position
                // is recorded as targetIndex before centring, and the listener gets an idle
                // notification at once rather than after a scroll ends.
                if (linearScrollListener != null) {
                    linearAdapterOuter.targetIndex = pos;
                    linearAdapterOuter.centerOnView(v);
                    linearScrollListener.onScrollStateChanged(rv2, 0);
                }
                break;

            case 7:
                TipOfTheWeekAdapter.OnTipClickListener tipListener = (TipOfTheWeekAdapter.OnTipClickListener) target;
                tipListener.onTipClicked();
                break;
            default:
                // The default branch expects target to be a BaseFragmentActivity.
                Context c = (Context) target;
                ((BaseFragmentActivity) c).onBackPressed();
                break;
        }
    }
}
