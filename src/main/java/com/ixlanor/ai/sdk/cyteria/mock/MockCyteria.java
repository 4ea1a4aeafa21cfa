/*
 * Implements ICyteriaContext with empty methods, so any runnable handed to post or schedule is
 * never run, and cancelRunnable and cleanup have nothing to undo.
 */
package com.ixlanor.ai.sdk.cyteria.mock;

import com.ixlanor.ai.sdk.cyteria.ICyteriaContext;

public class MockCyteria implements ICyteriaContext
{

    @Override
    public void cleanup()
    {

    }

    @Override
    public void post(Runnable mReconnectionAction)
    {

    }

    @Override
    public void schedule(Runnable mReconnectionAction, long delayMillis)
    {

    }

    @Override
    public void cancelRunnable(Runnable postMessageRunnable)
    {

    }
}
