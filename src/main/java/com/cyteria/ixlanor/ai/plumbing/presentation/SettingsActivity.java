package com.cyteria.ixlanor.ai.plumbing.presentation;

import android.graphics.drawable.ColorDrawable;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.cyteria.plumbing.client.core.di.AppComponent;
import app.cyteria.plumbing.client.core.logic.LogicRule;
import app.cyteria.plumbing.client.core.presentation.base.BaseActivity;
import app.cyteria.plumbing.client.core.presentation.base.BaseFragment;
import app.cyteria.plumbing.client.core.presentation.settings.SettingsMenuFragment;
import app.cyteria.plumbing.client.core.presentation.settings.SettingsMenuPresenter;
import app.cyteria.plumbing.client.core.presentation.settings.SettingsNavigator;
import app.cyteria.plumbing.client.core.state.CyteriaStateManagerImpl;

import com.google.android.material.appbar.AppBarLayout;
import com.ixlanor.ai.sdk.cyteria.SensorType;
import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;
import com.ixlanor.ai.sdk.cyteria.CyteriaStateListener;
import com.cyteria.ixlanor.ai.plumbing.R;

/**
 * Settings activity
 */
public class SettingsActivity extends BaseActivity implements CyteriaStateListener {
    public SettingsNavigator navigator;
    public AppComponent cyteriaComponent;

    public Toolbar toolbar;
    public AppBarLayout appBar;

    @Override
    public int getLayoutId() {
        return R.layout.settings_activity;
    }

    @Override
    public int getContentFrameId() {
        return R.id.contentFrame;
    }

    @Override
    public <T extends BaseFragment> T replaceFragment(Class<T> fragmentClass, Fragment fragment, boolean addToBackStack, boolean push, Bundle fragmentData, String title, String subTitle) {
        T result = super.replaceFragment(fragmentClass, null, addToBackStack, push, fragmentData, title, subTitle);
        // Report the shown screen to analytics.
        if (cyteriaComponent != null && cyteriaComponent.analyticsTracker != null && result != null) {
            cyteriaComponent.analyticsTracker.trackScreen(result.getClass().getCanonicalName());
        }
        return result;
    }

    @Override
    public <T extends BaseFragment> T addFragment(Class<T> fragmentClass, BaseFragment fragment, boolean addToBackStack, Bundle fragmentData, String title, String subTitle) {
        T result = super.addFragment(fragmentClass, null, addToBackStack, fragmentData, null, null);
        // Report the shown screen to analytics.
        if (cyteriaComponent != null && cyteriaComponent.analyticsTracker != null && result != null) {
            cyteriaComponent.analyticsTracker.trackScreen(result.getClass().getCanonicalName());
        }
        return result;
    }

    public <T extends BaseFragment> T openFragment(Class<T> fragmentClass, boolean addToBackStack, boolean anim, Bundle fragmentData, String title, String subTitle) {
        // The anim flag is passed on as the push argument of replaceFragment.
        return replaceFragment(fragmentClass, null, addToBackStack, anim, fragmentData, title, null);
    }

