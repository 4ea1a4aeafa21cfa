package app.datastore;

import androidx.datastore.core.CorruptionException;

import app.corruption.CorruptionHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Handler that rethrows the {@link CorruptionException} instead of replacing the data.
 * @param <T> data type
 */
public final class ReplaceCorruptionHandler<T> implements CorruptionHandler<T> {
	@Nullable
	@Override
	public final Object handleCorruption(@NotNull CorruptionException corruption) {
		// The type argument lets the checked CorruptionException pass as unchecked, so this method
		// never returns and the exception reaches the caller unchanged.
		throw ReplaceCorruptionHandler.<RuntimeException>throwUnchecked(corruption);
	}

	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <E extends Throwable> E throwUnchecked(Throwable throwable) throws E {
		// The cast to E is erased at runtime, so any Throwable is thrown as is without being
		// wrapped.
		throw (E) throwable;
	}
}
