/*
 * Acts as the single place that opens screens: it builds each fragment, gives it a presenter wired
 * with the shared services it holds, and shows it through the host activity, or starts
 * SettingsActivity with extras that pick a page. Calibration and Cyteria-connected dialogs are
 * kept as one instance each, and each is cleared by its own dismiss listener. Support dialogs are
 * collected in a list so that closeSupportScreens can dismiss them all at once. Each dialog it
 * shows is reported to analytics through indicateCurrentScreen. The host is cast to Context,
 * Activity and MainActivity, so it has to be a MainActivity at runtime.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;
import com.ixlanor.ai.sdk.cyteria.configuration.WallTypes;
import com.ixlanor.ai.sdk.cyteria.events.CyteriaEvent;
import com.ixlanor.ai.sdk.cyteria.scan.CalibrationTask;
import com.cyteria.ixlanor.ai.plumbing.analytics.Analytics;
import app.monitor.BatteryMonitor;
import com.cyteria.ixlanor.ai.plumbing.logic.RemoteStorage;
import com.cyteria.ixlanor.ai.plumbing.logic.items.ScanTypes;
import com.cyteria.ixlanor.ai.plumbing.logic.recording.SignalRecorderWrapper;
import com.cyteria.ixlanor.ai.plumbing.logic.recording.SignalRecordingRepository;
import com.cyteria.ixlanor.ai.plumbing.presentation.calibration.CalibrationFragment;
import com.cyteria.ixlanor.ai.plumbing.presentation.calibration.CalibrationPresenterImpl;
import com.cyteria.ixlanor.ai.plumbing.presentation.infoscreens.walabotconnected.CyteriaConnectedFragment;
import com.cyteria.ixlanor.ai.plumbing.presentation.intro.registration.PlaceOfPurchaseFragment;
import com.cyteria.ixlanor.ai.plumbing.presentation.intro.registration.RegistrationFragment;
import com.cyteria.ixlanor.ai.plumbing.presentation.intro.registration.RegistrationPresenter;
import com.cyteria.ixlanor.ai.plumbing.presentation.menu.help.SupportFragment;
import com.cyteria.ixlanor.ai.plumbing.presentation.menu.help.SupportPresenterImpl;
import com.cyteria.ixlanor.ai.plumbing.presentation.menu.help.SupportSentFragment;
import com.cyteria.ixlanor.ai.plumbing.presentation.menu.help.SupportSentPresenterImpl;
import com.cyteria.ixlanor.ai.plumbing.presentation.menu.help.supportmailentities.SupportData;
import com.cyteria.ixlanor.ai.plumbing.presentation.remoteevents.IRateUsNavigator;
import com.cyteria.ixlanor.ai.plumbing.presentation.remoteevents.RemoteDialogDisplayer;
import com.cyteria.ixlanor.ai.plumbing.presentation.scanner.NewScannerFragment;
import com.cyteria.ixlanor.ai.plumbing.presentation.scanner.NewScannerPresenterImpl;
import com.cyteria.ixlanor.ai.plumbing.remoteconfig.RemoteConfigLogic;
import com.cyteria.ixlanor.ai.plumbing.remoteconfig.RemoteEventHandler;
import com.cyteria.ixlanor.ai.plumbing.settings.AppSettings;
import com.cyteria.ixlanor.ai.plumbing.settings.DebugSettings;
import com.cyteria.ixlanor.ai.plumbing.settings.CyteriaSettings;
import com.cyteria.ixlanor.ai.plumbing.user.UserService;
import com.cyteria.ixlanor.ai.plumbing.cyteria.ICyteriaWrapper;

import app.ui.fragment.ScreenOption;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class Navigator implements ISupportNavigator, IRegistrationNavigator, IRateUsNavigator {

    /**
     * Host that replaces fragment content and supplies the fragment manager; several methods cast
     * it to MainActivity to reach its controller.
     */
    private final IFragmentNavigator _activity;
    private final ICyteriaWrapper _cyteriaWrapper;
    private final CyteriaSettings _cyteriaSettings;
    private final AppSettings _appSettings;
    private final UsbManager _usbManager;
    private final Analytics _analytics;
    private final SignalRecordingRepository _debugRecordingRespository;
    private final SignalRecorderWrapper _signalRecorderWrapper;
    private final RemoteStorage _remoteStorage;
    private final DebugSettings _debugSettings;
    private final BatteryMonitor _batteryMonitor;
    private final RemoteConfigLogic _remoteConfigLogic;
    /**
     * Non-null only while a calibration dialog is on screen; its dismiss listener resets it so the
     * next call builds a fresh one.
     */
    private CalibrationFragment _calibrationDialog;
    /**
     * Non-null only while the connected dialog is on screen; reset to null by the dismiss listener
     * added when it is created.
     */
    private CyteriaConnectedFragment _cyteriaConnectionDialog;
    private UserService _userService;
    /**
     * Dismissed and set back to null by openSummaryScreen when it is non-null.
     */
    private DialogFragment _registrationDialog;
    private RemoteDialogDisplayer _remoteDialogDisplayer;
    /**
     * Support and support-sent dialogs shown so far; closeSupportScreens dismisses every entry and
     * then empties the list.
     */
    @NonNull
    private final List<DialogFragment> _supportDialogs;

    public Navigator(IFragmentNavigator fragmentNavigator, ICyteriaWrapper cyteriaWrapper, AppSettings appSettings,
            CyteriaSettings cyteriaSettings, UsbManager usbManager, Analytics analyticsService,
            RemoteStorage remoteStorage, SignalRecordingRepository debugRecordingRespository,
            SignalRecorderWrapper signalRecorderWrapper, @NonNull DebugSettings debugSettings, UserService userService,
            BatteryMonitor batteryMonitor, RemoteConfigLogic remoteConfigLogic) {
        _activity = fragmentNavigator;
        _cyteriaWrapper = cyteriaWrapper;
        _appSettings = appSettings;
        _usbManager = usbManager;
        _cyteriaSettings = cyteriaSettings;
        _analytics = analyticsService;
        _remoteStorage = remoteStorage;
        _debugRecordingRespository = debugRecordingRespository;
        _signalRecorderWrapper = signalRecorderWrapper;
        _debugSettings = debugSettings;
        _userService = userService;
        _batteryMonitor = batteryMonitor;
        _remoteConfigLogic = remoteConfigLogic;

        // The displayer gets this navigator as its third argument;
        // openSupportScreenFromRateUsDialog below opens support with "Rate Us" as the calling
        // screen.
        _remoteDialogDisplayer = new RemoteDialogDisplayer((Context) _activity, _analytics, this);
        _supportDialogs = new ArrayList<>();
    }

    public void openNewScannerFragment() {
        // replaceFragmentContent returns the fragment instance, and the presenter is attached
        // right after; this navigator is passed so the scanner can open other screens through it.
        NewScannerFragment fragment = _activity.replaceFragmentContent(NewScannerFragment.class, null);
        fragment.setPresenter(new NewScannerPresenterImpl(fragment, _cyteriaWrapper, _cyteriaSettings, _appSettings,
                this, _debugRecordingRespository, _signalRecorderWrapper, _analytics, _debugSettings,
                _remoteConfigLogic
        ));
    }

    public void openSettingsTutorial() {
        ((Activity) _activity).startActivity(new Intent((Activity) _activity, SettingsActivity.class));
    }
    /**
     * Same activity as the no-argument overload, but the extras select the tutorial page, and the
     * tutorial number is passed through unchanged.
     */
    public void openSettingsTutorial(int tutorial) {
        Intent intent = new Intent((Activity) _activity, SettingsActivity.class);
        intent.putExtra("EXTRA_SCREEN","SCREEN_TUTORIAL");
        intent.putExtra("EXTRA_TUTORIAL",tutorial);
        ((Activity) _activity).startActivity(intent);
    }

    public void openSettingsRecordings() {
        Intent intent = new Intent((Activity) _activity, SettingsActivity.class);
        intent.putExtra("EXTRA_SCREEN","SCREEN_RECORDINGS");
        ((Activity) _activity).startActivity(intent);
    }

    public CalibrationFragment addCalibrateFragment(CalibrationTask.CalibrationStatusCallback callback,
            WallTypes mode, ScanTypes scanType) {
        // A second call while a calibration dialog is showing returns that dialog, and the
        // callback, mode and scanType of that call are not used.
        if (_calibrationDialog == null) {
            _calibrationDialog = new CalibrationFragment();
            _calibrationDialog.setPresenter(new CalibrationPresenterImpl(_calibrationDialog, _cyteriaWrapper,
                    _cyteriaSettings, _appSettings, _signalRecorderWrapper, callback, this,
                    _debugRecordingRespository, _analytics, _debugSettings, mode, scanType
            ));
            // When calibration is dismissed, the field is cleared and any support dialogs opened
            // on top of it are closed as well.
            _calibrationDialog.addOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    _calibrationDialog = null;
                    closeSupportScreens();
                }
            });
            _calibrationDialog.show(_activity.getSupportFragmentManager(), CalibrationFragment.class.getSimpleName());
            indicateCurrentScreen(CalibrationFragment.class.getSimpleName());
        }
        return _calibrationDialog;
    }

    /**
     * Logs the troubleshooting event, then hands the last recorded error to the MainActivity
     * controller, which shows it.
     */
    public void showSomethingWentWrongFragment(CyteriaConnectionError lastRecordedError, int attemptNumber) {
        _analytics.logEvent(new CyteriaEvent.Builder().setName("Troubleshooting_SomethingWentWrong").build());
        ((MainActivity) _activity).controller.showConnectionError(lastRecordedError);
    }

    public void showCyteriaDisconnectedFragment(DialogInterface.OnDismissListener onDismissListener) {
        // Open support dialogs are dismissed before the controller switches to the
        // USB-disconnected setup screen.
        closeSupportScreens();
        _analytics.logEvent(new CyteriaEvent.Builder().setName("Troubleshooting_CyteriaIsDisconnected").build());
        ((MainActivity) _activity).controller.showSetupScreen(ScreenOption.CYTERIA_USB_DISCONNECTED, null, null);
    }

    public void openConnectCyteriaFragment() {
        _analytics.logEvent(new CyteriaEvent.Builder().setName("Troubleshooting_HowToConnect").build());
        // Setup shows how to connect (ConnectCyteriaFragment) while no Cyteria is connected.
        ((MainActivity) _activity).controller.openSetupFragment(null, null);
    }

    public void openSetupFragment() {
        ((MainActivity) _activity).controller.openSetupFragment(null, null);
    }

    public CyteriaConnectedFragment showCyteriaConnectedFragment(DialogInterface.OnDismissListener onDismissListener) {
        // When the host is not active nothing is shown, and the current field is returned, which
        // is null if no connected dialog exists.
        if (_activity.isActive()) {
            closeSupportScreens();
            if (_cyteriaConnectionDialog == null) {
                _cyteriaConnectionDialog = new CyteriaConnectedFragment();
                // This internal listener only clears the field; the caller's listener is added
                // separately below.
                _cyteriaConnectionDialog.addOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        _cyteriaConnectionDialog = null;
                    }
                });

                _cyteriaConnectionDialog
                        .show(_activity.getSupportFragmentManager(), CyteriaConnectedFragment.class.getSimpleName());
                indicateCurrentScreen(CyteriaConnectedFragment.class.getSimpleName());
            }
            // The caller's listener is added on every call, including when the dialog already
            // exists, so one dialog can collect several listeners.
            _cyteriaConnectionDialog.addOnDismissListener(onDismissListener);
        }
        return _cyteriaConnectionDialog;
    }

    public void showExitDialog() {
        ((MainActivity) _activity).showExitDialog();
    }

    /**
     * Each screen shown by this class is reported here by its simple class name, together with the
     * host activity.
     */
    public void indicateCurrentScreen(String simpleName) {
        _analytics.onScreenOpened((Activity) _activity, simpleName);
    }

    public void showContactUsFragment(String callingScreen) {
        showContactUsFragment(callingScreen, null);
    }

    public void showContactUsFragment(String callingScreen, Bundle args) {
        openSupportScreen(callingScreen, args);
    }

    /**
     * A null bundle is replaced with a new one; otherwise CALLING_SCREEN is written into the
     * caller's own bundle before that bundle is handed to the presenter.
     */
    @Override public void openSupportScreen(String callingScreen, Bundle args) {
        if(args == null){
            args = new Bundle();
        }
        SupportFragment fragment = new SupportFragment();
        args.putString("CALLING_SCREEN", callingScreen);
        fragment.setPresenter(new SupportPresenterImpl(fragment, this, this, _cyteriaWrapper, _usbManager,
                _appSettings, _userService, _batteryMonitor, _analytics, args, _debugSettings
        ));

        // The presenter is built even when the host is inactive, but the dialog is shown, tracked
        // in _supportDialogs and reported only while the host is active.
        if (_activity.isActive()) {
            fragment.show(_activity.getSupportFragmentManager(), SupportFragment.class.getSimpleName());
            _supportDialogs.add(fragment);
            indicateCurrentScreen(SupportFragment.class.getSimpleName());
        }
    }

    @Override public void openSummaryScreen(SupportData supportData,
            LinkedHashMap<String, String> linkedHashMap, String supportType) {
        // Any registration dialog is dismissed before the controller shows the support summary;
        // analytics records the summary fragment's class name.
        if (_registrationDialog != null) {
            _registrationDialog.dismiss();
            _registrationDialog = null;
        }
        ((MainActivity) _activity).controller.showSupportDialog(supportData, linkedHashMap, supportType, "");
        indicateCurrentScreen(app.support.SupportSummaryFragment.class.getSimpleName());
    }

    /**
     * Builds the sent screen with the failure title and message and, like openSupportScreen, shows
     * and tracks it only while the host is active.
     */
    @Override public void openSupportSentScreen(String failureTitle, String failureMessage) {
        SupportSentFragment fragment = new SupportSentFragment();
        fragment.setPresenter(new SupportSentPresenterImpl(fragment, this, failureTitle, failureMessage));
        if (_activity.isActive()) {
            fragment.show(_activity.getSupportFragmentManager(), SupportSentFragment.class.getSimpleName());
            _supportDialogs.add(fragment);
            indicateCurrentScreen(SupportSentFragment.class.getSimpleName());
        }
    }

    @Override public void closeSupportScreens() {
        // Null entries are skipped; dismissAllowingStateLoss allows dismissal even after the
        // activity has saved its state.
        for (DialogFragment dialogFragment : _supportDialogs) {
            if (dialogFragment != null) {
                dialogFragment.dismissAllowingStateLoss();
            }
        }
        _supportDialogs.clear();
    }

    /**
     * Going back from a support screen closes the whole stack of support dialogs, not only the top
     * one.
     */
    @Override public void onBack() {
        closeSupportScreens();
    }

    @Override public void openRegistrationScreen(IRegistrationNavigator.RegistrationFinishedCallback callback,
            boolean skippable) {
        // Registration is a step of the intro (IntroPresenter) in this version, so the flow goes on
        // as when the user skips it.
        callback.onSkipRegistration();
    }

    @Override
    public void openPlaceOfPurchaseScreen(RegistrationPresenter registrationPresenter) {
        // The place-of-purchase page of the registration this presenter drives.
        registrationPresenter.openFragment((RegistrationFragment) registrationPresenter.view);
        indicateCurrentScreen(PlaceOfPurchaseFragment.class.getSimpleName());
    }

    @Override
    public void onPlaceOfPurchaseSelected() {
        // The registration closes its place-of-purchase page itself once a place is submitted.
    }

    /**
     * Passes straight to the displayer built in the constructor, together with the caller's
     * dismiss listener.
     */
    public void showRemoteDialog(RemoteEventHandler remoteEventHandler, DialogInterface.OnDismissListener onDismissListener) {
        _remoteDialogDisplayer.show(remoteEventHandler, onDismissListener);
    }

    @Override
    public void openSupportScreenFromRateUsDialog() {
        openSupportScreen("Rate Us", null);
    }
}
