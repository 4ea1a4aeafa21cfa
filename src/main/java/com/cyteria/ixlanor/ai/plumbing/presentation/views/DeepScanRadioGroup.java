/*
 * Wraps an inflated radio group, forwards its checked-change events to one external listener, and
 * turns middle dividers on in guidance mode. The inner group is found in onFinishInflate, which
 * runs only when this view itself is inflated from XML. Before that, or when the view is built in
 * code, radioGroup is null and the methods that use it throw.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.cyteria.ixlanor.ai.plumbing.R;

public class DeepScanRadioGroup extends RelativeLayout implements RadioGroup.OnCheckedChangeListener
{

    public RadioGroup radioGroup;
    public RadioGroup.OnCheckedChangeListener checkedChangeListener;

    public DeepScanRadioGroup(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.radio_group_deep_scan, this, true);

    }

    public int getCheckedRadioButtonId()
    {
        return radioGroup.getCheckedRadioButtonId();
    }

    public void setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener checkedChangeListener)
    {
        // Only one listener is kept. A new call replaces it, and null stops forwarding.
        this.checkedChangeListener = checkedChangeListener;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int i)
    {
        if (checkedChangeListener != null)
            checkedChangeListener.onCheckedChanged(radioGroup, i);
    }

    @Override
    public final void onFinishInflate()
    {
        super.onFinishInflate();

        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        // This view is the inner group's own listener, so outside code must register through
        // setOnCheckedChangeListener here rather than on the group.
        radioGroup.setOnCheckedChangeListener(this);
    }

    public void setGuidanceMode(boolean isGuidanceMode)
    {
        radioGroup.setShowDividers(isGuidanceMode ? LinearLayout.SHOW_DIVIDER_MIDDLE : LinearLayout.SHOW_DIVIDER_NONE);
    }
}
