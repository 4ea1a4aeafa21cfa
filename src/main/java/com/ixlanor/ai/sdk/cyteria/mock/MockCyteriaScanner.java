/*
 * Serves the scanner interface with generated data rather than sensor readings. Each scan mode
 * wraps a fixed or synthetic result in an anonymous MockCyteriaScannerTask and passes it to
 * startScanTask, which stops any previous task, so _scannerTask tracks one task at a time. That
 * task then keeps posting results on the shared context. Calibration runs separately as a
 * MockCalibration runnable posted on the same context and tracked in _mockCalibration, so only one
 * calibration is active at a time. Overloads taking maxResultsFreq forward to the two-argument
 * form and ignore the frequency.
 */
package com.ixlanor.ai.sdk.cyteria.mock;

import com.ixlanor.ai.sdk.cyteria.AppStatus;
import com.ixlanor.ai.sdk.cyteria.ICyteriaContext;
import com.ixlanor.ai.sdk.cyteria.ICyteriaScanner;
import com.ixlanor.ai.sdk.cyteria.ICyteriaTask;
import com.ixlanor.ai.sdk.cyteria.configuration.ScanConfig;
import com.ixlanor.ai.sdk.cyteria.events.ICyteriaEventHandler;
import com.ixlanor.ai.sdk.cyteria.scan.CalibrationTask;
import com.ixlanor.ai.sdk.cyteria.scan.ExtendedRawImageResult;
import com.ixlanor.ai.sdk.cyteria.scan.IBenchmarkMonitor;
import com.ixlanor.ai.sdk.cyteria.scan.ICyteriaScannerTask;
import com.ixlanor.ai.sdk.cyteria.scan.MovementData;
import com.ixlanor.ai.sdk.cyteria.scan.CyteriaScannerCallback;
import com.ixlanor.ai.sdk.cyteria.scan.breathing.BreathingMonitorResult;
import com.ixlanor.ai.sdk.cyteria.scan.hybrid.HybridImageResult;
import com.ixlanor.ai.sdk.cyteria.scan.knockknock.KnockKnockResult;
import com.ixlanor.ai.sdk.cyteria.scan.rawdata.RawImageResult;
import com.ixlanor.ai.sdk.cyteria.scan.sweep.SweepResult;
import com.ixlanor.ai.sdk.cyteria.scan.targets.InwallImagingTarget;
import com.ixlanor.ai.sdk.cyteria.scan.targets.InwallImagingTargetResult;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class MockCyteriaScanner implements ICyteriaScanner {
	/**
	 * Non-null while a calibration is queued or running; MockCalibration.run clears it when it
	 * ends.
	 */
	private MockCalibration _mockCalibration;
	private final ICyteriaContext _context;
	private final ICyteriaEventHandler _eventHandler;
	/**
	 * The task most recently passed to startScanTask, or null after stopScan.
	 */
	private ICyteriaScannerTask _scannerTask;
	
	public MockCyteriaScanner(ICyteriaContext context, ICyteriaEventHandler eventHandler) {
		_context = context;
		_eventHandler = eventHandler;
	}
	
	@Override
	public boolean cancelCalibration() {
		// Setting the stop flag ends a running loop at its next check, and cancelRunnable drops it
		// if it is still queued; the field is cleared at once either way, so isCalibrating turns
		// false immediately.
		if (_mockCalibration != null) {
			_mockCalibration.stop();
			_context.cancelRunnable(_mockCalibration);
			_mockCalibration = null;
			return true;
		}
		return false;
	}

	@Override
	public void cleanup() {
		
	}

	@Override
	public void enableBenchmark(boolean enable) {
		
	}

	@Override
	public boolean isCalibrating() {
		return _mockCalibration != null;
	}

	@Override
	public boolean isScanning() {
		// Reads the field once so the null check and isRunning act on the same task.
		ICyteriaTask task = _scannerTask;
		return task != null && task.isRunning();
	}

	@Override
	public boolean startCalibration(CalibrationTask.CalibrationStatusCallback callback, int timeToCalibrateInSec) {
		// Refuses a second calibration while one is tracked; timeToCalibrateInSec is not used,
		// since the mock always takes ten one-second steps.
		if (_mockCalibration == null) {
			_mockCalibration = new MockCalibration(callback);
			_context.post(_mockCalibration);
			return true;
		}
		return false;
	}

	@Override
	public void startHybridScan(CyteriaScannerCallback<HybridImageResult> callback,ScanConfig configParams) {
		startHybridScan(callback, configParams, 0);
	}

	@Override
	public void startKnockKnockMode(CyteriaScannerCallback<KnockKnockResult> callback, ScanConfig configParams) {
		startScanTask(new MockCyteriaScannerTask<KnockKnockResult>(callback) {
			int width = 10;
			int height = 30;
			
			ExtendedRawImageResult rawData = new ExtendedRawImageResult();

			private ExtendedRawImageResult generateMockData() {
				// Grows by one column per frame, so the first frame is 11 by 30 and the next is 12
				// by 30; each frame gets a fresh buffer of width*height ints at 4 bytes each.
				width++;
				rawData.setData(ByteBuffer.allocate(height*width*4));
				rawData.setSizeX(width);
				rawData.setSizeY(height);
				rawData.setSizeZ(1);
				// The byte order is set before the putInt calls, so readers that use native order
				// see the ints as written.
				rawData.getData().order(ByteOrder.nativeOrder());
				//Fill data
				for(int i = 0; i<width; i++)
					for(int j = 0;j<height;j++)
						rawData.getData().putInt((255/width)*j);
				((Buffer) rawData.getData()).rewind();
				// The fill above stores (255/width)*j with integer division, so values depend only
				// on the row: at width 11 they run 0, 23, 46 up to 667 at j=29. The rewind leaves
				// the buffer at position 0 for readers.
				rawData.setyAaxisMin(0);
				rawData.setxAaxisMin(0);
				rawData.setyAaxisMax(height);
				rawData.setxAaxisMax(width);
				return rawData;
			}

			@Override
			public void stop() {
				// After the base class sets the stop flag, one last frame flagged as processed
				// goes to the caller's callback; building it widens the image once more.
				super.stop();
				KnockKnockResult result = getResult();
				result.getExtendedRawImageResult().setProcessed(true);
				callback.onGotResults(result);
			}

			@Override
			public KnockKnockResult getResult() {
				// Every frame reports movement to the right.
				MovementData motionData = new MovementData();
				motionData.setMoving(true);
				motionData.setDirection(MovementData.MovementDirection.DIRECTION_RIGHT.ordinal());
				return new KnockKnockResult(generateMockData(), motionData);
			}
		});
	}

	@Override
	public void startPipeScan(CyteriaScannerCallback<InwallImagingTargetResult> callback, ScanConfig configParams) {
		startScanTask(new MockCyteriaScannerTask<InwallImagingTargetResult>(callback) {
			@Override
			public InwallImagingTargetResult getResult() {
				InwallImagingTargetResult inwallImagingTargetResult = new InwallImagingTargetResult();
				// One fixed target, the same on every frame.
				inwallImagingTargetResult.setNumOfTargets(1);
				ArrayList<InwallImagingTarget> aTargetList = new ArrayList<InwallImagingTarget>();
				aTargetList.add(new InwallImagingTarget(1, 45.0, 1, 1, 1, 5.0D, 1));
				inwallImagingTargetResult.setTargets(aTargetList);
				return inwallImagingTargetResult;
			}
			
		});
	}

	@Override
	public void startRawImage2dScan(CyteriaScannerCallback<RawImageResult> callback,ScanConfig configParams) {
		startScanTask(new MockCyteriaScannerTask<RawImageResult>(callback) {
			RawImageResult rawData = new RawImageResult();
			private RawImageResult generateMockData() {
				if(rawData.getData() ==null) {
					// 616 bytes is exactly 14 x 11 ints of 4 bytes. The buffer is allocated once
					// and refilled in place on later frames, which works because the rewind below
					// returns its position to 0.
					rawData.setData(ByteBuffer.allocate(616));
				}
				rawData.setSizeX(14);
				rawData.setSizeY(11);
				rawData.setSizeZ(1);
				rawData.getData().order(ByteOrder.nativeOrder());
				//Fill data
				for(int j = 0;j<11;j++)
					for(int i = 0; i<14; i++)
						rawData.getData().putInt((14-i)*18);
				((Buffer) rawData.getData()).rewind();
				// Every row holds the same values, (14-i)*18 for column i: 252 at i=0, falling by
				// 18 to 18 at i=13.
				return rawData;
			}
			
			@Override
			public RawImageResult getResult() {
				return generateMockData();
			}
		});
	}

	@Override
	public void startScanTask(ICyteriaScannerTask task) {
		if (_scannerTask != null) {
			// The old task is stopped before it is replaced, so only the newest mock task keeps
			// posting results.
			_scannerTask.stop();
		}
		_scannerTask = task;
		// Abort on device disconnection is always false here.
		task.start(_context, _eventHandler, false);
	}

	@Override
	public boolean stopScan() {
		if (_scannerTask != null) {
			// Returns false when no task was started or it was already stopped through this
			// method.
			_scannerTask.stop();
			_scannerTask = null;
			return true;
		}
		return false;
	}

	@Override
	public void startRawImage2dScan(CyteriaScannerCallback<RawImageResult> callback, ScanConfig configParams, int maxResultsFreq) {
		startRawImage2dScan(callback, configParams);
		
	}

	@Override
	public void startBreathingMonitor(CyteriaScannerCallback<BreathingMonitorResult> callback, ScanConfig configParams) {
		
	}

	@Override
	public void startHybridScan(CyteriaScannerCallback<HybridImageResult> callback,ScanConfig configParams, int maxResultsFreq) {
		startScanTask(new MockCyteriaScannerTask<HybridImageResult>(callback) {
			// These result objects are reused and overwritten on every frame rather than rebuilt.
			HybridImageResult hybridResult = new HybridImageResult();
			RawImageResult rawData = new RawImageResult();
			InwallImagingTargetResult imagingTargetResult = new InwallImagingTargetResult();

			@Override
			public HybridImageResult getResult() {
				return generateMockData();
			}
			
			private HybridImageResult generateMockData() {
				if(rawData.getData() ==null) {
					rawData.setData(ByteBuffer.allocate(616));
				}
				rawData.setSizeX(14);
				rawData.setSizeY(11);
				rawData.setSizeZ(1);
				rawData.getData().order(ByteOrder.nativeOrder());
				//Fill data
				for(int j = 0;j<11;j++)
					for(int i = 0; i<14; i++)
						rawData.getData().putInt((14-i)*18);
				((Buffer) rawData.getData()).rewind();
				// The raw part is built exactly as in the 2D raw scan: 14 by 11 with the same
				// column gradient.
				hybridResult.setRawImageResult(rawData);
				hybridResult.setImagingTargetResult(getImagingTargetsNative());
				return hybridResult;
			}
			
			private InwallImagingTargetResult getImagingTargetsNative() {
				imagingTargetResult.setNumOfTargets(1);
				ArrayList<InwallImagingTarget> aTargetList = new ArrayList<InwallImagingTarget>();
				// The list is rebuilt each frame, but it always holds this single target.
				aTargetList.add(new InwallImagingTarget(1, 0, 0, 0, 0, 5.0D, 0));
				imagingTargetResult.setTargets(aTargetList);
				return imagingTargetResult;
			}
		});
	}

	@Override
	public void startPipeScan(CyteriaScannerCallback<InwallImagingTargetResult> callback, ScanConfig configParams, int maxResultsFreq) {
		startPipeScan(callback, configParams);
		
	}

	@Override
	public void startSweepMode(CyteriaScannerCallback<SweepResult> callback, ScanConfig configParams) {
		
	}

	@Override
	public void setBenchmarkMonitor(IBenchmarkMonitor monitor) {
		
	}

	@Override
	public void startRawImage3dScan(CyteriaScannerCallback<RawImageResult> callback, ScanConfig configParams) {
		
	}
	
	/**
	 * Simulates calibration on the context's thread as ten steps of one second, reporting progress
	 * after each sleep.
	 */
	public class MockCalibration implements Runnable {
		private final CalibrationTask.CalibrationStatusCallback _cb;
		/**
		 * Set by stop or by an interrupt and checked only between steps, so a stop takes effect
		 * within about a second.
		 */
		public AtomicBoolean _stop = new AtomicBoolean(false);
		
		public MockCalibration(CalibrationTask.CalibrationStatusCallback cb) {
			_cb = cb;
		}

		@Override
		public void run() {
			int i;
			for(i = 0; i < 10 && _stop.get() != true; i++) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					_stop.set(true);
				}
				if(_cb != null) {
					// Progress is i*10 before i increments, so callers see 0, 10, up to 90, and
					// never 100.
					_cb.onCalibartionProgress(AppStatus.STATUS_CALIBRATING.ordinal(), i*10);
				}
			}
			// Clears the outer field only if no newer calibration has replaced this one, such as
			// after cancelCalibration followed by a fresh startCalibration.
			if (_mockCalibration == this) {
				_mockCalibration = null;
			}
			// A full loop leaves i at 10. A stop or interrupt during the tenth sleep still reaches
			// 10 and reports finished; any earlier stop reports canceled.
			if(_cb != null && i >= 10) {
				_cb.onCalibrationFinished(0);
			} else if (_cb!= null) {
				_cb.onCalibrationCanceled();
			}
			
		}
		
		public void stop() {
			_stop.set(true);
		}


		
	}

}
