/*
 * Shows the screen for a disconnected Cyteria and sends each user choice to the presenter.
 * onCreateView inflates the layout, binds the view fields and makes one phrase of the description
 * tappable; tapping it opens a NoLightDialog wired to DisconnectedDialogListener.
 * onActivityCreated then attaches the click listeners and fills the close button and reason text
 * from the error extras, so it needs the fields that onCreateView assigned. setPresenter logs a
 * "CyteriaIsDisconnected" analytics event and, if the promo manager has an event of that name,
 * shows it as a child dialog.
 */
package app.wifisetup;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;
import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.wifisetup.NoLightDialog;

import app.connection.ConnectionErrorFragment;
import app.connection.ConnectionView;
import app.promo.EventTrigger;

/**
 * Error screen for a disconnected Cyteria: reconnect, scan a QR code again, show the detailed
 * error, or close.
 */
public class CyteriaDisconnectedFragment extends ConnectionErrorFragment implements View.OnClickListener {
    public View reconnectButton;
    public View scanQrButton;
    public View stillNotWorkingButton;
    public TextView disconnectionReason;
    public TextView errorDescView;
    public View closeButton;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        reconnectButton.setOnClickListener(this);
        scanQrButton.setOnClickListener(this);
        stillNotWorkingButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // extras, presenter, getErrorMessage and getConnectionError are not declared here, so they
        // come from ConnectionErrorFragment.
        final Bundle extras = this.extras;

        // With no error code extra the whole block is skipped, and the close button and reason
        // text keep their layout defaults.
        if (extras != null && extras.containsKey("EXTRA_ERROR_CODE")) {

            if (extras.containsKey("EXTRA_IS_AFTER_CONNECTION_FLOW")) {
                boolean isAfterConnectionFlow = extras.getBoolean("EXTRA_IS_AFTER_CONNECTION_FLOW");
                // INVISIBLE hides the close button but keeps its space in the layout; GONE would
                // let the neighbouring views move.
                closeButton.setVisibility(isAfterConnectionFlow ? View.INVISIBLE : View.VISIBLE);
            }

            CyteriaConnectionError error = (CyteriaConnectionError) extras.getSerializable("EXTRA_ERROR_CODE");
            // A key that is present but holds null hides the reason line instead of formatting an
            // empty message.
            if (error == null) {
                disconnectionReason.setVisibility(View.GONE);
            } else {
                String errorMessage = getErrorMessage(error);
                // The error message is the format argument of pairing_error_description, so that
                // string resource needs a matching placeholder.
                disconnectionReason.setText(getString(R.string.pairing_error_description, errorMessage));
            }
        }
    }

    @Override
    public boolean isTransitionRunning() {
        // Asks the presenter to open the scanner, then always reports true.
        presenter.openScanner();
        return true;
    }

    @Override
    public void setPresenter(@NonNull ConnectionView view) {
        super.setPresenter(view);

        // A null error still logs an event; it falls back to the generic cyteria_is_disconnected
        // text, so the event always carries some error string.
        CyteriaConnectionError connectionError = getConnectionError();

        if (connectionError != null) {
            presenter.reportError("CyteriaIsDisconnected", getErrorMessage(connectionError));
        } else {
            presenter.reportError("CyteriaIsDisconnected",
                    getString(R.string.cyteria_is_disconnected));
        }

        // The lookup uses the same name as the analytics event, and no dialog is shown when none
        // is registered.
        EventTrigger dialog = presenter.getWifiSetup().findEvent("CyteriaIsDisconnected");
        if(dialog != null) {
            // The child fragment manager ties the shown dialog to this fragment's lifecycle.
            presenter.getSetupState().showDialog(getChildFragmentManager(), dialog);
        }
    }

    @Override
    public void onClick(View view) {
        // Close and Scan QR call different presenter methods, openScanner and returnToScanner, so
        // each keeps its own navigation.
        switch (view.getId()) {
        case R.id.close:
            presenter.openScanner();
            break;
        case R.id.reconnectButton:
            presenter.retryConnection();
            break;
        case R.id.scanQrButton:
            presenter.returnToScanner();
            break;
        case R.id.stillNotWorkingButton:
            // The current connection error is passed as is, even when it is null; the presenter
            // makes the decision.
            presenter.showError(getConnectionError());
            break;
        default:
            break;
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_cyteria_wifi_disconnected, container, false);

        errorDescView= (TextView) view.findViewById(R.id.errorUnavailableDescText);
        reconnectButton = view.findViewById(R.id.reconnectButton);
        scanQrButton = view.findViewById(R.id.scanQrButton);
        stillNotWorkingButton = view.findViewById(R.id.stillNotWorkingButton);
        disconnectionReason = (TextView) view.findViewById(R.id.disconnectionReason);
        closeButton=view.findViewById(R.id.close);

        String errorDesc = getString(R.string.error_unavailable_desc);
        String blueLight = getString(R.string.blue_light);
        SpannableString spannableString= new SpannableString(errorDesc);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The listener is set before show, so Continue retries the connection and
                // dismissing closes the view through this fragment's presenter.
                NoLightDialog dialog = new NoLightDialog(getActivity(),presenter.getAnalyticsLogger());
                dialog.listener = new DisconnectedDialogListener(CyteriaDisconnectedFragment.this);
                dialog.show();
            }
        };

        // The span covers the first occurrence of blue_light inside error_unavailable_desc, so the
        // description must contain that phrase. For example, a phrase at index 10 with length 10
        // gives a span from 10 to 20, with the end exclusive.
        spannableString.setSpan(clickableSpan,errorDesc.indexOf(blueLight),errorDesc.indexOf(blueLight) + blueLight.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        errorDescView.setText(spannableString);
        // Without LinkMovementMethod the TextView would not send touches to the ClickableSpan, and
        // the phrase could not be tapped.
        errorDescView.setMovementMethod(new LinkMovementMethod());

        return view;
    }
}
