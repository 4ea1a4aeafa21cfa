/*
 * Routes the main screen's navigation and dialogs: it opens the scanner, setup, warranty and
 * settings screens on the activity, and shows support, error and calibration dialogs through the
 * activity's fragment manager. The support-type dialogs it shows are kept in openDialogs, so they
 * can be dismissed all at once or down to the latest support dialog, while single dialogs sit in
 * their own fields that are checked for null before showing. On connection it compares the cached
 * supported modes with the connected device and, on a mismatch, reloads them through a feature
 * request backed by a timer task, handing the result back on the UI thread.
 */
package app.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.ai.t.network.NetworkManager;
import com.ai.t.network.RestRequest;
import com.ixlanor.ai.sdk.cyteria.SensorType;
import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;
import com.ixlanor.ai.sdk.cyteria.events.CyteriaEvent;
import com.cyteria.ixlanor.ai.plumbing.presentation.MainActivity;
import com.cyteria.ixlanor.ai.plumbing.presentation.SettingsActivity;
import com.cyteria.ixlanor.ai.plumbing.presentation.menu.help.supportmailentities.SupportData;
import com.cyteria.ixlanor.ai.plumbing.presentation.tooltip.TooltipDialog;
import com.cyteria.ixlanor.ai.plumbing.user.UserService;
import com.cyteria.ixlanor.ai.plumbing.cyteria.supportedmodes.ModesRefreshTask;
import com.cyteria.ixlanor.ai.plumbing.cyteria.supportedmodes.SupportedModeConfig;
import com.cyteria.ixlanor.ai.plumbing.cyteria.supportedmodes.SupportedModesManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

import app.base.BaseFragment;
import app.base.BaseFragmentActivity;
import app.device.CyteriaManager;
import app.device.CyteriaManager2;
import app.settings.prefs.AppSettings;
import app.settings.prefs.DebugSettings;
import app.settings.prefs.ScanSettings;
import app.settings.prefs.TutorialSettings;
import app.analytics.AnalyticsLogger;
import app.monitor.BatteryMonitor;
import app.monitor.HardwareInfoStore;
import app.recording.DeviceLinkManager;
import app.recording.LocationFinder;
import app.recording.RecorderSession;
import app.promo.PromoManager;
import app.billing.WarrantyViewModel;
import app.collections.ModesResult;
import app.tracking.AnalyticsTracker;
import app.carrier.CarrierInfo;
import app.error.SomethingWentWrongFragment;
import app.error.SomethingWentWrongPresenterImpl;
import app.auth.AuthRetryCallbacks;
import app.scan.ScanMode2;
import app.ui.fullscreen.FullScreenDialogFragment;
import app.ui.fragment.ScreenOption;
import app.ui.fragment.SetupFragment;
import app.ui.fragment.SetupScreenPresenter;
import app.ui.fragment.SetupRouter;
import app.battery.BatteryStatusDialog;
import app.calibration.CalibrationDialogFragment;
import app.calibration2.CalibrationIntroDialog;
import app.calibration2.WirelessCalibrationFragment;
import app.scanner.ResultsFragment;
import app.scanner.ScanPresenter;
import app.support.ConnectionHelpNavigator;
import app.support.SupportDialogFragment;
import app.support.SupportEmailPresenter;
import app.support.SupportPresenter2;
import app.support.SupportSentDialog;
import app.support.SupportSentPresenter;
import app.support.SupportSummaryFragment;
import app.wifisetup.alerts.LocationStateMonitor;
import app.wifisetup.alerts.WifiStateMonitor;
import app.deeplink.DeeplinkData;
import dialogs.DialogLauncher;
import dialogs.PairingFlowFactory;
import features.FeatureFetchCallback;
import features.ModeFeatures;
import setup.WarrantyCallback;
import setup.WarrantyFragment;
import setup.WarrantyPresenter;
import unsupported.CyteriaNotSupportedDialogFragment;
import unsupported.NotSupportedPresenter;
import cyteria.tooltip.TooltipDialogFragment;
import purchase.dialog.LevelPurchaseDialog;
import whatsnew.WhatsNewCallback;

