package app.changepassword.callbacks;

import androidx.lifecycle.u_2;

import com.cyteria.ixlanor.ai.plumbing.presentation.menu.changepassword.ChangePasswordPresenter;
import com.cyteria.ixlanor.ai.plumbing.presentation.menu.changepassword.ChangePasswordPresenterImpl;

/**
 * Passes each value to the presenter's resultLiveData.i after casting it to PasswordChangeResult.
 * Any other type throws ClassCastException. Both action branches are identical, so the action
 * value does not change behaviour.
 */
public final class ChangePasswordObserver implements u_2 {
    public final int action;
    public final ChangePasswordPresenterImpl owner;

    public ChangePasswordObserver(ChangePasswordPresenterImpl passwordPresenter, int action) {
        this.action = action;
        this.owner = passwordPresenter;
    }

    @Override
    public final void v1(Object obj) {
        int action = this.action;
        ChangePasswordPresenterImpl passwordPresenter = owner;
        switch (action) {
            case 0:
                passwordPresenter.resultLiveData.i((ChangePasswordPresenter.PasswordChangeResult) obj);
                return;
            default:
                passwordPresenter.resultLiveData.i((ChangePasswordPresenter.PasswordChangeResult) obj);
                return;
        }
    }
}
