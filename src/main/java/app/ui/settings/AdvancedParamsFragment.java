/*
 * Shows an advanced settings screen where each numeric tuning value has a text field and a set
 * button, plus a skip-button delay entered as a number and a time unit. onCreateView inflates the
 * layout, binds every view field and fills the unit spinner. onActivityCreated needs those fields,
 * so it must run afterwards: it takes the TutorialSettings from the hosting SettingsActivity,
 * registers this fragment on every button and writes the current values into the fields. onClick
 * parses the field that matches the pressed button and stores the value in preferences, and for
 * all but the skip delay also in a TutorialSettings cache field.
 */
package app.ui.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.SettingsActivity;

import java.util.concurrent.TimeUnit;

import app.base.BaseFragment;

import app.settings.prefs.TutorialSettings;

public class AdvancedParamsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Views come in pairs, an input and the button that commits it; all are assigned in
     * onCreateView and stay null until then.
     */
    public EditText expertImageRepInput;
    public View expertImageRepButton;
    public EditText expertImageDelayInput;
    public View expertImageDelayButton;
    public EditText panImageInput;
    public View panImageButton;
    public EditText purchaseInput;
    public View purchaseButton;
    public EditText studCenterWidthInput;
    public View studCenterWidthButton;
    public EditText studCenterRangeInput;
    public View studCenterRangeButton;
    public EditText hybridMetalIndicationInput;
    public View hybridMetalIndicationButton;
    public EditText studLocationResolutionInput;
    public View studLocationResolutionButton;
    public EditText skipTimeValueInput;
    public Spinner skipTimeUnitSpinner;
    public View skipTimeSetButton;
    /**
     * Assigned in onActivityCreated from the host activity's component; it holds the in-memory
     * cached values, null until first loaded, and the SharedPreferences that back them.
     */
    public TutorialSettings advancedSettings;

    /**
     * Hides the soft keyboard as a side effect each time it is queried, then returns the inherited
     * transitionRunning flag unchanged.
     */
    @Override
    public final boolean isTransitionRunning() {
        hideKeyboard();
        return transitionRunning;
    }

    /**
     * Focus moves to the root view first so no EditText keeps it, then the keyboard is hidden for
     * that view's window; when no view exists, getView returns null and nothing happens.
     */
    public final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getView();
        if (view != null) {
            view.requestFocus();
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.advanced_params_screen, container, false);
        expertImageRepInput = rootView.findViewById(R.id.banner_expert_to_image_rep_val);
        expertImageRepButton = rootView.findViewById(R.id.banner_expert_to_image_rep_button);
        expertImageDelayInput = rootView.findViewById(R.id.banner_expert_to_image_val);
        expertImageDelayButton = rootView.findViewById(R.id.banner_expert_to_image_button);
        panImageInput = rootView.findViewById(R.id.banner_pan_to_image_val);
        panImageButton = rootView.findViewById(R.id.banner_pan_to_image_button);
        purchaseInput = rootView.findViewById(R.id.banner_purchase_val);
        purchaseButton = rootView.findViewById(R.id.banner_purchase_button);
        studCenterWidthInput = rootView.findViewById(R.id.stud_center_area_width_val);
        studCenterWidthButton = rootView.findViewById(R.id.stud_center_area_width_button);
        studCenterRangeInput = rootView.findViewById(R.id.stud_center_area_lines_range_val);
        studCenterRangeButton = rootView.findViewById(R.id.stud_center_area_lines_range_button);
        hybridMetalIndicationInput = rootView.findViewById(R.id.hybrid_metal_stud_indication_val);
        hybridMetalIndicationButton = rootView.findViewById(R.id.hybrid_metal_stud_indication_button);
        studLocationResolutionInput = rootView.findViewById(R.id.stud_location_resolution_val);
        studLocationResolutionButton = rootView.findViewById(R.id.stud_location_resolution_button);
        skipTimeValueInput = rootView.findViewById(R.id.advanced_params_time_to_skip_value);
        skipTimeUnitSpinner = rootView.findViewById(R.id.advanced_params_time_to_skip_timeunit);
        skipTimeSetButton = rootView.findViewById(R.id.advanced_params_time_to_skip_set_button);

        // The array order fixes the spinner positions, DAYS at 0 through SECONDS at 3;
        // onActivityCreated finds a stored unit's row by looking it up in this adapter.
        TimeUnit[] timeUnits = { TimeUnit.DAYS, TimeUnit.HOURS, TimeUnit.MINUTES, TimeUnit.SECONDS };

        ArrayAdapter<TimeUnit> adapter = new ArrayAdapter<>(this.getActivity(), R.layout.advanced_params_skip_timeunit_item, timeUnits);

        // The closed spinner uses the app's item layout given above, while the open list uses the
        // platform's standard dropdown row.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        skipTimeUnitSpinner.setAdapter(adapter);

        return rootView;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Precondition: the host activity must be a SettingsActivity, or this cast throws
        // ClassCastException.
        this.advancedSettings = ((SettingsActivity) getActivity()).component.advancedSettings;

        // One listener serves all nine buttons; onClick tells them apart by view id.
        expertImageRepButton.setOnClickListener(this);
        expertImageDelayButton.setOnClickListener(this);
        panImageButton.setOnClickListener(this);
        purchaseButton.setOnClickListener(this);
        studCenterWidthButton.setOnClickListener(this);
        studCenterRangeButton.setOnClickListener(this);
        hybridMetalIndicationButton.setOnClickListener(this);
        studLocationResolutionButton.setOnClickListener(this);
        skipTimeSetButton.setOnClickListener(this);

        // Each value is read from the preferences on first use
        if (this.advancedSettings.cachedSkipValue == null) {
            this.advancedSettings.cachedSkipValue = this.advancedSettings.preferences.getInt("EXPERT_IMAGES_SUGGESTION_REPETITIONS", 2);
        }
        // StringBuilder turns the boxed value into decimal text, so with nothing stored the
        // default 2 shows as "2" and a float default such as 50.0F shows as "50.0".
        expertImageRepInput.setText(new StringBuilder("").append(this.advancedSettings.cachedSkipValue).toString());
        if (this.advancedSettings.cachedSkipTime == null) {
            this.advancedSettings.cachedSkipTime = this.advancedSettings.preferences.getLong("EXPERT_IMAGES_SUGGESTION_DELAY_SEC", 20L);
        }
        expertImageDelayInput.setText(new StringBuilder("").append(this.advancedSettings.cachedSkipTime).toString());
        if (this.advancedSettings.secondCachedFloat == null) {
            this.advancedSettings.secondCachedFloat = this.advancedSettings.preferences.getFloat("PAN_IMAGES_SUGGESTION_SCAN_LENGTH", 50.0F);
        }
        panImageInput.setText(new StringBuilder("").append(this.advancedSettings.secondCachedFloat).toString());
        if (this.advancedSettings.cachedLong == null) {
            this.advancedSettings.cachedLong = this.advancedSettings.preferences.getLong("PURCHASE_BANNER_DURATION_MS", 5L);
        }
        purchaseInput.setText(new StringBuilder("").append(this.advancedSettings.cachedLong).toString());
        if (this.advancedSettings.thirdCachedFloat == null) {
            this.advancedSettings.thirdCachedFloat = this.advancedSettings.preferences.getFloat("STUD_CENTER_AREA_WIDTH", 1.6F);
        }
        studCenterWidthInput.setText(new StringBuilder("").append(this.advancedSettings.thirdCachedFloat).toString());
        // The visibility range is the one value read through a getter instead of an inline null
        // check, so this fragment does not choose its default.
        studCenterRangeInput.setText(new StringBuilder("").append(this.advancedSettings.getCenterAreaVisibilityRange()).toString());
        if (this.advancedSettings.fourthCachedFloat == null) {
            this.advancedSettings.fourthCachedFloat = this.advancedSettings.preferences.getFloat("HYBRID_METAL_CLASSIFICATION_RANGE", 1.0F);
        }
        hybridMetalIndicationInput.setText(new StringBuilder("").append(this.advancedSettings.fourthCachedFloat).toString());
        if (this.advancedSettings.cachedFloat == null) {
            this.advancedSettings.cachedFloat = this.advancedSettings.preferences.getFloat("STUD_LOCATION_RESOLUTION", 0.001F);
        }
        // The default 0.001F is rendered as "0.001", because Float.toString uses scientific
        // notation only below 0.001; a value of 0.0005 would appear as "5.0E-4".
        studLocationResolutionInput.setText(new StringBuilder("").append(this.advancedSettings.cachedFloat).toString());

        // The pair holds the delay number as first and its TimeUnit as second; the unit picks the
        // spinner row by lookup in the adapter, and the number is written as plain text.
        Pair<Long,TimeUnit> skipButtonTimeAndUnit = this.advancedSettings.getSkipButtonDelay();
        skipTimeUnitSpinner.setSelection(((ArrayAdapter) skipTimeUnitSpinner.getAdapter()).getPosition(skipButtonTimeAndUnit.second));
        skipTimeValueInput.setText(Long.toString(skipButtonTimeAndUnit.first));
    }

    @Override
    public final void onClick(View view) {
        // The try covers the whole switch, so a parse failure skips the rest of that case,
        // including the hideKeyboard call, and the keyboard stays open.
        try {
        switch (view.getId()) {
            case R.id.banner_expert_to_image_rep_button: {
                // Empty input leaves both the field and the stored value untouched; text that is
                // not a valid number, including one with surrounding spaces, makes valueOf throw
                // NumberFormatException, which is caught below and likewise leaves both untouched.
                // The same rule holds for each case below.
                String str = expertImageRepInput.getText().toString();
                if (!str.isEmpty()) {
                    // The cache field is assigned before the preference write, and the write reads
                    // it back, so both hold the same parsed value; apply queues the disk write and
                    // returns without waiting.
                    this.advancedSettings.cachedSkipValue = Integer.valueOf(str);
                    this.advancedSettings.preferences.edit().putInt("EXPERT_IMAGES_SUGGESTION_REPETITIONS", this.advancedSettings.cachedSkipValue).apply();
                }
                hideKeyboard();
                break;
            }
            case R.id.banner_expert_to_image_button: {
                String str = expertImageDelayInput.getText().toString();
                if (!str.isEmpty()) {
                    this.advancedSettings.cachedSkipTime = Long.valueOf(str);
                    this.advancedSettings.preferences.edit().putLong("EXPERT_IMAGES_SUGGESTION_DELAY_SEC", this.advancedSettings.cachedSkipTime).apply();
                }
                hideKeyboard();
                break;
            }
            case R.id.banner_pan_to_image_button: {
                String str = panImageInput.getText().toString();
                if (!str.isEmpty()) {
                    // Unlike Integer.valueOf and Long.valueOf, Float.valueOf ignores leading and
                    // trailing whitespace and accepts forms such as "NaN", "Infinity" and "2.5f",
                    // so " 2.5f " stores 2.5.
                    this.advancedSettings.secondCachedFloat = Float.valueOf(str);
                    this.advancedSettings.preferences.edit().putFloat("PAN_IMAGES_SUGGESTION_SCAN_LENGTH", this.advancedSettings.secondCachedFloat).apply();
                }
                hideKeyboard();
                break;
            }
            case R.id.banner_purchase_button: {
                String str = purchaseInput.getText().toString();
                if (!str.isEmpty()) {
                    // The value is stored exactly as typed, with no unit conversion applied here.
                    this.advancedSettings.cachedLong = Long.valueOf(str);
                    this.advancedSettings.preferences.edit().putLong("PURCHASE_BANNER_DURATION_MS", this.advancedSettings.cachedLong).apply();
                }
                hideKeyboard();
                break;
            }
            case R.id.stud_center_area_width_button: {
                String str = studCenterWidthInput.getText().toString();
                if (!str.isEmpty()) {
                    this.advancedSettings.thirdCachedFloat = Float.valueOf(str);
                    this.advancedSettings.preferences.edit().putFloat("STUD_CENTER_AREA_WIDTH", this.advancedSettings.thirdCachedFloat).apply();
                }
                hideKeyboard();
                break;
            }
            case R.id.stud_center_area_lines_range_button: {
                String str = studCenterRangeInput.getText().toString();
                if (!str.isEmpty()) {
                    // This case writes the range field directly under a key of its own, while the
                    // display side reads it back through getCenterAreaVisibilityRange.
                    this.advancedSettings.centerAreaVisibilityRange = Float.valueOf(str);
                    this.advancedSettings.preferences.edit().putFloat("STUD_CENTER_AREA_VISIBILITY_RANGE_FROM_CENTER", this.advancedSettings.centerAreaVisibilityRange).apply();
                }
                hideKeyboard();
                break;
            }
            case R.id.hybrid_metal_stud_indication_button: {
                String str = hybridMetalIndicationInput.getText().toString();
                if (!str.isEmpty()) {
                    this.advancedSettings.fourthCachedFloat = Float.valueOf(str);
                    this.advancedSettings.preferences.edit().putFloat("HYBRID_METAL_CLASSIFICATION_RANGE", this.advancedSettings.fourthCachedFloat).apply();
                }
                hideKeyboard();
                break;
            }
            case R.id.stud_location_resolution_button: {
                String str = studLocationResolutionInput.getText().toString();
                if (!str.isEmpty()) {
                    this.advancedSettings.cachedFloat = Float.valueOf(str);
                    this.advancedSettings.preferences.edit().putFloat("STUD_LOCATION_RESOLUTION", this.advancedSettings.cachedFloat).apply();
                }
                hideKeyboard();
                break;
            }
            // The skip delay differs from the other cases: the text is trimmed first, so " 90 "
            // parses as 90, nothing is cached in advancedSettings, and the keyboard is not hidden.
            case R.id.advanced_params_time_to_skip_set_button: {
                String skipValue = skipTimeValueInput.getText().toString().trim();
                if (!skipValue.isEmpty()) {
                    long skipDuration = Long.parseLong(skipValue);
                    // getSelectedItem returns the TimeUnit at the spinner's current row, for
                    // example MINUTES at position 2.
                    TimeUnit skipTimeUnit = (TimeUnit) skipTimeUnitSpinner.getSelectedItem();
                    Pair<Long,TimeUnit> skipButtonTimeAndUnit = new Pair<Long,TimeUnit>(skipDuration, skipTimeUnit);
                    SharedPreferences preferences = this.advancedSettings.preferences;
                    // The number and the unit go out as two separate edits, each applied on its
                    // own; with 90 and HOURS selected, the stored values are 90 and the enum name
                    // "HOURS".
                    preferences.edit().putLong("PREF_SKIP_BUTTON_TIME_VALUE", skipButtonTimeAndUnit.first).apply();
                    preferences.edit().putString("PREF_SKIP_BUTTON_TIME_UNIT", skipButtonTimeAndUnit.second.name()).apply();
                }
                break;
            }
        }
        } catch (NumberFormatException e) {
            // Malformed input is ignored and nothing is stored.
        }
    }

}
