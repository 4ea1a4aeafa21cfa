/*
 * Drives a calibration screen: it starts calibration on the device scanner, takes the scanner's
 * progress, finish, fail and cancel callbacks, and turns them into view updates and analytics
 * events. When signal recording is enabled in the debug settings, showFailure opens a
 * SignalRecorder before calibration starts, the end callbacks close it, and showStatus,
 * showMessage and showSuccess then tag, rename, upload or discard it through this package's
 * callback classes. The mutable fields carry state between calls. Counters are reset when a
 * calibration starts and read when it ends, and session objects hold start times for the stop
 * events and are cleared once logged. After a calibration, hideProgress also sends the device
 * serial and model to a Moosend subscriber record, until one update has succeeded.
 */
package app.calibration2;

import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;

import com.ai.t.network.NetworkCallback;
import com.ai.t.network.NetworkManager;
import com.ai.t.network.RestError;
import com.ai.t.network.RestRequest;
import com.ai.t.network.RestResponse;
import com.ixlanor.ai.sdk.cyteria.ICyteriaDevice;
import com.ixlanor.ai.sdk.cyteria.SensorType;
import com.ixlanor.ai.sdk.cyteria.Cyteria;
import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;
import com.ixlanor.ai.sdk.cyteria.configuration.ScanConfig;
import com.ixlanor.ai.sdk.cyteria.events.CyteriaEvent;
import com.ixlanor.ai.sdk.cyteria.scan.CalibrationTask;
import com.cyteria.ixlanor.ai.plumbing.net.entities.MoosendResponse;
import com.cyteria.ixlanor.ai.plumbing.net.entities.MoosendSubscriber;
import com.cyteria.ixlanor.ai.plumbing.user.ErrorCheckingCallback;
import com.cyteria.ixlanor.ai.plumbing.user.MoosendCallback;
import com.cyteria.ixlanor.ai.plumbing.user.UserService;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.analytics.AnalyticsLogger;
import app.analytics.WallConfig;
import app.base.BasePresenter;
import app.carrier.CarrierInfo;
import app.device.CyteriaManager;
import app.device.CyteriaManager2;
import app.device.CyteriaStateAdapter;
import app.listeners.MainFlowController;
import app.auth.AuthRetryCallbacks;
import app.recording.DeviceLinkManager;
import app.recording.RecorderSession;
import app.recording.SignalRecorder;
import app.scan.ScanMode2;
import app.settings.prefs.AppSettings;
import app.settings.prefs.DebugSettings;
import app.settings.prefs.ScanSettings;
import app.util.AmazonPopupState;
import app.recording.dialogs.BatchDetails;

/**
 * Presentation logic for the Calibration feature.
 */
public final class CalibrationPresenter2 extends BasePresenter<CalibrationView.CalibrationViewListener> implements CalibrationView {

    public final CyteriaManager cyteriaController;
    public final CalibrationTask.CalibrationStatusCallback statusCallback;
    public final UserService userService;
    public final MainFlowController navigator;
    public final ScanSettings calibrationSetup;
    public final RecorderSession uploadConfig;
    public final ConnectionListener connectionListener;
    public final AnalyticsLogger eventLogger;
    public final DeviceLinkManager uploader;
    public final DebugSettings featureFlags;
    public final AppSettings userSettings;
    /**
     * Open calibration analytics session, or null. showFragment sets it, and
     * showCalibrationStarted reads it for the stop event and then clears it.
     */
    public WallConfig calibrationSession;
    /**
     * Open recording analytics session, or null. showFailure sets it when recording starts, and
     * logRecordingStopped consumes it.
     */
    public WallConfig recordingSession;
    /**
     * Number of consecutive progress callbacks with status -2. Any other status resets it to 0.
     */
    public int noMovementStreak;
    /**
     * Number of no-movement episodes in the current calibration. A streak adds 1 when it starts
     * and 1 more if it reaches 22. onCalibrationFinished reads it to choose the clean or
     * no-movement event.
     */
    public int noMovementEvents;
    /**
     * Open tooltip session, or null. Its first value is the tooltip name and its second is the
     * start time in milliseconds.
     */
    public CarrierInfo tooltipSession;
    /**
     * Why the last calibration ended ("Cancelled", "Failed" or "Finished"), set by the end
     * callbacks and reported in the calibration stop event.
     */
    public String stopReason;
    /**
     * Progress callbacks received since showFailure last reset it. getStep returns it and the stop
     * event reports it.
     */
    public int frameCount;
    /**
     * Recorder of the current calibration, or null when signal recording is off or the recording
     * has already been handed on. The recording callbacks read and clear it.
     */
    public SignalRecorder uploadSession;

