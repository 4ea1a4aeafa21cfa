/*
 * Carries out the settings screen's actions and feeds it device, user and app data. onStart gets
 * the app version from the view, reads the connected device's serial, firmware version and sensor
 * type along with user flags, and tells the view what to show; onStop logs how long the screen was
 * open. Navigation methods either hand off to SettingsRouter or open a fragment through the
 * router's activity, attach a presenter where that screen needs one and set the toolbar title.
 * AppSettings stores the calibration guide flag and the units.
 */
package settings;

import app.settings.prefs.AppSettings;
import com.cyteria.ixlanor.ai.plumbing.settings.Units;
import app.base.BasePresenter;
import app.debug.DebugSettingsFragment;
import app.legal.LegalFragment;
import app.legal.LegalPresenter;
import app.purchase.MyPurchasesFragment;
import ui.chart.LightColorChartFragment;
import app.ui.settings.AdvancedParamsFragment;
import app.analytics.AnalyticsLogger;
import app.device.CyteriaManager;
import app.device.CyteriaManager2;
import app.purchase.MyPurchasesViewModel;
import regulatory.RegulatoryFragment;
import regulatory.RegulatoryPresenter;

import android.os.Bundle;

import com.ixlanor.ai.sdk.cyteria.DeviceDescriptor;
import com.ixlanor.ai.sdk.cyteria.SensorType;
import com.ixlanor.ai.sdk.cyteria.events.CyteriaEvent;
import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.SettingsActivity;
import com.cyteria.ixlanor.ai.plumbing.user.UserService;

