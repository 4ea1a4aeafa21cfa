/*
 * Draws a badge bitmap turned 45 degrees counter-clockwise, with two lines of white text on it
 * that turn with it. The constructor works out the rotated bounding box, the badge matrix and a
 * corner size from the bitmap's dimensions. onDraw shrinks the text to fit, draws the bitmap and
 * then the text on a canvas rotated by the same angle. onMeasure reports the rotated box as the
 * view's size.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.guidance.walltypes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.cyteria.ixlanor.ai.plumbing.R;

public class WallsEducationBadge extends View {

    public final BitmapDrawable badgeBitmap;
    public final Matrix badgeMatrix;
    public final int cornerSize;
    /**
     * The box of a w x h bitmap turned by 45 degrees is (w + h) * sin 45 on each side. A 200x80
     * bitmap gives about 198 x 198.
     */
    public final float rotatedWidth;
    public final float rotatedHeight;
    public final float textScale;
    public final String topText;
    public final String bottomText;
    public final Paint topTextPaint;
    public final Paint bottomTextPaint;
    public final Paint bitmapPaint = new Paint();

    public WallsEducationBadge(Context context, AttributeSet attrs) {
        super(context, attrs);

        final double angle = Math.toRadians(-45);

        topTextPaint = new Paint();
        bottomTextPaint = new Paint();

        // The drawable is cast to BitmapDrawable, so the badge resource must be a bitmap.
        badgeBitmap = (BitmapDrawable) (getResources()).getDrawable(R.drawable.wall_education_badge);

        rotatedHeight = (float)
                (Math.abs(Math.sin(angle) * badgeBitmap.getBitmap().getWidth()) +
                        Math.abs(Math.cos(angle) * badgeBitmap.getBitmap().getHeight()));

        rotatedWidth = (float)
                (Math.abs(Math.cos(angle) * badgeBitmap.getBitmap().getWidth()) +
                        Math.abs(Math.sin(angle) * badgeBitmap.getBitmap().getHeight()));
        textScale = 0.2885572f;
        // The offset that moves the badge up and to the left along its diagonal; for a 200 px wide
        // bitmap it is about 40.8 px.
        float deltaX = (float) Math.sin(Math.toRadians(45)) * textScale * badgeBitmap.getBitmap().getWidth();

        // The size is rounded up to whole pixels; for an 80 px tall bitmap, 80 * 0.2162 * 0.7071 ≈
        // 12.2, which gives 13.
        cornerSize = (int) Math.ceil(badgeBitmap.getBitmap().getHeight() * 0.21621622f *
                Math.sin(Math.toRadians(45)));
        // Offsets that centre the bitmap in the rotated box before the diagonal shift.
        float startX = (rotatedWidth / 2) - badgeBitmap.getBitmap().getWidth() / 2f;
        float startY = (rotatedHeight / 2) - badgeBitmap.getBitmap().getHeight() / 2f;

        topTextPaint.setColor(Color.WHITE);
        topTextPaint.setTextSize(50);
        bottomTextPaint.setColor(Color.WHITE);
        bottomTextPaint.setTextSize(50);
        badgeMatrix = new Matrix();
        // Rotates around the bitmap's centre, then centres it in the box, then moves it by deltaX.
        badgeMatrix.postRotate(-45f, badgeBitmap.getBitmap().getWidth() / 2f, badgeBitmap.getBitmap().getHeight() / 2f);
        badgeMatrix.postTranslate(startX, startY);
        badgeMatrix.postTranslate(-deltaX, -deltaX);
        topText = "NEW FOR";
        bottomText = "ACME SCANNER PRO";
    }

    /**
     * Lowers the paint's text size 1 px at a time until the text's bounds width is at most the
     * given width. The change stays in the paint, so later calls start from the size left over:
     * the size can shrink but never grows again.
     */
    public static float fitTextSize(float width, Paint paint, String txt) {
        Rect bounds = new Rect();
        paint.getTextBounds(txt, 0, txt.length(), bounds);
        while (bounds.width() > width) {
            paint.setTextSize(paint.getTextSize() - 1);
            paint.getTextBounds(txt, 0, txt.length(), bounds);
        }
        return paint.getTextSize();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawBitmap(badgeBitmap.getBitmap(), badgeMatrix, bitmapPaint);

        canvas.save();

        canvas.rotate(-45f, rotatedWidth / 2, rotatedHeight / 2);

        //top text measure
        float topMaxTextSizePx = fitTextSize(badgeBitmap.getBitmap().getWidth() * textScale, topTextPaint, topText);
        float bottomMaxTextSizePx = fitTextSize(badgeBitmap.getBitmap().getWidth() * 0.62189054f, bottomTextPaint, bottomText);
        float textSizePx = Math.min(topMaxTextSizePx, bottomMaxTextSizePx);
        Rect topTextBounds = new Rect();
        topTextPaint.setTextSize(textSizePx);
        topTextPaint.getTextBounds(topText, 0, topText.length(), topTextBounds);
        // drawText takes a baseline, so the text height is added to the top margin so that the
        // glyphs start 0.189 of the bitmap height down.
        canvas.drawText(topText,
                (rotatedWidth / 2) - topTextBounds.width() / 2f,
                badgeBitmap.getBitmap().getHeight() * 0.1891892f + topTextBounds.height(),
                topTextPaint);
        bottomTextPaint.setTextSize(textSizePx);
        Rect bottomTextBounds = new Rect();
        bottomTextPaint.getTextBounds(bottomText, 0, bottomText.length(), bottomTextBounds);
        // The second baseline sits below the first line, plus the height of the second line and a
        // gap of about 0.095 of the bitmap height.
        canvas.drawText(bottomText,
                (rotatedWidth / 2) - bottomTextBounds.width() / 2f,
                badgeBitmap.getBitmap().getHeight() * 0.1891892f + topTextBounds.height() + bottomTextBounds.height() + badgeBitmap.getBitmap().getHeight() * 0.0945946f,
                bottomTextPaint);

        canvas.restore();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored: the view always takes the rotated box size, rounded up.
        setMeasuredDimension((int) Math.ceil(rotatedWidth), (int) Math.ceil(rotatedHeight));
    }

    public int getCornerSize() {
        return cornerSize;
    }
}
