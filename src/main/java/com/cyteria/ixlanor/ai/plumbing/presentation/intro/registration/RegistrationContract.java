/*
 * Declares both sides of the registration screen's presenter/view pair. The presenter side holds
 * the registration steps, email checks, place-of-purchase submission and welcome-dialog events,
 * and exposes LiveData for the view to observe. The nested view side lets the presenter set the
 * step, open a URL, read location text and toggle progress indicators.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.intro.registration;

import androidx.lifecycle.LiveData;

import app.base.MvpView;
import app.base.Presenter;

public interface RegistrationContract extends Presenter<RegistrationContract.View2> {
	void navigateNext();

	String getPlaceOfPurchase();

	void openFragment(RegistrationFragment f);

	void showAmazonWelcomeDialog();

	LiveData<String> observeEmail();

	void submitPlaceOfPurchase(String place);

	LiveData<Boolean> observeEmailValid();

	LiveData<String> observeDisplayEmail();

	void dismissAmazonWelcomeDialog();

	void validateEmail();

	LiveData<Boolean> observeEmailChanged();

	LiveData<String> observePlaceOfPurchase();

	void checkEmailChanged();

	void openSupport();

	void setOriginalEmail(String email);

	void setEmail(String email);

	/**
	 * View side, called by the presenter and its network callback. Progress and loading-dialog
	 * hiding is driven from the update callback.
	 */
	interface View2 extends MvpView<RegistrationContract> {
		void setStep(int step);

		LiveData<String> showEmail();

		LiveData<Boolean> showEmailValid();

		LiveData<String> showDisplayEmail();

		void openUrl(String url);

		String getCountry();

		String getRegion();

		String getCity();

		LiveData<Boolean> showEmailChanged();

		LiveData<String> showPlaceOfPurchase();

		void hideLoadingDialog();

		void hideProgress();

		void showProgress();
	}

	/**
	 * Lets the view ask whether it may leave the given step; the presenter's rules decide per step
	 * number.
	 */
	boolean isStepValid(int currentStep);

	void onWelcomeSupportClicked();

	void onWelcomeContinueClicked();
}
