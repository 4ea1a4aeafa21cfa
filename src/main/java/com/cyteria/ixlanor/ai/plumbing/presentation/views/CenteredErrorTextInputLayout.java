/*
 * Reads the edit text background's color filter before the Material layout updates drawable state
 * or error text, then applies the same filter again afterwards. This undoes whatever tint the
 * superclass applied during that call. Enabling the error row also makes it full width with a top
 * margin and centers its text.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.views;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.R;
import com.google.android.material.textfield.TextInputLayout;

import androidx.core.graphics.drawable.DrawableCompat;

/**
 * TextInputLayout that centers the error text and keeps the edit text's
 * background color filter when the error state changes.
 */
public class CenteredErrorTextInputLayout extends TextInputLayout
{
    public CenteredErrorTextInputLayout(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
    }

    /**
     * Returns null when there is no edit text or it has no background. Applying that null
     * afterwards clears any filter the superclass set.
     */
    private ColorFilter getBackgroundDefaultColorFilter()
    {
        return getEditText() != null && getEditText().getBackground() != null ? DrawableCompat.getColorFilter(getEditText().getBackground()) : null;
    }

    @Override
    public final void drawableStateChanged()
    {
        // The filter is read before super runs, because the superclass call can change it.
        ColorFilter colorFilter = getBackgroundDefaultColorFilter();
        super.drawableStateChanged();
        if (getEditText() != null && getEditText().getBackground() != null)
        {
            getEditText().getBackground().setColorFilter(colorFilter);
        }
    }

    @Override
    public void setError(CharSequence errorText)
    {
        ColorFilter colorFilter = getBackgroundDefaultColorFilter();
        super.setError(errorText);
        if (getEditText() != null && getEditText().getBackground() != null)
        {
            getEditText().getBackground().setColorFilter(colorFilter);
        }
    }

    @Override
    public void setErrorEnabled(boolean enabled)
    {
        super.setErrorEnabled(enabled);
        if (enabled)
        {
            try
            {
                // Looks up the Material error view by its library id. If the view is missing or
                // its parent is not a FrameLayout, the exception is printed and the error row
                // keeps its default layout.
                TextView errorView = (TextView) findViewById(R.id.textinput_error);
                View errorParent = (FrameLayout) errorView.getParent();
                LinearLayout.LayoutParams flp = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                // Full width lets center gravity center the text across the whole row. The 11dp
                // top margin is converted to pixels, for example 22px at density 2.
                flp.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11, getResources().getDisplayMetrics());
                errorParent.setLayoutParams(flp);
                errorView.setGravity(Gravity.CENTER);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
