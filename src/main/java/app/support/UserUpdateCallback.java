/*
 * Receives the result of the registerUser call made by SupportEmailPresenter.updateEmail and
 * passes it to the UI through the presenter's view. A failure posts OnUserErrorRunnable; a success
 * posts OnUserUpdatedRunnable, which reads the email kept here.
 */
package app.support;

import com.ai.t.network.NetworkCallback;
import com.ai.t.network.RestError;
import com.ai.t.network.RestResponse;
import com.cyteria.ixlanor.ai.plumbing.net.entities.UserEntity;

public final class UserUpdateCallback implements NetworkCallback<UserEntity> {
    public final String email;
    public final SupportEmailPresenter owner;

    public UserUpdateCallback(SupportEmailPresenter owner, String email) {
        this.owner = owner;
        this.email = email;

    }

    @Override
    public boolean onNetError(RestError error) {
        // When the view is gone the result is dropped and nothing is posted.
        if (owner.view != null) {
            owner.view.postToUi(new OnUserErrorRunnable(this));
        }
        return false;
    }

    @Override
    public boolean onNetFinished(RestResponse<UserEntity> response) {
        if (owner.view != null) {
            owner.view.postToUi(new OnUserUpdatedRunnable(this));
        }
        return false;
    }
}
