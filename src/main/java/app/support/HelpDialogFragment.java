/*
 * Shows the connection-help screen as a full-screen dialog. The support button forwards to the
 * presenter's openSupportChat and the back button dismisses. The presenter listens for connection
 * changes only between onResume and onPause, and an optional dismissListener set by the caller is
 * told when the dialog closes.
 */
package app.support;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.FullScreenDialog;

import app.base.BaseMvpDialogFragment;

public class HelpDialogFragment extends BaseMvpDialogFragment<HelpView> implements HelpView.HelpViewHost, View.OnClickListener {
    /**
     * Called once from onDismiss and then cleared, so a caller must set it again each time the
     * dialog is shown.
     */
    public DialogInterface.OnDismissListener dismissListener;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // 0 is DialogFragment.STYLE_NORMAL; the theme removes the title and fills the screen.
        setStyle(0, R.style.NoTitleFullScreenDialog);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        return new FullScreenDialog(getActivity());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help_cyteria_connection, container, false);
        view.findViewById(R.id.support).setOnClickListener(this);
        view.findViewById(R.id.back).setOnClickListener(this);
        return view;
    }

    @Override
    public final void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.support) {
            presenter.openSupportChat();
        } else if (id == R.id.back) {
            dismiss();
        }
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (this.dismissListener != null) {
            this.dismissListener.onDismiss(dialog);
        }
        this.dismissListener = null;
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.startListening();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        presenter.stopListening();
    }
}
