package app.heap

/**
 * An item of an [IndexedHeap]: it keeps the heap that holds it and its slot there.
 */
public interface HeapItem {
    public var heap: IndexedHeap<*>?
    public var index: Int
}
