package solver;

import android.support.v4.media.a_2;

import java.util.Arrays;

import app.heap.PrefsUtil;
import settings.parse.GlStateHelper;

/**
 * Row for solver
 */
public final class ArrayLinkedRow implements LinearRow.Variables {

    /**
     * The sparse row keeps variable id to multiplier pairs as a linked list inside parallel
     * arrays. The list is sorted by ascending id, freed slots hold id -1, and an empty row has
     * head -1.
     */
    public final LinearRow cache;
    public boolean full;
    public final GlStateHelper pool;
    public int capacity;
    public int head;
    public int[] nextIndices;
    public int size;
    public int tail;
    public float[] values;
    public int[] variableIds;

    /**
     * The row starts empty with capacity 8. tail -1 means no slot has been handed out yet.
     */
    public ArrayLinkedRow(final LinearRow linearRow, final GlStateHelper pool) {
        this.size = 0;
        this.capacity = 8;
        this.variableIds = new int[this.capacity];
        this.nextIndices = new int[this.capacity];
        this.values = new float[this.capacity];
        this.head = -1;
        this.tail = -1;
        this.full = false;
        this.cache = linearRow;
        this.pool = pool;
    }

    /**
     * Add the given linear row to the current row, multiplied by the multiplier of its variable
     * in the current row, and remove that variable from the current row
     *
     * @param linearRow the row to substitute
     * @param removeFromDefinition true to also remove this row from the clients of removed variables
     * @return the removed variable's multiplier in the current row
     */
    @Override
    public final float substitute(final LinearRow linearRow, final boolean removeFromDefinition) {
        // The multiplier is read before removal so it can scale the definition. For example, with
        // 2·v in this row and v defined as {a: 3, b: -1}, v is removed and 6·a and -2·b are merged
        // in.
        final float substitute = this.get(linearRow.variable);
        this.removeVariable(linearRow.variable, removeFromDefinition);
        final LinearRow.Variables variables = linearRow.variables;
        for (int i = 0, size = variables.size(); i < size; i++) {
            final SolverVariable variable = variables.variableAt(i);
            // addVariable merges with existing entries and drops any result within ±0.001.
            this.addVariable(variable, variables.get(variable) * substitute, removeFromDefinition);
        }
        return substitute;
    }

    /**
     * @return the number of elements in this row.
     */
    @Override
    public final int size() {
        return this.size;
    }

    /**
     * Retrieve the variable at position i in the current row
     *
     * @param i the index position
     * @return the variable found, null otherwise
     */
    @Override
    public final SolverVariable variableAt(final int i) {
        int i2 = this.head;
        // Positional lookup walks from head, so it costs O(i) and follows ascending id order, not
        // slot order. An index of size or more returns null. Every walk stops after size nodes.
        for (int i3 = 0; i2 != -1 && i3 < this.size; i3++) {
            if (i3 == i) {
                // The slot stores only an id, which indexes the pool's variable array.
                return ((SolverVariable[]) this.pool.variables)[ArrayLinkedRow.this.variableIds[i2]];
            }
            i2 = ArrayLinkedRow.this.nextIndices[i2];
        }
        return null;
    }

    /**
     * Clear out our variables and their reference to this row
     */
    @Override
    public final void clear() {
        // This row's cache is detached from each variable's clients, but clientCount is not
        // changed. Resetting head, tail and size makes the arrays refill from slot 0.
        int i = this.head;
        for (int i2 = 0; i != -1 && i2 < this.size; i2++) {
            final SolverVariable solverVariable = ((SolverVariable[]) this.pool.variables)[this.variableIds[i]];
            if (solverVariable != null) {
                solverVariable.removeClient(this.cache);
            }
            i = this.nextIndices[i];
        }
        this.head = -1;
        this.tail = -1;
        this.full = false;
        this.size = 0;
    }