    public CalibrationPresenter2(WirelessCalibrationFragment view, CyteriaManager cyteriaController,
                                 ScanSettings scanSettings, RecorderSession uploader,
                                 CalibrationTask.CalibrationStatusCallback statusCallback,
                                 MainFlowController navigator, DeviceLinkManager uploadManager,
                                 AnalyticsLogger eventTracker, DebugSettings debugSettings,
                                 AppSettings appPreferences, UserService userService) {
        super(view);
        calibrationSetup = scanSettings;
        uploadConfig = uploader;
        this.cyteriaController = cyteriaController;
        this.statusCallback = statusCallback;
        this.navigator = navigator;
        // The presenter creates its own listener; onStart registers it and onStop removes it.
        connectionListener = new ConnectionListener();
        eventLogger = eventTracker;
        this.uploader = uploadManager;
        featureFlags = debugSettings;
        userSettings = appPreferences;
        this.userService = userService;
    }

    /**
     * Static so that RecordingCompletionCallback can call it with the presenter. It reports the
     * time since recordingSession started, in milliseconds.
     */
    public static void logRecordingStopped(CalibrationPresenter2 presenter) {
        if (presenter.recordingSession != null) {
            final String wallType = presenter.recordingSession.wallType;
            final Long timestamp = presenter.recordingSession.timestamp;
            final long duration = System.currentTimeMillis() - timestamp;
            final CyteriaEvent event = new CyteriaEvent.Builder()
                    .setName("onUIRecordingStopping")
                    .addExtra("scan_type", "Calibration")
                    .addExtra("wall_type", wallType)
                    .addExtra("deep_scan", presenter.recordingSession.isLathAndPlaster)
                    .addExtra("start_time_mili_sec", timestamp.doubleValue())
                    .addExtra("total_time_mili_sec", duration)
                    .build();
            presenter.eventLogger.handleEvent(event);
        }
        // Cleared on every call, so when onComplete and onStateChanged both reach this method,
        // only the first one logs an event.
        presenter.recordingSession = null;
    }

    @Override
    public void showCalibrationStarted() {
        if (calibrationSession != null) {
            final String wallType = calibrationSession.wallType;
            final boolean isLathAndPlaster = calibrationSession.isLathAndPlaster;
            final Long timestamp = calibrationSession.timestamp;
            final long duration = System.currentTimeMillis() - timestamp;
            final CyteriaEvent event = new CyteriaEvent.Builder()
                    .setName("onUICalibrationStopping")
                    .addExtra("scan_type", "Calibration")
                    .addExtra("wall_type", wallType)
                    .addExtra("deep_scan", isLathAndPlaster)
                    .addExtra("start_time_mili_sec", timestamp.doubleValue())
                    .addExtra("total_time_mili_sec", duration)
                    .addExtra("frames_counter", frameCount)
                    .addExtra("reason", stopReason)
                    .build();
            eventLogger.handleEvent(event);
        }
        calibrationSession = null;
    }

    @Override
    public void showFragment(final androidx.fragment.app.FragmentActivity parent) {
        if (parent != null) {
            final ScanSettings calibrationSetup = this.calibrationSetup;
            final ScanMode2 scanMode = calibrationSetup.getScanMode();
            // KNOCK_KNOCK has no name resource lookup here and is reported as "PanIdle"; every
            // other mode uses its localized name.
            String birdName = scanMode != ScanMode2.KNOCK_KNOCK ? parent.getString(scanMode.nameResId) : "PanIdle";
            final String wallType = calibrationSetup.getWallType().getFriendlyName();
            final long timestamp = System.currentTimeMillis();
            // With a null parent no session is opened, so the later stop event is skipped.
            calibrationSession = new WallConfig(birdName, wallType, timestamp);
            final CyteriaEvent event = new CyteriaEvent.Builder()
                    .setName("onUICalibrationStarting")
                    .addExtra("scan_type", "Calibration")
                    .addExtra("wall_type", wallType)
                    .addExtra("deep_scan", calibrationSession.isLathAndPlaster)
                    .addExtra("start_time_mili_sec", (double) timestamp)
                    .build();
            eventLogger.handleEvent(event);
        }
    }

