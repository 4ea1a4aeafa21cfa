/*
 * Mediates between the registration views, UserService and the navigator. register trims the
 * input, shows the missing-fields dialog for any empty field and the invalid-email dialog for a
 * bad email. Otherwise it shows progress and calls UserService.register with the current time and
 * formatted date and time strings. Both network results are posted to the UI thread, where
 * progress is dismissed and the finished callback is told: an error counts as a skip, success as
 * registration. _placeOfPurchase is shared state, set from the chooser through
 * saveSelectedPlaceOfPurchase and read back by the form through getPlaceOfPurchase.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.intro.registration;

import androidx.annotation.Nullable;
import android.util.Patterns;

import com.ai.t.network.NetworkCallback;
import com.ai.t.network.RestError;
import com.ai.t.network.RestResponse;
import com.cyteria.ixlanor.ai.plumbing.presentation.IRegistrationNavigator;
import com.cyteria.ixlanor.ai.plumbing.presentation.arch.BaseMVPPresenter;
import com.cyteria.ixlanor.ai.plumbing.user.UserService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RegistrationPresenterImpl extends BaseMVPPresenter<RegistrationPresenter.RegistrationView> implements RegistrationPresenter {

    private UserService _userService;
    private final IRegistrationNavigator _navigator;
    private IRegistrationNavigator.RegistrationFinishedCallback _registrationFinishedCallback;
    private String _placeOfPurchase;
    private final boolean _isOnboarding;

    public RegistrationPresenterImpl(RegistrationPresenter.RegistrationView view, IRegistrationNavigator navigator, UserService userService, IRegistrationNavigator.RegistrationFinishedCallback registrationFinishedCallback, boolean isOnboarding) {
        super(view);
        _userService = userService;
        _navigator = navigator;
        _registrationFinishedCallback = registrationFinishedCallback;
        _isOnboarding = isOnboarding;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Tells the view which header and buttons to show, as set at construction through
        // isOnboarding.
        if (getMvpView() != null) {
            getMvpView().showOnboardingView(_isOnboarding);
        }
    }

    @Override
    public void register(String name, String email, String placeOfPurchase, @Nullable Boolean doNotSendPromotions) {

        String nameTrimmed = name.trim();
        String emailTrimmed = email.trim();
        String placeOfPurchaseTrimmed = placeOfPurchase.trim();

        // Checks are made after trimming. For example, a name of "  " becomes "" and leads to
        // showMissingFieldsDialog.
        if (!nameTrimmed.equals("") && !emailTrimmed.equals("") && !placeOfPurchaseTrimmed.equals("")) {

            if (!isEmailValid(emailTrimmed)) {
                getMvpView().showEmailInvalidDialog();
            } else {
                getMvpView().showProgressDialog();

                // Passes the raw System.currentTimeMillis() value.
                long purchaseDateInSeconds = System.currentTimeMillis();
                Date currentDateTime = new Date();
                // Formats as month/day/year and as 12-hour time with an AM/PM marker, in the
                // default locale and time zone, using the same Date for both.
                SimpleDateFormat sdfDate = new SimpleDateFormat("MM/dd/yyyy");
                DateFormat sdfTime = new SimpleDateFormat("h:mm:ss a");

                _userService.register(emailTrimmed, nameTrimmed, placeOfPurchaseTrimmed, doNotSendPromotions, purchaseDateInSeconds, sdfDate.format(currentDateTime), sdfTime.format(currentDateTime), new NetworkCallback<String>() {

                    @Override
                    public boolean onNetError(RestError error) {
                        // The view is read again when the callback runs. If it is null, neither
                        // dismissal nor the finished callback happens.
                        final RegistrationView view = getMvpView();
                        if (view != null) {
                            view.runOnUI(new Runnable() {
                                @Override
                                public void run() {
                                    view.dismissProgressDialog();
                                    // A network error is treated as a skip, so the flow goes on
                                    // without registration.
                                    _registrationFinishedCallback.onSkipRegistration();
                                }
                            });
                        }
                        return false;
                    }

                    @Override
                    public boolean onNetFinished(RestResponse<String> response) {
                        final RegistrationView view = getMvpView();
                        if (view != null) {
                            view.runOnUI(new Runnable() {
                                @Override
                                public void run() {
                                    view.dismissProgressDialog();
                                    // Called on the UI thread through runOnUI, after the progress
                                    // dialog is dismissed.
                                    _registrationFinishedCallback.onRegister();
                                }
                            });
                        }
                        return false;
                    }
                });
            }
        } else {
            getMvpView().showMissingFieldsDialog();
        }
    }

    private boolean isEmailValid(String emailTrimmed) {
        return Patterns.EMAIL_ADDRESS.matcher(emailTrimmed).matches();
    }

    @Override
    public void skip() {
        // The skip is recorded in UserService before the finished callback moves the flow on.
        _userService.skipRegistration();
        _registrationFinishedCallback.onSkipRegistration();
    }

    @Override
    public void choosePlaceOfPurchase() {
        // Passes this presenter to the navigator, so the chooser's save reaches
        // saveSelectedPlaceOfPurchase here and the stored value is shared with the form.
        _navigator.openPlaceOfPurchaseScreen(this);
    }

    @Override
    public void saveSelectedPlaceOfPurchase(String placeOfPurchase) {
        // Stored first, so both the current view and a later getPlaceOfPurchase call in onResume
        // see the new value before the navigator is told.
        _placeOfPurchase = placeOfPurchase;

        if (getMvpView() != null) {
            getMvpView().updatePlaceOfPurchase(_placeOfPurchase);
        }

        _navigator.onPlaceOfPurchaseSelected();
    }

    @Override
    public String getPlaceOfPurchase() {
        return _placeOfPurchase;
    }
}
