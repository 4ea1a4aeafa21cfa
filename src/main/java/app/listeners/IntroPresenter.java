/*
 * Runs the intro flow on its host activity. route chooses login, registration or the end of the
 * intro from the user's state. Each show method puts a screen in place and gives it a presenter
 * built from the stored services, with this object among the presenter's arguments. finishIntro
 * marks the intro as done, attaches the scan orchestrator and closes the activity. Dialogs are
 * shown in the child fragment manager of currentFragment and collected in dialogs, which
 * dismissAllDialogs empties. currentFragment is assigned in showInfoDialog from the top back stack
 * entry, and the other dialog methods depend on it being set.
 */
package app.listeners;

import com.cyteria.ixlanor.ai.plumbing.presentation.MainActivity;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.analytics.AnalyticsLogger;
import app.auth.ui.CreateAccountFragment;
import app.auth.ui.SignupPresenter;
import app.base.BaseFragment;
import app.billing.WarrantyViewModel;
import app.carrier.CarrierInfo;
import app.config.ConfigCache;
import app.device.CyteriaManager;
import app.heap.PrefsUtil;
import app.login.LoginFragment;
import app.login.LoginPresenter;
import app.monitor.BatteryMonitor;
import app.monitor.ConnectivityMonitor;
import app.promo.PromoManager;
import app.settings.prefs.AppSettings;
import app.settings.prefs.DebugSettings;
import app.support.SupportDialogFragment;
import app.support.SupportEmailPresenter;
import app.support.SupportPresenter2;
import app.support.SupportSentDialog;
import app.support.SupportSentPresenter;
import app.support.SupportSummaryFragment;
import app.verify.VerifyEmailFragment;
import app.welcome.WelcomeFragment;
import app.welcome.WelcomePresenter;