public final class SettingsPresenterImpl
        extends BasePresenter<SettingsPresenter.SettingsView>
        implements SettingsPresenter {

    public final AnalyticsLogger analytics;
    public final SettingsRouter router;
    public final AppSettings preferences;
    public final CyteriaManager connection;
    public final UserService userService;
    /**
     * Set in onStart and read in onStop to work out the time spent on screen.
     */
    public long lastStartTime;

    public SettingsPresenterImpl(SettingsFragment view, AppSettings preferences,
            CyteriaManager connection,
            UserService userService, SettingsRouter router, AnalyticsLogger analytics) {
        super(view);
        this.router = router;
        this.connection = connection;
        this.preferences = preferences;
        this.userService = userService;
        this.analytics = analytics;
    }

    @Override
    public void openLegal() {
        // The presenter is attached after openFragment returns the new fragment; the same title is
        // passed to openFragment and then set on the toolbar.
        LegalFragment fragment =
                (LegalFragment) this.router.activity.openFragment(LegalFragment.class, true,
                        null, this.router.activity.getString(R.string.title_legal));
        fragment.setPresenter(new LegalPresenter(fragment, this.router));
        String title = this.router.activity.getString(R.string.title_legal);
        this.router.activity.setToolbarTitle(title);
    }

    @Override
    public void openRegulatory() {
        RegulatoryFragment fragment =
                (RegulatoryFragment) this.router.activity.openFragment(RegulatoryFragment.class, true,
                        null, this.router.activity.getString(R.string.regulatory));
        fragment.setPresenter(new RegulatoryPresenter(fragment, this.router.connectionProvider));
        String title = this.router.activity.getString(R.string.regulatory);
        this.router.activity.setToolbarTitle(title);
    }

    @Override
    public void openLightColorChart() {
        LightColorChartFragment fragment =
                (LightColorChartFragment) this.router.activity.openFragment(LightColorChartFragment.class,
                        true, null, this.router.activity.getString(R.string.light_color_chart));
        String title = this.router.activity.getString(R.string.light_color_chart);
        this.router.activity.setToolbarTitle(title);
    }

    @Override
    public void openTutorials() {
        this.router.openTutorials();
    }

    @Override
    public void openDebug() {
        // connection must be a CyteriaManager2. Every cast of it in this class throws
        // ClassCastException otherwise.
        CyteriaManager2 manager = (CyteriaManager2) this.connection;
        // Falls back to USB when no device descriptor is available.
        SensorType sensorType =
                manager.getDeviceDescriptor2() != null ? manager.getDeviceDescriptor2().getSensorType() :
                        SensorType.USB;
        String email = this.userService.publicState.getValue().getEmail();
        SettingsRouter router = this.router;
        Bundle bundle = new Bundle();
        // Stored as the enum ordinal, so the receiving screen relies on SensorType keeping its
        // constant order.
        bundle.putInt("EXTRA_SENSOR_TYPE", sensorType.ordinal());
        bundle.putString("EXTRA_USER_EMAIL", email);
        SettingsActivity activity = router.activity;
        DebugSettingsFragment fragment =
                (DebugSettingsFragment) activity.openFragment(DebugSettingsFragment.class, true,
                        bundle, activity.getString(R.string.debug));
        // The router is set directly on the fragment, with no presenter created.
        fragment.router = router;
        activity.setToolbarTitle(activity.getString(R.string.debug));
    }

    @Override
    public void openPurchases() {
        MyPurchasesFragment fragment =
                (MyPurchasesFragment) this.router.activity.openFragment(MyPurchasesFragment.class, true,
                        null, this.router.activity.getString(R.string.settings_purchases));
        fragment.setPresenter(
                new MyPurchasesViewModel(fragment, this.router.flowController, this.router,
                        this.router.analytics));
        String title = this.router.activity.getString(R.string.settings_purchases);
        this.router.activity.setToolbarTitle(title);
    }

    @Override
    public void setCalibrationGuided(boolean guided) {
        this.preferences.setCalibrationGuideEnabled(guided);
    }

    @Override
    public boolean isCalibrationGuided() {
        return this.preferences.isCalibrationGuideEnabled();
    }

    @Override
    public void openRecordings() {
        // The recordings screen gets null when no device is connected, otherwise the device
        // serial.
        String connectedDevice = ((CyteriaManager2) this.connection).isDeviceConnected() ?
                ((CyteriaManager2) this.connection).getSerialNumber2() : null;
        this.router.openRecordings(connectedDevice);
    }

    @Override
    public Units getUnits() {
        return this.preferences.getUnits();
    }

    /**
     * The in-memory value is updated first and then persisted with apply(), which writes
     * asynchronously. It is stored under "UNITS" as an ordinal, so reordering Units changes
     * what saved values mean.
     */
    @Override
    public void setUnits(Units unit) {
        AppSettings settings = this.preferences;
        settings.unitsCache = unit;
        settings.preferences.edit().putInt("UNITS", settings.unitsCache.ordinal()).apply();
    }

    @Override
    public void openBatteryInstructions() {
        this.router.openBatterySafety();
    }

    @Override
    public void openAccount() {
        this.router.showAccount();
    }

    @Override
    public void openAdvancedParams() {
        AdvancedParamsFragment fragment =
                (AdvancedParamsFragment) this.router.activity.openFragment(AdvancedParamsFragment.class,
                        true, null, this.router.activity.getString(R.string.advanced_params));
        String title = this.router.activity.getString(R.string.advanced_params);
        this.router.activity.setToolbarTitle(title);
    }

    @Override
    public void onStart() {

        // Saved so that onStop can compute the visit length.
        this.lastStartTime = System.currentTimeMillis();

        SettingsView view = this.view;
        String appVersion = view.getAppVersion();
        // Keeps the part before the first underscore: "3.2.0_debug" becomes "3.2.0", and an empty
        // version from a failed lookup stays empty.
        String version = appVersion.split("_")[0];
        view.showAppVersion(version);
        CyteriaManager manager = this.connection;
        if (((CyteriaManager2) manager).isDeviceConnected()) {
            String serial = ((CyteriaManager2) manager).getSerialNumber2();
            // Serial and firmware are shown only when they are non-null; otherwise the views keep
            // whatever text they already had.
            if (serial != null) {
                view.showSerial(serial);
            }
            DeviceDescriptor descriptor = ((CyteriaManager2) manager).getDeviceDescriptor2();
            if (descriptor != null) {
                if (descriptor.getVersion() != null) {
                    view.showFirmwareVersion(descriptor.getVersion());
                }
            }
        } else {
            view.showDisconnected();
        }
        UserService service = this.userService;
        // refreshRecorderFlag is called again below for isAdmin, so the debug groups and the light
        // chart rule each use the result of their own call.
        if (service.refreshRecorderFlag()) {
            view.showDebugSettings();
            view.showAdvancedSettings();
        }
        if (service.isPurchasesEnabled()) {
            view.showPurchases();
        }
        // Read again outside the connected branch so a sensor type is chosen even when
        // disconnected; with no descriptor it is USB.
        DeviceDescriptor descriptor = ((CyteriaManager2) manager).getDeviceDescriptor2();
        SensorType sensorType;
        if (descriptor != null) {
            sensorType = descriptor.getSensorType();
        } else {
            sensorType = SensorType.USB;
        }
        boolean isAdmin = service.refreshRecorderFlag();
        view.updateSensorVisibility(sensorType, isAdmin);
        view.updateRegulatoryVisibility(sensorType);
    }

    @Override
    public void onStop() {

        // Milliseconds since the last onStart; for example, a start at 10000 and a stop at 13500
        // give 3500.
        long start = System.currentTimeMillis() - this.lastStartTime;
        CyteriaEvent event =

                new CyteriaEvent.Builder().setName("onUIMenuExit").addExtra("total_time_mili_sec", start).build();

        this.analytics.handleEvent(event);
    }

    @Override
    public void openHelp() {
        // Opens the support dialog through the router, with "Settings Screen" as the calling
        // screen.
        this.router.showScreen(null, "Settings Screen");
    }
}
