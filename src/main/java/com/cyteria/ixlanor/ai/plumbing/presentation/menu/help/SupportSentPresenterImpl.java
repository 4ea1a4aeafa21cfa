/*
 * Presenter for the sent-confirmation dialog. It keeps the name and email given at construction
 * and pushes them to the view on every start. On close, it asks the navigator to close the support
 * screens.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.menu.help;

import com.cyteria.ixlanor.ai.plumbing.presentation.ISupportNavigator;
import com.cyteria.ixlanor.ai.plumbing.presentation.arch.BaseMVPPresenter;

public class SupportSentPresenterImpl extends BaseMVPPresenter<SupportSentPresenter.SupportSentView> implements SupportSentPresenter {

    private ISupportNavigator _supportNavigator;
    private String _userName;
    private String _userEmail;

    public SupportSentPresenterImpl(SupportSentView mvpView, ISupportNavigator navigator, String userName, String userEmail) {
        super(mvpView);
        _supportNavigator = navigator;
        _userName = userName;
        _userEmail = userEmail;
    }

    @Override
    public void onStart() {
        // The base class start handling runs before the view is filled, and the fields are re-sent
        // each time the screen starts.
        super.onStart();
        getMvpView().updateUserInfo(_userName, _userEmail);
    }

    @Override
    public void onClose() {
        _supportNavigator.closeSupportScreens();
    }
}
