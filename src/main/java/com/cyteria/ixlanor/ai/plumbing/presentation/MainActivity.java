package com.cyteria.ixlanor.ai.plumbing.presentation;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;

import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.usbInsertWhileWifiConnectedDialog.DisconnectUsbCableDialog;
import com.cyteria.ixlanor.ai.plumbing.presentation.usbInsertWhileWifiConnectedDialog.RestartAppDialog;
import com.cyteria.ixlanor.ai.plumbing.presentation.usbInsertWhileWifiConnectedDialog.UsbInsertWhileWifiConnectedDialog;
import com.cyteria.ixlanor.ai.plumbing.presentation.views.HiddenBarsDialog;
import com.cyteria.ixlanor.ai.plumbing.user.UserService;
import com.google.firebase.auth.FirebaseAuth;
import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;
import com.ixlanor.ai.sdk.cyteria.CyteriaStateListener;
import com.ixlanor.ai.sdk.cyteria.SensorType;

import app.base.BaseFragmentActivity;
import app.listeners.ConnectionTimeoutListener;
import app.listeners.DialogRecheckRunnable;
import app.listeners.DismissClickListener;
import app.listeners.FragmentManagerProvider;
import app.listeners.HiddenBarsCloseListener;
import app.listeners.HiddenBarsDismissListener;
import app.listeners.HiddenBarsReconnectListener;
import app.listeners.MainActionRunnable;
import app.listeners.MainActivityClickListener;
import app.listeners.MainContinueListener;
import app.listeners.MainViewModel;
import app.listeners.RemoteConfigCallback;
import app.monitor.BatteryMonitor;
import app.listeners.MainFlowController;
import app.qrscan.QueryKeyFinder;
import app.recording.RecorderSession;
import app.ui.fragment.ScreenOption;
import app.ui.fragment.SetupFragment;
import app.raltedex.WifiSetupListener;
import app.main.ServiceLocator;

/**
 * The launcher. It takes the app's services from CyteriaApplication, starts the SDK, and runs the
 * intro (IntroActivity) with the user state and any sign-in link it was opened with. The intro
 * answers 31 when it is done and 32 when the user backed out of it, which closes the app.
 */
public class MainActivity extends BaseFragmentActivity implements CyteriaStateListener, BatteryMonitor.BatteryCallback, FragmentManagerProvider {
    public static final int REQUEST_INTRO = 30;
    public static final int RESULT_INTRO_DONE = 31;
    public static final int RESULT_INTRO_BACK = 32;
    /**
     * How far the optional Play services modules are: 0 not checked, 1 available, 2 installed.
     */
    public static int STATE;

