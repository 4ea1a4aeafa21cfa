/*
 * Holds the view passed to the constructor and reports it as attached whenever it is non-null.
 * onStart and onStop do nothing unless a subclass overrides them.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.arch;

public abstract class BaseMVPPresenter<T extends MVPView> implements MVPPresenter<T>{

    private T _mvpView;

    public BaseMVPPresenter(T view) {
        _mvpView = view;
    }

    @Override
    public T getMvpView() {
        return _mvpView;
    }

    @Override
    public boolean isViewAttached() {
        return _mvpView != null;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }
}