public final class MainFlowController implements setup.SetupCallback, PairingFlowFactory, ConnectionHelpNavigator, WhatsNewCallback, WarrantyCallback, SetupRouter {
    public final WarrantyViewModel cyteriaConnection;
    /**
     * Cast to Activity, MainActivity, BaseFragmentActivity and Context at its use sites, so the
     * provider passed in must be all of these at runtime.
     */
    public final FragmentManagerProvider activity;
    public final HardwareInfoStore userSession;
    public final PromoManager stateStore;
    public final BatteryMonitor connectionManager;
    public final SupportedModesManager supportedModesManager;
    public final CyteriaManager deviceProvider;
    public final AppSettings preferences;
    public final TutorialSettings tutorialSettings;
    public final DialogLauncher supportMailer;
    /**
     * Dialogs added by showSupportDialog, showMessageDialog and showInfoDialog, in the order they
     * were shown; dismissDialogsAboveCalling reads it from the end.
     */
    public final ArrayList<DialogFragment> openDialogs;
    public final AnalyticsLogger analytics;
    public final WifiStateMonitor loggerHelper;
    public final UserService userService;
    public final DeviceLinkManager cyteriaManager;
    public final DebugSettings settingsStore;
    public final RecorderSession sensorManager;
    public final LocationFinder reviewManager;
    public final UsbManager usbManager;
    public final DeeplinkData cyteriaController;
    public final CarrierInfo purchaseChecker;
    public final LocationStateMonitor dataProvider;
    public final ScanSettings resourceProvider;
    /**
     * Set back to null by DialogDismissListener when its dialog is dismissed.
     */
    public BatteryStatusDialog connectionDialog;
    public CalibrationDialogFragment dialog;
    public CyteriaNotSupportedDialogFragment errorDialog;
    public SomethingWentWrongFragment connectionErrorDialog;
    public WirelessCalibrationFragment scanDialog;
    public CalibrationIntroDialog reconnectDialog;
    public FullScreenDialogFragment supportDialog2;
    /**
     * Cleared both by dismissTooltip and by TooltipDismissListener when the tooltip closes.
     */
    public TooltipDialogFragment tooltip;
    /**
     * The scanner's purchase menu dialog; cleared by its dismiss listener.
     */
    public LevelPurchaseDialog purchaseDialog;

    public static final int NO_OPTION = 0;

    public MainFlowController(FragmentManagerProvider arg20, CyteriaManager arg21, AppSettings arg22, ScanSettings arg23, UsbManager arg24, AnalyticsLogger arg25, DeviceLinkManager arg26, RecorderSession arg27, DebugSettings arg28, UserService arg29, BatteryMonitor arg30, PromoManager arg31, AnalyticsTracker arg32, HardwareInfoStore arg33, TutorialSettings arg34, WarrantyViewModel arg35, LocationFinder arg36, SupportedModesManager arg37, CarrierInfo arg38, LocationStateMonitor arg39, WifiStateMonitor arg40, DeeplinkData arg41) {
        super();
        this.activity = arg20;
        this.deviceProvider = arg21;
        this.preferences = arg22;
        this.resourceProvider = arg23;
        this.usbManager = arg24;
        this.analytics = arg25;
        this.cyteriaManager = arg26;
        this.sensorManager = arg27;
        this.settingsStore = arg28;
        this.userService = arg29;
        this.connectionManager = arg30;
        this.stateStore = arg31;
        // DialogLauncher receives the provider cast to Context together with this controller.
        this.supportMailer = new DialogLauncher((Context) arg20, arg25, this);
        this.openDialogs = new ArrayList<>();
        this.userSession = arg33;
        this.tutorialSettings = arg34;
        this.cyteriaConnection = arg35;
        this.reviewManager = arg36;
        this.supportedModesManager = arg37;
        this.purchaseChecker = arg38;
        this.dataProvider = arg39;
        this.loggerHelper = arg40;
        this.cyteriaController = arg41;
    }

