/*
 * Hosts the reconnect screen. It binds its views in onCreateView, wires clicks and extras in
 * onActivityCreated, and starts the waves-then-Lottie intro in onViewCreated. Clicks go back, open
 * the no-light dialog, switch device, or run ensureLocationPermission, which either connects at
 * once or shows a rationale or settings dialog. Permission results for request code 224 are
 * recorded through the presenter, then either connect or show a follow-up dialog. The listener
 * classes in this package reach into its public view fields and presenter, so those must be bound
 * while they run.
 */
package app.wifisetup.reconnect;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.airbnb.lottie.LottieAnimationView;
import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.views.MultilineInvisibleCenteredToolbar;
import com.cyteria.ixlanor.ai.plumbing.presentation.wifisetup.NoLightDialog;

import app.base.BaseMvpFragment;
import app.recording.DismissDispatcher;
import app.util.AnimationUtils2;
import app.wifisetup.alerts.LocationPermissionDialogs;

public class WifiReconnectSetupFragment extends
    BaseMvpFragment<WifiReconnectPresenter> implements View.OnClickListener {

  public static final int DEFAULT_MODE = 0;
  public View noLightView;
  public Button lastDeviceButton;
  public View switchDeviceView;
  public MultilineInvisibleCenteredToolbar toolbar;
  public View animationWavesView;
  /**
   * Set to null in onDestroy; the animation listeners use it without a null check, so they rely on
   * it being bound while the intro runs.
   */
  public LottieAnimationView cyteriaAnimationView;

  @Override
  public void onRequestPermissionsResult(
      int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    // Pass only result we requested.
    if (requestCode == 224) {
      // The request is recorded whether it was granted or not, so later checks can tell a first
      // request from a repeat one.
      presenter.markLocationPermissionRequested();
      // If request is cancelled, the result arrays are empty.
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        // grantResults follows the requested order. For LocationPermissionListener's request, the
        // first entry is fine location, so granting that alone is enough to connect.
        presenter.connectToCyteria();
      } else {
        LocationPermissionDialogs locationDialogs = new LocationPermissionDialogs();
        // Both permissions must still allow a rationale. If either returns false after a denial,
        // the system will not prompt again, so only the app-settings dialog is offered.
        boolean shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale(
            Manifest.permission.ACCESS_FINE_LOCATION)
            && shouldShowRequestPermissionRationale(
            Manifest.permission.ACCESS_COARSE_LOCATION);
        if (shouldShowRequestPermissionRationale) {
          LocationPermissionDialogs.showPermissionDeniedDialog(getActivity(), new LocationPermissionListener(this));
        } else {
          // Id 0 marks this denied-result path. Its exit leaves setup just as id 1 does.
          locationDialogs.showSettingsDialog(getActivity(), new StartSetupAction(this, 0),
              null);
        }
      }
    }
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    View view = inflater.inflate(R.layout.fragment_wifi_reconnect_setup, container, false);
    noLightView = view.findViewById(R.id.noLight);
    lastDeviceButton = (Button) view.findViewById(R.id.chooseLastDevice);
    switchDeviceView = view.findViewById(R.id.switchDevice);
    toolbar = (MultilineInvisibleCenteredToolbar) view.findViewById(R.id.toolbar);
    animationWavesView = view.findViewById(R.id.animationWaves);
    cyteriaAnimationView = (LottieAnimationView) view.findViewById(R.id.cyteriaAnimation);
    return view;
  }

  @Override
  public void onActivityCreated(final Bundle bundle) {
    super.onActivityCreated(bundle);

    // All four sources share onClick, which tells them apart by view id.
    lastDeviceButton.setOnClickListener((View.OnClickListener) this);
    switchDeviceView.setOnClickListener((View.OnClickListener) this);
    noLightView.setOnClickListener((View.OnClickListener) this);
    toolbar.setClickListener((View.OnClickListener) this);

    // Each extra is applied only when present; otherwise the layout's defaults stay.
    if (extras != null && extras.containsKey("EXTRA_SHOULD_SHOW_BACK")) {
      toolbar.setBackButtonVisibility(!extras.getBoolean("EXTRA_SHOULD_SHOW_BACK"));
    }

    if (extras != null && extras.containsKey("EXTRA_SHOULD_BE_RECONNECT")) {
      // true labels the button fast reconnect, false fast connect.
      lastDeviceButton.setText(
          extras.getBoolean("EXTRA_SHOULD_BE_RECONNECT") ? R.string.fast_reconnect
              : R.string.fast_connect);
    }
  }

  @Override
  public void onViewCreated(final View view, final Bundle bundle) {
    super.onViewCreated(view, bundle);

    // Alpha is set to 0 first so the fade-in starts fully transparent. WavesAnimationListener then
    // chains the Lottie slide-up.
    animationWavesView.setAlpha(0.0f);
    AnimationUtils2.fadeIn(animationWavesView, new WavesAnimationListener(this));
  }

  @Override
  public void onClick(View view) {
    // Clicks from views with any other id do nothing.
    switch (view.getId()) {
      case R.id.back:
        getActivity().onBackPressed();
        break;
      case R.id.noLight:
        final NoLightDialog dialog = new NoLightDialog(getActivity(),
            presenter.getAnalytics());
        dialog.listener = new NoLightDialogListener(this);
        dialog.show();
        break;
      case R.id.chooseLastDevice:
        ensureLocationPermission();
        break;
      case R.id.switchDevice:
        presenter.switchCyteria();
        break;
    }
  }

  /**
   * With the location permission denied, a repeat request where neither permission allows a
   * rationale shows the app-settings dialog (id 1). Any other request shows the rationale dialog.
   * Without a denial, it connects directly.
   */
  public final void ensureLocationPermission() {
    if (presenter.hasLocationPermissionDenied(getActivity())) {
      LocationPermissionDialogs locationDialogs = new LocationPermissionDialogs();
      // Example: after an earlier denial whose flag is still false, the rationale dialog is shown
      // even if neither permission allows a rationale. Only once the flag is set and both checks
      // return false does the settings dialog appear.
      if (presenter.wasLocationPermissionRequested()
          && !shouldShowRequestPermissionRationale(
          Manifest.permission.ACCESS_FINE_LOCATION)
          && !shouldShowRequestPermissionRationale(
          Manifest.permission.ACCESS_COARSE_LOCATION)) {
        locationDialogs.showSettingsDialog(getActivity(), new StartSetupAction(this, 1),
            null);
      } else {
        LocationPermissionDialogs.showRationaleDialog(getActivity(),
            new DismissDispatcher(this, 9));
      }
    } else {
      presenter.connectToCyteria();
    }
  }

  /**
   * cancelAnimation also stops the endless repeat that CyteriaAnimationListener sets with a count
   * of -1.
   */
  @Override
  public void onDestroy() {
    // Stop the Lottie animation if it is still running.
    if (cyteriaAnimationView != null && cyteriaAnimationView.isAnimating()) {
      cyteriaAnimationView.cancelAnimation();
    }
    cyteriaAnimationView = null;
    super.onDestroy();
  }
}
