/*
 * Declares the welcome screen's two user actions, finishing the welcome or opening the store
 * video, and pairs them with a view type that adds no methods.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.intro.welcome;

import com.cyteria.ixlanor.ai.plumbing.presentation.arch.MVPPresenter;
import com.cyteria.ixlanor.ai.plumbing.presentation.arch.MVPView;

public interface WelcomePresenter extends MVPPresenter<WelcomePresenter.WelcomeView> {

    void onWelcomeFinished();

    void openCyteriaStoreVideo();

    interface WelcomeView extends MVPView<WelcomePresenter> {
    }
}