    /**
     * Removes the saved fragment state so that fragments are not restored on startup.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This must run before super.onCreate, which is where saved fragments would be restored.
        // Both the framework key and the support-library key are cleared.
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:fragments");
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);

        appBar = findViewById(R.id.appBar);
        toolbar = findViewById(R.id.toolbar);
        a().v(toolbar);
        // Set up the action bar.
        a.b.c.a_2 actionBar = b();
        actionBar.o(true);
        actionBar.m(new ColorDrawable(getColor(R.color.action_bar_menu)));

        // The component is set only from here on. The null checks in replaceFragment and
        // addFragment cover fragment calls made before this point, which are not reported to
        // analytics.
        cyteriaComponent = ((CyteriaApplication) getApplication()).getAppComponent();

        // Leave if the state manager is not ready.
        if (!((CyteriaStateManagerImpl) cyteriaComponent.stateManager).isReady()) {
            finish();
            return;
        }

        // Create the navigator and open the screen requested by the intent.
        navigator = new SettingsNavigator(
                this,
                cyteriaComponent.appRepository,
                cyteriaComponent.sessionManager,
                cyteriaComponent.stateManager,
                (UsbManager) getSystemService(USB_SERVICE),
                cyteriaComponent.settingsRepository,
                cyteriaComponent.analyticsTracker,
                cyteriaComponent.connectionManager,
                cyteriaComponent.logicEngine,
                cyteriaComponent.sessionStore,
                cyteriaComponent.deviceSetupService,
                cyteriaComponent.deviceSetupRepository,
                cyteriaComponent.updateManager
        );

        Bundle startup = getIntent().getExtras();
        // Only the two known screen values open anything. Any other EXTRA_SCREEN value opens no
        // screen at all, not even the settings menu.
        if (startup != null && startup.containsKey("EXTRA_SCREEN")) {
            final String screen = startup.getString("EXTRA_SCREEN");
            if ("SCREEN_TUTORIAL".equals(screen)) {
                navigator.showTutorial();
            } else if ("SCREEN_RECORDINGS".equals(screen)) {
                // Stays null unless a device is connected, so the recordings screen also opens
                // without a session.
                String sessionId = null;
                // Pass the session id only while connected.
                if (((CyteriaStateManagerImpl) cyteriaComponent.stateManager).isConnected()) {
                    sessionId = ((CyteriaStateManagerImpl) cyteriaComponent.stateManager).getSessionId();
                }
                navigator.showRecordings(sessionId);
            }
        } else {
            // Open the settings menu.
            SettingsNavigator nav = navigator;
            SettingsActivity activity = nav.activity;
            // The menu is put on the back stack with animation, and the toolbar title is set to
            // match it.
            SettingsMenuFragment menuFragment = activity.openFragment(SettingsMenuFragment.class, true, true, null,
                    activity.getString(R.string.title_menu), null);
            menuFragment.setPresenter(new SettingsMenuPresenter(menuFragment, nav.appRepository, nav.stateManager,
                    nav.sessionManager, nav, nav.analyticsTracker));
            activity.setToolbarTitle(activity.getString(R.string.title_menu));
        }

        // Start onOpenSettings logic.
        if (cyteriaComponent != null && cyteriaComponent.logicEngine != null) {
            LogicRule logic = cyteriaComponent.logicEngine.getRule("onOpenSettings");
            if (logic != null) {
                navigator.ruleRunner.run(logic, null);
            }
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
                    !((BaseFragment) currentFragment).handleBackPressed()) {
                super.onBackPressed();
            }
            if (getSupportFragmentManager().d() > 0) {
                syncTitle();
            } else {
                super.onBackPressed();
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
                    b().q(title);
                }
            });
        }
    }

    public void syncTitle() {
        int count = getSupportFragmentManager().d();
        if (count > 0) {
            // Uses the last entry, at index count - 1. The toolbar keeps its title when the entry
            // has none, but analytics still get the entry name.
            a.m.a.i.a_2 entry = getSupportFragmentManager().c(count - 1);
            if (entry.a() != null) {
                this.b().q(entry.a());
            }
            // Report the current screen to analytics.
            if (cyteriaComponent != null && cyteriaComponent.analyticsTracker != null) {
                cyteriaComponent.analyticsTracker.trackScreen(entry.getName());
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
        // while it is resumed. The activity is the key and its class name the value.
        if (cyteriaComponent != null) {
            ((CyteriaStateManagerImpl) cyteriaComponent.stateManager).listeners.put(this, getClass().getSimpleName());
        }
    }

    @Override
    public void onPause() {
        if (cyteriaComponent != null) {
            ((CyteriaStateManagerImpl) cyteriaComponent.stateManager).listeners.remove(this);
        }
        super.onPause();
    }
}
