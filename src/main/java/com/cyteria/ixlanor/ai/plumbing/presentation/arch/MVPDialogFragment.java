/*
 * Binds a presenter to a dialog fragment's view lifecycle. The presenter's onStart runs once a
 * view exists, either when the view is created or when the presenter arrives after that. onStop
 * runs before the view is torn down.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.arch;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

public class MVPDialogFragment<T extends MVPPresenter> extends DialogFragment implements MVPView<T> {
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

        // Prefers the activity's UI thread and falls back to posting on the view. With neither
        // available, the runnable never runs.
        if (activity != null) {
            activity.runOnUiThread(runnable);
        } else if (view != null) {
            view.post(runnable);
        }
    }
}
