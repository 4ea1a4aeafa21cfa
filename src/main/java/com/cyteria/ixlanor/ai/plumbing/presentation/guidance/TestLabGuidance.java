/*
 * Runs a guidance step that shows a full-screen, transparent, non-cancelable dialog over the
 * scanner screen and waits for a tap. The tap resets the presenter's modes, closes the dialog and
 * starts calibration, and the guidance completes once calibration reports it is done.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.guidance;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;

import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.FullScreenDialog;
import com.cyteria.ixlanor.ai.plumbing.presentation.Navigator;
import com.cyteria.ixlanor.ai.plumbing.presentation.scanner.NewScannerFragment;
import com.cyteria.ixlanor.ai.plumbing.presentation.scanner.NewScannerPresenter;
import com.cyteria.ixlanor.ai.plumbing.settings.AppSettings;
import com.cyteria.ixlanor.ai.plumbing.cyteria.ICyteriaWrapper;

public class TestLabGuidance extends Guidance {

    public TestLabGuidance(Navigator navigator, NewScannerPresenter newScannerPresenter, ICyteriaWrapper cyteriaWrapper, AppSettings mAppSettings, OnGuidanceFinishedListener guidanceFinishedListener) {
        super(navigator, newScannerPresenter, cyteriaWrapper, mAppSettings, guidanceFinishedListener);
    }

    @Override
    public void start(NewScannerFragment scannerFragment) {
        super.start(scannerFragment);
        // The layout is inflated with no parent, so its root gets no layout params from a
        // container before it becomes the dialog's content.
        View inflate = LayoutInflater.from(getFragment().getActivity()).inflate(R.layout.guidance_experinced_layout, null, false);
        inflate.setBackgroundColor(Color.TRANSPARENT);
        final FullScreenDialog dialog = new FullScreenDialog(scannerFragment.getActivity());
        inflate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPresenter().initialModes();
                dialog.dismiss();
                openCalibration();
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With cancel disabled, the back key cannot close the dialog, leaving the tap handler as
        // the only way to dismiss it.
        dialog.setCancelable(false);
        dialog.setContentView(inflate);
        dialog.show();
    }

    @Override
    protected void onCalibrationDone() {
        // Calibration finishing is the last step, so it ends the guidance directly.
        onGuidanceCompleted();
    }
}
