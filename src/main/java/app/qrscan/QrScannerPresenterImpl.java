/*
 * Implements the scanner presenter by combining analytics events, stored preference flags,
 * permission checks and navigation through a SetupPresenter. Each track method builds one named
 * CyteriaEvent, with optional extras, and hands it to the AnalyticsLogger. Connecting, with or
 * without a QR code, first logs, then pops the back stack to the scanner fragment and posts the
 * next navigation step to the main looper. One flag records a refused notification permission;
 * another is read to tell whether location was requested before.
 */
package app.qrscan;

import android.Manifest;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.ixlanor.ai.sdk.cyteria.events.CyteriaEvent;

import app.analytics.AnalyticsLogger;
import app.base.BasePresenter;
import app.carrier.CarrierInfo;
import app.heap.PrefsUtil;
import app.listeners.ConnectionManager;
import app.settings.prefs.AppSettings;
import app.ui.fragment.SetupPresenter;
import app.wifisetup.alerts.LocationStateMonitor;
import app.wifisetup2.CyteriaIdValidator;
import purchase.dialog.DeferredAction;

public final class QrScannerPresenterImpl extends BasePresenter<Object> implements QrScannerPresenter {
  public final CarrierInfo telephonyInfo;
  public final AppSettings preferences;
  /**
   * Typed as ConnectionManager but always assigned the SetupPresenter constructor argument, which
   * the navigation methods cast back to.
   */
  public final ConnectionManager navigator;
  public final LocationStateMonitor locationHelper;
  public final CyteriaIdValidator validator;
  public final AnalyticsLogger analytics;

  public QrScannerPresenterImpl(QrScannerFragment fragment, SetupPresenter navigator, AppSettings preferences, CarrierInfo telephonyInfo, LocationStateMonitor locationHelper, AnalyticsLogger analytics) {
    super(fragment);
    this.navigator = navigator;
    this.validator = new CyteriaIdValidator();
    this.preferences = preferences;
    this.telephonyInfo = telephonyInfo;
    this.locationHelper = locationHelper;
    this.analytics = analytics;
  }

  @Override
  public final void trackScanRetry() {
    CyteriaEvent event = new CyteriaEvent.Builder().setName("onWiFiSetup_QRScanRetry").build();
    analytics.handleEvent(event);
  }

  @Override
  public final void trackBadQrAlert(String error) {
    CyteriaEvent event = new CyteriaEvent.Builder().setName("onWiFiSetup_BadQRAlert").addExtra("error", error).build();
    analytics.handleEvent(event);
  }

  @Override
  public final void connectWithoutQr() {
    CyteriaEvent event = new CyteriaEvent.Builder().setName("onWiFiSetup_ConnectWithoutQRCode").build();
    analytics.handleEvent(event);

    ((SetupPresenter) navigator).popBackStackTo(QrScannerFragment.class);
    // Posted to the main looper with zero delay, so it runs after the back-stack pop and the
    // current message finish.
    new Handler(Looper.getMainLooper()).postDelayed(new DeferredAction(navigator, 5), 0L);
  }

  @Override
  public final void trackQrTimeout() {
    CyteriaEvent event = new CyteriaEvent.Builder().setName("onWiFiSetup_QRTimeoutAlert").build();
    analytics.handleEvent(event);
  }

  @Override
  public final void markNotificationPermissionDenied() {
    // Once stored, isNotificationPermissionDenied returns true and onCodeScanned stops requesting
    // the notification permission.
    PrefsUtil.putBoolean(preferences.preferences, "PREFS_NOTIFICATION_PERMISSION_NOT_ALLOWED", true);
  }

  @Override
  public final boolean isChecksumValid(String cyteriaId) {
    // Validates the bare id; the fragment adds its prefix only after this passes.
    return CyteriaIdValidator.validate(cyteriaId).isValid;
  }

  @Override
  public final void navigateBack() {
    ((SetupPresenter) navigator).finishActivity();
  }

  @Override
  public final boolean canRequestLocation(androidx.fragment.app.FragmentActivity fragment) {
    // Returns the denied check as is; the fragment takes true to mean the location permission
    // still has to be asked for.
    return LocationStateMonitor.hasLocationPermissionDenied(fragment);
  }

  @Override
  public final void clearPermissionRequest() {
    preferences.requestLocationPermission();
  }

  @Override
  public final void connectWithQr(String qrValue) {
    // Two events are logged: the connection context from telephony info, then the connect attempt
    // carrying the QR value.
    String carrier = telephonyInfo.getCarrierName();
    CyteriaEvent event = new CyteriaEvent.Builder().setName("onInternetConnection")
            .addExtra("sim_exists", telephonyInfo.isSimPresent())
            .addExtra("source", telephonyInfo.getNetworkSource().title)
            .addExtra("carrier", carrier)
            .build();
    AnalyticsLogger analyticsLogger = analytics;
    analyticsLogger.handleEvent(event);

    event = new CyteriaEvent.Builder().setName("onWiFiSetup_ConnectAttempt").addExtra("ConnectMethod", "QRCode").addExtra("ConnectString", qrValue).build();
    analyticsLogger.handleEvent(event);

    ((SetupPresenter) navigator).popBackStackTo(QrScannerFragment.class);
    // Pairing with the value is posted 300 ms after the back-stack pop.
    new Handler(Looper.getMainLooper()).postDelayed(() -> ((SetupPresenter) navigator).checkPermissionsAndPair(qrValue), 300L);
  }

  @Override
  public final void trackCyteriaId(String cyteriaId) {
    CyteriaEvent event = new CyteriaEvent.Builder().setName("onWiFiSetup_QR_CyteriaID").addExtra("source", "App").addExtra("CyteriaID", cyteriaId).build();
    analytics.handleEvent(event);
  }

  @Override
  public final boolean wasLocationPermissionRequested() {
    return preferences.preferences.getBoolean("PREFS_REQUESTED_LOCATION_PERMISSION", false);
  }

  @Override
  public final boolean isNotificationPermissionDenied() {
    return Boolean.valueOf(preferences.preferences.getBoolean("PREFS_NOTIFICATION_PERMISSION_NOT_ALLOWED", false));
  }

  @Override
  public final boolean hasNotificationPermission(androidx.fragment.app.FragmentActivity fragment) {
    // Below API 33 this returns false without checking; otherwise 0 is
    // PackageManager.PERMISSION_GRANTED.
    return Build.VERSION.SDK_INT >= 33 && fragment.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == 0;
  }

  @Override
  public final void trackLightOn() {
    CyteriaEvent event = new CyteriaEvent.Builder().setName("onWiFiSetup_LightOn").build();
    analytics.handleEvent(event);
  }

  @Override
  public final void trackScannedUrl(String url) {
    CyteriaEvent event = new CyteriaEvent.Builder().setName("onWiFiSetup_QR_URL").addExtra("URL", url).build();
    analytics.handleEvent(event);
  }
}
