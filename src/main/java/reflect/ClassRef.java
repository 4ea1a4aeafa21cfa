package reflect;

/**
 * Declares no members of its own, only those of its two parent types.
 */
public interface ClassRef<T> extends DeclarationContainer, Annotated {
}
