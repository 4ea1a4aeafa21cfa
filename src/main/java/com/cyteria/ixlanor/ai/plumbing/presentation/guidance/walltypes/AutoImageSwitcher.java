/*
 * An image switcher that makes its ImageViews through ImageViewFactory and fades between images
 * with the platform's fade-in and fade-out animations. setImages shows the first image at once,
 * then turns the fades back on for later switches. A Timer is created with the view and cancelled
 * when it is detached.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.guidance.walltypes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageSwitcher;

import java.util.Timer;

public class AutoImageSwitcher extends ImageSwitcher {

    public final Animation inAnimation, outAnimation;
    public int[] images;
    private final Timer timer;

    public AutoImageSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);

        setFactory(new ImageViewFactory(context));
        inAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        outAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);

        timer = new Timer();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling the Timer ends its thread; a cancelled Timer cannot take new tasks.
        timer.cancel();
        super.onDetachedFromWindow();
    }

    /**
     * Needs at least one image: an empty array throws at images[0].
     */
    public void setImages(int... images) {
        this.images = images;

        // Removing the animations first lets the first image appear at once rather than fade in
        // from nothing.
        setInAnimation(null);
        setOutAnimation(null);
        setImageResource(this.images[0]);

        // Show the first image without animation, then restore the fade animations
        post(new Runnable() {
            @Override
            public void run() {
                setInAnimation(inAnimation);
                setOutAnimation(outAnimation);
            }
        });
    }

    public void setCustomSwitchInterval(long interval) {
    }
}
