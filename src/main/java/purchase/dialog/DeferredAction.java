/*
 * Packs several unrelated delayed steps into one Runnable. The int action picks a branch in run,
 * and that branch casts target to the type it expects. WarrantyFragment posts action 0 with itself
 * 500 ms after starting a purchase. A target whose type does not match its action fails with
 * ClassCastException when run.
 */
package purchase.dialog;

import androidx.recyclerview.widget.RecyclerView;

import app.auth.ui.AccountPresenter;
import app.listeners.ConnectionManager;
import app.scanner.LinearScanModeAdapter;
import app.scanner.ScanModeAdapter;
import app.ui.fragment.SetupFragment;
import app.ui.fragment.SetupPresenter;
import app.verify.VerifyEmailFragment;
import app.raltedex.RalteDexPresenterImpl;
import app.wifisetup.CyteriaDisconnectedFragment;

/** Runs one of several deferred actions on {@code target}, chosen by {@code action}. */
public final class DeferredAction implements Runnable {
    public final int action;
    public final Object target;

    public DeferredAction(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void run() {
        int action = this.action;
        Object target = this.target;
        switch (action) {
            case 0:
                WarrantyFragment warrantyFragment = (WarrantyFragment) target;
                // Re-enables both warranty buttons that startPurchase disabled.
                warrantyFragment.goldButton.setEnabled(true);
                warrantyFragment.silverButton.setEnabled(true);
                break;
            case 1:
                ScanModeAdapter scanModeAdapter = (LinearScanModeAdapter) target;
                RecyclerView.OnScrollListener scrollListener = scanModeAdapter.scrollListener;
                if (scrollListener != null) {
                    // Replays an idle scroll state (0 is SCROLL_STATE_IDLE) to the adapter's
                    // listener; with no listener nothing happens.
                    scrollListener.onScrollStateChanged(scanModeAdapter.recyclerView, 0);
                    break;
                }
                break;
            case 2:
                VerifyEmailFragment verifyEmailFragment = (VerifyEmailFragment) target;
                AccountPresenter accountPresenter = verifyEmailFragment.presenter;
                verifyEmailFragment.extras.getString("EXTRA_EMAIL_LINK");
                // getInt yields 0 when the key is absent, so a missing error extra shows page 0.
                accountPresenter.showPage(verifyEmailFragment.extras.getInt("EXTRA_VERIFY_EMAIL_ERROR"));
                break;
            case 3:
                SetupFragment setupFragment = (SetupFragment) target;
                // Runs queued child fragment transactions now instead of waiting for the next
                // main-loop pass.
                setupFragment.getChildFragmentManager().executePendingTransactions();
                break;
            case 4:
                // Reports a Wi-Fi pairing error for the presenter's ssid through its navigator,
                // cast to SetupPresenter.
                RalteDexPresenterImpl ralteDexPresenterImpl = (RalteDexPresenterImpl) target;
                ((SetupPresenter) ralteDexPresenterImpl.navigator).showPairingWifiError(null, ralteDexPresenterImpl.ssid, CyteriaDisconnectedFragment.class);
                break;
            // Every action code other than 0 to 4 lands here, so an unknown code still casts
            // target, first to ConnectionManager and then to SetupPresenter.
            default:
                ConnectionManager connectionManager = (ConnectionManager) target;
                ((SetupPresenter) connectionManager).showEnterSsid();
                break;
        }
    }
}
