/*
 * A RecyclerView that claims every touch event. Because onInterceptTouchEvent always returns true,
 * its item views never receive touches and all gestures go to the list's own touch handling.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.scanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class ScanModesRecyclerView extends RecyclerView {
    public ScanModesRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent e) {
        return true;
    }
}
