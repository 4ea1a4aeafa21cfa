package app.login;

import android.util.Log;

import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.j0_2;
import androidx.lifecycle.t_2;

import app.analytics.AnalyticsLogger;
import app.auth.ui.CreateAccountFragment;
import app.auth.ui.SignupPresenter;
import app.base.BasePresenter;
import app.config.ConfigCache;
import app.device.CarrierInfo;
import app.listeners.IntroPresenter;
import app.monitor.ConnectivityMonitor;

import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.ixlanor.ai.sdk.cyteria.events.CyteriaEvent;
import com.cyteria.ixlanor.ai.plumbing.presentation.IntroActivity;
import com.cyteria.ixlanor.ai.plumbing.user.UserService;

import n0.f_2;
import n0.q_2;
import n0.s_2;

/**
 * Drives Google sign-in through Firebase Auth, records failures for analytics and builds the
 * support report text.
 */
public final class LoginPresenter extends BasePresenter<LoginView.SupportForm> implements LoginView {

    public final UserService userService;
    public final t_2<LoginError> loginStateData;
    public final LiveData userLiveData;
    public final IntroPresenter loginNavigator;
    public final AnalyticsLogger analytics;
    public final CarrierInfo deviceInfo;
    public final ConfigCache messages;
    public final ConnectivityMonitor remoteLogger;
    public String errorMessage;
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

        // Stays "unknown" until reportLoginFailure sets it; onSupportRequested sends it as the
        // Provider extra.
        this.loginProvider = "unknown";
        this.userService = userService;
        this.loginNavigator = loginNavigator;
        this.analytics = analytics;
        this.remoteLogger = remoteLogger;
        this.messages = messages;
        this.deviceInfo = deviceInfo;
        this.loginStateData = new t_2<>();

        this.userLiveData = j0_2.b(userService.publicState,
                new com.ixlanor.ai.sdk.cyteria.wireless.wifi.a_2(this, 3));
    }

    /**
     * Accepts only a custom credential of the Google ID token type. Any other credential, or a
     * token that fails to parse, is logged and dropped without changing the login state. Only
     * failures get a listener here.
     */
    @Override
    public final void onCredentialResponse(s_2 response) {
        f_2 credential = response.a;
        if (credential instanceof q_2) {
            q_2 customCredential = (q_2) credential;
            if ("com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL".equals(customCredential.getType())) {
                try {
                    String idToken = GoogleIdTokenCredential.createFrom(customCredential.getData()).getIdToken();
                    AuthCredential authCredential = GoogleAuthProvider.getCredential(idToken, null);
                    FirebaseAuth.getInstance().signInWithCredential(authCredential)
                            .addOnFailureListener(new com.google.firebase.appcheck.internal.c_2(this, 2));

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

    /**
     * Logs the attempt before showing sign-in; loginProvider is not changed here.
     */
    @Override
    public final void startGoogleLogin() {

        CyteriaEvent.Builder builder = new CyteriaEvent.Builder().setName("onLoginAttempt")
                .addExtra("Provider", "google.com");
        this.analytics.handleEvent(builder.build());
        ((LoginView.SupportForm)this.presenter).showGoogleSignIn();
    }

    @Override
    public final void clearLoginState() {
        this.loginStateData.i(null);
    }

    @Override
    public final t_2<LoginError> getLoginState() {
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

        long startTime = this.analytics.startTime;
        String userId = this.analytics.userId;
        String lastValue = this.analytics.lastValue;
        String appVersion = ((LoginView.SupportForm)this.presenter).getAppVersion();
        String versionCode = ((LoginView.SupportForm)this.presenter).getVersionCode();
        String problemDescription = ((LoginView.SupportForm)this.presenter).getProblemDescription();
        // Arguments are positional. lastValue fills the advertising id slot and cyteriaStatus the
        // pseudo id slot. Email prints as "Unavailable", and the null user state leaves out the
        // account section.
        String email = null;
        String error = this.errorMessage;
        String screenName = this.analytics.screenName;
        String cyteriaStatus = this.analytics.getCyteriaStatus();
        String carrier = this.deviceInfo.getCarrier();

        String report = reportBuilder.buildReport(startTime, userId, lastValue, appVersion, versionCode, problemDescription, email, error, null, screenName, null, cyteriaStatus, carrier);
        ((LoginView.SupportForm)this.presenter).setReportText(report);
    }

    /**
     * Cancellation gives code 1 with no message and no analytics event. Other errors give 22 when
     * offline and 21 otherwise, with text taken from messages.
     */
    @Override
    public final void onCredentialError(GetCredentialException error) {
        if (error instanceof GetCredentialCancellationException) {
            this.loginStateData.i(new LoginError(1, null));
        } else {
            int code;
            if (!this.remoteLogger.isConnected()) {
                code = 22;
            } else {
                code = 21;
            }
            String message = this.messages.getMessage(code);

            LoginError loginError = new LoginError(code, message);

            // Runs before the error is posted, so errorMessage is already set if a support report
            // is requested next.
            this.reportLoginFailure(message, null);

            // Set value for loginStateData
            this.loginStateData.i(loginError);

        }
    }

    /**
     * Assumes the navigator's activity is an IntroActivity and that the replaced screen is a
     * CreateAccountFragment; either cast fails otherwise. repository fills two constructor slots.
     */
    @Override
    public final void navigateToNext() {
        IntroPresenter loginNavigator = this.loginNavigator;

        IntroActivity activity = (IntroActivity) loginNavigator.activity;
        CreateAccountFragment screenNavigator = (CreateAccountFragment) activity.replaceScreen(CreateAccountFragment.class, null);

        screenNavigator.onAttachPresenter(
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

    /**
     * Users without a registration go to registration; all others finish the intro.
     */
    @Override
    public final void onUserSignedIn(UserService.UserState state) {
        boolean hasRegistration = state.hasRegistration();
        IntroPresenter loginNavigator = this.loginNavigator;
        if (!hasRegistration) {
            loginNavigator.showRegistration(state);
        } else {
            loginNavigator.finishIntro();
        }

    }

    /**
     * Stores the error for a later support report and fixes the provider to google.com.
     * firebase_error is added only when non-null.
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
