package setup;

import app.analytics.AnalyticsLogger;
import app.base.BasePresenter;
import app.billing.WarrantyViewModel;
import app.heap.PrefsUtil;
import app.settings.prefs.AppSettings;

/**
 * Presenter of the one-time warranty screen shown after setup.
 */
public final class WarrantyPresenter extends BasePresenter<WarrantyFragment> {
    public final WarrantyCallback callback;
    public final AppSettings preferences;

    public WarrantyPresenter(WarrantyFragment view, WarrantyCallback callback, WarrantyViewModel warrantyViewModel,
                             AnalyticsLogger analytics, AppSettings preferences) {
        super(view);
        this.callback = callback;
        this.preferences = preferences;
    }

    /**
     * The screen is marked as seen before the scanner opens, so it shows only once.
     */
    public void onContinueClicked() {
        PrefsUtil.putBoolean(preferences.preferences, "SEEN_PURCHASE_WARRANTY_SETUP", true);
        callback.openScannerFragment();
    }
}
