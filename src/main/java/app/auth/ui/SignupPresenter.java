/*
 * Runs the signup flow for the password and email-link paths, publishing each outcome through
 * LiveData fields that the signup fragments observe. trackEvent checks the email format and, when
 * it is valid, asks Firebase which sign-in methods the address has; signInWithPassword checks the
 * length, stores the credentials and creates the Firebase user; onLoginClicked sends a sign-in
 * link through UserService. The credentials object is shared state: showPage and trackError set
 * its email before signInWithPassword or onLoginClicked read it. Failure paths go through
 * trackLoginFailed, which keeps the last message and detail so onSupportClicked can put them into
 * the support report.
 */
package app.auth.ui;

import android.content.Context;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.ixlanor.ai.sdk.cyteria.events.CyteriaEvent;
import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.user.UserService;

import account.AuthCompleteHandler;
import app.analytics.AnalyticsLogger;
import app.base.BasePresenter;
import app.collections.ViewFinder;
import app.config.ConfigCache;
import app.carrier.CarrierInfo;
import app.listeners.IntroPresenter;
import app.login.ProblemReportBuilder;
import app.recording.TaskResultListener;
import app.settings.prefs.AppSettings;
import app.verify.ErrorInfo;

public final class SignupPresenter extends BasePresenter<AccountPresenter.PresenterView>
        implements AccountPresenter {

    public final AnalyticsLogger analytics;
    public final CarrierInfo deviceInfo;
    public final MutableLiveData<EmailResult> emailResultState;
    public final MutableLiveData<PasswordError> passwordErrorState;
    public final MutableLiveData<Boolean> linkSentState;
    public final MutableLiveData<ErrorInfo> errorState;
    public final MutableLiveData<LinkResult> linkState;
    public final MutableLiveData<EmailMatchState> validationState;
    /**
     * Built with switchMap: each value posted to linkSentState (onRegisterClicked posts TRUE) is
     * handed to LoginSuccessHandler, and observers then follow the LiveData it returns; it only
     * updates while something observes it.
     */
    public final LiveData sendEnabledState;
    public final AppSettings session;
    public final IntroPresenter navigator;
    public final UserService userService;
    public final ConfigCache resources;
    public final ViewFinder validator = new ViewFinder();
    /**
     * Shared by the link and password paths; its email is filled by showPage or trackError and
     * written to the local store by signInWithPassword before the account is created.
     */
    public final EmailData credentials = new EmailData();
    public String email;
    public String password;
    public String repeatPassword;
    /**
     * Compared against 2 in onLoginClicked; sendVerification resets it to 0.
     */
    public int failedAttempts;
    /**
     * Tags analytics events; trackEvent sets it to "password" and clearBackStack puts "unknown"
     * back.
     */
    public String provider = "unknown";
    /**
     * attemptedEmail, errorMessage and errorDetail are read only by onSupportClicked and stay null
     * until trackEvent or trackLoginFailed sets them.
     */
    public String attemptedEmail;
    public String errorMessage;
    public String errorDetail;
    public final ConfigCache config;

    @Override
    public final void sendVerification() {
        // Clears any shown send error with code 0 and an empty message, so link sends can be tried
        // again.
        errorState.setValue(new ErrorInfo(0, ""));
        this.failedAttempts = 0;
    }

    public SignupPresenter(AccountPresenter.PresenterView presenterView, IntroPresenter introPresenter, UserService userService, AnalyticsLogger analytics, ConfigCache resources, CarrierInfo deviceInfo, ConfigCache config, AppSettings session) {
        super(presenterView);
        this.emailResultState = new MutableLiveData<>();
        this.passwordErrorState = new MutableLiveData<>();
        this.linkSentState = new MutableLiveData<>();
        this.validationState = new MutableLiveData<>();
        this.sendEnabledState = Transformations.switchMap(this.linkSentState, new LoginSuccessHandler(this, 0));
        this.errorState = new MutableLiveData<>();
        this.linkState = new MutableLiveData<>();
        this.navigator = introPresenter;
        this.userService = userService;
        this.analytics = analytics;
        this.resources = resources;
        this.deviceInfo = deviceInfo;
        this.config = config;
        this.session = session;
    }

    @Override
    public final void attachView(CreateAccountFragment createAccountFragment) {
        // Resets the match state so the new email screen, which receives the current LiveData
        // value as soon as it observes, does not show a stale VALID or MISMATCH.
        this.validationState.setValue(EmailMatchState.RECHECK);
        // Shows the email input screen in the content frame and keeps it on the back stack
        EmailValidationFragment emailInputFragment = new EmailValidationFragment();
        FragmentManager supportFragmentManager = this.navigator.activity.getSupportFragmentManager();
        emailInputFragment.setPresenter(this);
        emailInputFragment.setRegistrationListener(createAccountFragment);
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.add(R.id.contentFrame, emailInputFragment, EmailValidationFragment.class.getCanonicalName());
        transaction.addToBackStack(EmailValidationFragment.class.getCanonicalName());
        transaction.commit();
    }

    @Override
    public final void onUserLoaded(UserService.UserState userState) {
        // A user who already has a registration leaves the intro; anyone else is sent to
        // registration with the loaded state.
        if (userState.hasRegistration()) {
            this.navigator.finishIntro();
        } else {
            this.navigator.showRegistration(userState);
        }
    }

    @Override
    public final LiveData<EmailResult> getLoginState() {
        return this.emailResultState;
    }

    @Override
    public final MutableLiveData<PasswordError> getAuthStateSource() {
        return this.passwordErrorState;
    }

    @Override
    public final MutableLiveData<LinkResult> getTermsState() {
        return this.linkState;
    }

    @Override
    public final LiveData getConnectionState() {
        return this.sendEnabledState;
    }

    @Override
    public final void showPage(int code) {
        // The email comes from the stored create-account data on both success and failure, so the
        // later password and link steps use it.
        String email = this.session.getCreateAccountData().email;
        this.credentials.email = email;
        LinkResult linkResult;
        // -1 means the link was accepted, giving a result with code 0 and the email. Any other
        // code is an error: code 1 with no configured message falls back to the expired-link text,
        // while any other code with none leaves the message null.
        if (code != -1) {
            String error = this.config.findMessage(code);
            if (error == null && code == 1) {
                error = ((Context) this.config.source).getString(R.string.email_link_error_expired);
            }
            linkResult = new LinkResult();
            linkResult.code = code;
            linkResult.message = error;
            this.linkState.setValue(linkResult);
            // Only the error branch is recorded as a failed login; success is not logged here.
            trackLoginFailed(error, null);
            return;
        }
        linkResult = new LinkResult();
        linkResult.code = 0;
        linkResult.message = null;
        linkResult.email = email;
        this.linkState.setValue(linkResult);
    }

    @Override
    public final void onSupportClicked() {
        CyteriaEvent event = new CyteriaEvent.Builder().setName("onLoginSupport").addExtra("Provider", this.provider).addExtra("LoginAction", "Signup").build();
        this.analytics.handleEvent(event);
        // The report reuses attemptedEmail, errorMessage and errorDetail from the latest attempt,
        // so it describes the most recent failure.
        String report = new ProblemReportBuilder().buildReport(this.analytics.startTime, this.analytics.userId, this.analytics.advertisingId, this.view.getAppVersionName(), this.view.getAppVersionCode(), this.view.getSupportDescription(), this.attemptedEmail, this.errorMessage, this.errorDetail, this.analytics.screenName, null, this.analytics.getCyteriaStatus(), this.deviceInfo.getCarrierName());
        this.view.sendSupportEmail(report);
    }

    @Override
    public final void trackScreen(String str) {
        this.analytics.logScreenView(str);
    }

    @Override
    public final void onTermsClicked() {
        this.navigator.showSignIn(null, false);
    }

    @Override
    public final String getEmail() {
        return this.email;
    }

    @Override
    public final LiveData<EmailMatchState> getSessionState() {
        return this.validationState;
    }

    @Override
    public final void onEmailEntered(String email) {
        // The value goes into repeatPassword, which onRetry compares with password.
        this.repeatPassword = email;
    }

    @Override
    public final void onPasswordEntered(String newPass) {
        this.navigator.showSignIn(newPass, true);
    }

    @Override
    public final void onRetry() {
        // password must have been set by trackError first, since equals is called on it. When the
        // two match the state becomes VALID and ViewFinder.randomString(13) is passed to
        // signInWithPassword; otherwise it becomes MISMATCH and nothing is sent.
        boolean samePassword = this.password.equals(this.repeatPassword);
        this.validationState.setValue(samePassword ? EmailMatchState.VALID : EmailMatchState.MISMATCH);
        if (samePassword) {
            signInWithPassword(ViewFinder.randomString(13));
        }
    }

    @Override
    public final void trackEvent(String str) {
        // Every attempt is logged before validation, so invalid addresses are counted too;
        // provider and attemptedEmail feed later failure and support events.
        CyteriaEvent event = new CyteriaEvent.Builder().setName("onLoginAttempt").addExtra("email", str).addExtra("Provider", "password").build();
        this.analytics.handleEvent(event);
        this.provider = "password";
        this.attemptedEmail = str;
        Task addOnCompleteListener;
        // An invalid address posts EmailResult code 1 with the configured message and makes no
        // network call. A valid one asks Firebase for the sign-in methods; AuthCompleteHandler
        // runs on completion and TaskResultListener only on success.
        if (!ViewFinder.isValidEmail(str)) {
            String error = this.resources.getEmailError(1);
            this.emailResultState.setValue(new EmailResult(1, str, error));
            addOnCompleteListener = null;
            trackLoginFailed(error, null);
        } else {
            addOnCompleteListener = FirebaseAuth.getInstance().fetchSignInMethodsForEmail(str).addOnCompleteListener(new AuthCompleteHandler(1, this, str));
        }
        // Null only on the invalid-email branch, which has no task to attach a success listener
        // to.
        if (addOnCompleteListener != null) {
            addOnCompleteListener.addOnSuccessListener(new TaskResultListener(2, this, str));
        }
    }

    @Override
    public final void signInWithPassword(String newPass) {
        // Null yields code -1 with no message and no failure event. Fewer than 6 characters yields
        // code 1: "abc12" (5) is rejected, while "abc123" (6) goes on.
        if (newPass == null) {
            this.passwordErrorState.setValue(new PasswordError(-1, null));
            return;
        }
        if (newPass.length() < 6) {
            String string = this.resources.getPasswordError(1);
            this.passwordErrorState.setValue(new PasswordError(1, string));
            trackLoginFailed(string, null);
            return;
        }
        // Credentials are written to the local store before the Firebase call;
        // AuthResultListener(this, 0) receives the create-user result.
        this.userService.localStore.setCreateAccountData(this.credentials);
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(this.credentials.email, newPass).addOnCompleteListener(new AuthResultListener(this, 0));
    }

    public final void trackLoginFailed(String str, String firebaseError) {
        // Each call overwrites the previous error, so a call without a Firebase error sets
        // errorDetail back to null; the firebase_error extra is added only when one is given.
        this.errorMessage = str;
        this.errorDetail = firebaseError;
        CyteriaEvent.Builder addExtra = new CyteriaEvent.Builder().setName("onLoginFailed").addExtra("error", str);
        if (firebaseError != null) {
            addExtra.addExtra("firebase_error", firebaseError);
        }
        this.analytics.handleEvent(addExtra.build());
    }

    @Override
    public final void trackError(String str) {
        // Only the guest form ("guest" + 10 random characters + email, from EnterEmailFragment)
        // loses its prefix, as in RegistrationPresenter; the verify screen passes a plain email.
        this.password = str.startsWith("guest") ? str.substring(15) : str;
        this.credentials.email = str;
    }

    public final void trackEmailSent(String firebaseError, boolean z) {
        // The LoginAction extra carries this.email as set by sendResetEmail; status is false when
        // called from the failed send in onLoginClicked.
        CyteriaEvent.Builder addExtra = new CyteriaEvent.Builder().setName("onLoginEmailSent").addExtra("LoginAction", this.email).addExtra("status", z);
        if (firebaseError != null) {
            addExtra.addExtra("firebase_error", firebaseError);
        }
        this.analytics.handleEvent(addExtra.build());
    }

    @Override
    public final void onLoginClicked() {
        // With failedAttempts at 2 or more, error 2 is shown and tracked and no link is sent.
        if (this.failedAttempts >= 2) {
            String message = this.config.getSendErrorMessage(2);
            this.errorState.setValue(new ErrorInfo(2, message));
            trackLoginFailed(message, null);
            return;
        }
        try {
            // Sends the link to this.email from sendResetEmail with the shared credentials; the
            // result goes to AuthResultListener(this, 1), while an IllegalArgumentException thrown
            // while starting the send becomes error 3 and an unsuccessful email-sent event.
            this.userService.sendSignInLink(this.credentials, this.email).addOnCompleteListener(new AuthResultListener(this, 1));
        } catch (IllegalArgumentException e) {
            String message2 = this.config.getSendErrorMessage(3);
            this.errorState.setValue(new ErrorInfo(3, message2));
            trackEmailSent(e.getMessage(), false);
        }
    }

    @Override
    public final void sendResetEmail(String str) {
        // Only stores the address; the link is sent later by onLoginClicked.
        this.email = str;
    }

    @Override
    public final MutableLiveData<ErrorInfo> getVerifyState() {
        return this.errorState;
    }

    @Override
    public final void onRegisterClicked() {
        // Feeds sendEnabledState through its switchMap.
        this.linkSentState.setValue(Boolean.TRUE);
    }

    @Override
    public final void onEmailConflict(String email) {
        // Posts code -1 with no email or message, then moves to the verify screen with "Signup" as
        // the action, passing this presenter.
        this.emailResultState.setValue(new EmailResult(-1, null, null));
        this.navigator.showVerifyEmail(email, "Signup", this);
    }

    @Override
    public final void clearBackStack() {
        // The cancel event carries the current provider, which is then reset to "unknown" so the
        // next attempt starts untagged.
        CyteriaEvent generateEvent = new CyteriaEvent.Builder().setName("onLoginCancelled").addExtra("Provider", this.provider).addExtra("LoginAction", "Signup").build();
        this.analytics.handleEvent(generateEvent);
        provider = "unknown";
    }
}
