/*
 * Full-screen dialog fragment that shows a fixed layout over a transparent window. A caller can
 * set a dismiss listener and a delay before the view is created; the listener hears the next
 * dismissal only, and a positive delay makes the dialog close itself.
 */
package app.ui.fullscreen;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.FullScreenDialog;

import app.base.BaseMvpDialogFragment;

public class FullScreenDialogFragment extends BaseMvpDialogFragment {

    public View contentView;
    public DialogInterface.OnDismissListener dismissListener;
    public long pendingDelay;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.NoTitleFullScreenDialog);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        FullScreenDialog dialog = new FullScreenDialog(getActivity());
        Window window = dialog.getWindow();
        // A colour of 0 is fully transparent, so only the inflated layout is visible over the
        // screen behind it.
        ColorDrawable transparent = new ColorDrawable(0);
        window.setBackgroundDrawable(transparent);
        return (Dialog)dialog;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_cyteria_connected, container, false);
        return contentView;
    }

    /**
     * The listener is cleared after it runs, so a later dismissal of the same fragment does not
     * call it a second time.
     */
    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialogInterface);
        }
        dismissListener = null;
    }

    /**
     * Dismissing on pause means the dialog does not remain when its screen leaves the foreground.
     */
    @Override
    public final void onPause() {
        dismiss();
        super.onPause();
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // A positive pendingDelay is used once and reset to zero, so a recreated view does not
        // post again. The dialog closes itself after that delay.
        if (pendingDelay > 0) {
            long delay = pendingDelay;
            pendingDelay = 0;
            contentView.postDelayed(this::dismiss, delay);
        }
    }
}
