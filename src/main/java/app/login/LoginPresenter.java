/*
 * Drives Google sign-in for the login screen and publishes the outcome through two LiveData
 * streams. startGoogleLogin logs an attempt and asks the view to show the sign-in dialog. The
 * result comes back through onCredentialResponse, which exchanges a Google ID token for a Firebase
 * sign-in, or through onCredentialError. Failures become LoginError values in loginStateData,
 * while userLiveData relays UserService states and logs each signed-in one. reportLoginFailure
 * stores the last error and provider, which onSupportRequested and the success event read later.
 */
package app.login;

import android.util.Log;

import androidx.credentials.Credential;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import app.analytics.AnalyticsLogger;
import app.auth.ui.CreateAccountFragment;
import app.auth.ui.SignupPresenter;
import app.base.BasePresenter;
import app.config.ConfigCache;
import app.carrier.CarrierInfo;
import app.listeners.IntroPresenter;
import app.monitor.ConnectivityMonitor;

import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.ixlanor.ai.sdk.cyteria.events.CyteriaEvent;
import com.cyteria.ixlanor.ai.plumbing.presentation.IntroActivity;
import com.cyteria.ixlanor.ai.plumbing.user.UserService;

public final class LoginPresenter extends BasePresenter<LoginView.SupportForm> implements LoginView {

    public final UserService userService;
    /**
     * Latest login failure for the view. Null means there is no error to show, as set by
     * clearLoginState. It is written with postValue so that background callbacks can update it.
     */
    public final MutableLiveData<LoginError> loginStateData;
    public final LiveData userLiveData;
    public final IntroPresenter loginNavigator;
    public final AnalyticsLogger analytics;
    public final CarrierInfo deviceInfo;
    public final ConfigCache messages;
    public final ConnectivityMonitor remoteLogger;
    /**
     * Last failure message, null until reportLoginFailure runs; it is copied into the support
     * report.
     */
    public String errorMessage;
    /**
     * Starts as unknown and becomes google.com after any failure. The success event marks the user
     * verified unless this equals password.
     */
    public String loginProvider;

    public LoginPresenter(
            LoginFragment callbacks,
            UserService userService,
            IntroPresenter loginNavigator,
            AnalyticsLogger analytics,
            ConnectivityMonitor remoteLogger,
            ConfigCache messages,
            CarrierInfo deviceInfo) {
        super(callbacks);

        this.loginProvider = "unknown";
        this.userService = userService;
        this.loginNavigator = loginNavigator;
        this.analytics = analytics;
        this.remoteLogger = remoteLogger;
        this.messages = messages;
        this.deviceInfo = deviceInfo;
        this.loginStateData = new MutableLiveData<>();

        // Signed-in states are logged as a login success; every state passes through unchanged.
        this.userLiveData = Transformations.map(userService.publicState, state -> {
            if (state.isSignedIn()) {
                CyteriaEvent event = new CyteriaEvent.Builder().setName("onLoginSuccess")
                        .addExtra("name", state.getDisplayName())
                        .addExtra("email", state.getEmail())
                        .addExtra("uid", state.getUserId())
                        .addExtra("isVerifiedUser", !this.loginProvider.equals("password"))
                        .addExtra("Provider", this.loginProvider)
                        .build();
                this.analytics.handleEvent(event);
            }
            return state;
        });
    }

    @Override
    public final void onCredentialResponse(GetCredentialResponse response) {
        Credential credential = response.getCredential();
        // Only a custom credential of the Google ID token type continues. Any other credential is
        // only logged, and nothing is posted to the login state.
        if (credential instanceof CustomCredential) {
            CustomCredential customCredential = (CustomCredential) credential;
            if ("com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL".equals(customCredential.getType())) {
                try {
                    // createFrom throws on malformed credential data. The catch below then logs
                    // it, and no LoginError is posted.
                    String idToken = GoogleIdTokenCredential.createFrom(customCredential.getData()).getIdToken();
                    // Only the ID token is passed; the access token argument is null.
                    AuthCredential authCredential = GoogleAuthProvider.getCredential(idToken, null);
                    // Only a failure listener is attached; this method takes no action on success.
                    FirebaseAuth.getInstance().signInWithCredential(authCredential)
                            .addOnFailureListener(e -> {
                                // A failed Firebase sign-in is reported like a credential error,
                                // with Firebase's own message as the detail.
                                int code = !this.remoteLogger.isConnected() ? 22 : 21;
                                String message = this.messages.getMessage(code);
                                this.reportLoginFailure(message, e.getMessage());
                                // postValue hands the value to the main thread. If several posts
                                // happen before it runs, only the last one is delivered.
                                this.loginStateData.postValue(new LoginError(code, message));
                            });

                } catch (Exception e) {
                    Log.e("LoginPresenter", "Received an invalid google id token response", e);
                }

            } else {
                Log.e("LoginPresenter", "Unexpected type of credential");
            }
        } else {
            Log.e("LoginPresenter", "Unexpected type of credential");
        }
    }

