/*
 * Caches one pool per class in a shared static map, creating a ReflectionPool on a type's first
 * get.
 */
package app.collections;

public final class Pools {
    public static final MapBase<Class, Pool> pools = new MapBase<>();

    static public <T> Pool<T> get(Class<T> type) {
        Pool<T> pool = pools.get(type);
        if (pool == null) {
            pool = new ReflectionPool<>(type);
            pools.put(type, pool);
        }
        return pool;
    }
}