    /**
     * Invert the multiplier values.
     */
    @Override
    public final void negate() {
        int i = this.head;
        for (int i2 = 0; i != -1 && i2 < this.size; i2++) {
            final float[] values = this.values;
            values[i] = values[i] * -1.0f;
            i = this.nextIndices[i];
        }
    }

    /**
     * Retrieve the variable multiplier value at position n
     *
     * @param n the index position
     * @return variable multiplier if found, 0 otherwise
     */
    @Override
    public final float valueAt(final int n) {
        // An index outside 0..size-1 returns 0.
        int head;
        int n2;
        for (head = this.head, n2 = 0; head != -1 && n2 < this.size; head = this.nextIndices[head], ++n2) {
            if (n2 == n) {
                return this.values[head];
            }
        }
        return 0.0f;
    }

    /**
     * Check if the current row has a reference to this variable.
     *
     * @param solverVariable the variable to search for
     * @return true if we found the variable
     */
    @Override
    public final boolean hasVariable(final SolverVariable solverVariable) {
        int head = this.head;
        if (head == -1) {
            return false;
        }
        int n = 0;
        while (head != -1 && n < this.size) {
            // Variables are matched by id, not by reference.
            if (this.variableIds[head] == solverVariable.id) {
                return true;
            }
            head = this.nextIndices[head];
            ++n;
        }
        return false;
    }

    /**
     * Get the multiplier value associated to this variable.
     *
     * @param solverVariable the variable to get the multiplier for
     * @return the multiplier value
     */
    @Override
    public final float get(final SolverVariable solverVariable) {
        // An absent variable reads as 0. The insert paths never store a value of exactly 0.
        int head = this.head;
        int n = 0;
        while (head != -1 && n < this.size) {
            if (this.variableIds[head] == solverVariable.id) {
                return this.values[head];
            }
            head = this.nextIndices[head];
            ++n;
        }
        return 0.0f;
    }

    /**
     * Set the variable value in the row
     *
     * @param solverVariable the variable to change
     * @param n the new multiplier value
     */
    @Override
    public final void setVariable(final SolverVariable solverVariable, final float n) {
        // Only an exact 0 counts as a removal here, and it also detaches this row from the
        // variable. addVariable instead treats anything within ±0.001 as zero.
        if (n == 0.0f) {
            this.removeVariable(solverVariable, true);
            return;
        }
        final int head = this.head;
        // An empty row always places its first entry in slot 0.
        if (head == -1) {
            this.head = 0;
            this.values[0] = n;
            this.variableIds[0] = solverVariable.id;
            this.nextIndices[0] = -1;
            ++solverVariable.clientCount;
            solverVariable.addClient(this.cache);
            ++this.size;
            if (!this.full) {
                ++this.tail;
                if (this.tail >= this.variableIds.length) {
                    this.full = true;
                    this.tail = this.variableIds.length - 1;
                }
            }
            return;
        }
        int head2 = head;
        int n2 = 0;
        int n3 = -1;
        while (head2 != -1 && n2 < this.size) {
            // For an existing variable only the value changes. Links, size and clientCount stay
            // the same.
            if (this.variableIds[head2] == solverVariable.id) {
                this.values[head2] = n;
                return;
            }
            // n3 ends as the last node with a smaller id, the insert-after point that keeps ids
            // ascending. -1 means the new entry becomes the head.
            if (this.variableIds[head2] < solverVariable.id) {
                n3 = head2;
            }
            head2 = this.nextIndices[head2];
            ++n2;
        }
        // once filled, reuse the last freed slot if it is still free
        int tail = this.tail;
        // When not full, the next unused slot after tail is taken. When full, the slot recorded by
        // the last removal is reused unless it has been filled since.
        if (this.full) {
            if (this.variableIds[tail] != -1) {
                tail = this.variableIds.length;
            }
        } else {
            tail++;
        }
        int length;
        // Past the array end with fewer entries than slots, the first slot with id -1 is used.
        if ((length = tail) >= this.variableIds.length && this.size < this.variableIds.length) {
            int n4 = 0;
            while (true) {
                length = tail;
                if (n4 >= this.variableIds.length) {
                    break;
                }
                if (this.variableIds[n4] == -1) {
                    length = n4;
                    break;
                }
                ++n4;
            }
        }
        int length2;
        // With no free slot, the arrays double. For example, 8 filled slots put the new entry in
        // slot 8 of 16, with tail moving from 7 to 8 below.
        if ((length2 = length) >= this.variableIds.length) {
            length2 = this.variableIds.length;
            this.capacity *= 2;
            this.full = false;
            this.tail = length2 - 1;
            this.values = Arrays.copyOf(this.values, this.capacity);
            this.variableIds = Arrays.copyOf(this.variableIds, this.capacity);
            this.nextIndices = Arrays.copyOf(this.nextIndices, this.capacity);
        }
        this.variableIds[length2] = solverVariable.id;
        this.values[length2] = n;
        if (n3 != -1) {
            this.nextIndices[length2] = this.nextIndices[n3];
            this.nextIndices[n3] = length2;
        }
        else {
            this.nextIndices[length2] = this.head;
            this.head = length2;
        }
        ++solverVariable.clientCount;
        solverVariable.addClient(this.cache);
        ++this.size;
        if (!this.full) {
            ++this.tail;
        }
        // Once every slot holds an entry, the row counts as full, and later inserts look for freed
        // slots instead of advancing tail.
        if (this.size >= this.variableIds.length) {
            this.full = true;
        }
        if (this.tail >= this.variableIds.length) {
            this.full = true;
            this.tail = this.variableIds.length - 1;
        }
    }

