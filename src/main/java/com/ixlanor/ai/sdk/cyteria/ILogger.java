/*
 * Logs a message at a level with a tag, or logs a throwable, with separate SDK and user log
 * levels.
 */
package com.ixlanor.ai.sdk.cyteria;

public interface ILogger {
    void setSdkLogLevel(int level);

    void setUserLogLevel(int level);

    void setLogListener(LogListener logListener);

    void log(int level, String tag, String msg);

    void log(String tag, String msg);

    void log(Throwable e);

    void logFatal(Throwable e);

    /**
     * The listener mirrors the three logging forms: a leveled tagged message, a throwable, and a
     * fatal throwable.
     */
    interface LogListener {
        void onLog(int level, String tag, String msg);

        void onLog(Throwable e);

        void onLogFatal(Throwable e);
    }
}
