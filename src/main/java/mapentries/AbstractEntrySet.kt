/*
 * Entry-set base whose contains and remove reach the backing map through an EntrySet cast, which
 * fails for any other subclass.
 */
package mapentries

abstract class AbstractMap<E : Map.Entry<K, V>, K, V> :
    AbstractMutableSet<E>() {
    final override fun contains(element: E): Boolean {
        val wrapper: EntrySet<K, V> = this as EntrySet<K, V>
        return wrapper.map.containsEntry(element)
    }

    final override fun remove(element: E): Boolean {
        val entryToRemove: Map.Entry<K, V> = element
        val wrapper: EntrySet<K, V> = this as EntrySet<K, V>
        val map = wrapper.map
        map.checkIsMutable()
        val index: Int = map.findKey(entryToRemove.key)
        if (index >= 0) {
            val values = map.valuesArray!!
            // Removal needs both a found key and an equal stored value; a matching key with a
            // different value leaves the map unchanged and returns false.
            if (values[index] == entryToRemove.value) {
                map.removeAt(index)
                return true
            }
        }
        return false
    }
}
