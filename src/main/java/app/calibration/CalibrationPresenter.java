/*
 * Runs one calibration for the dialog and turns scanner events into view updates and analytics.
 * startCalibration resets counters, pushes a scan configuration and starts the scanner with this
 * object as its status callback; the onCalibration* methods then update the view and forward to an
 * optional outside callback. With debug signal recording on, a SignalRecorder is made per run,
 * stopped on finish, failure or cancel, then tagged and uploaded, saved or discarded from the save
 * dialog. Each analytics start/stop pair keeps a session field that the stop side reads and
 * clears.
 */
package app.calibration;

import android.content.DialogInterface;
import android.os.Build;

import androidx.fragment.app.FragmentActivity;

import com.ixlanor.ai.sdk.cyteria.SensorType;
import com.ixlanor.ai.sdk.cyteria.Cyteria;
import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;
import com.ixlanor.ai.sdk.cyteria.configuration.ScanConfig;
import com.ixlanor.ai.sdk.cyteria.events.CyteriaEvent;
import com.ixlanor.ai.sdk.cyteria.scan.CalibrationTask;

import app.analytics.AnalyticsLogger;
import app.analytics.WallConfig;
import app.base.BasePresenter;
import app.device.CyteriaManager;
import app.device.CalibrationStatusAdapter;
import app.device.CyteriaManager2;
import app.device.CyteriaStateAdapter;
import app.listeners.MainFlowController;
import app.scan.ScanMode2;
import app.recording.DeviceLinkManager;
import app.recording.RecorderSession;
import app.recording.SignalRecorder;
import app.recording.dialogs.BatchDetails;
import app.settings.prefs.DebugSettings;
import app.settings.prefs.ScanSettings;
import app.carrier.CarrierInfo;

public final class CalibrationPresenter extends BasePresenter<CalibrationContract.CalibrationView> implements CalibrationContract {

    /**
     * Number of progress callbacks since the last startCalibration; logCalibrationStopped reports
     * it as frames_counter.
     */
    public int frameCount;
    /**
     * Grows once when a streak of status -2 frames begins and again when that streak reaches 22;
     * zero at finish selects the clean-calibration event.
     */
    public int noMovementCount;
    /**
     * Length of the current run of status -2 frames; any other status resets it to 0.
     */
    public int consecutiveFrames;
    /**
     * Optional outside listener; every status method null-checks it before forwarding.
     */
    public final CalibrationTask.CalibrationStatusCallback statusCallback;
    public final DebugSettings debugSettings;
    public final DeviceLinkManager prefs;
    public final AnalyticsLogger eventLogger;
    public final ConnectionListener connectionListener;
    public final CyteriaManager cyteria;
    public CarrierInfo tooltipSession;
    public final ScanSettings wallSelection;
    public final RecorderSession storage;
    /**
     * Recorder for the current run, set by startCalibration only when signal recording is enabled
     * and cleared by saveRecordingOffline and discardRecording; whether it is null decides if
     * finish and cancel go through the recorder.
     */
    public SignalRecorder uploader;
    public final MainFlowController navigator;
    /**
     * Last of "Cancelled", "Failed" or "Finished", reported by logCalibrationStopped.
     */
    public String stopReason;
    /**
     * Set when a recording starts in startCalibration; read and cleared by logRecordingStop.
     */
    public WallConfig recordingSession;
    /**
     * Set by logCalibrationStarted; read and cleared by logCalibrationStopped.
     */
    public WallConfig calibrationSession;

    /**
     * Cancels the calibration when the device disconnects or a connection attempt fails; it is
     * registered only between onStart and onStop.
     */
    public final class ConnectionListener extends CyteriaStateAdapter {
        @Override
        public void onCyteriaDisconnected(SensorType sensorType) {
            CalibrationPresenter.this.cancelCalibration();
        }

        @Override
        public void onCyteriaConnectionFailed(CyteriaConnectionError error) {
            CalibrationPresenter.this.cancelCalibration();
        }
    }

