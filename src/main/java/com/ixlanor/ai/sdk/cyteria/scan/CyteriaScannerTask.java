package com.ixlanor.ai.sdk.cyteria.scan;

import android.util.Log;

import com.ixlanor.ai.sdk.cyteria.ErrorApiName;
import com.ixlanor.ai.sdk.cyteria.ICyteriaAPI;
import com.ixlanor.ai.sdk.cyteria.ICyteriaContext;
import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;
import com.ixlanor.ai.sdk.cyteria.CyteriaErrorSource;
import com.ixlanor.ai.sdk.cyteria.events.ICyteriaEventHandler;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Generic implementation of a periodic Cyteria native API call.
 * Used to perform repetitive calls to Cyteria API, used by task monitoring classes like Breathing Monitor.
 *
 * A target iteration time is defined.
 * The class will take care to wait at least the correct duration between calls to sustain the required average rate of calls.
 *
 * If needed, the implementation of this task should do initialization in the {@link #init()} method. Called when starting task.
 * Implementation must perform the appropriate Cyteria API calls to get the actual result using {@link #getResult()} abstract method.
 *
 * @param <R> Result returned from the task, when calling {@link #getResult()}.
 */
public abstract class CyteriaScannerTask<R> implements ICyteriaScannerTask {

    private static final String LOG_TAG = CyteriaScannerTask.class.getSimpleName();

    private TriggerFailureCounter _triggerFailureCounter;

    /**
     * Runs each base BenchmarkMonitor hook first, then forwards it to the external monitor only
     * when forwarding was enabled at start and a monitor has been set.
     */
    public class InternalBenchmarkMonitor extends BenchmarkMonitor {

        IBenchmarkMonitor _externalMonitor;
        boolean _externalEnable;
        long _startTime;

        public InternalBenchmarkMonitor() {
        }

        @Override
        public void onAfterCallback() {
            super.onAfterCallback();

            if (_externalEnable && _externalMonitor != null) {
                _externalMonitor.onAfterCallback();
            }
        }

        @Override
        public void onAfterGetResult() {
            super.onAfterGetResult();

            if (_externalEnable && _externalMonitor != null) {
                _externalMonitor.onAfterGetResult();
            }
        }

        @Override
        public void onAfterTrigger() {
            super.onAfterTrigger();

            if (_externalEnable && _externalMonitor != null) {
                _externalMonitor.onAfterTrigger();
            }
        }

        @Override
        public void onBeforeCallback() {
            super.onBeforeCallback();

            if (_externalEnable && _externalMonitor != null) {
                _externalMonitor.onBeforeCallback();
            }
        }

        @Override
        public void onBeforeGetResult() {
            super.onBeforeGetResult();

            if (_externalEnable && _externalMonitor != null) {
                _externalMonitor.onBeforeGetResult();
            }
        }

        @Override
        public void onBeforeTrigger() {
            super.onBeforeTrigger();

            if (_externalEnable && _externalMonitor != null) {
                _externalMonitor.onBeforeTrigger();
            }
        }

        @Override
        public void onIterationStarted() {
            super.onIterationStarted();

            if (_externalEnable && _externalMonitor != null) {
                _externalMonitor.onIterationStarted();
            }
        }
    }

    /// Cyteria API object to use to call Cyteria API.
    private final ICyteriaAPI _cyteriaAPI;

    /// Target iteration time, in milliseconds.
    private long _targetIterationTime;

    /// Flag to stop iterations.
    private AtomicBoolean _stop;

    /// Context which "handles" the task execution.
    protected ICyteriaContext _handler;

    /// Callback to report scan results to upper level.
    private CyteriaScannerCallback<R> _cb;

    /// Benchmark monitor for debugging iteration performance.
    private InternalBenchmarkMonitor _benchmarkMonitor;

    private ICyteriaEventHandler _eventHandler;

    /**
     * Constructor.
     * @param cyteriaAPI Cyteria object to use to perform queries.
     * @param cb Callback to invoke with results from queries.
     * @param iterationsPerSecond Target iteration period.
     */
    public CyteriaScannerTask(
        ICyteriaAPI cyteriaAPI,
        CyteriaScannerCallback<R> cb,
        int iterationsPerSecond
    ) {
        _cyteriaAPI = cyteriaAPI;

        if (iterationsPerSecond > 0) {
            // Converts the rate to a period in milliseconds, rounded: 3 per second gives
            // round(333.33) = 333, 7 gives 143. A rate of zero or below gives 0, so the next
            // iteration is scheduled with no wait.
            _targetIterationTime = Math.round(1000.0 / iterationsPerSecond);
        }
        else {
            _targetIterationTime = 0;
        }
        _stop = new AtomicBoolean(false);
        _cb = cb;
        _benchmarkMonitor = new InternalBenchmarkMonitor();

        _triggerFailureCounter = new TriggerFailureCounter();
    }

    /**
     * Constructor. Leaves iterations per second rate for "best effort".
     * @param cyteriaAPI Cyteria object to use to perform queries.
     * @param cb Callback to invoke with results from queries.
     */
    public CyteriaScannerTask(
        ICyteriaAPI cyteriaAPI,
        CyteriaScannerCallback<R> cb
    ) {
        this(cyteriaAPI, cb, 0);
    }

    public static CyteriaScannerCallback getCallback(CyteriaScannerTask task) {
        return task._cb;
    }

    public static AtomicBoolean getStop(CyteriaScannerTask task) {
        return task._stop;
    }

    /**
     * Nothing is reported when no callback was given.
     */
    private void notifyError(int type, int triggerResult, int extendedErrorCode, String description, ErrorApiName api) {
        if (_cb == null) {
            return;
        }

        CyteriaConnectionError error = new CyteriaConnectionError(
                null, api, CyteriaErrorSource.SCANNER_TASK, type, triggerResult, extendedErrorCode, _cyteriaAPI.getErrorStringNative(),
                new Exception(description)
        );

        _cb.onError(error);
    }

    private void schedNext() {
        // The loop ends here once stop or pause has set the flag, and it never schedules before
        // start has set a handler.
        if ((_handler != null) && (!_stop.get())) {
            // The period counts from getBeforeTriggerTime(), so trigger, getResult and callback
            // time are part of it. With a 100 ms target, a trigger at 1000 and now at 1060, the
            // delay is 40. At 1130 it would be -30, clamped to 0 so the iteration runs at once.
            long delay = _benchmarkMonitor.getBeforeTriggerTime() + _targetIterationTime - System.currentTimeMillis();
            delay = Math.max(delay, 0);

            _handler.schedule(this, delay);
        }
    }

    public void cleanup() {
        if ( _eventHandler != null ) {
            _eventHandler.onScannerTaskCleanup(this.getClass().getSimpleName(), 0 );
        }

        if (_cb != null) {
            _cb.onScanStopped(this);
        }
    }

    /**
     * Handle result from acquisition loop. Overriding methods should call this when done.
     */
    public void handleResult(R result) {

        if ( _eventHandler != null ) {
            boolean gotResult = result == null ? false : true;
            _eventHandler.onGotTaskResult(this.getClass().getSimpleName(), gotResult );
        }

        _benchmarkMonitor.onAfterGetResult();

        // call callback
        _benchmarkMonitor.onBeforeCallback();
        // Results that arrive after stop or pause are dropped, but the benchmark hooks around them
        // still fire.
        if (_cb != null && !_stop.get()) {
            _cb.onGotResults(result);
        }
        _benchmarkMonitor.onAfterCallback();
    }

    @Override
    public ICyteriaAPI getCyteriaAPI() {
        return _cyteriaAPI;
    }

    @Override
    public boolean isRunning() {
        return !_stop.get();
    }

    public void pause() {

        if ( _eventHandler != null ) {
            _eventHandler.onScannerTaskPause(this.getClass().getSimpleName(), _stop.get() );
        }

        if (!_stop.get()) {
            // Needs start to have set the handler. Any queued iteration is removed, and the flag
            // is set from the handler thread so it follows work already queued there. Unlike stop,
            // no cleanup or onScanStopped follows.
            _handler.cancelRunnable(this);
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    getStop(CyteriaScannerTask.this).set(true);
                }
            });
        }
    }

    public void resume() {

        if ( _eventHandler != null ) {
            _eventHandler.onScannerTaskResume(this.getClass().getSimpleName(), _stop.get() );
        }

        if (_stop.get()) {
            // The flag is cleared and the iteration reposted on the handler thread, after any
            // runnable queued ahead of it.
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    getStop(CyteriaScannerTask.this).set(false);
                    _handler.post(CyteriaScannerTask.this);
                }
            });
        }
    }

    @Override
    public void run() {
        // This hook fires even for an iteration that returns at once because the task is stopped.
        _benchmarkMonitor.onIterationStarted();

        if (_stop.get()) {
            return;
        }

        _benchmarkMonitor.onBeforeTrigger();
        int res = _cyteriaAPI.triggerNative();

        if ( _eventHandler != null ) {
            _eventHandler.onAfterTrigger(this.getClass().getSimpleName(), res );
        }

        _benchmarkMonitor.onAfterTrigger();

        _benchmarkMonitor.onBeforeGetResult();
        if (res != 0) {

            int extendedCode = _cyteriaAPI.getExtendedErrorNative();
            // Whether a trigger failure ends the task is left to the failure counter. Otherwise
            // the iteration is retried at the next slot without calling getResult.
            if (_triggerFailureCounter.shouldHandleError(extendedCode)) {
                Log.i(LOG_TAG, "shouldHandleError " + extendedCode);
                // Error type reported to the callback for a trigger failure that ends the task.
                int cyteriaErrorType = -22;

                // Stops before reporting, so the stop flag is set and the cleanup is queued before
                // onError is called. onScanStopped therefore reaches the callback after onError.
                stop();
                notifyError(cyteriaErrorType, res, extendedCode, "Trigger Error", ErrorApiName.TRIGGER_NATIVE);
            } else {
                schedNext();
            }
        }
        else {
            // A null result is reported as an error, but the loop keeps going.
            R result = getResult();
            if (result != null) {
                handleResult(result);
            }
            else {

                // handle result error
                int cyteriaErrorType = -9;

                notifyError(cyteriaErrorType, res, _cyteriaAPI.getExtendedErrorNative(), "Error getting result", ErrorApiName.SCAN_RESULT);
            }

            // Reset after every successful trigger, even when getResult returned null.
            _triggerFailureCounter.reset();
            schedNext();
        }
    }

    @Override
    public void setBenchmarkMonitor(IBenchmarkMonitor benchmarkMonitor) {
        // Forwarding to this monitor happens only if start was given benchmarkMonitorStatus true.
        _benchmarkMonitor._externalMonitor = benchmarkMonitor;
    }

    @Override
    public void start(final ICyteriaContext handler) {

        // No event handler, and external benchmark forwarding is off.
        start(handler, null, false );
    }

    @Override
    public void start(final ICyteriaContext handler, ICyteriaEventHandler eventHandler, boolean benchmarkMonitorStatus ) {
        // Start time used by stop to report the total running time.
        _benchmarkMonitor._startTime = System.currentTimeMillis();
        _benchmarkMonitor._externalEnable = benchmarkMonitorStatus;

        _triggerFailureCounter.reset();
        _eventHandler = eventHandler;

        if ( _eventHandler != null ) {
            _eventHandler.onScannerTaskStarting(this.getClass().getSimpleName() );
        }

        _handler = handler;
        _stop.set(false);

        // Removes an iteration still queued from an earlier start, so restarting does not leave
        // two loops scheduled.
        _handler.cancelRunnable(this);

        if (_handler != null) {
            // init and onScanStarted are posted ahead of the first iteration.
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    init();

                    /// call callback
                    if (getCallback(CyteriaScannerTask.this) != null) {
                        getCallback(CyteriaScannerTask.this).onScanStarted(CyteriaScannerTask.this);
                    }
                }
            });
            _handler.post(this);
        }
    }

    @Override
    public void stop() {

        if ( _eventHandler != null ) {
            long totalTime = System.currentTimeMillis() - _benchmarkMonitor._startTime;
            // The trigger-to-trigger average is rounded half-up to two decimals, so 123.456
            // becomes 123.46.
            BigDecimal bd = new BigDecimal(_benchmarkMonitor.getTriggerToTriggerAvg()).setScale(2, RoundingMode.HALF_UP);
            _eventHandler.onScannerTaskStopping(this.getClass().getSimpleName(), totalTime, bd.doubleValue() );
        }

        // Set right away, so an iteration already running drops its result and does not schedule
        // another. cleanup and onScanStopped run later on the handler.
        _stop.set(true);

        _handler.cancelRunnable(this);
        _handler.post(new Runnable() {
            @Override
            public void run() {
                cleanup();
            }
        });
    }

    /**
     * Perform one-time initialization code at thread start.
     */
    public abstract void init();

    /**
     * Do the actual queries to Cyteria API.
     */
    public abstract R getResult();

}