    /**
     * The dialogs shown in this class log their class's canonical name through this method as a
     * screen view.
     */
    public void logEvent(String arg2) {
        this.analytics.logScreenView(arg2);
    }

    /**
     * Closes the calibration, calibration intro and wireless calibration dialogs, nulling each
     * field so that a later call skips them.
     */
    public void dismissDialogs() {
        if(this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
        }
        if(this.reconnectDialog != null) {
            this.reconnectDialog.dismiss();
            this.reconnectDialog = null;
        }
        if(this.scanDialog != null) {
            this.scanDialog.dismiss();
            this.scanDialog = null;
        }
    }

    /**
     * The field is cleared even when the inner tooltipDialog is null, so the fragment reference is
     * dropped either way.
     */
    public void dismissTooltip() {
        if(this.tooltip != null) {
            if(this.tooltip.tooltipDialog != null) {
                this.tooltip.tooltipDialog.dismiss();
            }
            this.tooltip = null;
        }
    }

    @Override
    public void openSettings() {
        Intent v0 = new Intent((Activity) this.activity, SettingsActivity.class);
        ((Activity) this.activity).startActivity(v0);
    }

    /**
     * Opens settings directly on the tutorial screen: EXTRA_SCREEN is set to SCREEN_TUTORIAL and
     * the given tutorial id is passed as EXTRA_TUTORIAL.
     */
    public void openTutorialSettings(int settingsTutorial) {
        Intent intent = new Intent((Activity) this.activity, SettingsActivity.class);
        intent.putExtra("EXTRA_SCREEN", "SCREEN_TUTORIAL");
        intent.putExtra("EXTRA_TUTORIAL", settingsTutorial);
        ((Activity) this.activity).startActivity(intent);
    }

    @Override
    public void showSupport() {
        // Opens the support dialog with no extra arguments and records "Rate Us" as the calling
        // screen.
        this.showInfoDialog(null, "Rate Us");
    }

    @Override
    public void dismissConnectionHelp() {
    }

    /**
     * Reuses the cached supported-modes state only when it was built for the same serial number
     * and pid/vid key. Otherwise wireless sensors reload their combinations, and other sensors
     * reload them on the UI thread behind the full-screen dialog (ShowDialogTask).
     */
    @Override
    public void onConnectionEstablished() {
        // These defaults are kept when reading the descriptor throws an Error, so the key is then
        // built from pid 0 and vid 0 and the sensor is treated as USB.
        int pid = 0;
        int vid = 0;
        SensorType sensorType = SensorType.USB;
        try {
            pid = ((CyteriaManager2) this.deviceProvider).getDeviceDescriptor2().getProductId();
            vid = ((CyteriaManager2) this.deviceProvider).getDeviceDescriptor2().getVendorId();
            sensorType = ((CyteriaManager2) this.deviceProvider).getDeviceDescriptor2().getSensorType();
        }
        catch(Error unused_error) {
        }
        String connectedSerialNumber = ((CyteriaManager2) this.deviceProvider).getSerialNumber2();
        String supportedModeKey = SupportedModesManager.buildKey(pid, vid);
        CarrierInfo pair = this.supportedModesManager.currentState;
        // pair.first is read as the cached config and pair.second as its serial number; a null
        // state, a different serial or a different pid/vid key each count as a mismatch.
        if(pair == null || !((String) pair.second).equals(connectedSerialNumber) || !((SupportedModeConfig) pair.first).getPidVid().equals(supportedModeKey)) {
            if(sensorType == SensorType.WIRELESS) {
                // The callback posts the result through runOnUiThread, where
                // SupportedModesResultRunnable passes it to handleCombinationResult, which may
                // show dialogs.
                SupportedModesManager.ModesCallback callback = result -> ((MainActivity) this.activity).runOnUiThread(new SupportedModesResultRunnable(this, result));
                loadSupportedCombinations(pid, vid, connectedSerialNumber, callback);
                return;
            }
            if(this.activity != null) {
                Runnable unsupportedDevice = new ShowDialogTask(this, pid, vid, connectedSerialNumber);
                ((MainActivity) this.activity).runOnUiThread(unsupportedDevice);
            }
            return;
        }
        // On a cache hit the next onboarding step is posted only while the activity is resumed;
        // otherwise nothing happens.
        if(((BaseFragmentActivity) this.activity).resumed) {
            Runnable calibrateNextStep = new OnboardingStep(this, 0);
            ((MainActivity) this.activity).runOnUiThread(calibrateNextStep);
        }
    }

