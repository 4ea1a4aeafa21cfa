/*
 * Sends log messages to Android logcat and to an optional listener, each gated by its own minimum
 * level, and catches uncaught exceptions across the process. On construction it registers itself
 * as the default uncaught-exception handler and keeps the previous one, so fatal errors are logged
 * and then passed on down the chain.
 */
package com.ixlanor.ai.sdk.cyteria.events;

import android.util.Log;

import com.ixlanor.ai.sdk.cyteria.ILogger;

public class Logger implements Thread.UncaughtExceptionHandler, ILogger
{
    private ILogger.LogListener _logListener;
    /**
     * Both thresholds are android.util.Log priorities and start at WARN (5), so DEBUG and INFO
     * messages are dropped until a level is changed.
     */
    private int _userLogLevel = Log.WARN;
    private int _sdkLogLevel = Log.WARN;

    private final Thread.UncaughtExceptionHandler _oldExceptionHandler;

    public Logger()
    {
        _oldExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The previous handler must be read before this call; otherwise it would be lost and could
        // not be chained.
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public void log(int level, String tag, String message)
    {
        // The logcat check and the listener check are independent, so one message can reach either
        // output, both, or neither.
        if (level >= _sdkLogLevel)
            Log.println(level, tag, message);
        if (level >= _userLogLevel && _logListener != null)
            _logListener.onLog(level, tag, message);
    }

    public void logFatal(Throwable t)
    {
        log(Log.ERROR, "Cyteria", Log.getStackTraceString(t));
        if (_logListener != null)
            _logListener.onLogFatal(t);
    }

    public void setSdkLogLevel(int level)
    {
        // Clamps the level to INFO..ERROR. DEBUG (3) becomes INFO (4), and ASSERT (7) becomes
        // ERROR (6), so debug messages from log(tag, message) never reach logcat.
        _sdkLogLevel = Math.min(Log.ERROR, Math.max(Log.INFO, level));
    }

    public void setUserLogLevel(int level)
    {
        _userLogLevel = Math.min(Log.ERROR, Math.max(Log.INFO, level));
    }

    @Override
    public void uncaughtException(Thread t, Throwable e)
    {
        logFatal(e);
        // Passing the exception on afterwards keeps the previous handler's behaviour, such as
        // ending the process, after the stack trace is logged.
        if (_oldExceptionHandler != null)
            _oldExceptionHandler.uncaughtException(t, e);
    }

    public void log(String tag, String message)
    {
        log(Log.DEBUG, tag, message);
    }

    @Override
    public void log(Throwable t)
    {
        log(Log.WARN, "Cyteria", Log.getStackTraceString(t));
        // The listener gets the Throwable whenever one is set, even when the WARN line itself
        // falls below the user threshold.
        if (_logListener != null)
            _logListener.onLog(t);
    }

    @Override
    public void setLogListener(LogListener logListener)
    {
        _logListener = logListener;
    }
}
