/*
 * Shows the support summary as a full-screen dialog fragment: the problem text, a collapsible list
 * of device details, a send button and, for registered users, their email with a change button.
 * onClick toggles the list, forwards send to the presenter, or opens the change-email popup, while
 * the presenter reports back through the SummaryView methods. Popups for sending, failure, email
 * update and confirmation share currentDialog, and each new one dismisses the one before.
 * showSentDialogOnResume, armed by a send click before setEmailSent, shows the confirmation popup
 * at the next resume unless a failure clears it first.
 */
package app.support;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import app.base.BaseMvpDialogFragment;
import app.playservices.PlayServicesCancelListener;
import app.playservices.PlayServicesChecker;
import app.playservices.PlayServicesResolveListener;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.textfield.TextInputLayout;
import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.FullScreenDialog;
import com.cyteria.ixlanor.ai.plumbing.user.UserService;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class SupportSummaryFragment extends BaseMvpDialogFragment<SummaryContract> implements SummaryContract.SummaryView, View.OnClickListener, Observer {
    public static final int ZERO_CODE = 0;
    /**
     * The one popup this screen manages; onDismiss of the fragment closes it and sets it to null,
     * so every use checks for null.
     */
    public Dialog currentDialog;
    public TextView problemText;
    public ListView infoList;
    public View sendButton;
    /**
     * Once set, later send clicks stop arming the confirmation popup.
     */
    public boolean emailSent;

    public View moreLessButton;
    public View moreLessView;
    public TextView moreLessText;
    public View expandIndicator;
    /**
     * Bottom padding for the collapsed list, measured once after the first layout and restored on
     * each collapse.
     */
    public int collapsedPadding;

    public View changeEmailButton;
    public View registeredEmailLayout;
    public TextView userEmailText;

    /**
     * Armed on send while no email is marked sent; onResume consumes it and showSendingFailed
     * clears it.
     */
    public boolean showSentDialogOnResume = false;

    /**
     * true installs NoOpTouchListener so the list scrolls; false installs MoveTouchListener so
     * drags are swallowed, as in the collapsed state.
     */
    public static void setTouchPassthrough(final ListView list, final boolean enable) {
        if (!enable) {
            list.setOnTouchListener(new MoveTouchListener());
        } else {
            list.setOnTouchListener(new NoOpTouchListener());
        }
    }

    public void bindPresenter(SupportEmailPresenter summaryPresenter) {
        setPresenter(summaryPresenter);
        // Without a view the user state isn't observed here; the fragment itself is both lifecycle
        // owner and observer.
        if (getView() != null) {
            summaryPresenter.userLiveData.observe(this, this);
        }
    }

    @Override
    public boolean checkPlayServices() {
        PlayServicesChecker checker = new PlayServicesChecker();
        FragmentActivity activity = getActivity();
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int resultCode = availability.isGooglePlayServicesAvailable(activity);
        checker.resultCode = resultCode;
        // isGooglePlayServicesAvailable returns 0, ConnectionResult.SUCCESS, when services are
        // usable; any other code is an error.
        boolean available = resultCode == 0;
        if (!available) {
            // 9000 is the request code for the resolution activity
            checker.resolutionIntent = availability.getErrorResolutionPendingIntent(activity, resultCode, 9000);
        }
        if (!available) {
            FragmentActivity dialogActivity = getActivity();
            // Resolvable errors get an update button backed by the resolution intent, others only
            // an OK button; either way false is returned.
            if (GoogleApiAvailability.getInstance().isUserResolvableError(checker.resultCode)) {
                PlayServicesChecker.showDialog(dialogActivity,
                        new PlayServicesResolveListener(checker, dialogActivity, R.string.play_services_outdated_support_title,
                        R.string.play_services_outdated_support_msg, null), R.string.update,
                        R.string.play_services_outdated_support_title, R.string.play_services_outdated_support_msg);
            } else {
                PlayServicesChecker.showDialog(dialogActivity, new PlayServicesCancelListener(null), R.string.ok,
                        R.string.play_services_outdated_support_title, R.string.play_services_outdated_support_msg);
            }
        }
        return available;
    }

    @Override
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        // No active network gives null, which counts as offline; so does a network that is present
        // but not connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public String getProblemText() {
        String problem = problemText.getText().toString();
        // An empty calling screen returns the text unchanged; otherwise a title is prefixed, so
        // 'AmazonIncompleteSetupCalibrationDialog' with 'No flow' yields the incomplete-setup
        // title, ': ', then 'No flow'.
        if (!presenter.getCallingScreen().isEmpty()) {
            switch (presenter.getCallingScreen()) {
                case "AmazonAfterCalibrationDialog":
                    problem = getString(R.string.amazon_after_calib_support_title) + ": " + problem;
                    break;
                case "AmazonIncompleteSetupCalibrationDialog":
                    problem = getString(R.string.amazon_incomplete_support_title) + ": " + problem;
                    break;
                // Any other non-empty name, the welcome screen included, gets the welcome title.
                default:
                    problem = getString(R.string.amazon_welcome_support_title) + ": " + problem;
                    break;
            }
        }
        return problem;
    }

    @Override
    public void setProblemText(String text) {
        problemText.setText(text);
    }

    @Override
    public void setInfoList(LinkedHashMap<String, String> data) {
        // The adapter set in onCreateView must be in place, so this runs only after the view
        // exists.
        EntryListAdapter entryListAdapter = ((EntryListAdapter) infoList.getAdapter());
        // A fresh list replaces old rows; LinkedHashMap keeps insertion order, so rows appear in
        // the order the map was filled.
        entryListAdapter.items = new ArrayList<>();
        entryListAdapter.items.addAll(data.entrySet());
        entryListAdapter.notifyDataSetChanged();
    }

    @Override
    public void showSendingEmail() {

        if (currentDialog != null) {
            currentDialog.dismiss();
        }
        currentDialog = createProgressDialog(R.layout.sending_email_progress, true);
        currentDialog.show();
    }

    @Override
    public void setEmailSent() {
        emailSent = true;
    }

    @Override
    public void showSendingFailed() {
        // Posted through the send button so the popup work runs on the main thread, whichever
        // thread reports the failure.
        sendButton.post(new Runnable() {
            @Override
            public void run() {
                if (currentDialog != null) {
                    currentDialog.dismiss();
                }
                currentDialog = createProgressDialog(R.layout.sending_failed, true);
                TextView subMsgView = (TextView) currentDialog.findViewById(R.id.fail_sub_msg);
                // The layout's own sub-message is kept when online; only the offline case
                // overrides it.
                if (!isOnline()) {
                    subMsgView.setText(getResources().getString(R.string.youre_offline));
                }
                currentDialog.show();
                // After 3000 ms whatever popup is then current is closed if showing, not
                // necessarily this one.
                sendButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialogIfShowing();
                    }
                }, 3000);
                // Clearing the flag stops onResume from showing the confirmation popup after a
                // failed send.
                showSentDialogOnResume = false;
            }
        });
    }

    @Override
    public void showEmailRecentlySent() {
        // Built as a separate AlertDialog, not stored in currentDialog, so dismissDialog and
        // onDestroy leave it alone.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.email_recently_sent);
        builder.setMessage(R.string.email_recently_sent_text);
        // Not cancelable: back or outside taps don't close it; only yes or no does.
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                presenter.confirmResend();
                dialog.dismiss();

            }
        });
        builder.setNegativeButton(getString(R.string.no), new DismissOnClickListener());
        builder.show();
    }

    @Override
    public void dismissDialog() {
        // Checked again inside the post because onDismiss may null the field before the runnable
        // runs.
        if (currentDialog != null) {
            sendButton.post(new Runnable() {
                @Override
                public void run() {
                    if (currentDialog != null) {
                        currentDialog.dismiss();
                    }
                }
            });
        }
    }

    public void toggleExpanded() {
        int rotation;
        // State is read from the label: text equal to the 'more' string, ignoring case, means
        // collapsed, so this call expands.
        if (moreLessText.getText().toString().equalsIgnoreCase(getResources().getString(R.string.more))) {
            moreLessView.setPadding(0, 0, 0, 0);
            moreLessText.setText(R.string.less);
            rotation = 180;
            setTouchPassthrough(infoList, true);
        } else {
            moreLessView.setPadding(0, 0, 0, collapsedPadding);
            moreLessText.setText(R.string.more);
            rotation = 0;
            setTouchPassthrough(infoList, false);
            // Returning to the top keeps the first rows visible above the restored padding.
            infoList.smoothScrollToPosition(0);
        }
        // The indicator may be absent from the layout; it rotates to 180 degrees when expanded and
        // back to 0.
        if (expandIndicator != null) {
            expandIndicator.animate().rotation(rotation).setDuration(300).start();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.more_less_button) {
            toggleExpanded();

        } else if (id == R.id.more_less_button_summary) {
            toggleExpanded();

        } else if (id == R.id.send) {
            // Arm only while no email is marked sent; the presenter is told either way.
            if (!emailSent) {
                showSentDialogOnResume = true;
            }
            presenter.onSendClicked();

        } else if (id == R.id.change_email_button) {
            if (currentDialog != null) {
                currentDialog.dismiss();
            }
            currentDialog = createProgressDialog(R.layout.change_email_dialog_new, true);
            TextInputLayout emailWrapper = (TextInputLayout) currentDialog.findViewById(R.id.textInputLayoutEmail);
            TextInputLayout emailRepeatWrapper = (TextInputLayout) currentDialog.findViewById(R.id.textInputLayoutRepeatEmail);
            EditText regEmail = (EditText) currentDialog.findViewById(R.id.editTextRegEmail);
            EditText repeatEmail = (EditText) currentDialog.findViewById(R.id.editTextRegRepeatEmail);
            View cancelView = currentDialog.findViewById(R.id.cancel);
            View update = currentDialog.findViewById(R.id.update);

            cancelView.setOnClickListener(new CancelDialogListener(this));
            // Both email fields and their wrappers go to UpdateEmailListener, which validates them
            // before the presenter is asked to update.
            update.setOnClickListener(new UpdateEmailListener(this, regEmail, repeatEmail, emailWrapper, emailRepeatWrapper));
            currentDialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume; the flag is cleared right after, so the confirmation shows once per
        // armed send.
        if (this.showSentDialogOnResume) {
            if (currentDialog != null) {
                currentDialog.dismiss();
            }
            // handleSize false lets the height wrap the content, while the width stays at 91% of
            // the window.
            currentDialog = createProgressDialog(R.layout.not_registered_email_sent_dialog, false);
            View exitView = currentDialog.findViewById(R.id.exit);
            View closeView = currentDialog.findViewById(R.id.close);
            exitView.setOnClickListener(new ExitClickListener(this));
            closeView.setOnClickListener(new CloseClickListener(this));
            currentDialog.show();
            showSentDialogOnResume = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(0, R.style.NoTitleFullScreenDialog);
        // A presenter set later, as through bindPresenter, isn't observed for email-update state
        // here.
        if (presenter != null) {
            presenter.getEmailUpdateState().observe(this, this);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // the content
        final Dialog dialog = new FullScreenDialog(getActivity());

        // set the background
        Drawable background = new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.error_screen_background_black));
        // Alpha 250 of 255 leaves the black background nearly opaque.
        background.setAlpha(250);

        dialog.getWindow().setBackgroundDrawable(background);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_support_summary, container, false);
        infoList = (ListView) root.findViewById(R.id.info_list_summary);
        sendButton = root.findViewById(R.id.send);
        sendButton.setEnabled(true);
        sendButton.setOnClickListener(this);

        moreLessView = root.findViewById(R.id.more_less_view_summary);
        moreLessText = (TextView) root.findViewById(R.id.more_less_text_summary);
        moreLessButton = root.findViewById(R.id.more_less_button_summary);
        moreLessButton.setOnClickListener(this);
        expandIndicator = root.findViewById(R.id.expand_indicator_summary);

        changeEmailButton = root.findViewById(R.id.change_email_button);
        changeEmailButton.setOnClickListener(this);
        registeredEmailLayout = root.findViewById(R.id.registered_user_email_layout);

        userEmailText = (TextView) root.findViewById(R.id.user_email);
        problemText = (TextView) root.findViewById(R.id.problem_description_summary);

        EntryListAdapter items = new EntryListAdapter();
        // The list starts collapsed, so drag scrolling is blocked until expanded.
        setTouchPassthrough(infoList, false);
        infoList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int lastIdx = SupportSummaryFragment.this.infoList.getLastVisiblePosition();
                // -1 means no row is laid out yet; the listener stays to retry on the next pass.
                if (lastIdx < 0)
                    return;
                // Removed once rows exist so the measurement happens only once.
                infoList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int[] loc = new int[2];

                moreLessView.getLocationInWindow(loc);

                int availableTop = loc[1];
                Rect rect = new Rect();

                // collapse the list to at most its first three visible rows
                int scanIndex = Math.min(lastIdx, 2);
                View rowView = infoList.getChildAt(scanIndex);
                // getChildAt counts on-screen children while lastIdx is an adapter position; they
                // coincide while the first visible position is 0. If a child is missing, lower
                // indices are tried down to 0.
                while (rowView == null && scanIndex > 0) {
                    scanIndex--;
                    rowView = infoList.getChildAt(scanIndex);
                }
                if (rowView != null) {
                    rowView.getGlobalVisibleRect(rect);
                    int availableBottom = rect.bottom;
                    // For example, a more/less view top at 900 px and a third row bottom at 700 px
                    // give 200 px of bottom padding.
                    collapsedPadding = availableTop - availableBottom;
                    moreLessView.setPadding(0, 0, 0, collapsedPadding);
                }
            }
        });
        infoList.setAdapter(items);

        return root;
    }

    @Override
    public void onDestroy() {
        // A popup still showing when the activity goes away would leak its window, so it is closed
        // first.
        dismissDialogIfShowing();
        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Closing the fragment takes its popup with it, and the null field makes pending dismiss
        // posts do nothing.
        if (this.currentDialog != null) {
            this.currentDialog.dismiss();
            this.currentDialog = null;
        }
        super.onDismiss(dialog);
    }

    @Override
    public void showEmailUpdateProgress() {
        if (currentDialog != null) {
            currentDialog.dismiss();
        }
        currentDialog = createProgressDialog(R.layout.email_update_progress, true);
        currentDialog.show();
    }

    @Override
    public void showEmailUpdateSucceeded() {
        if (currentDialog != null) {
            currentDialog.dismiss();
        }
        currentDialog = createProgressDialog(R.layout.email_update_succeeded, true);
        currentDialog.show();
        // After 3000 ms the then-current popup is closed if showing.
        sendButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissDialogIfShowing();
            }
        }, 3000);
    }

    @Override
    public void showEmailUpdateFailed() {
        if (currentDialog != null) {
            currentDialog.dismiss();
        }
        currentDialog = createProgressDialog(R.layout.email_update_failed, true);
        currentDialog.show();
        // Same 3000 ms auto-close as the success popup.
        sendButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissDialogIfShowing();
            }
        }, 3000);
    }

    @Override
    public void setEmailText(String email) {
        userEmailText.setText(email);
    }

    @Override
    public void showRegisteredEmail() {
        changeEmailButton.setVisibility(View.VISIBLE);
        registeredEmailLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a not-cancelable, untitled popup sized from the activity window: width 91%, height
     * 52% when handleSize, else wrap content. A 1080 x 1920 window gives 982 x 998; before that
     * window is laid out its size is 0, which would give a 0-wide popup.
     */
    public Dialog createProgressDialog(int resId, boolean handleSize) {
        // the content
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View customView = getActivity().getLayoutInflater().inflate(resId, null);

        int uisHorz = getActivity().getWindow().getDecorView().getWidth();
        int uiSVer = getActivity().getWindow().getDecorView().getHeight();

        int width = (int) (uisHorz * 0.91F);
        int height = handleSize ? (int) (uiSVer * 0.52F) :
                android.app.ActionBar.LayoutParams.WRAP_CONTENT;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);

        dialog.setContentView(customView, params);

        // Squares the layout's circular progress bar, if it has one, after layout.
        customView.getViewTreeObserver().addOnGlobalLayoutListener(new ProgressBarSizer(customView));
        // Not cancelable, so only code closes these popups: the auto-close timers and click
        // listeners.
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Leaves currentDialog set, so a later show method dismisses it again, which does nothing on a
     * closed dialog.
     */
    public void dismissDialogIfShowing() {
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
    }

    @Override
    public void onChanged(Object obj) {
        // Values from both observed sources land here and are cast to UserState; null or an
        // unregistered state changes nothing.
        UserService.UserState userState = (UserService.UserState) obj;
        // A registered user's reply address is shown, with the button to change it; it follows
        // each email update.
        if (userState != null && userState.hasRegistration()) {
            setEmailText(userState.registrationInfo.getEmail());
            showRegisteredEmail();
        }
    }
}
