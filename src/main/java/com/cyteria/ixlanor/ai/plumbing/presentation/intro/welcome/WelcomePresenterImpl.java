/*
 * Implements the welcome presenter by forwarding each user action straight to the intro navigator,
 * which performs the screen changes. The view goes only to the base presenter and is not used
 * here.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.intro.welcome;

import com.cyteria.ixlanor.ai.plumbing.presentation.IntroNavigator;
import com.cyteria.ixlanor.ai.plumbing.presentation.arch.BaseMVPPresenter;

public class WelcomePresenterImpl
        extends BaseMVPPresenter<WelcomePresenter.WelcomeView>
        implements WelcomePresenter {

    private final IntroNavigator _navigator;

    public WelcomePresenterImpl(WelcomeView view, IntroNavigator navigator) {
        super(view);

        _navigator = navigator;
    }

    @Override
    public void onWelcomeFinished() {
        _navigator.onWelcomeScreenFinished();
    }

    @Override
    public void openCyteriaStoreVideo() {
        _navigator.openCyteriaProductVideoScreen();
    }
}
