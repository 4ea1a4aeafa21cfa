/*
 * Hosts the email and password steps of account sign-in as child fragments in R.id.container, with
 * a header that shows either a per-step icon or a text gradient. observeState wires three
 * presenter LiveData streams to LoginObserver instances in modes 0, 2 and 1, then shows the email
 * step; it needs both a presenter and a view, so whichever of onActivityCreated and setPresenter
 * comes last calls it. The dialog field holds at most one alert at a time and is cleared by
 * DismissClearListener on dismiss, while progressDialog is shown by signInWithPassword and closed
 * by LoginObserver when a result arrives.
 */
package app.auth.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;

import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.intro.registration.EmailValidationFragment.EmailValidationListener;

import java.util.HashMap;

import app.base.BaseFragment;
import app.base.BaseMvpFragment;
import app.listeners.BrowserLauncher;

public class CreateAccountFragment extends BaseMvpFragment<AccountPresenter> implements AccountPresenter.PresenterView, EnterEmailFragment.EnterEmailListener, EnterPasswordFragment.Host, EmailResultProvider, PasswordErrorProvider, EmailValidationListener, View.OnClickListener {


    public View textGradientView;
    public ImageView gradientImage;
    public Dialog dialog;

    public HashMap<String, Integer> fragmentIcons;

