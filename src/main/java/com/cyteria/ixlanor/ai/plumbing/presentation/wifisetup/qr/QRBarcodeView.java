/*
 * Replaces the scanner's framing rectangle with a square centered in the preview and shifted
 * upward.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.wifisetup.qr;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.journeyapps.barcodescanner.BarcodeView;

public class QRBarcodeView extends BarcodeView {
    public QRBarcodeView(Context context) {
        super(context);
    }
    public QRBarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public Rect calculateFramingRect(Rect previewFrame, Rect container) {
        Rect rect = new Rect(previewFrame);

        // Example: a 1080x1920 preview gives size min(496, 576) = 496, insets 292 and 712, then a
        // 230 px upward shift, leaving left 292, top 482.
        int size = Math.min((int) (previewFrame.width() * 0.460),(int) (previewFrame.height() * 0.3));
        final int marginW = Math.max(0, (rect.width() - size) / 2);
        final int marginH = Math.max(0, (rect.height() - size) / 2);

        rect.inset(marginW, marginH);
        rect.offset(0, -(int) (previewFrame.height() * 0.120));

        return rect;
    }
}
