package com.cyteria.ixlanor.ai.plumbing.presentation;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;

import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.user.UserService;
import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;
import com.ixlanor.ai.sdk.cyteria.CyteriaStateListener;
import com.ixlanor.ai.sdk.cyteria.SensorType;

import app.base.BaseFragmentActivity;
import app.monitor.BatteryMonitor;
import app.listeners.MainFlowController;
import app.raltedex.WifiSetupListener;
import app.main.ServiceLocator;

/**
 * The launcher. It takes the app's services from CyteriaApplication, starts the SDK, and runs the
 * intro (IntroActivity) with the user state and any sign-in link it was opened with. The intro
 * answers 31 when it is done and 32 when the user backed out of it, which closes the app.
 */
public class MainActivity extends BaseFragmentActivity implements CyteriaStateListener, BatteryMonitor.BatteryCallback {
    public static final int REQUEST_INTRO = 30;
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
     * True while the activity is in the foreground.
     */
    public boolean active;

    @Override
    public void onCreate(Bundle savedInstanceState) {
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
        dynamicLink = getIntent().getData();
        if (savedInstanceState == null) {
            // The intro starts once the user state is known.
            serviceLocator.userService.publicState.observe(this, new Observer<UserService.UserState>() {
                @Override
                public void onChanged(UserService.UserState userState) {
                    if (userState != null && !introStarted) {
                        startIntro(userState);
                    }
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A sign-in link opened while the app runs goes to a new intro.
        if (intent.getData() != null) {
            dynamicLink = intent.getData();
            UserService.UserState userState = serviceLocator.userService.publicState.getValue();
            if (userState != null) {
                startIntro(userState);
            }
        }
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

    @Override
    public void onCyteriaConnecting(SensorType sensorType) {
    }

    @Override
    public void onCyteriaConnected() {
    }

    @Override
    public void onCyteriaConnectionFailed(CyteriaConnectionError error) {
    }

    @Override
    public void onCyteriaDisconnected(SensorType sensorType) {
    }

    @Override
    public void onCyteriaUsbInsertedWhileWifiConnected(UsbDevice device) {
    }

    @Override
    public void onCyteriaUsbRemovedWhileWifiConnected() {
    }

    @Override
    public void onCyteriaDestroyed() {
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
