/*
 * Holds the state of a load: pending, failed with an error, or done with a value.
 */
package app.billing;

public final class Resource<T> {
    public Throwable error;
    public T value;
    public boolean pending;

    public Resource() {
        this.pending = true;
    }

    public static <T> Resource<T> success(T object) {
        Resource resource = new Resource(0);
        resource.value = object;
        return resource;
    }

    /**
     * True only when there is no error and the load is not pending: new Resource() gives false,
     * and success(list) gives true, even when the value is null.
     */
    public final boolean isSuccess() {
        boolean bl;
        boolean bl2 = false;
        if (this.error == null) {
            bl = true;
        } else {
            bl = false;
        }
        if (bl && !this.pending) {
            bl2 = true;
        }
        return bl2;
    }

    public Resource(int i) {
    }
}
