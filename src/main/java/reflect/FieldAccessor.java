/*
 * Wraps a reflected Field so that failed reads and writes surface as libGDX ReflectionException
 * instead of the JDK's checked reflection exceptions. get declares the exception, while set
 * rethrows any failure unchecked through sneakyThrow, so set needs no throws clause.
 */
package reflect;

import com.badlogic.gdx.utils.reflect.ReflectionException;

import java.lang.reflect.Field;

public final class FieldAccessor {
	public final Field field;

	public FieldAccessor (Field field) {
		this.field = field;
	}

	public Object get (Object instance) throws ReflectionException {
		try {
			return field.get(instance);
		} catch (IllegalArgumentException e) {
			throw new ReflectionException("Object is not an instance of " + field.getDeclaringClass(), e);
		} catch (IllegalAccessException e) {
			throw new ReflectionException("Illegal access to field: " + field.getName(), e);
		}
	}

	public void set (Object instance, Object value) {
		try {
			try {
				field.set(instance, value);
			} catch (IllegalArgumentException e) {
				throw new ReflectionException("Argument not valid for field: " + field.getName(), e);
			} catch (IllegalAccessException e) {
				throw new ReflectionException("Illegal access to field: " + field.getName(), e);
			}
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/** Rethrows the given throwable without declaring it as a checked exception. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow (Throwable thrown) throws T {
		throw (T)thrown;
	}
}
