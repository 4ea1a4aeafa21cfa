/*
 * Shows the settings screen, sends user actions to a SettingsPresenter and displays what the
 * presenter sends back through the SettingsView methods. onCreateView inflates the layout and
 * stores each row in a public field. onActivityCreated then makes this fragment the click listener
 * for those rows, and a one-time layout callback fills in the calibration switch and the units
 * label. A single onClick dispatches on view id: most rows call a presenter open method, while the
 * units label opens a dialog whose OK and Cancel buttons route back through the same method. The
 * units dialog and its RadioGroup are kept in fields from the click that opens the dialog until
 * the click that closes it.
 */
package settings;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.base.BaseMvpFragment;
import com.cyteria.ixlanor.ai.plumbing.settings.Units;
import app.listeners.BrowserLauncher;

import com.ixlanor.ai.sdk.cyteria.SensorType;
import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.views.SettingsSwitch;

public class SettingsFragment extends BaseMvpFragment<SettingsPresenter>
        implements SettingsSwitch.OnSwitchCheckedListener, SettingsPresenter.SettingsView,
        View.OnClickListener {

    public View tutorialsView;

    public View whatsTheDrillView;

    public TextView serialText;

    public TextView firmwareText;

    public TextView appVersionText;

    public View helpView;

    public View legalView;

    public View accountView, purchasesView;
    public TextView batteryInstructionsView;

    /**
     * Created anew each time the units label is clicked; the OK and Cancel branches of onClick
     * dismiss whichever instance was created last.
     */
    public Dialog unitsDialog;

    /**
     * Reports changes to this fragment only after the layout callback in onCreateView registers
     * it.
     */
    public SettingsSwitch calibrationSwitch;

    /**
     * RadioGroup inside the units dialog, read when OK is pressed; it is null until the dialog has
     * been opened once.
     */
    public RadioGroup unitsSelection;

    /**
     * Units label in the main layout; it is looked up under the id units_selection, so a click on
     * it reaches the dialog-opening branch of onClick.
     */
    public TextView unitsText;

    public View lightColorChartView;

    public View regulatoryView;

    public View firmwareLayout;

    /**
     * Runs after onCreateView, so every field used here is already looked up; the units label and
     * calibration switch get their listeners later, in the layout callback.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        lightColorChartView.setOnClickListener(this);
        tutorialsView.setOnClickListener(this);
        whatsTheDrillView.setOnClickListener(this);
        helpView.setOnClickListener(this);
        legalView.setOnClickListener(this);
        accountView.setOnClickListener(this);
        purchasesView.setOnClickListener(this);
        regulatoryView.setOnClickListener(this);
        batteryInstructionsView.setOnClickListener(this);
    }

    /**
     * Ids are checked in order: the four rows before the else come first, then the units dialog
     * branches and the remaining rows. An id that matches none of them does nothing.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.settingsTutorials) {
            presenter.openTutorials();
        } else if (view.getId() == R.id.settingsHelp) {
            presenter.openHelp();
        } else if (view.getId() == R.id.settingsWhatsTheDrill) {
            BrowserLauncher.openUrl(this.getActivity(), this.getString(R.string.whats_the_drill_link));
        } else if (view.getId() == R.id.settingsLegal) {
            presenter.openLegal();
        } else {
            // Used both for the comparison below and for the cm choice on OK; any stored value
            // other than CENTIMETERS preselects the inches button.
            Units unit = Units.CENTIMETERS;
            if (view.getId() == R.id.units_selection) {
                unitsDialog = new Dialog(this.getActivity());
                View unitsView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_units, null);
                unitsSelection = (RadioGroup) unitsView.findViewById(R.id.units_selection);
                // For example, if getUnits returns INCHES the comparison is false and units_inches
                // is checked.
                unitsSelection.check(presenter.getUnits() == unit ? R.id.units_cm : R.id.units_inches);
                // OK and Cancel use this fragment as their listener, so their clicks come back
                // into this method and reach the branches below.
                unitsView.findViewById(R.id.units_cancel).setOnClickListener(this);
                unitsView.findViewById(R.id.units_ok).setOnClickListener(this);
                unitsDialog.setContentView(unitsView);
                unitsDialog.show();
            } else if (view.getId() == R.id.units_ok) {
                // If no button is checked, neither branch runs and the stored units stay
                // unchanged, but the dialog still closes.
                int checked = unitsSelection.getCheckedRadioButtonId();
                if (checked == R.id.units_cm) {
                    presenter.setUnits(unit);
                    // The label is set here directly, so it shows the new choice without reading
                    // it back from the presenter.
                    unitsText.setText(getString(R.string.units_cm));
                } else if (checked == R.id.units_inches) {
                    presenter.setUnits(Units.INCHES);
                    unitsText.setText(getString(R.string.units_inches));
                }
                unitsDialog.dismiss();
            } else if (view.getId() == R.id.units_cancel) {
                unitsDialog.dismiss();
            } else if (view.getId() == R.id.settingsAccount) {
                presenter.openAccount();
            } else if (view.getId() == R.id.settingsPurchases) {
                presenter.openPurchases();
            } else if (view.getId() == R.id.lightColorChart) {
                presenter.openLightColorChart();
            } else if (view.getId() == R.id.settingsBatteryInstructions) {
                presenter.openBatteryInstructions();
            } else if (view.getId() == R.id.settingsRegulatory) {
                presenter.openRegulatory();
            }
        }
    }

    @Override
    public void showAppVersion(String appVersion) {
        appVersionText.setText(appVersion);
    }

    /**
     * Does nothing while the fragment has no view; otherwise shows the purchases row together with
     * its separator.
     */
    @Override
    public void showPurchases() {
        View view = getView();
        if (view != null) {
            view.findViewById(R.id.settingsPurchases).setVisibility(View.VISIBLE);
            view.findViewById(R.id.purchases_separator).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reveals the debug group and binds its two rows here, not in onActivityCreated, so they
     * respond to clicks only once this has been called.
     */
    @Override
    public void showDebugSettings() {
        View view = getView();
        if (view != null) {
            view.findViewById(R.id.settingsDebugGroup).setVisibility(View.VISIBLE);
            view.findViewById(R.id.settingsRecordings).setOnClickListener(
                    v -> presenter.openRecordings());
            view.findViewById(R.id.settingsDebug).setOnClickListener(v -> presenter.openDebug());
        }
    }

    @Override
    public void showAdvancedSettings() {
        View view = getView();
        if (view != null) {
            view.findViewById(R.id.settingsAdvancedGroup).setVisibility(View.VISIBLE);
            view.findViewById(R.id.settingsAdvanced).setOnClickListener(
                    v -> presenter.openAdvancedParams());
        }
    }

    /**
     * Returns an empty string when the package lookup throws, instead of passing the exception on
     * to the presenter.
     */
    @Override
    public String getAppVersion() {
        String version = "";
        try {
            PackageInfo pInfo = null;
            pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            version = pInfo.versionName;
        } catch (Exception e) {
             e.printStackTrace();
        }
        return version;
    }

    /**
     * The light color chart shows for wireless sensors, or for any sensor when isAdmin is true;
     * the firmware row shows only for wireless sensors. Example: a USB sensor with isAdmin false
     * hides both.
     */
    @Override
    public void updateSensorVisibility(SensorType sensorType, boolean isAdmin) {
        lightColorChartView.setVisibility(isAdmin || sensorType == SensorType.WIRELESS ? View.VISIBLE : View.GONE);
        firmwareLayout.setVisibility(sensorType == SensorType.WIRELESS ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updateRegulatoryVisibility(SensorType sensorType) {
        regulatoryView.setVisibility(sensorType == SensorType.WIRELESS ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showSerial(String serialNumber) {
        serialText.setText(serialNumber);
    }

    @Override
    public void showFirmwareVersion(String firmwareVersion) {
        firmwareText.setText(firmwareVersion);
    }

    /**
     * Called by onStart instead of showSerial and showFirmwareVersion when no device is connected.
     */
    @Override
    public void showDisconnected() {
        serialText.setText(R.string.info_disconnected);
        firmwareText.setText(R.string.info_disconnected);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment framework adds the returned view
        // to the container itself.
        View view = inflater.inflate(R.layout.settings_fragment_new, container, false);

        lightColorChartView = view.findViewById(R.id.lightColorChart);
        calibrationSwitch = (SettingsSwitch) view.findViewById(R.id.settingsSwitchCalibrationGuied);
        unitsText = (TextView) view.findViewById(R.id.units_selection);
        tutorialsView = view.findViewById(R.id.settingsTutorials);
        whatsTheDrillView = view.findViewById(R.id.settingsWhatsTheDrill);
        accountView = view.findViewById(R.id.settingsAccount);
        purchasesView = view.findViewById(R.id.settingsPurchases);
        helpView = view.findViewById(R.id.settingsHelp);
        legalView = view.findViewById(R.id.settingsLegal);
        serialText = (TextView) view.findViewById(R.id.settingsSerial);
        firmwareLayout = view.findViewById(R.id.firmwareLayout);
        firmwareText = (TextView) view.findViewById(R.id.settingsFirmware);
        regulatoryView = view.findViewById(R.id.settingsRegulatory);
        batteryInstructionsView = view.findViewById(R.id.settingsBatteryInstructions);
        appVersionText = view.findViewById((R.id.settingsAppVersion));
        // Populate the switch and units once the layout has been laid out, then detach.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so that later layout passes do not reset the switch and the label
                // again.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                calibrationSwitch.setChecked(presenter.isCalibrationGuided());
                Units unit = presenter.getUnits();
                unitsText.setText(getString(unit == Units.CENTIMETERS ? R.string.units_cm :
                        R.string.units_inches));
                // The listeners are attached only after the initial values are set, so the
                // setChecked call above happens before this fragment is registered as the switch's
                // listener.
                calibrationSwitch.setOnCheckedChangeListener(SettingsFragment.this);
                unitsText.setOnClickListener(SettingsFragment.this);
            }
        });
        return view;
    }
}
