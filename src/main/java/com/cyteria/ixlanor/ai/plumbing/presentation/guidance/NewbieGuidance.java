/*
 * Runs the full guided setup in three highlighted steps. First, the wall-type overlay forwards
 * touches to the scanner's wall-type items, and a lift there moves on to the calibration overlay.
 * Next, a tap on the calibrate button closes the overlay and opens calibration. When calibration
 * is dismissed, the scan-mode overlay is shown. A lift on the scan-mode items closes it and
 * reports the guidance as finished. Each step also reports its screen name to the navigator.
 * Subclasses can override onCalibrationDone to insert steps before showScanModeOverlay.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.guidance;

import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlanor.ai.sdk.cyteria.configuration.WallTypes;
import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.Navigator;
import com.cyteria.ixlanor.ai.plumbing.presentation.scanner.NewScannerFragment;
import com.cyteria.ixlanor.ai.plumbing.presentation.scanner.NewScannerPresenter;
import com.cyteria.ixlanor.ai.plumbing.settings.AppSettings;
import com.cyteria.ixlanor.ai.plumbing.cyteria.ICyteriaWrapper;

public class NewbieGuidance extends Guidance {

    public NewbieGuidance(Navigator navigator, NewScannerPresenter presenter, ICyteriaWrapper cyteriaWrapper, AppSettings appSettings, OnGuidanceFinishedListener guidanceFinishedListener) {
        super(navigator, presenter, cyteriaWrapper, appSettings, guidanceFinishedListener);
    }

    @Override
    public void start(NewScannerFragment fragment) {
        super.start(fragment);
        showWallTypeOverlay();
    }

    private void showWallTypeOverlay() {
        LayoutInflater layoutInflater = LayoutInflater.from(getFragment().getActivity());
        View dialogContentView = layoutInflater.inflate(R.layout.guidance_wall_type, null, false);
        dialogContentView.findViewById(R.id.topSeparator).setVisibility(View.INVISIBLE);
        dialogContentView.findViewById(R.id.support).setOnClickListener(this);
        dialogContentView.findViewById(R.id.calibrationTutorial).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNavigator().openSettingsTutorial(0);
            }
        });
        View touchedView = getFragment().getView().findViewById(R.id.wallTypeItemsContainer);
        showHighlightDialog(getFragment().getView(), dialogContentView, touchedView, new GuidanceListener() {
            @Override
            public boolean onHighlightedViewTouched(MotionEvent motionEvent) {
                // The event is forwarded so the wall type is really selected in the scanner
                // screen. On lift, the next overlay replaces this one because showHighlightDialog
                // dismisses first.
                boolean res = getFragment().getView().dispatchTouchEvent(motionEvent);
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    showCalibrationOverlay();
                }
                return res;
            }
        });
        indicateScreenName(SCREEN_NAME_WALL_TYPE);
    }

    private void showCalibrationOverlay() {
        LayoutInflater layoutInflater = LayoutInflater.from(getFragment().getActivity());
        View dialogContentView = layoutInflater.inflate(R.layout.guidance_calibration, null, false);

        dialogContentView.findViewById(R.id.support).setOnClickListener(this);
        dialogContentView.findViewById(R.id.calibrationTutorial).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNavigator().openSettingsTutorial(2);
            }
        });
        View touchView = getFragment().getView().findViewById(R.id.calibrateButton);
        showHighlightDialog(getFragment().getView(), dialogContentView, touchView, new GuidanceListener() {
            @Override
            public boolean onHighlightedViewTouched(MotionEvent motionEvent) {

                // Events are not forwarded here, so the real calibrate button never gets the tap;
                // the guidance opens calibration itself on lift. The down event returns false.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    dismissHighlightDialog();
                    openCalibration();
                    return true;
                }
                return false;
            }
        });
        indicateScreenName(SCREEN_NAME_CALIBRATION);
    }

    @Override
    protected void onCalibrationDone() {
        showScanModeOverlay();
    }

    protected void showScanModeOverlay() {
        LayoutInflater layoutInflater = LayoutInflater.from(getFragment().getActivity());
        View dialogContentView = layoutInflater.inflate(R.layout.guidance_scan_mode, null, false);

        // For concrete walls, both texts are swapped for their alternate strings.
        if (WallTypes.CONCRETE.equals(getPresenter().getData().getSelectedWallType())) {
            TextView scanModesTextView = (TextView) dialogContentView.findViewById(R.id.scanModes);
            TextView scanModeSuggestionTextView = (TextView) dialogContentView.findViewById(R.id.scanModeSuggestion);
            scanModesTextView.setText(scanModesTextView.getContext().getString(R.string.guidance_scan_modes_alt));
            scanModeSuggestionTextView.setText(scanModeSuggestionTextView.getContext().getString(R.string.guidance_scan_mode_suggestion_alt));
        }

        dialogContentView.findViewById(R.id.support).setOnClickListener(this);
        dialogContentView.findViewById(R.id.scanModesTutorials).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNavigator().openSettingsTutorial(0);
            }
        });

        View layoutText = dialogContentView.findViewById(R.id.layout_text);

        View touchedView = getFragment().getView().findViewById(R.id.scanModeItemsContainer);
        ViewGroup.LayoutParams layoutParams = layoutText.getLayoutParams();
        Rect rect = new Rect();
        touchedView.getGlobalVisibleRect(rect);
        // The text area is made as wide as the distance from the screen's left edge to the
        // scan-mode items. Example: if the container starts at x 720, the text gets 720 px, so it
        // sits to the left of the highlighted items.
        layoutParams.width = rect.left;
        layoutText.setLayoutParams(layoutParams);
        showHighlightDialog(getFragment().getView(), dialogContentView, touchedView, new GuidanceListener() {
            @Override
            public boolean onHighlightedViewTouched(MotionEvent motionEvent) {
                // The tap is forwarded so the chosen mode is applied. On lift, the overlay closes
                // and the owner is told the guidance has finished.
                boolean res = getFragment().getView().dispatchTouchEvent(motionEvent);
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    dismissHighlightDialog();
                    onGuidanceCompleted();
                }
                return res;
            }
        });
        indicateScreenName(SCREEN_NAME_SCAN_MODE);
    }
}
