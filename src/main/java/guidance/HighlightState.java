/*
 * Holds the single highlight dialog and the current targets, and builds a new HighLightView
 * overlay on each showHighlight call. That overlay cuts the targets out of a tinted background,
 * and a layout listener keeps the cut-outs in sync. HighlightDialog reads the targets and touch
 * flags from here when it routes touches.
 */
package guidance;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import app.device.CyteriaManager;
import app.device.CyteriaManager2;
import app.listeners.MainFlowController;
import app.scanner.ResultsFragment;

import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.guidance.HighLightView;

import androidx.core.content.ContextCompat;

public final class HighlightState {

    public View anchorView;
    public HighlightDialog dialog;
    public HighlightTarget[] targets;
    public MainFlowController navigator;
    public boolean interactive;
    public CyteriaManager deviceInfo;
    /**
     * True while a forwarded gesture is in progress; each showHighlight resets it to false.
     */
    public boolean touchActive;
    public ResultsFragment fragment;

    public final void showHighlight(Context context, View root, boolean interactive, HighlightTarget ... targets) {
        HighLightView overlay;

        this.targets = targets;
        this.anchorView = root;
        this.interactive = interactive;
        this.touchActive = false;

        overlay = new HighLightView(context);
        overlay.setClickable(false);
        overlay.highlights = this.targets;
        overlay.layoutListener = new HighlightLayoutListener(overlay);
        // Each target view gets the layout listener and has its bounds filled at once, so the
        // cut-outs are correct before the first layout change.
        if (this.targets != null) {
            for (HighlightTarget target : this.targets) {
                target.view.addOnLayoutChangeListener(overlay.layoutListener);
                target.view.getGlobalVisibleRect(target.bounds);
                target.floatBounds.set(target.bounds);
            }
        }
        // Paint that clears the highlighted areas out of the background
        Paint paint = new Paint();
        overlay.paint = paint;
        // Opaque white in CLEAR mode with flag 1 (anti-alias), so this paint erases pixels instead
        // of drawing colour.
        paint.setColor(-1);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paint.setFlags(1);

        // -1 is MATCH_PARENT on both sides; root starts transparent and fades in at the end.
        overlay.addView(root, new RelativeLayout.LayoutParams(-1, -1));
        int bgColor = ContextCompat.getColor(overlay.getContext(), R.color.guidance_background);
        overlay.setBackground(new ColorDrawable(bgColor));
        root.setAlpha(0.0F);

        // A dialog is created only while the device is connected or connecting; otherwise none
        // appears, but root still fades in. An existing dialog just takes the new overlay as its
        // content.
        if (dialog == null) {
            // deviceInfo must be a CyteriaManager2 here.
            CyteriaManager2 wm = (CyteriaManager2) deviceInfo;
            if (wm.isDeviceConnected() || wm.isDeviceConnecting()) {
                dialog = new HighlightDialog(this, context);
                Window window = dialog.getWindow();
                dialog.setCanceledOnTouchOutside(false);
                // A transparent window background and no cancelling, so only the overridden back
                // press leaves it.
                window.setBackgroundDrawable(new ColorDrawable(0));
                dialog.setCancelable(false);
                dialog.setContentView(overlay);
                dialog.show();
            }
        } else {
            dialog.setContentView(overlay);
        }

        root.animate().alpha(1.0F);
    }
}