    @Override
    public final void startGoogleLogin() {

        // The attempt is always tagged google.com, whatever loginProvider currently holds.
        CyteriaEvent.Builder builder = new CyteriaEvent.Builder().setName("onLoginAttempt")
                .addExtra("Provider", "google.com");
        this.analytics.handleEvent(builder.build());
        ((LoginView.SupportForm)this.view).showGoogleSignInDialog();
    }

    @Override
    public final void clearLoginState() {
        // Posting null tells observers that the previous error has been handled.
        this.loginStateData.postValue(null);
    }

    @Override
    public final MutableLiveData<LoginError> getLoginState() {
        return this.loginStateData;
    }

    @Override
    public final LiveData getUserLiveData() {
        return this.userLiveData;
    }

    @Override
    public final void onSupportRequested() {
        CyteriaEvent.Builder builder = new CyteriaEvent.Builder().setName("onLoginSupport")
                .addExtra("Provider", this.loginProvider)
                .addExtra("LoginAction", "Unknown");
        CyteriaEvent cyteriaEvent = builder.build();
        this.analytics.handleEvent(cyteriaEvent);
        ProblemReportBuilder reportBuilder = new ProblemReportBuilder();

        // Session start time, user id and advertising id come straight from analytics fields at
        // the moment support is requested.
        long startTime = this.analytics.startTime;
        String userId = this.analytics.userId;
        String lastValue = this.analytics.advertisingId;
        String appVersion = ((LoginView.SupportForm)this.view).getAppVersion();
        String versionCode = ((LoginView.SupportForm)this.view).getVersionCode();
        String problemDescription = ((LoginView.SupportForm)this.view).getProblemDescription();
        // Arguments are positional. lastValue fills the advertising id slot and cyteriaStatus the
        // pseudo id slot. Email prints as "Unavailable", and the null user state leaves out the
        // account section.
        String email = null;
        String error = this.errorMessage;
        String screenName = this.analytics.screenName;
        String cyteriaStatus = this.analytics.getCyteriaStatus();
        String carrier = this.deviceInfo.getCarrierName();

        // firebaseLoginError is passed as null, so the report prints Unavailable for it. A null
        // screenName leaves that line out.
        String report = reportBuilder.buildReport(startTime, userId, lastValue, appVersion, versionCode, problemDescription, email, error, null, screenName, null, cyteriaStatus, carrier);
        ((LoginView.SupportForm)this.view).setReportText(report);
    }

    @Override
    public final void onCredentialError(GetCredentialException error) {
        // A user cancel posts code 1 with no message and skips reportLoginFailure, so errorMessage
        // and loginProvider keep their values.
        if (error instanceof GetCredentialCancellationException) {
            this.loginStateData.postValue(new LoginError(1, null));
        } else {
            int code;
            // Code 22 when offline and 21 otherwise, the same choice made for Firebase failures.
            // For example, with no connection the message shown is the one ConfigCache holds for
            // 22.
            if (!this.remoteLogger.isConnected()) {
                code = 22;
            } else {
                code = 21;
            }
            String message = this.messages.getMessage(code);

            LoginError loginError = new LoginError(code, message);

            // Recorded before posting, so errorMessage is already set if support is requested in
            // response to this error.
            this.reportLoginFailure(message, null);

            // Set value for loginStateData
            this.loginStateData.postValue(loginError);

        }
    }

    @Override
    public final void navigateToNext() {
        IntroPresenter loginNavigator = this.loginNavigator;

        // Both casts require the navigator's activity to be an IntroActivity and replaceScreen to
        // return the CreateAccountFragment it shows.
        IntroActivity activity = (IntroActivity) loginNavigator.activity;
        CreateAccountFragment screenNavigator = (CreateAccountFragment) activity.replaceScreen(CreateAccountFragment.class, null);

        // The new fragment gets a fresh SignupPresenter built from the intro navigator's shared
        // services.
        screenNavigator.setPresenter(
                new SignupPresenter(
                        screenNavigator,
                        loginNavigator,
                        loginNavigator.userService,
                        loginNavigator.logger,
                        loginNavigator.repository,
                        loginNavigator.resultsStore,
                        loginNavigator.repository,
                        loginNavigator.navigator
                )
        );
    }

    @Override
    public final void onUserSignedIn(UserService.UserState state) {
        boolean hasRegistration = state.hasRegistration();
        IntroPresenter loginNavigator = this.loginNavigator;
        // A signed-in user without a registration goes to the registration screen with the same
        // state; a registered user ends the intro.
        if (!hasRegistration) {
            loginNavigator.showRegistration(state);
        } else {
            loginNavigator.finishIntro();
        }

    }

    /**
     * Records the failure for the support report, sets the provider to google.com and logs an
     * onLoginFailed event. firebase_error is added only when a Firebase message is given.
     */
    public final void reportLoginFailure(String error, String firebaseLoginError) {
        this.errorMessage = error;
        this.loginProvider = "google.com";
        CyteriaEvent.Builder eventBilder = (new CyteriaEvent.Builder())
                .setName("onLoginFailed")
                .addExtra("error", error);
        if (firebaseLoginError != null) {
            eventBilder.addExtra("firebase_error", firebaseLoginError);
        }

        // Create Cyteria event and add to analytics
        CyteriaEvent cyteriaEvent = eventBilder.build();
        this.analytics.handleEvent(cyteriaEvent);

    }

}