    @Override
    public void showStatus(int type, String tag, String file) {
        // Needs a non-null uploadSession. It writes the comment and the device metadata before the
        // rename, so the tags go with the renamed recording.
        uploadSession.tagRecording("Comments", buildCommentText(type, tag));
        sendDeviceInfo();
        uploadSession.renameLastRecording(calibrationSetup.getScanMode().nameResId, file, new CalibrationRecordingCallback(this, type));
        // Cleared right away because CalibrationRecordingCallback does not use the recorder.
        // Compare showMessage, which must keep it for the upload.
        uploadSession = null;
    }

    @Override
    public int getStep() {
        return frameCount;
    }

    @Override
    public void dismiss() {
        final CyteriaManager2 cyteriaController = (CyteriaManager2) this.cyteriaController;
        // Cancels only a calibration that is running. With no scanner or an idle scanner,
        // dismissing does nothing.
        if (cyteriaController.getScanner() != null && cyteriaController.getScanner().isCalibrating()) {
            cancelCalibration();
        }
    }

    @Override
    public void showIntro() {
        final CyteriaManager2 cyteriaController = (CyteriaManager2) this.cyteriaController;
        if (cyteriaController.getScanner() != null) {
            cyteriaController.getScanner().stopScan();
        }
    }

    @Override
    public void onCalibartionProgress(int progressStatus, int percentage) {
        frameCount++;
        CalibrationView.CalibrationViewListener view = this.view;
        // Status -2 counts as no movement. Example: 22 calls in a row with -2 give
        // hideInstructions on calls 1 to 21 and showFinalStep on call 22, and noMovementEvents
        // grows by 2 (at calls 1 and 22). A 23rd call goes back to hideInstructions.
        if (progressStatus == -2) {
            noMovementStreak++;
            if (noMovementStreak == 22) {
                noMovementEvents++;
                view.showFinalStep();
            } else {
                if (noMovementStreak == 1) {
                    noMovementEvents++;
                }
                view.hideInstructions();
            }
        } else {
            // Any movement status ends the streak, so the next -2 starts a new episode.
            noMovementStreak = 0;
            view.showResults();
        }
        view.setProgress(percentage);
        // The outer status callback receives every progress update after the view does.
        CalibrationTask.CalibrationStatusCallback callback = statusCallback;
        if (callback != null) {
            callback.onCalibartionProgress(progressStatus, percentage);
        }
    }

    @Override
    public boolean isCalibrating() {
        return ((CyteriaManager2) cyteriaController).getScanner().isCalibrating();
    }

    @Override
    public void cancelCalibration() {
        stopReason = "Cancelled";
        boolean canceled = false;
        final CyteriaManager2 cyteriaController = (CyteriaManager2) this.cyteriaController;
        // If there is no scanner, or the scanner reports that it did not cancel, the presenter
        // runs its own cancel path so the view still learns of the cancellation. If the scanner
        // accepts, nothing more is done here.
        if (cyteriaController.getScanner() != null && cyteriaController.getScanner().cancelCalibration()) {
            canceled = true;
        }
        if (!canceled) {
            onCalibrationCanceled();
        }
    }

    @Override
    public void onCalibrationCanceled() {
        stopReason = "Cancelled";
        // Without an active recording the cancellation is reported at once. Otherwise it waits
        // until the recording is closed.
        if (!featureFlags.isSignalRecEnabled() || uploadSession == null) {
            notifyCanceled();
            return;
        }
        // The non-null CompletionAction makes RecordingCompletionCallback call notifyCanceled once
        // the recorder reports back. Code 102 marks the canceled or failed outcome.
        uploadSession.disableRecording(new RecordingCompletionCallback(this, "CalibCNCL", 102, new CompletionAction() {
        }));
    }

    @Override
    public void onCalibrationFailed(CyteriaConnectionError error) {
        stopReason = "Failed";
        if (uploadSession != null) {
            // The action is null, so closing this recording does not also report a cancellation.
            // The failure goes straight to the status callback below.
            uploadSession.disableRecording(new RecordingCompletionCallback(this, "Calib", 102, null));
        }
        if (statusCallback != null) {
            statusCallback.onCalibrationFailed(error);
        }
    }

