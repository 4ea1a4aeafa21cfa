/*
 * Cancels a scheduled action when dispose is called, by removing the stored runnable from the
 * handler of the given HandlerContext.
 */
package app.concurrent;

import dispatch.Disposable;
import dispatch.TimeoutTask;

public final class HandlerRemovalDisposable implements Disposable {
    public final Runnable action;
    public final HandlerContext view;

    public HandlerRemovalDisposable(HandlerContext view, TimeoutTask action) {
        this.view = view;
        this.action = action;
    }

    @Override
    public void dispose() {
        view.handler.removeCallbacks(this.action);
    }
}
