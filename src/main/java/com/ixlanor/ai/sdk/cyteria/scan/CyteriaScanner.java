/*
 * Runs one scan mode or a calibration at a time on a connected device. Each mode-specific start
 * method first checks the connection and, when no ScanConfig is given, builds a default one from
 * the device's product and vendor IDs. It applies that config through the configurator, which
 * answers by callback, and only on success passes a new task to startScanTask. startScanTask stops
 * any earlier task, so the scanner holds at most one scanner task. Calibration is separate: a
 * CalibrationTask is posted to the context, and its wrapper callback clears the field when the run
 * finishes, fails or is canceled.
 */
package com.ixlanor.ai.sdk.cyteria.scan;

import android.util.Pair;

import com.ixlanor.ai.sdk.cyteria.DeviceDescriptor;
import com.ixlanor.ai.sdk.cyteria.ICyteriaAPI;
import com.ixlanor.ai.sdk.cyteria.ICyteriaConfigurator;
import com.ixlanor.ai.sdk.cyteria.ICyteriaContext;
import com.ixlanor.ai.sdk.cyteria.ICyteriaDevice;
import com.ixlanor.ai.sdk.cyteria.ICyteriaScanner;
import com.ixlanor.ai.sdk.cyteria.ICyteriaTask;
import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;
import com.ixlanor.ai.sdk.cyteria.CyteriaDeviceTaskCallback;
import com.ixlanor.ai.sdk.cyteria.configuration.ScanConfig;
import com.ixlanor.ai.sdk.cyteria.configuration.ScanMode;
import com.ixlanor.ai.sdk.cyteria.configuration.WallTypes;
import com.ixlanor.ai.sdk.cyteria.events.ICyteriaEventHandler;
import com.ixlanor.ai.sdk.cyteria.scan.breathing.BreathingMonitorResult;
import com.ixlanor.ai.sdk.cyteria.scan.breathing.BreathingMonitorTask;
import com.ixlanor.ai.sdk.cyteria.scan.hybrid.HybridImageResult;
import com.ixlanor.ai.sdk.cyteria.scan.hybrid.HybridScannerTask;
import com.ixlanor.ai.sdk.cyteria.scan.knockknock.KnockKnockResult;
import com.ixlanor.ai.sdk.cyteria.scan.knockknock.KnockKnockScannerTask;
import com.ixlanor.ai.sdk.cyteria.scan.rawdata.RawImageResult;
import com.ixlanor.ai.sdk.cyteria.scan.rawdata.RawImageScannerTask;
import com.ixlanor.ai.sdk.cyteria.scan.sweep.SweepImageScannerTask;
import com.ixlanor.ai.sdk.cyteria.scan.sweep.SweepResult;
import com.ixlanor.ai.sdk.cyteria.scan.targets.InwallImagingTargetResult;
import com.ixlanor.ai.sdk.cyteria.scan.targets.InwallImagingTargetsScannerTask;

public class CyteriaScanner implements ICyteriaScanner
{

    private final ICyteriaAPI _cyteriaAPI;
    private final ICyteriaContext _cyteria;
    private final ICyteriaEventHandler _eventHandler;

    /**
     * The device whose connection status and descriptor every mode-specific start method reads
     * before it configures anything.
     */
    private ICyteriaDevice _cyteriaDevice;
    /**
     * Non-null from startCalibration until a terminal calibration callback or cancelCalibration
     * clears it; isCalibrating reports exactly this.
     */
    private CalibrationTask _calibrationTask;
    /**
     * The current scan task. startScanTask replaces it and stopScan clears it; nothing else in
     * this class sets it to null.
     */
    private ICyteriaScannerTask _scannerTask;
    private IBenchmarkMonitor _benchmarkMonitor;
    /**
     * Read only inside startScanTask, so changing it affects tasks started later, not the one
     * already running.
     */
    private boolean _benchmarkEnabled;
    private ICyteriaConfigurator _configurator;




    public CyteriaScanner(ICyteriaAPI cyteriaAPI, ICyteriaContext cyteria, ICyteriaDevice cyteriaDevice, ICyteriaEventHandler eventHandler, ICyteriaConfigurator configurator)
    {
        this._cyteriaAPI = cyteriaAPI;
        this._cyteria = cyteria;
        this._cyteriaDevice = cyteriaDevice;
        this._eventHandler = eventHandler;
        this._configurator = configurator;
    }


    /**
     * Static accessor that the anonymous callbacks use to reach the API through the enclosing
     * instance.
     */
    public static ICyteriaAPI getCyteriaAPI(CyteriaScanner cyteriaScanner)
    {
        return cyteriaScanner._cyteriaAPI;
    }