    /**
     * Only resumed dialogs are closed, but both fields are cleared anyway, so a dialog that is not
     * resumed stays open with no reference left here.
     */
    public void dismissScanDialogs() {
        if(this.scanDialog != null && this.scanDialog.isResumed()) {
            this.scanDialog.onCancel2();
        }
        if(this.reconnectDialog != null && this.reconnectDialog.isResumed()) {
            this.reconnectDialog.dismissSafely();
        }
        this.scanDialog = null;
        this.reconnectDialog = null;
    }

    /**
     * A non-null value advances onboarding just as a cache hit does; a null value, such as the
     * errorCode 20 result for an unsupported config, closes all tracked dialogs and shows the
     * not-supported dialog.
     */
    public void handleCombinationResult(ModesResult arg4) {
        if(arg4.value != null) {
            if(((BaseFragmentActivity) this.activity).resumed) {
                Runnable calibrateNextStep = new OnboardingStep(this, 0);
                ((MainActivity) this.activity).runOnUiThread(calibrateNextStep);
            }
        }
        else {
            if(!((BaseFragmentActivity) this.activity).resumed) {
                return;
            }
            this.dismissAllDialogs();
            // A second not-supported dialog is not shown while errorDialog still holds one.
            if(this.errorDialog == null) {
                final CyteriaNotSupportedDialogFragment dlg = new CyteriaNotSupportedDialogFragment();
                NotSupportedPresenter presenter = new NotSupportedPresenter(dlg,
                        this.deviceProvider);
                dlg.setPresenter(presenter);
                this.errorDialog = dlg;
                this.errorDialog.dismissListener = new DismissResetListener(this, 1);
                this.errorDialog.show(this.activity.getSupportFragmentManager(),
                        CyteriaNotSupportedDialogFragment.class.getCanonicalName());
                this.logEvent(CyteriaNotSupportedDialogFragment.class.getCanonicalName());
            }
        }
    }

    /**
     * When ResultsFragment is already current, only a log line is written; otherwise a new
     * ResultsFragment is opened and given a ScanPresenter wired to this controller and the shared
     * services.
     */
    public void openScannerFragment() {
        BaseFragmentActivity activity = (BaseFragmentActivity)this.activity;
        BaseFragment fragment = activity.getCurrentFragment();
        if(fragment != null && (fragment.getClass().equals(ResultsFragment.class))) {
            Log.i("Navigator", "openNewScannerFragment");
        }
        else {
            ResultsFragment scanFragment = (ResultsFragment) activity.navigateToFragment(ResultsFragment.class, true, null, null);
            ScanPresenter presenter = new ScanPresenter(scanFragment, this.deviceProvider,
                    this.resourceProvider, this.preferences, this, this.cyteriaManager,
                    this.sensorManager, this.analytics, this.settingsStore, this.userService,
                    this.stateStore, this.userSession, this.tutorialSettings, this.cyteriaConnection,
                    this.reviewManager, this.supportedModesManager);
            scanFragment.setPresenter(presenter);
        }
    }

    @Override
    public void dismissDialogsAboveCalling() {
        int v0;
        // Walks from the newest dialog back, dismissing and removing each one until a
        // SupportDialogFragment is reached, which stays open together with everything below it.
        // Example: [support, summary, sent] loses sent and then summary, leaving [support]. With
        // no support dialog in the list, it ends up empty.
        for(v0 = this.openDialogs.size() - 1; v0 >= 0; --v0) {
            if((this.openDialogs.get(v0).getClass().getCanonicalName().equals(SupportDialogFragment.class.getCanonicalName()))) {
                break;
            }

            this.openDialogs.get(v0).dismissAllowingStateLoss();
            this.openDialogs.remove(v0);
        }
    }

