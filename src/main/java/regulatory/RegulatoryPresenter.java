package regulatory;

import com.ixlanor.ai.sdk.cyteria.DeviceDescriptor;

import app.base.BasePresenter;
import app.device.CyteriaManager;

/**
 * Reads the regulatory ids from the connected device's descriptor.
 */
public final class RegulatoryPresenter extends BasePresenter<RegulatoryFragment> {
    public final CyteriaManager connection;

    public RegulatoryPresenter(RegulatoryFragment view, CyteriaManager connection) {
        super(view);
        this.connection = connection;
    }

    @Override
    public void onStart() {
        // Without a connected device there is nothing to show.
        DeviceDescriptor descriptor = connection.getDeviceDescriptor2();
        if (descriptor != null) {
            view.showRegulatoryIds(descriptor.getFccId(), descriptor.getIc());
        }
    }
}
