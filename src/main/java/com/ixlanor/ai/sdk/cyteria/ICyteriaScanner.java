/*
 * Drives scanning: each start method takes a callback typed by its result kind plus an initial
 * ScanConfig, and startScanTask accepts any scanner task. isScanning and isCalibrating report
 * current activity, while stopScan and cancelCalibration return a boolean outcome. Benchmarking is
 * switched on or off by enableBenchmark, with a monitor attached through setBenchmarkMonitor.
 */
package com.ixlanor.ai.sdk.cyteria;

import com.ixlanor.ai.sdk.cyteria.configuration.ScanConfig;
import com.ixlanor.ai.sdk.cyteria.scan.CalibrationTask;
import com.ixlanor.ai.sdk.cyteria.scan.IBenchmarkMonitor;
import com.ixlanor.ai.sdk.cyteria.scan.ICyteriaScannerTask;
import com.ixlanor.ai.sdk.cyteria.scan.CyteriaScannerCallback;
import com.ixlanor.ai.sdk.cyteria.scan.breathing.BreathingMonitorResult;
import com.ixlanor.ai.sdk.cyteria.scan.hybrid.HybridImageResult;
import com.ixlanor.ai.sdk.cyteria.scan.knockknock.KnockKnockResult;
import com.ixlanor.ai.sdk.cyteria.scan.rawdata.RawImageResult;
import com.ixlanor.ai.sdk.cyteria.scan.sweep.SweepResult;
import com.ixlanor.ai.sdk.cyteria.scan.targets.InwallImagingTargetResult;

public interface ICyteriaScanner {
    boolean isScanning();

    boolean isCalibrating();

    void startScanTask(ICyteriaScannerTask cyteriaScannerTask);

    void cleanup();

    void setBenchmarkMonitor(IBenchmarkMonitor benchmarkMonitor);

    void enableBenchmark(boolean status);

    boolean cancelCalibration();

    /**
     * The threshold here is an int, while ICyteriaConfigurator.setThreshold takes a double.
     */
    boolean startCalibration(CalibrationTask.CalibrationStatusCallback onCalibrationStatusCallback, int threshold);

    boolean stopScan();

    /**
     * Knock-knock and sweep modes deliver KnockKnockResult and SweepResult, which are different
     * types from the ExtendedRawImageResult taken by getKnockKnockImage and getSweepImage on
     * ICyteriaAPI.
     */
    void startKnockKnockMode(CyteriaScannerCallback<KnockKnockResult> callback, ScanConfig initialConfig);

    void startSweepMode(CyteriaScannerCallback<SweepResult> callback, ScanConfig initialConfig);

    /**
     * Raw 2D, pipe and hybrid scans each have an extra overload that adds a scan period in
     * seconds, while raw 3D, knock-knock, sweep and breathing modes have none.
     */
    void startRawImage2dScan(CyteriaScannerCallback<RawImageResult> callback, ScanConfig initialConfig, int scanPeriodInSec);

    void startRawImage2dScan(CyteriaScannerCallback<RawImageResult> callback, ScanConfig initialConfig);

    void startRawImage3dScan(CyteriaScannerCallback<RawImageResult> callback, ScanConfig initialConfig);

    void startPipeScan(CyteriaScannerCallback<InwallImagingTargetResult> callback, ScanConfig initialConfig);

    void startPipeScan(CyteriaScannerCallback<InwallImagingTargetResult> callback, ScanConfig initialConfig, int scanPeriodInSec);

    void startHybridScan(CyteriaScannerCallback<HybridImageResult> callback, ScanConfig initialConfig);

    void startHybridScan(CyteriaScannerCallback<HybridImageResult> callback, ScanConfig initialConfig, int scanPeriodInSec);

    /**
     * Breathing monitoring names its config breathingConfig but uses the same ScanConfig type as
     * the other modes.
     */
    void startBreathingMonitor(CyteriaScannerCallback<BreathingMonitorResult> callback, ScanConfig breathingConfig);
}
