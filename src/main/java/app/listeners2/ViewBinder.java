package app.listeners2;

import android.view.View;

import app.view.ViewAttachCallback;

import org.jetbrains.annotations.NotNull;

/**
 * Binds a view to a source of data and unbinds it again.
 */
public interface ViewBinder {

	/**
	 * Attaches the given view.
	 * @param listener the view to attach
	 * @param adapter callback for the attached view
	 */
	void attach(@NotNull final View listener, @NotNull final ViewAttachCallback adapter);

	/**
	 * Detaches the view attached with {@link #attach}.
	 */
	void detach();
}