    public ServiceLocator serviceLocator;
    /**
     * Runs the main flow (setup, scanner, support) once the intro is done.
     */
    public MainFlowController controller;
    /**
     * The link this activity was opened with (an email sign-in link), handed on to the intro.
     */
    public Uri dynamicLink;
    public boolean introStarted;
    /**
     * The pairing presenter while Wi-Fi setup pairs a Cyteria (set by SetupPresenter).
     */
    public WifiSetupListener wifiSetupListener;
    /**
     * The dialog the activity shows over its screens, if any; replaced under dialogLock.
     */
    public Dialog currentDialog;
    public final Object dialogLock = new Object();
    /**
     * The connection dialog while it shows (also held in currentDialog).
     */
    public Dialog statusDialog;
    /**
     * Hands connection errors on to the main flow.
     */
    public final MainViewModel viewModel = new MainViewModel();
    /**
     * Told when Remote Config has fetched new values.
     */
    public RemoteConfigCallback setupConfig;
    /**
     * True while the activity is in the foreground.
     */
    public boolean active;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        boolean mainFlow = savedInstanceState != null && savedInstanceState.getBoolean("MAIN_FLOW");
        if (savedInstanceState != null) {
            // The main flow builds its screens again with their presenters, so the saved fragments
            // (kept in the saved state registry's bundle) are not restored.
            Bundle registry = savedInstanceState.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key");
            if (registry != null) {
                registry.remove("android:support:fragments");
            }
        }
        super.onCreate(savedInstanceState);
        serviceLocator = ((CyteriaApplication) getApplication()).getAppContainer();
        serviceLocator.scanOrchestrator.register(this);
        // The phone's battery readings; the receiver raises the low-battery popup on this activity.
        BatteryMonitor batteryMonitor = serviceLocator.settingsStore;
        batteryMonitor.listener = this;
        if (batteryMonitor.receiver == null) {
            batteryMonitor.receiver = batteryMonitor.new BatteryReceiver();
            batteryMonitor.context.registerReceiver(batteryMonitor.receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
        setupConfig = new RemoteConfigCallback(this);
        serviceLocator.wifiSetup.listeners.add(setupConfig);
        dynamicLink = readPairingLink(getIntent().getData());
        if (mainFlow) {
            // Once the activity shows, so the setup screen has its view when it opens.
            new Handler(Looper.getMainLooper()).post(this::startMainFlow);
        } else if (savedInstanceState == null) {
            // The intro starts once the user state is known, and again when the user logs out
            // of the main flow, which then ends.
            serviceLocator.userService.publicState.observe(this, new Observer<UserService.UserState>() {
                @Override
                public void onChanged(UserService.UserState userState) {
                    if (userState != null && (!introStarted || controller != null && !userState.isSignedIn())) {
                        controller = null;
                        startIntro(userState);
                    }
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A sign-in link opened while the app runs goes to a new intro; a pairing link opens the
        // setup, which pairs that Cyteria.
        dynamicLink = readPairingLink(intent.getData());
        if (dynamicLink != null) {
            UserService.UserState userState = serviceLocator.userService.publicState.getValue();
            if (userState != null) {
                startIntro(userState);
            }
        } else if (intent.getData() != null && controller != null) {
            controller.showSetupScreen(ScreenOption.DEFAULT, null, null);
        }
    }

    /**
     * Keeps the Cyteria id of a pairing link (its one query parameter) as the deep link's
     * cyteriaId and returns null; returns any other link (an email sign-in link) as it is.
     */
    public Uri readPairingLink(Uri link) {
        if (link == null || FirebaseAuth.getInstance().isSignInWithEmailLink(link.toString())) {
            return link;
        }
        String key = QueryKeyFinder.findKey(link.getQueryParameterNames());
        if (key == null) {
            return link;
        }
        serviceLocator.uiStatus.cyteriaId = "Cyteria_" + link.getQueryParameter(key);
        return null;
    }

    /**
     * Builds the main flow from the app's services and opens the setup screen with its default
     * option.
     */
    public void startMainFlow() {
        ServiceLocator s = serviceLocator;
        if (s.scanner == null) {
            s.scanner = new RecorderSession(getApplicationContext(), s.scanOrchestrator.cyteria.getSignalRecorder());
        }
        controller = new MainFlowController(this, s.scanOrchestrator, s.sessionPrefs, s.mainPrefs,
                (UsbManager) getSystemService(Context.USB_SERVICE), s.analyticsLogger, s.deviceLink, s.scanner,
                s.deviceSettings, s.userService, s.settingsStore, s.wifiSetup, s.analyticsTracker, s.hardwareInfo,
                s.advancedSettings, s.scanFlow, s.updateChecker, s.modeSelector, s.connectivity, s.dialogHelper,
                s.locationHelper, s.uiStatus);
        // Listens to the Cyteria and connects one that is already plugged in.
        new MainActionRunnable(this, 1).run();
        controller.showSetupScreen(ScreenOption.DEFAULT, null, null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("MAIN_FLOW", controller != null);
    }

    public void startIntro(UserService.UserState userState) {
        introStarted = true;
        Intent intent = new Intent(this, IntroActivity.class);
        intent.putExtra("USER", userState);
        intent.putExtra("DYNAMIC_LINK", dynamicLink);
        dynamicLink = null;
        startActivityForResult(intent, REQUEST_INTRO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_INTRO && resultCode == RESULT_INTRO_BACK) {
            finish();
        } else if (requestCode == REQUEST_INTRO && resultCode == RESULT_INTRO_DONE) {
            startMainFlow();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        active = true;
    }

    @Override
    public void onPause() {
        active = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // A destroyed activity (one recreated on rotation, say) is told of no more Cyteria states
        // or remote config fetches; the new one registers itself in onCreate.
        serviceLocator.scanOrchestrator.removeStateListener(this);
        serviceLocator.wifiSetup.removeListener(setupConfig);
        super.onDestroy();
    }

    /**
     * Back pressed in an overlay that routes it to the activity.
     */
    public void handleBackPressed() {
        onBackPressed();
    }

    /**
     * Asks before leaving the app from a screen where back has nowhere else to go.
     */
    public void showExitDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.exit_app)
                .setPositiveButton(R.string.exit_app, (dialog, which) -> finish())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * The optional Play services modules the app asked about are on the device.
     */
    public void onModulesReady() {
        STATE = 1;
    }

    /**
     * The optional Play services modules the app asked for were installed.
     */
    public void onModuleInstalled() {
        STATE = 2;
    }

    /**
     * A request about the optional Play services modules failed.
     */
    public void onTaskFailure() {
        Log.w("MainActivity", "optional modules request failed");
    }

    /**
     * Dismisses the dialog shown over the screens, if any.
     */
    public void dismissDialog() {
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void prepareTransaction() {
    }

    /**
     * How long the connection dialog waits for the Cyteria before it closes and reports a timeout.
     */
    public static final long CONNECTION_TIMEOUT_MS = 30000;

    /**
     * Shows the connection dialog while a Cyteria connects outside the setup screens: close, not
     * now, reconnect, help and continue. If it still shows after the timeout it closes, and
     * closing it while nothing is connected or connecting reports the timeout.
     */
    public void showConnectionDialog() {
        synchronized (dialogLock) {
            dismissDialog();
            View view = LayoutInflater.from(this).inflate(R.layout.popup_connection, null);
            HiddenBarsDialog dialog = new HiddenBarsDialog(this, view, R.style.InfoDialog);
            view.findViewById(R.id.closeButton).setOnClickListener(new HiddenBarsCloseListener(this, dialog));
            view.findViewById(R.id.notNowButton).setOnClickListener(new HiddenBarsDismissListener(this, dialog));
            view.findViewById(R.id.reconnectButton).setOnClickListener(new HiddenBarsReconnectListener(this, dialog));
            view.findViewById(R.id.helpButton).setOnClickListener(new MainActivityClickListener(this));
            view.findViewById(R.id.continueButton).setOnClickListener(new MainContinueListener(this));
            view.setOnClickListener(new DismissClickListener(dialog));
            dialog.setOnDismissListener(new ConnectionTimeoutListener(this));
            currentDialog = dialog;
            statusDialog = dialog;
            dialog.show();
            new Handler(Looper.getMainLooper()).postDelayed(new DialogRecheckRunnable(this, dialog), CONNECTION_TIMEOUT_MS);
        }
    }

    /**
     * Closes the connection dialog if it is the dialog on screen.
     */
    public void hideConnectionDialog() {
        synchronized (dialogLock) {
            if (statusDialog != null && statusDialog == currentDialog) {
                dismissDialog();
            }
            statusDialog = null;
        }
    }

    /**
     * Listens to the Cyteria again and looks for an attached one when none is connected or
     * connecting.
     */
    public void resumeConnection() {
        serviceLocator.scanOrchestrator.register(this);
        if (!serviceLocator.scanOrchestrator.isDeviceConnected() && !serviceLocator.scanOrchestrator.isDeviceConnecting()) {
            serviceLocator.scanOrchestrator.cyteria.reconnect();
        }
    }

    /**
     * Help in the connection dialog: the support dialog.
     */
    public void handleClick() {
        if (controller != null) {
            controller.showInfoDialog(null, "Connection");
        }
    }

    /**
     * True while the setup screen is the main flow's current screen.
     */
    public boolean isSetupShown() {
        return getCurrentFragment() instanceof SetupFragment;
    }

    @Override
    public void onCyteriaConnecting(SensorType sensorType) {
        runOnUiThread(() -> {
            if (controller != null && active && !isSetupShown()) {
                showConnectionDialog();
            }
        });
    }

    @Override
    public void onCyteriaConnected() {
        runOnUiThread(new MainActionRunnable(this, 0));
    }

    @Override
    public void onCyteriaConnectionFailed(CyteriaConnectionError error) {
        runOnUiThread(() -> {
            if (controller != null) {
                viewModel.onConnectionError(error);
            }
        });
    }

    @Override
    public void onCyteriaDisconnected(SensorType sensorType) {
    }

    /**
     * A USB Cyteria was plugged in while one is connected over Wi-Fi: the user switches to USB,
     * which restarts the app, or stays on Wi-Fi and unplugs the cable.
     */
    @Override
    public void onCyteriaUsbInsertedWhileWifiConnected(UsbDevice device) {
        runOnUiThread(() -> {
            synchronized (dialogLock) {
                dismissDialog();
                UsbInsertWhileWifiConnectedDialog dialog = new UsbInsertWhileWifiConnectedDialog(this,
                        serviceLocator.analyticsLogger,
                        serviceLocator.modeSelector.resolveDiyType(device.getProductId(), device.getVendorId()));
                dialog.setListener(new UsbInsertWhileWifiConnectedDialog.UsbChoiceListener() {
                    @Override
                    public void onSwitchToUsb() {
                        showUsbDialog(new RestartAppDialog(MainActivity.this, serviceLocator.analyticsLogger));
                    }

                    @Override
                    public void onStayWithWifi() {
                        showUsbDialog(new DisconnectUsbCableDialog(MainActivity.this, serviceLocator.analyticsLogger));
                    }
                });
                currentDialog = dialog;
                dialog.show();
            }
        });
    }

    /**
     * Replaces the USB-inserted dialog by the restart or unplug dialog.
     */
    public void showUsbDialog(Dialog dialog) {
        synchronized (dialogLock) {
            dismissDialog();
            if (dialog instanceof RestartAppDialog) {
                ((RestartAppDialog) dialog).setListener(new RestartAppDialog.AppRestartListener() {
                    @Override
                    public void onAcceptRestart() {
                        controller.restartApp(MainActivity.this);
                    }

                    @Override
                    public void onDeclineRestart() {
                    }
                });
            }
            currentDialog = dialog;
            dialog.show();
        }
    }

    /**
     * The cable came out while on Wi-Fi: the dialog asking for that closes.
     */
    @Override
    public void onCyteriaUsbRemovedWhileWifiConnected() {
        runOnUiThread(() -> {
            synchronized (dialogLock) {
                if (currentDialog instanceof DisconnectUsbCableDialog || currentDialog instanceof UsbInsertWhileWifiConnectedDialog) {
                    dismissDialog();
                }
            }
        });
    }

    /**
     * CyteriaManager2 drops its listeners once they are told, so the activity registers again
     * afterwards.
     */
    @Override
    public void onCyteriaDestroyed() {
        new Handler(Looper.getMainLooper()).post(() -> serviceLocator.scanOrchestrator.addStateListener(this));
    }

    /**
     * Shows the layout as the activity's dialog (style 0 takes the default), replacing any shown.
     */
    public void showPopup(int layoutId, int style, DialogInterface.OnDismissListener dismissListener) {
        synchronized (dialogLock) {
            dismissDialog();
            currentDialog = new Dialog(this, style);
            currentDialog.setContentView(layoutId);
            currentDialog.setOnDismissListener(dismissListener);
            currentDialog.show();
        }
    }

    /**
     * The scanner's image was saved (or failed): the wait popup goes.
     */
    public void onScreenshotFinished() {
        synchronized (dialogLock) {
            dismissDialog();
        }
    }
}
