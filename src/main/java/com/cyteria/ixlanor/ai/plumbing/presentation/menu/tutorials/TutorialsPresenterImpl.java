/*
 * Presenter for the tutorials screen. A video choice goes straight to the SettingsNavigator with
 * its raw resource id, while a link request is bounced back to the view, which starts the external
 * activity.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.menu.tutorials;

import com.cyteria.ixlanor.ai.plumbing.presentation.arch.BaseMVPPresenter;
import com.cyteria.ixlanor.ai.plumbing.presentation.menu.SettingsNavigator;

public class TutorialsPresenterImpl extends BaseMVPPresenter<TutorialsPresenter.TutorialsView> implements TutorialsPresenter {

    private SettingsNavigator _navigator;

    public TutorialsPresenterImpl(TutorialsView mvpView, SettingsNavigator navigator) {
        super(mvpView);
        _navigator = navigator;
    }

    @Override
    public void openTutorialVideo(int videoRawResId) {
        _navigator.openVideoFragment(videoRawResId);
    }

    @Override
    public void openWhatsTheDrill() {
        getMvpView().startWhatsTheDrillActivity();
    }
}
