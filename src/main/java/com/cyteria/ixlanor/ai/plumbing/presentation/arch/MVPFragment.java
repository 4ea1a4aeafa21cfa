/*
 * Binds a presenter to a BaseFragment's view lifecycle. onStart runs once both a presenter and a
 * view exist, whichever comes last, and onStop runs before the view is destroyed.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.arch;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.ai.tom.appframework.ui.fragments.BaseFragment;

public abstract class MVPFragment<T extends MVPPresenter> extends BaseFragment implements MVPView<T> {
    protected T _presenter;

    @Override
    public void setPresenter(T presenter) {
        // Only the first presenter is kept, and later calls are ignored.
        if (_presenter == null) {
            _presenter = presenter;

            if (getView() != null) {
                _presenter.onStart();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (_presenter != null) {
            _presenter.onStart();
        }
    }

    @Override
    public void onDestroyView() {
        if (_presenter != null) {
            _presenter.onStop();
        }

        super.onDestroyView();
    }

    public T getPresenter() {
        return _presenter;
    }

    @Override
    public void runOnUI(Runnable runnable) {
        Activity activity = getActivity();
        View view = getView();

        // Unlike the dialog variant, posting to the view comes first, so the runnable always waits
        // for the view's queue. The activity is only the fallback.
        if (view != null) {
            view.post(runnable);
        } else if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }
}
