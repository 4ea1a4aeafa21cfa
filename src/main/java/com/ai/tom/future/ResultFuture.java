/*
 * A chainable future in which each stage wraps a Function. onComplete runs that function under a
 * lock, stores the result, wakes any waiter and then hands the result to the stage registered by
 * then(). onError records the error and forwards it to the stage registered by exceptionally(),
 * which receives the Throwable as its input, or else down the then() chain. A stage registered
 * after its source finished runs at once on the registering thread. Completion is recognised by a
 * non-null result or an error.
 */
package com.ai.tom.future;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.LockSupport;

public class ResultFuture<K, V> implements Future<V> {

    /**
     * Single successor set by then; a later call replaces it.
     */
    private ResultFuture<V, ?> _next;
    /**
     * Single error stage set by exceptionally; a later call replaces it.
     */
    private ResultFuture<Throwable, ?> _errorCb;

    private final Function<K, V> _function;
    /**
     * Guards result and error, and is the monitor get waits on.
     */
    private final Object _synObject = new Object();
    private V _result;
    private Throwable _error;
    private K _param;
    private Thread _waitingThread;

    public ResultFuture(Function<K, V> function) {
        _function = function;
    }

    /**
     * The target is chosen under the lock, but it is invoked after the lock is released, so
     * downstream functions never run while this stage's lock is held.
     */
    protected void onError(Throwable error) {
        ResultFuture<?, ?> next;

        synchronized (_synObject) {

            _error = error;

            // The error callback takes precedence; otherwise the error is passed down the chain
            if (_errorCb != null) {
                next = _errorCb;
            } else if (_next != null) {
                next = _next;
            } else {
                next = null;
            }
            _synObject.notifyAll();
        }

        if (_waitingThread != null) {
            LockSupport.unpark(_waitingThread);
            _waitingThread = null;
        }

        if (next != null) {
            // Compares against _errorCb to tell which of the two targets was picked.
            if (next.equals(_errorCb)) {
                _errorCb.onComplete(_error);
            } else {
                next.onError(_error);
            }
        }
    }

    /**
     * If the function throws a RuntimeException, it is stored as the error, waiters are woken and
     * it propagates to the caller; no successor runs. Example: a stage x -> x + 1 followed by
     * then(y -> y * 2), given onComplete(3), stores 4, and the next stage stores 8.
     */
    protected void onComplete(K param) {
        ResultFuture<V, ?> next;

        synchronized (_synObject) {

            _param = param;
            try {
                _result = _function.invoke(_param);
            } catch (RuntimeException e) {
                _error = e;
                _synObject.notifyAll();
                throw e;
            }

            next = _next;
            _synObject.notifyAll();
        }

        if (_waitingThread != null) {
            LockSupport.unpark(_waitingThread);
            _waitingThread = null;
        }

        if (next != null) {
            next.onComplete(_result);
        }
    }

    /**
     * If an error is already recorded, the new error stage runs immediately with it.
     */
    public <E> ResultFuture<Throwable, E> exceptionally(Function<Throwable, E> function) {
        ResultFuture<Throwable, E> result = new ResultFuture<Throwable, E>(function);

        boolean hasError;

        synchronized (_synObject) {

            _errorCb = result;

            hasError = (_error != null);
        }

        if (hasError) {
            result.onComplete(_error);
        }

        return result;
    }

    /**
     * If a result is already present, the new stage runs immediately with it.
     */
    public <E> ResultFuture<V, E> then(Function<V, E> function) {
        ResultFuture<V, E> result = new ResultFuture<V, E>(function);

        boolean shouldWait;

        synchronized (_synObject) {

            _next = result;

            shouldWait = (_result != null);
        }

        if (shouldWait) {
            result.onComplete(_result);
        }

        return result;
    }

    /**
     * Retries get after an interrupt; an ExecutionException ends the loop.
     */
    public V join() {
        V result = null;
        while (result == null) {
            try {
                result = get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
                // Leaves result null, so join returns null when the chain failed.
                break;
            }
        }
        return result;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return false;
    }

    /**
     * Returns without locking once a result exists; otherwise it waits on the monitor that
     * onComplete and onError notify.
     */
    @Override
    public V get() throws InterruptedException, ExecutionException {

        if (_result != null) return _result;

        synchronized (_synObject) {
            _waitingThread = Thread.currentThread();

            // wait may return spuriously, so the condition is rechecked.
            while (_result == null && _error == null) {
                _synObject.wait();
            }

            // The stored Throwable becomes the cause of the ExecutionException.
            if (_error != null)
                throw new ExecutionException(_error);

            return _result;
        }
    }

    @Override
    public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return null;
    }
}