import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.IntroActivity;
import com.cyteria.ixlanor.ai.plumbing.presentation.intro.registration.RegistrationFragment;
import com.cyteria.ixlanor.ai.plumbing.presentation.intro.registration.RegistrationPresenter;
import com.cyteria.ixlanor.ai.plumbing.presentation.menu.help.supportmailentities.SupportData;
import com.cyteria.ixlanor.ai.plumbing.presentation.signin.SignInFragment;
import com.cyteria.ixlanor.ai.plumbing.presentation.signin.SignInPresenter;
import com.cyteria.ixlanor.ai.plumbing.user.UserService;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class IntroPresenter implements IntroContract, SupportViewContract, SupportViewContract.Listener {
    /**
     * route, finishIntro and every show-screen method except showSignupScreen cast this to
     * IntroActivity, so at run time they need that class.
     */
    public final FragmentManagerHost activity;
    /**
     * These services are handed to the presenters and dialogs this class creates; among them, this
     * class calls only logger itself.
     */
    public final WarrantyViewModel deviceManager;
    public final CyteriaManager dataStore;
    public final UsbManager usbManager;
    public final BatteryMonitor eventLog;
    /**
     * Holds the dialogs shown through this presenter so that dismissAllDialogs can close them
     * together; a dialog is added only after its show call.
     */
    public final ArrayList<DialogFragment> dialogs;
    /**
     * The fragment whose child fragment manager hosts the dialogs; showSupportDialog and
     * showMessageDialog read it, so it has to be set before they run.
     */
    public BaseFragment currentFragment;
    public final AppSettings navigator;
    public final AnalyticsLogger logger;
    public final UserService userService;
    public final PromoManager remoteConfig;
    public final ConnectivityMonitor analyticsLogger;
    public final ConfigCache repository;
    public final CarrierInfo resultsStore;

    /**
     * Stores the services for the presenters it builds and starts with an empty dialog list.
     */
    public IntroPresenter(FragmentManagerHost fragmentManagerHost,
                          AppSettings navigator,
                          AnalyticsLogger logger,
                          UserService userService,
                          PromoManager remoteConfig,
                          ConnectivityMonitor analyticsLogger,
                          ConfigCache repository,
                          CarrierInfo resultsStore,
                          CyteriaManager cyteriaManager,
                          UsbManager usbManager,
                          BatteryMonitor prefManager,
                          DebugSettings debugSettings,
                          WarrantyViewModel
                                  deviceManager) {
        this.dataStore = cyteriaManager;
        this.usbManager = usbManager;
        this.eventLog = prefManager;
        this.deviceManager = deviceManager;

        this.activity = fragmentManagerHost;
        this.navigator = navigator;
        this.logger = logger;
        this.userService = userService;
        this.remoteConfig = remoteConfig;
        this.analyticsLogger = analyticsLogger;
        this.repository = repository;
        this.resultsStore = resultsStore;

        dialogs = new ArrayList<>();
    }

    /**
     * No sign-in leads to the login screen, signed in without a registration leads to
     * registration, and a registered user ends the intro at once.
     */
    public void route() {
        IntroActivity introActivity = (IntroActivity) activity;
        UserService.UserState userState = introActivity.user;
        if (!userState.isSignedIn()) {
            LoginFragment loginFragment = (LoginFragment) introActivity.replaceScreen(LoginFragment.class, null);
            loginFragment.setPresenter(new LoginPresenter(loginFragment, userService, this, logger, analyticsLogger, repository, resultsStore));
        } else if (!userState.hasRegistration()) {
            showRegistration(userState);

        } else {
            finishIntro();
        }
    }

    /**
     * The EULA was accepted: the welcome screen comes next.
     */
    @Override
    public void onFinished() {
        showTutorial();
    }

    /**
     * Moves to the welcome screen and gives it a WelcomePresenter that holds this object.
     */
    @Override
    public void showTutorial() {
        IntroActivity introActivity = (IntroActivity) activity;
        WelcomeFragment welcomeFragment = introActivity.navigateTo(WelcomeFragment.class, true, null);
        welcomeFragment.setPresenter(new WelcomePresenter(welcomeFragment, this));
    }

    /**
     * The flag is written before the activity finishes, so the next launch sees the intro as done.
     * RESULT_INTRO_DONE is what the caller of IntroActivity receives.
     */
    public void finishIntro() {
        IntroActivity introActivity = (IntroActivity) activity;
        PrefsUtil.putBoolean(introActivity.appComponent.sessionPrefs.preferences, "INTRO_COMPLETED", true);
        // The scan orchestrator is attached to the intro activity before the result is set and the
        // activity finishes.
        introActivity.appComponent.scanOrchestrator.attach(introActivity);
        introActivity.setResult(MainActivity.RESULT_INTRO_DONE);
        introActivity.finish();
    }

    /**
     * Clears the back stack, then shows registration with a presenter that keeps the user state
     * passed in; this object fills two of that presenter's parameters.
     */
    public void showRegistration(UserService.UserState user) {
        IntroActivity introActivity = (IntroActivity) activity;
        FragmentManager fm = introActivity.getSupportFragmentManager();
        // The first entry is only read when the back stack is not empty, so nothing is asked of an
        // empty manager before the registration screen replaces the current one.
        if (fm.getBackStackEntryCount() > 0) {
            // With POP_BACK_STACK_INCLUSIVE, the entry that carries the bottom entry's name is
            // removed as well, so the earlier intro screens are gone before registration appears.
            fm.popBackStackImmediate(fm.getBackStackEntryAt(0).getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        RegistrationFragment registrationFragment = (RegistrationFragment) introActivity.replaceScreen(RegistrationFragment.class, null);
        registrationFragment.setPresenter(new RegistrationPresenter(registrationFragment, this, userService, navigator, logger, user, resultsStore, this));
    }

    public void showSignIn(String email, boolean withBackStack) {
        IntroActivity introActivity = (IntroActivity) activity;
        // The back stack is popped only when withBackStack is true, and always before the sign-in
        // screen is put in place.
        if (withBackStack) {
            introActivity.getSupportFragmentManager().popBackStackImmediate();
        }
        Bundle bundle = new Bundle();
        // With a null email the bundle stays empty, so the sign-in fragment receives no
        // EMAIL_ADDRESS key.
        if (email != null) {
            bundle.putString("EMAIL_ADDRESS", email);
        }
        SignInFragment signInFragment = (SignInFragment) introActivity.replaceScreen(SignInFragment.class, bundle);
        signInFragment.setPresenter(new SignInPresenter(signInFragment, userService, this, logger, navigator, repository, resultsStore));
    }

    /**
     * Builds the login, create-account and verify-email screens up front, each with its own
     * presenter. Only login is committed here; the other two go to AddFragmentRunnable.
     */
    public void showSignupScreen(String email, int errorType, String emailLink) {
        // Login screen
        LoginFragment loginFragment = new LoginFragment();
        loginFragment.setPresenter(new LoginPresenter(loginFragment, userService, this, logger, analyticsLogger, repository, resultsStore));

        // Create account screen
        CreateAccountFragment createAccountFragment = new CreateAccountFragment();
        createAccountFragment.setPresenter(new SignupPresenter(createAccountFragment, this, userService, logger, repository, resultsStore, repository, navigator));

        // Verify email screen
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_EMAIL", email);
        bundle.putString("EXTRA_ORIGIN", "Signup");

        // The link and the error type are stored only together. When emailLink is null, errorType
        // is dropped and the bundle holds just EXTRA_EMAIL and EXTRA_ORIGIN "Signup".
        if (emailLink != null) {
            bundle.putString("EXTRA_EMAIL_LINK", emailLink);
            bundle.putInt("EXTRA_VERIFY_EMAIL_ERROR", errorType);
        }

        VerifyEmailFragment verifyEmailFragment = new VerifyEmailFragment();
        verifyEmailFragment.extras = bundle;
        verifyEmailFragment.setPresenter(new SignupPresenter(verifyEmailFragment, this, userService, logger, repository, resultsStore, repository, navigator));

        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.contentFrame, loginFragment, LoginFragment.class.getCanonicalName());
        transaction.addToBackStack(LoginFragment.class.getCanonicalName());
        transaction.commit();
        // Runs the login commit at once, so the login fragment is in place before the posted
        // runnable starts.
        activity.getSupportFragmentManager().executePendingTransactions();

        // A Handler created without a looper uses the calling thread's looper, so the runnable
        // runs later on this same thread; it also receives the handler itself.
        Handler handler = new Handler();
        handler.post(new AddFragmentRunnable(this, fm, createAccountFragment, handler, verifyEmailFragment));
    }

    /**
     * Replaces the screen with verify-email for the given email and origin. A presenter that is
     * passed in is reused; otherwise a new SignupPresenter is built.
     */
    public void showVerifyEmail(String email, String origin, SignupPresenter presenterToAttach) {
        IntroActivity introActivity = (IntroActivity) activity;
        Bundle bundle = new Bundle();

        bundle.putString("EXTRA_EMAIL", email);
        bundle.putString("EXTRA_ORIGIN", origin);

        VerifyEmailFragment verifyEmailFragment = (VerifyEmailFragment) introActivity.replaceScreen(VerifyEmailFragment.class, bundle);
        if (presenterToAttach == null) {
            verifyEmailFragment.setPresenter(new SignupPresenter(verifyEmailFragment, this, userService, logger, repository, resultsStore, repository, navigator));

        } else {
            verifyEmailFragment.setPresenter(presenterToAttach);
        }
    }

    @Override
    public void dismissDialogsAboveCalling() {
        dismissAllDialogs();

    }

    @Override
    public void dismissAllDialogs() {
        // Null entries are skipped, and dismissAllowingStateLoss works even after the activity has
        // saved its state. Because the list is cleared afterwards, each dialog is dismissed here
        // once.
        for (DialogFragment dialog : dialogs) {
            if (dialog != null) {
                dialog.dismissAllowingStateLoss();
            }
        }
        dialogs.clear();
    }

    @Override
    public void showSupportDialog(SupportData data, LinkedHashMap<String, String> questionsAndAnswers, String price, String warrantyInfo) {
        SupportSummaryFragment supportSummaryFragment = new SupportSummaryFragment();
        supportSummaryFragment.bindPresenter(new SupportEmailPresenter(supportSummaryFragment, this, userService, data, questionsAndAnswers, price, logger, warrantyInfo));
        supportSummaryFragment.show(currentFragment.getChildFragmentManager(), SupportSummaryFragment.class.getCanonicalName());
        dialogs.add(supportSummaryFragment);

        String fragmentName = SupportSummaryFragment.class.getCanonicalName();
        logger.logScreenView(fragmentName);
    }

    @Override
    public void showMessageDialog(String jmsg1, String jmsg2) {
        // The dialog is built in a task posted to the main looper. If currentFragment is not
        // resumed when that task runs, the dialog is not shown, not tracked and not logged.
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                SupportSentDialog errorDialog = new SupportSentDialog();
                errorDialog.setPresenter(new SupportSentPresenter(errorDialog, IntroPresenter.this, jmsg1, jmsg2));
                if (currentFragment.isResumed()) {
                    errorDialog.show(currentFragment.getChildFragmentManager(), SupportSentDialog.class.getCanonicalName());
                    dialogs.add(errorDialog);

                    String fragmentName = SupportSentDialog.class.getCanonicalName();
                    logger.logScreenView(fragmentName);
                }
            }

        });
    }

    @Override
    public void onClearDialogs() {

    }

    @Override
    public void openSettings() {

    }

    @Override
    public SupportDialogFragment showInfoDialog(Bundle warrantyBundle, String screenName) {
        Bundle bundle = new Bundle();
        bundle.putString("CALLING_SCREEN", screenName);

        SupportDialogFragment supportDialogFragment = new SupportDialogFragment();
        SupportPresenter2 supportPresenter = new SupportPresenter2(supportDialogFragment, this, dataStore, usbManager, userService, eventLog, logger, bundle, navigator, deviceManager, resultsStore);
        supportDialogFragment.bindPresenter(supportPresenter);

        // The dialog is shown over the fragment at the top of the back stack
        if (activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // With three back stack entries, the name of entry 2 is used as the fragment tag. When
            // the stack is empty, currentFragment keeps its earlier value.
            String backStackEntryName = activity.getSupportFragmentManager().getBackStackEntryAt(activity.getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
            Fragment  tempFragment = activity.getSupportFragmentManager().findFragmentByTag(backStackEntryName);
            currentFragment = (BaseFragment) tempFragment;
        }

        // When the fragment is null or not resumed, the dialog is not shown, not tracked and not
        // logged.
        if (currentFragment != null && currentFragment.isResumed()) {
            supportDialogFragment.show(currentFragment.getChildFragmentManager(), SupportDialogFragment.class.getCanonicalName());
            dialogs.add(supportDialogFragment);

            int sdkVersion = Build.VERSION.SDK_INT;
            String fragmentName = null;
            // From API 30 (R) on, the logged name comes from CanonicalNameSupplier(0). Below that it
            // is the dialog's canonical class name.
            if (sdkVersion >= Build.VERSION_CODES.R) {
                fragmentName = (String) new CanonicalNameSupplier(0).get();
                logger.logScreenView(fragmentName);

            } else {
                fragmentName = SupportDialogFragment.class.getCanonicalName();
                logger.logScreenView(fragmentName);
            }
        }

        return supportDialogFragment;
    }
}
