package com.cyteria.ixlanor.ai.plumbing.presentation;

import android.graphics.drawable.ColorDrawable;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.base.BaseFragment;
import app.base.BaseFragmentActivity;
import app.main.ServiceLocator;
import app.promo.EventTrigger;
import settings.SettingsFragment;
import settings.SettingsPresenterImpl;
import settings.SettingsRouter;

import com.google.android.material.appbar.AppBarLayout;
import com.ixlanor.ai.sdk.cyteria.SensorType;
import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;
import com.ixlanor.ai.sdk.cyteria.CyteriaStateListener;
import com.cyteria.ixlanor.ai.plumbing.R;

/**
 * Settings activity
 */
public class SettingsActivity extends BaseFragmentActivity implements CyteriaStateListener {
    public SettingsRouter navigator;
    public ServiceLocator component;

    public Toolbar toolbar;
    public AppBarLayout appBar;

    @Override
    public int getLayoutId() {
        return R.layout.settings_activity;
    }

    @Override
    public void prepareTransaction() {
    }

    public BaseFragment openFragment(Class fragmentClass, boolean addToBackStack, Bundle fragmentData, String title) {
        BaseFragment result = navigateToFragment(fragmentClass, addToBackStack, fragmentData, title);
        // Report the shown screen to analytics.
        if (component != null && component.analyticsTracker != null && result != null) {
            component.analyticsTracker.trackScreen(result.getClass().getCanonicalName());
        }
        return result;
    }

    /**
     * Removes the saved fragment state so that fragments are not restored on startup.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This must run before super.onCreate, which is where saved fragments would be restored.
        // The framework key and the support-library key are cleared, the latter also in the saved
        // state registry's bundle, where AndroidX keeps it.
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:fragments");
            savedInstanceState.remove("android:support:fragments");
            Bundle registry = savedInstanceState.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key");
            if (registry != null) {
                registry.remove("android:support:fragments");
            }
        }
        super.onCreate(savedInstanceState);

        appBar = findViewById(R.id.appBar);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Set up the action bar.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(getColor(R.color.action_bar_menu)));

        // The component is set only from here on. The null check in openFragment covers fragment
        // calls made before this point, which are not reported to analytics.
        component = ((CyteriaApplication) getApplication()).getAppContainer();

        // Leave if the device manager holds no Cyteria yet.
        if (component.scanOrchestrator.cyteria == null) {
            finish();
            return;
        }

        // Create the navigator and open the screen requested by the intent.
        navigator = new SettingsRouter(
                this,
                component.sessionPrefs,
                component.userService,
                component.scanOrchestrator,
                (UsbManager) getSystemService(USB_SERVICE),
                component.deviceSettings,
                component.analyticsLogger,
                component.settingsStore,
                component.wifiSetup,
                component.scanFlow,
                component.modeSelector,
                component.connectivity
        );

        Bundle startup = getIntent().getExtras();
        // Only the three known screen values open anything. Any other EXTRA_SCREEN value opens no
        // screen at all, not even the settings menu.
        if (startup != null && startup.containsKey("EXTRA_SCREEN")) {
            final String screen = startup.getString("EXTRA_SCREEN");
            if ("SCREEN_TUTORIAL".equals(screen)) {
                navigator.openTutorials();
            } else if ("SCREEN_RECORDINGS".equals(screen)) {
                // Stays null unless a device is connected, so the recordings screen also opens
                // without a device.
                String connectedDevice = null;
                // Pass the serial number only while connected.
                if (component.scanOrchestrator.isDeviceConnected()) {
                    connectedDevice = component.scanOrchestrator.getSerialNumber2();
                }
                navigator.openRecordings(connectedDevice);
            } else if ("SCREEN_BATTERY_SAFETY_INSTRUCTIONS".equals(screen)) {
                navigator.openBatterySafety();
            }
        } else {
            // Open the settings menu.
            SettingsRouter nav = navigator;
            SettingsActivity activity = nav.activity;
            // The menu is put on the back stack, and the toolbar title is set to match it.
            SettingsFragment menuFragment = (SettingsFragment) activity.openFragment(SettingsFragment.class, true, null,
                    activity.getString(R.string.title_menu));
            menuFragment.setPresenter(new SettingsPresenterImpl(menuFragment, nav.preferences, nav.connectionProvider,
                    nav.userService, nav, nav.analytics));
            activity.setToolbarTitle(activity.getString(R.string.title_menu));
        }

        // Show the promotion that is triggered by opening the settings, if any.
        EventTrigger trigger = component.wifiSetup.findEvent("onOpenSettings");
        if (trigger != null) {
            navigator.supportMailer.showDialog(getSupportFragmentManager(), trigger);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button counts as back. All other items go to the base class, which decides
        // whether they were handled.
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        boolean calledSuper = false;
        // Entries on the framework fragment manager's back stack are popped first. The rest runs
        // only when that stack is empty.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStackImmediate();
            calledSuper = true;
        }
        if (!calledSuper) {
            // Notify on back pressed.
            Fragment currentFragment = getCurrentFragment();
            // The base back handling runs unless the current fragment is a BaseFragment that
            // consumes the press itself.
            if (currentFragment == null ||
                    !BaseFragment.class.isAssignableFrom(currentFragment.getClass()) ||
                    !((BaseFragment) currentFragment).isTransitionRunning()) {
                super.onBackPressed();
            }
            // With screens left the title follows the top one; with none left the activity closes.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                syncTitle();
            } else {
                finish();
            }
        }
    }

    public void setToolbarTitle(final String title) {
        // A null title is ignored. The title is set on the UI thread, so this may be called from
        // any thread.
        if (title != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getSupportActionBar().setTitle(title);
                }
            });
        }
    }

    public void syncTitle() {
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count > 0) {
            // Uses the last entry, at index count - 1. The toolbar keeps its title when the entry
            // has none, but analytics still get the entry name.
            FragmentManager.BackStackEntry entry = getSupportFragmentManager().getBackStackEntryAt(count - 1);
            if (entry.getBreadCrumbTitle() != null) {
                this.getSupportActionBar().setTitle(entry.getBreadCrumbTitle());
            }
            // Report the current screen to analytics.
            if (component != null && component.analyticsTracker != null) {
                component.analyticsTracker.trackScreen(entry.getName());
            }
        }
    }

    @Override
    public void onCyteriaConnecting(SensorType type) {
    }

    @Override
    public void onCyteriaConnected() {
    }

    @Override
    public void onCyteriaDisconnected(SensorType type) {
        // Close at disconnection.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    @Override
    public void onCyteriaUsbInsertedWhileWifiConnected(UsbDevice cyteriaUsbDevice) {
    }

    @Override
    public void onCyteriaUsbRemovedWhileWifiConnected() {
    }

    @Override
    public void onCyteriaConnectionFailed(CyteriaConnectionError error) {
    }

    @Override
    public void onCyteriaDestroyed() {
        // Close when Cyteria is destroyed.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration here is undone in onPause, so state callbacks reach this activity only
        // while it is resumed.
        if (component != null) {
            component.scanOrchestrator.addStateListener(this);
        }
    }

    @Override
    public void onPause() {
        if (component != null) {
            component.scanOrchestrator.removeStateListener(this);
        }
        super.onPause();
    }
}
