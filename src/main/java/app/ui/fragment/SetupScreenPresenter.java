/*
 * Keeps the services handed to its constructor in final fields and returns each one unchanged from
 * a SetupView getter, so the setup flow works with the same instances as the main flow. Two calls
 * go to analytics: onSupportClicked sends a named event and trackScreen logs a screen view.
 * closeHost pops the setup screen off its host activity's back stack and then, in a later
 * main-thread message, tells the router and, when one was given, the scanner callback.
 */
package app.ui.fragment;

import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.ixlanor.ai.sdk.cyteria.events.CyteriaEvent;
import com.cyteria.ixlanor.ai.plumbing.user.UserService;

import app.analytics.AnalyticsLogger;
import app.base.BasePresenter;
import app.billing.WarrantyViewModel;
import app.carrier.CarrierInfo;
import app.deeplink.DeeplinkData;
import app.device.CyteriaManager;
import app.monitor.BatteryMonitor;
import app.promo.PromoManager;
import app.settings.prefs.AppSettings;
import app.settings.prefs.DebugSettings;
import app.wifisetup.alerts.LocationStateMonitor;
import app.wifisetup.alerts.WifiStateMonitor;
import dialogs.PairingFlowFactory;

/**
 * SetupFragment's presenter. It hands the main flow's services to the setup flow (SetupPresenter)
 * and closes the setup screen once a Cyteria is connected.
 */
public final class SetupScreenPresenter extends BasePresenter<Object> implements SetupView {
    /**
     * Each field is set once in the constructor and never reassigned, and each getter below hands
     * out that same reference, so replacing a service means changing the constructor call.
     */
    public final SetupRouter router;
    public final AnalyticsLogger analytics;
    public final AppSettings preferences;
    public final CarrierInfo connectionHelper;
    public final LocationStateMonitor permissionChecker;
    public final CyteriaManager setupStatus;
    public final PromoManager helpRepository;
    public final UserService userService;
    public final UsbManager usbManager;
    public final BatteryMonitor scanStore;
    public final DebugSettings appPrefs;
    public final WarrantyViewModel wifiHelper;
    public final WifiStateMonitor networkChecker;
    public final DeeplinkData savedDevice;
    public final PairingFlowFactory pairingFlow;
    /**
     * The scanner that opened the setup screen, or null when the setup comes first.
     */
    public final SetupViewTag callback;

    /**
     * The view is typed SetupFragment here because closeHost casts it back to one; callback may be
     * null, and every other argument is only stored.
     */
    public SetupScreenPresenter(SetupFragment view, SetupRouter router, AnalyticsLogger analytics,
                                AppSettings preferences, CarrierInfo connectionHelper,
                                LocationStateMonitor permissionChecker, CyteriaManager setupStatus,
                                PromoManager helpRepository, UserService userService,
                                UsbManager usbManager, BatteryMonitor scanStore,
                                DebugSettings appPrefs, WarrantyViewModel wifiHelper,
                                WifiStateMonitor networkChecker, DeeplinkData savedDevice,
                                SetupViewTag callback, PairingFlowFactory pairingFlow) {
        // BasePresenter keeps the view in its view field, which closeHost reads.
        super(view);
        this.router = router;
        this.analytics = analytics;
        this.preferences = preferences;
        this.connectionHelper = connectionHelper;
        this.permissionChecker = permissionChecker;
        this.setupStatus = setupStatus;
        this.helpRepository = helpRepository;
        this.userService = userService;
        this.usbManager = usbManager;
        this.scanStore = scanStore;
        this.appPrefs = appPrefs;
        this.wifiHelper = wifiHelper;
        this.networkChecker = networkChecker;
        this.savedDevice = savedDevice;
        this.pairingFlow = pairingFlow;
        this.callback = callback;
    }

    @Override
    public CyteriaManager getSetupStatus() {
        return setupStatus;
    }

    @Override
    public AppSettings getPreferences() {
        return preferences;
    }

    @Override
    public WifiStateMonitor getNetworkChecker() {
        return networkChecker;
    }

    @Override
    public CarrierInfo getConnectionHelper() {
        return connectionHelper;
    }

    @Override
    public LocationStateMonitor getPermissionChecker() {
        return permissionChecker;
    }

    @Override
    public AnalyticsLogger getAnalytics() {
        return analytics;
    }

    @Override
    public void onSupportClicked() {
        // Only records an event named onSetupSupport through the analytics logger; it opens
        // nothing itself.
        analytics.handleEvent(new CyteriaEvent.Builder().setName("onSetupSupport").build());
    }

    @Override
    public PromoManager getHelpRepository() {
        return helpRepository;
    }

    /**
     * Takes the setup screen off the activity's back stack, then lets the main flow carry on
     * with the connected Cyteria.
     */
    @Override
    public void closeHost() {
        // getHostActivity can give null, for example once the fragment is detached; then nothing
        // is popped, but the posted work below still runs.
        FragmentActivity activity = ((SetupFragment) view).getHostActivity();
        if (activity != null) {
            // Pops the back stack entry named with SetupFragment's canonical name together with
            // every entry added above it; popBackStack is queued rather than run at once, which is
            // why the follow-up is posted.
            activity.getSupportFragmentManager().popBackStack(SetupFragment.class.getCanonicalName(),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        // Run once the pop has, so that a scanner under the setup screen is the current screen
        // again: the main flow keeps it, and the scanner that opened the setup screen picks the
        // Cyteria up again and scans.
        new Handler(Looper.getMainLooper()).post(() -> {
            // The router hears of the connection before the scanner callback acts, and both run on
            // the main thread.
            router.onConnectionEstablished();
            if (callback != null) {
                // attachDevice comes before startScan so the scan begins on the device just
                // attached.
                callback.attachDevice();
                callback.startScan();
            }
        });
    }

    @Override
    public UsbManager getUsbManager() {
        return usbManager;
    }

    @Override
    public BatteryMonitor getScanStore() {
        return scanStore;
    }

    @Override
    public DebugSettings getAppPrefs() {
        return appPrefs;
    }

    @Override
    public UserService getUserService() {
        return userService;
    }

    @Override
    public WarrantyViewModel getWifiHelper() {
        return wifiHelper;
    }

    @Override
    public void trackScreen(String screenName) {
        // Goes straight to the analytics logger's screen view; nothing else records it.
        analytics.logScreenView(screenName);
    }

    @Override
    public PairingFlowFactory getPairingFlow() {
        return pairingFlow;
    }

    @Override
    public DeeplinkData getSavedDevice() {
        return savedDevice;
    }
}
