/*
 * Click handler that hides the connection dialog, then resumes the connection when the device SDK
 * object exists and finishes the activity when it does not.
 */
package app.listeners;

import android.view.View;

import app.main.ServiceLocator;

import com.cyteria.ixlanor.ai.plumbing.presentation.MainActivity;

public final class MainContinueListener implements View.OnClickListener {
    public final MainActivity activity;

    public MainContinueListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MainActivity activity = this.activity;
        activity.hideConnectionDialog();
        ServiceLocator serviceLocator = activity.serviceLocator;
        // A missing service locator, or one whose scan orchestrator has no device SDK object,
        // leads to finish rather than to a resume.
        if (serviceLocator != null && serviceLocator.scanOrchestrator.cyteria != null) {
            activity.resumeConnection();
        } else {
            activity.finish();
        }
    }
}
