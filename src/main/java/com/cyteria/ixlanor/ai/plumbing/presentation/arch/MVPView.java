/*
 * Views accept their presenter and run runnables on the UI thread.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.arch;

public interface MVPView<T extends MVPPresenter> {

    public void setPresenter(T presenter);

    public void runOnUI(Runnable runnable);
}
