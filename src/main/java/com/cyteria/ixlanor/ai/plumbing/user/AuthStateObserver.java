/*
 * Merges three LiveData streams of UserService into its user state; each instance handles one
 * source, picked by kind, and UserService registers one instance per source in its constructor.
 * Auth-session changes reset or seed userState and start replaying any per-user backlog,
 * user-entity changes fill in registration info, and userState changes are passed on to
 * publicState. From sign-in until a profile arrives, userState.registrationInfo holds the
 * UserState.emptyRegistration sentinel, and the kind 2 path checks that reference to keep a
 * half-loaded user out of publicState.
 */
package com.cyteria.ixlanor.ai.plumbing.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import account.AuthSession;

import app.analytics.AnalyticsLogger;
import app.auth.AuthRetryCallbacks;
import app.callback.CallbackDispatcher;

import com.ai.t.network.NetworkManager;
import com.ai.t.network.RestRequest;
import com.google.gson.Gson;
import com.ixlanor.ai.sdk.cyteria.Cyteria;
import com.cyteria.ixlanor.ai.plumbing.net.entities.ClientDetails;
import com.cyteria.ixlanor.ai.plumbing.net.entities.UserEntity;
import com.cyteria.ixlanor.ai.plumbing.presentation.intro.registration.RegistrationObject;

// kind 0: user entity changed, kind 1: auth session changed, otherwise: user state changed
public final class AuthStateObserver implements Observer {

    /**
     * Selects the branch in onChanged and never changes, so each instance serves exactly one
     * source.
     */
    public final int kind;
    public final UserService service;

