/*
 * Defines the contract between the settings screen and its presenter. The presenter takes the
 * user's actions and answers reads of stored units and calibration-guide state. The nested view
 * interface lets the presenter push the app version, device serial or disconnected state, and show
 * or hide options.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.menu;

import com.cyteria.ixlanor.ai.plumbing.presentation.arch.MVPPresenter;
import com.cyteria.ixlanor.ai.plumbing.presentation.arch.MVPView;
import com.cyteria.ixlanor.ai.plumbing.settings.Units;

public interface SettingsPresenter extends MVPPresenter<SettingsPresenter.SettingsView> {

	void openTutorials();
	void openRecordingsScreen();
	void openWhatsTheDrill();
	void openRegistration();
	void openHelp();
	void openLegal();
	void openDebugScreen();
	void changeUnitsSelection(Units units);
	void enableCalibrationGuide(boolean enable);
	Units getSelectedUnits();
	boolean isCalibrationGuideEnabled();
	String getSerialNumber();

	interface SettingsView extends MVPView<SettingsPresenter> {
		void hideRegisterOption();
		void startWhatsTheDrillActivity();
		void enableDebugSettings();
		String getAppVersion();
		void updateAppVersion(String appVersion);
		void updateDeviceSerialId(String serialId);
		void updateDeviceDisconnected();
	}
}
