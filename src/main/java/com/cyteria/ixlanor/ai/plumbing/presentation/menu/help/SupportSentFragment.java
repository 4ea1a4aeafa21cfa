/*
 * Full-screen dialog confirming that a support message was sent. It inflates its layout, caches
 * the two text views and the close button, and shows the user's name and email through localized
 * format strings. Taps on the close button go to the presenter. updateUserInfo writes into the
 * cached views, so it needs onCreateView to have run first.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.menu.help;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.FullScreenDialog;
import com.cyteria.ixlanor.ai.plumbing.presentation.arch.MVPDialogFragment;

public class SupportSentFragment extends MVPDialogFragment<SupportSentPresenter> implements SupportSentPresenter.SupportSentView, View.OnClickListener {

    private TextView _userName;
    private TextView _userEmail;
    private View _close;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_support_sent, container, false);
        _userName = (TextView) view.findViewById(R.id.user_name);
        _userEmail = (TextView) view.findViewById(R.id.user_email);
        _close = view.findViewById(R.id.close);
        _close.setOnClickListener(this);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is built, for the no-title
        // full-screen theme to apply.
        setStyle(STYLE_NORMAL, R.style.NoTitleFullScreenDialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new FullScreenDialog(getActivity());
        // A transparent window background lets the inflated layout supply its own background.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close) {
            _presenter.onClose();
        }
    }

    @Override
    public void updateUserInfo(String userName, String userEmail) {
        // Each resource string carries a placeholder that String.format fills with the name or
        // email; getResources requires the fragment to be attached.
        String formattedMessage = String.format(getResources().getString(R.string.support_sent_name_msg), userName);
        _userName.setText(formattedMessage);

        String formattedEmailMessage = String.format(getResources().getString(R.string.support_sent_email_msg), userEmail);
        _userEmail.setText(formattedEmailMessage);
    }
}
