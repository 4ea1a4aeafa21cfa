/*
 * Holds the sweep controls. Pressing the sweep button starts a sweep through the callback, and
 * releasing it, a cancelled touch, or lost window focus stops the scan. onScanStarted,
 * onGotResult, onScanStopped and onScanReset move the record button, indicator, progress bar and
 * gallery button between states, and resetViews is the shared starting state. The gallery button
 * first requests any missing storage permissions, then takes a screenshot on the libGDX thread.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.views;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.MainActivity;
import com.cyteria.ixlanor.ai.plumbing.presentation.scanner.SweepCallback;
import com.cyteria.ixlanor.ai.plumbing.settings.Units;
import com.ixlanor.ai.sdk.cyteria.scan.MovementData;

import app.scanner.KnockKnockCallback;
import app.scanner.ResultsFragment;
import app.scanner.ScreenshotTask;
import app.util.PermissionUtil;

import com.badlogic.gdx.Gdx;

import java.util.ArrayList;

/**
 * Sweep controls. The callback is expected to be a ResultsFragment, and the casts below throw
 * otherwise.
 */
public class KnockKnockModeView extends RelativeLayout implements View.OnTouchListener, View.OnClickListener
{
    public static final int DEFAULT_STATE;
    /**
     * Cast to ResultsFragment everywhere it is used, except in startDemoScan.
     */
    public KnockKnockCallback callback;
    public Units units;
    public final View sweepButton;
    public final View sweepRecordButton;
    public final View sweepRecordText;
    public final ProgressBar rescanProgressBar;
    public final View galleryButton;
    /**
     * The sweep's progress track, and the indicator moved along it.
     */
    public final View animationContainer;
    public final View indicatorView;

    static {
        DEFAULT_STATE = 0;
    }

    public KnockKnockModeView(Context context)
    {
        super(context);
        ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.knock_knock_mode_layout, this);
        sweepButton = findViewById(R.id.sweepButton);
        sweepRecordButton = findViewById(R.id.sweepRecordButton);
        sweepRecordText = findViewById(R.id.sweepRecordText);
        rescanProgressBar = (ProgressBar) findViewById(R.id.rescanProgressBar);
        galleryButton = findViewById(R.id.galleryButton);
        animationContainer = findViewById(R.id.animationContainer);
        indicatorView = findViewById(R.id.sweepIndicator);
        // Only the gallery button gets click handling, while the sweep button works by touch.
        galleryButton.setOnClickListener(this);
        
        sweepButton.setOnTouchListener(this);

        resetViews();
    }

    public final void resetViews()
    {
        // Starting state: both buttons enabled, the record button inactive with its label shown,
        // and the gallery button hidden and fully transparent. This also re-enables the sweep
        // button that stopSweepScan disables.
        sweepButton.setEnabled(true);
        sweepRecordButton.setEnabled(true);
        sweepRecordButton.setActivated(false);
        sweepRecordText.setVisibility(View.VISIBLE);
        galleryButton.setVisibility(View.INVISIBLE);
        galleryButton.setAlpha(0.0f);
    }

    public final void stopSweepScan()
    {
        // Does nothing unless the presenter reports a running scan, so a release with no active
        // scan has no effect.
        if (callback != null && ((ResultsFragment) callback).presenter.isScanning())
        {
            // The progress bar stays visible until onScanStopped hides it, and the sweep button
            // stays disabled until resetViews runs.
            rescanProgressBar.setVisibility(View.VISIBLE);
            ResultsFragment fragment = (ResultsFragment) callback;
            fragment.presenter.trackEvent("PanIdle", fragment.getScreenName(), "PanIdle", "Button");
            fragment.presenter.stopScan();
            sweepButton.setEnabled(false);
        }
    }

    @Override
    public final void onClick(View view)
    {
        if (view.getId() == R.id.galleryButton && callback != null)
        {
            ResultsFragment fragment = (ResultsFragment) callback;
            ArrayList queue = new ArrayList();
            // Collects only the storage permissions not yet granted. If any are missing, they are
            // requested with request code 50 and no screenshot is taken on this click.
            for (String perm : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
            {
                if (PermissionUtil.checkSelfPermission(fragment.getActivity(), perm) != PackageManager.PERMISSION_GRANTED)
                {
                    queue.add(perm);
                }
            }
            if (!queue.isEmpty())
            {
                fragment.requestPermissions((String[]) queue.toArray(new String[queue.size()]), 50);
            }
            else
            {
                ((MainActivity) fragment.getActivity()).showPopup(R.layout.popup_wait, 0, null);
                // With all permissions granted, a wait popup is shown and the screenshot runs on
                // the GL thread. This requires the activity to be MainActivity.
                Gdx.app.postRunnable(new ScreenshotTask(fragment));
            }
        }
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent)
    {
        if (view.getId() != R.id.sweepButton)
        {
            // Returning false for other views leaves their events to normal handling.
            return false;
        }
        // Returning true below consumes every sweep button event, so the button's own click
        // handling never runs.
        switch (motionEvent.getAction())
        {
            case 0:
                // Action 0 prepares the scan, resets the controls, then starts the sweep. Without
                // a callback it does nothing.
                if (callback != null)
                {
                    ((ResultsFragment) callback).prepareScan();
                    resetViews();
                    ((ResultsFragment) callback).startSweep();
                    break;
                }
                break;
            // Actions 1 and 3 both stop the scan.
            case 1:
            case 3:
                stopSweepScan();
                break;
        }
        return true;
    }

    @Override
    public final void onWindowFocusChanged(boolean hasWindowFocus)
    {
        super.onWindowFocusChanged(hasWindowFocus);
        // Losing window focus stops a running scan the same way as releasing the button.
        if (!hasWindowFocus)
        {
            stopSweepScan();
        }
    }

    /**
     * The older scanner screen's form (NewScannerFragment) and the sweep events it reports.
     */
    public KnockKnockModeView(Context context, boolean tooltipActivated, boolean underTest)
    {
        // Both flags are ignored, so this builds the same view as the one-argument constructor.
        this(context);
    }

    public void setUnits(Units units)
    {
        this.units = units;
    }

    public void onViewReady()
    {
        resetViews();
    }

    public void startDemoScan()
    {
        // Only callbacks that implement SweepCallback start a demo sweep, and others are ignored.
        if (callback instanceof SweepCallback)
        {
            ((SweepCallback) callback).onStartSweepScan();
        }
    }

    public void onScanStarted()
    {
        // Marks the record button active and hides its label until resetViews restores both.
        sweepRecordButton.setActivated(true);
        sweepRecordText.setVisibility(View.INVISIBLE);
    }

    public void onGotResult(MovementData movementData)
    {
        // The indicator is activated while the result reports movement and deactivated otherwise.
        indicatorView.setActivated(movementData.isMoving());
    }

    public void onScanReset()
    {
        resetViews();
    }

    public void onScanStopped()
    {
        // Ends the state that stopSweepScan began: the progress bar is hidden and the gallery
        // button is shown fully opaque.
        rescanProgressBar.setVisibility(View.GONE);
        galleryButton.setVisibility(View.VISIBLE);
        galleryButton.setAlpha(1.0f);
    }

    public void setCallback(KnockKnockCallback callback)
    {
        this.callback = callback;
    }

    public void setConnectionEnabled(boolean connectionEnabled) {

        // The scale is reset to 1 either way. When disabled, the sweep button has no touch
        // listener, so touches no longer start or stop sweeps.
        sweepRecordButton.setScaleX(1.0f);
        sweepRecordButton.setScaleY(1.0f);
        sweepButton.setOnTouchListener(connectionEnabled ? this : null);
    }
}