    /**
     * The updating flag lets only one load run at a time: a call made while it is true does
     * nothing and never calls modesCallback. This method clears the flag on the unsupported path
     * and when the feature callback delivers a result.
     */
    public void loadSupportedCombinations(int pid, int vid, String serialNumber, SupportedModesManager.ModesCallback modesCallback) {
        SupportedModesManager modesManager = this.supportedModesManager;
        if (!modesManager.updating.getAndSet(true)) {
            Log.i("CyteriaSupportedModes", "loadCombinations");
            UserService userService = modesManager.userService;
            UserService.UserState userState = userService.publicState.getValue();
            String key = SupportedModesManager.buildKey(pid, vid);
            SupportedModeConfig supportedModeConfig = modesManager.modesByKey.get(key);
            CarrierInfo carrierInfo = new CarrierInfo(10, supportedModeConfig, serialNumber);
            // A config counts as usable only when it exists and has at least one scan mode and one
            // wall type. Otherwise the callback receives a result with errorCode 20 and no value,
            // and currentState is left unchanged.
            if (supportedModeConfig == null || supportedModeConfig.getScanModes() == null || supportedModeConfig.getScanModes().isEmpty() || supportedModeConfig.getWallTypes() == null || supportedModeConfig.getWallTypes().isEmpty()) {
                Log.e("CyteriaSupportedModes", "loadCombinations: device is not supported");
                ModesResult modesResult = new ModesResult();
                modesResult.errorCode = 20;
                modesManager.updating.set(false);
                modesCallback.onModesLoaded(modesResult);
                return;
            }
            modesManager.currentState = carrierInfo;
            AtomicBoolean atomicBoolean = new AtomicBoolean(false);
            // ModesRefreshTask is scheduled 3000 ms ahead with the same atomicBoolean, serial
            // number, user state and callback as the feature request below.
            new Timer().schedule(new ModesRefreshTask(modesManager, atomicBoolean, serialNumber, userState, modesCallback), 3000);
            // RECORDING is added to the current config's scan modes when either the app setting or
            // the user's recorder flag enables it.
            if (modesManager.appSettings.isRecordingModeEnabled() || userService.refreshRecorderFlag()) {
                ((SupportedModeConfig) modesManager.currentState.first).getScanModes().add(ScanMode2.RECORDING);
            }
            // Fetched features are cached for this user and device, then applied unless the timer
            // task has already run; either way only the first of the two delivers a result.
            FeatureFetchCallback.Listener c2 = features -> {
                userService.saveAllowedFeatures(userState.getUserId(), serialNumber, features);
                if (!atomicBoolean.getAndSet(true)) {
                    modesManager.currentState = SupportedModesManager.modifyCurrentState(modesManager.currentState, features);
                    ModesResult result = new ModesResult();
                    result.value = modesManager.getCurrentConfig();
                    modesManager.updating.set(false);
                    modesCallback.onModesLoaded(result);
                }
            };
            AnalyticsTracker featuresService = modesManager.settings;
            Log.i("AllowedFeatures", "fetching features... ");
            String token = userState.getToken();
            FeatureFetchCallback fetchCallback = new FeatureFetchCallback(featuresService, c2);
            // A GET to features/serials/ plus the serial number, carrying the user's bearer token;
            // TokenRefreshCallback wraps the fetch callback, whose listener is c2 above.
            RestRequest request = RestRequest.createRequestBuilder(ModeFeatures.class)
                    .setBaseUrl(UserService.getFeaturesBaseUrl()).setHttpMethod("GET")
                    .setResUrl("features/serials/" + serialNumber).addHeader("Authorization", "Bearer " + token)
                    .addCallback(new AuthRetryCallbacks.TokenRefreshCallback<>(fetchCallback)).build();
            NetworkManager.getInstance().sendRequestAsync(request);
        }
    }

