/*
 * Task failure listener that sends a failure to the activity; the action value chosen at
 * construction does not change the result.
 */
package app.listeners;

import com.google.android.gms.tasks.OnFailureListener;
import com.cyteria.ixlanor.ai.plumbing.presentation.MainActivity;

public final class MainFailureListener implements OnFailureListener {
    public final int action;
    public final MainActivity activity;

    public MainFailureListener(MainActivity mainActivity, int action) {
        this.action = action;
        this.activity = mainActivity;
    }

    @Override
    public final void onFailure(Exception exc) {
        // Action 0 and every other value both end in the same onTaskFailure call on the activity.
        switch (this.action) {
            case 0:
                MainActivity mainActivity = this.activity;
                mainActivity.onTaskFailure();
                return;
            default:
                MainActivity mainActivity2 = this.activity;
                mainActivity2.onTaskFailure();
                return;
        }
    }
}