    /**
     * Called from the calibration wrapper callback, so the field is null again once a run ends by
     * any path.
     */
    public static void clearCalibrationTask(CyteriaScanner cyteriaScanner) {
        cyteriaScanner._calibrationTask = null;
    }


    /**
     * Returns (productId, vendorId) in that order, and callers pass first as product and second as
     * vendor. A null descriptor yields (0, 0), so the default config is still built, with zero
     * IDs.
     */
    private Pair<Integer,Integer> getProductAndVendorIdsPair(DeviceDescriptor descriptor) {
        Pair<Integer,Integer> productAndVendorIds;

        int vendorId = 0;
        int productId = 0;

        if (descriptor != null) {
            productId = descriptor.getProductId();
            vendorId = descriptor.getVendorId();
        }

        productAndVendorIds = new Pair<>(productId,vendorId);

        return productAndVendorIds;

    }

    /**
     * Drops the reference before the native cancel runs, so isCalibrating turns false at once. The
     * native cancel is posted to the context rather than called inline, so it runs in the same
     * queue as the posted calibration task. Returns false and does nothing when no calibration is
     * held.
     */
    @Override
    public boolean cancelCalibration() {

        boolean canceledTheCalibration = false;
        if(_calibrationTask != null) {
            _calibrationTask.cancelTask();
            _calibrationTask = null;

            _cyteria.post(new Runnable() {
                @Override
                public void run() {
                    getCyteriaAPI(CyteriaScanner.this).cancelCalibrationNative();
                }
            });

            canceledTheCalibration = true;
        }
        return canceledTheCalibration;
    }

    /**
     * Only the scan task is stopped here; _calibrationTask is not touched.
     */
    @Override
    public void cleanup() {
        this.stopScan();
    }

    @Override
    public boolean isScanning() {

        // The field can still hold a task that has ended, because only stopScan or a new start
        // clears it, so isRunning is checked as well.
        return _scannerTask != null && _scannerTask.isRunning();
    }

    /**
     * When the device is disconnected this returns without calling any callback. The default
     * config here uses the ScanMode-only overload, with no wall type.
     */
    @Override
    public void startBreathingMonitor(final CyteriaScannerCallback<BreathingMonitorResult> cb, ScanConfig scanConfig) {

        if (_cyteriaDevice.getStatus().isConnected()) {

            if(scanConfig == null) {
                Pair<Integer,Integer> productAndVendorIds = getProductAndVendorIdsPair(_cyteriaDevice.getDeviceDescriptor());

                scanConfig = ScanConfig.getDefaultScanConfig(ScanMode.BREATHING,productAndVendorIds.first,productAndVendorIds.second);
            }

            // Copied to a final local so the anonymous callback can capture it.
            final ScanConfig finalScanConfig = scanConfig;
            // Configuration completes asynchronously, and the task is created only in onSuccess.
            // On failure the error goes to cb.onError, and any earlier scan task is left as it
            // was.
            _configurator.setConfiguration(finalScanConfig, new CyteriaDeviceTaskCallback() {
                @Override
                public void onSuccess() {
                    startScanTask(new BreathingMonitorTask(getCyteriaAPI(CyteriaScanner.this), cb));
                }

                @Override
                public void onFailed(CyteriaConnectionError e) {
                    cb.onError(e);
                }
            });


        }


    }

    /**
     * Returns true once the task is posted, not when calibration completes, and false when the
     * device is disconnected. numOfTests is passed straight to CalibrationTask.
     */
    @Override
    public boolean startCalibration(final CalibrationTask.CalibrationStatusCallback cb, int numOfTests) {

        boolean success = false;
        if(_cyteriaDevice.getStatus().isConnected()) {
            // The wrapper clears _calibrationTask before forwarding each terminal event, so
            // isCalibrating is already false inside the client's handler. A null cb is tolerated,
            // and progress events then go nowhere.
            CalibrationTask.CalibrationStatusCallback cbH =  new CalibrationTask.CalibrationStatusCallback() {
                @Override
                public void onCalibartionProgress(int progress, int total) {
                    if (cb != null) {
                        cb.onCalibartionProgress(progress, total);
                    }
                }

                @Override
                public void onCalibrationCanceled() {
                    clearCalibrationTask(CyteriaScanner.this);
                    if (cb != null) {
                        cb.onCalibrationCanceled();
                    }
                }

                @Override
                public void onCalibrationFailed(CyteriaConnectionError e) {
                    clearCalibrationTask(CyteriaScanner.this);
                    if (cb != null) {
                        cb.onCalibrationFailed(e);
                    }
                }

                @Override
                public void onCalibrationFinished(int result) {
                    clearCalibrationTask(CyteriaScanner.this);
                    if (cb != null) {
                        cb.onCalibrationFinished(result);
                    }
                }

            };
            // Assigned before posting, so isCalibrating is true as soon as this method returns.
            _calibrationTask = new CalibrationTask(_cyteriaAPI,cbH,_eventHandler,numOfTests);
            _cyteria.post(_calibrationTask);

            success = true;
        }
        return success;
    }