    /**
     * Adds SetupFragment with the given arguments and wires a SetupScreenPresenter to this
     * controller, which is passed twice, along with the scan presenter callback.
     */
    public void openSetupFragment(Bundle args, ScanPresenter callback) {
        BaseFragmentActivity activity = (BaseFragmentActivity)this.activity;
        SetupFragment setupFragment = (SetupFragment) activity.addFragment(SetupFragment.class, null, true, args);
        setupFragment.setPresenter(new SetupScreenPresenter(
                setupFragment,
                this,
                this.analytics,
                this.preferences,
                this.purchaseChecker,
                this.dataProvider,
                this.deviceProvider,
                this.stateStore,
                this.userService,
                this.usbManager,
                this.connectionManager,
                this.settingsStore,
                this.cyteriaConnection,
                this.loggerHelper,
                this.cyteriaController,
                callback,
                this
        ));
    }

    /**
     * If setup is already open, no new fragment is added. Only error code -25 triggers a reconnect
     * in place: pairing again by name when the last connected sensor is wireless and named, and
     * otherwise a return to the start of setup.
     */
    public void showSetupScreen(ScreenOption args, ScanPresenter callback, CyteriaConnectionError error) {
        BaseFragment currentBase = ((BaseFragmentActivity)this.activity).getCurrentFragment();
        if(currentBase != null && (currentBase.getClass().isAssignableFrom(SetupFragment.class))) {
            Log.i("k0", "Setup fragment is already opened");
            if(error != null && error.getErrorCode() == -25) {
                Log.i("k0", "Auto reconnect");
                SetupFragment setupFragment = (SetupFragment)currentBase;
                SensorSelection selection = this.preferences.getLastConnectedDevice();
                if(selection != null && (selection.sensorType == SensorType.WIRELESS) && selection.name != null) {
                    setupFragment.presenter2.checkPermissionsAndPair(selection.name);
                    return;
                }

                setupFragment.presenter2.popBackStackToStart();
            }

            return;
        }

        // Otherwise the screen option is stored as its ordinal under SCREEN_OPTION and the error,
        // which may be null, under EXTRA_ERROR.
        Bundle v0 = new Bundle();
        v0.putInt("SCREEN_OPTION", args.ordinal());
        v0.putSerializable("EXTRA_ERROR", error);
        this.openSetupFragment(v0, callback);
    }

    /**
     * Passes no error, so when setup is already open no auto reconnect is tried and the call
     * returns.
     */
    public void onUsbDisconnected(ScanPresenter arg2) {
        this.showSetupScreen(ScreenOption.CYTERIA_USB_DISCONNECTED, arg2, null);
    }

    /**
     * The warranty screen is shown only when a purchase is available, the email is verified and
     * SEEN_PURCHASE_WARRANTY_SETUP is still false; in every other case the scanner opens instead.
     */
    public void showWarrantyOrScanner() {
        if((this.purchaseChecker.isPurchaseAvailable()) && (this.userService.isEmailVerified()) && !this.preferences.preferences.getBoolean("SEEN_PURCHASE_WARRANTY_SETUP", false)) {
            WarrantyFragment v2 = ((BaseFragmentActivity) this.activity).navigateTo(WarrantyFragment.class, true, null);
            WarrantyPresenter warrantyPresenter = new WarrantyPresenter(v2, this, this.cyteriaConnection, this.analytics, this.preferences);
            v2.setPresenter(warrantyPresenter);
        }
        else {
            this.openScannerFragment();
        }
    }

    @Override
    public void onClearDialogs() {
        this.dismissAllDialogs();
    }

    /**
     * Only one error dialog is shown while connectionErrorDialog is set; a later error that
     * arrives while the field is still set is dropped.
     */
    public void showConnectionError(CyteriaConnectionError error) {
        if (this.connectionErrorDialog == null) {
            this.connectionErrorDialog = new SomethingWentWrongFragment();
            this.connectionErrorDialog.dismissListener = new DismissResetListener(this, 0);
            this.connectionErrorDialog.setPresenter(new SomethingWentWrongPresenterImpl(this.connectionErrorDialog, error, this.analytics, this.deviceProvider, this, this.stateStore, this.supportMailer, this.activity.getSupportFragmentManager()));
            this.connectionErrorDialog.show(this.activity.getSupportFragmentManager(), SomethingWentWrongFragment.class.getCanonicalName());
            this.logEvent(SomethingWentWrongFragment.class.getCanonicalName());
        }
    }