    public ProgressDialog progressDialog;
    public View supportView;
    public View privacyPolicyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_account, container, false);
        gradientImage = view.findViewById(R.id.imgGradient);
        textGradientView = view.findViewById(R.id.textGradient);
        privacyPolicyView = view.findViewById(R.id.privacyPolicy);
        supportView = view.findViewById(R.id.support);
        // Posted so it runs after the first layout pass, when HeightFitTask mode 0 can read the
        // visible height and pin mainLayout to it.
        view.post(new HeightFitTask(0, view));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        privacyPolicyView.setOnClickListener(this);
        supportView.setOnClickListener(this);

        // Header icon per child fragment; -1 shows the text gradient instead
        fragmentIcons = new HashMap<>();
        // Keys are canonical class names, the same strings used as child tags and back stack
        // names, so a back stack entry's name can look up its icon.
        fragmentIcons.put(EnterEmailFragment.class.getCanonicalName(), -1);
        fragmentIcons.put(EnterPasswordFragment.class.getCanonicalName(), R.drawable.ic_password);

        String termsText = getString(R.string.have_an_account);
        String termsLinkText = getString(R.string.have_an_account_span);

        SpannableString spannableString = new SpannableString(termsText);
        UnderlinedClickSpan clickableSpan = new UnderlinedClickSpan(this);
        // The span runs from the first occurrence of the link text to the end of the full string,
        // so the link text must appear in it; otherwise indexOf returns -1 and setSpan rejects the
        // range.
        spannableString.setSpan(clickableSpan, termsText.indexOf(termsLinkText), termsText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Shown under the steps; taps reach the span only through LinkMovementMethod.
        TextView haveAccountView = getView().findViewById(R.id.haveAccount);
        haveAccountView.setText(spannableString);
        haveAccountView.setMovementMethod(LinkMovementMethod.getInstance());

        if (presenter!=null) {
            observeState();
        }
    }

    @Override
    public void
    setPresenter(AccountPresenter presenter) {
        super.setPresenter(presenter);
        if (getView()!=null) {
            observeState();
        }
    }

    @Override
    public boolean isTransitionRunning() {
        FragmentManager childFragmentManager = getChildFragmentManager();
        if (childFragmentManager.getBackStackEntryCount() > 1) {
            if (childFragmentManager.getBackStackEntryCount() == 2) {
                presenter.clearBackStack();
            }
            childFragmentManager.popBackStackImmediate();
            int count = childFragmentManager.getBackStackEntryCount();
            if (count > 0) {
                // The Integer from fragmentIcons is unboxed, so every back stack name must be a
                // key of that map.
                showIcon(fragmentIcons.get(childFragmentManager.getBackStackEntryAt(count - 1).getName()));
            }
            // After the pop at least one entry remains, since the count was above one, so this
            // index is valid.
            FragmentManager.BackStackEntry entry = childFragmentManager.getBackStackEntryAt(childFragmentManager.getBackStackEntryCount() - 1);
            presenter.trackScreen(entry.getName());
            return true;
        }
        return false;
    }

    public void observeState() {
        // Observers are bound to the view lifecycle, so they stop with the view. The mode given to
        // each LoginObserver must match the value type of its stream: 0 for user state, 2 for
        // EmailResult, 1 for PasswordError.
        presenter.getConnectionState().observe(getViewLifecycleOwner(), new LoginObserver(this, 0));

        LoginObserver entered = new LoginObserver(this, 2);
        presenter.getLoginState().observe(getViewLifecycleOwner(), entered);

        LoginObserver emailSentObserver = new LoginObserver(this, 1);
        presenter.getAuthStateSource().observe(getViewLifecycleOwner(), emailSentObserver);

        EnterEmailFragment enterEmailFragment = (EnterEmailFragment) showChildFragment(EnterEmailFragment.class);
        // The listener is set on the instance showChildFragment returns, which may be a reused
        // fragment found by tag.
        enterEmailFragment.listener = this;

    }

    /**
     * Shows a step by class: it tracks the screen, reuses the fragment under its tag unless it is
     * being removed, clears its extras and replaces the container with it. Exceptions are printed
     * and swallowed, and the header icon is updated whether or not a transaction was added.
     */
    public BaseFragment showChildFragment(Class<?> clazz) {
        presenter.trackScreen(clazz.getCanonicalName());
        BaseFragment fragment = null;
        try {
            fragment = (BaseFragment) getChildFragmentManager().findFragmentByTag(clazz.getCanonicalName());
            if (fragment==null || fragment.isRemoving()) {
                fragment = (BaseFragment) clazz.newInstance();
            }
            fragment.extras = null;
            FragmentManager manager = this.getChildFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
            // Adds only when the top back stack entry has a different name, so showing the current
            // step again does not stack a duplicate.
            if (getChildFragmentManager().getBackStackEntryCount() <= 0 || !getChildFragmentManager().getBackStackEntryAt(getChildFragmentManager().getBackStackEntryCount() - 1).getName().equals(fragment.getClass().getCanonicalName())) {
                transaction.replace(R.id.container, fragment, fragment.getClass().getCanonicalName());
                transaction.addToBackStack(fragment.getClass().getCanonicalName());
            }
            // commitAllowingStateLoss lets this run after the host's state is saved without
            // throwing.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        showIcon(fragmentIcons.get(clazz.getCanonicalName()));
        return fragment;
    }
   /**
    * -1 is the sentinel for the text header; any other value is a drawable id.
    */
   public void showIcon(int resource) {
       if (resource == -1) {
           gradientImage.setVisibility(View.GONE);
           textGradientView.setVisibility(View.VISIBLE);
       } else {
           textGradientView.setVisibility(View.GONE);
           gradientImage.setVisibility(View.VISIBLE);
           gradientImage.setImageResource(resource);
       }
   }



    /**
     * Only one alert is kept in dialog: an open one is dismissed before a new one is built, and
     * DismissClearListener sets the field back to null once this one closes.
     */
    public void showErrorDialog(String message) {
        if (dialog !=null) {
            dialog.dismiss();
        }
        dialog = new Dialog(getActivity());
        dialog.setOnDismissListener(new DismissClearListener(this, 0));
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_alert_custom2, null);
        dialog.setContentView(dialogView);
        dialogView.findViewById(R.id.title).setVisibility(View.GONE);
        ((TextView) dialogView.findViewById(R.id.text)).setText(message);
       Button btnRight = dialogView.findViewById(R.id.btnRight);
       btnRight.setText(R.string.ok);
       btnRight.setOnClickListener(new DialogDismissClickListener(this, 0));

       dialog.show();

    }

    @Override
    public String getAppVersionName() {
        // Returns an empty string when the package info cannot be read.
        String version = "";
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            version = pInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }
    @Override
    public String getAppVersionCode() {
        // versionCode is an int, concatenated into a String; empty on failure.
        String version = "";
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            version = pInfo.versionCode+"";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }
    @Override
    public String getSupportDescription() {
        return getString(R.string.support_problem_description_cannot_sign_in);
    }

    /**
     * Opens the user's installed email client for the purposes of sending an email to support department.
     * @param description Description of the user's issue.
     */
    @Override
    public void sendSupportEmail(String description) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        // ACTION_SENDTO with a mailto: URI limits handlers to email apps; when none resolves,
        // nothing is started and no error is shown.
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { getString(R.string.email_address_support) });
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.support_title_login));
        emailIntent.putExtra(Intent.EXTRA_TEXT, description);
        if (emailIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(emailIntent);
        }
    }

    @Override
    public LiveData<EmailMatchState> getSessionState() {
        return presenter.getSessionState();
    }

    @Override
    public void onRetryClicked() {
        presenter.onRetry();
    }

    @Override
    public LiveData<EmailResult> getLoginState() {
        return presenter.getLoginState();
    }

    @Override
    public void onEmailChanged(String email) {
        presenter.onEmailEntered(email);
    }

    @Override
    public LiveData<PasswordError> getPasswordErrorState() {
        return presenter.getAuthStateSource();
    }

    public void signInWithPassword(String password) {
        // A null password, sent from the password step's onPause, shows no progress dialog but is
        // still passed to the presenter. The dialog cannot be cancelled by the user; LoginObserver
        // dismisses it when a result arrives.
        if (password!=null) {
            String loading = getString(R.string.loading_please_wait);
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle(null);
            progressDialog.setMessage(loading);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
        presenter.signInWithPassword(password);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.support: {
                presenter.onSupportClicked();
                break;
            }
            case R.id.privacyPolicy: {
                BrowserLauncher.openUrl(getActivity(), getString(R.string.registration_advanced_url));
                break;
            }
        }
    }

}
