/*
 * Non-cancelable dialog that tells the user location is disabled. The Settings button opens the
 * system location settings, and Exit dismisses the dialog and calls presenter.onCancel. The dialog
 * closes itself and calls onGranted in two ways: the location LiveData emits true, or onResume
 * finds location no longer off, for example after the user returns from Settings. Each dismissal
 * is also passed to an optional dismissListener.
 */
package app.wifisetup.alerts;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.cyteria.ixlanor.ai.plumbing.R;

import app.base.BaseMvpDialogFragment;

/**
 * Dialog notifying user that the Location is disabled.
 */
public class LocationDisabledDialog extends BaseMvpDialogFragment<LocationDialogContract> implements View.OnClickListener, Observer<Object> {

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Observing makes LocationLiveData active, which starts GPS updates; this fragment is the
        // lifecycle owner, so the observation ends with it.
        if (presenter != null)
            presenter.getLocationLiveData().observe(this, this);
    }

    @Override
    public void onChanged(Object o) {
        Boolean isGranted = (Boolean) o;
        // A false from onProviderDisabled and the null posted when updates stop are both ignored.
        if (isGranted != null && isGranted) {
            dismiss();
            presenter.onGranted();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // isLocationOff returns false outside API 26 to 28, so on other API levels the dialog
        // dismisses and calls onGranted on its first resume.
        if (presenter != null && !(presenter.isLocationOff(getContext()))) {
                    dismiss();
                    presenter.onGranted();
        }
    }

    public Button settingsButton;
    public Button exitButton;
    /**
     * Forward a DismissListener call from the underlying Dialog up, performing a callback beyond the DialogInterface.
     */
    public DialogInterface.OnDismissListener dismissListener;

    public LocationDisabledDialog() {}

    // Event Lifecycle
    // ===============

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_alert_custom2, container, false);
        // With cancel turned off, back presses and outside taps do not close the dialog; only Exit
        // or a change of location state does.
        setCancelable(false);

        TextView title = (TextView) view.findViewById(R.id.title);
        TextView msg = (TextView) view.findViewById(R.id.text);
        settingsButton = (Button) view.findViewById(R.id.btnRight);
        exitButton = (Button) view.findViewById(R.id.btnLeft);

        title.setText(R.string.location_disabled_title);
        msg.setText(R.string.location_disabled_msg);
        settingsButton.setText(R.string.settings);
        exitButton.setText(R.string.exit_app);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are attached here because the buttons are assigned in onCreateView, which runs
        // first.
        settingsButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The dismissListener is optional and runs after the fragment's own dismiss handling.
        if (dismissListener != null)
            dismissListener.onDismiss(dialog);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id==R.id.btnLeft) {
            dismiss();
            presenter.onCancel();
        } else if (id == R.id.btnRight) {
            // Settings does not dismiss the dialog; it stays open until onResume or the LiveData
            // sees location turned on.
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    }
}