    public CalibrationPresenter(CalibrationDialogFragment view, CyteriaManager cyteria, ScanSettings wallSelection, RecorderSession storage, CalibrationStatusAdapter calibrationStatusHandler, MainFlowController navigator, DeviceLinkManager prefs, AnalyticsLogger eventLogger, DebugSettings debugSettings) {
        super(view);
        this.wallSelection = wallSelection;
        this.storage = storage;
        this.cyteria = cyteria;
        this.statusCallback = calibrationStatusHandler;
        this.navigator = navigator;
        this.connectionListener = new ConnectionListener();
        this.eventLogger = eventLogger;
        this.prefs = prefs;
        this.debugSettings = debugSettings;
    }

    /**
     * Paired with onStop so connection loss cancels a calibration only while the presenter is
     * started.
     */
    @Override
    public void onStart() {
        ((CyteriaManager2) this.cyteria).addStateListener(this.connectionListener);
    }

    @Override
    public void onStop() {
        ((CyteriaManager2) this.cyteria).removeStateListener(this.connectionListener);
    }

    @Override
    public void startCalibration() {
        // Counters start from zero each run, so movement stats and the frame count describe only
        // this calibration.
        this.consecutiveFrames = 0;
        this.noMovementCount = 0;
        this.frameCount = 0;
        getSensorType();
        int fpsLimitation = this.debugSettings.getFpsLimitation();
        CyteriaManager2 manager = (CyteriaManager2) this.cyteria;
        // Without a connected device nothing is configured or started, and the view gets
        // showNotConnected instead.
        if (manager.isDeviceConnected()) {
            this.view.showFinished();
            ScanSettings scanSettings = manager.scanSettingsStore;
            ScanConfig config = manager.createScanConfig(scanSettings.getScanMode(), scanSettings.getWallType(), true);
            // The configuration callback ignores both outcomes, so the scanner start below goes
            // ahead whether or not configuration succeeds.
            manager.cyteria.getCyteriaConfigurator().setConfiguration(config, new ConfigCallback());

            // The recorder is created and enabled before the scanner starts; recordingSession's
            // timestamp is the start time that logRecordingStop later subtracts from.
            if (this.debugSettings.isSignalRecEnabled()) {
                String serialNumber = manager.getSerialNumber2();
                this.uploader = new SignalRecorder(this.storage.context, serialNumber, this.storage);
                this.uploader.enableRecording(null);
                String scanModeString = this.wallSelection.getScanMode().name();
                String wallTypeString = this.wallSelection.getWallType().name();
                this.recordingSession = new WallConfig(scanModeString, wallTypeString, System.currentTimeMillis());
                Long timestamp = this.recordingSession.timestamp;
                this.eventLogger.handleEvent(new CyteriaEvent.Builder().setName("onUIRecordingStarting").addExtra("scan_type", "Calibration").addExtra("wall_type", wallTypeString).addExtra("deep_scan", this.recordingSession.isLathAndPlaster).addExtra("start_time_mili_sec", (double) timestamp.longValue()).build());
            }
            manager.getScanner().startCalibration(this, fpsLimitation);
            return;
        }
        this.view.showNotConnected();
    }

    @Override
    public void cancelCalibration() {
        this.stopReason = "Cancelled";
        CyteriaManager2 manager = (CyteriaManager2) this.cyteria;
        if (manager.getScanner() == null || !manager.getScanner().cancelCalibration()) {
            onCalibrationCanceled();
        }
    }

    @Override
    public void stopScan() {
        CyteriaManager2 manager = (CyteriaManager2) this.cyteria;
        if (manager.getScanner() != null) {
            manager.getScanner().stopScan();
        }
    }

    @Override
    public void reset() {
        this.navigator.openTutorialSettings(2);
    }

    @Override
    public void cancelIfCalibrating() {
        CyteriaManager2 manager = (CyteriaManager2) this.cyteria;
        if (manager.getScanner() != null && manager.getScanner().isCalibrating()) {
            cancelCalibration();
        }
    }

