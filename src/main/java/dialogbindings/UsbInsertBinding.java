package dialogbindings;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Views of the layout dialog_usb_device_inserted, found by UsbInsertWhileWifiConnectedDialog.
 */
public final class UsbInsertBinding {
    public final LinearLayout root;
    public final TextView cableConnectionMessage;
    public final TextView disconnectCableAndDismiss;
    public final Button switchToUsb;
    public final ImageView cyteriaDeviceModelImg;

    public UsbInsertBinding(LinearLayout root, TextView cableConnectionMessage, TextView disconnectCableAndDismiss,
                            Button switchToUsb, ImageView cyteriaDeviceModelImg) {
        this.root = root;
        this.cableConnectionMessage = cableConnectionMessage;
        this.disconnectCableAndDismiss = disconnectCableAndDismiss;
        this.switchToUsb = switchToUsb;
        this.cyteriaDeviceModelImg = cyteriaDeviceModelImg;
    }

    public LinearLayout getRoot() {
        return root;
    }
}
