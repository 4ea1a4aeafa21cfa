package app.connection;

import com.ixlanor.ai.sdk.cyteria.SensorType;
import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.wifisetup.WifiSetupFragment;

import app.analytics.AnalyticsLogger;
import app.base.BasePresenter;
import app.device.CyteriaManager;
import app.listeners.SensorSelection;
import app.promo.PromoManager;
import app.settings.prefs.AppSettings;
import app.ui.fragment.SetupFragment;
import app.ui.fragment.SetupPresenter;
import app.wifisetup.alerts.WifiSetupPresenter;

/**
 * Presenter of the choose-Cyteria screen. The choice is stored as the UI-selected device ("vDIY"
 * for USB, "vDIY2" for Wi-Fi, as SetupFragment stores it) and the matching setup starts.
 */
public final class SwitchCyteriaPresenter extends BasePresenter<ConnectionInfoFragment> {
    public final SetupPresenter navigator;
    public final AppSettings preferences;
    public final CyteriaManager cyteriaManager;
    public final PromoManager promoManager;
    public final AnalyticsLogger analytics;

    public SwitchCyteriaPresenter(ConnectionInfoFragment view, SetupPresenter navigator,
                                  AppSettings preferences, CyteriaManager cyteriaManager,
                                  PromoManager promoManager, AnalyticsLogger analytics) {
        super(view);
        this.navigator = navigator;
        this.preferences = preferences;
        this.cyteriaManager = cyteriaManager;
        this.promoManager = promoManager;
        this.analytics = analytics;
    }

    /**
     * A USB Cyteria follows the USB route of SetupPresenter: the setup tutorial until setup is
     * finished, then the how-to-connect screen, or straight on when one is connected.
     */
    public void chooseUsbCyteria() {
        preferences.setUiSelectedDevice("vDIY");
        navigator.routeToConnection(new SensorSelection(null, SensorType.USB));
    }

    /**
     * A Wi-Fi Cyteria starts the Wi-Fi setup screen.
     */
    public void chooseWifiCyteria() {
        preferences.setUiSelectedDevice("vDIY2");
        SetupFragment host = (SetupFragment) navigator.host;
        WifiSetupFragment fragment = host.showFragment(WifiSetupFragment.class, R.string.setup, true, null);
        fragment.setPresenter(new WifiSetupPresenter(fragment, navigator, preferences, analytics,
                navigator.savedDevice, promoManager, navigator.pairingFlow,
                host.getChildFragmentManager(), cyteriaManager));
    }
}
