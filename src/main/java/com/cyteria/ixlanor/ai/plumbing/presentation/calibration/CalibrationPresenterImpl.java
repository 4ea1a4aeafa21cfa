/*
 * Runs one calibration of the connected sensor for a calibration view. It starts the scanner,
 * counts progress frames and no-movement warnings, and when the scanner reports the result it
 * compares the sensor's wall-type estimate with the configured wall type before finishing. Scanner
 * callbacks (progress, finished, failed, canceled) come back into this presenter, which updates
 * the view and then forwards them to an optional status callback. When debug signal recording is
 * on, a recorder stream runs alongside calibration; after it stops, the view's save, upload or
 * discard choice tags, renames, uploads or deletes that stream. A scan profile swapped at start is
 * written back by restoreProfile from the finish, failure, save, upload, discard and exit paths.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.calibration;

import android.os.Build;

import com.ixlanor.ai.sdk.cyteria.ISignalRecorderAPI;
import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;
import com.ixlanor.ai.sdk.cyteria.SensorType;
import com.ixlanor.ai.sdk.cyteria.CyteriaDeviceTaskCallback;
import com.ixlanor.ai.sdk.cyteria.CyteriaEstimatedWallType;
import com.ixlanor.ai.sdk.cyteria.configuration.ScanConfig;
import com.ixlanor.ai.sdk.cyteria.configuration.WallTypes;
import com.ixlanor.ai.sdk.cyteria.events.CyteriaEvent;
import com.ixlanor.ai.sdk.cyteria.scan.CalibrationTask;
import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.analytics.Analytics;
import com.cyteria.ixlanor.ai.plumbing.logic.RemoteStorage;
import com.cyteria.ixlanor.ai.plumbing.logic.items.ScanTypes;
import com.cyteria.ixlanor.ai.plumbing.logic.recording.RecorderStream;
import com.cyteria.ixlanor.ai.plumbing.logic.recording.SignalRecorderCallback;
import com.cyteria.ixlanor.ai.plumbing.logic.recording.SignalRecorderWrapper;
import com.cyteria.ixlanor.ai.plumbing.logic.recording.SignalRecordingRepository;
import com.cyteria.ixlanor.ai.plumbing.logic.recording.batchdetails.BatchRecordingDataEntity;
import com.cyteria.ixlanor.ai.plumbing.presentation.ConcreteDialog;
import com.cyteria.ixlanor.ai.plumbing.presentation.EstimatedWallTypeDialog;
import com.cyteria.ixlanor.ai.plumbing.presentation.Navigator;
import com.cyteria.ixlanor.ai.plumbing.presentation.arch.BaseMVPPresenter;
import com.cyteria.ixlanor.ai.plumbing.presentation.arch.MVPView;
import com.cyteria.ixlanor.ai.plumbing.settings.AppSettings;
import com.cyteria.ixlanor.ai.plumbing.settings.DebugSettings;
import com.cyteria.ixlanor.ai.plumbing.settings.CyteriaSettings;
import com.cyteria.ixlanor.ai.plumbing.cyteria.ICyteriaWrapper;
import com.cyteria.ixlanor.ai.plumbing.cyteria.SimpleCyteriaStateListener;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class CalibrationPresenterImpl extends BaseMVPPresenter<CalibrationPresenter.CalibrateView> implements CalibrationPresenter {

    /**
     * Length of a no-movement run that triggers the severe warning. The run counter keeps rising
     * past it, so the severe warning shows only on exactly the 22nd consecutive frame; frames 23
     * onward get the normal warning again.
     */
    private static final int CALIBRATION_FRAME_COUNT = 22;

    /**
     * Status values handed to the recording dialog and compared in saveOffline and
     * uploadRecordingNow. Only the successful one makes those paths close the calibration screen.
     */
    public static final int STATUS_CALIB_SUCCESSFUL = 101;
    public static final int STATUS_CALIB_CANCELED = 102;

	private final Navigator _navigator;

    /**
     * Length of the current run of no-movement frames. Any other status resets it to zero.
     */
    private int _noMovementCount;
    /**
     * Counts no-movement runs, plus one more for each run reaching the severe limit. Zero means
     * the analytics event reports a clean calibration.
     */
    private int _numberOfWarnings;
    /**
     * All progress frames since startCalibration, whatever their status. It is sent as
     * frames_counter in the wall-type analytics events.
     */
    private int _framesCount;

	private final CyteriaSettings _cyteriaSettings;
    private final WallTypes _wallType;
    private final ScanTypes _scanType;

	private final AppSettings _appSettings;
	private final SignalRecorderWrapper _signalRecorderWrapper;
    private final SignalRecordingRepository _recordingRespository;
    private final Analytics _analytics;

    private final ICyteriaWrapper _cyteriaWrapper;
	private final CalibrationTask.CalibrationStatusCallback _calibrationCallback;

    /**
     * Registered in onStart and removed in onStop. While attached, a disconnection or a failed
     * connection cancels the calibration.
     */
    private CalibrationCyteriaStateListener _stateListener;

	/**
	 * Non-null only when recording was enabled at startCalibration. It is cleared after saving,
	 * uploading or discarding.
	 */
	private RecorderStream _recordingStream;
    private final DebugSettings _debugSettings;

    /**
     * Profile to write back after calibration. -1 means nothing was switched, and restoreProfile
     * sets it to 0 once done, so only a positive value triggers a restore, at most once per
     * switch.
     */
    private int _oldAppProfile = -1;

	public CalibrationPresenterImpl(MVPView view, ICyteriaWrapper cyteriaWrapper, CyteriaSettings cyteriaSettings,
                                    AppSettings appSettings, SignalRecorderWrapper signalRecorderWrapper,
									CalibrationTask.CalibrationStatusCallback callback,  Navigator navigator,
                                    SignalRecordingRepository recordingRespository, Analytics analytics,
                                    DebugSettings debugSettings, WallTypes wallType, ScanTypes scanType) {
		// The view must implement the calibration view type; any other view fails this cast with
		// ClassCastException.
		super((CalibrationPresenter.CalibrateView) view);
		_cyteriaSettings = cyteriaSettings;
        _appSettings = appSettings;
		_signalRecorderWrapper = signalRecorderWrapper;
		_cyteriaWrapper = cyteriaWrapper;
		_calibrationCallback = callback;
		_navigator = navigator;
		_stateListener = new CalibrationCyteriaStateListener();
        _analytics = analytics;
        _recordingRespository = recordingRespository;
        _debugSettings = debugSettings;
        _wallType = wallType;
        _scanType = scanType;
	}

    @Override
    public void onStart() {
        _cyteriaWrapper.addCyteriaStateListener(_stateListener);
    }



    @Override
    public void onStop() {
        _cyteriaWrapper.removeCyteriaStateListener(_stateListener);
    }

    @Override
 	public void startCalibration() {
 		// Reset at every start so warnings and analytics counts from an earlier run do not leak
 		// into this one.
 		_noMovementCount = 0;
 		_numberOfWarnings = 0;
        _framesCount = 0;

		// When disconnected, only the counters above change: no profile switch, recording or
		// scanner call happens.
		if (_cyteriaWrapper.isConnected()) {
 			getMvpView().onCalibrationStarted();

            // The config is read, possibly changed and written back. The write's outcome is
            // ignored, and calibration starts without waiting for it.
            ScanConfig config = _cyteriaWrapper.getScanConfig();
            // Cleared so a profile saved by an earlier session is not restored when no switch
            // happens this time.
            _oldAppProfile = -1;

            // Temporarily switch app profile 65538 to 65536 while calibrating
            if(config.getAppProfile() == 65538) {
                _oldAppProfile = 65538;
                config.setAppProfile(65536);
            }
            _cyteriaWrapper.setConfiguration(config, new CyteriaDeviceTaskCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onFailed(CyteriaConnectionError error) {

                }
            });

			// The stream is built for the current device id and started before the scanner, so the
			// recording covers the whole calibration. Passing this to the scanner below makes this
			// presenter receive its progress, finished, failed and canceled calls.
			if (_debugSettings.isEnableSignalRecording()) {
			    _recordingStream = _signalRecorderWrapper.buildStream(_cyteriaWrapper.getDeviceId());
                _recordingStream.start(null);
			}

 			// 7 frames per second, the live app's default calibration limit
 			_cyteriaWrapper.getCyteriaScanner().startCalibration(this, 7);
 		} else {
 			getMvpView().showNotConnectedWarning();
 		}
 	}

    @Override
    public void onCalibrationFinished(final int type) {
        // The event name depends on whether any warning happened. Its value is the length of the
        // run in progress at finish, not a total. Example: one 3-frame run followed by movement
        // gives warnings 1 and count 0, so the event is onNoMovementCalibration with value 0.
        String eventName = _numberOfWarnings == 0 ? "onCleanCalibration" : "onNoMovementCalibration";
        _analytics.logEvent(new CyteriaEvent.Builder().setName(eventName).addExtra("value", _noMovementCount).build());
        // With no estimate, calibration finishes at once and no wall-type analytics are sent.
        final CyteriaEstimatedWallType estimatedWallType = _cyteriaWrapper.getEstimatedWallType();
        if (estimatedWallType != null) {
            // The estimation event is logged for every estimate, matching or not. The air event is
            // logged only when its counter is positive.
            logEstimatedWallMismatchEvent(estimatedWallType, _wallType);
            logAirCounterEvent(estimatedWallType);

            // On a mismatch, finalizeCalibration runs only from the dialog callbacks. The status
            // callback therefore waits until the user picks a wall type, and possibly a scan type.
            if (!estimatedWallType.isMatching(_wallType)) {
                // With drywall configured, the dialog says the wall seems not to be drywall. With
                // any other type, it shows the drywall message.
                getMvpView().showEstimatedWallTypeDialog(_wallType.equals(WallTypes.DRY_WALL) ? R.string.wall_estimated_mismatch_not_drywall :
                                R.string.wall_estimated_mismatch_drywall,
                        new EstimatedWallTypeDialog.OnWallTypeSelectedListener() {

                            @Override
                            public void onWallTypeSelected(WallTypes selectedWallType) {
                                // The user's choice is stored in settings before it is logged and
                                // checked against the scan type.
                                _cyteriaSettings.setWallType(selectedWallType);
                                logEstimatedWallSelectionEvent(estimatedWallType, selectedWallType);

                                // A null scan type skips the check. If the current scan type does
                                // not allow the chosen wall, a second dialog lets the user pick a
                                // scan mode before finishing.
                                if (_scanType != null && !_scanType.isWallTypeAllowed(selectedWallType)) {
                                    getMvpView().showConcreteDialog(new ConcreteDialog.OnScanTypeSelectedListener() {
                                        @Override
                                        public void onScanTypeSelected(ScanTypes scanType) {
                                            _cyteriaSettings.setScanMode(scanType);
                                            finalizeCalibration(type);
                                        }
                                    });
                                } else {
                                    finalizeCalibration(type);
                                }
                            }
                        });

            } else {
                finalizeCalibration(type);
            }
        } else {
            finalizeCalibration(type);
        }
    }

    /**
     * Logs only when the air counter is positive. pl and eps are first rounded to two decimals.
     */
    private void logAirCounterEvent(CyteriaEstimatedWallType estimatedWallType) {
        if (estimatedWallType != null){
            double airCounter = estimatedWallType.getAirCounter();
            if (airCounter > 0){
                double PL = formatEpsilon(estimatedWallType.getPl());
                double eps = formatEpsilon(estimatedWallType.getEps());

                _analytics.logEvent(new CyteriaEvent.Builder().setName("onAirCalibration")
                        .addExtra("estimated_wall", estimatedWallType.getEstimatedWallStr())
                        .addExtra("pl", PL)
                        .addExtra("eps", eps)
                        .addExtra("air_counter", airCounter)
                        .addExtra("frames_counter", _framesCount)
                        .build());
            }
        }
    }

    /**
     * wallType is the type configured for this presenter, not the user's later dialog choice. It
     * is logged by its enum name as user_selection.
     */
    private void logEstimatedWallMismatchEvent(final CyteriaEstimatedWallType estimatedWallType, final WallTypes wallType) {
        double eps = formatEpsilon(estimatedWallType.getEps());
        double pl = formatEpsilon(estimatedWallType.getPl());

        _analytics.logEvent(new CyteriaEvent.Builder().setName("onWallTypeEstimation")
                .addExtra("estimated_wall", estimatedWallType.getEstimatedWallStr())
                .addExtra("pl", pl)
                .addExtra("eps", eps)
                .addExtra("air_counter", estimatedWallType.getAirCounter())
                .addExtra("frames_counter", _framesCount)
                .addExtra("user_selection", wallType.name())
                .build());
    }

    /**
     * Picks one of four event names from the estimate code and the user's choice. Any combination
     * outside the first three, including codes other than 1 or 2 or other wall types, gets the
     * last name. Example: code 1 with DRY_WALL gives onEstimatedDrywallUserDrywall, and code 2
     * with CONCRETE falls through to onEstimatedNonDrywallUserConcrete.
     */
    private void logEstimatedWallSelectionEvent(final CyteriaEstimatedWallType estimatedWallType, WallTypes selectedWallType) {
        // Estimated wall type: 1 is drywall, 2 is non-drywall
        String eventName;
        if (estimatedWallType.getWallType() == 1 && selectedWallType == WallTypes.DRY_WALL) {
            eventName = "onEstimatedDrywallUserDrywall";
        } else if (estimatedWallType.getWallType() == 1 && selectedWallType == WallTypes.CONCRETE) {
            eventName = "onEstimatedDrywallUserConcrete";
        } else if (estimatedWallType.getWallType() == 2 && selectedWallType == WallTypes.DRY_WALL) {
            eventName = "onEstimatedNonDrywallUserDrywall";
        } else {
            eventName = "onEstimatedNonDrywallUserConcrete";
        }

        double pl = formatEpsilon(estimatedWallType.getPl());
        double eps = formatEpsilon(estimatedWallType.getEps());

        _analytics.logEvent(new CyteriaEvent.Builder().setName(eventName)
                .addExtra("pl", pl)
                .addExtra("eps", eps)
                .addExtra("air_counter", estimatedWallType.getAirCounter())
                .addExtra("frames_counter", _framesCount)
                .build());
    }

    /**
     * BigDecimal takes the exact binary value of the double, then rounds half-up to two places. So
     * 0.125, which is exact, becomes 0.13, while 1.005, stored slightly below, becomes 1.0.
     */
    private double formatEpsilon(double value) {
        return new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * If a recording was stopped, the screen stays open for the recording dialog and closes later
     * from save, upload or discard. Otherwise the profile is restored and the screen closed here.
     * Either way the status callback hears about the finish at once.
     */
    private void finalizeCalibration(int type) {
        if (!finishRecording("Calib", STATUS_CALIB_SUCCESSFUL)) {
            restoreProfile();
            getMvpView().handleCalibrationFinished(-1);
        }
        if (_calibrationCallback != null) {
            _calibrationCallback.onCalibrationFinished(type);
        }
    }

    @Override
    public void onCalibrationFailed(CyteriaConnectionError errorCode) {
        // Unlike the success path, the profile is restored right away, whether or not a recording
        // dialog follows.
        finishRecording("Calib", STATUS_CALIB_CANCELED);
        restoreProfile();
		if (_calibrationCallback != null) {
			_calibrationCallback.onCalibrationFailed(errorCode);
		}
	}

	@Override
    public void onCalibrationCanceled() {
        // The tag goes to the recording dialog. No profile restore happens here; it comes from a
        // later save, discard or exit.
        finishRecording("CalibCNCL", STATUS_CALIB_CANCELED);

        // Connected: the view shows its canceled state. Disconnected: the dialog is simply
        // dismissed.
        if(_cyteriaWrapper.isConnected()) {
            getMvpView().onCalibrationCanceled();
        } else {
            getMvpView().dismissDialog();
        }

		if (_calibrationCallback != null) {
			_calibrationCallback.onCalibrationCanceled();
		}
	}

	@Override
    public void onCalibartionProgress(int status, int percentage) {
        // Counted before the status check, so every frame adds one.
        _framesCount++;
        // Status -2: no movement detected
        if (status == -2) {
            _noMovementCount++;
            // The warning counter rises once when a run starts and again at the severe limit. A
            // single run of 22 or more frames therefore counts as two warnings.
            if (_noMovementCount == CALIBRATION_FRAME_COUNT) {
                _numberOfWarnings++;
                getMvpView().showSevereNoMovmentWarning();
            } else {
                if (_noMovementCount == 1) {
                    _numberOfWarnings++;
                }
                getMvpView().showNoMovmentWarning();
            }
        } else {
            // Any other status ends the run and clears the view's warning.
            _noMovementCount = 0;
            getMvpView().removeWarning();
        }
        getMvpView().onCalibrationProgress(percentage);

        if (_calibrationCallback != null) {
			_calibrationCallback.onCalibartionProgress(status, percentage);
		}
	}

	@Override
    public void cancelCalibration() {
		// With no scanner, nothing happens. When the scanner's cancel returns true, nothing more
		// is done here. When it returns false, this method updates the view and notifies the
		// callback itself.
		if (_cyteriaWrapper.getCyteriaScanner() != null) {
			if (!_cyteriaWrapper.getCyteriaScanner().cancelCalibration()) {
                if(_cyteriaWrapper.isConnected()) {
                    getMvpView().onCalibrationCanceled();
                } else {
                    getMvpView().dismissDialog();
                }
				if (_calibrationCallback != null) {
					_calibrationCallback.onCalibrationCanceled();
				}
			}
		}
	}

	@Override
    public void cancelActiveCalibration() {
		// Cancels only while the scanner reports that calibration is still running.
		if (_cyteriaWrapper.getCyteriaScanner().isCalibrating()) {
			cancelCalibration();
		}
	}

	@Override
    public void startContinousCalibration() {
		// Only stops the scanner's scan; no calibration is started here.
		_cyteriaWrapper.getCyteriaScanner().stopScan();
	}

	@Override
    public void showCalibrationTutorial() {
		_navigator.openSettingsTutorial(2);
	}

	@Override
    public void showSupportDialog() {
		_navigator.showContactUsFragment("Calibration Screen");
	}

	/**
	 * An inner class, so disconnect events can reach the enclosing presenter's cancelCalibration.
	 */
	public class CalibrationCyteriaStateListener extends SimpleCyteriaStateListener {

		@Override
		public void onCyteriaDisconnected(SensorType sensorType) {
            CalibrationPresenterImpl.this.cancelCalibration();
        }

		@Override
		public void onCyteriaConnectionFailed(CyteriaConnectionError error) {
            CalibrationPresenterImpl.this.cancelCalibration();
        }

	}

    private boolean finishRecording(final String renameTag, final int statusCalibration) {
        // A stop is requested only when the debug flag is still on and a stream exists. The return
        // value says whether a stop was requested, not whether it succeeded. The stream stays
        // assigned so the dialog outcome can still tag and rename it.
        boolean stop = _debugSettings.isEnableSignalRecording() && _recordingStream != null;
        if (stop) {
            _recordingStream.stop(new SignalRecorderCallback() {
                @Override
                public void onRecordStarted(RecorderStream recorderStream) {
                }

                @Override
                public void onRecordStopped(RecorderStream recorderStream) {
                    // After a successful stop, the view gets the tag and status it needs to ask
                    // how the recording should be kept.
                    getMvpView().showRecordingDialog(renameTag, statusCalibration);
                }

                @Override
                public void onRecordFailed(RecorderStream recorderStream, int errorCode) {
                    // Error code 2 is treated as full storage. Every other code shows the general
                    // invalid-recording dialog.
                    final boolean isFullStorage = errorCode == 2;
                    getMvpView().showInvalidRecordingDialog(isFullStorage);
                }
            });
        }
        return stop;
    }

    /**
     * Joins up to three parts with ", ": a canceled prefix, the user comment, then batch data.
     * Example: canceled with "wet spot" and no batch gives "Canceled Calibration, wet spot". A
     * success with an empty comment and batch data gives only the entity string, with no leading
     * separator.
     */
    private String getRecordingComment(String userComment, int statusCalibration) {
        String recordTag = "";

        if(statusCalibration == STATUS_CALIB_CANCELED) {
            recordTag = "Canceled Calibration";
        }

        BatchRecordingDataEntity entity = null;

        // Batch data is used only when batch recording is enabled; otherwise it is left out.
        if (_debugSettings.isEnableBatchRecording()) {
            entity = _debugSettings.getBatchRecordingData();
        }

        if (!recordTag.isEmpty()) {
            recordTag += ", ";
        }

        recordTag += userComment;

        if (entity != null) {
            if (!recordTag.isEmpty()) {
                recordTag += ", ";
            }
            recordTag += entity.toString();
        }

        return recordTag;
    }

    /**
     * Writes app, library, device and phone tags to the current stream, so _recordingStream must
     * be non-null. The app version is split at its first underscore: "3.1_beta" gives App_Version
     * "3.1" and App_Sub_Version "beta".
     */
    private void tagGeneralData () {
        String androidReleaseVersion = "" + Build.VERSION.RELEASE;
        String androidOSLevel = "" + Build.VERSION.SDK_INT;
        String deviceManufacturer = Build.MANUFACTURER;
        String deviceModel = Build.MODEL;

        String appVersion = getMvpView().getAppVersion();
        String appVer = appVersion.split("_")[0];
        String subVersion = appVersion.substring(appVer.length()+1);
        String appVerCode = getMvpView().getAppVersionCode();

        String cyteriaAndroidSdkVersionStr = _cyteriaWrapper.getCyteriaAndroidSdkVersionStr();
        String cyteriaLibVersionStr = _cyteriaWrapper.getCyteriaLibVersionStr();

        String cyteriaVersion;

        // A null or empty library version is tagged as "Not available". Otherwise it is trimmed.
        if (cyteriaLibVersionStr == null || cyteriaLibVersionStr.isEmpty()) {
            cyteriaVersion = "Not available";
        } else {
            cyteriaVersion = cyteriaLibVersionStr.trim();
        }

        String deviceId = "The device is disconnected";
        String deviceName = "The device is disconnected";

        // Disconnected: both tags keep the disconnected text. Connected with a null id: the id
        // becomes "Not available" and the name stays empty. The product name is read only when a
        // USB descriptor exists.
        if (_cyteriaWrapper.isConnected()) {
            deviceName = "";
            deviceId = _cyteriaWrapper.getDeviceId();
            if (deviceId == null) {
                deviceId = "Not available";
            } else {
                if (_cyteriaWrapper.getUsbDeviceDescriptor() != null) {
                    deviceName = _cyteriaWrapper.getUsbDeviceDescriptor().getProductName();
                }
            }
        }

        String recorderName = "";
        // A null recorder name is tagged as an empty string.
        if (_debugSettings.getRecorderName() != null) {
            recorderName = _debugSettings.getRecorderName();
        }

        _recordingStream.tag("App_Version", appVer, null);
        _recordingStream.tag("App_Sub_Version", subVersion, null);
        _recordingStream.tag("Version_Code", appVerCode, null);
        _recordingStream.tag("SDK_Version", cyteriaAndroidSdkVersionStr, null);
        _recordingStream.tag("Lib_Version", cyteriaVersion, null);
        _recordingStream.tag("Serial_Number", deviceId, null);
        _recordingStream.tag("Device_Name", deviceName, null);
        _recordingStream.tag("OS_Version", androidReleaseVersion, null);
        _recordingStream.tag("Phone_Brand", deviceManufacturer, null);
        _recordingStream.tag("Phone_Model", deviceModel, null);
        _recordingStream.tag("Recorder_Name", recorderName, null);
    }

    @Override
    public void saveOffline(final String comment, final String tags, final int statusCalibration) {
        // The order is comment tag, general tags, then a rename using the scan mode's label
        // resource and the user's tags.
        _recordingStream.tag("Comments", getRecordingComment(comment, statusCalibration), null);

        tagGeneralData();

        // Both outcomes restore the profile. Only a successful calibration closes the screen, so a
        // canceled one leaves it open.
        _recordingStream.rename(_cyteriaSettings.getScanMode().getLabelRes(), tags, new ISignalRecorderAPI.SignalRecordingCallback() {
                @Override
                public void onError(int i) {
                    restoreProfile();
                    if (statusCalibration == STATUS_CALIB_SUCCESSFUL) {
                        getMvpView().handleCalibrationFinished(-1);
                    }
                }

                @Override
                public void onSuccess(String path) {
                    restoreProfile();
                    if (statusCalibration == STATUS_CALIB_SUCCESSFUL) {
                        getMvpView().handleCalibrationFinished(-1);
                    }
                }
        });
        // Cleared right after the rename request; the rename callback does not use the field.
        _recordingStream = null;
    }

    @Override
    public void uploadRecordingNow(final String comment, String tags, final int statusCalibration) {
        // Same tagging and renaming as saveOffline, but the stream is not cleared here.
        // uploadRecordingSession still needs it and clears it afterwards.
        _recordingStream.tag("Comments", getRecordingComment(comment, statusCalibration), null);

        tagGeneralData();

        _recordingStream.rename(_cyteriaSettings.getScanMode().getLabelRes(), tags, new ISignalRecorderAPI.SignalRecordingCallback() {
                @Override
                public void onSuccess(String path) {
                    restoreProfile();
                    // The upload is attempted after both a successful and a failed rename.
                    uploadRecordingSession();
                    if (statusCalibration == STATUS_CALIB_SUCCESSFUL) {
                        getMvpView().handleCalibrationFinished(-1);
                    }
                }

                @Override
                public void onError(int i) {
                    restoreProfile();
                    uploadRecordingSession();
                    if (statusCalibration == STATUS_CALIB_SUCCESSFUL) {
                        getMvpView().handleCalibrationFinished(-1);
                    }
                }
        });
    }

    /**
     * Requires a non-null stream. It uploads the stream's record, reports success or failure
     * through the view, and ignores progress updates.
     */
    public void uploadRecordingSession() {
        _recordingRespository.uploadStreamDataToStorage(_recordingStream.getRecorderStreamRecord(), new RemoteStorage.UploadCallback() {
            @Override
            public void onSuccess(String id) {
                getMvpView().showRecordingMessage("Stream Uploading Finished Successfully");
            }

            @Override
            public void onFailed(String id, Exception e) {
                getMvpView().showRecordingMessage("Stream Uploading Failed");
            }

            @Override
            public void onProgress(String id, int percentage) {

            }
        });
        // Cleared as soon as the upload starts, without waiting for its result.
        _recordingStream = null;
    }

    @Override
    public void discardLastRecording() {
        // With no stream this does nothing, and the screen is not closed either.
        if (_recordingStream != null) {
            _recordingStream.tag("Comments", "Discarded", null);
            _recordingStream.delete(new ISignalRecorderAPI.SignalRecordingCallback() {
                @Override
                public void onSuccess(String path) {
                    restoreProfile();
                    getMvpView().handleCalibrationFinished(-1);
                }

                @Override
                public void onError(int i) {
                    restoreProfile();
                    getMvpView().handleCalibrationFinished(-1);
                }
            });
            // Cleared right after requesting deletion; both delete outcomes restore the profile
            // and close the screen.
            _recordingStream = null;
        }
    }

    @Override
    public void exitCalibration() {
        // Restores any switched profile before closing, covering exits that skip the recording
        // paths.
        restoreProfile();
        getMvpView().handleCalibrationFinished(-1);
    }

    private void restoreProfile() {
        // Positive only when a profile was switched at start and has not yet been restored.
        if(_oldAppProfile > 0) {

            ScanConfig config = _cyteriaWrapper.getScanConfig();
            config.setAppProfile(_oldAppProfile);
            // Zeroed before the config is written, so repeated calls from several exit paths
            // restore only once. The write's result is ignored.
            _oldAppProfile = 0;

            _cyteriaWrapper.setConfiguration(config, new CyteriaDeviceTaskCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onFailed(CyteriaConnectionError error) {

                }
            });
        }
    }
}
