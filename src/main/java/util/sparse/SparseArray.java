package util.sparse;

import java.util.Arrays;

/**
 * SparseArrays map integers to Objects. Unlike a normal array of Objects,
 * there can be gaps in the indices. The keys are kept sorted in a separate
 * array.
 */
public final class SparseArray<E> implements Cloneable {
    /**
     * Marks a slot whose mapping is gone. get treats it as absent, and insert reuses it when it
     * sits at the insertion point.
     */
    public static final Object DELETED = new Object();

    /**
     * Creates a new SparseArray containing no mappings.
     */
    public SparseArray() {
    	// allocate small
    	for (int i = 4; i < 32; i++) {
    		// Sizes are 2^i - 12 bytes: 4, 20 and 52 for i = 4, 5 and 6. The first one reaching 40
    		// is 52, so a new array holds 52 / 4 = 13 entries.
    		int r = (1 << i) - 12;
    		if (40 <= r) {
    			mKeys = new int[r / 4];
    			mValues = new Object[r / 4];
    			return;
    		}
    	}
    	mKeys = new int[40 / 4];
    	mValues = new Object[40 / 4];
    }

    /**
     * Puts a key/value pair into the array, taking the fast path when the key
     * is greater than all existing keys.
     */
    public final void append(int key, E value) {
        // Only a key above the current largest may go on the end. Any other key goes through
        // insert, which keeps keys sorted and replaces an existing key.
        if (mSize != 0 && key <= mKeys[mSize - 1]) {
            insert(key, value);
            return;
        }

        if (mSize >= mKeys.length) {
        	// grow to the next padded allocation size
        	int n = (mSize + 1) * 4;
        	// The needed bytes n = (mSize + 1) * 4 round up to the next 2^i - 12. With 13 entries,
        	// 56 becomes 116, which gives 29 slots.
        	for (int i = 4; i < 32; i++) {
        		int r = (1 << i) - 12;
        		if (n <= r) {
        			n = r;
        			break;
        		}
        	}
        	int[] nk = new int[n / 4];
        	Object[] nv = new Object[n / 4];
        	// Copies the whole old arrays, so the new tail stays zero and null.
        	System.arraycopy(mKeys, 0, nk, 0, mKeys.length);
        	System.arraycopy(mValues, 0, nv, 0, mValues.length);
            mKeys = nk;
            mValues = nv;
        }

        mKeys[mSize] = key;
        mValues[mSize] = value;
        mSize++;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final SparseArray<E> clone() {
        SparseArray<E> clone = null;
        try {
            clone = (SparseArray<E>) super.clone();
            // The arrays are copied so the clone can change its keys and slots on its own. The
            // value objects themselves are shared.
            clone.mKeys = mKeys.clone();
            clone.mValues = mValues.clone();
        } catch (CloneNotSupportedException cnse) {
            // This cannot happen, because the class implements Cloneable.
            throw new AssertionError(cnse);
        }
        return clone;
    }

    /**
     * Gets the Object mapped from the specified key, or
     * <code>valueIfKeyNotFound</code> if no such mapping has been made.
     */
    public final Object get(int key, Integer valueIfKeyNotFound) {
    	// 获取索引位置
    	final int index = Arrays.binarySearch(mKeys, 0, mSize, key);
        // A negative search result means the key is not present.
        if (index >= 0) {
	        Object r = mValues[index];
	        // A DELETED slot counts as missing and yields the default.
	        if (r != DELETED) {
	            return r;
	        }
        }
        return valueIfKeyNotFound;
    }

    /**
     * Adds a mapping from the specified key to the specified value, 
     * replacing the previous mapping from the specified key if there 
     * was one.
     */
    public final void insert(int key, E value) {
        int pos = Arrays.binarySearch(mKeys, 0, mSize, key);
    	// For an existing key the value is replaced in place and the size does not change.
    	if (pos >= 0) {
    		// replace
			mValues[pos] = value;
            return;
    	}
    	// The complement turns the negative result into the insertion point, so -3 becomes 2.
    	pos = ~pos;

        // reuse a deleted slot at the insertion point
        if (pos < mSize && mValues[pos] == DELETED) {
            // Overwriting keeps the order, because the key here was the first one above the new
            // key. The size stays the same.
            mKeys[pos] = key;
            mValues[pos] = value;
            return;
        }
        
        // Grows before shifting so that the slot at mSize exists for the shifted tail.
        if (mSize >= mKeys.length) {
        	// grow to the next padded allocation size
        	int n = (mSize  + 1) * 4;
        	for (int i = 4; i < 32; i++) {
        		int r = (1 << i) - 12;
        		if (n <= r) {
        			n = r;
        			break;
        		}
        	}
        	int[] nk = new int[n / 4];
        	Object[] nv = new Object[n / 4];
        	System.arraycopy(mKeys, 0, nk, 0, mKeys.length);
        	System.arraycopy(mValues, 0, nv, 0, mValues.length);
            mKeys = nk;
            mValues = nv;
        }

        int n = mSize - pos;
        if (n != 0) {
            // Moves entries pos to mSize - 1 up one slot to free pos. Nothing moves when the
            // insert is at the end.
            System.arraycopy(mKeys, pos, mKeys, pos + 1, n);
            System.arraycopy(mValues, pos, mValues, pos + 1, mSize - pos);
        }
        mKeys[pos] = key;
        mValues[pos] = value;
        mSize++;
    }
    
     /**
     * Returns the number of key-value mappings that this SparseArray
     * currently stores.
     */
    public final int getSize() {
        return mSize;
    }

    /**
     * Provides a debug string representation of this SparseArray.
     */
    @Override
    public final String toString() {
        if (getSize() <= 0) {
            return "{}";
        }
        // Starts with a rough guess of 28 characters per entry.
        StringBuilder buffer = new StringBuilder(mSize * 28);
        buffer.append('{');
        for (int i = 0; i < mSize; i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            int key = mKeys[i];
            buffer.append(key);
            buffer.append('=');
            Object value = mValues[i];
            // A value that is this array prints as "(this Map)" instead of recursing into
            // toString.
            if (value != this) {
                buffer.append(value);
            } else {
                buffer.append("(this Map)");
            }
        }
        buffer.append('}');
        return buffer.toString();
    }
    
    /**
     * These fields are public and writable. Keys in [0, mSize) must stay strictly ascending and
     * both arrays must keep the same length, or the binary search breaks.
     */
    public int mKeys[];
    public Object mValues[];
    public int mSize;
}
