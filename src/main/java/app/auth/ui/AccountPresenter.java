package app.auth.ui;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cyteria.ixlanor.ai.plumbing.user.UserService;

import app.base.MvpView;
import app.base.Presenter;

/**
 * Presenter contract for the account screen. The fragment observes its LiveData sources and
 * forwards user actions to it.
 */
public interface AccountPresenter extends Presenter<AccountPresenter.PresenterView> {

	void onEmailEntered(String email);

	/**
	 * Request sign in with password; null is passed when the password screen is paused.
	 * @param password       The password entered by the user.
	 */
	void signInWithPassword(String password);

	void sendVerification();

	/**
	 * Called from isTransitionRunning when the child back stack holds exactly two entries.
	 */
	void clearBackStack();

	/**
	 * Called with the user state once the user is signed in.
	 * @param user Represents the model of the user.
	 */
	void onUserLoaded(UserService.UserState user);


	void attachView(CreateAccountFragment view);

	void onTermsClicked();

	void showPage(int page);

	LiveData<EmailMatchState> getSessionState();

	void sendResetEmail(String email);

	void trackEvent(String eventName);

	void trackError(String errorInfo);

	/**
	 * Reports that some screen has been presented to the user.
	 * @param name  The name of the screen
	 */
	void trackScreen(String name);

	void onRegisterClicked();

	void onLoginClicked();

	void onSupportClicked();

	String getEmail();

	void onRetry();

	/**
	 * Called from the email-exists prompt with the conflicting address.
	 */
	void onPasswordEntered(String email);

	/**
	 * Called when a successful login result reports step 2 for this email.
	 */
	void onEmailConflict(String email);

	/**
	 * Observed by the account screen and the password step. Values are PasswordError.
	 */
	MutableLiveData<PasswordError> getAuthStateSource();

	interface PresenterView extends MvpView<AccountPresenter> {

		LiveData<EmailMatchState> getSessionState();

		String getSupportDescription();
		void sendSupportEmail(String description);

		String getAppVersionName();

		String getAppVersionCode();
	}

    MutableLiveData<app.verify.ErrorInfo> getVerifyState();

	MutableLiveData<LinkResult> getTermsState();

	/**
	 * Values carry a code, a step, an email and a message that drive child navigation and dialogs.
	 */
	LiveData<EmailResult> getLoginState();

	LiveData getConnectionState();
}
