/*
 * Builds the settings menu: a calibration-guide switch, a units picker shown in a dialog,
 * navigation rows, and version and serial labels, all forwarding user actions to the presenter.
 * Switch and units values are read from the presenter after the first layout pass, and their
 * listeners are attached only then, so the initial setChecked runs before the change listener
 * exists. Row click listeners are set in onActivityCreated, which also posts a one-off check of
 * the launching intent's EXTRA_SCREEN extra to jump straight to tutorials or recordings. The
 * presenter pushes data back through the view methods: version text, serial or disconnected state,
 * hiding registration, and showing debug rows.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.menu;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.arch.MVPFragment;
import com.cyteria.ixlanor.ai.plumbing.presentation.views.SettingsSwitch;
import com.cyteria.ixlanor.ai.plumbing.settings.Units;

import java.util.List;

public class SettingsFragment
        extends MVPFragment<SettingsPresenter>
        implements SettingsSwitch.OnSettingsCheckedChangedListener,
        SettingsPresenter.SettingsView,
        View.OnClickListener {

    private SettingsSwitch _calibrationGuideSwitch;
    private TextView _appVersionTextView;
    private TextView _serialTextView;
    private View _registerBtn;
    private View _registerSeperator;
    private View _tutorialsBtn;
    private View _whatsTheDrillBtn;
    private View _helpBtn;
    private View _legalBtn;
    private TextView _units;

    /**
     * Both are recreated on each tap of the units row and then used by the dialog's cancel and OK
     * clicks, which arrive in the same onClick as the screen's rows.
     */
    private Dialog _unitsDialog;
    private RadioGroup _unitsRadioGroup;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(
                R.layout.settings_fragment_new, container, false);

        _calibrationGuideSwitch =
                (SettingsSwitch) view.findViewById(R.id.settingsSwitchCalibrationGuied);
        _units =
                (TextView) view.findViewById(R.id.units_selection);
        _registerSeperator = view.findViewById(R.id.settingsRegisterSeparator);
        _registerBtn = view.findViewById(R.id.settingsRegister);
        _tutorialsBtn = view.findViewById(R.id.settingsTutorials);
        _whatsTheDrillBtn = view.findViewById(R.id.settingsWhatsTheDrill);
        _helpBtn = view.findViewById(R.id.settingsHelp);
        _legalBtn = view.findViewById(R.id.settingsLegal);
        _serialTextView = (TextView) view.findViewById(R.id.settingsSerial);
        _appVersionTextView =
                (TextView) view.findViewById(R.id.settingsAppVersion);

        // initialize the controls and their listeners once, after the first layout pass
        view.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes this run once; later layout passes would
                // otherwise reset the switch and the units label each time.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                _calibrationGuideSwitch.setChecked(
                        getPresenter().isCalibrationGuideEnabled());
                // Any value other than CENTIMETERS is shown as inches.
                _units.setText(getPresenter().getSelectedUnits() == Units.CENTIMETERS ? getString(R.string.units_cm) : getString(R.string.units_inches));
                _calibrationGuideSwitch.setOnCheckedChangeListener(
                        SettingsFragment.this);
                _units.setOnClickListener(SettingsFragment.this);
            }
        });

        return view;
    }

    /**
     * Does nothing if the fragment's view is not created yet; otherwise it reveals the debug group
     * and wires its two rows directly to the presenter.
     */
    @Override
    public void enableDebugSettings() {
        View view = getView();
        if (view != null) {
            view.findViewById(R.id.settingsDebugGroup).setVisibility(View.VISIBLE);

            view.findViewById(R.id.settingsRecordings)
                    .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getPresenter().openRecordingsScreen();
                }
            });

            view.findViewById(R.id.settingsDebug).setOnClickListener(
                    new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getPresenter().openDebugScreen();
                }
            });
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        _tutorialsBtn.setOnClickListener(this);
        _registerBtn.setOnClickListener(this);
        _whatsTheDrillBtn.setOnClickListener(this);
        _helpBtn.setOnClickListener(this);
        _legalBtn.setOnClickListener(this);

        // open first screen according to intent extras
        final Bundle extras = getActivity().getIntent().getExtras();
        // Posting to the view's message queue runs the extra check after the current setup has
        // finished, rather than in the middle of onActivityCreated.
        _legalBtn.post(new Runnable() {
            @Override
            public void run() {
                // A missing extra, or any value other than the three checked below, leaves the
                // settings screen open with no navigation.
                if (extras == null || !extras.containsKey("EXTRA_SCREEN")) {
                    return;
                }

                String screen = extras.getString("EXTRA_SCREEN");
                if ("SCREEN_TUTORIAL".equals(screen)) {
                    // Rewriting the value to SCREEN_NONE means a later run of this check on the
                    // same intent finishes the activity instead of opening tutorials again.
                    extras.putString("EXTRA_SCREEN", "SCREEN_NONE");
                    // getExtras returns a copy of the intent's extras, so the change must be
                    // written back with replaceExtras to take effect.
                    getActivity().getIntent().replaceExtras(extras);

                    getPresenter().openTutorials();
                } else if ("SCREEN_RECORDINGS".equals(screen)) {
                    extras.putString("EXTRA_SCREEN", "SCREEN_NONE");
                    getActivity().getIntent().replaceExtras(extras);

                    getPresenter().openRecordingsScreen();
                } else if ("SCREEN_NONE".equals(screen)) {
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * The separator is hidden along with the row so no stray divider is left behind.
     */
    @Override
    public void hideRegisterOption() {
        _registerBtn.setVisibility(View.GONE);
        _registerSeperator.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settingsRegister:
                getPresenter().openRegistration();
                break;
            case R.id.settingsTutorials:
                getPresenter().openTutorials();
                break;
            case R.id.settingsWhatsTheDrill:
                getPresenter().openWhatsTheDrill();
                break;
            case R.id.settingsHelp:
                getPresenter().openHelp();
                break;
            case R.id.settingsLegal:
                getPresenter().openLegal();
                break;
            case R.id.units_selection:
                // A new dialog is built on every tap, with its radio group preselected from the
                // presenter's current units.
                _unitsDialog = new Dialog(getActivity());
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_units, null);
                // The dialog layout reuses the id units_selection for its radio group; the lookup
                // runs on the dialog's view, so it finds the group and not the settings row.
                _unitsRadioGroup = (RadioGroup) view.findViewById(R.id.units_selection);
                _unitsRadioGroup.check(getPresenter().getSelectedUnits() == Units.CENTIMETERS ? R.id.units_cm : R.id.units_inches);
                view.findViewById(R.id.units_cancel).setOnClickListener(this);
                view.findViewById(R.id.units_ok).setOnClickListener(this);
                _unitsDialog.setContentView(view);
                _unitsDialog.show();
                break;
            case R.id.units_cancel:
                _unitsDialog.dismiss();
                break;
            case R.id.units_ok:
                // If no button is checked, getCheckedRadioButtonId returns -1, neither case
                // matches, the units stay unchanged and the dialog still closes.
                switch (_unitsRadioGroup.getCheckedRadioButtonId()) {
                    case R.id.units_cm:
                        getPresenter().changeUnitsSelection(Units.CENTIMETERS);
                        _units.setText(getString(R.string.units_cm));
                        break;
                    case R.id.units_inches:
                        getPresenter().changeUnitsSelection(Units.INCHES);
                        _units.setText(getString(R.string.units_inches));
                        break;
                }
                _unitsDialog.dismiss();
                break;
        }
    }

    /**
     * Returns the versionName reported by the package manager, or the empty string if the lookup
     * throws; the exception is only printed.
     */
    @Override
    public String getAppVersion() {
        String version = "";
        try {
            PackageInfo packageInfo = getActivity()
                    .getPackageManager().getPackageInfo(
                            getActivity().getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return version;
    }

    @Override
    public void updateAppVersion(String version) {
        _appVersionTextView.setText(version);
    }

    @Override
    public void updateDeviceSerialId(String deviceId) {
        _serialTextView.setText(deviceId);
    }

    @Override
    public void updateDeviceDisconnected() {
        _serialTextView.setText(R.string.info_disconnected);
    }

    /**
     * Only the calibration-guide switch is handled; other ids are ignored.
     */
    @Override
    public void onSettingsCheckedChanged(int id, boolean isChecked) {
        switch (id) {
            case R.id.settingsSwitchCalibrationGuied:
                getPresenter().enableCalibrationGuide(isChecked);
                break;
        }
    }

    /**
     * The link opens only if an activity resolves the VIEW intent; otherwise the call returns
     * without doing anything.
     */
    @Override
    public void startWhatsTheDrillActivity() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.whats_the_drill_link)));
        PackageManager packageManager = getActivity().getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        if (activities.size() > 0) {
            startActivity(intent);
        }
    }

}
