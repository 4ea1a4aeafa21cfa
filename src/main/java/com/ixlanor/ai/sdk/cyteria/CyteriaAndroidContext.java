/*
 * Runs the SDK's work on one dedicated background thread. The constructor starts a HandlerThread
 * and binds a Handler to its looper, and post, schedule and cancelRunnable all go through that
 * Handler. Once cleanup's queued task has run, the handler is null and those calls do nothing.
 */
package com.ixlanor.ai.sdk.cyteria;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

public class CyteriaAndroidContext implements ICyteriaContext
{
    private HandlerThread _cyteriaHandlerThread;
    private Handler _cyteriaHandler;

    public CyteriaAndroidContext(Context context)
    {
        _cyteriaHandlerThread = new HandlerThread("CyteriaDevice");
        _cyteriaHandlerThread.start();
        _cyteriaHandler = new Handler(_cyteriaHandlerThread.getLooper());
    }

    @Override
    public void cancelRunnable(Runnable runnable)
    {
        if (_cyteriaHandler != null)
        {
            _cyteriaHandler.removeCallbacks(runnable);
        }
    }

    @Override
    public void cleanup()
    {
        if (_cyteriaHandler != null)
        {
            // Quitting is queued rather than done at once, so tasks already posted run first.
            // HandlerThread.quit then drops any delayed tasks that are not yet due.
            _cyteriaHandler.post(new Runnable() {
                @Override
                public void run() {
                    _cyteriaHandlerThread.quit();

                    _cyteriaHandler = null;
                    _cyteriaHandlerThread = null;
                }
            });
        }
    }

    @Override
    public void post(Runnable runnable)
    {
        if (_cyteriaHandler != null)
        {
            _cyteriaHandler.post(runnable);
        }
    }

    @Override
    public void schedule(Runnable runnable, long assignTimeMs)
    {
        if (_cyteriaHandler != null)
        {
            _cyteriaHandler.postDelayed(runnable, assignTimeMs);
        }
    }
}
