/*
 * Exposes the connected Cyteria's connection state, descriptor, serial number and scanner, plus a
 * factory for scan configurations built from a scan mode, wall types and a calibration flag.
 */
package app.device;

import com.ixlanor.ai.sdk.cyteria.DeviceDescriptor;
import com.ixlanor.ai.sdk.cyteria.ICyteriaScanner;
import com.ixlanor.ai.sdk.cyteria.configuration.ScanConfig;
import com.ixlanor.ai.sdk.cyteria.configuration.WallTypes;

import app.scan.ScanMode2;

/**
 * The app's view of the connected Cyteria; CyteriaManager2 is the implementation.
 */
public interface CyteriaManager {
    boolean isDeviceConnected();

    DeviceDescriptor getDeviceDescriptor2();

    String getSerialNumber2();

    ICyteriaScanner getScanner();

    ScanConfig createScanConfig(ScanMode2 scanMode, WallTypes walls, boolean onCalibration);
}
