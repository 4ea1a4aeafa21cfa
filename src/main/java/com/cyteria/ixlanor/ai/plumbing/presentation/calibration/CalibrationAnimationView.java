/*
 * Draws a calibration screen: a scan-area bitmap in the centre, up to three dotted rings that fill
 * in as progress rises, and a hand bitmap that circles the centre. A repeating ValueAnimator moves
 * the hand and asks for a redraw. onDraw paints the rings from the progress value and starts the
 * animator if none is running. The ring radii, tick pattern and paints are fixed in the
 * constructor from the scan-area bitmap's width. Path effects for each ring are cached by progress
 * value so they are built only once.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.calibration;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ComposePathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.cyteria.ixlanor.ai.plumbing.R;

import java.util.HashMap;

import androidx.core.content.ContextCompat;

public class CalibrationAnimationView extends View {

    public final Drawable scanAreaDrawable;
    public final Drawable handDrawable;


    /**
     * The rings grow by a factor of 1.3 each. For a 200 px wide scan bitmap the scan radius is
     * 100, so the inner, middle and outer radii are 130, 169 and about 219.7.
     */
    public final float innerRadius;
    public final float middleRadius;
    public final float outerRadius;
    public final int dashCount;
    public final float dashRatioMin;
    public final ComposePathEffect innerEffect;
    public final ComposePathEffect middleEffect;
    public final ComposePathEffect outerEffect;
    public final Paint emptyPaint;
    public final PathDashPathEffect tickPathEffect;
    public Paint fullPaint;

    /**
     * One cache per ring, keyed by normalized progress from 0 to 100, so each effect is built once
     * per ring and value.
     */
    public final HashMap<Integer, ComposePathEffect> innerCache;
    public final HashMap<Integer, ComposePathEffect> middleCache;

    public final float handRadius;
    /**
     * The limits sit 5 px inside the inner and middle rings and are the hand's target radii for
     * indexes 1 and 2.
     */
    public final float innerLimit;
    public final float middleLimit;
    public final HashMap<Integer, ComposePathEffect> outerCache;
    public Matrix handMatrix;
    public float handX;
    public float handY;
    public float currentRadius;
    public float targetRadius;


    public ValueAnimator animator;

    /**
     * The total progress range is spread over the three rings: each ring fills over one third of
     * it.
     */
    public final int maxProgress = 100;
    public int progress = 0;
    public static final int DEFAULT_INDEX = 0;


    public CalibrationAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        innerCache = new HashMap<>();
        middleCache = new HashMap<>();
        outerCache = new HashMap<>();

        // The constructor assumes both drawables are BitmapDrawables, because of the casts below
        // and in onDraw.
        scanAreaDrawable = getResources().getDrawable(R.drawable.calibration_scan_area, getContext().getTheme());
        handDrawable = getResources().getDrawable(R.drawable.calibration_hand, getContext().getTheme());
        float scanAreaRadius = ((BitmapDrawable) scanAreaDrawable).getBitmap().getWidth() / 2f;
        innerRadius = scanAreaRadius * 1.3f;
        middleRadius = innerRadius * 1.3f;
        outerRadius = middleRadius * 1.3f;
        dashCount = 5;
        dashRatioMin = 0.2f;
        // The hand orbit's resting radius; with a scan radius of 100 it is about 80.8 px, inside
        // the scan area.
        handRadius = scanAreaRadius * 0.8077922f;
        innerLimit = innerRadius - 5f;
        middleLimit = middleRadius - 5f;
        currentRadius = handRadius;
        targetRadius = handRadius;


        DashPathEffect innerDash = createDashEffect(dashCount, innerRadius, dashRatioMin);
        DashPathEffect middleDash = createDashEffect(dashCount, middleRadius, dashRatioMin);
        DashPathEffect outerDash = createDashEffect(dashCount, outerRadius, dashRatioMin);

        // A rounded 10x10 shape is stamped every 2.5 px along a path and rotated with the path, so
        // each dash is drawn as a row of small ticks.
        Path p = new Path();
        p.addRoundRect(0, 0, 10, 10, 5, 5, Path.Direction.CCW);
        tickPathEffect = new PathDashPathEffect(p, 2.5f, 0, PathDashPathEffect.Style.ROTATE);

        // ComposePathEffect applies the inner effect (the dash) first, and then stamps ticks along
        // the dashes that result.
        innerEffect = new ComposePathEffect(tickPathEffect, innerDash);
        middleEffect = new ComposePathEffect(tickPathEffect, middleDash);
        outerEffect = new ComposePathEffect(tickPathEffect, outerDash);

        emptyPaint = new Paint();
        emptyPaint.setStrokeWidth(10f);
        emptyPaint.setAntiAlias(true);
        emptyPaint.setFilterBitmap(true);
        emptyPaint.setDither(true);
        emptyPaint.setColor(ContextCompat.getColor(getContext(), R.color.calibration_progress_empty));
        emptyPaint.setStyle(Paint.Style.STROKE);


        // Copies the stroke settings of emptyPaint and changes only the colour.
        fullPaint = new Paint(emptyPaint);
        fullPaint.setColor(ContextCompat.getColor(getContext(), R.color.calibration_progress_full));

    }

    /**
     * Splits the circle into dashCount equal segments, each an on-dash of (1 - ratio) and a gap of
     * ratio. For radius 100 and 5 dashes, a segment is about 125.7; with ratio 0.2 that gives a
     * 100.5 px dash and a 25.1 px gap.
     */
    public static DashPathEffect createDashEffect(int dashCount, float newRadius2, float ratio) {
        double c = 2f * Math.PI * newRadius2;
        double champ = c / dashCount;
        float diff = (float) (champ * (1f - ratio));
        float entre = (float) (champ * ratio);
        return new DashPathEffect(new float[]{diff, entre}, 1f);
    }

    /**
     * Draws the whole ring in the full colour, then covers part of each dash in the empty colour.
     * Both patterns start at the same phase, so the empty dash covers the first (1 - ratio) of
     * each segment and leaves the rest of the full dash showing. With ratio = 0.2 + 0.8 * progress
     * / 100, progress 0 covers the whole ring and 100 covers none. At progress 50 the ratio is
     * 0.6: the empty dash spans 0.4 of a segment and the full dash 0.8, so 0.4 of each segment
     * shows filled.
     */
    public final void drawRing(Canvas canvas, int progress, float newRadius, ComposePathEffect parentEffect,
                               HashMap<Integer, ComposePathEffect> cacheItems) {
        // Both paints are shared and get their path effect changed on every call, so each draw
        // sets the effect again just before using it.
        final Paint paint = fullPaint;
        paint.setPathEffect(parentEffect);
        canvas.drawCircle(canvas.getWidth() / 2f, canvas.getHeight() / 2f, newRadius, paint);
        if (!cacheItems.containsKey(progress)) {
            float ratio = (float) progress / (float) maxProgress;
            ratio = dashRatioMin + (1f - dashRatioMin) * ratio;

            DashPathEffect dashPathEffect = createDashEffect(dashCount, newRadius, ratio);
            ComposePathEffect composePathEffect = new ComposePathEffect(tickPathEffect, dashPathEffect);
            cacheItems.put(progress, composePathEffect);
        }

        final Paint p = emptyPaint;
        p.setPathEffect(cacheItems.get(progress));
        canvas.drawCircle(canvas.getWidth() / 2f, canvas.getHeight() / 2f, newRadius, p);
    }

    /**
     * Resets the hand target to the resting radius. If the view has not been laid out yet, it
     * waits for the first global layout and tries again. Any earlier animator is cancelled first,
     * so only one animator drives the hand.
     */
    public final void startAnimation() {
        updateTargetRadius(DEFAULT_INDEX);
        if (getHeight() > 0 && getWidth() > 0) {
            if (animator != null) {
                animator.cancel();
            }
            // Values run from 200 down to 0 every 5 seconds and restart, so each cycle the angle
            // sweeps from 2π to 0 and the hand makes one full turn.
            animator = ValueAnimator.ofFloat(200f, 0f);
            animator.setDuration(5000);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float angleValue = (float) ((float) animation.getAnimatedValue() * 2f * Math.PI / 200f);
                    // The radius moves toward the target by 1 px per frame and stops once it is
                    // within 1 px, so a change of target gives a gradual drift rather than a jump.
                    if (Math.abs(currentRadius - targetRadius) > 1f) {
                        currentRadius += (targetRadius > currentRadius ? 1 : -1);
                    }
                    // Subtracting half the drawable's intrinsic size turns the point on the orbit
                    // into the bitmap's top-left corner, so the hand's centre sits on the orbit.
                    handX = (float) (Math.cos(angleValue) * currentRadius + (getWidth() / 2f - handDrawable.getIntrinsicWidth() / 2f));
                    handY = (float) (Math.sin(angleValue) * currentRadius + (getHeight() / 2f - handDrawable.getIntrinsicHeight() / 2f));
                    postInvalidate();
                }
            });
            animator.start();
        } else {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first so it runs once; the call that follows
                    // registers a new listener only if the size is still zero.
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    startAnimation();
                }
            });
        }
    }

    /**
     * Index 1 targets just inside the inner ring and 2 just inside the middle ring; any other
     * value, including DEFAULT_INDEX, returns to the resting radius.
     */
    public final void updateTargetRadius(int index) {
        if (index == 1) {
            targetRadius = innerLimit;
        } else if (index == 2) {
            targetRadius = middleLimit;
        } else {
            targetRadius = handRadius;
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Setting the animator to null lets the next onDraw start a new one if the view is shown
        // again.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // On the first draw the matrix is created and the hand is placed in the centre, until the
        // animator sets a position on the orbit.
        if (handMatrix == null) {
            handMatrix = new Matrix();
            handX = (canvas.getWidth() / 2) - (handDrawable.getIntrinsicWidth() / 2);
            handY = (canvas.getHeight() / 2) - (handDrawable.getIntrinsicHeight() / 2);
        }
        handMatrix.setTranslate(handX, handY);

        Bitmap scanAreaBitmap = ((BitmapDrawable) scanAreaDrawable).getBitmap();
        float left2 = (canvas.getWidth() / 2f) - (scanAreaBitmap.getWidth() / 2f);
        float top2 = (canvas.getHeight() / 2f) - (scanAreaBitmap.getHeight() / 2f);
        canvas.drawBitmap(scanAreaBitmap, left2, top2, emptyPaint);

        // Progress is tripled and split across the rings. For progress 50 the inner ring gets
        // min(150, 100) = 100, the middle gets min(max(0, 50), 100) = 50, and the outer gets
        // max(0, 150 - 200) = 0, so the outer ring is skipped.
        int normalizedProgress = Math.round(Math.min(progress * 3f, maxProgress));
        drawRing(canvas, normalizedProgress, innerRadius, innerEffect, innerCache);

        normalizedProgress = Math.round(Math.min(Math.max(0f, progress * 3f - maxProgress), maxProgress));
        if (normalizedProgress > 0) {
            drawRing(canvas, normalizedProgress, middleRadius, middleEffect, middleCache);

            normalizedProgress = Math.round(Math.max(0f, progress * 3f - maxProgress * 2));
            if (normalizedProgress > 0) {
                drawRing(canvas, normalizedProgress, outerRadius, outerEffect, outerCache);

            }
        }

        Bitmap handBitmap = ((BitmapDrawable) handDrawable).getBitmap();
        canvas.drawBitmap(handBitmap, handMatrix, emptyPaint);

        // Draws start the animation if none is running, which covers both the first display and a
        // reattach.
        if (animator == null) {
            startAnimation();
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Each size change restarts the animation, so the hand's centre offsets use the new width
        // and height.
        startAnimation();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // postInvalidate lets callers ask for a redraw from a thread other than the UI thread.
        postInvalidate();
    }

    /**
     * Takes a colour resource id, not a colour value; it is resolved through ContextCompat.
     */
    public void setProgressColor(int color) {
        fullPaint.setColor(ContextCompat.getColor(getContext(), color));
    }
}
