/*
 * Contract between the sent-confirmation dialog and its presenter: the presenter supplies the name
 * and email, and the view reports close.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.menu.help;

import com.cyteria.ixlanor.ai.plumbing.presentation.arch.MVPPresenter;
import com.cyteria.ixlanor.ai.plumbing.presentation.arch.MVPView;

public interface SupportSentPresenter extends MVPPresenter<SupportSentPresenter.SupportSentView> {

    interface SupportSentView extends MVPView<SupportSentPresenter> {
        void updateUserInfo(String userName, String userEmail);
    }

    void onClose();
}
