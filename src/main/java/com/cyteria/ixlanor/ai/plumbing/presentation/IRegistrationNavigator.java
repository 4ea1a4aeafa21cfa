package com.cyteria.ixlanor.ai.plumbing.presentation;

import com.cyteria.ixlanor.ai.plumbing.presentation.intro.registration.RegistrationPresenter;

/**
 * Navigation contract for the registration flow: opening the place-of-purchase page for a
 * presenter, opening registration with a callback, and signalling that a place was chosen.
 * RegistrationFinishedCallback receives the outcome, either registered or skipped.
 */
public interface IRegistrationNavigator
{
    void openPlaceOfPurchaseScreen(RegistrationPresenter presenter);

    void openRegistrationScreen(RegistrationFinishedCallback registrationFinishedCallback, boolean hasManyStages);

    void onPlaceOfPurchaseSelected();

    public interface RegistrationFinishedCallback
    {
        void onRegister();

        void onSkipRegistration();
    }

}
