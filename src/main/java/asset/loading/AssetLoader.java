/*
 * Runs asset loading jobs on a single background thread. Each load call wraps an AssetTask in a
 * LoadTask, submits it, and returns the resulting future inside a ConfigCache, so jobs run one at
 * a time in submission order.
 */
package asset.loading;

import com.badlogic.gdx.utils.GdxRuntimeException;

import app.assets.AssetTask;
import app.config.ConfigCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.collections.Component;

public final class AssetLoader implements Component {
    public final ExecutorService executor = Executors.newFixedThreadPool(1, new AssetThreadFactory());

    @Override
    public final void dispose() {
        ExecutorService service = this.executor;
        service.shutdown();
        try {
            // Shutdown lets queued jobs finish, and this wait has no practical limit, so dispose
            // blocks until the last job ends; an interrupt is rethrown as a GdxRuntimeException.
            service.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new GdxRuntimeException("Couldn't shutdown loading thread", e);
        }
    }

    public final <T> ConfigCache load(AssetTask task) {
        ExecutorService service = this.executor;
        // After dispose the executor accepts no work, so load fails fast with a clear message.
        if (service.isShutdown()) {
            throw new GdxRuntimeException("Cannot run tasks on an executor that has been shutdown (disposed)");
        }
        return new ConfigCache(service.submit(new LoadTask(task)), 5);
    }

}
