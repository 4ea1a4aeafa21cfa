/*
 * Inflates the toolbar_intro layout into itself and wires the back button to a
 * ClickActionListener. It applies the title and background color from the InvisibleCenteredToolbar
 * XML attributes.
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

import guidance.ClickActionListener;

public class InvisibleCenteredToolbar extends RelativeLayout
{
    public static final int DEFAULT_FLAG;
    public final View backButton;
    public final TextView titleView;

    static {
        DEFAULT_FLAG = 0;
    }

    public InvisibleCenteredToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);

        View view = LayoutInflater.from(context).inflate(R.layout.toolbar_intro, this, true);

        this.backButton = view.findViewById(R.id.back);
        backButton.setOnClickListener(new ClickActionListener(context, 8));

        this.titleView = view.findViewById(R.id.title);

        // Index 1 is the title and index 0 the background color, which defaults to the transparent
        // color. The TypedArray is recycled even if reading fails.
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.InvisibleCenteredToolbar, 0, 0);
        try {
            setToolbarTitle(attributes.getString(1));
            int backgroundColor = attributes.getColor(0, getResources().getColor(R.color.transparent));
            setBackgroundColor(backgroundColor);
        } finally {
            attributes.recycle();
        }
    }

    public void setToolbarTitle(String title)
    {
        // If the layout has no title view, the title is silently ignored.
        if (titleView != null)
        {
            titleView.setText(title);
        }
    }
}
