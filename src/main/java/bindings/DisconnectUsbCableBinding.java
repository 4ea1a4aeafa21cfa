/*
 * Keeps the root layout, back button and unplug animation of one inflated dialog layout, so the
 * dialog reaches them without looking them up again.
 */
package bindings;

import android.view.View;
import android.widget.LinearLayout;

import com.airbnb.lottie.LottieAnimationView;

/**
 * Views of the layout dialog_waiting_to_disconnect_usb, found by DisconnectUsbCableDialog.
 */
public final class DisconnectUsbCableBinding {
    /**
     * Final, set only by the constructor.
     */
    public final LinearLayout root;
    public final View backBtn;
    public final LottieAnimationView unplugAnimation;

    public DisconnectUsbCableBinding(LinearLayout root, View backBtn, LottieAnimationView unplugAnimation) {
        this.root = root;
        this.backBtn = backBtn;
        this.unplugAnimation = unplugAnimation;
    }
}
