package com.google.firebase.auth;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Patterns;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for com.google.firebase.auth.FirebaseAuth (firebase-auth, not served here). Accounts live
 * in memory for the life of the process: sign-up, password and email-link sign-in, Google sign-in
 * with an ID token, password reset and change work on the input given and fail with the exception
 * types of the real library. Mail is not sent: each email's link is written to the log (tag
 * "FirebaseAuthStandIn"). Tasks come back already completed; auth state listeners are called on
 * the main thread, once when added and after each sign-in and sign-out.
 */
public class FirebaseAuth {
    static final String TAG = "FirebaseAuthStandIn";
    /** Real sign-in links stay valid for six hours. */
    static final long LINK_LIFETIME_MS = 6L * 60L * 60L * 1000L;

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    public interface IdTokenListener {
        void onIdTokenChanged(FirebaseAuth auth);
    }

    private static FirebaseAuth instance;

    final Map<String, FirebaseUser> byEmail = new HashMap<>();
    final Map<String, FirebaseUser> byUid = new HashMap<>();
    /** Sign-in link codes (oobCode) not yet used: code to the email it was sent to and its expiry. */
    final Map<String, String> linkEmails = new HashMap<>();
    final Map<String, Long> linkExpiry = new HashMap<>();
    FirebaseUser currentUser;
    final List<AuthStateListener> authStateListeners = new CopyOnWriteArrayList<>();

    FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void addAuthStateListener(final AuthStateListener listener) {
        authStateListeners.add(listener);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onAuthStateChanged(FirebaseAuth.this);
            }
        });
    }

    public synchronized Task<SignInMethodQueryResult> fetchSignInMethodsForEmail(String email) {
        Exception bad = checkEmail(email);
        if (bad != null) {
            return Tasks.forException(bad);
        }
        FirebaseUser user = byEmail.get(key(email));
        final List<String> methods = user == null ? new ArrayList<String>() : new ArrayList<>(user.signInMethods);
        return Tasks.forResult((SignInMethodQueryResult) new SignInMethodQueryResult() {
            @Override
            public List<String> getSignInMethods() {
                return methods;
            }
        });
    }

    /** Creates an unverified password account and signs it in. */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        Exception bad = checkEmail(email);
        if (bad == null) {
            bad = checkPassword(password);
        }
        if (bad == null && byEmail.containsKey(key(email))) {
            bad = new FirebaseAuthException("ERROR_EMAIL_ALREADY_IN_USE",
                    "The email address is already in use by another account.");
        }
        if (bad != null) {
            return Tasks.forException(bad);
        }
        FirebaseUser user = newUser(email);
        user.password = password;
        user.signInMethods.add(EmailAuthProvider.PROVIDER_ID);
        return signIn(user);
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        Exception bad = checkEmail(email);
        if (bad != null) {
            return Tasks.forException(bad);
        }
        FirebaseUser user = byEmail.get(key(email));
        if (user == null) {
            return Tasks.forException(noSuchUser());
        }
        if (user.password == null || !user.password.equals(password)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD",
                    "The password is invalid or the user does not have a password."));
        }
        return signIn(user);
    }

    /** Signs in with a Google ID token (its payload must carry an email) or an email credential. */
    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (!GoogleAuthProvider.PROVIDER_ID.equals(credential.provider)) {
            return signInWithEmailAndPassword(credential.email, credential.password);
        }
        JSONObject claims = decodeJwtPayload(credential.idToken);
        String email = claims == null ? null : claims.optString("email", null);
        if (email == null) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL",
                    "The supplied auth credential is malformed or has expired."));
        }
        FirebaseUser user = byEmail.get(key(email));
        if (user == null) {
            user = newUser(email);
        } else if (!user.emailVerified) {
            // Google vouches for the address: as in the real service, an unverified password
            // account with the same email is taken over and its password dropped.
            user.password = null;
            user.signInMethods.remove(EmailAuthProvider.PROVIDER_ID);
        }
        user.signInMethods.add(GoogleAuthProvider.PROVIDER_ID);
        user.emailVerified = true;
        if (user.displayName == null) {
            user.displayName = claims.optString("name", null);
        }
        return signIn(user);
    }

    /**
     * Sets an account's custom claims, as the server does with the Admin SDK; tokens minted from
     * then on carry them.
     */
    public synchronized void setCustomUserClaims(String uid, Map<String, String> claims) {
        FirebaseUser user = byUid.get(uid);
        user.customClaims.clear();
        user.customClaims.putAll(claims);
        user.token = null;
    }

    public synchronized Task<AuthResult> signInAnonymously() {
        FirebaseUser user = new FirebaseUser(newUid(), null);
        user.anonymous = true;
        byUid.put(user.uid, user);
        return signIn(user);
    }

    /** "Sends" a sign-in link: the link is logged and its code kept until used or expired. */
    public synchronized Task<Void> sendSignInLinkToEmail(String email, ActionCodeSettings settings) {
        Exception bad = checkEmail(email);
        if (bad != null) {
            return Tasks.forException(bad);
        }
        if (!settings.handleCodeInApp) {
            return Tasks.forException(new IllegalArgumentException("handleCodeInApp must be true for sign-in links"));
        }
        String code = UUID.randomUUID().toString().replace("-", "");
        linkEmails.put(code, key(email));
        linkExpiry.put(code, System.currentTimeMillis() + LINK_LIFETIME_MS);
        mail(email, actionLink(settings, "signIn", code));
        return Tasks.forResult(null);
    }

    /** True for a link carrying mode=signIn and an oobCode, directly or inside a "link" parameter. */
    public boolean isSignInWithEmailLink(String link) {
        return oobCodeOf(link) != null;
    }

    /**
     * Signs in the email the link was sent to, creating a verified account for a new address. The
     * code is used up; an unknown, used or expired code fails as an action-code error.
     */
    public synchronized Task<AuthResult> signInWithEmailLink(String email, String link) {
        Exception bad = checkEmail(email);
        if (bad != null) {
            return Tasks.forException(bad);
        }
        String code = oobCodeOf(link);
        String sentTo = code == null ? null : linkEmails.get(code);
        if (sentTo == null) {
            return Tasks.forException(new FirebaseAuthActionCodeException("ERROR_INVALID_ACTION_CODE",
                    "The action code is invalid. This can happen if the code is malformed, expired, or has already been used."));
        }
        if (System.currentTimeMillis() > linkExpiry.get(code)) {
            linkEmails.remove(code);
            linkExpiry.remove(code);
            return Tasks.forException(new FirebaseAuthActionCodeException("ERROR_EXPIRED_ACTION_CODE",
                    "The action code has expired."));
        }
        if (!sentTo.equals(key(email))) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL",
                    "The email provided does not match the sign-in email address."));
        }
        linkEmails.remove(code);
        linkExpiry.remove(code);
        FirebaseUser user = byEmail.get(sentTo);
        if (user == null) {
            user = newUser(email);
        }
        user.signInMethods.add("emailLink");
        user.emailVerified = true;
        return signIn(user);
    }

    /** "Sends" a password-reset link (logged) to an existing account. */
    public synchronized Task<Void> sendPasswordResetEmail(String email, ActionCodeSettings settings) {
        Exception bad = checkEmail(email);
        if (bad != null) {
            return Tasks.forException(bad);
        }
        if (!byEmail.containsKey(key(email))) {
            return Tasks.forException(noSuchUser());
        }
        mail(email, actionLink(settings, "resetPassword", UUID.randomUUID().toString().replace("-", "")));
        return Tasks.forResult(null);
    }

    public void signOut() {
        synchronized (this) {
            if (currentUser == null) {
                return;
            }
            if (currentUser.anonymous) {
                // An anonymous account cannot be signed into again, so it goes with the sign-out.
                byUid.remove(currentUser.uid);
            }
            currentUser = null;
        }
        notifyAuthStateListeners();
    }

    private Task<AuthResult> signIn(final FirebaseUser user) {
        user.lastSignInMillis = System.currentTimeMillis();
        user.mintToken(user.lastSignInMillis);
        currentUser = user;
        notifyAuthStateListeners();
        return Tasks.forResult((AuthResult) new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }

    private FirebaseUser newUser(String email) {
        FirebaseUser user = new FirebaseUser(newUid(), email.trim());
        byEmail.put(key(email), user);
        byUid.put(user.uid, user);
        return user;
    }

    private void notifyAuthStateListeners() {
        for (final AuthStateListener listener : authStateListeners) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onAuthStateChanged(FirebaseAuth.this);
                }
            });
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static void mail(String email, String link) {
        Log.i(TAG, "email to " + email + ": " + link);
    }

    /** Email links point at the dynamic link domain (else the continue URL's host). */
    private static String actionLink(ActionCodeSettings settings, String mode, String code) {
        String host = settings.dynamicLinkDomain != null ? settings.dynamicLinkDomain : Uri.parse(settings.url).getHost();
        return new Uri.Builder().scheme("https").authority(host).path("__/auth/action")
                .appendQueryParameter("mode", mode)
                .appendQueryParameter("oobCode", code)
                .appendQueryParameter("continueUrl", settings.url)
                .appendQueryParameter("lang", "en")
                .build().toString();
    }

    private static String oobCodeOf(String link) {
        if (link == null) {
            return null;
        }
        Uri uri = Uri.parse(link);
        if (uri.isOpaque()) {
            return null;
        }
        String inner = uri.getQueryParameter("link");
        if (inner != null && !inner.equals(link)) {
            String code = oobCodeOf(inner);
            if (code != null) {
                return code;
            }
        }
        if ("signIn".equals(uri.getQueryParameter("mode"))) {
            return uri.getQueryParameter("oobCode");
        }
        return null;
    }

    private static String key(String email) {
        return email.trim().toLowerCase(Locale.ROOT);
    }

    private static String newUid() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 28);
    }

    private static FirebaseAuthInvalidUserException noSuchUser() {
        return new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND",
                "There is no user record corresponding to this identifier. The user may have been deleted.");
    }

    static Exception checkEmail(String email) {
        if (email == null || !Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()) {
            return new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL", "The email address is badly formatted.");
        }
        return null;
    }

    static Exception checkPassword(String password) {
        if (password == null || password.length() < 6) {
            return new FirebaseAuthWeakPasswordException("ERROR_WEAK_PASSWORD",
                    "The given password is invalid. [ Password should be at least 6 characters ]");
        }
        return null;
    }

    private static JSONObject decodeJwtPayload(String jwt) {
        if (jwt == null) {
            return null;
        }
        String[] parts = jwt.split("\\.");
        if (parts.length < 2) {
            return null;
        }
        try {
            return new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }
}
