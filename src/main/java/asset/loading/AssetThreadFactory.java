/*
 * Names each loader thread "AssetManager" and marks it daemon, so a running load does not keep the
 * JVM alive.
 */
package asset.loading;

import java.util.concurrent.ThreadFactory;

public final class AssetThreadFactory implements ThreadFactory {
    public final String threadName = "AssetManager";

    @Override
    public final Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, this.threadName);
        thread.setDaemon(true);
        return thread;
    }
}
