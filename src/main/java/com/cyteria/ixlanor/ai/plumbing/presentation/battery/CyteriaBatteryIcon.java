/*
 * Shows a battery icon whose drawable can switch images by battery level and charging state.
 * Callers set one of the public level flags and the charging flag, and onCreateDrawableState turns
 * the flags that are true into custom drawable states. A state-list drawable on this image view
 * can then pick an image for each state.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.battery;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.ixlanor.ai.sdk.cyteria.wireless.battery.BatteryLevel;
import com.cyteria.ixlanor.ai.plumbing.R;

public class CyteriaBatteryIcon extends AppCompatImageView {
    /**
     * Each one-element array holds one custom state attribute, in the form that
     * mergeDrawableStates expects; the six arrays match the six flags below.
     */
    public static final int[] state100Attrs = {R.attr.state_100};
    public static final int[] state80Attrs = {R.attr.state_80};
    public static final int[] state60Attrs = {R.attr.state_60};
    public static final int[] state40Attrs = {R.attr.state_40};
    public static final int[] state20Attrs = {R.attr.state_20};
    public static final int[] stateChargingAttrs = {R.attr.state_charging};
    /**
     * The flags are read only in onCreateDrawableState, so a new value shows only once the view's
     * drawable state is rebuilt, for example through refreshDrawableState.
     */
    public boolean charging = false;
    public boolean level100 = true;
    public boolean level80 = false;
    public boolean level60 = false;
    public boolean level40 = false;
    public boolean level20 = false;
    public BatteryLevel batteryLevel = BatteryLevel.HIGHEST;

    public CyteriaBatteryIcon(Context context) {
        super(context);
    }

    public CyteriaBatteryIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final int[] onCreateDrawableState(int extraSpace) {
        // Six extra slots are reserved, one for each custom state that might be merged, so that
        // all flags being true still fits in the array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 6);
        if (level100) {
            mergeDrawableStates(drawableState, state100Attrs);
        }
        if (level80) {
            mergeDrawableStates(drawableState, state80Attrs);
        }
        if (level60) {
            mergeDrawableStates(drawableState, state60Attrs);
        }
        if (level40) {
            mergeDrawableStates(drawableState, state40Attrs);
        }
        if (level20) {
            mergeDrawableStates(drawableState, state20Attrs);
        }
        if (charging) {
            mergeDrawableStates(drawableState, stateChargingAttrs);
        }
        return drawableState;
    }
}