    /**
     * Remove the variable from our row
     *
     * @param solverVariable the variable to remove
     * @param b true to also remove this row from the variable's clients
     * @return the associated multiplier
     */
    @Override
    public final float removeVariable(final SolverVariable solverVariable, final boolean b) {
        // Removal unlinks the node and marks its slot -1. The stored value stays in place and is
        // returned. clientCount always drops, while b only controls removeClient.
        final int head = this.head;
        if (head == -1) {
            return 0.0f;
        }
        int i = head;
        int n = 0;
        int n2 = -1;
        while (i != -1 && n < this.size) {
            if (this.variableIds[i] == solverVariable.id) {
                if (i == this.head) {
                    this.head = this.nextIndices[i];
                }
                else {
                    this.nextIndices[n2] = this.nextIndices[i];
                }
                if (b) {
                    solverVariable.removeClient(this.cache);
                }
                solverVariable.clientCount--;
                --this.size;
                this.variableIds[i] = -1;
                // When full, tail points at the freed slot so the next insert can reuse it.
                if (this.full) {
                    this.tail = i;
                }
                return this.values[i];
            }
            final int n3 = this.nextIndices[i];
            ++n;
            n2 = i;
            i = n3;
        }
        return 0.0f;
    }

    /**
     * Add a new variable to the current row. The multiplier will be added to an existing one if we
     * already know of the variable.
     *
     * @param solverVariable the variable to add
     * @param n the new multiplier value
     * @param b true to also remove this row from the variable's clients if its multiplier becomes zero
     */
    @Override
    public final void addVariable(final SolverVariable solverVariable, final float n, final boolean b) {
        // Additions smaller than 0.001 in magnitude are ignored. For example, 0.0005 leaves the
        // row unchanged.
        if (n > -0.001f && n < 0.001f) {
            return;
        }
        final int head = this.head;
        if (head == -1) {
            this.head = 0;
            this.values[0] = n;
            this.variableIds[0] = solverVariable.id;
            this.nextIndices[0] = -1;
            ++solverVariable.clientCount;
            solverVariable.addClient(this.cache);
            ++this.size;
            if (!this.full) {
                ++this.tail;
                if (this.tail >= this.variableIds.length) {
                    this.full = true;
                    this.tail = this.variableIds.length - 1;
                }
            }
            return;
        }
        int n2 = head;
        int n3 = 0;
        int n4 = -1;
        while (n2 != -1 && n3 < this.size) {
            if (this.variableIds[n2] == solverVariable.id) {
                final float[] values = this.values;
                final float n5 = values[n2] + n;
                float n6;
                // Sums within ±0.001 snap to 0 and the entry is removed. For example, 0.5 +
                // (-0.4995) = 0.0005 removes the variable.
                if (n5 > -0.001f && n5 < 0.001f) {
                    n6 = 0.0f;
                }
                else {
                    n6 = n5;
                }
                values[n2] = n6;
                if (n6 == 0.0f) {
                    if (n2 == this.head) {
                        this.head = this.nextIndices[n2];
                    }
                    else {
                        this.nextIndices[n4] = this.nextIndices[n2];
                    }
                    if (b) {
                        solverVariable.removeClient(this.cache);
                    }
                    // As in removeVariable, a full row remembers the freed slot for reuse.
                    if (this.full) {
                        this.tail = n2;
                    }
                    solverVariable.clientCount--;
                    --this.size;
                }
                return;
            }
            if (this.variableIds[n2] < solverVariable.id) {
                n4 = n2;
            }
            n2 = this.nextIndices[n2];
            ++n3;
        }
        // once filled, reuse the last freed slot if it is still free
        int tail = this.tail;
        if (this.full) {
            if (this.variableIds[tail] != -1) {
                tail = this.variableIds.length;
            }
        } else {
            tail++;
        }
        int length;
        if ((length = tail) >= this.variableIds.length && this.size < this.variableIds.length) {
            int n7 = 0;
            while (true) {
                length = tail;
                if (n7 >= this.variableIds.length) {
                    break;
                }
                if (this.variableIds[n7] == -1) {
                    length = n7;
                    break;
                }
                ++n7;
            }
        }
        int length2;
        if ((length2 = length) >= this.variableIds.length) {
            length2 = this.variableIds.length;
            this.capacity *= 2;
            this.full = false;
            this.tail = length2 - 1;
            this.values = Arrays.copyOf(this.values, this.capacity);
            this.variableIds = Arrays.copyOf(this.variableIds, this.capacity);
            this.nextIndices = Arrays.copyOf(this.nextIndices, this.capacity);
        }
        this.variableIds[length2] = solverVariable.id;
        this.values[length2] = n;
        if (n4 != -1) {
            this.nextIndices[length2] = this.nextIndices[n4];
            this.nextIndices[n4] = length2;
        }
        else {
            this.nextIndices[length2] = this.head;
            this.head = length2;
        }
        ++solverVariable.clientCount;
        solverVariable.addClient(this.cache);
        ++this.size;
        if (!this.full) {
            ++this.tail;
        }
        if (this.tail >= this.variableIds.length) {
            this.full = true;
            this.tail = this.variableIds.length - 1;
        }
    }

    /**
     * Divide all the multiplier values by this value
     *
     * @param n the value to use for the division.
     */
    @Override
    public final void divide(final float n) {
        // There is no guard for n = 0; float division then gives Infinity or NaN.
        int i = this.head;
        int i2 = 0;

        while (i != -1 && i2 < this.size) {
            final float[] values = this.values;
            values[i] /= n;
            i = this.nextIndices[i];
            i2++;
        }
    }

    /**
     * Override of the original toString
     *
     * @return the contextual string
     */
    @Override
    public final String toString() {
        // Entries appear in list order, in ascending variable id.
        int i = this.head, n = 0;

        String s = "";
        while (i != -1 && n < this.size) {
            s = PrefsUtil.toBuilder(PrefsUtil.toBuilder(a_2.B(s, " -> ")).append(this.values[i]).append(" : ").toString()).append(((SolverVariable[]) this.pool.variables)[this.variableIds[i]]).toString();
            i = this.nextIndices[i];
            n++;
        }
        return s;
    }
}
