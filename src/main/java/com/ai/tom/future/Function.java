/*
 * Single-argument callback that each ResultFuture stage runs on its input.
 */
package com.ai.tom.future;

public interface Function<T,V> {
    V invoke(T param);
}