    /**
     * Delegates with emitFPS 0, like the two-argument pipe and raw 2D overloads.
     */
    @Override
    public void startHybridScan(CyteriaScannerCallback<HybridImageResult> cb,ScanConfig scanConfig) {
        startHybridScan(cb,scanConfig,0);
    }


    @Override
    public void startHybridScan(final CyteriaScannerCallback<HybridImageResult> cb, ScanConfig scanConfig, final int emitFPS) {

        if (_cyteriaDevice.getStatus().isConnected()) {

            if(scanConfig == null) {
                Pair<Integer,Integer> productAndVendorIds = getProductAndVendorIdsPair(_cyteriaDevice.getDeviceDescriptor());

                // The hybrid default uses ScanMode.INWALL_TARGETS, the same default as
                // startPipeScan.
                scanConfig = ScanConfig.getDefaultScanConfig(WallTypes.DRY_WALL, ScanMode.INWALL_TARGETS,productAndVendorIds.first,productAndVendorIds.second);
            }

            final ScanConfig finalScanConfig = scanConfig;
            _configurator.setConfiguration(finalScanConfig, new CyteriaDeviceTaskCallback() {
                @Override
                public void onSuccess() {
                    startScanTask(new HybridScannerTask(getCyteriaAPI(CyteriaScanner.this), cb, emitFPS));
                }

                @Override
                public void onFailed(CyteriaConnectionError e) {
                    cb.onError(e);
                }
            });

        }
    }

    @Override
    public void startKnockKnockMode(final CyteriaScannerCallback<KnockKnockResult> cb, ScanConfig scanConfig) {

        if (_cyteriaDevice.getStatus().isConnected()) {

            if(scanConfig == null) {
                Pair<Integer,Integer> productAndVendorIds = getProductAndVendorIdsPair(_cyteriaDevice.getDeviceDescriptor());

                scanConfig = ScanConfig.getDefaultScanConfig(WallTypes.DRY_WALL, ScanMode.KNOCK_KNOCK,productAndVendorIds.first,productAndVendorIds.second);
            }

            final ScanConfig finalScanConfig = scanConfig;
            _configurator.setConfiguration(finalScanConfig, new CyteriaDeviceTaskCallback() {
                @Override
                public void onSuccess() {
                    // getAlgo is read from the config that was actually applied, whether the
                    // caller's or the default.
                    startScanTask(new KnockKnockScannerTask(getCyteriaAPI(CyteriaScanner.this), cb, finalScanConfig.getAlgo()));
                }

                @Override
                public void onFailed(CyteriaConnectionError e) {
                    cb.onError(e);
                }
            });

        }
    }

    @Override
    public void startPipeScan(CyteriaScannerCallback<InwallImagingTargetResult> cb,ScanConfig scanConfig) {

        startPipeScan(cb,scanConfig,0);

    }

    @Override
    public void startRawImage2dScan(CyteriaScannerCallback<RawImageResult> cb,ScanConfig scanConfig) {
        startRawImage2dScan(cb,scanConfig,0);
    }

    /**
     * This is the only raw-image path that passes true to RawImageScannerTask, and it always uses
     * emitFPS 0. The 2D path passes false and the caller's emitFPS.
     */
    @Override
    public void startRawImage3dScan(final CyteriaScannerCallback<RawImageResult> cb, ScanConfig scanConfig) {

        if (_cyteriaDevice.getStatus().isConnected()) {

            if(scanConfig == null) {
                Pair<Integer,Integer> productAndVendorIds = getProductAndVendorIdsPair(_cyteriaDevice.getDeviceDescriptor());

                scanConfig = ScanConfig.getDefaultScanConfig(WallTypes.DRY_WALL, ScanMode.RAW3D,productAndVendorIds.first,productAndVendorIds.second);
            }

            _configurator.setConfiguration(scanConfig, new CyteriaDeviceTaskCallback() {
                @Override
                public void onSuccess() {
                    startScanTask(new RawImageScannerTask(getCyteriaAPI(CyteriaScanner.this), cb, true, 0));
                }

                @Override
                public void onFailed(CyteriaConnectionError e) {
                    cb.onError(e);
                }
            });

        }

    }

