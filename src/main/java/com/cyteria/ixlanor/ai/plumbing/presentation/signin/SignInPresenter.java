/*
 * Drives sign-in against Firebase Authentication and logs an analytics event for each step.
 * checkEmail validates the address locally and either posts an error EmailResult or asks Firebase
 * for the address's sign-in methods. setPassword and signInWithPassword then sign in with the
 * stored credentials, and sendPasswordReset mails a reset link. Firebase results arrive at
 * listener objects bound to this presenter, and the view observes the LiveData fields. email,
 * lastError and firebaseError are shared state that contactSupport reads, so the support report
 * reflects the last checked address and the last failure passed to logFailure.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.signin;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.ActionCodeSettings;
import com.google.firebase.auth.FirebaseAuth;
import com.ixlanor.ai.sdk.cyteria.events.CyteriaEvent;
import com.cyteria.ixlanor.ai.plumbing.user.UserService;

import app.analytics.AnalyticsLogger;
import app.analytics.TaskResultListener;
import app.auth.ui.EmailData;
import app.auth.ui.EmailResult;
import app.auth.ui.PasswordError;
import app.base.BasePresenter;
import app.carrier.CarrierInfo;
import app.collections.ViewFinder;
import app.listeners.IntroPresenter;
import signin.AuthCompleteListener;
import signin.SignInEvent;
import signin.SignInFunction;
import app.login.ProblemReportBuilder;
import app.settings.prefs.AppSettings;
import account.AuthStateHolder;
import app.config.ConfigCache;

public final class SignInPresenter extends BasePresenter<SignInContract.SignInView> implements SignInContract
{
    public final IntroPresenter navigator;
    /**
     * Login method written into analytics events. It starts as "unknown", setPassword sets it to
     * "password", and cancel puts it back.
     */
    public String provider;
    public final UserService userService;
    public int retryCount;
    /**
     * Last address passed to checkEmail, whether or not it was valid. The support report includes
     * it.
     */
    public String email;
    /**
     * Set only by logFailure. Both this and firebaseError stay null until a failure is logged, and
     * the support report includes both.
     */
    public String lastError;
    public String firebaseError;
    public final AppSettings credentialStore;
    public final AnalyticsLogger analytics;
    public final ViewFinder emailValidator;
    public final ConfigCache idGenerator;
    public final CarrierInfo appInfo;
    /**
     * Holds the pending email. It is saved to local settings before each password sign-in.
     */
    public final EmailData credentials;
    public final MutableLiveData<EmailResult> stateLiveData;
    public final MutableLiveData<PasswordError> loginResult;
    public final MutableLiveData<SignInEvent> resetLiveData;
    public final MutableLiveData<Boolean> validityLiveData;
    public final LiveData statusLiveData;

    public SignInPresenter(SignInFragment signInFragment, UserService userService, IntroPresenter introPresenter, AnalyticsLogger analyticsLogger, AppSettings componentPrefs, ConfigCache configCache, CarrierInfo companyDataSource) {
        super(signInFragment);
        this.provider = "unknown";
        this.userService = userService;
        this.navigator = introPresenter;
        this.analytics = analyticsLogger;
        this.credentialStore = componentPrefs;
        this.idGenerator = configCache;
        this.emailValidator = new ViewFinder();
        this.appInfo = companyDataSource;
        this.stateLiveData = new MutableLiveData<>();
        this.loginResult = new MutableLiveData<>();
        this.validityLiveData = new MutableLiveData<>();
        this.resetLiveData = new MutableLiveData<>();
        this.credentials = new EmailData();
        // statusLiveData is re-derived through SignInFunction whenever validityLiveData changes.
        // As with any switchMap, nothing is computed until it has an active observer.
        this.statusLiveData = Transformations.switchMap(validityLiveData, new SignInFunction(this, 0));
    }

    @Override
    public final MutableLiveData<PasswordError> getLoginResult() {
        return this.loginResult;
    }

    @Override
    public final void setPassword(String str) {
        // Stores the value as credentials.email, which signInWithPassword sends as the email. It
        // also marks the provider, so later analytics events carry "password".
        provider = "password";
        credentials.email = str;
    }

    @Override
    public final MutableLiveData<SignInEvent> getResetResult() {
        return this.resetLiveData;
    }

    @Override
    public final void signInWithPassword(String str) {
        // A null argument posts PasswordError(-1, null) and makes no Firebase call.
        if (str == null) {
            loginResult.setValue(new PasswordError(-1, (String) null));
        }
        else
        {
            UserService userService = this.userService;
            AppSettings prefs = userService.localStore;
            EmailData emailData = credentials;
            // Credentials are saved before the request, so they are stored even if the sign-in
            // fails.
            prefs.setCreateAccountData(emailData);
            String email = emailData.email;
            // getClass() throws NullPointerException when authSource is null, so execution stops
            // here before Firebase is called.
            userService.authSource.getClass();
            // The argument is the password here and the email is credentials.email. The
            // TaskResultListener bound to this presenter receives the outcome asynchronously.
            FirebaseAuth.getInstance().signInWithEmailAndPassword(email, str).addOnCompleteListener(new TaskResultListener(this, 2));
        }
    }

    @Override
    public final void cancel() {
        // The event records the provider before it is reset below, so these two steps must stay in
        // this order.
        CyteriaEvent cyteriaEvent = new CyteriaEvent.Builder().setName("onLoginCancelled").addExtra("Provider", provider).addExtra("LoginAction", "Signin").build();
        this.analytics.handleEvent(cyteriaEvent);
        provider = "unknown";
    }

    @Override
    public final void failSignIn(String str) {
        // Posts EmailResult(-1, null, null) first, then navigates to email verification with the
        // given address and the Signin action.
        this.stateLiveData.setValue(new EmailResult(-1, (String) null, (String) null));
        this.navigator.showVerifyEmail(str, "Signin", null);
    }

    @Override
    public final LiveData getLoginStatus() {
        return this.statusLiveData;
    }

    @Override
    public final void logScreen(String str) {
        this.analytics.logScreenView(str);
    }

    @Override
    public final LiveData<EmailResult> getEmailState() {
        return this.stateLiveData;
    }

    @Override
    public final void checkEmail(String str) {
        this.email = str;
        this.emailValidator.getClass();
        // An invalid format never reaches Firebase. The attempt is logged, the message for error
        // code 1 comes from idGenerator, and both the view state and analytics receive that
        // message.
        if (!ViewFinder.isValidEmail(str)) {
            logAttempt(str);
            String messageByCode = idGenerator.getEmailError(1);
            stateLiveData.setValue(new EmailResult(1, str, messageByCode));
            // Passing null as the Firebase error also clears any firebaseError kept from an
            // earlier failure.
            logFailure(messageByCode, null);
        } else {
            AuthStateHolder authStateHolder = userService.authSource;
            authStateHolder.getClass();
            // A valid address asks Firebase which sign-in methods exist. The AuthCompleteListener
            // keeps the address and handles the answer later.
            FirebaseAuth.getInstance().fetchSignInMethodsForEmail(str).addOnCompleteListener(new AuthCompleteListener(this, str, 0));
        }
    }

    @Override
    public final void contactSupport() {
        CyteriaEvent cyteriaEvent = new CyteriaEvent.Builder().setName("onLoginSupport").addExtra("Provider", provider).addExtra("LoginAction", "Signin").build();
        AnalyticsLogger analyticsLogger = this.analytics;
        analyticsLogger.handleEvent(cyteriaEvent);
        ProblemReportBuilder requestBuilder = new ProblemReportBuilder();
        // Session fields come from the analytics logger, and view fields come from the view. The
        // sign-in fields are this presenter's last checked email and last logged errors, and any
        // of them may be null if no check or failure has happened yet.
        long startTimeSec = analyticsLogger.startTime;
        String userEmail = analyticsLogger.userId;
        String userExternalId = analyticsLogger.advertisingId;
        SignInContract.SignInView supportView = this.view;
        String appVersionName = supportView.getAppVersionName();
        String appVersionCode = supportView.getAppVersionCode();
        String supportDescription = supportView.getSupportDescription();
        String myEmail = email;
        String lastError = this.lastError;
        String firebaseError = this.firebaseError;
        String lastScreen = analyticsLogger.screenName;
        // This presenter has no user state to report, so this report field is always null.
        UserService.UserState userState = null;
        String cyteriaStatus = analyticsLogger.getCyteriaStatus();
        String appName = appInfo.getCarrierName();
        // buildReport takes thirteen positional values, several of them Strings, so swapping two
        // of them would still compile.
        String result = requestBuilder.buildReport(startTimeSec, userEmail, userExternalId, appVersionName, appVersionCode, supportDescription, myEmail, lastError, firebaseError, lastScreen, userState, cyteriaStatus, appName);
        supportView.openSupportRequest(result);
    }

    @Override
    public final void handleUser(UserService.UserState userState) {
        // A null userState throws here. Registered users finish the intro flow, and others are
        // sent to registration with their state.
        boolean isRegistered = userState.hasRegistration();
        IntroPresenter navigator = this.navigator;
        if (!isRegistered) {
            navigator.showRegistration(userState);
        } else {
            navigator.finishIntro();
        }
    }

    /**
     * The status extra records z. The firebase_error extra is added only when str is non-null.
     */
    public final void logEmailSent(String str, boolean z) {
        CyteriaEvent.Builder builder = new CyteriaEvent.Builder()
                .setName("onLoginEmailSent")
                .addExtra("LoginAction", "Signin")
                .addExtra("status", z);
        if (str != null) builder.addExtra("firebase_error", str);
        analytics.handleEvent(builder.build());
    }

    @Override
    public final void clearAndCancel() {
        // cancel logs the event and resets the provider first. Clearing the stored email
        // afterwards means the next signInWithPassword sends a null email unless setPassword runs
        // again.
        cancel();
        credentials.email = null;
    }

    /**
     * Besides logging onLoginFailed, this records both values for the next support report. Each
     * call replaces the previous pair.
     */
    public final void logFailure(String str, String str2) {
        lastError = str;
        firebaseError = str2;
        CyteriaEvent.Builder builder = new CyteriaEvent.Builder()
                .setName("onLoginFailed")
                .addExtra("error", str);
        if (str2 != null) builder.addExtra("firebase_error", str2);
        analytics.handleEvent(builder.build());
    }

    /**
     * Logs the raw address together with the current provider.
     */
    public final void logAttempt(String str) {
        CyteriaEvent event = new CyteriaEvent.Builder()
                .setName("onLoginAttempt")
                .addExtra("email", str)
                .addExtra("Provider", provider)
                .build();
        analytics.handleEvent(event);
    }

    /**
     * Follows the same pattern as logEmailSent, but under onLoginChangePassword and without the
     * LoginAction extra.
     */
    public final void logPasswordChange(String str, boolean z) {
        CyteriaEvent.Builder builder = new CyteriaEvent.Builder()
                .setName("onLoginChangePassword")
                .addExtra("status", z);
        if (str != null) builder.addExtra("firebase_error", str);
        analytics.handleEvent(builder.build());
    }

    @Override
    public final void sendPasswordReset(String str) {
        AuthStateHolder authModule = userService.authSource;
        // Same null check as in signInWithPassword, placed before the settings read
        // dynamicLinkDomain.
        authModule.getClass();

        // The reset link targets this app's package, read from the default FirebaseApp, with
        // installIfNotAvailable true and minimum version "0". Both the link URL and the dynamic
        // link domain come from authModule.dynamicLinkDomain, and handleCodeInApp is false.
        ActionCodeSettings settings = ActionCodeSettings.newBuilder()
                .setAndroidPackageName(FirebaseApp.getInstance().getApplicationContext().getPackageName(), true, "0")
                .setUrl("https://" + authModule.dynamicLinkDomain + "/reset-password")
                .setDynamicLinkDomain(authModule.dynamicLinkDomain)
                .setHandleCodeInApp(false)
                .build();

        // The listener keeps the address and is built like the one in checkEmail, but with 2
        // instead of 0.
        AuthCompleteListener listener = new AuthCompleteListener(this, str, 2);
        FirebaseAuth.getInstance().sendPasswordResetEmail(str, settings).addOnCompleteListener(listener);
    }

}
