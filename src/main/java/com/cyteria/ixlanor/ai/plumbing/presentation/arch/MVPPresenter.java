/*
 * Presenter contract: start and stop hooks plus access to its view.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.arch;

public interface MVPPresenter<T extends MVPView> {

    public void onStart();

    public void onStop();

    public boolean isViewAttached();

    public T getMvpView();
}
