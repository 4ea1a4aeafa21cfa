/*
 * Defines the contract between the settings screen and its logic. SettingsPresenter holds the
 * actions the screen triggers and the stored settings it reads or writes, and the nested
 * SettingsView holds what the logic can display on the screen or ask it for.
 */
package settings;

import com.ixlanor.ai.sdk.cyteria.SensorType;

import app.base.MvpView;
import app.base.Presenter;

import com.cyteria.ixlanor.ai.plumbing.settings.Units;

public interface SettingsPresenter extends Presenter<SettingsPresenter.SettingsView> {

    void openLegal();

    void openRegulatory();

    boolean isCalibrationGuided();

    void setCalibrationGuided(boolean guided);

    void openHelp();

    void openBatteryInstructions();

    void openAccount();

    void openTutorials();

    void openPurchases();

    void openRecordings();

    void openLightColorChart();

    void openDebug();

    void openAdvancedParams();

    void setUnits(Units unit);

    Units getUnits();

    /**
     * Implemented by SettingsFragment; getAppVersion is the only call here that returns data to
     * the presenter.
     */
    interface SettingsView extends MvpView<SettingsPresenter> {

        void showAppVersion(String appVersion);

        void showPurchases();

        void showDebugSettings();

        void showAdvancedSettings();

        String getAppVersion();

        void updateSensorVisibility(SensorType sensorType, boolean isAdmin);

        void updateRegulatoryVisibility(SensorType sensorType);

        void showSerial(String serial);

        void showFirmwareVersion(String firmwareVersion);

        void showDisconnected();
    }
}
