/*
 * Supplies the collaborators that SetupFragment hands to SetupPresenter's constructor, and
 * receives the fragment's callbacks. SetupFragment calls onSupportClicked on the support button
 * and trackScreen as screens change. SetupPresenter calls closeHost once setup is marked finished.
 */
package app.ui.fragment;

import android.hardware.usb.UsbManager;

import com.cyteria.ixlanor.ai.plumbing.user.UserService;

import app.analytics.AnalyticsLogger;
import app.base.Presenter;
import app.billing.WarrantyViewModel;
import app.carrier.CarrierInfo;
import app.deeplink.DeeplinkData;
import app.device.CyteriaManager;
import app.monitor.BatteryMonitor;
import app.promo.PromoManager;
import app.settings.prefs.AppSettings;
import app.settings.prefs.DebugSettings;
import app.wifisetup.alerts.LocationStateMonitor;
import app.wifisetup.alerts.WifiStateMonitor;
import dialogs.PairingFlowFactory;

public interface SetupView extends Presenter<Object> {
	CyteriaManager getSetupStatus();

	AppSettings getPreferences();

	WifiStateMonitor getNetworkChecker();

	CarrierInfo getConnectionHelper();

	LocationStateMonitor getPermissionChecker();

	AnalyticsLogger getAnalytics();

	void onSupportClicked();

	PromoManager getHelpRepository();

	void closeHost();

	UsbManager getUsbManager();

	BatteryMonitor getScanStore();

	interface SetupViewTag {
		void attachDevice();

		void startScan();
	}

	DebugSettings getAppPrefs();

	UserService getUserService();

	WarrantyViewModel getWifiHelper();

	/**
	 * Receives canonical class names; isTransitionRunning can pass null for an unnamed back-stack
	 * entry.
	 */
	void trackScreen(String screenName);

	PairingFlowFactory getPairingFlow();

	DeeplinkData getSavedDevice();
}
