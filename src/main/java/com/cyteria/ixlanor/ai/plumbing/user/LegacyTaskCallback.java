/*
 * Passes control on after updateUser: AuthStateObserver hands it to updateUser when a pending user
 * entity exists. It ignores the response and calls completion's fetchUserProfile on error and
 * success alike.
 */
package com.cyteria.ixlanor.ai.plumbing.user;

import app.callback.CallbackDispatcher;

import com.ai.t.network.NetworkCallback;
import com.ai.t.network.RestError;
import com.ai.t.network.RestResponse;
import com.cyteria.ixlanor.ai.plumbing.net.entities.UserEntity;

public final class LegacyTaskCallback implements NetworkCallback<UserEntity> {
    public final UserService.PendingAction completion;

    public LegacyTaskCallback(CallbackDispatcher completion) {
        this.completion = completion;
    }

    @Override
    public boolean onNetError(RestError e) {
        ((CallbackDispatcher) completion).fetchUserProfile();
        return false;
    }

    @Override
    public boolean onNetFinished(RestResponse<UserEntity> response) {
        ((CallbackDispatcher) completion).fetchUserProfile();
        return false;
    }
}
