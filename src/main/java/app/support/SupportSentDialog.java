/*
 * Shows a full-screen confirmation after a support email is sent, with the user's name and email
 * and a close button. onCreateView binds the views and wires the close click to the presenter's
 * onClose; showSentDetails fills the text and relies on those views, so it must run after
 * onCreateView.
 */
package app.support;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.base.BaseMvpDialogFragment;

import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.FullScreenDialog;

public class SupportSentDialog extends BaseMvpDialogFragment<SupportSentContract> implements SupportSentContract.SentView, View.OnClickListener {
    public TextView userNameView;
    public TextView userEmailView;
    public View closeView;

    @Override
    public void onClick(View v) {
        // Only the close view gets this listener, and the id check limits closing to it.
        if (v.getId() == R.id.close) {
            presenter.onClose();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 is DialogFragment.STYLE_NORMAL; it must be set here, before onCreateDialog
        // builds the window.
        setStyle(0, R.style.NoTitleFullScreenDialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // the content
        final Dialog dialog = new FullScreenDialog(getActivity());

        // set the background
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        // Color 0 is fully transparent, so only the inflated layout draws.
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the dialog fragment attaches the returned root itself.
        View root = inflater.inflate(R.layout.fragment_support_sent, container, false);
        userNameView = (TextView) root.findViewById(R.id.user_name);
        userEmailView = (TextView) root.findViewById(R.id.user_email);

        closeView = root.findViewById(R.id.close);

        closeView.setOnClickListener(this);

        return root;
    }

    @Override
    public void showSentDetails(String userName, String userEmail) {
        final String printUsername;
        // A null name selects the message without a name placeholder.
        if (userName != null) {
            printUsername = String.format(getResources().getString(R.string.support_sent_name_msg), userName);
        } else {
            printUsername = getResources().getString(R.string.support_sent_name_msg_without_name);
        }
        userNameView.setText(printUsername);
        final String printEmail = String.format(getResources().getString(R.string.support_sent_email_msg), userEmail);
        userEmailView.setText(printEmail);
    }
}
