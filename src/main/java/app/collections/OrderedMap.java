/*
 * Keeps a hash map whose iteration order is the order in which keys were first inserted. It does
 * this by mirroring every stored key in the keys array alongside the inherited hash tables. put,
 * remove, removeIndex and clear update both structures together, and all iteration and toString2
 * walk the keys array and fetch values through get. Each kind of iterator is cached as a pair;
 * asking for a new one resets and activates one of the pair and deactivates the other, so only the
 * most recently obtained iterator of each kind can call next.
 */
package app.collections;

import com.badlogic.gdx.utils.GdxRuntimeException;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class OrderedMap<K, V> extends MapBase<K, V> {
    /**
     * Insertion-ordered copy of the stored keys; removing by key needs a linear search through
     * this array, and later keys shift left.
     */
    public final Array<K> keys;

    public OrderedMap() {
        keys = new Array<>();
    }

    public OrderedMap(int initialCapacity) {
        super(initialCapacity);
        keys = new Array<>(true, initialCapacity);
    }

    @Override
    public void clear() {
        keys.clear();
        super.clear();
    }

    @Override
    public void put(K key, V value) {
        // indexOf returns the slot of an existing key, or a negative value encoding the free slot
        // to use; an existing key keeps its place in the order.
        int index = indexOf(key);
        if (index >= 0) {
            // Existing key: only the value is replaced.
            valueTable[index] = value;
            return;
        }
        // Decodes the free slot, so an indexOf result of -4 gives slot 3.
        index = -(index + 1);
        keyTable[index] = key;
        valueTable[index] = value;
        // Appended only for new keys, so re-putting a key never moves it to the end.
        keys.add(key);
        // Size is bumped after the key is stored; reaching the threshold doubles the table length,
        // e.g. 16 to 32.
        if (++size >= threshold) resize(keyTable.length << 1);
    }

    @Override
    public V remove(K key) {
        // Drops the key from the order array first, then from the hash table, whose remove
        // supplies the returned value.
        keys.removeValue(key, false);
        return super.remove(key);
    }

    public void removeIndex(int index) {
        // Removes the key at that position in insertion order, then deletes it from the hash
        // table; the removed value is not returned.
        super.remove(keys.removeIndex(index));
    }

    @Override
    public EntriesBase<K, V> entries() {
        return entryIterator();
    }

    @Override
    public EntriesBase<K, V> entryIterator() {
        // Both iterators are created together on first use and reused afterwards, so later
        // iteration allocates nothing.
        if (entryIterA == null) {
            entryIterA = new EntryIterator<>(this);
            entryIterB = new EntryIterator<>(this);
        }
        // Whichever iterator is handed out becomes active and the other is deactivated; a loop
        // still holding the deactivated one fails in next with a GdxRuntimeException.
        if (!entryIterA.active) {
            entryIterA.reset();
            entryIterA.active = true;
            entryIterB.active = false;
            return entryIterA;
        }
        entryIterB.reset();
        entryIterB.active = true;
        entryIterA.active = false;
        return entryIterB;
    }

    @Override
    public ValuesBase<V> valueIterator() {
        if (valueIterA == null) {
            valueIterA = new ValueIterator<>(this);
            valueIterB = new ValueIterator<>(this);
        }
        if (!valueIterA.active) {
            valueIterA.reset();
            valueIterA.active = true;
            valueIterB.active = false;
            return valueIterA;
        }
        valueIterB.reset();
        valueIterB.active = true;
        valueIterA.active = false;
        return valueIterB;
    }

    @Override
    public KeysBase<K> keyIterator() {
        if (keyIterA == null) {
            keyIterA = new KeyIterator<>(this);
            keyIterB = new KeyIterator<>(this);
        }
        if (!keyIterA.active) {
            keyIterA.reset();
            keyIterA.active = true;
            keyIterB.active = false;
            return keyIterA;
        }
        keyIterB.reset();
        keyIterB.active = true;
        keyIterA.active = false;
        return keyIterB;
    }

    @Override
    public Iterator<Entry<K, V>> iterator() {
        // For-each loops go through entryIterator, so a nested for-each over this map deactivates
        // the outer loop's iterator.
        return entryIterator();
    }

    @Override
    public String toString2() {
        // Builds "{k=v, ...}" in insertion order, e.g. keys a then b with values 1 and 2 give
        // "{a=1, b=2}"; a key or value that is the map itself prints as "(this)" instead of
        // recursing.
        if (size == 0) return "{}";
        StringBuilder buffer = new StringBuilder(32);
        buffer.append('{');
        Array<K> keys = this.keys;
        for (int i = 0, n = keys.size; i < n; i++) {
            K key = keys.get(i);
            if (i > 0) buffer.append(", ");
            buffer.append(key == this ? "(this)" : key);
            buffer.append('=');
            V value = get(key);
            buffer.append(value == this ? "(this)" : value);
        }
        buffer.append('}');
        return buffer.toString();
    }

    public static final class KeyIterator<K> extends KeysBase<K> {
        public final Array<K> keys;

        public KeyIterator(OrderedMap<K, ?> map) {
            super(map);
            this.keys = map.keys;
        }

        @Override
        public void reset() {
            current = -1;
            cursor = 0;
            // hasNext starts true only when the map holds at least one entry at reset time.
            hasNext = (map.size > 0);
        }

        @Override
        public Array<K> toArray() {
            // Sized for the keys not yet visited, from cursor to the end of the array.
            Array<K> array = new Array<>(true, keys.size - cursor);
            return fillArray(array);
        }

        @Override
        public Array<K> fillArray(Array<K> array) {
            // Appends the unvisited keys in order and leaves the iterator exhausted.
            array.addAll(keys, cursor, keys.size - cursor);
            cursor = keys.size;
            hasNext = false;
            return array;
        }

        @Override
        public K next() {
            if (!hasNext) throw new NoSuchElementException();
            if (!active) throw new GdxRuntimeException("#iterator() cannot be used nested.");
            K key = keys.get(cursor);
            current = cursor++;
            // Compared against the map's live size, so keys added during iteration extend the
            // walk.
            hasNext = (cursor < map.size);
            return key;
        }

        @Override
        public void remove() {
            if (current < 0) throw new IllegalStateException("next must be called before remove.");
            ((OrderedMap<K, ?>) map).removeIndex(current);
            // Removal shifts later keys left one place, so the cursor steps back onto the key that
            // moved into the removed slot: after next returns index 2 the cursor is 3, and it is
            // reset to 2.
            cursor = current;
            // Cleared so that a second remove without an intervening next throws.
            current = -1;
        }
    }

    public static final class EntryIterator<K, V> extends EntriesBase<K, V> {
        public final Array<K> keys;

        public EntryIterator(OrderedMap<K, V> map) {
            super(map);
            keys = map.keys;
        }

        @Override
        public void reset() {
            current = -1;
            cursor = 0;
            hasNext = (map.size > 0);
        }

        @Override
        public Entry<K, V> next() {
            if (!hasNext) throw new NoSuchElementException();
            if (!active) throw new GdxRuntimeException("#iterator() cannot be used nested.");
            current = cursor;
            // The same entry object is refilled on every call and returned, so callers must copy
            // its key and value before calling next again.
            entry.key = keys.get(cursor);
            entry.value = map.get(entry.key);
            ++cursor;
            hasNext = (cursor < map.size);
            return entry;
        }

        @Override
        public void remove() {
            if (current < 0) throw new IllegalStateException("next must be called before remove.");
            // The map's remove also drops the key from the keys array; stepping the cursor back
            // keeps the following key from being skipped.
            map.remove(entry.key);
            --cursor;
            current = -1;
        }
    }

    public static final class ValueIterator<V> extends ValuesBase<V> {
        public final Array keys;

        public ValueIterator(OrderedMap<?, V> map) {
            super(map);
            this.keys = map.keys;
        }

        @Override
        @SuppressWarnings("unchecked")
        public V next() {
            if (!hasNext) throw new NoSuchElementException();
            if (!active) throw new GdxRuntimeException("#iterator() cannot be used nested.");
            // Each value is fetched by hashing the key at the cursor, so values come out in key
            // insertion order.
            V value = map.get(keys.get(cursor));
            current = cursor++;
            hasNext = (cursor < map.size);
            return value;
        }

        @Override
        public void remove() {
            if (current < 0) throw new IllegalStateException("next must be called before remove.");
            ((OrderedMap<?, ?>) map).removeIndex(current);
            // Same step-back as in KeyIterator.remove, since later keys shift left.
            cursor = current;
            current = -1;
        }

        @Override
        public void reset() {
            current = -1;
            cursor = 0;
            hasNext = (map.size > 0);
        }
    }
}
