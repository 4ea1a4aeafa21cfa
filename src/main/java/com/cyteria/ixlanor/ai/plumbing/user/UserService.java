/*
 * Keeps the signed-in user's state and talks to the REST backend for profile, registration and
 * support requests. Three LiveData objects form a chain: userLiveData (user entities) and the auth
 * session both feed userState through AuthStateObserver, and userState feeds publicState. Per-user
 * data lives in a SharedPreferences file named by the uid: the cached entity, a pending entity
 * (REGISTER_LATER_DATA), a deferred registration (UPDATE_LATER_DATA) and the allowed-features
 * cache. Failed updates and registrations are stored under those keys and replayed on the next
 * sign-in, and successful ones clear them.
 */
package com.cyteria.ixlanor.ai.plumbing.user;

import app.carrier.CarrierInfo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import app.util.AmazonPopupState;
import app.analytics.AnalyticsLogger;
import app.auth.AuthRetryCallbacks;
import app.auth.ui.EmailData;
import app.heap.PrefsUtil;
import app.settings.prefs.AppSettings;

import account.AuthSession;
import account.AuthStateHolder;

import com.ai.t.network.NetworkCallback;
import com.ai.t.network.NetworkManager;
import com.ai.t.network.RestError;
import com.ai.t.network.RestRequest;
import com.ai.t.network.RestResponse;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.ActionCodeSettings;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.UserInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyteria.ixlanor.ai.plumbing.net.entities.UserEntity;
import com.cyteria.ixlanor.ai.plumbing.presentation.intro.registration.RegistrationData;
import com.cyteria.ixlanor.ai.plumbing.presentation.intro.registration.RegistrationObject;
import com.cyteria.ixlanor.ai.plumbing.presentation.menu.help.supportmailentities.SupportData;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import features.ModeFeatures;

public final class UserService {

    // November 19, 2019 08:00:00 UTC, in milliseconds
    private static final long TERMS_UPDATE_TIMESTAMP = 1574150400000L;

    /**
     * Marker type for the completion objects the network callbacks hold; it declares no methods.
     */
    public interface PendingAction {
    }

    /**
     * Snapshot of the session, the registration info and the legacy flag. isSignedIn needs a
     * non-anonymous user, and hasRegistration needs a non-null registrationInfo.
     */
    public static final class UserState implements Parcelable {
        /**
         * Sentinel meaning signed in with the profile not yet loaded. It is compared by reference,
         * so a distinct RegistrationObject with equal contents does not count.
         */
        public static final RegistrationObject emptyRegistration = new RegistrationObject();

        public static final Creator<UserState> CREATOR = new Creator<UserState>() {
            @Override
            public UserState createFromParcel(Parcel in) {
                // Fields are read back in the order writeToParcel writes them: registration,
                // session, then a byte that is nonzero for true. All three defaults set first are
                // overwritten.
                UserState userState = new UserState(0);

                userState.registrationInfo = emptyRegistration;
                userState.legacyRegistration = false;

                userState.registrationInfo = in.readParcelable(RegistrationObject.class.getClassLoader());
                userState.authUser = in.readParcelable(AuthSession.class.getClassLoader());
                userState.legacyRegistration = in.readByte() != 0;

                return userState;
            }

            @Override
            public UserState[] newArray(int size) {
                return new UserState[size];
            }
        };

        public boolean legacyRegistration;
        public AuthSession authUser;
        public RegistrationObject registrationInfo;

        /**
         * Signed-out state: no session and no registration, so hasRegistration is false and the
         * kind 2 observer forwards it to publicState.
         */
        public UserState() {
            this.legacyRegistration = false;
            this.authUser = null;
            this.registrationInfo = null;
        }

        public final String getEmail() {
            return this.authUser != null ? this.authUser.user.getEmail() : null;
        }

        public final String getToken() {
            return this.authUser != null ? this.authUser.token : null;
        }

        public final String getDisplayName() {
            return this.authUser != null ? this.authUser.user.getDisplayName() : null;
        }

