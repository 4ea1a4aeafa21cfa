/*
 * Hosts the email-verification child screens in a container. It wires AccountPresenter's live data
 * to observers once both the presenter and the view exist, and then pushes a CheckInbox child
 * built from the incoming extras. It also shows a non-cancelable progress dialog, a one-button
 * error dialog and a support email intent. The alertDialog field is shared with
 * ActionClickListener, which dismisses it, and DialogDismissHandler, which nulls it.
 * isTransitionRunning decides whether leaving finishes the activity or only clears the presenter's
 * back stack.
 */
package app.verify;

import com.cyteria.ixlanor.ai.plumbing.presentation.MainActivity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;

import com.cyteria.ixlanor.ai.plumbing.R;

import app.auth.ui.AccountPresenter;
import app.auth.ui.AccountPresenter.PresenterView;
import app.auth.ui.AccountVerifiedFragment;
import app.auth.ui.AccountVerifiedFragment.AccountVerifiedListener;
import app.auth.ui.CheckInboxFragment;
import app.auth.ui.CheckInboxFragment.CheckInboxListener;
import app.auth.ui.EmailMatchState;
import app.base.BaseFragment;
import app.base.BaseMvpFragment;

import purchase.dialog.DeferredAction;

/**
 * Acts as the presenter's view and as the listener for the CheckInbox and AccountVerified
 * children.
 */
