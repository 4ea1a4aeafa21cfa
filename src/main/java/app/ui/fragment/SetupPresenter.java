/*
 * Drives the setup screens and dialogs inside the host's child fragment manager. It pushes screens
 * through SetupFragment.showFragment, gives each returned fragment its presenter, and shows
 * dialogs itself. The host must be a SetupFragment, because the constructor and most methods cast
 * it to reach showFragment, getHostActivity and the SetupView presenter. Pairing runs
 * checkPermissionsAndPair, then checkWifiAndPair, then showPairingDialog, with a blocking dialog
 * carrying the SSID when location or Wi-Fi is off. Support dialogs are collected in one list for
 * bulk dismissal, while the help, Wi-Fi, location and disconnected dialogs each sit in a single
 * field.
 */
package app.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;
import com.ixlanor.ai.sdk.cyteria.events.CyteriaEvent;
import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.MainActivity;
import com.cyteria.ixlanor.ai.plumbing.presentation.SettingsActivity;
import com.cyteria.ixlanor.ai.plumbing.presentation.menu.help.supportmailentities.SupportData;
import com.cyteria.ixlanor.ai.plumbing.user.UserService;

import app.analytics.AnalyticsLogger;
import app.device.CyteriaManager;
import app.device.CyteriaManager2;
import app.settings.prefs.AppSettings;
import app.settings.prefs.DebugSettings;
import app.carrier.CarrierInfo;
import app.wifisetup.alerts.LocationDialogContract;
import app.wifisetup.alerts.LocationDialogPresenter;
import app.wifisetup.alerts.LocationDisabledDialog;
import app.wifisetup.alerts.LocationStateMonitor;
import app.wifisetup.alerts.WifiDisabledContract;
import app.wifisetup.alerts.WifiDisabledDialog;
import app.wifisetup.alerts.WifiDisabledPresenter;
import app.wifisetup.alerts.WifiStateMonitor;
import app.promo.PromoManager;
import app.deeplink.DeeplinkData;
import app.monitor.BatteryMonitor;
import app.billing.WarrantyViewModel;
import app.listeners.ConnectionManager;
import app.listeners.SensorSelection;
import app.listeners.CanonicalNameSupplier;
import app.connection.ConnectionErrorFragment;
import app.connection.ConnectionPresenter;
import app.wifisetup.WifiSetupPresenter;
import app.wifisetup.reconnect.WifiReconnectPresenterImpl;
import app.wifisetup.reconnect.WifiReconnectSetupFragment;
import app.wifisetup2.PreEnterSsidFragment;
import app.wifisetup2.PreEnterSsidPresenter;
import app.qrscan.QrScannerFragment;
import app.qrscan.QrScannerPresenterImpl;
import app.raltedex.RalteDexFragment;
import app.raltedex.RalteDexPresenterImpl;
import app.raltedex.WifiSetupListener;
import app.base.BaseFragment;
import app.support.HelpDialogFragment;
import app.support.ConnectionHelpPresenter;
import app.support.ConnectionHelpNavigator;
import app.support.SupportDialogFragment;
import app.support.SupportEmailPresenter;
import app.support.SupportSentDialog;
import app.support.SupportSentPresenter;
import app.support.SupportSummaryFragment;
import app.support.SupportPresenter2;
import app.wireless.error.SomethingWentWrongFragment;
import disconnected.DisconnectedFragment;
import dialogs.DialogLauncher;
import dialogs.PairingFlowFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class SetupPresenter implements ConnectionManager, ConnectionHelpNavigator {

    public final CyteriaManager setupStatus;
    public final AppSettings preferences;
    public final CarrierInfo connectionHelper;
    public final LocationStateMonitor permissionChecker;
    public final ChildFragmentHost host;
    public final PromoManager helpRepository;
    public final UsbManager usbManager;
    public final BatteryMonitor scanStore;
    public final WarrantyViewModel wifiHelper;
    public final WifiStateMonitor networkChecker;
    public final UserService userService;
    /**
     * Replaced on each call to checkWifiAndPair while Wi-Fi is off; a resumed earlier dialog is
     * dismissed with its dismissListener cleared first.
     */
    public WifiDisabledDialog wifiDialog;
    /**
     * Replaced on each call to checkPermissionsAndPair while location is off, in the same way as
     * wifiDialog.
     */
    public LocationDisabledDialog permissionDialog;
    public final DeeplinkData savedDevice;
    /**
     * Holds the dialogs that dismissAllDialogs and dismissDialogsAboveCalling close later. The help,
     * Wi-Fi, location and disconnected dialogs are kept in their own fields instead.
     */
    public final ArrayList<DialogFragment> dialogs;
    public final AnalyticsLogger analytics;
    /**
     * Built in the constructor from the host activity and the factory passed in, then shared with
     * the screen and dialog presenters created here.
     */
    public final DialogLauncher pairingFlow;
    /**
     * The help dialog from showDeviceDialog; cleared by dismissConnectionHelp and by its own
     * dismiss listener.
     */
    public HelpDialogFragment dialogFragment;
    /**
     * Set by SetupFragment.initScreen when the disconnected dialog is shown and cleared by
     * PairingDismissListener; while it is non-null, no second one is shown.
     */
    public DisconnectedFragment disconnectedDialog;
    /**
     * Must be called while the host SetupFragment is attached, because the DialogLauncher is
     * created with its activity.
     */
    public SetupPresenter(ChildFragmentHost host, CyteriaManager setupStatus, AppSettings preferences,
                          AnalyticsLogger analytics, CarrierInfo connectionHelper,
                          LocationStateMonitor permissionChecker, PromoManager helpRepository, UserService userService,
                          UsbManager usbManager, BatteryMonitor scanStore, DebugSettings debugSettings, WarrantyViewModel wifiHelper, WifiStateMonitor networkChecker,
                          DeeplinkData savedDevice, PairingFlowFactory pairingFlow) {
        this.host = host;
        this.setupStatus = setupStatus;
        this.preferences = preferences;
        this.analytics = analytics;
        this.connectionHelper = connectionHelper;
        this.permissionChecker = permissionChecker;
        this.helpRepository = helpRepository;
        this.userService = userService;
        this.savedDevice = savedDevice;
        // Filled by showSupportDialog, showMessageDialog and showInfoDialog, and emptied by
        // dismissAllDialogs.
        this.dialogs = new ArrayList<>();
        this.usbManager = usbManager;
        this.scanStore = scanStore;
        this.wifiHelper = wifiHelper;
        this.networkChecker = networkChecker;
        this.pairingFlow = new DialogLauncher(((SetupFragment) host).getHostActivity(), analytics, pairingFlow);
    }

    /**
     * A Cyteria is connected: the setup is finished, so later starts skip its pages.
     */
    @Override
    public void onConnectionEstablished() {
        preferences.setFinishedSetup(true);
        ((SetupFragment) host).presenter.closeHost();
    }


    /**
     * Does nothing when the fragment is detached and has no activity.
     */
    public void finishActivity() {
        if (((SetupFragment) host).getHostActivity() != null)
            ((SetupFragment) host).getHostActivity().finish();
    }

    @Override
    public void dismissConnectionHelp() {

        // Dismisses only a resumed dialog, but drops the reference in every case, so the next
        // showDeviceDialog starts fresh.
        if (dialogFragment != null && dialogFragment.isResumed()) {
            dialogFragment.dismiss();
        }
        dialogFragment = null;
    }


    public void logEvent(String eventId) {
        analytics.logScreenView(eventId);
    }

    /**
     * Clears the listener that showPairingDialog registered on MainActivity before closing the
     * host, so the activity no longer holds the pairing presenter.
     */
    public void exitToMain() {
        if (((SetupFragment) host).getHostActivity() instanceof MainActivity) {
            ((MainActivity) ((SetupFragment) host).getHostActivity()).wifiSetupListener = null;
        }
        onConnectionEstablished();
    }

    /**
     * Wi-Fi state is read from the system WifiManager through the application context. When Wi-Fi
     * is off, a WifiDisabledDialog with a WifiCallback carrying the ssid is added in place of any
     * earlier one. When Wi-Fi is on, the pairing screen opens at once.
     */
    public void checkWifiAndPair(String ssid) {
        Context context = ((SetupFragment) host).getHostActivity();
        if (!((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).isWifiEnabled()) {
            WifiCallback callback = new WifiCallback(this, ssid);
            if (wifiDialog != null && wifiDialog.isResumed()) {
                wifiDialog.dismissListener = null;
                wifiDialog.dismiss();
            }
            wifiDialog = null;

            // dialog and wifiDialog name the same instance; the delayed retry captures dialog, so
            // it is unaffected if wifiDialog is reassigned in the meantime.
            WifiDisabledDialog dialog = new WifiDisabledDialog();
            wifiDialog = dialog;
            dialog.dismissListener = new DismissListener(this, 1);
            dialog.setPresenter(new WifiDisabledPresenter(dialog, networkChecker,
                    analytics, callback));

            FragmentManager manager = host.getChildFragmentManager();
            String tag = WifiDisabledDialog.class.getCanonicalName();
            // If committing throws IllegalStateException, the same dialog, manager and tag are
            // committed again 500 ms later. new Handler() binds to the calling thread's looper, so
            // this must run on a looper thread.
            try {
                manager.beginTransaction().add(wifiDialog, tag).commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                // The commit failed; try again after a delay
                new Handler().postDelayed(() -> manager.beginTransaction().add(dialog, tag).commitAllowingStateLoss(), 500L);
            }

        } else {
            showPairingDialog(ssid);
        }
    }

    /**
     * Location is checked first; only with location on does the flow continue to the Wi-Fi check
     * and then pairing. The new dialog is stored even when the host is not resumed, but it is
     * shown only while the host is resumed.
     */
    public void checkPermissionsAndPair(String ssid) {
        if (LocationStateMonitor.isLocationOff(((SetupFragment) host).getHostActivity())) {
            LocationCallback callback = new LocationCallback(this, ssid);
            if (permissionDialog != null && permissionDialog.isResumed()) {
                permissionDialog.dismissListener = null;
                permissionDialog.dismiss();
            }
            permissionDialog = null;
            permissionDialog = new LocationDisabledDialog();
            permissionDialog.dismissListener = new DismissListener(this, 0);
            permissionDialog.setPresenter(new LocationDialogPresenter(
                    permissionDialog, permissionChecker, analytics, callback));
            if (host.isResumed())
                permissionDialog
                        .show(host.getChildFragmentManager(), LocationDisabledDialog.class.getCanonicalName());


        } else {
            checkWifiAndPair(ssid);
        }
    }

    /**
     * Stacks SomethingWentWrongFragment outside the post-connection flow, with back enabled. It
     * then gives that fragment a ConnectionPresenter that reports under connectionErrorEventName.
     */
    public void showConnectionError(CyteriaConnectionError errorCode, String connectionErrorEventName) {
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_ERROR_CODE", errorCode);
        args.putBoolean("EXTRA_IS_AFTER_CONNECTION_FLOW", false);
        args.putBoolean("EXTRA_SHOULD_ENABLE_BACK", true);
        final SomethingWentWrongFragment connectionErrorFragment =
                ((SetupFragment) host).showFragment(SomethingWentWrongFragment.class, R.string.something_went_wrong,
                        true, args);
        connectionErrorFragment.setPresenter(new ConnectionPresenter(connectionErrorFragment, this,
                connectionErrorEventName, analytics, userService, helpRepository, pairingFlow));
    }

    /**
     * The pop runs only when the back stack is not empty, using the name of entry 0. PendingAction
     * 1 is posted to the main looper 300 ms later whether or not anything was popped.
     */
    public void popBackStackToStart() {
        FragmentManager manager = host.getChildFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStackImmediate(manager.getBackStackEntryAt(0).getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        // Using the main looper makes the follow-up run on the UI thread, whichever thread calls
        // this.
        new Handler(Looper.getMainLooper()).postDelayed(new PendingAction(this, 1), 300);

    }
    /**
     * Unlike showConnectionError, this marks the screen as after the connection flow, sets no back
     * flag, and attaches a WifiSetupPresenter. cls picks which error screen is shown, as
     * SetupFragment.initScreen does for its screen options.
     */
    public void showDisconnected(CyteriaConnectionError errorCode, Class<? extends ConnectionErrorFragment> cls) {
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_ERROR_CODE", errorCode);
        args.putBoolean("EXTRA_IS_AFTER_CONNECTION_FLOW", true);
        final ConnectionErrorFragment pairingErrorFragment =
                ((SetupFragment) host).showFragment(cls, R.string.title_cyteria_disconnected, true, args);
        pairingErrorFragment.setPresenter(new WifiSetupPresenter(pairingErrorFragment, this,
                preferences, analytics, userService, helpRepository, pairingFlow));
    }




    /**
     * Closes any earlier help dialog first, so at most one is referenced. The new dialog stays in
     * dialogFragment even when the host is not resumed and nothing is shown.
     */
    public void showDeviceDialog() {
        dismissConnectionHelp();
        final HelpDialogFragment dialog = new HelpDialogFragment();
        dialogFragment = dialog;
        dialogFragment.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Identity check: a late dismiss of a replaced dialog must not clear the field
                // that now holds a newer one.
                if (dialogFragment == dialog) {
                    dialogFragment = null;
                }
            }
        };
        dialogFragment.setPresenter(new ConnectionHelpPresenter(dialogFragment, setupStatus, this));
        if (host.isResumed()) {
            dialogFragment
                    .show(host.getChildFragmentManager(), HelpDialogFragment.class.getCanonicalName());
            logEvent(HelpDialogFragment.class.getCanonicalName());
        }
    }

    /**
     * Drops the MainActivity listener because the pairing screen is being replaced by an error
     * screen. That error screen is stacked under the pairing title with a ConnectionPresenter.
     */
    public void showPairingWifiError(CyteriaConnectionError errorCode, String connectionErrorEventName, Class<? extends ConnectionErrorFragment> cls) {
        if (((SetupFragment) host).getHostActivity() instanceof MainActivity) {
            ((MainActivity) ((SetupFragment) host).getHostActivity()).wifiSetupListener = null;
        }
        final Bundle args = new Bundle();
        args.putSerializable("EXTRA_ERROR_CODE", errorCode);
        args.putBoolean("EXTRA_IS_AFTER_CONNECTION_FLOW", false);
        final ConnectionErrorFragment pairingErrorFragment =
                ((SetupFragment) host).showFragment(cls, R.string.pairing_to_wifi, true, args);
        pairingErrorFragment.setPresenter(new ConnectionPresenter(pairingErrorFragment, this,
                connectionErrorEventName, analytics, userService, helpRepository, pairingFlow));
    }

    /**
     * No extras are passed, so showFragment sets the fragment's extras to null; the screen gets a
     * back-stack entry.
     */
    public void showEnterSsid() {
        PreEnterSsidFragment ssidFragment =
                ((SetupFragment) host).showFragment(PreEnterSsidFragment.class, R.string.pre_enter_ssid_title, true, null);
        ssidFragment.setPresenter(new PreEnterSsidPresenter(ssidFragment, this, analytics));


    }

    public void showScanQr() {
        QrScannerFragment qrScanFragment =
                ((SetupFragment) host).showFragment(QrScannerFragment.class, R.string.scan_qr_title, true, null);
        qrScanFragment.setPresenter(new QrScannerPresenterImpl(qrScanFragment, this, preferences,
                connectionHelper, permissionChecker, analytics));
    }


    /**
     * The switch uses the sensor type's position in its enum. Ordinal 0: setup not finished goes
     * to welcome, connected closes, otherwise how-to-connect. Ordinal 1: connected exits to main,
     * otherwise the reconnect screen without a back-stack entry. Other ordinals do nothing.
     */
    public void routeToConnection(SensorSelection sensor) {
        // Branches follow the sensor type's position in its enum
        switch (sensor.sensorType.ordinal()) {
            case 0:
                // Reads FINISHED_SETUP straight from the underlying preferences, defaulting to
                // false when it was never written.
                if (!preferences.preferences.getBoolean("FINISHED_SETUP", false)) {
                    showWelcome();
                } else if (((CyteriaManager2) setupStatus).isDeviceConnected()) {
                    onConnectionEstablished();
                } else {
                    showHowToConnect();
                }
                break;
            case 1:
                // Both branches cast setupStatus to CyteriaManager2, so the CyteriaManager
                // supplied must be that subtype or the cast throws ClassCastException.
                if (((CyteriaManager2) setupStatus).isDeviceConnected()) {
                    exitToMain();
                } else {
                    // Shown with addToBackStack false, so the reconnect screen replaces the
                    // container without adding an entry.
                    final WifiReconnectSetupFragment welcomeBackDialog =
                            ((SetupFragment) host).showFragment(WifiReconnectSetupFragment.class, R.string.welcome_back, false, null);
                    welcomeBackDialog.setPresenter(new WifiReconnectPresenterImpl(welcomeBackDialog, this, preferences,
                            connectionHelper, permissionChecker, sensor, savedDevice, analytics));

                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClearDialogs() {
        dismissAllDialogs();
    }

    public void openRecordings() {
        // Opens SettingsActivity on the recordings screen via the EXTRA_SCREEN extra; the fragment
        // must be attached for the activity to exist.
        Intent intent = new Intent(((SetupFragment) host).getHostActivity(), SettingsActivity.class);
        intent.putExtra("EXTRA_SCREEN", "SCREEN_RECORDINGS");
        ((SetupFragment) host).getHostActivity().startActivity(intent);
    }


    /**
     * dismissAllowingStateLoss lets this run from onClearDialogs even after state has been saved.
     * Null entries are skipped, and the list is always emptied.
     */
    @Override
    public void dismissAllDialogs() {
        for (DialogFragment dialog : this.dialogs) {
            if (dialog != null)
                dialog.dismissAllowingStateLoss();
        }
        dialogs.clear();
    }


    public void showWelcome() {
        ((SetupFragment) host).getHostActivity().runOnUiThread(new PendingAction(this, 2));

    }

    @Override
    public void openSettings() {
        ((SetupFragment) host).getHostActivity()
                .startActivity(new Intent(((SetupFragment) host).getHostActivity(), SettingsActivity.class));
    }

    /**
     * The analytics event is sent before the screen change is posted to the UI thread.
     */
    public void showHowToConnect() {
        CyteriaEvent event =
                new CyteriaEvent.Builder().setName("Troubleshooting_HowToConnect").build();
        analytics.handleEvent(event);
        ((SetupFragment) host).getHostActivity().runOnUiThread(new PendingAction(this, 3));

    }

    /**
     * Tracked in dialogs so dismissDialogsAboveCalling and dismissAllDialogs can close it.
     */
    @Override
    public void showSupportDialog(SupportData supportData, LinkedHashMap<String, String> vendorProductId,
                                  String supportLevelList, String emailAddress) {
        SupportSummaryFragment fragment = new SupportSummaryFragment();
        fragment.bindPresenter(new SupportEmailPresenter(fragment, this, userService, supportData
                , vendorProductId, supportLevelList, analytics, emailAddress));
        // Shown without checking whether the host is resumed, unlike showMessageDialog and
        // showInfoDialog.
        fragment.show(host.getChildFragmentManager(), SupportSummaryFragment.class.getCanonicalName());
        dialogs.add(fragment);
        logEvent(SupportSummaryFragment.class.getCanonicalName());
    }

    @Override
    public void showMessageDialog(String userEmail, String errorMessage) {
        // Posting to the main looper lets callers on any thread use this; the dialog is tracked
        // and logged only if the host is resumed when the post runs.
        Handler mainThread = new Handler(Looper.getMainLooper());
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                SupportSentDialog dialog = new SupportSentDialog();
                dialog.setPresenter(new SupportSentPresenter(dialog, SetupPresenter.this,
                        userEmail, errorMessage));
                if (host.isResumed()) {
                    dialog.show(host.getChildFragmentManager(), SupportSentDialog.class.getCanonicalName());
                    dialogs.add(dialog);
                    logEvent(SupportSentDialog.class.getCanonicalName());
                }
            }
        });

    }

    public void showPairingDialog(String connectWiFiSsid) {
        RalteDexFragment ralteDexFragment = ((SetupFragment) host).showFragment(
                RalteDexFragment.class,
                R.string.pairing_to_wifi,
                true,
                null
        );
        // The activity listener below is read from the fragment's presenter field after
        // setPresenter, and that object is cast to WifiSetupListener.
        ralteDexFragment.setPresenter(new RalteDexPresenterImpl(ralteDexFragment, this, setupStatus, preferences, connectWiFiSsid, connectionHelper, analytics));
        if (((SetupFragment) host).getHostActivity() instanceof MainActivity) {
            ((MainActivity) ((SetupFragment) host).getHostActivity()).wifiSetupListener = (WifiSetupListener) ralteDexFragment.presenter;
        }
    }

    /**
     * A null bundle is replaced by an empty one before CALLING_SCREEN is added, so the presenter
     * always receives a bundle. The fragment is returned even when the host is not resumed and it
     * was neither shown nor tracked.
     */
    @Override
    public SupportDialogFragment showInfoDialog(Bundle extras, String callingScreen) {
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putString("CALLING_SCREEN", callingScreen);
        SupportDialogFragment fragment = new SupportDialogFragment();
        fragment.bindPresenter(new SupportPresenter2(fragment, this, setupStatus, usbManager,
                userService, scanStore, analytics, extras, preferences, wifiHelper, connectionHelper));
        if (host.isResumed()) {
            fragment.show(host.getChildFragmentManager(), SupportDialogFragment.class.getCanonicalName());
            dialogs.add(fragment);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                logEvent((String) new CanonicalNameSupplier(3).get());
            } else {
                logEvent(SupportDialogFragment.class.getCanonicalName());
            }
        }
        return fragment;
    }

    /**
     * Returns false without touching the stack when it is empty. Otherwise it returns the result of
     * popping back to the class's canonical name, inclusive.
     */
    public boolean popBackStackTo(Class<? extends BaseFragment> fragmentClass) {
        if (host.getChildFragmentManager().getBackStackEntryCount() > 0) {
            return host.getChildFragmentManager().popBackStackImmediate(fragmentClass.getCanonicalName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        return false;
    }

    /**
     * Walks from the newest tracked dialog down, closing and removing each one until it meets a
     * dialog whose class is exactly SupportDialogFragment, which is kept. For example, [support,
     * summary, sent] becomes [support]; with no support dialog in the list, every entry is
     * removed. Removing index i while counting down leaves the lower indices unchanged.
     */
    @Override
    public void dismissDialogsAboveCalling() {
        for (int i = dialogs.size() - 1; i >= 0; i--) {

            // Matched by canonical name, so a subclass of SupportDialogFragment does not stop the
            // walk.
            if (dialogs.get(i).getClass().getCanonicalName().equals(SupportDialogFragment.class.getCanonicalName())) {
                break;
            }
            dialogs.get(i).dismissAllowingStateLoss();
            dialogs.remove(i);
        }
    }

    /**
     * Carries the pairing request through the Wi-Fi-disabled dialog: presenter resumes pairing
     * with name, or finishes the activity on exit.
     */
    public static final class WifiCallback implements WifiDisabledContract.Callback {
        public final SetupPresenter presenter;
        /**
         * The SSID given to checkWifiAndPair.
         */
        public final String name;

        public WifiCallback(SetupPresenter presenter, String name) {
            this.presenter = presenter;
            this.name = name;
        }
    }

    /**
     * Carries the pairing request through the location-disabled dialog, like WifiCallback.
     */
    public static final class LocationCallback implements LocationDialogContract.Callback {
        public final SetupPresenter presenter;
        /**
         * The SSID given to checkPermissionsAndPair.
         */
        public final String name;

        public LocationCallback(SetupPresenter presenter, String name) {
            this.presenter = presenter;
            this.name = name;
        }
    }
}