        public final String getUserId() {
            return this.authUser != null ? this.authUser.getUid() : null;
        }

        public final List<String> getProviders() {
            return this.authUser != null ? this.authUser.providers : null;
        }

        /**
         * An anonymous session counts as signed out.
         */
        public final boolean isSignedIn() {
            return authUser != null && authUser.user != null && !authUser.user.isAnonymous();
        }

        public final boolean hasRegistration() {
            return registrationInfo != null;
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(registrationInfo, flags);
            dest.writeParcelable(authUser, flags);
            // One byte, 1 for true and 0 for false, matching the read in CREATOR.
            dest.writeByte((byte) (legacyRegistration ? 1 : 0));
        }

        /**
         * Gives the same empty state as the no-argument constructor through Java field defaults;
         * callers then fill in the fields.
         */
        public UserState(int unused) {
        }
    }
    /**
     * Internal state merged from userLiveData and the auth session; it can hold the
     * emptyRegistration sentinel.
     */
    public final MediatorLiveData<UserState> userState;
    /**
     * Latest user entity. This class writes it with postValue, so values reach observers on the
     * main thread.
     */
    public final MutableLiveData<UserEntity> userLiveData;
    /**
     * userState with sentinel states filtered out; isPurchasesEnabled reads it.
     */
    public final MediatorLiveData<UserState> publicState;

    public final Context context;
    public final CarrierInfo deviceInfo;
    public final AnalyticsLogger analytics;

    public final AppSettings localStore;

    /**
     * Set to the current time by sendSupportRequest just before it sends.
     */
    public long lastRequestTime;

    public final AuthRetryCallbacks apiClient;

    public final AuthStateHolder authSource;

    /** REST backend base URL: system property "cyteria.functionsBaseUrl", else the placeholder. */
    public static String getFunctionsBaseUrl() {
        // The property is read on every call, so a value set later redirects requests built after
        // that point.
        return System.getProperty("cyteria.functionsBaseUrl", "https://functions.example");
    }

    /** Moosend API base URL: system property "cyteria.moosendBaseUrl", else the real API. */
    public static String getMoosendBaseUrl() {
        return System.getProperty("cyteria.moosendBaseUrl", "https://api.moosend.com/v3/");
    }

    /** Features service base URL: system property "cyteria.featuresBaseUrl", else the placeholder. */
    public static String getFeaturesBaseUrl() {
        return System.getProperty("cyteria.featuresBaseUrl", "https://features.example");
    }

    /**
     * Wires the chain: userState observes userLiveData (kind 0) and the auth session (kind 1), and
     * publicState observes userState (kind 2). MediatorLiveData observes its sources only while it
     * has active observers itself, so userState is driven while either it or publicState is
     * observed.
     */
    public UserService(Context context, AnalyticsLogger analytics, AppSettings localStore, AuthStateHolder authSource, AuthRetryCallbacks apiClient, CarrierInfo deviceInfo) {
        this.context = context;
        this.analytics = analytics;
        this.localStore = localStore;
        this.authSource = authSource;
        this.apiClient = apiClient;

        this.userLiveData = new MutableLiveData<>();
        this.publicState = new MediatorLiveData<>();
        this.userState = new MediatorLiveData<>();
        this.userState.addSource(userLiveData, new AuthStateObserver(this, 0));
        this.userState.addSource(authSource.sessionData, new AuthStateObserver(this, 1));
        this.deviceInfo = deviceInfo;

        this.publicState.addSource(userState, new AuthStateObserver(this, 2));
    }

    /**
     * Stores a registration for replay at the next sign-in: it is merged into the pending user
     * entity if one exists, otherwise stored alone under UPDATE_LATER_DATA. Passing null clears
     * it: the pending entity loses its registration, or Gson writes the text "null", which parses
     * back to a null RegistrationObject.
     */
    public static void saveRegistrationData(UserService that, String uid, RegistrationObject registrationObject) {

        UserEntity user = that.getPendingRegistration(uid);


        if (user != null) {
            user.setRegistrationInfo(registrationObject);

            that.savePendingRegistration(uid, user);
        } else {
            that.context.getSharedPreferences(uid, Context.MODE_PRIVATE)
                    .edit()
                    .putString("UPDATE_LATER_DATA", new Gson().toJson(registrationObject))
                    .apply();
        }
    }

