/*
 * Shows a full-screen support summary: a list of device data, the user's problem description and,
 * for registered users, their email with a button to change it. It acts as the view for
 * SupportSummaryPresenter. Taps on send, change email and more/less, plus the Google sign-in
 * result, go to the presenter, which calls back into the show and dismiss methods here. Most
 * popups share the _dialog field, and each show method dismisses the current one before replacing
 * it, so only one of them is tracked at a time. The registration spinner and the recorder-name
 * dialog are kept outside that field.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.menu.help;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import androidx.annotation.Nullable;
import com.google.android.material.textfield.TextInputLayout;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.FullScreenDialog;
import com.cyteria.ixlanor.ai.plumbing.presentation.arch.MVPDialogFragment;

import java.util.LinkedHashMap;

public class SupportSummaryFragment extends MVPDialogFragment<SupportSummaryPresenter> implements
        SupportSummaryPresenter.SupportSummaryView, View.OnClickListener, InfoAdapter.EnableDebugSettingsCallback {

    private View _send, _moreLessView, _moreLessButton, _expandIndicator, _changeEmailButton, _registeredUserEmailLayout;
    private Dialog _dialog;
    private ListView _listView;
    private TextView _moreLessText, _problemDescription,_userEmailTextView;
    private ProgressDialog _progressDialogRegistration;
    /**
     * _clickedSend is set only when an unregistered user taps send. onResume reads and clears it,
     * and a send failure also clears it.
     */
    private boolean _clickedSend = false, _isUserRegistered;
    /**
     * The gap in pixels between the bottom of the last measured list child and the more/less view.
     * It is computed once in the layout listener and applied again as bottom padding each time the
     * list collapses.
     */
    private int _diff;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_support_summary, container, false);

        _listView = (ListView) view.findViewById(R.id.info_list_summary);

        _send = view.findViewById(R.id.send);
        _send.setEnabled(true);
        _send.setOnClickListener(this);

        _moreLessView = view.findViewById(R.id.more_less_view_summary);
        _moreLessText = (TextView) view.findViewById(R.id.more_less_text_summary);
        _moreLessButton = view.findViewById(R.id.more_less_button_summary);
        _moreLessButton.setOnClickListener(this);
        _expandIndicator = view.findViewById(R.id.expand_indicator_summary);

        _changeEmailButton = view.findViewById(R.id.change_email_button);
        _changeEmailButton.setOnClickListener(this);

        _registeredUserEmailLayout = view.findViewById(R.id.registered_user_email_layout);

        _userEmailTextView = (TextView) view.findViewById(R.id.user_email);

        _problemDescription = (TextView) view.findViewById(R.id.problem_description_summary);

        // The adapter starts with no data; updateDeviceData fills it later.
        final InfoAdapter infoAdapter = new InfoAdapter(null, R.layout.support_list_item);
        infoAdapter.setDebugSettingsCb(this);

        // The list starts collapsed, so drag gestures are swallowed until the user expands it.
        enableListScroll(_listView, false);

        // This listener fires on every layout pass until the list has at least one visible child.
        // It then removes itself, so _diff is measured only once.
        _listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int lastChildVisibleIndex = _listView.getLastVisiblePosition();

                if (lastChildVisibleIndex >= 0) {

                    _listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    int setupTextPosition[] = new int[2];
                    _moreLessView.getLocationOnScreen(setupTextPosition);

                    Rect bounds = new Rect();
                    // The index is capped at 2, so the collapsed height reaches at most the third
                    // visible child. For example, if the last visible position is 5, index 2 is
                    // tried first; if getChildAt returns null, the loop falls back to 1 and then
                    // 0.
                    int lastVisibleIndex = Math.min(lastChildVisibleIndex, 2);
                    View childAt = _listView.getChildAt(lastVisibleIndex);

                    while (childAt == null && lastVisibleIndex > 0) {
                        lastVisibleIndex--;
                        childAt = _listView.getChildAt(lastVisibleIndex);
                    }

                    if (childAt != null) {
                        childAt.getGlobalVisibleRect(bounds);
                        int top = bounds.bottom;
                        // For example, if the more/less view is at screen y 900 and the child's
                        // visible bottom is 600, _diff is 300 and becomes the view's bottom
                        // padding.
                        _diff = setupTextPosition[1] - top;
                        _moreLessView.setPadding(0, 0, 0, _diff);
                    }

                }
            }
        });
        _listView.setAdapter(infoAdapter);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setStyle must run here, before onCreateDialog builds the dialog, or the style would not
        // apply.
        super.onCreate(savedInstanceState);
        // Trick to set the style of the dialog:
        setStyle(STYLE_NORMAL, R.style.NoTitleFullScreenDialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new FullScreenDialog(getActivity());
        // An alpha of 250 out of 255 makes the background colour almost opaque.
        Drawable drawable = new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.error_screen_background_black));
        drawable.setAlpha(250);
        dialog.getWindow().setBackgroundDrawable(drawable);

        return dialog;
    }

    @Override
    public void showRegisteredUserLayouts(boolean userRegistered) {
        if (!userRegistered) {
            _changeEmailButton.setVisibility(View.GONE);
            _registeredUserEmailLayout.setVisibility(View.GONE);
        } else {
            _changeEmailButton.setVisibility(View.VISIBLE);
            _registeredUserEmailLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setUserRegistered(boolean registered) {
        // This only stores the flag; onClick reads it when send is tapped.
        _isUserRegistered = registered;
    }

    /**
     * The current state is read from the label text. If the label equals the "more" string,
     * ignoring case, the list expands: padding goes to zero, scrolling is enabled and the
     * indicator turns to 180 degrees. Otherwise the _diff padding is restored, scrolling is
     * blocked, the list scrolls back to the top and the indicator returns to 0.
     */
    private void toggleMoreLess() {

        int rotation = 0;

        if (_moreLessText.getText().toString().equalsIgnoreCase(getResources().getString(R.string.more))) {
            _moreLessView.setPadding(0, 0, 0, 0);
            _moreLessText.setText(R.string.less);
            enableListScroll(_listView, true);
            rotation = 180;
        } else {
            _moreLessView.setPadding(0, 0, 0, _diff);
            _moreLessText.setText(R.string.more);
            enableListScroll(_listView, false);
            _listView.smoothScrollToPosition(0);
        }

        if (_expandIndicator != null) {
            _expandIndicator.animate().rotation(rotation).setDuration(300).start();
        }
    }

    /**
     * When disabled, the listener consumes only ACTION_MOVE, so taps still reach items but drags
     * cannot scroll. When enabled, it returns false and every event passes through.
     */
    private void enableListScroll(ListView listView, boolean enable) {
        if (!enable) {
            listView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return event.getAction() == MotionEvent.ACTION_MOVE;
                }
            });
        } else {
            listView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
        }
    }

    @Override
    public String getDescription() {
        return _problemDescription.getText().toString();
    }

    /**
     * The dialog cannot be cancelled, so the user must choose. Yes asks the presenter to send
     * anyway; No only closes the dialog.
     */
    @Override
    public void showEmailRecentlySentDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.email_recently_sent);
        builder.setMessage(R.string.email_recently_sent_text);

        builder.setCancelable(false);

        builder.setPositiveButton(getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        _presenter.sendSupportEmail();
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton(getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.show();
    }

    @Override
    public void showUpdateProgressDialog() {

        // The previous tracked popup is dismissed before the field is overwritten, so it does not
        // stay on screen untracked.
        if (_dialog != null) _dialog.dismiss();

        _dialog = buildDialog(R.layout.email_update_progress, true);
        _dialog.show();
    }

    @Override
    public void showFailedDialog() {

        if (_dialog != null) _dialog.dismiss();

        _dialog = buildDialog(R.layout.email_update_failed, true);
        _dialog.show();

        // The runnable goes through _send's message queue and runs on the UI thread after 3000 ms.
        // It closes whatever _dialog holds at that moment, if it is showing.
        _send.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissVisibleDialog();
            }
        }, 3000);
    }

    @Override
    public void showSucceededDialog() {

        if (_dialog != null) _dialog.dismiss();

        _dialog = buildDialog(R.layout.email_update_succeeded, true);
        _dialog.show();

        _send.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissVisibleDialog();
            }
        }, 3000);
    }

    @Override
    public void showNotRegisteredPostSendingDialog() {

        if (_dialog != null) _dialog.dismiss();

        // This dialog is built without progress, so its height wraps content. Exit closes it and
        // calls the presenter's onExit; close dismisses both the popup and this fragment.
        _dialog = buildDialog(R.layout.not_registered_email_sent_dialog, false);

        final View exit = _dialog.findViewById(R.id.exit);
        final View close = _dialog.findViewById(R.id.close);

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissVisibleDialog();
                getPresenter().onExit();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissVisibleDialog();
                SupportSummaryFragment.this.dismiss();
            }
        });

        _dialog.show();
    }

    @Override
    public void showSendingProgressDialog() {

        if (_dialog != null) _dialog.dismiss();

        _dialog = buildDialog(R.layout.sending_email_progress, true);
        _dialog.show();
    }

    @Override
    public void dismissSendingProgressDialog() {
        if (_dialog != null) _dialog.dismiss();
    }

    @Override
    public void showSendingFailedDialog() {

        if (_dialog != null) _dialog.dismiss();

        _dialog = buildDialog(R.layout.sending_failed, true);

        TextView tv = (TextView) _dialog.findViewById(R.id.fail_sub_msg);
        // The sub-message changes only when offline; otherwise the layout's own text stays.
        boolean connected = isNetworkAvailable();

        if (!connected) {
            tv.setText(getResources().getString(R.string.youre_offline));
        }

        _dialog.show();

        _send.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissVisibleDialog();
            }
        }, 3000);

        // Clearing the flag keeps onResume from showing the post-sending dialog after a failed
        // send.
        _clickedSend = false;
    }

    @Override
    public boolean isNetworkAvailable() {
        ConnectivityManager conn_manager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activityInfo = conn_manager.getActiveNetworkInfo();

        // A null active network means there is no network at all, so false is returned.
        return activityInfo != null && activityInfo.isConnected();
    }

    /**
     * The cast relies on the InfoAdapter installed in onCreateView.
     */
    @Override
    public void updateDeviceData(LinkedHashMap<String, String> deviceData) {
        ((InfoAdapter) _listView.getAdapter()).setData(deviceData);
    }

    @Override
    public void showProgressDialog() {

        // Each call creates a new ProgressDialog and overwrites the field. dismissProgressDialog
        // only handles the latest one.
        _progressDialogRegistration = new ProgressDialog(getActivity());
        _progressDialogRegistration.setCancelable(false);
        _progressDialogRegistration.setMessage("Loading...");
        _progressDialogRegistration.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        _progressDialogRegistration.setIndeterminate(true);
        _progressDialogRegistration.show();
    }

    @Override
    public void dismissProgressDialog() {

        // The reference is cleared only when the dialog was showing; a hidden one stays
        // referenced.
        if (_progressDialogRegistration != null) {
            if (_progressDialogRegistration.isShowing()) {
                _progressDialogRegistration.dismiss();
                _progressDialogRegistration = null;
            }
        }
    }

    @Override
    public void showSignInFailedMessage() {
        // Posting to the list's queue makes the toast run on the UI thread, whichever thread calls
        // this.
        _listView.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), "Sign in failed. Please try again later", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void showRecorderMessage(final boolean isRecorder) {
        _listView.post(new Runnable() {
            @Override
            public void run() {
                // The message reflects the flag, but the recorder-name dialog opens in both cases.
                String message = isRecorder ? getResources().getString(R.string.recorder_user_msg_success) : getResources().getString(R.string.recorder_user_msg_failure);

                Toast toast = Toast.makeText(_listView.getContext(), message, Toast.LENGTH_LONG);
                toast.show();

                showRecorderNameDialog();
            }
        });
    }

    /**
     * The name is passed exactly as typed, with no trimming and possibly empty. The dialog cannot
     * be cancelled, so only Apply closes it.
     */
    private void showRecorderNameDialog() {
        final Dialog dialog = new Dialog(getActivity());

        final View recorderNameDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_recorder_name, null);

        final EditText recorderNameEditText = (EditText) recorderNameDialogView.findViewById(R.id.name);

        recorderNameDialogView.findViewById(R.id.apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String recorderName = recorderNameEditText.getText().toString();
                getPresenter().setRecorderName(recorderName);
                dialog.dismiss();
            }
        });

        dialog.setCancelable(false);

        dialog.setContentView(recorderNameDialogView);

        dialog.show();
    }

    @Override
    public void showPreGoogleSigninDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(R.string.recorder_signin_question);
        builder.setCancelable(false);

        builder.setPositiveButton(getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showGoogleSigninDialog();
                    }
                });

        builder.setNegativeButton(getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.show();
    }

    @Override
    public void setProblemDescription(String problemDescription) {
        _problemDescription.setText(problemDescription);
    }

    @Override
    public void setUserEmail(String userEmail) {
        _userEmailTextView.setText(userEmail);
    }

    public void showGoogleSigninDialog() {
        // This requests the email and an ID token for the web client ID from resources. The result
        // comes back to onActivityResult with request code 200.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(getString(R.string.default_web_client_id))
                .build();
        GoogleSignInClient signInClient = GoogleSignIn.getClient(getActivity(), gso);
        Intent signInIntent = signInClient.getSignInIntent();
        startActivityForResult(signInIntent, 200);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 200 reaches the presenter. RESULT_CANCELED shows the
        // cancel toast whatever the request code, and any other result shows the failure toast.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 200:
                    getPresenter().signInWithGoogle(data);
                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            Toast.makeText(_listView.getContext(), "Sign in canceled", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(_listView.getContext(), "Sign in failed. Try again later", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {

        // Both more/less ids toggle the list, although only the summary button is registered in
        // onCreateView.
        switch (v.getId()) {
            case R.id.more_less_button:
            case R.id.more_less_button_summary:
                toggleMoreLess();
                break;

            case R.id.send:
                // Registered users leave the flag untouched, so only unregistered users get the
                // post-sending dialog in onResume.
                if (!_isUserRegistered) _clickedSend = true;

                _presenter.onSend();
                break;
            case R.id.change_email_button:
                showChangeEmailDialog();
                break;
        }
    }

    /**
     * The width is 78% of the activity's decor view width. With progress, the height is 42% of the
     * decor height; otherwise it wraps content. For example, a 1080x1920 decor gives 842x806. The
     * decor view must already be laid out, or both sizes are zero.
     */
    private Dialog buildDialog(int resId, boolean withProgress) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final View dialogView = getActivity().getLayoutInflater().inflate(resId, null);
        int deviceWidth = getActivity().getWindow().getDecorView().getWidth();
        int deviceHeight = getActivity().getWindow().getDecorView().getHeight();

        int dialogHeight = withProgress ? (int) (deviceHeight * 0.42f) : ViewGroup.LayoutParams.WRAP_CONTENT;

        dialog.setContentView(dialogView, new LinearLayout.LayoutParams((int) (deviceWidth * 0.78f), dialogHeight));

        // Once the circular progress bar has a nonzero height, its width is set to that height,
        // which makes it square, and the listener removes itself. In layouts without that bar, the
        // listener stays attached.
        dialogView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                View circularProgressBar = dialogView.findViewById(R.id.circularProgressbar);
                if (circularProgressBar != null) {
                    int h = circularProgressBar.getHeight();
                    if (h > 0) {
                        dialogView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        ViewGroup.LayoutParams layoutParams = circularProgressBar.getLayoutParams();
                        layoutParams.width = h;
                        circularProgressBar.requestLayout();
                    }
                }
            }
        });
        // The dialog cannot be cancelled, so only code or its own buttons close it.
        dialog.setCancelable(false);

        return dialog;
    }

    private void showChangeEmailDialog() {

        if (_dialog != null) { _dialog.dismiss(); }

        _dialog = buildDialog(R.layout.change_email_dialog, true);

        final TextInputLayout textInputLayoutEmail = (TextInputLayout) _dialog.findViewById(R.id.textInputLayoutEmail);
        final TextInputLayout textInputLayoutRepeatEmail = (TextInputLayout) _dialog.findViewById(R.id.textInputLayoutRepeatEmail);
        final EditText emailEditText = (EditText) _dialog.findViewById(R.id.editTextRegEmail);
        final EditText repeatEmailEditText = (EditText) _dialog.findViewById(R.id.editTextRegRepeatEmail);
        final View cancel = _dialog.findViewById(R.id.cancel);
        final View update = _dialog.findViewById(R.id.update);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissVisibleDialog();
            }
        });

        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String email = emailEditText.getText().toString().trim();
                final String repeatEmail = repeatEmailEditText.getText().toString().trim();

                boolean validEmail = true;

                if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    textInputLayoutEmail.setError("Invalid email");
                    validEmail = false;
                } else {
                    textInputLayoutEmail.setError(null);
                }

                if (!email.equals(repeatEmail)) {
                    textInputLayoutRepeatEmail.setError("Emails don't correspond");
                    validEmail = false;
                } else {
                    textInputLayoutRepeatEmail.setError(null);
                }

                // The dialog is not closed here; it stays open until the presenter shows another
                // popup or cancel is tapped.
                if (validEmail) {
                    _presenter.updateUserEmail(email);
                }

            }
        });

        _dialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared right after the dialog is shown, so the dialog appears only once per
        // send.
        if (_clickedSend) {
            showNotRegisteredPostSendingDialog();
            _clickedSend = false;
        }
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {

        // Dismissing the fragment also closes and forgets any tracked popup, so it does not
        // outlive the screen.
        if (_dialog != null) {
            _dialog.dismiss();
            _dialog = null;
        }
        super.onDismiss(dialog);
    }

    @Override
    public void enableDebugSettings() {
        getPresenter().enableUserDebugSettings();
    }

    /**
     * The reference is kept after dismissal, so later show calls dismiss it again harmlessly.
     */
    private void dismissVisibleDialog() {
        if (null != _dialog && _dialog.isShowing()) {
            _dialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // Closing a visible popup before destruction keeps it from outliving the fragment.
        dismissVisibleDialog();

        super.onDestroy();
    }
}
