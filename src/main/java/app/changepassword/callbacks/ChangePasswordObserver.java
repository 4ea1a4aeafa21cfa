package app.changepassword.callbacks;

import androidx.lifecycle.Observer;

import com.cyteria.ixlanor.ai.plumbing.presentation.menu.changepassword.ChangePasswordPresenter;
import com.cyteria.ixlanor.ai.plumbing.presentation.menu.changepassword.ChangePasswordPresenterImpl;

/**
 * Passes each value to the presenter's results after casting it to PasswordChangeResult.
 * Any other type throws ClassCastException. Both action branches are identical, so the action
 * value does not change behaviour.
 */
public final class ChangePasswordObserver implements Observer<Object> {
    public final int action;
    public final ChangePasswordPresenterImpl owner;

    public ChangePasswordObserver(ChangePasswordPresenterImpl passwordPresenter, int action) {
        this.action = action;
        this.owner = passwordPresenter;
    }

    @Override
    public final void onChanged(Object obj) {
        int action = this.action;
        ChangePasswordPresenterImpl passwordPresenter = owner;
        switch (action) {
            case 0:
                passwordPresenter.results.postValue((ChangePasswordPresenter.PasswordChangeResult) obj);
                return;
            default:
                passwordPresenter.results.postValue((ChangePasswordPresenter.PasswordChangeResult) obj);
                return;
        }
    }
}
