/*
 * Draws a scanner overlay with three parts: a dimming mask outside the rounded framing rectangle,
 * a scanner bitmap enlarged around that rectangle, and an optional blinking laser line through its
 * middle. Drawing needs both framingRect and previewSize, so nothing appears until refreshSizes
 * has set them.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.wifisetup.qr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.journeyapps.barcodescanner.ViewfinderView;
import com.cyteria.ixlanor.ai.plumbing.R;

public class QRViewFinder extends ViewfinderView {
    // custom scanner drawable
    public final Drawable scannerDrawable;
    /**
     * frameRect and clipPath are reused and reset on each draw instead of being allocated per
     * frame.
     */
    public final Rect frameRect;
    public final Path clipPath;


    public QRViewFinder(Context context, AttributeSet attrs) {
        super(context, attrs);
        scannerDrawable = getResources().getDrawable(R.drawable.scanner, null);
        frameRect = new Rect();
        clipPath = new Path();
    }

    public final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    @Override
    public void onDraw(Canvas canvas) {
        refreshSizes();
        Rect frame = this.framingRect;
        if (frame == null || previewSize == null) {
            return;
        }
        // The bitmap extends past the frame by 15% of the frame width on every side; a 496 px
        // frame gives 74 px.
        final int scannerOutset = (int) (frame.width() * 0.15);
        final int frameLeft = frame.left - scannerOutset;
        final int frameTop = frame.top - scannerOutset;
        final int frameRight= frame.right + scannerOutset;
        final int frameBottom = frame.bottom + scannerOutset;
        frameRect.set(frameLeft, frameTop, frameRight, frameBottom);
        final Paint paint = this.paint;
        paint.setColor(maskColor);
        final float radius = 30f;
        clipPath.reset();
        clipPath.addRoundRect(
                frame.left,
                frame.top,
                frame.right,
                frame.bottom,
                radius,
                radius,
                Path.Direction.CW);
        // Inverse even-odd fill makes the clip cover everything outside the rounded rectangle, so
        // the mask and bitmap leave the frame interior undrawn.
        clipPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
        canvas.save();
        canvas.clipPath(clipPath);
        canvas.drawColor(paint.getColor());

        // The scanner drawable must be a BitmapDrawable, or this cast throws.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) scannerDrawable;
        canvas.drawBitmap(bitmapDrawable.getBitmap(), null, frameRect, bitmapPaint);
        canvas.restore();

        if (laserVisibility) {
            paint.setColor(laserColor);
            paint.setAlpha(SCANNER_ALPHA[scannerAlpha]);
            // Advancing the index on each draw cycles the laser's alpha, wrapping back to 0 after
            // 7.
            scannerAlpha = (1 + scannerAlpha) % 8;
            int middle = frame.height() / 2 + frame.top;
            canvas.drawRect(frame.left + 2, middle - 1, frame.right - 1, middle +
                    2, paint);
        }
    }
}
