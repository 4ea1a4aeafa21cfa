/*
 * Draws a red diagonal band from the bottom-left corner to the top-right corner with a warning
 * string along it. onSizeChanged fits the text size to the view's diagonal and builds the band
 * path from the text height. onDraw fills the band and draws the text on a canvas rotated to the
 * diagonal. textBounds is set only in onSizeChanged, so onDraw needs a size change to have
 * happened first.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.guidance.walltypes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.cyteria.ixlanor.ai.plumbing.R;

public class WallsEducationPlasterNotSupported extends View {

    public final String text;
    public final Paint textPaint;
    public final Paint backgroundPaint;

    public final Path cornerPath;
    public Rect textBounds;

    public WallsEducationPlasterNotSupported(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.text = getContext().getString(R.string.lp_is_not_supported_on_this_device);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(Color.parseColor("#f5485f"));

        cornerPath = new Path();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Corner
        canvas.drawPath(cornerPath, backgroundPaint);

        // Text
        canvas.save();

        final float rotation = getRotationAngle();
        // Rotation is around the view's centre, so the centred text lines up with the diagonal.
        canvas.rotate(rotation, getWidth() / 2f, getHeight() / 2f);
        canvas.drawText(text, (getWidth() / 2f) - textBounds.width() / 2f, (getHeight() / 2f) + textBounds.height() / 2f, textPaint);

        canvas.restore();
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The text is measured at 50 px, and the size is then scaled so the string spans 75% of
        // the diagonal. For a 300x400 view the diagonal is 500, so the target is 375 px; a string
        // 750 px wide at size 50 becomes size 25.
        float cl = (float) Math.sqrt(Math.pow(w, 2) + Math.pow(h, 2));
        int diffMargin = 50;

        textPaint.setTextSize(diffMargin);
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        textPaint.setTextSize((diffMargin) * (cl * 0.75f) / bounds.width());

        // Text
        textBounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), textBounds);

        // Corner
        float simpleLine = textBounds.height() + (2 * getContext().getResources().getDimensionPixelSize(R.dimen.walls_education_plaster_not_supported_text_margin_vertical));

        // c is the band thickness projected onto each axis (thickness * cos 45). The path runs (0,
        // h - c) to (0, h) to (c, h) to (w, c) to (w, 0) to (w - c, 0) and back, so the strip
        // covers two opposite corners.
        float c = (float) Math.abs(simpleLine * Math.cos(Math.toRadians(45)));
        cornerPath.reset();
        cornerPath.moveTo(0, h - c);
        cornerPath.lineTo(0, h);
        cornerPath.lineTo(c, h);
        cornerPath.lineTo(w, c);
        cornerPath.lineTo(w, 0);
        cornerPath.lineTo(w - c, 0);
        cornerPath.lineTo(0, h - c);
    }

    /**
     * Gives -atan(h / w) in degrees: -45 for a square view, and a steeper angle for tall views.
     */
    private float getRotationAngle() {
        return (float) -(Math.toDegrees(Math.atan((getHeight() / 2f) / (getWidth() / 2f))));
    }
}