    @Override
    public void logCalibrationStarted(FragmentActivity activity) {
        // A null activity skips logging and leaves calibrationSession null, so the matching
        // logCalibrationStopped logs nothing.
        if (activity != null) {
            ScanMode2 scanMode = this.wallSelection.getScanMode();
            String scanString = "PanIdle";
            // KNOCK_KNOCK is logged with the literal "PanIdle" label; other modes use their
            // localized name resource, so that label follows the activity's locale.
            if (scanMode != ScanMode2.KNOCK_KNOCK) {
                scanString = activity.getString(scanMode.nameResId);
            }
            String wallTypeString = this.wallSelection.getWallType().getFriendlyName();
            this.calibrationSession = new WallConfig(scanString, wallTypeString, System.currentTimeMillis());
            this.eventLogger.handleEvent(new CyteriaEvent.Builder().setName("onUICalibrationStarting").addExtra("scan_type", "Calibration").addExtra("wall_type", wallTypeString).addExtra("deep_scan", this.calibrationSession.isLathAndPlaster).addExtra("start_time_mili_sec", (double) this.calibrationSession.timestamp.longValue()).build());
        }
    }

    @Override
    public void logCalibrationStopped() {
        if (this.calibrationSession != null) {
            String wallTypeString = this.calibrationSession.wallType;
            boolean isDeepScan = this.calibrationSession.isLathAndPlaster;
            Long startTime = this.calibrationSession.timestamp;
            this.eventLogger.handleEvent(new CyteriaEvent.Builder().setName("onUICalibrationStopping").addExtra("scan_type", "Calibration").addExtra("wall_type", wallTypeString).addExtra("deep_scan", isDeepScan).addExtra("start_time_mili_sec", (double) startTime.longValue()).addExtra("total_time_mili_sec", System.currentTimeMillis() - startTime.longValue()).addExtra("frames_counter", this.frameCount).addExtra("reason", this.stopReason).build());
        }
        // Cleared even when nothing was logged, so repeated stop calls log at most once per start.
        this.calibrationSession = null;
    }

    @Override
    public boolean isCalibrating() {
        // Unlike cancelIfCalibrating, this assumes a scanner is present.
        return ((CyteriaManager2) this.cyteria).getScanner().isCalibrating();
    }

    @Override
    public void uploadRecording(int reqId, String comment, String sessionId) {
        this.uploader.tagRecording("Comments", comment);
        addLocationMetadata();
        addDeviceMetadata();
        this.uploader.renameLastRecording(this.wallSelection.getScanMode().nameResId, sessionId, new RecordingUploadCallback(this, reqId));
    }

    @Override
    public void saveRecordingOffline(int reqId, String comment, String sessionId) {
        this.uploader.tagRecording("Comments", comment);
        addLocationMetadata();
        addDeviceMetadata();
        this.uploader.renameLastRecording(this.wallSelection.getScanMode().nameResId, sessionId, new RecordingStopCallback(this, reqId));
        // After the hand-off the recorder reference is dropped, so a later discardRecording does
        // nothing and finish or cancel skip recorder handling.
        this.uploader = null;
    }

    @Override
    public void startTooltip() {
        // Only one tooltip session at a time: repeated starts before stopTooltip keep the first
        // start time.
        if (this.tooltipSession == null) {
            Long startTime = System.currentTimeMillis();
            this.tooltipSession = new CarrierInfo(5, "Calibration", startTime);
            this.eventLogger.handleEvent(new CyteriaEvent.Builder().setName("onUITooltipStarting").addExtra("tooltip_name", "Calibration").addExtra("start_time_mili_sec", (double) startTime.longValue()).build());
        }
    }

    @Override
    public void stopTooltip() {
        long videoDuration = this.view.getScanDuration();
        // Nothing is logged unless the view reports a positive video duration, which also keeps
        // the percentage division away from zero. Example: 3000 ms elapsed over a 12000 ms video
        // gives (3000 / 12000) * 100 = 25.
        if (this.tooltipSession != null && videoDuration > 0) {
            String tooltipType = (String) this.tooltipSession.first;
            Long startTime = (Long) this.tooltipSession.second;
            Long endTime = System.currentTimeMillis();
            this.eventLogger.handleEvent(new CyteriaEvent.Builder().setName("onUITooltipStopping").addExtra("tooltip_name", tooltipType).addExtra("start_time_mili_sec", (double) startTime.longValue()).addExtra("total_time_mili_sec", (double) (endTime - startTime.longValue())).addExtra("video_percentage", (long) ((((double) (endTime - startTime.longValue())) / ((double) videoDuration)) * 100.0d)).build());
        }
        // Cleared in every case, so the next startTooltip opens a fresh session.
        this.tooltipSession = null;
    }

    @Override
    public int getFrameCount() {
        return this.frameCount;
    }

