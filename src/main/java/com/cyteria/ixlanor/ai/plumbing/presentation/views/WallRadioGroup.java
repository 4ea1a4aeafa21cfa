/*
 * Wall-type picker showing either a radio group with concrete and drywall buttons or a plain label
 * when only one type is supported. A real check in the group is mapped to a WallTypes value and
 * sent to the listener, while fakeCheck only marks a button as selected, so no callback fires.
 * Child views are looked up in onFinishInflate, so every other method needs inflation to have
 * finished.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlanor.ai.sdk.cyteria.configuration.WallTypes;
import com.cyteria.ixlanor.ai.plumbing.R;

import app.scanner.ResultsFragment;

import java.util.Set;

/**
 * Custom view composed of a RadioGroup with 2 RadioButtons and a TextView,
 * and an OnCheckedChangeListener
 */
public class WallRadioGroup extends RelativeLayout implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup _radioGroup;

    private RadioButton _concreteRadioBtn;

    private RadioButton _dryWallRadioBtn;

    private TextView _wallTypeTextView;

    // Listener for when a wall type is checked
    public interface OnWallTypeCheckedListener {
    }

    /**
     * Must be a ResultsFragment, since onCheckedChanged casts to it.
     */
    private OnWallTypeCheckedListener _onWallTypeCheckedListener;

    public WallRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.radio_group_wall_types, this, true);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        _radioGroup = findViewById(R.id.radioGroup);
        _concreteRadioBtn = findViewById(R.id.radioBtnConcrete);
        _dryWallRadioBtn = findViewById(R.id.radioBtnDryWall);
        _wallTypeTextView = findViewById(R.id.wallTypeTextView);
        _radioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Selection left by fakeCheck is wiped on every real check, so a fake highlight does not
        // linger.
        _concreteRadioBtn.setSelected(false);
        _dryWallRadioBtn.setSelected(false);

        WallTypes wallTypes;
        // Any other id, such as the -1 sent after clearCheck, matches neither branch and notifies
        // nobody.
        if (checkedId == R.id.radioBtnDryWall) {
            if (_onWallTypeCheckedListener != null) {
                wallTypes = WallTypes.DRY_WALL;
                ((ResultsFragment) _onWallTypeCheckedListener).onWallTypeSelected(wallTypes);
            }
        }
        else if (checkedId == R.id.radioBtnConcrete) {
            if (_onWallTypeCheckedListener != null) {
                wallTypes = WallTypes.CONCRETE;
                ((ResultsFragment) _onWallTypeCheckedListener).onWallTypeSelected(wallTypes);
            }
        }
    }

    public void setSupportedWalls(Set<WallTypes> wallTypesSet) {
        // The group is shown only when both types are supported; for example, a set holding
        // DRY_WALL alone shows the label instead.
        boolean setLayoutVisible = wallTypesSet.contains(WallTypes.DRY_WALL) && wallTypesSet.contains(WallTypes.CONCRETE);
        setLayoutType(setLayoutVisible);
    }

    private void setLayoutType(boolean radioGroupVisible) {
        if (radioGroupVisible) {
            // INVISIBLE rather than GONE keeps the space of both views in the layout.
            _radioGroup.setVisibility(VISIBLE);
            _wallTypeTextView.setVisibility(INVISIBLE);
        }
        else {
            _radioGroup.setVisibility(INVISIBLE);
            _wallTypeTextView.setVisibility(VISIBLE);
        }
    }

    public void setOnWallTypeCheckedListener(OnWallTypeCheckedListener listener) {
        _onWallTypeCheckedListener = listener;
    }

    /**
     * Checking a button makes the group fire onCheckedChanged, which notifies the listener; any
     * type other than CONCRETE checks the drywall button.
     */
    public void check(WallTypes wallType) {
        _wallTypeTextView.setText(wallType.getFriendlyName());
        if (wallType.equals(WallTypes.CONCRETE)) {
            _concreteRadioBtn.setChecked(true);
        } else {
            _dryWallRadioBtn.setChecked(true);
        }
    }

    /**
     * Returns DRY_WALL also when no button is checked.
     */
    public WallTypes getWallType() {
        if (_radioGroup.getCheckedRadioButtonId() == R.id.radioBtnConcrete) {
            return WallTypes.CONCRETE;
        } else {
            return WallTypes.DRY_WALL;
        }
    }

    /**
     * The drywall text is set on both the button and the single-type label.
     */
    public void setDrywallButtonText(int resId) {
        _dryWallRadioBtn.setText(resId);
        _wallTypeTextView.setText(resId);
    }

    /**
     * Sets a fake selection on the buttons without triggering a callback.
     *
     * @param wallType {@link WallTypes} of the selected radio button.
     */
    public void fakeCheck(WallTypes wallType) {
        _wallTypeTextView.setText(wallType.getFriendlyName());
        if (wallType.equals(WallTypes.DRY_WALL)) {
            _concreteRadioBtn.setSelected(false);
            _dryWallRadioBtn.setSelected(true);
        } else {
            _dryWallRadioBtn.setSelected(false);
            _concreteRadioBtn.setSelected(true);
        }
    }

    /**
     * Fires onCheckedChanged with -1, which notifies no listener but clears any fake selection.
     */
    public void clearCheck() {
        _radioGroup.clearCheck();
    }
}
