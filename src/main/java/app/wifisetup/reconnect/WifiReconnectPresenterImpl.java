/*
 * Implements the reconnect presenter by delegating to collaborators passed in at construction.
 * Permission state comes from the location monitor and from an app-settings flag recording that
 * the location request was already made. connectToCyteria logs a connection event, then pairs with
 * the deeplink's id when it is non-empty, or else with the last device's name, logging which
 * method was used. startSetup and switchCyteria cast the stored router back to SetupPresenter to
 * finish the activity or open the switch-device dialog.
 */
package app.wifisetup.reconnect;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.ixlanor.ai.sdk.cyteria.events.CyteriaEvent;
import com.cyteria.ixlanor.ai.plumbing.R;

import app.analytics.AnalyticsLogger;
import app.carrier.CarrierInfo;
import app.connection.ConnectionInfoFragment;
import app.connection.SwitchCyteriaPresenter;
import app.deeplink.DeeplinkData;
import app.base.BasePresenter;
import app.listeners.ConnectionManager;
import app.listeners.SensorSelection;
import app.settings.prefs.AppSettings;
import app.ui.fragment.SetupFragment;
import app.ui.fragment.SetupPresenter;
import app.wifisetup.alerts.LocationStateMonitor;

public final class WifiReconnectPresenterImpl extends
    BasePresenter<Object> implements WifiReconnectPresenter {

  /**
   * Declared as ConnectionManager, but the constructor only accepts a SetupPresenter, so the casts
   * to SetupPresenter hold for every instance.
   */
  private final ConnectionManager router;
  private final AppSettings wifiPreferences;
  private final CarrierInfo simInfo;
  private final SensorSelection lastDevice;
  private final DeeplinkData deeplink;
  private final AnalyticsLogger analytics;
  private final LocationStateMonitor locationHelper;

  public WifiReconnectPresenterImpl(WifiReconnectSetupFragment wifiSetup, SetupPresenter router,
      AppSettings wifiPreferences, CarrierInfo simInfo, LocationStateMonitor locationHelper,
      SensorSelection lastDevice, DeeplinkData deeplink,
      AnalyticsLogger analytics) {
    super(wifiSetup);
    this.router = router;
    this.wifiPreferences = wifiPreferences;
    this.simInfo = simInfo;
    this.locationHelper = locationHelper;
    this.lastDevice = lastDevice;
    this.deeplink = deeplink;
    this.analytics = analytics;
  }

  @Override
  public boolean hasLocationPermissionDenied(FragmentActivity activity) {
    return locationHelper.hasLocationPermissionDenied(activity);
  }

  @Override
  public void startSetup() {
    ((SetupPresenter) router).finishActivity();
  }

  @Override
  public void switchCyteria() {
    // Shows the connection-info fragment under the switch title through the setup presenter's
    // host. It then gives that fragment a SwitchCyteriaPresenter built from the setup presenter's
    // own state.
    SetupPresenter setupPresenter = (SetupPresenter) router;
    ConnectionInfoFragment dialog = ((SetupFragment) setupPresenter.host).showFragment(
        ConnectionInfoFragment.class, R.string.switch_cyteria_title, true, null);
    dialog.setPresenter(new SwitchCyteriaPresenter(dialog, setupPresenter, setupPresenter.preferences,
        setupPresenter.setupStatus, setupPresenter.helpRepository, setupPresenter.analytics));
  }

  @Override
  public boolean wasLocationPermissionRequested() {
    // Falls back to false when the key has never been written.
    return wifiPreferences.preferences.getBoolean("PREFS_REQUESTED_LOCATION_PERMISSION", false);
  }

  @Override
  public void markLocationPermissionRequested() {
    wifiPreferences.requestLocationPermission();
  }

  @Override
  public void connectToCyteria() {
    // Carrier, SIM presence and network source are logged before pairing, on both paths.
    String simCarrierName = simInfo.getCarrierName();

    analytics.handleEvent(
        new CyteriaEvent.Builder().setName("onInternetConnection")
            .addExtra("sim_exists", simInfo.isSimPresent())
            .addExtra("source", simInfo.getNetworkSource().title)
            .addExtra("carrier", simCarrierName).build());

    String deeplinkCyteriaId = deeplink.cyteriaId;
    // TextUtils.isEmpty treats null and "" alike, so a missing deeplink id falls through to the
    // last device.
    if (!TextUtils.isEmpty(deeplinkCyteriaId)) {
      analytics.handleEvent(new CyteriaEvent.Builder()
          .setName("onWiFiSetup_ConnectAttempt")
          .addExtra("ConnectMethod", "Deeplink")
          .addExtra("ConnectString", deeplinkCyteriaId)
          .build());

      // The deeplink path logs a second event that reports the id as a CyteriaID with source
      // Deeplink.
      analytics.handleEvent(new CyteriaEvent.Builder().setName("onWiFiSetup_QR_CyteriaID")
          .addExtra("source", "Deeplink")
          .addExtra("CyteriaID", deeplinkCyteriaId)
          .build());

      ((SetupPresenter) router).checkPermissionsAndPair(deeplinkCyteriaId);
    } else {
      // Without a deeplink id, the last selected device's name is both logged and used as the
      // pairing string.
      analytics.handleEvent(new CyteriaEvent.Builder()
          .setName("onWiFiSetup_ConnectAttempt")
          .addExtra("ConnectMethod", "Last_connected")
          .addExtra("ConnectString", lastDevice.name)
          .build());
      ((SetupPresenter) router).checkPermissionsAndPair(lastDevice.name);
    }
  }

  @Override
  public AnalyticsLogger getAnalytics() {
    return analytics;
  }
}
