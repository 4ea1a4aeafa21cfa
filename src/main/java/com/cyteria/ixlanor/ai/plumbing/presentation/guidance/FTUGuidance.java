/*
 * Extends the newbie flow for a first-time user by putting a video step between calibration and
 * the scan-mode overlay. When calibration closes, a dialog with a video and a hidden Next button
 * is shown. The debug settings decide whether the video can be skipped. When the video completes,
 * Next appears and the app settings record that the user is no longer first-time. Tapping Next
 * shows the scan-mode overlay, which replaces this dialog because showHighlightDialog dismisses
 * the current one first.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.guidance;

import android.view.LayoutInflater;
import android.view.View;

import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.Navigator;
import com.cyteria.ixlanor.ai.plumbing.presentation.scanner.NewScannerPresenter;
import com.cyteria.ixlanor.ai.plumbing.settings.AppSettings;
import com.cyteria.ixlanor.ai.plumbing.settings.DebugSettings;
import com.cyteria.ixlanor.ai.plumbing.cyteria.ICyteriaWrapper;

public class FTUGuidance extends NewbieGuidance {

    /**
     * Read only when the video step is built, to set whether the video can be skipped.
     */
    private final DebugSettings _debugSettings;

    public FTUGuidance(Navigator navigator, NewScannerPresenter presenter, ICyteriaWrapper cyteriaWrapper, AppSettings appSettings, OnGuidanceFinishedListener guidanceFinishedListener, DebugSettings debugSettings) {
        super(navigator, presenter, cyteriaWrapper, appSettings, guidanceFinishedListener);
        _debugSettings = debugSettings;
    }

    @Override
    protected void onCalibrationDone() {
        showStudsVideo();
    }

    private void showStudsVideo() {
        LayoutInflater layoutInflater = LayoutInflater.from(getFragment().getContext());
        View dialogContentView = layoutInflater.inflate(R.layout.guidance_studs, null, false);
        final View next = dialogContentView.findViewById(R.id.next);
        RotatableVideoView videoView = (RotatableVideoView) dialogContentView.findViewById(R.id.videoView);
        videoView.setSkipVideoEnabled(_debugSettings.isSkipVideoEnabled());
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showScanModeOverlay();
            }
        });
        videoView.setVideoPlayingListener(new RotatableVideoView.onVideoPlayingListener() {
            @Override
            public void onVideoStarted() {
            }

            @Override
            public void onVideoCompleted() {
                // The first-time flag is set only when the video completes, not when Next is
                // tapped.
                next.setVisibility(View.VISIBLE);
                getAppSettings().setNotFirstTimeUser();
            }
        });
        // No touch target and no listener are passed, so touches are not forwarded to the scanner
        // view; only controls inside the content, such as Next, respond.
        showHighlightDialog(getFragment().getView(), dialogContentView, null, null);
        indicateScreenName(SCREEN_NAME_STUDS);
    }
}
