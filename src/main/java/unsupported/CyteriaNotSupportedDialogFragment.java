/*
 * Full-screen dialog fragment telling the user the connected Cyteria device is not supported. Its
 * presenter is resumed and paused with the fragment and calls close when the device disconnects;
 * close only posts the dismissal. Back press finishes the hosting activity instead of just closing
 * the dialog, and each dismissal is passed on to an optional external listener.
 */
package unsupported;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.FullScreenDialog;

import app.base.BaseMvpDialogFragment;

public class CyteriaNotSupportedDialogFragment extends BaseMvpDialogFragment<NotSupportedView> implements NotSupportedView.Host {

    /**
     * Set by the caller; it runs after the fragment's own dismissal handling in onDismiss.
     */
    @Nullable
    public DialogInterface.OnDismissListener dismissListener;

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set here, before onCreateDialog runs, for the no-title full-screen
        // theme to reach the dialog.
        setStyle(STYLE_NORMAL, R.style.NoTitleFullScreenDialog);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        return new FullScreenDialog(getActivity()) {
            @Override
            public final void onBackPressed() {
                // Back finishes the hosting activity when there is one.
                Fragment fragment = CyteriaNotSupportedDialogFragment.this;
                if (fragment.getActivity() != null) {
                    fragment.getActivity().finish();
                } else {
                    super.onBackPressed();
                }
            }
        };
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because DialogFragment places the returned view into the dialog
        // itself.
        return inflater.inflate(R.layout.fragment_cyteria_not_supported, container, false);
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        DialogInterface.OnDismissListener dismissListener = this.dismissListener;
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    /**
     * The device went away, so this dialog closes (on the UI thread; state callbacks may come from
     * another one).
     */
    @Override
    public final void close() {
        // dismissAllowingStateLoss still dismisses after the activity has saved its state, where
        // dismiss would throw IllegalStateException.
        postToUi(this::dismissAllowingStateLoss);
    }

    @Override
    public final void onPause() {
        // The presenter stops listening before the fragment pauses and starts only after it has
        // resumed, so device callbacks arrive only while it is in the foreground.
        if (presenter != null) {
            presenter.pause();
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.resume();
        }
    }

}
