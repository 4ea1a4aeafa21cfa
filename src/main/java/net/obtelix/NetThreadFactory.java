/*
 * Creates daemon threads named "NetThread" followed by a number taken from the shared threadCount
 * counter.
 */
package net.obtelix;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NetThreadFactory implements ThreadFactory {

    public AtomicInteger threadCount;

    @Override
    public final Thread newThread(Runnable runnable) {
        // getAndIncrement is atomic, so concurrent calls get distinct numbers; for example, the
        // first two threads get suffixes n and n+1. threadCount must be set before the first call.
        Thread thread = new Thread(runnable, new StringBuilder("NetThread").append(threadCount.getAndIncrement()).toString());
        // Daemon threads do not keep the JVM alive once other threads finish.
        thread.setDaemon(true);
        return thread;
    }
}
