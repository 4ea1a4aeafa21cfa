/*
 * Screen where the user types a nine-digit ID across three fields of three characters each. Views
 * are looked up in onCreateView and listeners attached in onActivityCreated, so that order is
 * required. Every edit clears the error, enables OK only when the joined text is nine characters,
 * and moves focus once a field is full; Delete in an empty field steps back. OK validates through
 * the presenter, then either connects or, when location permission is denied, shows a settings or
 * rationale dialog; results for request code 224 connect or lead to further dialogs.
 */
package app.wifisetup2;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.base.BaseMvpFragment;
import app.recording.DismissDispatcher;
import app.wifisetup.alerts.LocationPermissionDialogs;

import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.views.MultilineInvisibleCenteredToolbar;

public class EnterSsidFragment extends BaseMvpFragment<EnterSsidActions>
                               implements View.OnClickListener, TextWatcher, View.OnKeyListener {

    ///region Members >>Constant Fields
    public static final int DEFAULT_FLAG = 0;
    ///endregion
    
    
    ///region Members >>Fields
    public EditText ssidInput3;
    public EditText ssidInput2;
    public EditText ssidInput1;
    public TextView errorText;
    public View inputLayout;
    public View okButton;
    public MultilineInvisibleCenteredToolbar toolbar;
    ///endregion


    ///region Methods
    public void connectWithSsid() {
        // The fields are joined in order behind the prefix, e.g. "123", "456", "789" give
        // "Cyteria_123456789"; nothing is validated here.
        String stringBuilder = "Cyteria_" +
                               ssidInput1.getText().toString() +
                               ssidInput2.getText().toString() +
                               ssidInput3.getText().toString();

        presenter.connectToNetwork(stringBuilder);
    }


    public void showError(String errorText) {


        // INVISIBLE hides the message but keeps its space so the layout does not shift;
        // inputLayout's activated state follows whether an error is shown.
        if (errorText == null) {
            this.errorText.setVisibility(View.INVISIBLE);

        } else {
            this.errorText.setVisibility(View.VISIBLE);
        }
        inputLayout.setActivated(errorText != null);
        if (errorText != null)
            this.errorText.setText(errorText);
    }
    ///endregion


    ///region Methods >>Static
    public static void advanceFocusIfFull(EditText field) {
        // Only an exact length of 3 moves focus, to the view a FOCUS_UP search finds; if none is
        // found, focus stays.
        if (field.getText().toString().length() == 3) {
            View nextField = field.focusSearch(View.FOCUS_UP);
            if (nextField != null) {
                nextField.requestFocus();
            }
        }
    }


    public static boolean hasText(EditText field) {
        return field.getText() != null && !field.getText().toString().isEmpty();
    }
    ///endregion


    ///region Overrides >>TextWatcher
    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }


    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

    }


    @Override public void afterTextChanged(Editable s) {
        showError(null);

        boolean enabled = false;
        // All three fields must be non-empty and the joined length exactly 9, so "123", "456",
        // "78" gives 8 and leaves OK disabled.
        if (hasText(ssidInput1) && hasText(ssidInput2) && hasText(ssidInput3)) {
            String id = ssidInput1.getText().toString() +
                        ssidInput2.getText().toString() +
                        ssidInput3.getText().toString();
            enabled = presenter.isIdLengthValid(id);
        }
        okButton.setEnabled(enabled);

        // One watcher serves all three fields and afterTextChanged does not say which changed, so
        // the focused field stands in for the edited one.
        if (ssidInput1.hasFocus()) {
            advanceFocusIfFull(ssidInput1);

        } else if (ssidInput2.hasFocus()) {
            advanceFocusIfFull(ssidInput2);

        } else if (ssidInput3.hasFocus()) {
            advanceFocusIfFull(ssidInput3);
        }
    }
    ///endregion


    ///region Overrides >>BaseMvpFragment
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        okButton.setOnClickListener(this);
        toolbar.setClickListener(this);

        ssidInput2.addTextChangedListener(this);
        ssidInput1.addTextChangedListener(this);
        ssidInput3.addTextChangedListener(this);

        ssidInput1.setOnKeyListener(this);
        ssidInput2.setOnKeyListener(this);
        ssidInput3.setOnKeyListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ok_button:
                showError(null);

                // Validation uses the bare digits; the "Cyteria_" prefix is added only in
                // connectWithSsid.
                String stringBuilder = ssidInput1.getText().toString() +
                                       ssidInput2.getText().toString() +
                                       ssidInput3.getText().toString();

                CyteriaIdValidator.ValidationResult validationResult = presenter.validateCyteriaId(stringBuilder);
                // The analytics report carries the specific result's message, while the user is
                // shown the general ssid_id_error_text below.
                if (!validationResult.isValid) {
                    presenter.reportBadCyteriaId(stringBuilder, getString(validationResult.errorMessageId));
                }

                if (validationResult.isValid) {
                    // Only a false result (permission not denied) leads straight to
                    // connectWithSsid. A true result shows one of the location-permission dialogs.
                    if (presenter.hasLocationPermissionDenied(getActivity())) {
                        LocationPermissionDialogs locationPermissionDialogs = new LocationPermissionDialogs();

                        // The settings dialog is chosen only when permission was asked for before
                        // and the system offers a rationale for neither location permission;
                        // leaving it returns to the previous screen through GoBackCallback.
                        if (presenter.hasRequestedLocationPermission()
                                && !shouldShowRequestPermissionRationale("android.permission.ACCESS_FINE_LOCATION")
                                && !shouldShowRequestPermissionRationale("android.permission.ACCESS_COARSE_LOCATION")) {
                            locationPermissionDialogs.showSettingsDialog(getActivity(), new GoBackCallback(this, 0), null);

                        } else {
                            LocationPermissionDialogs.showRationaleDialog(getActivity(), new DismissDispatcher(this, 8));
                        }
                    } else {
                        connectWithSsid();
                    }

                } else {
                    showError(getString(R.string.ssid_id_error_text));
                }
                break;
            case R.id.back:
                getActivity().onBackPressed();
                break;
        }

    }


    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View inflate = layoutInflater.inflate(R.layout.fragment_enter_ssid, viewGroup, false);

        okButton = inflate.findViewById(R.id.ok_button);
        ssidInput1 = inflate.findViewById(R.id.ssid_input_1);
        ssidInput2 = inflate.findViewById(R.id.ssid_input_2);
        ssidInput3 = inflate.findViewById(R.id.ssid_input_3);
        errorText = inflate.findViewById(R.id.errorText);
        inputLayout = inflate.findViewById(R.id.inputLayout);
        toolbar = inflate.findViewById(R.id.toolbar);

        return inflate;
    }
    ///endregion


    ///region Overrides >>View.OnKeyListener
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Any exception, such as a failed cast, is printed and the key is reported as unhandled by
        // returning false.
        try {
            EditText field = ((EditText) view);

            // Acting only on ACTION_DOWN keeps one press of Delete from stepping back twice, since
            // the same key also sends ACTION_UP.
            if (keyCode == KeyEvent.KEYCODE_DEL && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                if (field.hasFocus() && field.getText().toString().isEmpty()) {
                    // Stepping back uses a FOCUS_DOWN search, the opposite direction to
                    // advanceFocusIfFull.
                    EditText nextField = (EditText) field.focusSearch(View.FOCUS_DOWN);

                    if (nextField != null) {
                        nextField.requestFocus();

                        Editable editableText = nextField.getText();
                        int prevLength = editableText.length();

                        if (prevLength == 3) { // a full field loses its last digit
                            nextField.getText().delete(prevLength - 1, prevLength);
                        }
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
    ///endregion


    ///region Overrides >>Fragment
    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        super.onRequestPermissionsResult(i, strArr, iArr);

        // 224 is the code LocationPermissionCallback.onRetry passes to requestPermissions; the
        // request is recorded for every such result, granted or not.
        if (i == 224) {
            presenter.recordLocationPermissionRequest();

            // Only the first grant result is read; 0 is PackageManager.PERMISSION_GRANTED, and an
            // empty array, as from a cancelled request, counts as denied.
            if (iArr.length > 0 && iArr[0] == 0) {
                connectWithSsid();

            } else {
                LocationPermissionDialogs locationPermissionDialogs = new LocationPermissionDialogs();

                // Unlike the OK-click check, one permission without a rationale is enough for the
                // settings dialog; otherwise the denied dialog offers a retry through
                // LocationPermissionCallback.
                if (!shouldShowRequestPermissionRationale("android.permission.ACCESS_FINE_LOCATION")
                        || !shouldShowRequestPermissionRationale("android.permission.ACCESS_COARSE_LOCATION")) {
                    locationPermissionDialogs.showSettingsDialog(getActivity(), new GoBackCallback(this, 1), null);

                } else {
                    LocationPermissionDialogs.showPermissionDeniedDialog(getActivity(), new LocationPermissionCallback(this));
                }
            }
        }
    }
    ///endregion

}
