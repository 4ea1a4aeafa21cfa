/*
 * Shows the Wi-Fi pairing screen for a Cyteria device: a title, a looping Lottie animation and, at
 * times, a non-cancelable OTA dialog. Attaching a presenter starts the connection at once. Each
 * presenter callback posts a UiUpdateTask with a state code, and that code picks the title,
 * animation and dialog. progressDialog tracks the one open dialog. onDestroy stops the animation,
 * unregisters the presenter and closes the dialog.
 */
package app.raltedex;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.cyteria.ixlanor.ai.plumbing.R;

import app.auth.ui.ActionClickListener;
import app.base.BaseMvpFragment;
import app.callback.FirmwareUpdateCallback;

public class RalteDexFragment extends BaseMvpFragment<RalteDexPresenter> implements RalteDexPresenter.PairingView {
    public static final int INITIAL_STEP = 0;
    public TextView titleView;
    public LottieAnimationView animationView;
    /**
     * The OTA dialog now shown, or null when none is open; it is replaced and cleared through
     * dismissDialog.
     */
    public Dialog progressDialog;

    /**
     * Dismisses the dialog only if it is showing but always clears the field, so repeated calls do
     * nothing.
     */
    public void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    @Override
    public void onDismissRequested() {
        dismissDialog();
    }

    @Override
    public void showPairingToWifi() {
        // State codes: 2 pairing, 0 transferring, 1 connecting to Cyteria, 4 connecting to device,
        // 3 connected; UiUpdateTask maps each to its screen.
        postToUi(new UiUpdateTask(this, 2));
    }

    @Override
    public void showTransferringSoftware() {
        postToUi(new UiUpdateTask(this, 0));
    }

    @Override
    public void onConnectingToCyteria() {
        postToUi(new UiUpdateTask(this, 1));
    }

    @Override
    public void showConnectingToDevice() {
        postToUi(new UiUpdateTask(this, 4));
    }

    @Override
    public void onCyteriaConnected() {
        postToUi(new UiUpdateTask(this, 3));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        playAnimation(R.raw.connecting_to_wifi);
    }

    @Override
    public void setPresenter(RalteDexPresenter presenter) {
        super.setPresenter(presenter);
        // The connection flow begins as soon as a presenter is attached, with no separate start
        // call.
        presenter.startWifiConnection();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the user returns on a device without USB support, a pending skip request is
        // dropped, so the connected step won't reconnect and markWifiSetupFinished may navigate.
        if (presenter != null && !presenter.isUsbSupported() && presenter.isSetupSkipped()) {
            presenter.setSetupSkipped(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wifi_pairing, container, false);
        titleView = view.findViewById(R.id.title);
        animationView = view.findViewById(R.id.wifiAnimation);
        return view;
    }

    @Override
    public boolean isTransitionRunning() {
        // Always reports a running transition, whatever the animation state.
        return true;
    }

    @Override
    public void onDestroy() {
        if (animationView != null && animationView.isAnimating()) {
            animationView.cancelAnimation();
        }
        animationView = null;
        // presenter is used here without a null check, so it must be set before the fragment is
        // destroyed.
        presenter.stopListening();
        dismissDialog();
        super.onDestroy();
    }

    /**
     * Cancelling first stops the current animation before the resource is swapped; the new one
     * loops until it is replaced or cancelled.
     */
    public void playAnimation(int rawRes) {
        animationView.cancelAnimation();
        animationView.setRepeatCount(ValueAnimator.INFINITE);
        animationView.setAnimation(rawRes);
        animationView.playAnimation();
    }

    @Override
    public void showFirmwareUpdate(FirmwareUpdateCallback firmwareUpdateCallback) {

        // Like state 0, the returned dialog is stored in progressDialog.
        postToUi(() -> progressDialog = showOtaInfoDialog(getString(R.string.software_update), getString(R.string.ota_info_new_version), firmwareUpdateCallback));
    }

    public Dialog showOtaInfoDialog(String textTitle, String textInfo, FirmwareUpdateCallback clickListener) {
        dismissDialog();
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_ota_info, null);
        ((TextView) view.findViewById(R.id.title)).setText(textTitle);
        ((TextView) view.findViewById(R.id.message)).setText(textInfo);
        // The connect button gets the callback together with the dialog; in state 0 the callback
        // is null.
        view.findViewById(R.id.connect).setOnClickListener(new ActionClickListener(4, clickListener, dialog));
        dialog.setContentView(view);
        // Because it isn't cancelable, back presses and outside touches leave it open.
        dialog.setCancelable(false);
        dialog.show();
        // Width is set after show() to 91% of the screen width, truncated: a 1080 px screen gives
        // 982 px.
        if (dialog.getWindow() != null) {
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.91);
            dialog.getWindow().setAttributes(lp);
        }
        return dialog;
    }

    @SuppressWarnings("unused")
    public interface PairingFragmentHost {

    }


}
