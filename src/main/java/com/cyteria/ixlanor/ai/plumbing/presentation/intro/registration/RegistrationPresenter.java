/*
 * Runs the registration flow. It seeds a RegistrationObject from stored data, publishes email and
 * place values through LiveData, and checks each step's email. On submission it logs analytics and
 * sends a user update whose result RegistrationUpdateCallback handles. The constructor and onStart
 * read the same stores: a saved registration wins, then a guest account, then the signed-in user.
 * Both onStart and setEmail depend on originalEmail, which the constructor sets.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.intro.registration;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixlanor.ai.sdk.cyteria.events.CyteriaEvent;
import com.cyteria.ixlanor.ai.plumbing.net.entities.UserEntity;
import com.cyteria.ixlanor.ai.plumbing.presentation.IntroActivity;
import com.cyteria.ixlanor.ai.plumbing.user.UserService;

import app.analytics.AnalyticsLogger;
import app.auth.ui.EmailData;
import app.base.BaseFragment;
import app.base.BasePresenter;
import app.carrier.CarrierInfo;
import app.main.ServiceLocator;
import app.listeners.IntroPresenter;
import app.listeners.SupportViewContract;
import app.settings.prefs.AppSettings;
import app.login.ProblemReportBuilder;
import app.collections.ViewFinder;

public final class RegistrationPresenter extends BasePresenter<RegistrationContract.View2> implements RegistrationContract {

	/**
	 * Snapshots read once in the constructor. Later changes to the store are not seen by this
	 * presenter.
	 */
	public final RegistrationData savedUser;
	public final EmailData guestAccount;
	public final RegistrationObject registrationObject;
	public final MutableLiveData<Boolean> emailValidLiveData;
	public final MutableLiveData<String> emailLiveData;
	public final MutableLiveData<String> displayEmailLiveData;
	public final MutableLiveData<Boolean> emailChangedLiveData;
	public final MutableLiveData<String> placeOfPurchaseLiveData;
	/**
	 * Baseline for change checks in checkEmailChanged and step 2 of isStepValid; it starts as the
	 * seeded registration email.
	 */
	public String originalEmail;
	public final AppSettings userStore;
	public final AnalyticsLogger analyticsTracker;
	public final ViewFinder emailValidator;
	public final UserService.UserState userInfoProvider;
	public final SupportViewContract.Listener routerListener;
	public final SupportViewContract router;
	public final UserService userService;
	public final CarrierInfo carrierInfo;

	public RegistrationPresenter(RegistrationFragment view, SupportViewContract r, UserService userService, AppSettings userStore,
			AnalyticsLogger analyticsLogger, UserService.UserState userInfo, CarrierInfo carrierInfo, SupportViewContract.Listener routerListener) {
		super(view);
		router = r;
		this.userService = userService;
		this.userStore = userStore;
		analyticsTracker = analyticsLogger;
		userInfoProvider = userInfo;
		this.routerListener = routerListener;
		emailValidator = new ViewFinder();
		this.carrierInfo = carrierInfo;
		emailValidLiveData = new MutableLiveData<>();
		emailChangedLiveData = new MutableLiveData<>();
		emailLiveData = new MutableLiveData<>();
		displayEmailLiveData = new MutableLiveData<>();
		placeOfPurchaseLiveData = new MutableLiveData<>();
		savedUser = userStore.getRegistrationData();
		guestAccount = userStore.getCreateAccountData();
		if (savedUser != null) {
			registrationObject = new RegistrationObject(savedUser);
			// Sets the name again after the copy constructor, which already copied it; the value
			// is the same.
			registrationObject.setFullName(savedUser.fullName);
		} else if (guestAccount != null) {
			registrationObject = new RegistrationObject(guestAccount);
			final String storedEmail = guestAccount.email;
			// Emails starting with "guest" have their first 15 characters dropped. onStart applies the
			// same rule, and setEmail applies it to the stored guest email.
			if (storedEmail.startsWith("guest")) {
				// substring(15) throws StringIndexOutOfBoundsException if such an email is shorter
				// than 15 characters.
				registrationObject.setEmail(storedEmail.substring(15));
			} else {
				registrationObject.setEmail(storedEmail);
			}
		} else {
			registrationObject = new RegistrationObject();
		}
		// May be null when no stored data existed, since the empty RegistrationObject has no
		// email.
		originalEmail = registrationObject.getEmail();
	}

	@Override
	public void navigateNext() {
		((IntroPresenter) routerListener).finishIntro();
	}

	@Override
	public String getPlaceOfPurchase() {
		return registrationObject.getPlaceOfPurchase();
	}

	@Override
	public void openFragment(RegistrationFragment f) {
		// Assumes the router is an IntroPresenter hosted in an IntroActivity. Otherwise the casts
		// throw.
		IntroActivity activity = (IntroActivity) ((IntroPresenter) router).activity;
		// Adds the place-of-purchase screen with f passed in; the screen view is logged only when
		// the locator, its logger and the new fragment are all non-null.
		BaseFragment placeOfPurchaseFragment = activity.addFragment(PlaceOfPurchaseFragment.class, f, false, null);
		ServiceLocator appComponent = activity.appComponent;
		if (appComponent != null && appComponent.analyticsLogger != null && placeOfPurchaseFragment != null) {
			appComponent.analyticsLogger.logScreenView(placeOfPurchaseFragment.getClass().getCanonicalName());
		}
	}

	@Override
	public void showAmazonWelcomeDialog() {
		((IntroPresenter) router).showInfoDialog(null, "WelcomeAmazonCustomerDialog");
	}

	@Override
	public LiveData<String> observeEmail() {
		return emailLiveData;
	}

	@Override
	public void submitPlaceOfPurchase(String place) {
		// The place is saved locally before the network call, so getPlaceOfPurchase returns it
		// even if the update fails.
		registrationObject.setPlaceOfPurchase(place);
		// Progress shown here is hidden by ViewUpdateTask, posted from RegistrationUpdateCallback
		// on both success and error.
		view.showProgress();
		final long currentTime = System.currentTimeMillis();
		// Account identity and token come from the signed-in user, while the contact email and
		// name come from what was entered in registration.
		final String name = userInfoProvider.getDisplayName();
		final String userId = userInfoProvider.getUserId();
		final String authToken = userInfoProvider.getToken();
		final String email = userInfoProvider.getEmail();
		final String contactEmail = registrationObject.getEmail();
		final String fullName = registrationObject.getFullName();
		final String placeOfPurchase = registrationObject.getPlaceOfPurchase();
		final RegistrationUpdateCallback callback = new RegistrationUpdateCallback(this);
		final AnalyticsLogger analyticsLogger = userService.analytics;
		analyticsLogger.setUserProfile(fullName, contactEmail, placeOfPurchase);
		FirebaseAnalytics firebaseAnalytics = analyticsLogger.firebaseAnalytics;
		if (firebaseAnalytics != null) {
			firebaseAnalytics.setUserProperty("is_registered", "true");
		}
		analyticsLogger.handleEvent(new CyteriaEvent.Builder().setName("UserName").addExtra("name", fullName).build());
		analyticsLogger
			.handleEvent(new CyteriaEvent.Builder().setName("UserEmailAddress").addExtra("email", contactEmail).build());
		analyticsLogger
			.handleEvent(new CyteriaEvent.Builder().setName("PlaceOfPurchase").addExtra("place", placeOfPurchase).build());
		analyticsLogger
			.handleEvent(new CyteriaEvent.Builder().setName("AllowInfoUsage").addExtra("infoUsage", "null").build());
		analyticsLogger.handleEvent(new CyteriaEvent.Builder().setName("RegistrationDone").addExtra("value", 1).build());
		// The sent object has allowInfoUsage null, which the constructor turns into false, and no
		// location. So the update callback later sees a null location.
		RegistrationObject registration = new RegistrationObject(fullName, contactEmail, placeOfPurchase, null,
				currentTime, analyticsLogger.advertisingId, null);
		// Carry over the timestamp of an earlier registration, if one was stored
		RegistrationData legacyRegistration = userService.localStore.getRegistrationData();
		if (legacyRegistration != null) {
			long legacyTimestamp = legacyRegistration.timeStamp;
			// Only a positive stored timestamp is carried over; 0 or less leaves the field at 0.
			if (legacyTimestamp > 0L) {
				registration.setLegacyRegistrationTimestamp(legacyTimestamp);
			}
		}
		userService.updateUser(userId, authToken, new UserEntity(userId, email, name, currentTime, registration),
				callback);
	}

	@Override
	public LiveData<Boolean> observeEmailValid() {
		return emailValidLiveData;
	}

	@Override
	public LiveData<String> observeDisplayEmail() {
		return displayEmailLiveData;
	}

	@Override
	public void dismissAmazonWelcomeDialog() {
		analyticsTracker.logScreenView("WelcomeAmazonCustomerDialog");
		analyticsTracker.handleEvent(new CyteriaEvent.Builder().setName("AmazonPopup_WelcomeDialog").build());
	}

	@Override
	public void validateEmail() {
		emailValidLiveData.setValue(emailValidator.isValidEmail(registrationObject.getEmail()));
	}

	@Override
	public LiveData<Boolean> observeEmailChanged() {
		return emailChangedLiveData;
	}

	@Override
	public LiveData<String> observePlaceOfPurchase() {
		return placeOfPurchaseLiveData;
	}

	@Override
	public void checkEmailChanged() {
		// Assumes an email is set; a null email here throws. An unchanged email also resets both
		// email LiveData values to the original, undoing display edits.
		final String email = registrationObject.getEmail();
		final boolean isSame = email.equals(originalEmail);
		emailChangedLiveData.setValue(!isSame);
		if (isSame) {
			emailLiveData.setValue(originalEmail);
			displayEmailLiveData.setValue(originalEmail);
		}
	}

	@Override
	public void setOriginalEmail(String email) {
		originalEmail = email;
	}

	@Override
	public void setEmail(String email) {
		// Text is stripped only when it starts with "guest" and exactly equals the stored guest
		// email. A user-typed email beginning with "guest" is kept whole.
		if (email.startsWith("guest") && guestAccount != null && email.equals(guestAccount.email)) {
			registrationObject.setEmail(email.substring(15));
		} else {
			registrationObject.setEmail(email);
		}
	}

	@Override
	public void onStart() {
		// Step 2 is used whenever a guest account exists, otherwise step 0.
		view.setStep(guestAccount == null ? 0 : 2);

		final String email;
		if (savedUser != null) {
			email = savedUser.email;
		} else if (guestAccount != null) {
			// Email source order matches the constructor: saved registration, then guest account
			// with the same 15-character strip, then the signed-in user.
			email = guestAccount.email.startsWith("guest") ?
					guestAccount.email.substring(15) :
					guestAccount.email;
		} else {
			email = userInfoProvider.getEmail();
		}
		emailLiveData.setValue(email);
		// The display email is set only for guest accounts; otherwise it is published as null.
		displayEmailLiveData.setValue(guestAccount != null ? (guestAccount.email.startsWith("guest") ?
				guestAccount.email.substring(15) :
				guestAccount.email) : null);

		placeOfPurchaseLiveData.setValue(savedUser != null ? savedUser.placeOfPurchase : null);
	}

	@Override
	public void openSupport() {
		ProblemReportBuilder builder = new ProblemReportBuilder();
		// The first provider is used, or "unknown" when the list is null or empty.
		String provider = userInfoProvider.getProviders() == null || userInfoProvider.getProviders().isEmpty()
				? "unknown"
				: (String) userInfoProvider.getProviders().get(0);
		analyticsTracker.handleEvent(new CyteriaEvent.Builder().setName("onLoginSupport").addExtra("Provider", provider)
				.addExtra("LoginAction", "Registration").build());
		final String emailBody = builder.buildReport(analyticsTracker.startTime, analyticsTracker.userId,
				analyticsTracker.advertisingId, view.getCountry(), view.getRegion(), view.getCity(), null, null, null,
				analyticsTracker.screenName, userInfoProvider, analyticsTracker.getCyteriaStatus(),
				carrierInfo.getCarrierName());
		// The built report text is passed to the view's openUrl as is.
		view.openUrl(emailBody);
	}

	@Override
	public boolean isStepValid(int currentStep) {
		// Step 1 needs a valid email. Step 2 also needs it to equal originalEmail, so a valid but
		// edited email fails there. Every other step number passes.
		switch (currentStep) {
			case 1: {
				return emailValidator.isValidEmail(registrationObject.getEmail());
			}
			case 2: {
				return emailValidator.isValidEmail(registrationObject.getEmail())
						&& registrationObject.getEmail().equals(originalEmail);
			}
		}
		return true;
	}

	@Override
	public void onWelcomeSupportClicked() {
		analyticsTracker.handleEvent(new CyteriaEvent.Builder().setName("AmazonPopup_WelcomeSupportClicked").build());
	}

	@Override
	public void onWelcomeContinueClicked() {
		analyticsTracker.handleEvent(new CyteriaEvent.Builder().setName("AmazonPopup_WelcomeContinueClicked").build());
	}
}
