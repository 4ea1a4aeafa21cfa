/*
 * Builds the app's long-lived services once, from one Context, and holds them in public fields for
 * the rest of the app. The constructor creates them in dependency order, so each object is built
 * after everything it receives. The logger comes before the user service, and the user service
 * comes before the promo, debug, billing and supported-mode objects. One single-thread executor is
 * shared by the analytics logger, device link manager and location finder, so work queued on it
 * runs one task at a time in submission order.
 */
package app.main;

import app.carrier.CarrierInfo;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.google.firebase.auth.FirebaseAuth;
import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.user.UserService;

import app.analytics.AnalyticsLogger;

import account.AuthStateHolder;

import app.monitor.BatteryMonitor;
import app.monitor.ConnectivityMonitor;
import app.monitor.HardwareInfoStore;
import app.monitor.UploadManager;

import app.billing.WarrantyViewModel;

import billing.BillingManager;

import app.recording.DeviceLinkManager;
import app.recording.LocationFinder;
import app.recording.RecorderSession;

import app.wifisetup.alerts.LocationStateMonitor;
import app.wifisetup.alerts.WifiStateMonitor;

import app.settings.prefs.AppSettings;
import app.settings.prefs.DebugSettings;
import app.settings.prefs.ScanSettings;
import app.settings.prefs.TutorialSettings;

import app.promo.PromoManager;

import app.device.CyteriaManager2;

import app.auth.AuthRetryCallbacks;

import com.cyteria.ixlanor.ai.plumbing.cyteria.supportedmodes.SupportedModesManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.deeplink.DeeplinkData;

import app.tracking.AnalyticsTracker;

import app.config.ConfigCache;

public final class ServiceLocator {

    public final BatteryMonitor settingsStore;
    public final AppSettings sessionPrefs;
    public final ScanSettings mainPrefs;
    public final DebugSettings deviceSettings;
    public final TutorialSettings advancedSettings;
    public final CarrierInfo connectivity;
    public final WarrantyViewModel scanFlow;
    public final BillingManager scanResults;
    public final UserService userService;
    public final AnalyticsTracker analyticsTracker;
    public final CyteriaManager2 scanOrchestrator;
    public final AuthStateHolder authState;
    public RecorderSession scanner;
    public final AnalyticsLogger analyticsLogger;
    public final DeviceLinkManager deviceLink;
    public final HardwareInfoStore hardwareInfo;
    public final ConnectivityMonitor deviceInfo;
    public final LocationFinder updateChecker;
    public final UploadManager permissionTracker;
    public final ConfigCache notifier;
    public final SupportedModesManager modeSelector;
    public final WifiStateMonitor locationHelper;
    public final LocationStateMonitor dialogHelper;
    public final DeeplinkData uiStatus;
    public final PromoManager wifiSetup;
    /**
     * Created by the field initializer, which runs before the constructor body, so it already
     * exists when the services below are handed it.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();

    public ServiceLocator(Context context) {
        // The first few services get the application context. Later ones, such as CarrierInfo,
        // UserService and DebugSettings, get the passed context as is.
        settingsStore = new BatteryMonitor(context.getApplicationContext());
        sessionPrefs = new AppSettings(context.getApplicationContext());
        permissionTracker = new UploadManager();
        analyticsLogger = new AnalyticsLogger(context.getApplicationContext(), settingsStore, executor);
        //Settings preferences
        mainPrefs = new ScanSettings(context.getApplicationContext(), "IXLANOR_SETTINGS");
        // One AuthRetryCallbacks instance is shared by UserService and WarrantyViewModel.
        final AuthRetryCallbacks authCallbacks = new AuthRetryCallbacks();
        connectivity = new CarrierInfo(context);
        //Authentication state holder
        String host = context.getString(R.string.dlink_host);
        // The holder is wired by hand: its domain comes from the dlink_host string, it gets an
        // inner listener bound to this holder, and its session data starts as an empty
        // MutableLiveData. All of this is set before the listener is registered with FirebaseAuth,
        // so the callback FirebaseAuth delivers on registration finds the fields already set.
        AuthStateHolder holder = new AuthStateHolder();
        holder.dynamicLinkDomain = host;
        AuthStateHolder.AuthStateListener authListener = holder.authListener = holder.new AuthStateListener();
        holder.sessionData = new MutableLiveData<>();
        FirebaseAuth.getInstance().addAuthStateListener(authListener);
        authState = holder;
        //User service
        userService = new UserService(context, analyticsLogger, sessionPrefs, authState, authCallbacks, connectivity);
        wifiSetup = new PromoManager(context.getApplicationContext(), permissionTracker, sessionPrefs, analyticsLogger, userService);
        //Analytics tracker
        analyticsTracker = new AnalyticsTracker();
        analyticsTracker.analyticsLogger = analyticsLogger;
        analyticsTracker.userService = userService;
        //Debug settings
        deviceSettings = new DebugSettings(context, userService, analyticsLogger);
        advancedSettings = new TutorialSettings(context, "ADVANCED_SETTINGS");
        //Cyteria Manager
        scanOrchestrator = new CyteriaManager2(analyticsLogger, mainPrefs, deviceSettings, sessionPrefs, userService);
        deviceLink = new DeviceLinkManager(context, permissionTracker, executor);
        scanResults = new BillingManager(context, analyticsLogger);
        hardwareInfo = new HardwareInfoStore(context);
        deviceInfo = new ConnectivityMonitor(context);
        // WarrantyViewModel needs userService, the BillingManager in scanResults and the
        // ConnectivityMonitor in deviceInfo, so it comes after all three.
        scanFlow = new WarrantyViewModel(userService, scanResults, authCallbacks, analyticsLogger, deviceInfo, sessionPrefs);
        updateChecker = new LocationFinder(context, executor);
        notifier = new ConfigCache(context, 7);
        //Cyteria Supported Modes
        modeSelector = new SupportedModesManager(context, analyticsTracker, deviceSettings, userService);

        // The monitor's live data and provider listener both take the monitor itself, so it is
        // created first and its fields are filled in afterwards.
        LocationStateMonitor locationStateMonitor = new LocationStateMonitor();
        locationStateMonitor.liveData = new LocationStateMonitor.LocationLiveData(locationStateMonitor);
        locationStateMonitor.providerListener = new LocationStateMonitor.LocationProviderListener(locationStateMonitor);
        locationStateMonitor.context = context;
        dialogHelper = locationStateMonitor;
        locationHelper = new WifiStateMonitor(context);
        uiStatus = new DeeplinkData();
    }
}