    @Override
    public void dismissAllDialogs() {
        // Null entries are skipped, and the list is cleared only after the loop so that it is not
        // modified while it is being iterated.
        for (DialogFragment dialogFragment : this.openDialogs) {
            if (dialogFragment != null) {
                dialogFragment.dismissAllowingStateLoss();
            }
        }
        this.openDialogs.clear();
    }

    /**
     * The analytics event is sent and the new activity started before the process exits with
     * status 0, because nothing after exit runs.
     */
    public void restartApp(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(268468224);
        CyteriaEvent event = new CyteriaEvent.Builder().setName("appRestart").build();
        this.analytics.handleEvent(event);
        context.startActivity(intent);
        Runtime.getRuntime().exit(0);
    }

    @Override
    public void showSupportDialog(SupportData data, LinkedHashMap<String, String> linkedHashMap, String str, String str2) {
        SupportSummaryFragment supportSummaryFragment = new SupportSummaryFragment();
        supportSummaryFragment.bindPresenter(new SupportEmailPresenter(supportSummaryFragment, this, this.userService, data, linkedHashMap, str, this.analytics, str2));
        supportSummaryFragment.show(this.activity.getSupportFragmentManager(), SupportSummaryFragment.class.getCanonicalName());
        // Tracking the summary dialog lets dismissAllDialogs and dismissDialogsAboveCalling close
        // it.
        this.openDialogs.add(supportSummaryFragment);
        this.logEvent(SupportSummaryFragment.class.getCanonicalName());
    }

    @Override
    public void showMessageDialog(final String str, final String str2) {
        // Posted to the main looper so callers on any thread can use it; if the activity is not
        // resumed when the runnable runs, the dialog is built but never shown or tracked.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                SupportSentDialog supportSentDialog = new SupportSentDialog();
                supportSentDialog.setPresenter(new SupportSentPresenter(supportSentDialog, MainFlowController.this, str, str2));
                if (((BaseFragmentActivity) MainFlowController.this.activity).resumed) {
                    supportSentDialog.show(MainFlowController.this.activity.getSupportFragmentManager(), SupportSentDialog.class.getCanonicalName());
                    MainFlowController.this.openDialogs.add(supportSentDialog);
                    MainFlowController.this.logEvent(SupportSentDialog.class.getCanonicalName());
                }
            }
        });
    }

    @Override
    public SupportDialogFragment showInfoDialog(Bundle bundle, String callingScreen) {
        // A null bundle is replaced with an empty one so that CALLING_SCREEN can always be stored.
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("CALLING_SCREEN", callingScreen);
        SupportDialogFragment supportDialogFragment = new SupportDialogFragment();
        supportDialogFragment.bindPresenter(new SupportPresenter2(supportDialogFragment, this, this.deviceProvider, this.usbManager, this.userService, this.connectionManager, this.analytics, bundle, this.preferences, this.cyteriaConnection, this.purchaseChecker));
        // The dialog is returned even when the activity is not resumed, in which case it is
        // neither shown nor added to openDialogs.
        if (((BaseFragmentActivity) this.activity).resumed) {
            supportDialogFragment.show(this.activity.getSupportFragmentManager(), SupportDialogFragment.class.getCanonicalName());
            this.openDialogs.add(supportDialogFragment);
            // Both branches log the same name, because CanonicalNameSupplier returns
            // SupportDialogFragment's canonical name for any value.
            if (Build.VERSION.SDK_INT >= 30) {
                this.logEvent((String) new CanonicalNameSupplier(1).get());
            } else {
                this.logEvent(SupportDialogFragment.class.getCanonicalName());
            }
        }
        return supportDialogFragment;
    }
}
