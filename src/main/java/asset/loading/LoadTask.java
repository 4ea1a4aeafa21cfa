/*
 * Runs one asset task on the loader thread and records the result on the task itself.
 */
package asset.loading;

import java.util.concurrent.Callable;

import app.assets.AssetTask;
import app.loaders.AsyncLoader;

public final class LoadTask implements Callable<Object> {
    public final AssetTask task;

    public LoadTask(AssetTask task) {
        this.task = task;
    }

    @Override
    public final Object call() {
        AssetTask t = task;
        if (!t.cancelled) {
            AsyncLoader loader = (AsyncLoader)t.loader;
            if (!t.skipPrepare) {
                Object o = loader.prepare(t.request.fileName, AssetTask.resolve(t.loader, t.request), t.request.params);
                t.prepareResult = o;
                if (o != null) {
                    AssetTask.normalize(t.prepareResult);
                    t.manager.register(t.request.fileName, t.prepareResult);
                } else {
                    loader.load(t.request.fileName, AssetTask.resolve(t.loader, t.request), t.request.params);
                    t.loaded = true;
                }
            } else {
                loader.load(t.request.fileName, AssetTask.resolve(t.loader, t.request), t.request.params);
                t.loaded = true;
            }
        }
        return null;
    }
}
