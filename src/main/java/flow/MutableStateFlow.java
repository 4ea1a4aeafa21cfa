/*
 * A state flow that also acts as a collector and lets callers replace its current value.
 */
package flow;

public interface MutableStateFlow<T> extends StateFlow<T>, Flow, FlowCollector {
    void setValue(T value);
}
