/*
 * Shows a two-button welcome screen whose buttons hand off to the presenter: one asks for the
 * product video screen and the other ends the welcome step. While the fragment is resumed it turns
 * off the host activity's app-bar scrolling behaviour, and it turns it back on when paused, so the
 * change applies only while this screen is in front.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.intro.welcome;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.IntroActivity;
import com.cyteria.ixlanor.ai.plumbing.presentation.arch.MVPFragment;

public class WelcomeFragment extends MVPFragment<WelcomePresenter>
        implements View.OnClickListener, WelcomePresenter.WelcomeView {

    private View _btnNo;
    private View _btnYes;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.welcome_fragment, container, false);

        _btnNo = view.findViewById(R.id.welcomeScreenBtnNo);
        _btnYes = view.findViewById(R.id.welcomeScreenBtnYes);

        _btnNo.setOnClickListener(this);
        _btnYes.setOnClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        ((IntroActivity) getActivity()).setAppBarScrollingBehavior(false);
    }

    /**
     * Restores scrolling before super.onPause, mirroring the call made in onResume.
     */
    @Override
    public void onPause() {
        ((IntroActivity) getActivity()).setAppBarScrollingBehavior(true);

        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // The "No" button leads to the product video and "Yes" finishes the welcome step; the
        // screen change itself is left to the presenter.
        switch (v.getId()) {
            case R.id.welcomeScreenBtnNo:
                getPresenter().openCyteriaStoreVideo();
                break;
            case R.id.welcomeScreenBtnYes:
                getPresenter().onWelcomeFinished();
                break;
        }
    }
}
