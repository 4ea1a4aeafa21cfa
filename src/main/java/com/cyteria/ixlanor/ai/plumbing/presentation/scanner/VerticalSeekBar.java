/*
 * A SeekBar drawn and measured on its side so it runs vertically, with maximum at the top. Measure
 * and size calls pass width and height to the superclass swapped. Drawing is rotated to match.
 * Touch handling is replaced: it maps the finger's Y position to progress, swaps in a pressed
 * thumb while dragging, and reports start, change and stop to a listener kept in this class.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.scanner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.cyteria.ixlanor.ai.plumbing.R;

import app.util.PermissionUtil;

@SuppressLint("AppCompatCustomView")
public class VerticalSeekBar extends SeekBar {
    public VerticalSeekBar(Context context) {
        super(context);
        setBackgroundColor(PermissionUtil.getColor(context, R.color.transparent));
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(PermissionUtil.getColor(context, R.color.transparent));
    }

    @Override
    public final void onDraw(Canvas c) {
        // Rotating by -90 degrees and shifting by the height makes the superclass's horizontal
        // drawing land inside the vertical bounds.
        c.rotate(-90);
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    public final synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass measures as if the bar were horizontal, and the result is then swapped
        // back into this view's width and height.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passing swapped sizes keeps the superclass's track and thumb geometry in its horizontal
        // frame.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // A disabled bar returns false, so it does not consume the gesture.
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            // A press only swaps in the pressed thumb with a halo offset; progress does not change
            // until the finger moves.
            case MotionEvent.ACTION_DOWN:
            Drawable drawable = getResources().getDrawable(R.drawable.home_seekbar_thumb_pressed);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            setThumb(drawable);
            setThumbOffset(getContext().getResources().getDimensionPixelSize(R.dimen.seekbar_thumb_halo));
            // Re-running the size handling with the current size makes the superclass lay out the
            // new thumb against the swapped dimensions.
            onSizeChanged(getWidth(), getHeight(), 0, 0);
            if (changeListener != null)
                changeListener.onStartTrackingTouch(this);
            break;

            case MotionEvent.ACTION_MOVE:
            // Y grows downward, so it is inverted. With max 100 and height 400, a touch at y = 100
            // gives 100 - (int)(100 * 100 / 400) = 75.
            setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
            onSizeChanged(getWidth(), getHeight(), 0, 0);
            if (changeListener != null)
                changeListener.onProgressChanged(this, getMax() - (int) (getMax() * event.getY() / getHeight()), true);
            break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            // Release or cancel restores the normal thumb with no offset and ends tracking.
            drawable = getResources().getDrawable(R.drawable.home_seekbar_thumb);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            setThumb(drawable);
            setThumbOffset(0);
            onSizeChanged(getWidth(), getHeight(), 0, 0);
            if (changeListener != null)
                changeListener.onStopTrackingTouch(this);
            break;
        }
        // Every event is consumed while the bar is enabled.
        return true;
    }

    /**
     * The override below stores the listener here and never passes it to the superclass, so only
     * this class's onTouchEvent calls it.
     */
    public OnSeekBarChangeListener changeListener;

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        changeListener = l;
    }
}
