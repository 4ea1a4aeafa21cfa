package com.cyteria.ixlanor.ai.plumbing.cyteria;

import android.content.Context;

import com.ixlanor.ai.sdk.cyteria.ISignalRecorderAPI;
import com.ixlanor.ai.sdk.cyteria.ICyteriaAPI;
import com.ixlanor.ai.sdk.cyteria.ICyteriaScanner;
import com.ixlanor.ai.sdk.cyteria.DeviceDescriptor;
import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;
import com.ixlanor.ai.sdk.cyteria.CyteriaDeviceTaskCallback;
import com.ixlanor.ai.sdk.cyteria.CyteriaEstimatedWallType;
import com.ixlanor.ai.sdk.cyteria.CyteriaStateListener;
import com.ixlanor.ai.sdk.cyteria.configuration.ScanConfig;
import com.ixlanor.ai.sdk.cyteria.configuration.WallTypes;
import com.ixlanor.ai.sdk.cyteria.scan.BenchmarkMonitor;
import com.cyteria.ixlanor.ai.plumbing.logic.items.ArenaDimensions;

import java.util.Map;

/**
 * Wraps the Cyteria SDK device, scanner, configurator and recorder behind one interface, so
 * callers can use either a real wrapper or MockCyteriaWrapper.
 */
public interface ICyteriaWrapper {
    void init(Context context);
    void cleanup();

    boolean isInitialized();
    boolean isConnected();
    boolean isConnecting();
    void reconnect();

    CyteriaConnectionError resetLastError();

    void setWallType(WallTypes wallType);

    Map<String,String> getDebugItems();

    CyteriaEstimatedWallType getEstimatedWallType();

    void enableBenchmark(boolean isDebug);

    void setBenchmarkMonitor(BenchmarkMonitor monitor);

    ScanConfig getScanConfig();

    ScanConfig getCurrentConfiguration();

    void setConfiguration(ScanConfig newConfig, CyteriaDeviceTaskCallback callback);

    ICyteriaScanner getCyteriaScanner();

    // ScannerWrappers
    ArenaDimensions getArenaDimensions();
    String getCyteriaAndroidSdkVersionStr();
    String getCyteriaLibVersionStr();
    DeviceDescriptor getUsbDeviceDescriptor();

    String getDeviceId();
    int getSupportedFeatures();

    /**
     * Takes a user-facing intensity. MockCyteriaWrapper sends the device threshold 100 -
     * intensity.
     */
    void setThreshold(int intensity);

    // Listeners
    void addCyteriaStateListener(CyteriaStateListener listener);
    void removeCyteriaStateListener(CyteriaStateListener listener);
    /**
     * In MockCyteriaWrapper this reads the flag and resets it, so a false result is reported only
     * once.
     */
    boolean wasConnectionStateChangeHandled();

    ICyteriaAPI getCyteriaAPI();

	ISignalRecorderAPI getSignalRecorder();
}
