/*
 * Hosts the sign-in flow. Email and password pages are swapped into a container as child
 * fragments, and a header image changes with the page. Each child's back-stack name, tag and icon
 * key is its class's canonical name. The presenter can arrive before or after the view, so
 * bindObservers runs from whichever of onActivityCreated or setPresenter comes second. It observes
 * the presenter's LiveData and opens the first page. The fragment also handles back navigation
 * through the child back stack, progress and alert dialogs, a privacy-policy link, and a support
 * email.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.signin;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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

import java.util.HashMap;

import app.auth.ui.EmailResult;
import app.auth.ui.EmailResultProvider;
import app.auth.ui.HeightFitTask;
import app.auth.ui.PasswordError;
import app.auth.ui.PasswordErrorProvider;
import app.base.BaseFragment;
import app.base.BaseMvpFragment;
import app.listeners.BrowserLauncher;
import signin.ButtonClickListener;
import signin.DialogDismissListener;
import signin.SignInObserver;

public class SignInFragment extends BaseMvpFragment<SignInContract> implements SignInContract.SignInView, EmailResultProvider, EnterEmailFragment.EmailEntryListener, EnterPasswordFragment.PasswordEntryListener, PasswordErrorProvider, View.OnClickListener {
    public View supportButton;
    public View privacyPolicyButton;
    public ProgressDialog progressDialog;

    public ImageView gradientImage;
    /**
     * Maps a child page's canonical class name to its header drawable; showChildFragment and back
     * navigation unbox the value, so every page shown must have an entry.
     */
    public HashMap pageIcons;
    public Dialog alertDialog;
    /**
     * The observers are kept in fields; the login-status observer is not kept.
     */
    public SignInObserver accountObserver;
    public SignInObserver passwordObserver;
    public SignInObserver resetObserver;

    public SignInFragment() {
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        supportButton.setOnClickListener(this);
        privacyPolicyButton.setOnClickListener(this);

        // Filled before bindObservers runs below, because opening the first page looks up its icon
        // here.
        pageIcons = new HashMap();
        pageIcons.put(EnterEmailFragment.class.getCanonicalName(), R.drawable.ic_account_verified);
        pageIcons.put(EnterPasswordFragment.class.getCanonicalName(), R.drawable.ic_password);

        // If the presenter is not set yet, setPresenter binds later because the view then exists.
        if (presenter != null)
            bindObservers();
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.privacyPolicy:
            BrowserLauncher.openUrl(getActivity(), getString(R.string.registration_advanced_url));
            break;

            case R.id.support:
            presenter.contactSupport();
            break;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_signin_pager, container, false);

        gradientImage = (ImageView) root.findViewById(R.id.imgGradient);
        supportButton = root.findViewById(R.id.support);
        privacyPolicyButton = root.findViewById(R.id.privacyPolicy);
        // Posted so the task runs on the UI thread after the view has been attached.
        root.post(new HeightFitTask(2, root));

        return root;
    }

    /**
     * Subscribes observers tied to the view lifecycle, so they stop when the view is destroyed,
     * then opens the email page. A password reset opens the password page on top of it.
     */
    public final void bindObservers() {
        presenter.getLoginStatus().observe(getViewLifecycleOwner(), new SignInObserver(this, 0));

        accountObserver = new SignInObserver(this, 2);
        presenter.getEmailState().observe(getViewLifecycleOwner(), accountObserver);
        passwordObserver = new SignInObserver(this, 3);
        presenter.getLoginResult().observe(getViewLifecycleOwner(), passwordObserver);
        resetObserver = new SignInObserver(this, 1);
        presenter.getResetResult().observe(getViewLifecycleOwner(), resetObserver);

        Bundle bundle = new Bundle();
        // A carried-over email address is passed to the email page, which prefills its field from
        // it.
        if (extras != null && extras.containsKey("EMAIL_ADDRESS")) {
            bundle.putString("EMAIL_ADDRESS", this.extras.getString("EMAIL_ADDRESS"));
        }
        EnterEmailFragment emailFragment = (EnterEmailFragment) showChildFragment(bundle, EnterEmailFragment.class);
        // The child calls back through this field, so it is set right after the page is shown.
        emailFragment.listener = this;

        if (extras != null && extras.getBoolean("FROM_RESET_PASSWORD")) {
            presenter.setPassword(this.extras.getString("EMAIL_ADDRESS"));
            // The email page's pending transaction is run first so its entry is on top. The
            // password page then gets its own entry as the second page, and back returns to the
            // email page.
            getChildFragmentManager().executePendingTransactions();
            EnterPasswordFragment passwordFragment = (EnterPasswordFragment) showChildFragment(null, EnterPasswordFragment.class);
            passwordFragment.listener = this;
        }
    }

    /**
     * Back handling for the child pages: with two or more entries the top page is popped and true
     * is returned. With one or none it returns false, so the caller handles back.
     */
    @Override
    public final boolean isTransitionRunning() {
        FragmentManager fragmentManager = this.getChildFragmentManager();
        int backStackCount = fragmentManager.getBackStackEntryCount();
        if (backStackCount > 1) {
            // Leaving the password page for the email page cancels the presenter's work. For
            // example, [email, password] cancels, pops to [email], sets the email icon and logs
            // that screen.
            if (backStackCount == 2)
                presenter.cancel();
            fragmentManager.popBackStackImmediate();
            // The stack had at least two entries, so at least one is left after the pop and the
            // lookup after this block always finds a top entry.
            if ((backStackCount = fragmentManager.getBackStackEntryCount()) > 0) {
                int icon = (int) pageIcons.get(fragmentManager.getBackStackEntryAt(backStackCount - 1).getName());
                gradientImage.setImageResource(icon);
            }
            FragmentManager.BackStackEntry currentFragmentEntry = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1);
            presenter.logScreen(currentFragmentEntry.getName());
            return true;
        }
        return false;
    }

    /**
     * Pops every page above the email page, which stays on top because flag 0 keeps the named
     * entry, then logs the email screen.
     */
    public final void popAllChildFragments() {
        FragmentManager fragmentManager = this.getChildFragmentManager();
        // Popping by name needs at least one entry, so an empty stack is skipped.
        if (fragmentManager.getBackStackEntryCount() > 0)
            fragmentManager.popBackStackImmediate(EnterEmailFragment.class.getCanonicalName(), 0);
        presenter.logScreen(EnterEmailFragment.class.getCanonicalName());
    }

    /**
     * Shows the page for cls and returns it. An existing instance found by tag is reused unless it
     * is being removed, and its extras are replaced. A back-stack entry is added only when cls is
     * not already on top, so showing the current page again adds no duplicate.
     */
    public final BaseFragment showChildFragment(Bundle extras, Class cls) {
        presenter.logScreen(cls.getCanonicalName());

        BaseFragment fragment = null;
        try {
            FragmentManager fragmentManager = getChildFragmentManager();
            fragment = (BaseFragment) fragmentManager.findFragmentByTag(cls.getCanonicalName());
            if (fragment == null || fragment.isRemoving())
                fragment = (BaseFragment) cls.newInstance();

            fragment.extras = extras;

            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_NONE);

            if (getChildFragmentManager().getBackStackEntryCount() <= 0 || !getChildFragmentManager().getBackStackEntryAt(getChildFragmentManager().getBackStackEntryCount() - 1).getName().equals(fragment.getClass().getCanonicalName())) {
                transaction.replace(R.id.container, fragment, fragment.getClass().getCanonicalName());
                transaction.addToBackStack(fragment.getClass().getCanonicalName());
            }

            // Commits even after state has been saved; such a transaction can be lost if the
            // activity is later restored.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            // Any failure, such as a class that cannot be instantiated, is only logged. The
            // returned fragment may then be null or not yet shown.
            e.printStackTrace();
        }
        // The icon changes even if the transaction failed; cls must be a key of pageIcons or
        // unboxing throws.
        int icon = (int) pageIcons.get(cls.getCanonicalName());
        gradientImage.setImageResource(icon);
        return fragment;
    }

    /**
     * Returns an empty string if the package lookup fails.
     */
    @Override
    public final String getAppVersionName() {
        try {
            return getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public final String getAppVersionCode() {
        try {
            int versionCode = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
            // The int is turned into text by concatenation, for example 42 becomes "42"; on
            // failure an empty string is returned.
            return versionCode + "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public final String getSupportDescription() {
        return getString(R.string.support_problem_description_cannot_sign_in);
    }

    @Override
    public final void openSupportRequest(String message) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:")); // only email apps should handle this
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.email_address_support)});
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.support_title_login));
        intent.putExtra(Intent.EXTRA_TEXT, message);
        // If no app can handle the mailto intent, nothing happens and the user gets no message.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null)
            startActivity(intent);
    }

    @Override
    public final LiveData<EmailResult> getLoginState() {
        return presenter.getEmailState();
    }

    @Override
    public final LiveData<PasswordError> getPasswordErrorState() {
        return presenter.getLoginResult();
    }

    /**
     * When the view already exists, onActivityCreated has either passed or will find the presenter
     * set, so binding happens here.
     */
    @Override
    public final void setPresenter(SignInContract presenter) {
        super.setPresenter(presenter);
        if (this.getView() != null) {
            bindObservers();
        }
    }

    public final void showAlertDialog(String text) {
        // The old dialog's dismiss listener is removed first, so replacing it does not trigger
        // that listener; only one alert is kept at a time.
        if (alertDialog != null) {
            alertDialog.setOnDismissListener(null);
            alertDialog.dismiss();
        }
        alertDialog = new Dialog(getActivity());
        alertDialog.setOnDismissListener(new DialogDismissListener(this, 1));
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_alert_custom2, null);
        alertDialog.setContentView(rootView);

        rootView.findViewById(R.id.title).setVisibility(View.GONE);
        ((TextView) rootView.findViewById(R.id.text)).setText(text);
        ((Button) rootView.findViewById(R.id.btnRight)).setText(R.string.ok);
        (rootView.findViewById(R.id.btnRight)).setOnClickListener(new ButtonClickListener(this, 1));
        alertDialog.show();
    }

    /**
     * Each call makes a new dialog and overwrites the field; it cannot be cancelled by back or by
     * touching outside, so other code must dismiss it. -1 shows "Please wait..." instead of a
     * string resource.
     */
    public final void showProgress(int resId) {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(null);
        progressDialog.setMessage(resId != -1 ? getString(resId) : "Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }
}
