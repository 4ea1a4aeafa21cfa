/*
 * Builds and shows the screens and dialogs reached from settings. Fragments are opened through
 * SettingsActivity and given presenters that receive this router, so those screens can navigate
 * further. Support dialogs get a presenter built from dependencies held here, are shown on the
 * activity's fragment manager, added to openDialogs and logged as screen views. dismissAllDialogs,
 * also reached through dismissDialogsAboveCalling and onClearDialogs, closes every tracked dialog
 * and empties the list.
 */
package settings;

import app.carrier.CarrierInfo;

import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.account.MyAccountFragment;
import app.account.MyAccountPresenter;
import app.analytics.AnalyticsLogger;
import app.billing.WarrantyViewModel;
import app.device.CyteriaManager;
import app.listeners.CanonicalNameSupplier;
import app.listeners.Callback;
import app.listeners.SupportView;
import app.monitor.BatteryMonitor;
import app.promo.PromoManager;
import app.settings.prefs.AppSettings;
import app.settings.prefs.DebugSettings;
import app.debug.RecordingsFragment;
import app.support.SupportDialogFragment;
import app.support.SupportPresenter2;
import app.support.SupportSentDialog;
import app.support.SupportSentPresenter;
import app.support.SupportEmailPresenter;
import app.support.SupportSummaryFragment;
import app.tutorials.TutorialsFragment;
import app.tutorials.TutorialsPresenter;

import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.SettingsActivity;
import com.cyteria.ixlanor.ai.plumbing.presentation.menu.help.supportmailentities.SupportData;
import com.cyteria.ixlanor.ai.plumbing.user.UserService;
import com.cyteria.ixlanor.ai.plumbing.cyteria.supportedmodes.SupportedModesManager;

import dialogs.DialogLauncher;
import dialogs.PairingFlowFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

import battery.BatterySafetyFragment;

/**
 * Opens settings, account and support screens and dialogs. Every dialog it shows is added to
 * openDialogs so that dismissAllDialogs can close them together.
 */
