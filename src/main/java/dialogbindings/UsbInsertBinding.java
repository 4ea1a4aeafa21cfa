/*
 * Holds four views of the USB-inserted dialog layout, which its caller finds and passes in. The
 * root view passed in is not kept.
 */
package dialogbindings;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of the layout dialog_usb_device_inserted, found by UsbInsertWhileWifiConnectedDialog.
 */
public final class UsbInsertBinding {
    public final TextView cableConnectionMessage;
    public final TextView disconnectCableAndDismiss;
    public final Button switchToUsb;
    public final ImageView cyteriaDeviceModelImg;

    /**
     * The given views are stored as they are, with no null check here, so a view missing from the
     * layout shows up only when its field is used.
     */
    public UsbInsertBinding(View root, TextView cableConnectionMessage, TextView disconnectCableAndDismiss,
                            Button switchToUsb, ImageView cyteriaDeviceModelImg) {
        this.cableConnectionMessage = cableConnectionMessage;
        this.disconnectCableAndDismiss = disconnectCableAndDismiss;
        this.switchToUsb = switchToUsb;
        this.cyteriaDeviceModelImg = cyteriaDeviceModelImg;
    }
}
