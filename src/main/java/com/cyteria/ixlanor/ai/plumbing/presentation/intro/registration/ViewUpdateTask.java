/*
 * Hides the view's progress indicator and loading dialog on the UI thread; each mode value runs
 * the same two calls.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.intro.registration;

public final class ViewUpdateTask implements Runnable {

	public final int mode;
	public final RegistrationContract.View2 view;

	public ViewUpdateTask(RegistrationContract.View2 view, int mode) {

		this.mode = mode;
		this.view = view;
	}

	@Override
	public void run() {

		switch (mode) {
			case 0: {
				view.hideProgress();
				view.hideLoadingDialog();
				break;
			}
			default: {
				view.hideProgress();
				view.hideLoadingDialog();
				break;
			}
		}
	}
}