    @Override
    public void onCalibrationFinished(int calibrationIndication) {
        stopReason = "Finished";
        userSettings.cachedFlag = Boolean.TRUE;
        // Example: with no no-movement episode the event is onCleanCalibration; after any episode
        // it is onNoMovementCalibration. Its value is the streak length at finish time.
        final String eventName = noMovementEvents == 0 ? "onCleanCalibration" : "onNoMovementCalibration";
        final CyteriaEvent event = new CyteriaEvent.Builder()
                .setName(eventName)
                .addExtra("value", noMovementStreak)
                .build();
        eventLogger.handleEvent(event);
        if (statusCallback != null) {
            statusCallback.onCalibrationFinished(calibrationIndication);
        }
        if (uploadSession != null) {
            uploadSession.disableRecording(new RecordingCompletionCallback(this, "Calib", 101, null));
        }
        // Without a recording the flow advances now. Otherwise CalibrationRecordingCallback or
        // StreamUploadRecordingCallback advances it with stage 101 once the recording has been
        // renamed.
        if (!featureFlags.isSignalRecEnabled() || uploadSession == null) {
            view.advanceStep();
        }
    }

    /**
     * Runs the Moosend subscriber update until one update has succeeded. After that it only
     * proceeds. Every path ends in navigator.dismissScanDialogs(), whether the network call succeeds or
     * fails.
     */
    @Override
    public void hideProgress() {
        // The flag is written only when an update succeeds in updateMoosendUser. Until then, every
        // call tries again.
        if (!userSettings.preferences.getBoolean("COMPLETED_AT_LEAST_ONE_CALIBRATION", false)) {
            final String userId = userSettings.preferences.getString("PREFS_MOOSEND_USER_ID", "");
            // With no stored subscriber id, the id is first looked up by the user's email. If one
            // is stored, the update is sent directly.
            if (userId.isEmpty()) {
                final NetworkCallback<MoosendResponse> onCreatedApiResponse = new NetworkCallback<MoosendResponse>() {
                    @Override
                    public boolean onNetError(final RestError aNetError) {
                        // If the lookup fails, no update is attempted, but the scan dialogs are
                        // still dismissed.
                        navigator.dismissScanDialogs();
                        return false;
                    }

                    @Override
                    public boolean onNetFinished(final RestResponse<MoosendResponse> aRestResponse) {
                        // Stores the id from the lookup result so that later calls skip the
                        // lookup, then sends the update with it.
                        final String id = aRestResponse.getResponseObj().component3().getId();
                        userSettings.preferences.edit().putString("PREFS_MOOSEND_USER_ID", id).apply();
                        updateMoosendUser(aRestResponse.getResponseObj().component3().getId());
                        return false;
                    }
                };
                final String email = userService.publicState.getValue().registrationInfo.getEmail();
                final MoosendCallback callback = new MoosendCallback(onCreatedApiResponse);
                final RestRequest request = RestRequest.createRequestBuilder(MoosendResponse.class)
                        .setHttpMethod("GET")
                        .setBaseUrl(UserService.getMoosendBaseUrl())
                        .setResUrl("subscribers/YOUR_MOOSEND_LIST_ID/view.json?apiKey=YOUR_MOOSEND_API_KEY")
                        .addParam("Email", email)
                        .addCallback(callback)
                        .build();
                NetworkManager.getInstance().sendRequestAsync(request);

            } else {
                updateMoosendUser(userId);
            }

        } else {
            navigator.dismissScanDialogs();
        }
    }

