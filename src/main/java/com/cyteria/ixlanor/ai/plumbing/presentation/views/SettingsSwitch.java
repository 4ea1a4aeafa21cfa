/*
 * Settings row that wraps an inflated SwitchCompat with On and Off labels whose selected state
 * mirrors the switch; a change on the calibration-guide switch is passed to the settings
 * presenter. Label texts and their color come from XML attributes with defaults and are applied
 * once the children exist in onFinishInflate. Checkable calls go straight to the inner switch, so
 * they need inflation to have finished.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.base.BaseMvpFragment;
import settings.SettingsFragment;
import settings.SettingsPresenter;

import com.cyteria.ixlanor.ai.plumbing.R;

/**
 * Custom switch designed for settings screen.
 *
 */
@SuppressWarnings("unused")
public class SettingsSwitch extends LinearLayout implements Checkable, CompoundButton.OnCheckedChangeListener {

    private SwitchCompat _switch;

    private TextView _textOn;

    private TextView _textOff;

    private String _textOnStr;

    private String _textOffStr;

    private int _textOnColorStateResId;

    private OnSwitchCheckedListener _listener;

    public interface OnSwitchCheckedListener {

    }

    public SettingsSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.settings_switch, this, true);

        _textOnStr = "On";
        _textOffStr = "Off";
        _textOnColorStateResId = R.color.selector_switch_text_color;

        // Attribute entries are read by index: 1 the On text, 0 the Off text, 2 the color list; a
        // missing text keeps its default.
        TypedArray arr = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SettingsSwitch, 0, 0);
        try {
            String textOnStr = arr.getString(1);
            String textOffStr = arr.getString(0);
            _textOnColorStateResId = arr.getResourceId(2, R.color.selector_switch_text_color);

            if (textOnStr != null) {
                _textOnStr = textOnStr;
            }

            if (textOffStr != null) {
                _textOffStr = textOffStr;
            }

        }
        finally {
            arr.recycle();
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        _switch = findViewById(R.id.settingsSwitch);
        _textOn = findViewById(R.id.settingsSwitchTextOn);
        _textOn.setText(_textOnStr);
        _textOff = findViewById(R.id.settingsSwitchTextOff);
        _textOff.setText(_textOffStr);
        // The listener only fires on later changes, so the initial label selection is set by hand
        // below.
        _switch.setOnCheckedChangeListener(this);
        _textOn.setSelected(_switch.isChecked());
        _textOff.setSelected(!_switch.isChecked());
        // Both labels share one color state list, so their colors differ only through the selected
        // state.
        _textOn.setTextColor(getResources().getColorStateList(_textOnColorStateResId, getContext().getTheme()));
        _textOff.setTextColor(getResources().getColorStateList(_textOnColorStateResId, getContext().getTheme()));
    }

    @Override
    public void setChecked(boolean b) {
        _switch.setChecked(b);
    }

    @Override
    public boolean isChecked() {
        return _switch.isChecked();
    }

    @Override
    public void toggle() {
        // Going through setChecked means a toggle reaches onCheckedChanged like any other change.
        setChecked(!_switch.isChecked());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        _textOn.setSelected(isChecked);
        _textOff.setSelected(!isChecked);

        // The listener is cast to SettingsFragment without a check; only the view whose id is
        // settingsSwitchCalibrationGuied forwards the new state to the presenter.
        if (_listener != null) {
            int id = getId();
            BaseMvpFragment fragment = (SettingsFragment) _listener;
            if (id == R.id.settingsSwitchCalibrationGuied) {
                ((SettingsPresenter) fragment.presenter).setCalibrationGuided(isChecked);
            }
        }
    }

    public void setOnCheckedChangeListener(OnSwitchCheckedListener listener) {
        _listener = listener;
    }
}
