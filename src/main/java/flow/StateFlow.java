/*
 * A subtype of the raw Flow interface that adds no members of its own.
 */
package flow;

public interface StateFlow<T> extends Flow {
}