public class VerifyEmailFragment extends BaseMvpFragment<AccountPresenter> implements PresenterView, CheckInboxListener, AccountVerifiedListener {
    public static final int DEFAULT_STATE = 0;
    public ProgressDialog progressDialog;
    public FrameLayout container;
    /**
     * Holds at most one error dialog that this fragment is tracking; it is null once that dialog
     * has been dismissed.
     */
    public Dialog alertDialog;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Covers a presenter that attached before this point; setPresenter covers one that
        // attaches after the view exists.
        if (this.presenter != null) {
            setupObservers();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_verify_email, container, false);
        this.container = (FrameLayout) root.findViewById(R.id.container);
        return root;
    }

    @Override
    public void setPresenter(AccountPresenter presenter) {
        super.setPresenter(presenter);
        if (getView() != null) {
            setupObservers();
        }
    }

    public void setupObservers() {
        // Observers are bound to the view lifecycle and are removed when the view is destroyed.
        // The tags 0 to 3 tell the sources apart inside the one observer class.
        presenter.getVerifyState().observe(getViewLifecycleOwner(), new EmailVerificationObserver(this, 3));
        presenter.getTermsState().observe(getViewLifecycleOwner(), new EmailVerificationObserver(this, 0));
        presenter.getConnectionState().observe(getViewLifecycleOwner(), new EmailVerificationObserver(this, 2));
        presenter.getLoginState().observe(getViewLifecycleOwner(), new EmailVerificationObserver(this, 1));
        // Only with extras does the fragment track the error, send the reset email and push the
        // CheckInbox child.
        if (this.extras != null) {
            String email = this.extras.getString("EXTRA_EMAIL");
            presenter.trackError(email);
            presenter.sendResetEmail(this.extras.getString("EXTRA_ORIGIN"));
            Bundle emailBundle = new Bundle();
            emailBundle.putString("EXTRA_EMAIL", email);
            // Only the email is passed to the child, and not the whole extras bundle.
            CheckInboxFragment fragment = (CheckInboxFragment) getOrCreateChildFragment(emailBundle, CheckInboxFragment.class);
            fragment.listener = this;
            fragment.type = presenter.getEmail();
            // The same getEmail value becomes the child's type and picks the screen name: "Signup"
            // selects the create-account name, and anything else, null included, selects the
            // sign-in name.
            String screenName = "Signup".equals(presenter.getEmail()) ? getString(R.string.screen_name_create_account_verify) : getString(R.string.screen_name_sign_in_verify);
            presenter.trackScreen(screenName);
            String mLink = this.extras.getString("EXTRA_EMAIL_LINK");
            if (mLink != null) {
                // With a link, the progress dialog goes up at once and DeferredAction is posted to
                // the container, so it runs later on the main thread instead of inside this call.
                showProgressDialog();
                container.post(new DeferredAction(this, 2));
            }
        }
    }

    public void showErrorDialog(String message) {
        if (this.alertDialog != null) {
            // The old listener is removed before the dismiss, so the old dialog's handler cannot
            // null the field after it points at the new dialog.
            this.alertDialog.setOnDismissListener(null);
            this.alertDialog.dismiss();
        }
        this.alertDialog = new Dialog(getActivity());
        this.alertDialog.setOnDismissListener(new DialogDismissHandler(this, 2));
        View mAlertLayout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_alert_custom2, null);
        this.alertDialog.setContentView(mAlertLayout);
        mAlertLayout.findViewById(R.id.title).setVisibility(View.GONE);
        ((TextView) mAlertLayout.findViewById(R.id.text)).setText(message);
        Button button = mAlertLayout.findViewById(R.id.btnRight);
        button.setText(R.string.ok);
        // Code 4 reaches the default branch in ActionClickListener, which only dismisses the
        // dialog.
        button.setOnClickListener(new ActionClickListener(this, 4));
        this.alertDialog.show();
    }

    @Override
    public boolean isTransitionRunning() {
        // For example, the stack [CheckInbox, AccountVerified] gives index 1 with a matching name,
        // so the activity finishes and true is returned. An empty stack gives -1, so the
        // presenter's stack is cleared and false is returned.
        int lastIndex = getChildFragmentManager().getBackStackEntryCount() - 1;
        // Leaving after the account was verified finishes the screen with result code 32.
        if (lastIndex >= 0 && AccountVerifiedFragment.class.getCanonicalName().equals(getChildFragmentManager().getBackStackEntryAt(lastIndex).getName())) {
            getActivity().setResult(MainActivity.RESULT_INTRO_BACK);
            getActivity().finish();
            return true;
        }
        this.presenter.clearBackStack();
        return false;
    }

    public void showProgressDialog() {
        // A new dialog replaces the field on each call.
        this.progressDialog = new ProgressDialog(getActivity());
        this.progressDialog.setTitle(null);
        this.progressDialog.setMessage(getString(R.string.loading_please_wait));
        // Neither the back key nor an outside touch can close it.
        this.progressDialog.setCancelable(false);
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.progressDialog.show();
    }

    @Override
    public String getAppVersionName() {
        try {
            // Any failure, a missing activity included, is printed and gives an empty string.
            return getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public String getAppVersionCode() {
        try {
            // The integer versionCode is turned into text by concatenation; failures give an empty
            // string as in getAppVersionName.
            return getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode + "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public String getSupportDescription() {
        return getString(R.string.support_problem_description_cannot_sign_in);
    }

    @Override
    public void sendSupportEmail(String message) {
        // SENDTO with a bare mailto: URI limits the choice to email apps.
        Intent intent = new Intent("android.intent.action.SENDTO");
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra("android.intent.extra.EMAIL", new String[]{getString(R.string.email_address_support)});
        intent.putExtra("android.intent.extra.SUBJECT", getString(R.string.support_title_login));
        intent.putExtra("android.intent.extra.TEXT", message);
        // If no app can take the intent, nothing is started and the call does nothing.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    @Override
    public LiveData<EmailMatchState> getSessionState() {
        // Delegates to the presenter, which must already be attached.
        return this.presenter.getSessionState();
    }

    /**
     * Reuses the child fragment tagged with the class's canonical name, or creates one, then shows
     * it in the container. Returns null only when reflection cannot create the fragment.
     */
    public BaseFragment getOrCreateChildFragment(Bundle extras, Class clazz) {
        BaseFragment localFragment = null;
        try {
            localFragment = (BaseFragment) getChildFragmentManager().findFragmentByTag(clazz.getCanonicalName());
            // A fragment that is being removed is dropped, so a fresh instance is built.
            if (localFragment != null && localFragment.isRemoving()) {
                localFragment = null;
            }
            if (localFragment == null) {
                try {
                    // Class.newInstance needs a public no-argument constructor.
                    localFragment = (BaseFragment) clazz.newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
            try {
                // The extras are replaced even on a reused fragment.
                localFragment.extras = extras;
                FragmentManager childFragmentManager = getChildFragmentManager();
                FragmentTransaction ts = childFragmentManager.beginTransaction();
                ts.setTransition(FragmentTransaction.TRANSIT_NONE);
                // Only push the fragment when it is not already on top of the back stack.
                if (getChildFragmentManager().getBackStackEntryCount() <= 0 || !getChildFragmentManager().getBackStackEntryAt(getChildFragmentManager().getBackStackEntryCount() - 1).getName().equals(localFragment.getClass().getCanonicalName())) {
                    ts.replace(R.id.container, localFragment, localFragment.getClass().getCanonicalName());
                    ts.addToBackStack(localFragment.getClass().getCanonicalName());
                }
                // The transaction is committed even when nothing was added, such as a request for
                // CheckInbox while it is already on top. Allowing state loss lets the commit go
                // through after state has been saved.
                ts.commitAllowingStateLoss();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } catch (Exception e3) {
            // The fragment found or built before the failure is still returned.
            e3.printStackTrace();
        }
        return localFragment;
    }
}