    /**
     * Picks the cancelled or disconnected view state by the current connection, then forwards the
     * cancel to statusCallback.
     */
    public void reportCalibrationCanceled() {
        if (((CyteriaManager2) this.cyteria).isDeviceConnected()) {
            this.view.onCalibrationCanceled();
        } else {
            this.view.showDisconnected();
        }
        if (this.statusCallback != null) {
            this.statusCallback.onCalibrationCanceled();
        }
    }

    /**
     * Logs the recording stop from recordingSession with its elapsed time, then clears the session
     * so the stop is logged once.
     */
    public static void logRecordingStop(CalibrationPresenter presenter) {
        WallConfig recordingSession = presenter.recordingSession;
        if (recordingSession != null) {
            String scanMode = recordingSession.wallType;
            long totalTime = System.currentTimeMillis() - recordingSession.timestamp;
            presenter.eventLogger.handleEvent(new CyteriaEvent.Builder().setName("onUIRecordingStopping").addExtra("scan_type", "Calibration").addExtra("wall_type", scanMode).addExtra("deep_scan", recordingSession.isLathAndPlaster).addExtra("start_time_mili_sec", (double) recordingSession.timestamp.longValue()).addExtra("total_time_mili_sec", totalTime).build());
        }
        presenter.recordingSession = null;
    }

    @Override
    public void onCalibartionProgress(int statusCode, int score) {
        // Every callback counts as a frame, whatever its status.
        this.frameCount++;
        if (statusCode != -2) {
            this.consecutiveFrames = 0;
            this.view.resetProgress();
        } else {
            this.consecutiveFrames++;
            // Trace for a streak of -2 frames: frame 1 raises noMovementCount to 1 and shows the
            // movement warning, frames 2 to 21 keep warning, frame 22 raises it to 2 and shows
            // no-movement, and frames 23 and later warn again.
            if (this.consecutiveFrames == 22) {
                this.noMovementCount++;
                this.view.showNoMovement();
            } else {
                if (this.consecutiveFrames == 1) {
                    this.noMovementCount++;
                }
                this.view.showMovementWarning();
            }
        }
        // The score is forwarded to the view on every frame, after the status-driven view call.
        this.view.setProgress(score);
        if (this.statusCallback != null) {
            this.statusCallback.onCalibartionProgress(statusCode, score);
        }
    }

    @Override
    public void onCalibrationFailed(CyteriaConnectionError error) {
        this.stopReason = "Failed";
        if (this.uploader != null) {
            this.uploader.disableRecording(new RecorderStartAction(this, "Calib", 102, null));
        }
        if (this.statusCallback != null) {
            this.statusCallback.onCalibrationFailed(error);
        }
    }

    @Override
    public void onCalibrationFinished(int statusCode) {
        this.stopReason = "Finished";
        // The event name is chosen by whether any no-movement streak occurred; its value is the
        // streak length at the moment of finishing.
        this.eventLogger.handleEvent(new CyteriaEvent.Builder().setName(this.noMovementCount == 0 ? "onCleanCalibration" : "onNoMovementCalibration").addExtra("value", this.consecutiveFrames).build());
        if (this.statusCallback != null) {
            this.statusCallback.onCalibrationFinished(statusCode);
        }
        if (this.uploader != null) {
            this.uploader.disableRecording(new RecorderStartAction(this, "Calib", 101, null));
        }
        // With a recording pending, showStartState is skipped here.
        if (this.debugSettings.isSignalRecEnabled() && this.uploader != null) {
            return;
        }
        this.view.showStartState();
    }

    @Override
    public void onCalibrationCanceled() {
        this.stopReason = "Cancelled";
        // With no recording pending the cancel is reported at once; otherwise the recorder is
        // stopped under the "CalibCNCL" tag and reportCalibrationCanceled is not called here.
        if (!this.debugSettings.isSignalRecEnabled() || this.uploader == null) {
            reportCalibrationCanceled();
        } else {
            this.uploader.disableRecording(new RecorderStartAction(this, "CalibCNCL", 102, new CancelCallback() {
            }));
        }
    }