    /**
     * Sends the device serial and model as custom fields. An unknown value is left empty: with no
     * serial the field is "Cyteria SN=".
     */
    public void updateMoosendUser(final String userId) {
        final CyteriaManager2 cyteriaController = (CyteriaManager2) this.cyteriaController;
        // Example: serial "A12" and product name "X" give the custom fields "Cyteria SN=A12" and
        // "Cyteria Model=X". With no device descriptor the second field is "Cyteria Model=".
        final String wlbtSN = "Cyteria SN=" + (cyteriaController.getSerialNumber2() != null ? cyteriaController.getSerialNumber2() : "");
        final Cyteria cyteria = cyteriaController.cyteria;
        String model = "";
        if (cyteria != null) {
            final ICyteriaDevice cyteriaDevice = cyteria.getCyteriaDevice();
            // The model is read only when the Cyteria instance, its device and its descriptor are
            // all present.
            if (cyteriaDevice != null && cyteriaDevice.getDeviceDescriptor() != null) {
                model = cyteriaController.cyteria.getCyteriaDevice().getDeviceDescriptor().getProductName();
            }
        }
        final String email = userService.publicState.getValue().getEmail();
        final String wlbtMdl = "Cyteria Model=" + model;
        final List<String> customFields = Collections.unmodifiableList(Arrays.asList(wlbtSN, wlbtMdl));
        final MoosendSubscriber subscriber = new MoosendSubscriber(email, customFields);
        final NetworkCallback<MoosendResponse> onCreatedApiResponse = new NetworkCallback<MoosendResponse>() {
            @Override
            public boolean onNetError(final RestError aNetError) {
                eventLogger.handleEvent(new CyteriaEvent.Builder().
                        setName("onUpdateUserMoosend").
                        addExtra("moosend_error", aNetError).
                        build());
                // A failed update logs the error but leaves the completion flag unset, so the next
                // hideProgress tries again.
                navigator.dismissScanDialogs();
                return false;
            }

            @Override
            public boolean onNetFinished(final RestResponse<MoosendResponse> aRestResponse) {
                eventLogger.handleEvent(new CyteriaEvent.Builder().
                        setName("onUpdateUserMoosend").
                        addExtra("moosend_response", aRestResponse.getResponseObj().toString()).
                        addExtra("moosendUpdatedFields", TextUtils.join(", ", subscriber.getCustomFields())).
                        build());
                // Only a successful update sets the flag that makes hideProgress go straight to
                // dismissing dialogs.
                userSettings.preferences.edit().putBoolean("COMPLETED_AT_LEAST_ONE_CALIBRATION", true).apply();
                navigator.dismissScanDialogs();
                return false;
            }
        };
        final String subscriberEmail = subscriber.getEmail();
        // The response handler is wrapped twice: first in the error-checking callback, then in the
        // token-refresh callback that the request uses.
        final ErrorCheckingCallback callback = new ErrorCheckingCallback(onCreatedApiResponse);
        final RestRequest request = RestRequest.createRequestBuilder(MoosendResponse.class)
                .setHttpMethod("POST")
                .setBaseUrl(UserService.getMoosendBaseUrl())
                .setResUrl("subscribers/YOUR_MOOSEND_LIST_ID/update/" + userId
                        + ".json?apiKey=YOUR_MOOSEND_API_KEY")
                .addHeader("Content-Type", "application/json")
                .setJsonObjectBody(subscriber)
                .addCallback(new AuthRetryCallbacks.TokenRefreshCallback<>(callback))
                .addParam("Email", subscriberEmail)
                .build();
        NetworkManager.getInstance().sendRequestAsync(request);

    }

    @Override
    public void showSuccess() {
        // Tags the last recording as discarded, throws it away and forgets the recorder. With no
        // recorder, nothing happens.
        if (uploadSession != null) {
            uploadSession.tagRecording("Comments", "Discarded");
            uploadSession.discardLastRecording(new EmptyRecordingCallback());
            uploadSession = null;
        }
    }

