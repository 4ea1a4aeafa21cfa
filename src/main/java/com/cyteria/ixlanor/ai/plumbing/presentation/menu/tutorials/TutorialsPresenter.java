/*
 * Contract between the tutorials screen and its presenter: the view reports video and link taps,
 * and the presenter asks the view to open the link.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.menu.tutorials;

import com.cyteria.ixlanor.ai.plumbing.presentation.arch.MVPPresenter;
import com.cyteria.ixlanor.ai.plumbing.presentation.arch.MVPView;

public interface TutorialsPresenter extends MVPPresenter<TutorialsPresenter.TutorialsView> {

    void openTutorialVideo(int videoRawResId);

    void openWhatsTheDrill();

    interface TutorialsView extends MVPView<TutorialsPresenter> {

        void startWhatsTheDrillActivity();
    }
}