    public AuthStateObserver(UserService service, int kind) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public void onChanged(Object o) {
        switch (this.kind) {
            case 0:
            {
                UserEntity responseObj = (UserEntity) o;
                MediatorLiveData<UserService.UserState> userState = service.userState;

                UserService.UserState value = userState.getValue();

                RegistrationObject registrationObject = responseObj != null ? responseObj.getRegistrationInfo() : null;

                // A null entity is treated as created now, so the legacy check then depends only
                // on the local registration data and on the current time being past the terms
                // cutoff.
                boolean isLegacy = service.isLegacyUser(responseObj != null ? responseObj.getCreationTimestampMillis() : System.currentTimeMillis());

                // Entity updates are dropped while no non-anonymous user is signed in, because the
                // auth branch owns the signed-out state.
                if (value != null && value.isSignedIn()) {
                    // Built fresh: it keeps the current session and takes registration info and
                    // the legacy flag from the entity. A null registrationObject makes
                    // hasRegistration false.
                    UserService.UserState newValue = new UserService.UserState(0);
                    newValue.authUser = value.authUser;
                    newValue.registrationInfo = registrationObject;
                    newValue.legacyRegistration = isLegacy;


                    if (newValue.hasRegistration()) {
                        // Client details are reported only when the state first gains registration
                        // info, for example the first profile after sign-in while the previous
                        // value still held the emptyRegistration sentinel. Later entity updates
                        // for a user who is already registered skip the request.
                        if (!value.hasRegistration() || value.registrationInfo == UserService.UserState.emptyRegistration) {
                            String versionStr;
                            int versionCode;

                            // Each version lookup is caught separately, so a failure gives an
                            // empty name or code 0 and the request is still sent.
                            try {
                                versionStr = service.context.getPackageManager().getPackageInfo(service.context.getPackageName(), 0).versionName;
                            } catch (Exception e) {
                                versionStr = "";
                                e.printStackTrace();
                            }
                            try {
                                versionCode = service.context.getPackageManager().getPackageInfo(service.context.getPackageName(), 0).versionCode;
                            } catch (Exception e) {
                                versionCode = 0;
                                e.printStackTrace();
                            }

                            String id = service.deviceInfo.getCarrierName();

                            // The device label is the model, a comma and a space, then the carrier
                            // name.
                            String name = Build.MODEL.concat(", ").concat(id);

                            ClientDetails clientDetails = new ClientDetails(
                                    "Android",
                                    String.valueOf(android.os.Build.VERSION.SDK_INT),
                                    versionCode,
                                    versionStr,
                                    Cyteria.getCyteriaAndroidSdkVersionStr(),
                                    Cyteria.getCyteriaLibVersionStr(),
                                    android.os.Build.MANUFACTURER,
                                    name
                            );

                            String uid = value.authUser.getUid();
                            String token = value.authUser.token;

                            // PUT to users/{uid}/client with the session's bearer token.
                            // TokenRefreshCallback gets no delegate, so nothing here reacts to the
                            // outcome.
                            RestRequest request =
                                    RestRequest.createRequestBuilder(ClientDetails.class)
                                            .setBaseUrl(UserService.getFunctionsBaseUrl())
                                            .setHttpMethod("PUT")
                                            .setResUrl("users/" + uid + "/client")
                                            .addHeader("Authorization", "Bearer " + token)
                                            .addHeader("Content-Type", "application/json")
                                            .addCallback(new AuthRetryCallbacks.TokenRefreshCallback<>(null))
                                            .setJsonObjectBody(clientDetails)
                                            .build();

                            NetworkManager.getInstance().sendRequestAsync(request);
                        }
                    }

                    // Set whether or not the request was sent, so the registration and legacy flag
                    // in this branch follow the latest entity.
                    userState.setValue(newValue);
                }
                return;
            }
            case 1:
            {
                AuthSession responseObj = (AuthSession) o;
                AnalyticsLogger analytics = service.analytics;
                MediatorLiveData<UserService.UserState> userState = service.userState;

                // A null session, a missing user and an anonymous user all become an empty
                // UserState (null session, null registration), and the analytics identity is
                // cleared.
                if (responseObj == null || responseObj.user == null || responseObj.user.isAnonymous()) {
                    userState.setValue(new UserService.UserState());
                    analytics.firebaseAnalytics.setUserProperty("signed_in_account", null);
                    analytics.firebaseAnalytics.setUserProperty("Authentication_UID", null);
                    analytics.firebaseAnalytics.setUserId(null);
                } else {
                    UserService.UserState userState2 = userState.getValue();
                    // A repeated emission for the same uid while already signed in is ignored, so
                    // the backlog replay below does not run twice. getUserId is non-null here
                    // because isSignedIn requires a session.
                    if (userState2 != null && userState2.isSignedIn() && userState2.getUserId().equals(responseObj.getUid())) {
                        return;
                    }

                    // The emptyRegistration sentinel marks a signed-in user whose profile is not
                    // loaded yet, and the kind 2 branch keeps this state out of publicState.
                    UserService.UserState value = new UserService.UserState(0);
                    value.registrationInfo = UserService.UserState.emptyRegistration;
                    value.authUser = responseObj;
                    value.legacyRegistration = false;

                    userState.setValue(value);

                    // Every branch below ends in completion.fetchUserProfile(), because both
                    // network callbacks call it on success and on failure.
                    CallbackDispatcher completion = new CallbackDispatcher(7, service, responseObj);

                    RegistrationObject regInfo = null;
                    // Per-user preferences file named by the uid. Its UPDATE_LATER_DATA holds a
                    // RegistrationObject that saveRegistrationData stored after a failed send.
                    SharedPreferences userPrefs = service.context.getSharedPreferences(responseObj.getUid(), Context.MODE_PRIVATE);
                    String updateLaterData = userPrefs.getString("UPDATE_LATER_DATA", null);

                    if (updateLaterData != null) {
                        try {
                            regInfo = new Gson().fromJson(updateLaterData, RegistrationObject.class);
                        } catch (Exception e) {
                            // Unparsable JSON is removed (putString with null removes the key) and
                            // regInfo stays null. The text "null" left by a successful send also
                            // parses to null.
                            userPrefs.edit().putString("UPDATE_LATER_DATA", null).apply();
                            e.printStackTrace();
                        }
                    }

                    UserEntity pendingUserEntity = service.getPendingRegistration(responseObj.getUid());

                    // A pending full user entity takes precedence over a deferred registration. At
                    // most one of the two requests is sent before the profile fetch.
                    if (pendingUserEntity != null) {
                        service.updateUser(responseObj.getUid(), responseObj.token, pendingUserEntity, new LegacyTaskCallback(completion));
                    } else if (regInfo != null) {
                        service.sendRegistration(responseObj.getUid(), responseObj.token, regInfo, new RegisterLaterCallback(completion));
                    } else {
                        completion.fetchUserProfile();
                    }


                    String uid = responseObj.getUid();
                    // Only the UID property and the user ID are set on sign-in; signed_in_account
                    // is cleared on sign-out but not set here.
                    analytics.firebaseAnalytics.setUserProperty("Authentication_UID", uid);
                    analytics.firebaseAnalytics.setUserId(uid);
                }
                return;
            }
            default:
            {
                UserService.UserState userState = (UserService.UserState) o;

                UserService userService = service;
                // Compares against the sentinel by reference. A just-signed-in state is held back,
                // while a signed-out state (registrationInfo null) or a state with a loaded
                // profile is forwarded. Null values are not forwarded.
                if (userState != null && userState.registrationInfo != UserService.UserState.emptyRegistration) {
                    userService.publicState.setValue(userState);
                }

                return;
            }
        }
    }
}
