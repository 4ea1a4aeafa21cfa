/*
 * A binary min-heap stored in a growable array, where each item records its owning heap and
 * current slot so it can later be removed directly. add places an item at the end and sifts it up.
 * removeAt swaps the target with the last item, restores order upward or downward, then clears the
 * last slot and detaches the item. swap keeps every item's index field in step with its array
 * position, which remove relies on. The element count lives in a volatile field changed through an
 * atomic field updater. peek and remove hold this heap's monitor; add, removeAt, siftUp and swap
 * do not take it themselves.
 */
package app.heap

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater

public open class IndexedHeap<T>
        where T : HeapItem, T : Comparable<T> {

    public companion object {
        @JvmField
        public val sizeUpdater = AtomicIntegerFieldUpdater.newUpdater(
            IndexedHeap::class.java,
            "_size"
        )
    }

    @JvmField
    public var items: Array<T?>? = null

    @Volatile
    private var _size = 0

    public fun peek(): T? {
        synchronized(this) {
            val items = items ?: return null
            // Returns the smallest item, or null when no array exists yet or the heap has been
            // emptied.
            return items[0]
        }
    }

    public fun add(item: T) {
        item.heap = this
        var items = items
        val sUpdater = sizeUpdater
        if (items == null) {
            // First add allocates 4 slots. A full array doubles, so capacity goes 4, 8, 16.
            items = arrayOfNulls<HeapItem>(4) as Array<T?>
            this.items = items
        } else if (sUpdater.get(this) >= items.size) {
            items = items.copyOf(sUpdater.get(this) * 2)
            this.items = items
        }
        val index: Int = sUpdater.get(this)
        sUpdater.set(this, index + 1)
        items[index] = item
        item.index = index
        siftUp(index)
    }

    public fun remove(item: T) {
        synchronized(this) {
            if (item.heap == null) return
            removeAt(item.index)
        }
    }

    /**
     * Example: heap [1,3,2,5], removeAt(1). Size drops to 3 and slots 1 and 3 swap to give
     * [1,5,2,3]. 5 is not below parent 1, and slot 1 has no child below size 3, so nothing moves.
     * The item 3 is taken from slot 3, leaving [1,5,2]. When index equals the new size, no swap or
     * reordering happens.
     */
    public fun removeAt(index: Int): T {
        val items = items!!
        val sUpdater = sizeUpdater
        sUpdater.set(this, sUpdater.get(this) - 1)
        val size = sUpdater.get(this)
        var i = index
        if (i < size) {
            // Swap the dequeued item with the last item in the queue
            swap(i, size)
            // Restore the heap order: sift up if smaller than its parent, otherwise sift down
            val parent = (i - 1) / 2
            // The moved-in last item can be smaller than the removed item's parent, so it must
            // climb. Otherwise it may need to sink toward the smaller child.
            if (i > 0 && items[i]!! < items[parent]!!) {
                swap(i, parent)
                siftUp(parent)
            } else {
                while (true) {
                    val left = i * 2 + 1
                    if (left >= size) break
                    var minLoc = left
                    if (left + 1 < size && items[left + 1]!! < items[minLoc]!!) minLoc++
                    if (items[i]!! <= items[minLoc]!!) break
                    swap(i, minLoc)
                    i = minLoc
                }
            }
        }
        // remove the last item
        val item = items[size]!!
        // Clearing heap marks the item as detached, so a later remove(item) returns without
        // touching the array.
        item.heap = null
        item.index = -1
        items[size] = null
        return item
    }

    public fun siftUp(index: Int) {
        var i = index
        while (i > 0) {
            val items = items!!
            val parent = (i - 1) / 2
            // Stops once the parent is no greater, so equal items keep their order and are not
            // swapped.
            if (items[parent]!! <= items[i]!!) break
            swap(i, parent)
            i = parent
        }
    }

    public fun swap(i: Int, j: Int) {
        val items = items!!
        val iItem = items[i]!!
        val jItem = items[j]!!
        items[i] = jItem
        items[j] = iItem
        // Each item's index is updated with every move, so remove(item) can find its slot without
        // a search.
        iItem.index = j
        jItem.index = i
    }
}