    /**
     * Purchases (warranties) belong to the account, so they are offered only to a signed-in user.
     */
    public final boolean isPurchasesEnabled() {
        // Reads publicState, so a user who has just signed in stays disabled until the profile has
        // arrived.
        UserState value = publicState.getValue();
        return value != null && value.isSignedIn();
    }

    public final boolean isEmailVerified() {
        UserState value = userState.getValue();

        // Needs a session, a verified email on its user and the legacy flag. The flag is false in
        // the sentinel state, so this is false until a profile has produced it.
        return value != null && value.authUser != null && value.authUser.user.isEmailVerified() && value.legacyRegistration;
    }

    public final Map<String, ModeFeatures> getAllowedFeatures(String userId) {
        // Cached map from device serial number to features for one user. It is null when nothing
        // is cached or the JSON cannot be parsed, and an unparsable entry is left in place.
        SharedPreferences userPrefs = context.getSharedPreferences(userId, Context.MODE_PRIVATE);
        String allowedFeaturesCache = userPrefs.getString("PREFS_ALLOWED_FEATURES_CACHE", null);
        if (allowedFeaturesCache != null) {
            try {
                return new Gson().fromJson(allowedFeaturesCache, new TypeToken<Map<String, ModeFeatures>>() {}.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Adds the features fetched for one device (by serial number) to the user's cache, which
     * getAllowedFeatures reads.
     */
    public final void saveAllowedFeatures(String userId, String serialNumber, ModeFeatures features) {
        // Read-modify-write: an existing entry for the same serial is replaced and other devices
        // are kept. A missing or unreadable cache starts a fresh map, and saving that map replaces
        // the unreadable entry.
        Map<String, ModeFeatures> cache = getAllowedFeatures(userId);
        if (cache == null) {
            cache = new HashMap<>();
        }
        cache.put(serialNumber, features);
        context.getSharedPreferences(userId, Context.MODE_PRIVATE)
                .edit()
                .putString("PREFS_ALLOWED_FEATURES_CACHE", new Gson().toJson(cache))
                .apply();
    }

    /**
     * Returns the cached entity for the uid, or null. Corrupt JSON is removed so it is not parsed
     * again.
     */
    public final UserEntity getUser(String uid) {
        SharedPreferences userPrefs = context.getSharedPreferences(uid, Context.MODE_PRIVATE);
        UserEntity user = null;
        String userData = userPrefs.getString("USER_DATA", null);

        if (userData != null) {
            try {
                user = new Gson().fromJson(userData, UserEntity.class);
            } catch (Exception e) {
                userPrefs.edit().putString("USER_DATA", null).apply();
                e.printStackTrace();
            }
        }

        return user;
    }

    /**
     * Returns the entity that updateUser stored after a failed send, or null. The text "null"
     * written by savePendingRegistration(uid, null) parses to null, which is how a successful
     * update clears it.
     */
    public final UserEntity getPendingRegistration(String uid) {
        SharedPreferences userPrefs = context.getSharedPreferences(uid, Context.MODE_PRIVATE);
        UserEntity res = null;

        String registerLaterData = userPrefs.getString("REGISTER_LATER_DATA", null);

        if (registerLaterData != null) {
            try {
                res = new Gson().fromJson(registerLaterData, UserEntity.class);
            } catch (Exception e) {
                userPrefs.edit().putString("REGISTER_LATER_DATA", null).apply();
                e.printStackTrace();
            }
        }

        return res;
    }

    /**
     * True only when no local RegistrationData exists and the creation time is strictly after
     * TERMS_UPDATE_TIMESTAMP. For example, TERMS_UPDATE_TIMESTAMP + 1 with no local data gives
     * true, the exact timestamp gives false, and any local data gives false.
     */
    public final boolean isLegacyUser(long creationDateTimestamp) {
        return localStore.getRegistrationData() == null && creationDateTimestamp > TERMS_UPDATE_TIMESTAMP;
    }

    // Reads the "recorder" claim from the signed-in Google user's ID token and caches it;
    // falls back to the cached value when the claim can't be read
    public final boolean refreshRecorderFlag() {
        RecorderState state = null;
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();

        if (currentUser != null && !currentUser.isAnonymous()) {
            // Only accounts with the Google provider are checked; any other user falls through to
            // the cached value.
            boolean isGoogle = false;
            for (UserInfo userInfo : currentUser.getProviderData()) {
                if (userInfo.getProviderId().equals(GoogleAuthProvider.PROVIDER_ID)) {
                    isGoogle = true;
                    break;
                }
            }

            if (isGoogle) {
                String tokenId = null;
                try {
                    // getResult throws if the task has not completed or has failed. The catch
                    // leaves tokenId null, so the cached flag is used.
                    tokenId = currentUser.getIdToken(false).getResult().getToken();
                } catch (Exception ignore) { }
                if (tokenId != null) {
                    // An ID token is three base64url parts separated by dots, and the second part
                    // is the JSON claims payload.
                    String payload = tokenId.split("\\.")[1];
                    byte[] decodedBytes = Base64.decode(payload, Base64.URL_SAFE);
                    try {
                        JSONObject jsonPayload = new JSONObject(new String(decodedBytes, "UTF-8"));
                        // A payload without the claim stores false instead of keeping the cached
                        // value.
                        boolean isRecorder = jsonPayload.has("recorder") && jsonPayload.getString("recorder").equals("true");
                        RecorderState parsedState = new RecorderState();
                        parsedState.isRecorder = isRecorder;
                        state = parsedState;
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Only a parsed payload updates the cache. With no signed-in Google user or an unreadable
        // token, the last stored value is returned, defaulting to false.
        if (state == null) {
            return context.getSharedPreferences("PREFS_USER_SETTINGS", Context.MODE_PRIVATE)
                    .getBoolean("PREFS_IS_USER_RECORDER", false);

        } else {
            context.getSharedPreferences("PREFS_USER_SETTINGS", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("PREFS_IS_USER_RECORDER", state.isRecorder)
                    .apply();

            // apply() updates the in-memory preferences at once, so this read returns the value
            // just written.
            return context.getSharedPreferences("PREFS_USER_SETTINGS", Context.MODE_PRIVATE)
                    .getBoolean("PREFS_IS_USER_RECORDER", false);
        }
    }

    /**
     * Signs in to Firebase with the Google account that the Google sign-in activity returned.
     */
    public final void signInToFirebaseWithIntent(Intent data, OnCompleteListener<AuthResult> listener) {
        try {
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
            FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(account.getIdToken(), null))
                    .addOnCompleteListener(listener);
        } catch (ApiException e) {
            // A Google sign-in failure reaches the listener as a failed Task, so the caller
            // handles both outcomes in onComplete.
            listener.onComplete(Tasks.forException(e));
        }
    }

    /**
     * The signed-in (not anonymous) Firebase user with the recorder flag, or null when signed out.
     */
    public final SignedInUser getSignedInUser() {
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser == null || currentUser.isAnonymous()) {
            return null;
        }
        // The recorder flag comes from refreshRecorderFlag, which may refresh the cache from the
        // token first.
        SignedInUser user = new SignedInUser(currentUser.getEmail());
        user.setRecorder(refreshRecorderFlag());
        return user;
    }

    public final Task<Void> signOut(GoogleSignInClient googleSignInClient) {

        // Resets onboarding before signing out: EULA version 0, intro and Wi-Fi setup marked not
        // done, the popup state reset, and the recorder flag cleared.
        localStore.preferences.edit().putInt("EULA_VERSION", 0).apply();

        PrefsUtil.putBoolean(localStore.preferences, "INTRO_COMPLETED", false);
        localStore.setAmazonPopupState(AmazonPopupState.nonAmazon);
        PrefsUtil.putBoolean(localStore.preferences, "PREFS_FINISHED_WIFI_SETUP", false);
        context.getSharedPreferences("PREFS_USER_SETTINGS", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("PREFS_IS_USER_RECORDER", false)
                .apply();
        FirebaseAuth.getInstance().signOut();

        // Firebase sign-out has no result; only the Google client's sign-out is returned as a
        // Task.
        return googleSignInClient.signOut();
    }

    public final void sendSupportRequest(String userId, String token, SupportData supportData, final NetworkCallback<SupportData> networkCallback) {

        lastRequestTime = System.currentTimeMillis();

        // POST to support/{userId} with the bearer token; networkCallback is passed as the
        // delegate of TokenRefreshCallback.
        RestRequest request =
                RestRequest.createRequestBuilder(SupportData.class)
                        .setBaseUrl(getFunctionsBaseUrl())
                        .setHttpMethod("POST")
                        .setResUrl("support/" + userId)
                        .addHeader("Authorization", "Bearer " + token)
                        .addHeader("Content-Type", "application/json")
                        .addCallback(new AuthRetryCallbacks.TokenRefreshCallback<>(networkCallback))
                        .setJsonObjectBody(supportData)
                        .build();

        NetworkManager.getInstance().sendRequestAsync(request);
    }

    /**
     * Saves the entity locally before sending, so the cache holds it whether or not the POST
     * succeeds. Each outcome is posted to userLiveData and then passed to networkCallback when
     * that is non-null.
     */
    public final void updateUser(String uid, String token, final UserEntity entity, final NetworkCallback<UserEntity> networkCallback) {

        // Clears the create-account data that sendSignInLink stored.
        localStore.setCreateAccountData(null);

        saveUser(entity);

        NetworkCallback userResponse = new NetworkCallback<UserEntity>() {
            @Override
            public boolean onNetError(RestError e) {

                // On failure the entity is stored as pending, and the next sign-in retries it
                // through updateUser. Posting it still lets AuthStateObserver pick up its
                // registration info.
                savePendingRegistration(uid, entity);

                userLiveData.postValue(entity);

                if (networkCallback != null) {
                    networkCallback.onNetError(e);
                }

                return false;
            }

            @Override
            public boolean onNetFinished(RestResponse<UserEntity> restResponse) {

                // Success clears the pending entity by writing the text "null", which
                // getPendingRegistration reads back as null.
                savePendingRegistration(uid, null);

                // Reloads the recorder claim after a successful update, once the token is fresh.
                FirebaseUser refreshedUser = FirebaseAuth.getInstance().getCurrentUser();
                if (refreshedUser != null) {
                    // onComplete runs whether or not the forced refresh succeeded, so the flag is
                    // re-read either way. Without a current user, refreshRecorderFlag just returns
                    // the cached value.
                    refreshedUser.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                        @Override
                        public void onComplete(Task<GetTokenResult> task) {
                            refreshRecorderFlag();
                        }
                    });
                } else {
                    refreshRecorderFlag();
                }

                UserEntity responseObj = restResponse.getResponseObj();

                // The server's response is published, not the entity that was sent.
                userLiveData.postValue(responseObj);

                if (networkCallback != null) {
                    networkCallback.onNetFinished(restResponse);
                }

                return false;
            }
        };

        RestRequest request =
                RestRequest.createRequestBuilder(UserEntity.class)
                        .setBaseUrl(getFunctionsBaseUrl())
                        .setHttpMethod("POST")
                        .setResUrl("users/" + uid)
                        .addHeader("Authorization", "Bearer " + token)
                        .addHeader("Content-Type", "application/json")
                        .addCallback(new AuthRetryCallbacks.TokenRefreshCallback<>(userResponse))
                        .setJsonObjectBody(entity)
                        .build();

        NetworkManager.getInstance().sendRequestAsync(request);
    }

    public final Task<Void> sendSignInLink(EmailData emailData, String host) {
        // Stored before the link is sent; updateUser clears it later.
        localStore.setCreateAccountData(emailData);
        String email = emailData.email;
        ActionCodeSettings.Builder builder = ActionCodeSettings.newBuilder();
        String linkDomain = authSource.dynamicLinkDomain;
        // The link points at signupWithEmail on the dynamic link domain, with the caller's host as
        // origin, and is handled in the app. installIfNotAvailable is false and no minimum version
        // is set.
        ActionCodeSettings settings = builder.setUrl("https://" + linkDomain + "/signupWithEmail?origin=" + host)
                .setDynamicLinkDomain(linkDomain)
                .setHandleCodeInApp(true)
                .setAndroidPackageName("com.cyteria.ixlanor.ai.plumbing", false, null)
                .build();
        return FirebaseAuth.getInstance().sendSignInLinkToEmail(email, settings);
    }

    public final void saveUser(UserEntity entity) {
        // Keyed by the entity's own uid, so the entity must carry one. Each save replaces the
        // whole USER_DATA entry.
        String uid = entity.getUid();

        context.getSharedPreferences(uid, Context.MODE_PRIVATE)
                .edit()
                .putString("USER_DATA", new Gson().toJson(entity))
                .apply();
    }

    /**
     * A null user stores the text "null", which clears the pending entry for
     * getPendingRegistration.
     */
    public final void savePendingRegistration(String uid, UserEntity user) {

        context.getSharedPreferences(uid, Context.MODE_PRIVATE)
                .edit()
                .putString("REGISTER_LATER_DATA", new Gson().toJson(user))
                .apply();
    }

    public final void sendRegistration(String uid, String token, final RegistrationObject registrationObject, final NetworkCallback<UserEntity> callback) {
        // Expects a cached user for the uid. The registration is merged into that cached entity
        // before the request is sent.
        UserEntity user = getUser(uid);
        user.setRegistrationInfo(registrationObject);
        saveUser(user);

        NetworkCallback<UserEntity> resultCallback = new NetworkCallback<UserEntity>() {
            @Override
            public boolean onNetError(RestError e) {
                // Failure stores the registration for replay at the next sign-in; success clears
                // it by passing null.
                saveRegistrationData(UserService.this, uid, registrationObject);
                if (callback != null) {
                    callback.onNetError(e);
                }
                return false;
            }

            @Override
            public boolean onNetFinished(RestResponse<UserEntity> restResponse) {
                saveRegistrationData(UserService.this, uid, null);

                UserEntity responseObj = restResponse.getResponseObj();
                userLiveData.postValue(responseObj);

                if (callback != null) {
                    callback.onNetFinished(restResponse);
                }
                return false;
            }
        };

        // PUT to users/{uid}/registrationData with the RegistrationObject alone as the body.
        RestRequest request =
                RestRequest.createRequestBuilder(UserEntity.class)
                        .setBaseUrl(getFunctionsBaseUrl())
                        .setHttpMethod("PUT")
                        .setResUrl("users/" + uid + "/registrationData")
                        .addHeader("Authorization", "Bearer " + token)
                        .addHeader("Content-Type", "application/json")
                        .addCallback(new AuthRetryCallbacks.TokenRefreshCallback<>(resultCallback))
                        .setJsonObjectBody(registrationObject)
                        .build();

        NetworkManager.getInstance().sendRequestAsync(request);
    }

    public final void registerUser(String userId, String token, final RegistrationObject registrationData, final NetworkCallback<UserEntity> callback) {
        // Stamps the send time and the analytics advertising ID onto the caller's object, which is
        // then sent or stored for later.
        registrationData.setTimeStamp(System.currentTimeMillis());
        registrationData.setAdvertisingId(analytics.advertisingId);

        RegistrationData regData = localStore.getRegistrationData();

        // A legacy timestamp is copied only when local RegistrationData exists with a positive
        // timestamp; a timestamp of 0 or no data leaves the field unset.
        if (regData != null && regData.getTimeStamp() > 0) {
            registrationData.setLegacyRegistrationTimestamp(regData.getTimeStamp());
        }

        sendRegistration(userId, token, registrationData, callback);
    }
}
