/*
 * Shows a connection-failure screen with buttons to reconnect, return to the scanner, report that
 * it still fails, or close. Views are looked up in onCreateView and wired in onViewCreated.
 * onViewCreated also reads the fragment's extras to set the close button's visibility and fill in
 * the failure reason. Each click is forwarded to the presenter. setPresenter reports the stored
 * connection error and may show a dialog for the "SomethingHappened" event from the Wi-Fi setup.
 */
package wifierror;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;
import com.cyteria.ixlanor.ai.plumbing.R;

import app.connection.ConnectionView;
import app.promo.EventTrigger;

public class SomethingHappenedFragment extends app.connection.ConnectionErrorFragment implements View.OnClickListener {
    public View closeButton;
    public TextView disconnectionReasonText;
    public View reconnectButton;
    public View scanQrButton;
    public View stillNotWorkingButton;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_cyteria_wifi_something_happenned, viewGroup, false);
        inflate.findViewById(R.id.errorUnavailableDescText);
        // These fields are filled here and used in onViewCreated, which runs after this view is
        // returned.
        this.reconnectButton = inflate.findViewById(R.id.reconnectButton);
        this.scanQrButton = inflate.findViewById(R.id.scanQrButton);
        this.stillNotWorkingButton = inflate.findViewById(R.id.stillNotWorkingButton);
        this.disconnectionReasonText = (TextView) inflate.findViewById(R.id.disconnectionReason);
        this.closeButton = inflate.findViewById(R.id.close);
        return inflate;
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.reconnectButton.setOnClickListener(this);
        this.scanQrButton.setOnClickListener(this);
        this.stillNotWorkingButton.setOnClickListener(this);
        this.closeButton.setOnClickListener(this);
        Bundle extras = this.extras;
        if (extras != null) {
            // When the key is present, true makes the close button INVISIBLE, so it keeps its
            // space, and false makes it VISIBLE.
            if (extras.containsKey("EXTRA_IS_AFTER_CONNECTION_FLOW")) {
                boolean itemValue = this.extras.getBoolean("EXTRA_IS_AFTER_CONNECTION_FLOW");
                this.closeButton.setVisibility(itemValue ? 4 : 0);
            }
            if (this.extras.containsKey("EXTRA_ERROR_CODE")) {
                // If the key is present with a null value, the reason text is hidden with GONE. A
                // non-null error is turned into a message and formatted into the pairing
                // description.
                CyteriaConnectionError error = (CyteriaConnectionError) this.extras.getSerializable("EXTRA_ERROR_CODE");
                if (error != null) {
                    this.disconnectionReasonText.setText(getString(R.string.pairing_error_description, new Object[]{getErrorMessage(error)}));
                } else {
                    this.disconnectionReasonText.setVisibility(8);
                }
            }
        }
    }

    @Override
    public final boolean isTransitionRunning() {
        // Opens the scanner through the presenter on every call and always returns true.
        this.presenter.openScanner();
        return true;
    }

    @Override
    public final void onClick(View view) {
        // Ids are checked in turn, and any id not matched below does nothing.
        int id = view.getId();
        if (id != R.id.close) {
            if (id != R.id.reconnectButton) {
                if (id != R.id.scanQrButton) {
                    if (id == R.id.stillNotWorkingButton) {
                        // Passes on the same connection error that setPresenter checks for null.
                        this.presenter.showError(getConnectionError());
                    }
                } else {
                    this.presenter.returnToScanner();
                }
            } else {
                this.presenter.retryConnection();
            }
        } else {
            this.presenter.openScanner();
        }
    }

    @Override
    public final void setPresenter(ConnectionView presenter) {
        // Runs before every use of this.presenter below.
        super.setPresenter(presenter);
        CyteriaConnectionError connectionError = getConnectionError();
        // Without an error, nothing is reported and no dialog is shown.
        if (connectionError != null) {
            this.presenter.reportError("SomethingHappened", getErrorMessage(connectionError));
            EventTrigger eventTrigger = this.presenter.getWifiSetup().findEvent("SomethingHappened");
            if (eventTrigger != null) {
                // The dialog goes to the child fragment manager, so it is tied to this fragment.
                this.presenter.getSetupState().showDialog(getChildFragmentManager(), eventTrigger);
            }
        }
    }
}
