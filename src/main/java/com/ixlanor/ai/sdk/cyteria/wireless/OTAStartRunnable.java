/*
 * Packages the arguments of an OTA start step as a Runnable, so the step can be posted and run
 * later. run() passes the stored OTA, listener, network, device, address and port unchanged to one
 * of four static routines, chosen by kind. Every field is final and is set once by either
 * constructor, so an instance always dispatches the same way.
 */
package com.ixlanor.ai.sdk.cyteria.wireless;

import com.ixlanor.ai.sdk.cyteria.DeviceDescriptor;
import com.ixlanor.ai.sdk.cyteria.wireless.wifi.CyteriaAPNetwork;

public final class OTAStartRunnable implements Runnable {
    // selects which startOTA callback run() dispatches to
    public final int kind;
    public final OTAListener listener;
    public final OTA ota;
    public final CyteriaAPNetwork network;
    public final DeviceDescriptor device;
    public final String address;
    public final int port;

    public OTAStartRunnable(OTAListener listener,
                            OTA ota,
                            CyteriaAPNetwork network,
                            DeviceDescriptor device,
                            String address,
                            int port,
                            int kind) {
        this.kind = kind;
        this.listener = listener;
        this.ota = ota;
        this.network = network;
        this.device = device;
        this.address = address;
        this.port = port;
    }

    /**
     * Takes the same values as the first constructor but with the network and ota parameters
     * swapped, which gives it a distinct signature.
     */
    public OTAStartRunnable(OTAListener listener,
                            CyteriaAPNetwork network,
                            OTA ota,
                            DeviceDescriptor device,
                            String address,
                            int port,
                            int kind) {
        this.kind = kind;
        this.listener = listener;
        this.network = network;
        this.ota = ota;
        this.device = device;
        this.address = address;
        this.port = port;
    }

    @Override
    public void run() {
        // Kinds 0 and 1 go to OTA$startOTA$1, and kind 2 goes to OTA$startOTA$2.runStep. Every
        // other value, negatives included, falls to the default.
        switch (kind) {
            case 0:
                OTA$startOTA$1.runStep(ota, listener, network, device, address, port);
                return;
            case 1:
                OTA$startOTA$1.runFollowUp(ota, listener, network, device, address, port);
                return;
            case 2:
                OTA$startOTA$2.runStep(ota, listener, network, device, address, port);
                return;
            default:
                OTA$startOTA$2.runFollowUp(ota, listener, network, device, address, port);
                return;
        }
    }
}
