/*
 * Hosts the intro flow. onCreate gets the app's ServiceLocator, registers with the scan
 * orchestrator, adds an IntroConfigListener to wifiSetup and builds an IntroPresenter from the
 * locator's services. It then picks the first screen from the USER and DYNAMIC_LINK intent extras
 * and stored preferences. Screen changes go through navigateToFragment and are logged as screen
 * views when an analytics logger exists. onResume shows or hides an app update dialog, and
 * onDestroy undoes the registrations made in onCreate.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation;

import android.app.Dialog;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;

import com.google.firebase.auth.FirebaseAuth;
import com.ixlanor.ai.sdk.cyteria.SensorType;
import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;
import com.ixlanor.ai.sdk.cyteria.CyteriaStateListener;
import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.user.UserService;

import app.analytics.AnalyticsLogger;
import app.auth.ui.EmailData;
import app.base.BaseFragment;
import app.base.BaseFragmentActivity;
import app.eula.EulaAcceptPresenter;
import app.eula.EulaDialogFragment;
import app.listeners.EmailLinkSignInListener;
import app.listeners.FragmentManagerHost;
import app.listeners.IntroConfigListener;
import app.listeners.IntroPresenter;
import app.main.ServiceLocator;
import app.welcome.WelcomeFragment;
import app.welcome.WelcomePresenter;

public class IntroActivity extends BaseFragmentActivity implements FragmentManagerHost, CyteriaStateListener {

    /**
     * Created lazily in onResume and then reused; onStop dismisses it.
     */
    public AppUpdateDialog updateDialog;
    public IntroConfigListener cyteriaListener;
    public ServiceLocator appComponent;
    public IntroPresenter navigator;
    public UserService.UserState user;

    @Override
    public final int getLayoutId() {
        return R.layout.activity_intro;
    }

    @Override
    public final void prepareTransaction() {

    }

    /**
     * Always adds the new screen to history, unlike navigateTo; a null fragment is returned
     * without logging.
     */
    public final BaseFragment replaceScreen(Class clazz, Bundle data) {
        final BaseFragment fragment = navigateToFragment(clazz, true, data, null);
        if (appComponent != null) {
            final AnalyticsLogger analyticsLogger = appComponent.analyticsLogger;
            if (analyticsLogger != null && fragment != null) {
                analyticsLogger.logScreenView(fragment.getClass().getCanonicalName());
            }
        }
        return fragment;
    }

    /**
     * The returned fragment is cast to T without a check.
     */
    @Override
    public final <T extends BaseFragment> T navigateTo(Class<T> clazz, boolean addToHistory, Bundle data) {
        final BaseFragment fragment = navigateToFragment(clazz, addToHistory, data, null);
        if (appComponent != null) {
            final AnalyticsLogger analyticsLogger = appComponent.analyticsLogger;
            if (analyticsLogger != null && fragment != null) {
                analyticsLogger.logScreenView(fragment.getClass().getCanonicalName());
            }
        }
        return (T) fragment;
    }

    /**
     * While the current fragment's transition runs, back is ignored; with one or no back-stack
     * entries, the activity finishes with RESULT_INTRO_BACK; otherwise one entry is popped.
     */
    @Override
    public final void onBackPressed() {
        BaseFragment frag = getCurrentFragment();
        if (frag instanceof BaseFragment && frag.isTransitionRunning()) {
            return;
        }
        if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            // we're on root screen
            setResult(MainActivity.RESULT_INTRO_BACK);
            finish();
        } else {
            super.onBackPressed();
            // After the pop, the new top fragment gets onEnterScreen and the top entry's name is
            // logged; e.g. popping from three entries notifies and logs the entry at index 1.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                final BaseFragment fragment = getCurrentFragment();
                if (fragment != null) {
                    fragment.onEnterScreen();
                }

                final FragmentManager.BackStackEntry backStackEntry =
                    getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1);

                if (appComponent != null) {
                    final AnalyticsLogger analyticsLogger = appComponent.analyticsLogger;
                    if (analyticsLogger != null) {
                        analyticsLogger.logScreenView(backStackEntry.getName());
                    }
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // This removal must come before super.onCreate, which reads the bundle when it restores
        // fragments.
        if (savedInstanceState != null) {
            // drop saved fragment state so fragments are not restored
            savedInstanceState.remove("android:fragments");
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);

        CyteriaApplication app = (CyteriaApplication)getApplication();
        appComponent = app.getAppContainer();

        // Paired with removeStateListener(this) in onDestroy.
        appComponent.scanOrchestrator.register(this);

        // The listener is created once. It is removed from wifiSetup in onCyteriaDestroyed and in
        // onDestroy.
        if (cyteriaListener == null) {
            cyteriaListener = new IntroConfigListener(this);
        }
        appComponent
            .wifiSetup
            .listeners.add(cyteriaListener);

        // The presenter gets this activity, the locator's services and the system UsbManager; code
        // below casts navigator.activity back to IntroActivity.
        navigator = new IntroPresenter(this,
            appComponent.sessionPrefs,
            appComponent.analyticsLogger,
            appComponent.userService,
            appComponent.wifiSetup,
            appComponent.deviceInfo,
            appComponent.notifier,
            appComponent.connectivity,
            appComponent.scanOrchestrator,
            (UsbManager) getSystemService(Context.USB_SERVICE),
            appComponent.settingsStore,
            appComponent.deviceSettings,
            appComponent.scanFlow);

        // Without a USER extra the activity finishes at once and shows no screen.
        user = getIntent().getParcelableExtra("USER");
        Uri dynamicLink = getIntent().getParcelableExtra("DYNAMIC_LINK");
        if (user != null) {
            // A stored EULA version below 7, including the default 0 when none is stored, shows
            // the EULA screen first without adding it to history; e.g. a stored 6 shows it and a
            // stored 7 moves on.
            if (appComponent.sessionPrefs.preferences.getInt("EULA_VERSION", 0) < 7) {
                final Bundle eulaArgs = new Bundle();
                // navigator.activity is this activity, since the presenter was built with this.
                eulaArgs.putString("EULA_URL", ((IntroActivity) navigator.activity).getString(R.string.eula_url));
                final EulaDialogFragment eulaFragment =
                        ((IntroActivity) navigator.activity).navigateTo(EulaDialogFragment.class, false, eulaArgs);
                eulaFragment.setPresenter(new EulaAcceptPresenter(eulaFragment, navigator,
                        navigator.navigator, navigator.logger));
            } else {
                // The welcome screen is shown while the WELCOME_SCREEN flag is absent or false; a
                // dynamic link is handled only after that flag is set.
                if (!appComponent.sessionPrefs.preferences.getBoolean("WELCOME_SCREEN", false)) {
                    final WelcomeFragment welcomeFragment =
                            ((IntroActivity) navigator.activity).navigateTo(WelcomeFragment.class, true, null);
                    welcomeFragment.setPresenter(new WelcomePresenter(welcomeFragment, navigator));
                } else if (dynamicLink != null) {
                    final FirebaseAuth mAuth = FirebaseAuth.getInstance();
                    final String link = dynamicLink.toString();
                    // Link sign-in uses the email saved with the create-account data, which is
                    // null when no such data is stored; EmailLinkSignInListener receives the
                    // result.
                    final EmailData emailData = appComponent.sessionPrefs.getCreateAccountData();
                    final String email = emailData == null ? null : emailData.email;

                    if (mAuth.isSignInWithEmailLink(link)) {
                        mAuth.signInWithEmailLink(email, link).addOnCompleteListener(new EmailLinkSignInListener(this, email, link));
                    } else {
                        // A dynamic link that is not an email sign-in link falls back to normal
                        // routing.
                        navigator.route();
                    }
                } else {
                    navigator.route();
                }
            }


        } else {
            finish();
        }
    }

    @Override
    public final void onDestroy() {
        // Removes both registrations made in onCreate; onCyteriaDestroyed may already have removed
        // the wifi listener.
        if (appComponent != null) {
            appComponent
                .wifiSetup
                .removeListener(cyteriaListener);
            appComponent.scanOrchestrator.removeStateListener(this);
        }
        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (appComponent != null) {
            // Built once per activity with the app's version code and minimum supported version,
            // with null as the last argument.
            if (updateDialog == null) {
                updateDialog = new AppUpdateDialog(this, ((CyteriaApplication) getApplication()).getVersionCode(),
                        ((CyteriaApplication) getApplication()).getMinSupportedVersion(),
                        appComponent.analyticsLogger, null);
            }

            // Visibility follows isAppUpdateAvailable on every resume, so a dialog dismissed in
            // onStop appears again while an update is still available.
            if (((CyteriaApplication) getApplication()).isAppUpdateAvailable()) {
                if (!updateDialog.isShowing()) {
                    updateDialog.show();
                }
            } else {
                if (updateDialog.isShowing()) {
                    updateDialog.dismiss();
                }
            }
        }
    }

    @Override
    public final void onStop() {
        // Dismissed whenever the activity stops; onResume shows it again if it is still needed.
        Dialog dialog = updateDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onStop();
    }

    @Override
    public final void onCyteriaConnecting(SensorType sensorType) {
        if (appComponent != null) {
            // Starting a USB connection when the last connected device was wireless turns
            // auto-connect off; any other sensor type, or no stored device, leaves the setting
            // alone.
            if (sensorType == SensorType.USB) {
                if (appComponent.sessionPrefs.getLastConnectedDevice() != null) {
                    if (appComponent.sessionPrefs.getLastConnectedDevice().sensorType == SensorType.WIRELESS) {
                        appComponent.sessionPrefs.setAutoConnect(false);
                    }
                }
            }
        }
    }

    /**
     * This and the empty callbacks below satisfy CyteriaStateListener, and these events cause no
     * action here.
     */
    @Override
    public final void onCyteriaConnected() {

    }

    @Override
    public final void onCyteriaDisconnected(SensorType sensorType) {

    }

    @Override
    public final void onCyteriaUsbInsertedWhileWifiConnected(UsbDevice usbDevice) {

    }

    @Override
    public final void onCyteriaUsbRemovedWhileWifiConnected() {

    }

    @Override
    public final void onCyteriaConnectionFailed(CyteriaConnectionError error) {

    }

    @Override
    public final void onCyteriaDestroyed() {
        // Detaches the wifi setup listener as soon as Cyteria reports it is destroyed; onDestroy
        // removes it as well.
        if (appComponent != null) {
            appComponent
                .wifiSetup
                .removeListener(cyteriaListener);
        }
    }
}