    @Override
    public SensorType getSensorType() {
        CyteriaManager cyteria = this.cyteria;
        if (cyteria != null && ((CyteriaManager2) cyteria).getDeviceDescriptor2() != null && ((CyteriaManager2) cyteria).getDeviceDescriptor2().getSensorType() != null) {
            return ((CyteriaManager2) cyteria).getDeviceDescriptor2().getSensorType();
        }
        return SensorType.USB;
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        // Opens the info dialog for this screen through the navigator and attaches the listener to
        // the dialog it returns.
        this.navigator.showInfoDialog(null, "Calibration Screen").dismissListener = dismissListener;
    }

    @Override
    public void discardRecording() {
        if (this.uploader != null) {
            this.uploader.tagRecording("Comments", "Discarded");
            this.uploader.discardLastRecording(new RecordingCallback());
            this.uploader = null;
        }
    }

    /**
     * Tags the recording with phone, app, SDK and device details. Example: an app version
     * "2.3.1_beta" gives App_Version "2.3.1" and App_Sub_Version "beta"; "2.3.1" with no
     * underscore keeps "Unknown" as the sub-version.
     */
    public void addDeviceMetadata() {
        String androidVersion = Build.VERSION.RELEASE + "";
        String phoneManufacturer = Build.MANUFACTURER;
        String phoneModel = Build.MODEL;
        CalibrationContract.CalibrationView view = this.view;
        String appVersion = view.getAppVersion();
        String appVersionClean = appVersion.split("_")[0];
        String appSubVersion = "Unknown";
        if (appVersion.length() > appVersionClean.length()) {
            appSubVersion = appVersion.substring(appVersionClean.length() + 1);
        }
        String appBuildNumber = view.getVersionCode();

        CyteriaManager2 manager = (CyteriaManager2) this.cyteria;
        String sdkVersion = Cyteria.getCyteriaAndroidSdkVersionStr();
        String libVersion = Cyteria.getCyteriaLibVersionStr();
        String deviceSerial = "Not available";
        // A null or empty library version is tagged "Not available"; otherwise surrounding
        // whitespace is trimmed.
        if (libVersion == null || libVersion.isEmpty()) {
            libVersion = "Not available";
        } else {
            libVersion = libVersion.trim();
        }
        String deviceName;
        // Three cases: disconnected tags both name and serial as disconnected; connected with no
        // serial gives an empty name and keeps "Not available"; otherwise product name (empty if
        // no descriptor) and the serial.
        if (manager.isDeviceConnected()) {
            String serialNumber = manager.getSerialNumber2();
            if (serialNumber == null) {
                deviceName = "";
            } else {
                deviceName = manager.getDeviceDescriptor2() != null ? manager.getDeviceDescriptor2().getProductName() : "";
                deviceSerial = serialNumber;
            }
        } else {
            deviceName = "The device is disconnected";
            deviceSerial = "The device is disconnected";
        }
        this.uploader.tagRecording("App_Version", appVersionClean);
        this.uploader.tagRecording("App_Sub_Version", appSubVersion);
        this.uploader.tagRecording("Version_Code", appBuildNumber);
        this.uploader.tagRecording("SDK_Version", sdkVersion);
        this.uploader.tagRecording("Lib_Version", libVersion);
        this.uploader.tagRecording("Serial_Number", deviceSerial);
        this.uploader.tagRecording("Device_Name", deviceName);
        this.uploader.tagRecording("OS_Version", androidVersion);
        this.uploader.tagRecording("Phone_Brand", phoneManufacturer);
        this.uploader.tagRecording("Phone_Model", phoneModel);
        this.uploader.tagRecording("Recorder_Name", "");
    }

    public void addLocationMetadata() {
        // Location tags are added only when batch recording is enabled and batch data exists;
        // otherwise the recording gets none of them.
        BatchDetails batch = null;
        if (this.debugSettings.isBathRecEnabled()) {
            batch = this.debugSettings.getBatchRecData();
        }
        if (batch != null) {
            this.uploader.tagRecording("Location_Name", batch.notes);
            this.uploader.tagRecording("Address", batch.type);
            this.uploader.tagRecording("City", batch.description);
            this.uploader.tagRecording("Country", batch.name);
            this.uploader.tagRecording("Location", batch.owner);
            this.uploader.tagRecording("Coordinates", batch.label);
        }
    }

    /**
     * Has no methods; an empty anonymous instance is passed to RecorderStartAction on the cancel
     * path.
     */
    public interface CancelCallback {
    }
}
