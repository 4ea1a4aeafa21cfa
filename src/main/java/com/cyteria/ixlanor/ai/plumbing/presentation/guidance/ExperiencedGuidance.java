/*
 * Guides a returning user through one step over the scanner screen and then straight into
 * calibration. start stores the fragment and shows a guidance layout in a full-screen dialog, with
 * the fragment's touchView as the touch target. The rectangle of the scan-mode items container is
 * captured once, when start runs. Taps inside that rectangle are forwarded to the scanner view. A
 * lift outside it calls initialModes on the presenter. Any lift then closes the dialog and opens
 * calibration. When the calibration dialog is dismissed, onCalibrationDone reports the guidance as
 * finished.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.guidance;

import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.Navigator;
import com.cyteria.ixlanor.ai.plumbing.presentation.scanner.NewScannerFragment;
import com.cyteria.ixlanor.ai.plumbing.presentation.scanner.NewScannerPresenter;
import com.cyteria.ixlanor.ai.plumbing.settings.AppSettings;
import com.cyteria.ixlanor.ai.plumbing.cyteria.ICyteriaWrapper;

public class ExperiencedGuidance extends Guidance {

    public ExperiencedGuidance(Navigator navigator, NewScannerPresenter presenter, ICyteriaWrapper cyteriaWrapper, AppSettings appSettings, OnGuidanceFinishedListener guidanceFinishedListener) {
        super(navigator, presenter, cyteriaWrapper, appSettings, guidanceFinishedListener);
    }

    @Override
    public void start(final NewScannerFragment fragment) {
        super.start(fragment);
        LayoutInflater layoutInflater = LayoutInflater.from(getFragment().getActivity());
        View dialogContentView = layoutInflater.inflate(R.layout.guidance_experinced_layout, null, false);

        View touchedView = fragment.getView().findViewById(R.id.scanModeItemsContainer);
        final Rect rect = new Rect();
        touchedView.getGlobalVisibleRect(rect);
        showDialog(fragment.getActivity(), dialogContentView, fragment.getView().findViewById(R.id.touchView), new GuidanceListener() {
            @Override
            public boolean onHighlightedViewTouched(MotionEvent motionEvent) {
                // Only downs and single-tap lifts on the touch target reach this method. Example:
                // if the container spans x 600..900, a tap at x 700 goes to the scanner view so
                // the item reacts, and a tap at x 100 resets the modes on lift.
                if (rect.contains((int) motionEvent.getX(), (int) motionEvent.getY()))
                    getFragment().getView().dispatchTouchEvent(motionEvent);
                else if(motionEvent.getAction() == MotionEvent.ACTION_UP)
                    getPresenter().initialModes();

                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // Posting runs the dismissal and the calibration launch after the current
                    // touch dispatch returns, so the dialog is not torn down from inside its own
                    // dispatchTouchEvent.
                    getFragment().getView().post(new Runnable() {
                        @Override
                        public void run() {
                            dismissHighlightDialog();
                            openCalibration();
                        }
                    });
                }
                // The base dialog's dispatchTouchEvent ignores the result of the gesture detector,
                // so this value changes nothing there.
                return false;
            }
        });
    }

    @Override
    protected void onCalibrationDone() {
        onGuidanceCompleted();
    }
}
