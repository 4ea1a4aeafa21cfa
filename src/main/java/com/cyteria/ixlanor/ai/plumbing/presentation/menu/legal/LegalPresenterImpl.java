/*
 * Routes legal menu requests: terms of service and the privacy policy go back to the view, which
 * launches link intents, while the EULA is handed to the SettingsNavigator supplied at
 * construction.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.menu.legal;

import com.cyteria.ixlanor.ai.plumbing.presentation.arch.BaseMVPPresenter;
import com.cyteria.ixlanor.ai.plumbing.presentation.menu.SettingsNavigator;

public class LegalPresenterImpl extends BaseMVPPresenter<LegalPresenter.LegalView> implements LegalPresenter
{

    private final SettingsNavigator _navigator;

    public LegalPresenterImpl(LegalView view, SettingsNavigator mainNavigator)
    {
        super(view);
        _navigator = mainNavigator;
    }

    @Override
    public void openTermsOfService()
    {
        getMvpView().StartTermsOfServiceIntent();
    }

    @Override
    public void openEula()
    {
        _navigator.openEula();
    }

    @Override
    public void openPrivacyPolicy()
    {
        getMvpView().startPrivacyPolicyIntent();
    }
}
