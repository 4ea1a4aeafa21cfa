/*
 * Non-cancelable dialog that tells the user Wi-Fi is disabled. The Settings button opens the
 * system Wi-Fi settings, and Exit dismisses the dialog and calls presenter.onCancel. It observes
 * the presenter's Wi-Fi LiveData, and on true it dismisses itself and calls onWifiResolved. It has
 * no onResume check, so it closes on its own only through that LiveData. Each dismissal is passed
 * to an optional dismissListener.
 */
package app.wifisetup.alerts;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;

import com.cyteria.ixlanor.ai.plumbing.R;

import app.base.BaseMvpDialogFragment;

/**
 * Dialog notifying user that the Wifi is disabled.
 * Gives user options to open Settings or Exit.
 */
public class WifiDisabledDialog extends BaseMvpDialogFragment<WifiDisabledContract> implements View.OnClickListener, Observer<Object> {

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The observer is registered only if the presenter is already set when the view is
        // created; otherwise the dialog never reacts to Wi-Fi turning back on.
        if (presenter != null) {
            getActivity();
            presenter.getWifiLiveData().observe(this, this);
        }
    }

    @Override
    public void onChanged(Object o) {
        Boolean isWifiEnabled = (Boolean) o;
        // Null and false values leave the dialog open; only an explicit true closes it.
        if (isWifiEnabled != null && isWifiEnabled) {
            dismiss();
            presenter.onWifiResolved();
        }
    }

    /**
     * Forward a DismissListener call from the underlying Dialog up, performing a callback beyond the DialogInterface.
     */
    public DialogInterface.OnDismissListener dismissListener;


    public Button settingsButton;
    public Button exitButton;

    public WifiDisabledDialog() {}

    // Event Lifecycle
    // ---------------

    // Visual elements of the Dialog are handled here.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_alert_custom2, container, false);
        // With cancel turned off, only Exit or Wi-Fi turning on can close the dialog.
        setCancelable(false);

        TextView title = (TextView) view.findViewById(R.id.title);
        TextView msg = (TextView) view.findViewById(R.id.text);
        settingsButton = (Button) view.findViewById(R.id.btnRight);
        exitButton = (Button) view.findViewById(R.id.btnLeft);

        title.setText(R.string.wifi_disabled_title);
        msg.setText(R.string.wifi_disabled_msg);
        settingsButton.setText(R.string.settings);
        exitButton.setText(R.string.exit_app);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d("","savedstate");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The buttons are assigned in onCreateView, which runs before this method, so they are not
        // null here.
        settingsButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The optional dismissListener runs after the fragment's own dismiss handling.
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
            // Opening Settings leaves the dialog showing until the LiveData reports Wi-Fi as
            // enabled.
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        }
    }

    public void show(FragmentManager manager, String tag) {
        // Passes straight to the superclass with the same manager and tag.
        super.show(manager, tag);
    }
}
