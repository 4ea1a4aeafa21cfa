/*
 * Recycles objects of one type: obtain reuses the most recently freed object or creates one
 * through newObject, and free returns an object to the free list, which holds at most max objects.
 * Freed objects that implement Poolable are reset whether or not the pool keeps them.
 */
package app.collections;

public abstract class Pool<T> {
    public final int max;

    /**
     * High-water mark of the free list length; obtain never lowers it.
     */
    public int size;

    public final Array<T> freeObjects;

    public Pool() {
        this(16, Integer.MAX_VALUE);
    }

    public Pool(int initialCapacity, int max) {
        freeObjects = new Array<>(false, initialCapacity);
        this.max = max;
    }

    public abstract T newObject();

    public T obtain() {
        return freeObjects.size == 0 ? newObject() : freeObjects.pop();
    }

    public void free(T object) {
        //noinspection ConstantConditions
        if (object == null) throw new IllegalArgumentException("object cannot be null.");
        if (freeObjects.size < max) {
            freeObjects.add(object);
            size = Math.max(size, freeObjects.size);
        }
        // Runs even when the pool is full and the object is dropped: with max 2 and two objects
        // already free, a third is reset but not stored.
        resetIfPoolable(object);
    }

    public void freeAll(Array<T> objects) {
        //noinspection ConstantConditions
        if (objects == null) throw new IllegalArgumentException("objects cannot be null.");
        Array<T> freeObjects = this.freeObjects;
        int max = this.max;
        for (int i = 0, n = objects.size; i < n; i++) {
            T object = objects.get(i);
            // Null entries are skipped here, while free rejects a null object.
            if (object == null) continue;
            if (freeObjects.size < max) freeObjects.add(object);
            resetIfPoolable(object);
        }
        size = Math.max(size, freeObjects.size);
    }

    public interface Poolable {

        void reset();
    }

    public static void resetIfPoolable(Object object) {
        if (object instanceof Poolable) ((Poolable) object).reset();
    }
}