    /**
     * The order matters: the earlier task is stopped before the new one is stored and started. For
     * example, starting pipe scan and then sweep stops the pipe task before the sweep task begins.
     * The monitor is attached only while benchmarking is enabled, and the same flag is passed to
     * start.
     */
    @Override
    public void startScanTask(ICyteriaScannerTask cyteriaScannerTask) {

        if (_scannerTask != null) {
            _scannerTask.stop(); //stopping any previous running task
        }

        this._scannerTask = cyteriaScannerTask;

        if (_benchmarkEnabled) {
            _scannerTask.setBenchmarkMonitor(_benchmarkMonitor);
        }
        _scannerTask.start(_cyteria, _eventHandler, _benchmarkEnabled);
    }

    @Override
    public void startSweepMode(final CyteriaScannerCallback<SweepResult> cb, ScanConfig scanConfig) {

        if (_cyteriaDevice.getStatus().isConnected()) {

            if(scanConfig == null) {
                Pair<Integer,Integer> productAndVendorIds = getProductAndVendorIdsPair(_cyteriaDevice.getDeviceDescriptor());

                scanConfig = ScanConfig.getDefaultScanConfig(WallTypes.DRY_WALL, ScanMode.RAW2D,productAndVendorIds.first,productAndVendorIds.second);
                // This app profile is set only on the default config; a caller-supplied config is
                // applied unchanged.
                scanConfig.setAppProfile(0x10001);
            }

            _configurator.setConfiguration(scanConfig, new CyteriaDeviceTaskCallback() {
                @Override
                public void onSuccess() {
                    startScanTask(new SweepImageScannerTask(getCyteriaAPI(CyteriaScanner.this), cb));
                }

                @Override
                public void onFailed(CyteriaConnectionError e) {
                    cb.onError(e);
                }
            });

        }


    }

    /**
     * Returns true whenever a task was held, even if it had already stopped running.
     */
    @Override
    public boolean stopScan() {
        boolean success = false;
        if (_scannerTask != null) {
            _scannerTask.stop();
            success = true;
        }
        _scannerTask = null;
        return success;
    }

    @Override
    public void startPipeScan(final CyteriaScannerCallback<InwallImagingTargetResult> cb,ScanConfig scanConfig, final int emitFPS) {

        if (_cyteriaDevice.getStatus().isConnected()) {

            if(scanConfig == null) {
                Pair<Integer,Integer> productAndVendorIds = getProductAndVendorIdsPair(_cyteriaDevice.getDeviceDescriptor());

                scanConfig = ScanConfig.getDefaultScanConfig(WallTypes.DRY_WALL, ScanMode.INWALL_TARGETS,productAndVendorIds.first,productAndVendorIds.second);
            }

            _configurator.setConfiguration(scanConfig, new CyteriaDeviceTaskCallback() {
                @Override
                public void onSuccess() {
                    startScanTask(new InwallImagingTargetsScannerTask(getCyteriaAPI(CyteriaScanner.this), cb, emitFPS));
                }

                @Override
                public void onFailed(CyteriaConnectionError e) {
                    cb.onError(e);
                }
            });

        }

    }

    @Override
    public void startRawImage2dScan(final CyteriaScannerCallback<RawImageResult> cb, ScanConfig scanConfig,final int emitFPS) {

        if (_cyteriaDevice.getStatus().isConnected()) {

            if(scanConfig == null) {
                Pair<Integer,Integer> productAndVendorIds = getProductAndVendorIdsPair(_cyteriaDevice.getDeviceDescriptor());

                scanConfig = ScanConfig.getDefaultScanConfig(WallTypes.DRY_WALL, ScanMode.RAW2D,productAndVendorIds.first,productAndVendorIds.second);
            }

            _configurator.setConfiguration(scanConfig, new CyteriaDeviceTaskCallback() {
                @Override
                public void onSuccess() {
                    startScanTask(new RawImageScannerTask(getCyteriaAPI(CyteriaScanner.this), cb, false, emitFPS));
                }

                @Override
                public void onFailed(CyteriaConnectionError e) {
                    cb.onError(e);
                }
            });

        }

    }

    /**
     * Takes effect at the next startScanTask.
     */
    @Override
    public void enableBenchmark(boolean enable) {
        this._benchmarkEnabled = enable;
    }

    @Override
    public boolean isCalibrating() {

        return _calibrationTask != null;
    }


    /**
     * Stored only; it reaches a task when startScanTask runs with benchmarking enabled.
     */
    @Override
    public void setBenchmarkMonitor(IBenchmarkMonitor monitorTBD) {
        this._benchmarkMonitor = monitorTBD;
    }
}
