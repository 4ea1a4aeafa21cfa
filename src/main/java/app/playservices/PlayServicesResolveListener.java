package app.playservices;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.DialogInterface;

import com.cyteria.ixlanor.ai.plumbing.R;

/**
 * Button of the "Play services outdated" dialog: starts the resolution (update). When it cannot be
 * started, the same message is shown again with only OK. The caller passes no onClose action (null).
 */
public final class PlayServicesResolveListener implements DialogInterface.OnClickListener {
    public final PlayServicesChecker checker;
    public final Activity activity;
    public final int titleRes;
    public final int messageRes;

    public PlayServicesResolveListener(PlayServicesChecker checker, Activity activity, int titleRes, int messageRes,
            Runnable onClose) {
        this.checker = checker;
        this.activity = activity;
        this.titleRes = titleRes;
        this.messageRes = messageRes;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        try {
            if (checker.resolutionIntent == null) {
                throw new PendingIntent.CanceledException("no resolution");
            }
            checker.resolutionIntent.send();
        } catch (PendingIntent.CanceledException e) {
            PlayServicesChecker.showDialog(activity, new PlayServicesCancelListener(null), R.string.ok, titleRes,
                    messageRes);
        }
    }
}
