/*
 * Inflates the toolbar_wifi_setup layout and applies the title and background color from the same
 * styleable and indices as InvisibleCenteredToolbar. Unlike that toolbar, it sets no back-button
 * listener, so callers supply one through setClickListener and can hide the button.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyteria.ixlanor.ai.plumbing.R;


public class MultilineInvisibleCenteredToolbar extends RelativeLayout
{
    public final View backButton;
    public final TextView titleView;

    public MultilineInvisibleCenteredToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);

        View rootView = LayoutInflater.from(context).inflate(R.layout.toolbar_wifi_setup, this, true);

        this.backButton = rootView.findViewById(R.id.back);
        this.titleView  = rootView.findViewById(R.id.title);

        // Reads the InvisibleCenteredToolbar attribute set: index 1 is the title and index 0 the
        // background color, transparent by default. The array is recycled in finally even if
        // reading throws.
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.InvisibleCenteredToolbar, 0, 0);
        try {
            setToolbarTitle(attributes.getString(1));
            int backgroundColor = attributes.getColor(0, getResources().getColor(R.color.transparent));
            setBackgroundColor(backgroundColor);
        } finally {
            attributes.recycle();
        }
    }

    public void setBackButtonVisibility(boolean hidden)
    {
        // true gives INVISIBLE rather than GONE, so the button keeps its layout space.
        int visibility = hidden ? View.INVISIBLE : View.VISIBLE;
        backButton.setVisibility(visibility);
    }

    public void setClickListener(OnClickListener listener)
    {
        // Replaces any earlier listener, and null removes it.
        backButton.setOnClickListener(listener);
    }

    public void setToolbarTitle(String title)
    {
        if (titleView != null)
        {
            titleView.setText(title);
        }
    }
}
