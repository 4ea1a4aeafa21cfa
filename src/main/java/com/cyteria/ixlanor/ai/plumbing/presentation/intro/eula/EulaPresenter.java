/*
 * Contract for the EULA screen. The view declares no methods of its own, and the presenter
 * receives the accept and decline actions.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.intro.eula;

import com.cyteria.ixlanor.ai.plumbing.presentation.arch.MVPPresenter;
import com.cyteria.ixlanor.ai.plumbing.presentation.arch.MVPView;

/**
 * MVP presenter for eula fragment
 */

public interface EulaPresenter extends MVPPresenter<EulaPresenter.EulaView> {

    interface EulaView extends MVPView<EulaPresenter> {

    }

    void onEulaAccepted();

    void onEulaDeclined();
}
