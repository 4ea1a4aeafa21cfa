/*
 * Base for step-by-step overlays shown over the scanner screen. Subclasses call start first,
 * because the stored fragment backs every getter they use afterwards. Each step shows its own
 * dialog, and only one is tracked at a time, so showing a step through showHighlightDialog closes
 * the previous one. Downs and single-tap lifts that fall inside the step's target view are passed
 * to that step's GuidanceListener. openCalibration opens the calibration screen and calls the
 * subclass's onCalibrationDone when it is dismissed. The last step calls onGuidanceCompleted to
 * notify the owner. Dialogs appear only while the device wrapper reports connected or connecting.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.guidance;

import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;
import guidance.HighlightLayoutListener;
import guidance.HighlightTarget;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.ixlanor.ai.sdk.cyteria.scan.CalibrationTask;
import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.FullScreenDialog;
import com.cyteria.ixlanor.ai.plumbing.presentation.Navigator;
import com.cyteria.ixlanor.ai.plumbing.presentation.calibration.CalibrationFragment;
import com.cyteria.ixlanor.ai.plumbing.presentation.scanner.NewScannerFragment;
import com.cyteria.ixlanor.ai.plumbing.presentation.scanner.NewScannerPresenter;
import com.cyteria.ixlanor.ai.plumbing.settings.AppSettings;
import com.cyteria.ixlanor.ai.plumbing.cyteria.ICyteriaWrapper;

public abstract class Guidance implements View.OnClickListener {
    /**
     * Names passed to indicateScreenName when each step is shown.
     */
    public static final String SCREEN_NAME_WALL_TYPE = "GuidanceWallType";
    public static final String SCREEN_NAME_CALIBRATION = "GuidanceCalibration";
    public static final String SCREEN_NAME_STUDS = "GuidanceHowToFindStuds";
    public static final String SCREEN_NAME_SCAN_MODE = "GuidanceScanMode";
    private Navigator _navigator;
    private final AppSettings _appSettings;
    /**
     * Created just after the dialog is shown; the dialog's dispatchTouchEvent reads this field for
     * every event.
     */
    private GestureDetector _gestureDetector;
    private final NewScannerPresenter _presenter;
    private ICyteriaWrapper _cyteriaWrapper;
    /**
     * The single overlay currently on screen, or null; dismissHighlightDialog clears it.
     */
    private Dialog _dialog;
    private NewScannerFragment _fragment;
    private final OnGuidanceFinishedListener _guidanceFinishedListener;
    /**
     * Kept so the cancel callback can dismiss the calibration screen.
     */
    private CalibrationFragment _calibrationFragment;

    public Guidance(Navigator navigator, NewScannerPresenter presenter, ICyteriaWrapper cyteriaWrapper, AppSettings appSettings, OnGuidanceFinishedListener guidanceFinishedListener) {
        this._navigator = navigator;
        _presenter = presenter;
        _cyteriaWrapper = cyteriaWrapper;
        _appSettings = appSettings;
        _guidanceFinishedListener = guidanceFinishedListener;
    }

    /**
     * Dismisses the current overlay, then wraps the content in a full-size HighLightView. That
     * view has one highlight target for touchedView and the guidance background colour. The
     * wrapper is then shown through showDialog.
     */
    protected void showHighlightDialog(View parent, View dialog, View touchedView, GuidanceListener guidanceListener) {
        dismissHighlightDialog();
        HighLightView highLightView = new HighLightView(parent.getContext());
        highLightView.highlights = new HighlightTarget[]{new HighlightTarget(0, 0f, touchedView)};
        highLightView.layoutListener = new HighlightLayoutListener(highLightView);
        highLightView.addView(dialog, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        highLightView.setBackground(new ColorDrawable(ContextCompat.getColor(highLightView.getContext(), R.color.guidance_background)));
        showDialog(parent.getContext(), highLightView, touchedView, guidanceListener);
    }

    protected void showDialog(Context context, View dialogContentView, @Nullable final View touchedView, @Nullable final GuidanceListener guidanceListener) {
        // If the device is neither connected nor connecting, no dialog is created and this step
        // will never call its listener.
        if (_cyteriaWrapper.isConnected() || _cyteriaWrapper.isConnecting()) {
            _dialog = new FullScreenDialog(context) {
                @Override
                public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
                    // The detector sees every event first; normal dispatch still follows, so
                    // buttons in the content keep working.
                    _gestureDetector.onTouchEvent(ev);

                    return super.dispatchTouchEvent(ev);
                }

                @Override
                public void onBackPressed() {
                    // Back opens the exit dialog instead of closing the overlay.
                    _navigator.showExitDialog();
                }
            };
            final Window window = _dialog.getWindow();

            _dialog.setCanceledOnTouchOutside(false);
            // A transparent window lets the content's own background, such as the HighLightView
            // tint, be the only backdrop.
            window.setBackgroundDrawable(new ColorDrawable(0));
            // Together with the back override, this means the overlay leaves only through dismiss
            // calls in code.
            _dialog.setCancelable(false);
            _dialog.setContentView(dialogContentView);
            _dialog.show();
            _gestureDetector = new GestureDetector(_dialog.getContext(), new GestureDetector.OnGestureListener() {

                @Override
                public boolean onDown(MotionEvent motionEvent) {
                    // The target's rectangle is read at each event, so it tracks the view's
                    // current position. Example: with the target at left 0, top 100, right 200,
                    // bottom 300, a down at (50, 150) reaches the listener and one at (250, 150)
                    // returns false.
                    if (touchedView != null) {
                        Rect rect = new Rect();
                        touchedView.getGlobalVisibleRect(rect);
                        if (rect.contains((int) motionEvent.getX(), (int) motionEvent.getY()) && guidanceListener != null)
                            return guidanceListener.onHighlightedViewTouched(motionEvent);
                    }
                    return false;
                }

                @Override
                public void onShowPress(MotionEvent motionEvent) {

                }

                // A lift that ends a scroll or a long press is not reported as a single tap, so it
                // never reaches the listener.
                @Override
                public boolean onSingleTapUp(MotionEvent motionEvent) {
                    if (touchedView != null) {
                        Rect rect = new Rect();
                        touchedView.getGlobalVisibleRect(rect);
                        if (rect.contains((int) motionEvent.getX(), (int) motionEvent.getY()) && guidanceListener != null)
                            return guidanceListener.onHighlightedViewTouched(motionEvent);
                    }
                    return false;
                }

                @Override
                public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent motionEvent) {

                }

                @Override
                public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
                    return false;
                }
            });
        }
    }

    protected abstract void onCalibrationDone();

    /**
     * Opens calibration with the wall type and scan type currently selected in the presenter's
     * data. Of the status callbacks, only cancellation acts.
     */
    protected void openCalibration() {
        _calibrationFragment = getNavigator().addCalibrateFragment(new CalibrationTask.CalibrationStatusCallback() {
            @Override
            public void onCalibartionProgress(int i, int i1) {

            }

            @Override
            public void onCalibrationCanceled() {
                // Closes the calibration screen only if the device is disconnected, the screen
                // exists, and the scanner fragment is resumed.
                if(!_cyteriaWrapper.isConnected() && _calibrationFragment != null && getFragment().isResumed())
                    _calibrationFragment.dismissAllowingStateLoss();
            }

            @Override
            public void onCalibrationFailed(CyteriaConnectionError i) {

            }

            @Override
            public void onCalibrationFinished(int i) {

            }
        }, _presenter.getData().getSelectedWallType(), _presenter.getData().getSelectedScanType());

        // Every dismissal leads into the subclass's next step, including the one made by the
        // cancel callback.
        _calibrationFragment.addOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onCalibrationDone();
            }
        });
    }

    protected void indicateScreenName(String screenName) {
        if(_navigator != null)
            _navigator.indicateCurrentScreen(screenName);
    }

    /**
     * Calling it again does nothing, because the field is cleared after the dismiss.
     */
    public void dismissHighlightDialog() {
        if (_dialog != null) {
            _dialog.dismiss();
            _dialog = null;
        }
    }

    @Override
    public void onClick(View view) {
        // Subclasses register this listener on their support buttons; other view ids are ignored.
        switch (view.getId()) {
            case R.id.support:
                _navigator.showContactUsFragment("Guidance");
                break;
        }
    }

    /**
     * Must run before any getter is used; overriding subclasses call it before building their
     * first dialog.
     */
    @CallSuper
    public void start(NewScannerFragment fragment) {
        _fragment = fragment;
    }

    public NewScannerFragment getFragment() {
        return _fragment;
    }

    public Navigator getNavigator() {
        return _navigator;
    }

    public NewScannerPresenter getPresenter() {
        return _presenter;
    }

    public AppSettings getAppSettings() {
        return _appSettings;
    }

    /**
     * A null finish listener is allowed and simply skipped.
     */
    public void onGuidanceCompleted() {
        if (_guidanceFinishedListener != null)
            _guidanceFinishedListener.onGuidanceFinished();
    }

    public interface OnGuidanceFinishedListener {
        void onGuidanceFinished();
    }

    /**
     * Receives down and single-tap-lift events that fall inside the target view. Its result is
     * returned through the gesture detector.
     */
    interface GuidanceListener {
        boolean onHighlightedViewTouched(MotionEvent event);
    }
}