public final class SettingsRouter implements SupportView,
        PairingFlowFactory,
        Callback {

    public final CarrierInfo sensorCallbacks;
    public final CyteriaManager connectionProvider;
    public final PromoManager cyteriaModes;
    public final WarrantyViewModel flowController;
    public final SupportedModesManager modeRegistry;
    public final UsbManager usbManager;
    public final DebugSettings appSettings;
    public final AnalyticsLogger analytics;
    public final BatteryMonitor dataStore;
    public final AppSettings preferences;
    public final UserService userService;
    public final SettingsActivity activity;
    public final DialogLauncher supportMailer;
    /**
     * Entries are added when a dialog is shown and removed only by dismissAllDialogs.
     */
    public final ArrayList<DialogFragment> openDialogs;

    public SettingsRouter(SettingsActivity activity,
            AppSettings preferences, UserService userService,
            CyteriaManager connection,
            UsbManager usbManager, DebugSettings appSettings,
            AnalyticsLogger logger, BatteryMonitor dataStore,
            PromoManager cyteriaModes,
            WarrantyViewModel flowController, SupportedModesManager modeRegistry,
            CarrierInfo sensorCallbacks) {
        this.preferences = preferences;
        this.activity = activity;
        this.userService = userService;
        this.connectionProvider = connection;
        this.usbManager = usbManager;
        this.appSettings = appSettings;
        this.analytics = logger;
        this.dataStore = dataStore;
        this.cyteriaModes = cyteriaModes;
        this.supportMailer = new DialogLauncher(activity, this.analytics, this);
        this.openDialogs = new ArrayList<>();
        this.flowController = flowController;
        this.modeRegistry = modeRegistry;
        this.sensorCallbacks = sensorCallbacks;
    }

    /**
     * dismissAllowingStateLoss still works after the activity has saved its state. Null entries
     * are skipped, and the list is emptied afterwards even for dialogs the user had already
     * closed.
     */
    @Override
    public void dismissAllDialogs() {
        for (DialogFragment fragment : openDialogs) {
            if (fragment != null) {
                fragment.dismissAllowingStateLoss();
            }
        }
        openDialogs.clear();
    }

    @Override
    public void openSettings() {
        // Starts a new SettingsActivity from the current one.
        this.activity.startActivity(new Intent(this.activity, SettingsActivity.class));
    }

    @Override
    public void showMessageDialog(String email, String domain) {
        // Posted to the main looper so this can be called from any thread. resumed is checked
        // when the runnable runs. If the activity is not running by then, the dialog is dropped
        // and not tracked.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SupportSentDialog dialog = new SupportSentDialog();
                dialog.setPresenter(new SupportSentPresenter(dialog, SettingsRouter.this, email, domain));
                if (SettingsRouter.this.activity.resumed) {
                    dialog.show(activity.getSupportFragmentManager(), SupportSentDialog.class.getCanonicalName());
                    openDialogs.add(dialog);
                    analytics.logScreenView(SupportSentDialog.class.getCanonicalName());
                }
            }
        });
    }

    @Override
    public void showSupportDialog(SupportData supportData, LinkedHashMap<String, String> output,
            String content,
            String email) {
        // Unlike showMessageDialog and showInfoDialog, this shows the dialog right away on the
        // calling thread, with no check of activity.resumed.
        SupportSummaryFragment dialog = new SupportSummaryFragment();
        dialog.setPresenter(new SupportEmailPresenter(dialog, SettingsRouter.this, this.userService, supportData, output, content, this.analytics, email));
        dialog.show(activity.getSupportFragmentManager(), SupportSummaryFragment.class.getCanonicalName());
        openDialogs.add(dialog);
        analytics.logScreenView(SupportSummaryFragment.class.getCanonicalName());
    }

    /**
     * If an account fragment is found by tag, pops the back stack down to the entry with that name
     * (flag 0 keeps that entry itself) and restores the toolbar title; otherwise opens a new
     * account screen.
     */
    public void navigateToAccount() {
        FragmentManager manager = this.activity.getSupportFragmentManager();
        Fragment prev = manager.findFragmentByTag(MyAccountFragment.class.getCanonicalName());
        String title;
        if (prev != null) {
            // Return to the account screen already on the back stack.
            String canonicalName = MyAccountFragment.class.getCanonicalName();
            manager.popBackStack(canonicalName, 0);
            title = this.activity.getString(R.string.settings_account);
            this.activity.setToolbarTitle(title);
        } else {
            this.showAccount();
        }
    }

    @Override
    public void onFinished() {
    }

    public void openTutorials() {
        TutorialsFragment fragment =
                (TutorialsFragment) this.activity.openFragment(TutorialsFragment.class, true, null, this.activity.getString(R.string.title_tutorials));
        fragment.setPresenter(new TutorialsPresenter(fragment, this, this.analytics, this.cyteriaModes, this.modeRegistry));
        String title = this.activity.getString(R.string.title_tutorials);
        this.activity.setToolbarTitle(title);
    }

    /**
     * Uses its own transaction instead of openFragment: it replaces contentFrame with no fragment
     * tag and records the back stack entry as "BatterySafetyFragment".
     */
    public void openBatterySafety() {
        FragmentManager manager = this.activity.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.contentFrame, new BatterySafetyFragment(), null);
        transaction.addToBackStack("BatterySafetyFragment");
        String title = this.activity.getString(R.string.battery_safety_instructions);
        transaction.setBreadCrumbTitle(title);
        transaction.commit();
        title = this.activity.getString(R.string.battery_safety_instructions);
        this.activity.setToolbarTitle(title);
    }

    @Override
    public void dismissDialogsAboveCalling() {
        this.dismissAllDialogs();
    }

    @Override
    public void onClearDialogs() {
        this.dismissAllDialogs();
    }

    public void openRecordings(String connectedDevice) {
        Bundle bundle = new Bundle();
        // connectedDevice is null when nothing is connected, and it is stored as it is.
        bundle.putString("CONNECTED_DEVICE", connectedDevice);
        this.activity.openFragment(RecordingsFragment.class, true, bundle, this.activity.getString(R.string.recordings));
        String title = this.activity.getString(R.string.recordings);
        this.activity.setToolbarTitle(title);
    }

    public void showAccount() {
        MyAccountFragment accountFragment = (MyAccountFragment) this.activity.openFragment(
                MyAccountFragment.class, true, null, this.activity.getString(R.string.settings_account));
        accountFragment.setPresenter(new MyAccountPresenter(accountFragment, this.userService, this.connectionProvider, this));
        String title = this.activity.getString(R.string.settings_account);
        this.activity.setToolbarTitle(title);
    }

    @Override
    public void showSupport() {
        this.showScreen(null, "Rate Us");
    }

    /**
     * Builds a new bundle that holds only pageName under CALLING_SCREEN and passes a null page
     * name on, so the logged screen view comes from the fallback in showInfoDialog, not from
     * pageName.
     */
    public SupportDialogFragment showScreen(Bundle data, String pageName) {
        Bundle bundle = new Bundle();
        bundle.putString("CALLING_SCREEN", pageName);
        return this.showInfoDialog(bundle, null);
    }

    @Override
    public SupportDialogFragment showInfoDialog(Bundle data, @Nullable String pageName) {
        SupportDialogFragment dialog = new SupportDialogFragment();
        dialog.bindPresenter(new SupportPresenter2(dialog, this,
                this.connectionProvider, this.usbManager, this.userService, this.dataStore,
                this.analytics, data, this.preferences, this.flowController,
                this.sensorCallbacks));
        if (this.activity.resumed) {
            dialog.show(this.activity.getSupportFragmentManager(),
                    SupportDialogFragment.class.getCanonicalName());
            openDialogs.add(dialog);
            // requireNonNullElseGet exists from API 30 (Android R). On R and later a null pageName
            // falls back to CanonicalNameSupplier. Below R, a null pageName falls back to the
            // dialog's canonical name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                pageName = Objects.requireNonNullElseGet(pageName, new CanonicalNameSupplier(2));
                analytics.logScreenView(pageName);
            } else {
                if (pageName == null) {
                    analytics.logScreenView(SupportDialogFragment.class.getCanonicalName());
                } else {
                    analytics.logScreenView(pageName);
                }
            }
        }
        return dialog;
    }
}