    @Override
    public void showFailure() {
        // Resets the counters for a new calibration run before anything is started.
        noMovementStreak = 0;
        noMovementEvents = 0;
        frameCount = 0;
        final CyteriaManager2 cyteriaController = (CyteriaManager2) this.cyteriaController;
        final SensorType sensorType = cyteriaController == null || cyteriaController.getDeviceDescriptor2() == null || cyteriaController.getDeviceDescriptor2().getSensorType() == null ? SensorType.USB : cyteriaController.getDeviceDescriptor2().getSensorType();
        final int fps = featureFlags.getFpsLimitation();
        // A disconnected device gets the retry view instead of a calibration.
        if (cyteriaController.isDeviceConnected()) {
            view.resetStep();
            final ScanSettings deviceScanSettings = cyteriaController.scanSettingsStore;
            // The scan configuration comes from the device manager's own scan settings, not from
            // calibrationSetup. It is applied before calibration starts, and its result is
            // ignored.
            final ScanConfig config = cyteriaController.createScanConfig(deviceScanSettings.getScanMode(), deviceScanSettings.getWallType(), true);
            cyteriaController.cyteria.getCyteriaConfigurator().setConfiguration(config, new DeviceTaskCallback());
            if (featureFlags.isSignalRecEnabled()) {
                // The recorder is created and enabled before startCalibration, so the recording
                // covers the whole calibration.
                uploadSession = new SignalRecorder(uploadConfig.context, cyteriaController.getSerialNumber2(), uploadConfig);
                uploadSession.enableRecording(null);
                final String wallType = calibrationSetup.getWallType().name();
                final long timestamp = System.currentTimeMillis();
                recordingSession = new WallConfig(calibrationSetup.getScanMode().name(), wallType, timestamp);
                final CyteriaEvent event = new CyteriaEvent.Builder()
                        .setName("onUIRecordingStarting")
                        .addExtra("scan_type", "Calibration")
                        .addExtra("wall_type", wallType)
                        .addExtra("deep_scan", recordingSession.isLathAndPlaster)
                        .addExtra("start_time_mili_sec", recordingSession.timestamp.doubleValue())
                        .build();
                eventLogger.handleEvent(event);
            }
            // The presenter passes itself as the calibration callback, so progress, finish,
            // failure and cancellation all come back to the methods above.
            cyteriaController.getScanner().startCalibration(this, fps);
        } else {
            // Nothing is started and no counters are used, but they were already reset above.
            view.onRetry();
        }
    }

    @Override
    public void onStart() {
        ((CyteriaManager2) cyteriaController).addStateListener(connectionListener);
    }

    @Override
    public void onStop() {
        ((CyteriaManager2) cyteriaController).removeStateListener(connectionListener);
    }

    @Override
    public void startTooltip() {
        // Starts only one tooltip session at a time. A repeated start keeps the first start time.
        if (tooltipSession == null) {
            final Long timestamp = System.currentTimeMillis();
            final String tooltip = "Calibration";
            tooltipSession = new CarrierInfo(5, tooltip, timestamp);
            final CyteriaEvent event = new CyteriaEvent.Builder()
                    .setName("onUITooltipStarting")
                    .addExtra("tooltip_name", tooltip)
                    .addExtra("start_time_mili_sec", timestamp.doubleValue())
                    .build();
            eventLogger.handleEvent(event);
        }
    }

    @Override
    public void stopTooltip() {
        final long totalTime = view.getElapsedTime();
        // Logs only when the view reports a positive elapsed time, which also prevents division by
        // zero below. The session is cleared in any case.
        if (tooltipSession != null && totalTime > 0) {
            final String tooltip = (String) tooltipSession.first;
            final Long timestamp = (Long) tooltipSession.second;
            final Long duration = System.currentTimeMillis() - timestamp;
            // Share of the view's elapsed time that the tooltip was open. Example: 3000 ms open
            // out of 12000 ms elapsed gives 25.
            final Long videoPercentage = (long) ((double) duration / (double) totalTime * 100.0);
            final CyteriaEvent event = new CyteriaEvent.Builder()
                    .setName("onUITooltipStopping")
                    .addExtra("tooltip_name", tooltip)
                    .addExtra("start_time_mili_sec", timestamp.doubleValue())
                    .addExtra("total_time_mili_sec", duration.doubleValue())
                    .addExtra("video_percentage", videoPercentage)
                    .build();
            eventLogger.handleEvent(event);
        }
        tooltipSession = null;
    }

    @Override
    public void showMessage(int type, String tag, String file) {
        // Same tagging as showStatus, but the recorder is kept, because
        // StreamUploadRecordingCallback uploads its current recording and then clears it.
        uploadSession.tagRecording("Comments", buildCommentText(type, tag));
        sendDeviceInfo();
        uploadSession.renameLastRecording(calibrationSetup.getScanMode().nameResId, file, new StreamUploadRecordingCallback(this, type));
    }

    /**
     * Example: type 102 with tag "CalibCNCL" gives "Canceled Calibration, CalibCNCL". Any other
     * type gives only the tag. When batch recording is on and batch data exists, ", " and the
     * batch text are appended.
     */
    public String buildCommentText(int type, String tag) {
        StringBuilder commentBuilder = new StringBuilder();
        if (type == 102) {
            commentBuilder.append("Canceled Calibration");
        }
        BatchDetails batchData = featureFlags.isBathRecEnabled() ? featureFlags.getBatchRecData() : null;
        String comment = commentBuilder.toString();
        // The separator is added only after non-empty text. With an empty tag and no cancel
        // prefix, the batch text stands alone.
        comment = comment.isEmpty() ? comment : comment + ", ";
        comment = comment + tag;
        if (batchData != null) {
            comment = comment.isEmpty() ? comment : comment + ", ";
            comment = new StringBuilder(comment).append(batchData.toString()).toString();
        }
        return comment;
    }

