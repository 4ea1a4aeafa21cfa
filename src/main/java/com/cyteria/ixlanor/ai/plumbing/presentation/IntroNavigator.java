/*
 * Drives the first-run intro: the EULA first, then the tutorial and registration for new users, or
 * straight to the end of the intro for returning ones. It implements both the registration
 * navigator and the registration-finished callback, so onRegister and onSkipRegistration end the
 * intro through the host's navigator. Most methods cast the IFragmentNavigator host to
 * IntroActivity to reach its navigator, action bar, user and strings, so the host must be an
 * IntroActivity. Whether a user is new depends only on whether AppSettings reports the intro as
 * completed.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation;

import android.app.Activity;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.analytics.Analytics;
import com.cyteria.ixlanor.ai.plumbing.presentation.intro.eula.EulaFragment;
import com.cyteria.ixlanor.ai.plumbing.presentation.intro.eula.EulaPresenterImpl;
import com.cyteria.ixlanor.ai.plumbing.presentation.intro.registration.PlaceOfPurchaseFragment;
import com.cyteria.ixlanor.ai.plumbing.presentation.intro.registration.RegistrationFragment;
import com.cyteria.ixlanor.ai.plumbing.presentation.intro.registration.RegistrationPresenter;
import com.cyteria.ixlanor.ai.plumbing.presentation.intro.welcome.ProductVideoFragment;
import com.cyteria.ixlanor.ai.plumbing.settings.AppSettings;
import com.cyteria.ixlanor.ai.plumbing.user.UserService;

public class IntroNavigator implements IRegistrationNavigator,
        IRegistrationNavigator.RegistrationFinishedCallback
{
    private final IFragmentNavigator _activity;
    /**
     * Its isIntroCompleted flag picks the new-user branches in openEulaScreen and onEulaAccepted.
     */
    private final AppSettings _appSettings;
    private UserService _userService;
    private final Analytics _analytics;

    public IntroNavigator(IFragmentNavigator activity, AppSettings appSettings, Analytics analytics, UserService userService)
    {
        _activity = activity;
        _appSettings = appSettings;
        _analytics = analytics;
        _userService = userService;
    }

    public void openWelcomeScreen()
    {
        ((IntroActivity)_activity).navigator.showTutorial();
    }

    /**
     * The end of the tutorial leads into registration, with this navigator as the callback.
     */
    public void onWelcomeScreenFinished()
    {
        openRegistrationScreen(this, true);
    }

    public void openCyteriaProductVideoScreen()
    {
        _activity.replaceFragmentContent(ProductVideoFragment.class, true, null);
    }

    @Override
	public void openPlaceOfPurchaseScreen(RegistrationPresenter registrationPresenter)
	{
		((IntroActivity)_activity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The up arrow enabled here is turned off again in onPlaceOfPurchaseSelected. The page is
		// the place-of-purchase page of the registration this presenter drives.
		registrationPresenter.openFragment((RegistrationFragment) registrationPresenter.view);
		indicateCurrentScreen(PlaceOfPurchaseFragment.class.getSimpleName());
    }

    /**
     * Goes back through the activity's own back handling instead of popBackStack, so the
     * activity's back logic decides what is shown next.
     */
    public void onPlaceOfPurchaseSelected()
    {
		((IntroActivity)_activity).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		((IntroActivity)_activity).onBackPressed();
    }

    public void openRegistrationScreen(RegistrationFinishedCallback registrationFinishedCallback, boolean hasManyStages)
    {
        // The registration pager finishes the intro itself once it is done.
        ((IntroActivity)_activity).navigator.showRegistration(((IntroActivity)_activity).user);
    }

    /**
     * Replaces the content frame and adds the transaction to the back stack under the fragment's
     * simple class name, so a later pop restores the previous screen. The screen is reported to
     * analytics right after commit, and commit only schedules the change rather than applying it
     * at once.
     */
    private void replaceWithDialogFragment(Fragment fragment)
    {
        FragmentTransaction transaction = _activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.contentFrame, fragment);
        transaction.addToBackStack(fragment.getClass().getSimpleName());

        transaction.commit();
        indicateCurrentScreen(fragment.getClass().getSimpleName());
    }

    public void onRegister()
    {
        ((IntroActivity)_activity).navigator.finishIntro();
    }

    public void onSkipRegistration()
    {
        ((IntroActivity)_activity).navigator.finishIntro();
    }

    public void openEulaScreen()
    {
        Bundle args = new Bundle();
        // A new user (intro not completed) gets the new-user EULA URL and everyone else gets the
        // existing-user one. The fragment receives the URL through the EULA_URL argument.
        String snapshotUrl = isNewUser() ?((IntroActivity)_activity).getString(R.string.eula_url_new_users) : ((IntroActivity)_activity).getString(R.string.eula_url_existing_users);
        args.putString("EULA_URL", snapshotUrl);
        // The EULA is not added to the back stack, so back cannot return to it. The returned
        // fragment gets its presenter right after placement, and the presenter is given this
        // navigator.
        EulaFragment eulaFragment = _activity.replaceFragmentContent(EulaFragment.class, false, args);

        eulaFragment.setPresenter(new EulaPresenterImpl(eulaFragment, this, _appSettings, _analytics));
    }

    public void onEulaAccepted()
    {
        // After acceptance, a new user goes to the tutorial and a returning user ends the intro at
        // once.
        if (isNewUser())
        {
            openWelcomeScreen();
        }
        else {
            ((IntroActivity)_activity).navigator.finishIntro();
        }
    }

    private boolean isNewUser()
    {
        // This stays true until AppSettings records the intro as completed.
        return _appSettings.isIntroCompleted() == false;
    }

    public void indicateCurrentScreen(String screenName)
	{
		// The analytics call takes an Activity, so the host is cast to one here.
		_analytics.onScreenOpened((Activity) _activity, screenName);
	}

}
