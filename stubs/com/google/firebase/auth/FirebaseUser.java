/*
 * Checks run locally and each returned task is already complete, unlike the real server round
 * trip; an account fails with ERROR_USER_NOT_FOUND once the shared FirebaseAuth instance no longer
 * maps its uid to this object.
 */
package com.google.firebase.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for com.google.firebase.auth.FirebaseUser (firebase-auth). One object per account of the
 * in-memory FirebaseAuth stand-in; it carries the account's password and sign-in methods. ID tokens
 * are unsigned JWTs (header.payload.signature, base64url) whose payload has user_id, email and
 * email_verified, so readers of the payload work.
 */
public class FirebaseUser implements Parcelable {
    /** Real ID tokens live one hour. */
    static final long TOKEN_LIFETIME_MS = 60L * 60L * 1000L;
    /** A password change needs a sign-in within the last five minutes. */
    static final long RECENT_LOGIN_MS = 5L * 60L * 1000L;

    final String uid;
    String email;
    String displayName;
    String password;
    boolean anonymous;
    boolean emailVerified;
    /** "password", "emailLink" and/or "google.com", in the order they were added. */
    final Set<String> signInMethods = new LinkedHashSet<>();
    long lastSignInMillis;
    String token;
    long tokenExpiresMillis;
    /** Custom claims the server set on the account (FirebaseAuth.setCustomUserClaims); ID tokens carry them. */
    final Map<String, String> customClaims = new LinkedHashMap<>();

    FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    /** One entry per linked provider: "password" (password or email link) and "google.com". */
    public List<? extends UserInfo> getProviderData() {
        List<UserInfo> providers = new ArrayList<>();
        Set<String> ids = new LinkedHashSet<>();
        for (String method : signInMethods) {
            // The real list also begins with a "firebase" entry, and its entries carry profile
            // fields; here only linked providers appear, each with just its ID.
            ids.add(GoogleAuthProvider.PROVIDER_ID.equals(method) ? GoogleAuthProvider.PROVIDER_ID : EmailAuthProvider.PROVIDER_ID);
        }
        for (final String id : ids) {
            providers.add(new UserInfo() {
                @Override
                public String getProviderId() {
                    return id;
                }
            });
        }
        return providers;
    }

    /** The cached token unless it is missing, expired or a refresh is forced. */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        synchronized (auth) {
            if (auth.byUid.get(uid) != this) {
                return Tasks.forException(new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND",
                        "There is no user record corresponding to this identifier. The user may have been deleted."));
            }
            long now = System.currentTimeMillis();
            if (token == null || forceRefresh || now >= tokenExpiresMillis) {
                mintToken(now);
            }
            return Tasks.forResult(new GetTokenResult(token));
        }
    }

    /** Checks an email credential against this account; a wrong password fails as in the real library. */
    public Task<Void> reauthenticate(AuthCredential credential) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        synchronized (auth) {
            if (auth.byUid.get(uid) != this) {
                return Tasks.forException(new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND",
                        "There is no user record corresponding to this identifier. The user may have been deleted."));
            }
            // Only an email and password credential can pass: a Google credential has no email and
            // fails as ERROR_USER_MISMATCH, whereas the real library reauthenticates with it.
            Exception failure = matchesUser(credential.email);
            if (failure == null && (password == null || !password.equals(credential.password))) {
                failure = new FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD",
                        "The password is invalid or the user does not have a password.");
            }
            if (failure != null) {
                return Tasks.forException(failure);
            }
            lastSignInMillis = System.currentTimeMillis();
            return Tasks.forResult(null);
        }
    }

    /** Sets a new password (at least 6 characters); needs a sign-in or reauthentication within 5 minutes. */
    public Task<Void> updatePassword(String newPassword) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        synchronized (auth) {
            if (auth.byUid.get(uid) != this) {
                return Tasks.forException(new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND",
                        "There is no user record corresponding to this identifier. The user may have been deleted."));
            }
            Exception weak = FirebaseAuth.checkPassword(newPassword);
            if (weak != null) {
                return Tasks.forException(weak);
            }
            if (System.currentTimeMillis() - lastSignInMillis > RECENT_LOGIN_MS) {
                return Tasks.forException(new FirebaseAuthRecentLoginRequiredException("ERROR_REQUIRES_RECENT_LOGIN",
                        "This operation is sensitive and requires recent authentication. Log in again before retrying this request."));
            }
            password = newPassword;
            signInMethods.add(EmailAuthProvider.PROVIDER_ID);
            return Tasks.forResult(null);
        }
    }

    private Exception matchesUser(String credentialEmail) {
        if (credentialEmail == null || email == null || !email.equalsIgnoreCase(credentialEmail)) {
            return new FirebaseAuthInvalidUserException("ERROR_USER_MISMATCH",
                    "The supplied credentials do not correspond to the previously signed in user.");
        }
        return null;
    }

    void mintToken(long now) {
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        try {
            JSONObject payload = new JSONObject();
            payload.put("user_id", uid);
            if (email != null) {
                payload.put("email", email);
            }
            payload.put("email_verified", emailVerified);
            for (Map.Entry<String, String> claim : customClaims.entrySet()) {
                payload.put(claim.getKey(), claim.getValue());
            }
            // The header names no algorithm and the last part is no signature, so these tokens
            // cannot be verified like real ones, and the payload lacks the standard iss, aud, sub,
            // iat and exp claims.
            token = encoder.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                    + "." + encoder.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8))
                    + "." + encoder.encodeToString(("stand-in-" + now).getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        tokenExpiresMillis = now + TOKEN_LIFETIME_MS;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uid);
        out.writeString(email);
        out.writeString(displayName);
        out.writeByte((byte) (anonymous ? 1 : 0));
        out.writeByte((byte) (emailVerified ? 1 : 0));
    }

    /** Reading back gives the live account of the same uid when the auth stand-in still has it. */
    public static final Creator<FirebaseUser> CREATOR = new Creator<FirebaseUser>() {
        @Override
        public FirebaseUser createFromParcel(Parcel in) {
            String uid = in.readString();
            FirebaseUser copy = new FirebaseUser(uid, in.readString());
            copy.displayName = in.readString();
            copy.anonymous = in.readByte() != 0;
            copy.emailVerified = in.readByte() != 0;
            FirebaseAuth auth = FirebaseAuth.getInstance();
            synchronized (auth) {
                FirebaseUser live = auth.byUid.get(uid);
                return live != null ? live : copy;
            }
        }

        @Override
        public FirebaseUser[] newArray(int size) {
            return new FirebaseUser[size];
        }
    };
}
