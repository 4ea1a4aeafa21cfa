/*
 * ViewPager whose page scrolls always last 250 ms: the constructor swaps the pager's scroller by
 * reflection for one that ignores the requested duration.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class SmoothScrollViewPager extends ViewPager {

    public SmoothScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        try {
            Class<?> viewpager = ViewPager.class;
            // Writes the private ViewPager field named "j"; if it is absent or rejects the value,
            // the stack trace is printed and the pager keeps its own scroller.
            Field scroller = viewpager.getDeclaredField("j");
            scroller.setAccessible(true);
            scroller.set(this, new FixedDurationScroller(getContext(), new DecelerateInterpolator()));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final class FixedDurationScroller extends Scroller {

        public FixedDurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public final void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The passed duration is discarded.
            super.startScroll(startX, startY, dx, dy, 250);
        }
    }
}
