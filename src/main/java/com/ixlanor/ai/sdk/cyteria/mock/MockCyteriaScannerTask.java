/*
 * Drives a repeating scan on an ICyteriaContext. start posts onScanStarted and then the task
 * itself, and each run passes getResult() to the callback, sleeps 300 ms and reposts until the
 * stop flag is set. At that point it posts cleanup, which reports onScanStopped. Pause and resume
 * toggle the same flag through posted runnables.
 */
package com.ixlanor.ai.sdk.cyteria.mock;

import com.ixlanor.ai.sdk.cyteria.ICyteriaAPI;
import com.ixlanor.ai.sdk.cyteria.ICyteriaContext;
import com.ixlanor.ai.sdk.cyteria.events.ICyteriaEventHandler;
import com.ixlanor.ai.sdk.cyteria.scan.IBenchmarkMonitor;
import com.ixlanor.ai.sdk.cyteria.scan.ICyteriaScannerTask;
import com.ixlanor.ai.sdk.cyteria.scan.CyteriaScannerCallback;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class MockCyteriaScannerTask<T> implements ICyteriaScannerTask {

	/**
	 * Cleared by start and resume, set by stop and pause; isRunning returns its negation.
	 */
	private final AtomicBoolean _stop = new AtomicBoolean(false);
	private ICyteriaContext _handler;
	private final CyteriaScannerCallback<T> _cb;
	private ArrayList _pause;
	/**
	 * True only while paused. A paused task has no queued run, so stop calls cleanup itself when
	 * this is set.
	 */
	private final AtomicBoolean _paused = new AtomicBoolean(false);
	
	public MockCyteriaScannerTask(CyteriaScannerCallback<T> cb) {
		_cb = cb;
	}
	
	public void cleanup() {
		if (_cb != null) {
			_cb.onScanStopped(this);
		}
	}
	
	@Override
	public boolean isRunning() {
		return !_stop.get();
	}

	public void pause() {
		if(_stop.get() == false) {
			// Removes the queued run first, so no further result is delivered, then marks the task
			// stopped and paused on the context.
			_handler.cancelRunnable(this);
			_handler.post(new Runnable() {
				@Override
				public void run() {
					_stop.set(true);
					_paused.set(true);
				}
			});
		}
	}

	public void resume() {
		if( _stop.get() == true ) {
			_handler.post(new Runnable() {
				@Override
				public void run() {
					_stop.set(false);
					_paused.set(false);
					_handler.post(MockCyteriaScannerTask.this);
				}
			});
		}

	}

	@Override
	public void run() {
		if (_cb != null) {
			_cb.onGotResults(getResult());
		}
		if(_stop.get() != true) {
			try {
				Thread.sleep(300);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			_handler.post(this);
		} else {
			_paused.set(false);
			_handler.post(new Runnable() {
				@Override
				public void run() {
					cleanup();
				}
			});
		}

	}

	@Override
	public void start(final ICyteriaContext handler) {
		start(handler, null, false);
	}

	@Override
	public void stop() {
		_stop.set(true);
		if (_handler != null) {
			_handler.post(new Runnable() {
				@Override
				public void run() {
					// getAndSet keeps this cleanup to at most once. A task stopped while running
					// reaches cleanup through run's else branch instead.
					if (_paused.getAndSet(false)) {
						cleanup();
					}
				}
			});
		}
	}

	@Override
	public void start(ICyteriaContext handler,
			ICyteriaEventHandler eventHandler, boolean abortOnDeviceDisconnection) {
		_handler = handler;
		_stop.set(false);
		_paused.set(false);
		if (_handler != null) {
			_handler.post(new Runnable() {
				@Override
				public void run() {
					if (_cb != null) {
						_cb.onScanStarted(MockCyteriaScannerTask.this);
					}
				}
			});
			// Cancelling first keeps a restart from leaving two copies of this task queued.
			_handler.cancelRunnable(this);
			_handler.post(this);
		}
	}
	
	public abstract T getResult();

	@Override
	public void setBenchmarkMonitor(IBenchmarkMonitor benchmarkMonitor) {
	}

	@Override
	public ICyteriaAPI getCyteriaAPI() {
		return null;
	}

}
