/*
 * Contract the reconnect fragment calls to read and record location-permission state, start
 * pairing, open device switching, leave setup and reach the analytics logger.
 */
package app.wifisetup.reconnect;

import androidx.fragment.app.FragmentActivity;

import app.analytics.AnalyticsLogger;
import app.base.Presenter;

public interface WifiReconnectPresenter extends Presenter<Object> {

  boolean hasLocationPermissionDenied(FragmentActivity activity);

  void startSetup();

  void switchCyteria();

  boolean wasLocationPermissionRequested();

  void markLocationPermissionRequested();

  void connectToCyteria();

  AnalyticsLogger getAnalytics();
}