    public void notifyCanceled() {
        // The view gets different cancel callbacks for a connected and a disconnected device. The
        // outer status callback is told in both cases.
        if (((CyteriaManager2) cyteriaController).isDeviceConnected()) {
            view.onCalibrationCanceled();
        } else {
            view.onCancel2();
        }
        if (statusCallback != null) {
            statusCallback.onCalibrationCanceled();
        }
    }

    public void sendDeviceInfo() {
        // Needs a non-null uploadSession; every value below is written to it as a recording tag.
        String osVersion = Build.VERSION.RELEASE + "";
        String manufactuer = Build.MANUFACTURER;
        String deviceModel = Build.MODEL;
        String fullVersion = view.getTitle();
        // The title is split at the first "_". Example: "3.2.1_beta" gives version "3.2.1" and
        // sub-version "beta", "3.2.1" gives "Unknown", and "3.2.1_" gives an empty sub-version.
        String version = fullVersion.split("_")[0];
        String subVersion = (fullVersion.length() > version.length() ? fullVersion.substring(version.length() + 1) : "Unknown");
        String revision = view.getMessage();
        CyteriaManager2 wM = (CyteriaManager2) cyteriaController;
        String cyteriaSdkVersion = Cyteria.getCyteriaAndroidSdkVersionStr();
        String wlbtLibVersion = Cyteria.getCyteriaLibVersionStr();
        // A missing or empty library version becomes "Not available"; any other value is trimmed.
        wlbtLibVersion = wlbtLibVersion != null && !wlbtLibVersion.isEmpty() ? wlbtLibVersion.trim() : "Not available";
        String sn = "Not available";
        String deviceName;
        if (wM.isDeviceConnected()) {
            String serialNumber = wM.getSerialNumber2();
            // A connected device without a serial number gets an empty device name and keeps "Not
            // available" as its serial.
            if (serialNumber == null) {
                deviceName = "";
            } else {
                deviceName = wM.getDeviceDescriptor2() != null ? wM.getDeviceDescriptor2().getProductName() : "";
                sn = serialNumber;
            }
        } else {
            deviceName = "The device is disconnected";
            sn = "The device is disconnected";
        }

        // Write all to metadata
        uploadSession.tagRecording("App_Version", version);
        uploadSession.tagRecording("App_Sub_Version", subVersion);
        uploadSession.tagRecording("Version_Code", revision);
        uploadSession.tagRecording("SDK_Version", cyteriaSdkVersion);
        uploadSession.tagRecording("Lib_Version", wlbtLibVersion);
        uploadSession.tagRecording("Serial_Number", sn);
        uploadSession.tagRecording("Device_Name", deviceName);
        uploadSession.tagRecording("OS_Version", osVersion);
        uploadSession.tagRecording("Phone_Brand", manufactuer);
        uploadSession.tagRecording("Phone_Model", deviceModel);
        uploadSession.tagRecording("Recorder_Name", "");
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        // Shows the info dialog for this screen and attaches the given listener to be run when it
        // is dismissed.
        navigator.showInfoDialog(null, "Calibration Screen").dismissListener = listener;
    }

    @Override
    public boolean isScanning() {
        // True only for the two popup states compared here.
        return userSettings.getAmazonPopupState() == AmazonPopupState.afterCalibPoped ||
                userSettings.getAmazonPopupState() == AmazonPopupState.nonAmazon;
    }

    /**
     * Marks a recording callback that has to notify the cancellation once the recording is closed.
     */
    public interface CompletionAction {
    }

    /**
     * Treats a device disconnect or a failed connection as a cancel request, which goes through
     * the same path as a user cancel.
     */
    public final class ConnectionListener extends CyteriaStateAdapter {

        @Override
        public void onCyteriaDisconnected(SensorType aSensorType) {
            cancelCalibration();
        }

        @Override
        public void onCyteriaConnectionFailed(CyteriaConnectionError aError) {
            cancelCalibration();
        }
    }
}
