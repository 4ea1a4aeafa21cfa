/*
 * Runs a two-step Wi-Fi setup screen whose step is held in layoutIndex. Step 0 shows the start
 * layout and first description, and step 1 shows the second description. Views are looked up in
 * onViewCreated. onActivityCreated then wires clicks, reads an optional starting index from extras
 * and calls updateLayout. Tapping start moves to step 1. Continue and many-devices taps go to the
 * presenter, and a no-light tap opens NoLightDialog, whose choices come back through
 * WifiSetupNoLightListener. onDestroy stops running animations and the presenter's listening.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.wifisetup;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.views.MultilineInvisibleCenteredToolbar;

import app.wifisetup.alerts.ViewShowAnimatorListener;
import app.wifisetup.alerts.WifiSetupSecondListener;
import app.wifisetup.alerts.WifiSetupShowListener;
import app.wifisetup.alerts.WifiSetupView;
import app.base.BaseMvpFragment;
import app.util.AnimationUtils2;

/**
 * Wi-fi setup page.
 */
public class WifiSetupFragment extends BaseMvpFragment<WifiSetupView> implements View.OnClickListener {

    // views.
    public TextView descriptionText1;
    public View descriptionText2;
    public View startLayout, continueLayout;
    public LottieAnimationView startAnimation;
    public LottieAnimationView continueAnimation;
    public View continueButton, startButton, manyDevicesButton;
    public View noLightButton;
    public View animationWaves;
    public TextView continueText;
    public MultilineInvisibleCenteredToolbar toolbar;
    /**
     * Only 0 and 1 have layouts; any other value hides the start, continue and both description
     * views.
     */
    public int layoutIndex = 0;
    /**
     * Set to 1 when the view is created and to 2 once start is tapped.
     */
    public int stage;

    /**
     * Slides view from fromX back to translation 0 over 500 ms, with a ViewShowAnimatorListener
     * attached to the animator.
     */
    public static ObjectAnimator createTranslateAnimator(float fromX, View view) {
        ObjectAnimator translateAnimator = ObjectAnimator
                .ofFloat(view, View.TRANSLATION_X, fromX, 0)
                .setDuration(500L);
        translateAnimator.addListener(new ViewShowAnimatorListener(view));
        return translateAnimator;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wifi_setup, container, false);
        stage = 1;
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        descriptionText1 = view.findViewById(R.id.text_desc1);
        descriptionText2 = view.findViewById(R.id.text_desc2);
        startLayout = view.findViewById(R.id.bottomLayoutStart);
        continueLayout = view.findViewById(R.id.bottomLayoutContinue);
        startButton = view.findViewById(R.id.start);
        continueButton = view.findViewById(R.id.continueBtn);
        manyDevicesButton = view.findViewById(R.id.manyDevices);
        startAnimation = view.findViewById(R.id.setupImgStart);
        noLightButton = view.findViewById(R.id.noLight);
        toolbar = view.findViewById(R.id.toolbar);
        animationWaves = view.findViewById(R.id.animationWaves);
        continueAnimation = view.findViewById(R.id.setupImgContinue);
        continueText = view.findViewById(R.id.setup_text_continue);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initialize views.
        startButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        manyDevicesButton.setOnClickListener(this);
        noLightButton.setOnClickListener(this);
        toolbar.setClickListener(this);

        // A LAYOUT_INDEX extra lets the screen open directly on a later step; without it the step
        // stays 0.
        if (extras != null && extras.containsKey("LAYOUT_INDEX")) {
            layoutIndex = extras.getInt("LAYOUT_INDEX");
        }
        updateLayout();
    }

    @Override
    public void onDestroy() {
        // Running Lottie animations are cancelled before their references are dropped.
        if (startAnimation != null && startAnimation.isAnimating()) {
            startAnimation.cancelAnimation();
        }
        if (continueAnimation != null && continueAnimation.isAnimating()) {
            continueAnimation.cancelAnimation();
        }
        continueAnimation = null;
        startAnimation = null;
        presenter.stopListening();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            getActivity().onBackPressed();

        } else if (id == R.id.start) {
            // The step is set before updateLayout so the second layout shows and the waves fade in
            // with WifiSetupSecondListener.
            layoutIndex = 1;

            startAnimation.clearAnimation();
            startAnimation.cancelAnimation();
            // The start animation and the waves are hidden so updateLayout can fade the waves in
            // again.
            startAnimation.setVisibility(View.INVISIBLE);
            animationWaves.setVisibility(View.INVISIBLE);
            updateLayout();
            // The second step is tracked as its own screen, named with the class name plus the
            // suffix 2.
            presenter.trackScreen(WifiSetupFragment.class.getCanonicalName() + "2");
            presenter.logEvent("onWiFiSetup_Start");
            stage = 2;

        } else if (id == R.id.continueBtn) {
            presenter.onContinue();

        } else if (id == R.id.manyDevices) {
            presenter.onDifferentCyteria();

        } else if (id == R.id.noLight) {
            presenter.logEvent("onWiFiSetup_NoBlueLight");
            // Each tap builds a new dialog with the presenter's tracker, so every show logs
            // another screen view.
            NoLightDialog dialog = new NoLightDialog(getActivity(), presenter.getTracker());
            dialog.listener = new WifiSetupNoLightListener(this);
            dialog.show();
        }
    }

    public void updateLayout() {
        boolean firstLayout = layoutIndex == 0;
        startLayout.setVisibility(firstLayout ? View.VISIBLE : View.GONE);
        descriptionText1.setVisibility(firstLayout ? View.VISIBLE : View.GONE);
        // On step 1 the continue layout is set INVISIBLE rather than VISIBLE, so it keeps its
        // space while hidden.
        continueLayout.setVisibility(layoutIndex == 1 ? View.INVISIBLE : View.GONE);
        descriptionText2.setVisibility(layoutIndex == 1 ? View.VISIBLE : View.GONE);
        // Example: layoutIndex 1 hides the start layout and first description, shows the second
        // description and uses the turn-on title.
        toolbar.setToolbarTitle(firstLayout ?
                getString(R.string.setup) :
                getString(R.string.setup_wifi_turn_on_cyteria_title));

        // handle animation waves.
        if (firstLayout) {
            AnimationUtils2.fadeIn(animationWaves, new WifiSetupShowListener(this));
        } else {
            AnimationUtils2.fadeIn(animationWaves, new WifiSetupSecondListener(this));
        }
    }
}
