/*
 * Handles the response to a signed-in user's profile request and posts the result to userLiveData,
 * where AuthStateObserver turns it into registration info. A successful body is cached and, when
 * it carries registration info, sent to the analytics user profile. A 404 posts null, and any
 * other error falls back to the cached profile.
 */
package com.cyteria.ixlanor.ai.plumbing.user;

import account.AuthSession;

import com.ai.t.network.NetworkCallback;
import com.ai.t.network.RestError;
import com.ai.t.network.RestResponse;
import com.cyteria.ixlanor.ai.plumbing.net.entities.UserEntity;
import com.cyteria.ixlanor.ai.plumbing.presentation.intro.registration.RegistrationObject;

public final class UserFetchCallback implements NetworkCallback<UserEntity> {

    public final UserService service;
    public final AuthSession authUser;
    
    public UserFetchCallback(UserService service, AuthSession authUser) {
        this.service = service;
        this.authUser = authUser;
    }

    @Override
    public boolean onNetError(RestError error) {
        UserEntity result;
        // A 404 means the server holds no profile, so null is posted instead of any stale cached
        // entity.
        if (error.getStatusCode() == 404) {
            result = null;
        } else {
            // Other failures use the locally cached entity, which is null when none was saved.
            result = service.getUser(authUser.getUid());
            if (result != null) {
                service.isLegacyUser(result.getCreationTimestampMillis());
                result.getRegistrationInfo();
            } else {
                service.isLegacyUser(System.currentTimeMillis());
            }
        }
        service.userLiveData.postValue(result);
        return true;
    }

    @Override
    public boolean onNetFinished(RestResponse<UserEntity> response) {

        service.saveUser(response.getResponseObj());

        RegistrationObject registrationObject = response.getResponseObj().getRegistrationInfo();

        if (registrationObject != null) {
            String newDisplayName = registrationObject.getFullName();
            String email = registrationObject.getEmail();
            String placeOfPurchase = registrationObject.getPlaceOfPurchase();
            service.analytics.setUserProfile(newDisplayName, email, placeOfPurchase);
        }

        service.userLiveData.postValue(response.getResponseObj());
        return true;
    }
}
