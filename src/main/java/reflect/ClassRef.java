/*
 * Marker type for a class reference that combines declaration-container and annotation access and
 * adds no members.
 */
package reflect;

import kotlin.reflect.KAnnotatedElement;
import kotlin.reflect.KDeclarationContainer;

public interface ClassRef<T> extends KDeclarationContainer, KAnnotatedElement {
}
