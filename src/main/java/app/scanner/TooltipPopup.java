/*
 * Holds one inflated tooltip layout, with its message text and arrow views, inside a PopupWindow.
 * CenterOnLayoutListener moves the arrow, and DismissOnAnimationEnd closes the popup.
 */
package app.scanner;

import android.animation.ObjectAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.cyteria.ixlanor.ai.plumbing.R;

public final class TooltipPopup {

    public final TextView messageText;
    public final PopupWindow popup;
    public final View tooltipView;
    public final View arrowView;
    public ObjectAnimator arrowAnimator;

    public TooltipPopup(FragmentActivity activity) {
        this.tooltipView = LayoutInflater.from(activity).inflate(R.layout.tooltip_message, null);
        this.messageText = this.tooltipView.findViewById(R.id.text);
        this.arrowView = this.tooltipView.findViewById(R.id.arrow);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height; false makes the popup
        // non-focusable.
        this.popup = new PopupWindow(tooltipView, -1, -2, false);
    }
}
