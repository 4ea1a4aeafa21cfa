package com.cyteria.ixlanor.ai.plumbing.presentation.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The radar mark of the older scanner screen (NewScannerFragment): shown while the Cyteria is
 * connected, hidden otherwise.
 */
public class RadarWidget extends View {

    public RadarWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showRadar() {
        setVisibility(VISIBLE);
    }

    public void hideRadar() {
        setVisibility(INVISIBLE);
    }
}
