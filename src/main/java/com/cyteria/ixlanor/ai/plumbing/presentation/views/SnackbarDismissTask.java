/*
 * Deferred task that tells CustomSnackbar to dismiss the snackbar held by its handler, passing the
 * code 3.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.views;

public final class SnackbarDismissTask implements Runnable {
    public final CustomSnackbar.CustomSnackbarHandler owner;

    public SnackbarDismissTask(CustomSnackbar.CustomSnackbarHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        CustomSnackbar.dispatchDismiss(owner.snackbar, 3);
    }
}
