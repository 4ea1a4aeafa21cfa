/*
 * Contract between the legal screen and its presenter: the presenter receives the three open
 * requests and can ask the view to launch the two link intents.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.menu.legal;

import com.cyteria.ixlanor.ai.plumbing.presentation.arch.MVPPresenter;
import com.cyteria.ixlanor.ai.plumbing.presentation.arch.MVPView;

public interface LegalPresenter extends MVPPresenter<LegalPresenter.LegalView>
{

    void openTermsOfService();

    void openEula();

    void openPrivacyPolicy();

    interface LegalView extends MVPView<LegalPresenter>
    {
        void StartTermsOfServiceIntent();

        void startPrivacyPolicyIntent();
    }
}
