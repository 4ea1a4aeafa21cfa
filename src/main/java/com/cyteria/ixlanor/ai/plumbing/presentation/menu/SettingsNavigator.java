/*
 * Routes the settings screen's actions to other screens and also serves as the navigator for the
 * registration, support and rate-us flows. Some calls go straight to the activity's own navigator
 * object. Others open a fragment through the activity, then configure the instance it returns and
 * set the toolbar title. Support screens instead replace the content frame in a back-stack
 * transaction and report the screen name to analytics. closeSupportScreens empties the whole back
 * stack.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.menu;

import android.content.DialogInterface;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.analytics.Analytics;
import app.monitor.BatteryMonitor;
import com.cyteria.ixlanor.ai.plumbing.logic.RemoteStorage;
import com.cyteria.ixlanor.ai.plumbing.presentation.IRegistrationNavigator;
import com.cyteria.ixlanor.ai.plumbing.presentation.ISupportNavigator;
import com.cyteria.ixlanor.ai.plumbing.presentation.SettingsActivity;
import com.cyteria.ixlanor.ai.plumbing.presentation.debug.DebugFragment;
import com.cyteria.ixlanor.ai.plumbing.presentation.intro.eula.EulaFragment;
import com.cyteria.ixlanor.ai.plumbing.presentation.intro.registration.PlaceOfPurchaseFragment;
import com.cyteria.ixlanor.ai.plumbing.presentation.intro.registration.RegistrationFragment;
import com.cyteria.ixlanor.ai.plumbing.presentation.intro.registration.RegistrationPresenter;
import com.cyteria.ixlanor.ai.plumbing.presentation.menu.help.SupportFragment;
import com.cyteria.ixlanor.ai.plumbing.presentation.menu.help.SupportPresenterImpl;
import com.cyteria.ixlanor.ai.plumbing.presentation.menu.help.SupportSentFragment;
import com.cyteria.ixlanor.ai.plumbing.presentation.menu.help.SupportSentPresenterImpl;
import com.cyteria.ixlanor.ai.plumbing.presentation.menu.help.supportmailentities.SupportData;
import com.cyteria.ixlanor.ai.plumbing.presentation.remoteevents.IRateUsNavigator;
import com.cyteria.ixlanor.ai.plumbing.presentation.remoteevents.RemoteDialogDisplayer;
import com.cyteria.ixlanor.ai.plumbing.remoteconfig.RemoteConfigLogic;
import com.cyteria.ixlanor.ai.plumbing.remoteconfig.RemoteEventHandler;
import com.cyteria.ixlanor.ai.plumbing.settings.AppSettings;
import com.cyteria.ixlanor.ai.plumbing.settings.DebugSettings;
import com.cyteria.ixlanor.ai.plumbing.user.UserService;
import com.cyteria.ixlanor.ai.plumbing.cyteria.ICyteriaWrapper;

import app.debug.DebugItemsFragment;
import app.device.CyteriaManager2;
import app.legal.LegalFragment;
import app.legal.LegalPresenter;
import app.listeners.VideoFragment;

import java.util.Collections;
import java.util.LinkedHashMap;

public class SettingsNavigator implements IRegistrationNavigator, ISupportNavigator, IRateUsNavigator
{
	private final SettingsActivity _activity;
	private UserService _userService;
	private DebugSettings _debugSettings;
	private Analytics _analytics;
	private final BatteryMonitor _batteryMonitor;
	private ICyteriaWrapper _cyteriaWrapper;
	private AppSettings _appSettings;
	private UsbManager _usbManager;
	private RemoteDialogDisplayer _remoteDialogDisplayer;

	public SettingsNavigator(SettingsActivity activity, AppSettings appSettings, UserService userService, ICyteriaWrapper cyteriaWrapper, UsbManager usbManager, DebugSettings debugSettings, Analytics analytics, BatteryMonitor batteryMonitor, RemoteStorage remoteStorage, RemoteConfigLogic remoteConfigLogic)
	{
		_analytics = analytics;
		_appSettings = appSettings;
		_activity = activity;
		_userService = userService;
		_cyteriaWrapper = cyteriaWrapper;
		_usbManager = usbManager;
		_debugSettings = debugSettings;
		_analytics = analytics;
		_batteryMonitor = batteryMonitor;
		// The displayer is given this navigator as its callback, so a rate-us dialog can come back
		// through openSupportScreenFromRateUsDialog.
		_remoteDialogDisplayer = new RemoteDialogDisplayer(_activity, _analytics, this);
	}

	public void openTutorials()
	{
		_activity.navigator.openTutorials();
	}

	public void openSettingsFragment()
	{
		_activity.navigator.openSettings();
	}

	public void openLegal()
	{
		// openFragment returns the instance it shows, so the presenter is attached to that shown
		// fragment after it is opened.
		LegalFragment fragment = (LegalFragment) _activity.openFragment(LegalFragment.class, true, null, _activity.getString(R.string.title_legal));
		fragment.setPresenter(new LegalPresenter(fragment, _activity.navigator));
		_activity.setToolbarTitle(_activity.getString(R.string.title_legal));
	}

	@Override
	public void openRegistrationScreen(
	        IRegistrationNavigator.RegistrationFinishedCallback callback, boolean preferUninterruptedFlow)
	{
		// Registration is a step of the intro (IntroPresenter) in this version, so the flow goes on
		// as when the user skips it.
		callback.onSkipRegistration();
	}

	@Override
	public void openPlaceOfPurchaseScreen(RegistrationPresenter presenter)
	{
		// The place-of-purchase page of the registration this presenter drives.
		presenter.openFragment((RegistrationFragment) presenter.view);
		// The analytics event uses the place-of-purchase name even though the registration
		// fragment is what gets reopened.
		indicateCurrentScreen(PlaceOfPurchaseFragment.class.getSimpleName());
	}

	@Override
	public void onPlaceOfPurchaseSelected()
	{
		// Once a place is chosen, back navigation returns to the screen that opened the picker.
		_activity.onBackPressed();
	}

	public void back()
	{
		_activity.onBackPressed();
	}

	public void openRecordings(String connectedDevice)
	{
		_activity.navigator.openRecordings(connectedDevice);
	}

	public void openDebugScreen()
	{
		DebugFragment fragment = (DebugFragment) _activity.openFragment(DebugFragment.class, true, null, _activity.getString(R.string.debug));
		// The wrapper, navigator and analytics are injected only after opening, so the fragment
		// must not need them while it is being created.
		fragment.setCyteriaWrapper(_cyteriaWrapper);
		fragment.setNavigator(this);
		fragment.setAnalytics(_analytics);
		_activity.setToolbarTitle(_activity.getString(R.string.debug));
	}

	public void openDebugItemScreen()
	{
		DebugItemsFragment fragment = (DebugItemsFragment) _activity.openFragment(DebugItemsFragment.class, true, null, _activity.getString(R.string.debug_items));
		fragment.preferences = _activity.navigator.appSettings;
		fragment.host = _activity.navigator.connectionProvider;
		// The list is filled only if the fragment's list view already exists. When it is null, the
		// items, checked items and adapter are left unset here.
		if (fragment.listView != null) {
			// Copies the key set of the native debug-item map into a list. The cast requires the
			// connection provider to be a CyteriaManager2, or it throws ClassCastException.
			fragment.items = Collections.list(Collections.enumeration(((CyteriaManager2) fragment.host).cyteria.getCyteriaAPI()
					.getDebugItemsNative().keySet()));
			fragment.checkedItems = fragment.preferences.getCheckedDebugItems();
			fragment.listView.setAdapter(fragment.new DebugItemsAdapter());
		}
		_activity.setToolbarTitle(_activity.getString(R.string.debug_items));
	}

	public void openEula()
	{
		Bundle args = new Bundle();
		// The EULA is shown with its agreement option hidden.
		args.putBoolean("HIDE_AGREEMENT_OPTION", true);
		_activity.openFragment(EulaFragment.class, true, args, _activity.getString(R.string.eula));
		_activity.setToolbarTitle(_activity.getString(R.string.eula));
	}

	public void openVideoFragment(int videoResId)
	{
		Bundle args = new Bundle();
		args.putInt(VideoFragment.EXTRA_VIDEO_RES_ID, videoResId);
		// The video is added rather than opened, and the toolbar title is left unchanged.
		_activity.addFragment(VideoFragment.class, null, false, args);
	}

	public void indicateCurrentScreen(String name)
	{
		// Every screen report goes through here with the activity as context.
		_analytics.onScreenOpened(_activity, name);
	}

	private void replaceWithDialogFragment(Fragment fragment)
	{
		// dialog fragments replace the content of the activity layout (R.id.contentFrame)
		FragmentManager fragmentManager = _activity.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// Replacing the content frame removes the current fragment from view. The back-stack
		// entry, named after the fragment class, lets back navigation restore it.
		fragmentTransaction.replace(R.id.contentFrame, fragment);
		fragmentTransaction.addToBackStack(fragment.getClass().getSimpleName());
		// Both support fragments get the help title, whichever one is passed in.
		_activity.setToolbarTitle(_activity.getString(R.string.title_help));
		fragmentTransaction.commit();
		// Reported after commit under the class name, for example "SupportFragment".
		indicateCurrentScreen(fragment.getClass().getSimpleName());
	}

	@Override
	public void openSupportScreen(String origin, Bundle barcode)
	{
		// A caller's bundle is reused and written into, not copied.
		Bundle bundle = barcode == null ? new Bundle() : barcode;
		SupportFragment fragment = new SupportFragment();

		// A null or empty origin becomes "Settings Screen". For example, openHelp passes "" and is
		// recorded as "Settings Screen", while the rate-us path records "Rate Us".
		bundle.putString("CALLING_SCREEN", origin == null || origin.isEmpty() ? "Settings Screen" : origin);

		// This navigator fills two of the presenter's slots, alongside the shared services and the
		// bundle that now carries CALLING_SCREEN.
		fragment.setPresenter(new SupportPresenterImpl(
				fragment,
				this,
				this,
				_cyteriaWrapper,
				_usbManager,
				_appSettings,
				_userService,
				_batteryMonitor,
				_analytics,
				bundle,
				_debugSettings));

		replaceWithDialogFragment(fragment);
	}

	@Override
	public void openSummaryScreen(
			SupportData supportData,
			LinkedHashMap<String, String> clipboardContent,
			String emailType)
	{
		// The summary dialog is delegated to the activity's navigator with an empty final
		// argument.
		_activity.navigator.showSupportDialog(supportData, clipboardContent, emailType, "");
	}

	@Override
	public void openSupportSentScreen(String subject, String message)
	{
		SupportSentFragment fragment = new SupportSentFragment();
		fragment.setPresenter(new SupportSentPresenterImpl(fragment, this, subject, message));
		replaceWithDialogFragment(fragment);
	}

	@Override
	public void closeSupportScreens()
	{
		// Popping with a null name and the inclusive flag removes every back-stack entry, not just
		// the support screens. The pop runs asynchronously.
		_activity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	@Override
	public void onBack()
	{
		// Back on a support screen closes all stacked support screens at once.
		closeSupportScreens();
	}

	public void showRemoteDialog(RemoteEventHandler remoteEventHandler, DialogInterface.OnDismissListener onDismissListener)
	{
		_remoteDialogDisplayer.show(remoteEventHandler, onDismissListener);
	}

	@Override
	public void openSupportScreenFromRateUsDialog()
	{
		// A null bundle makes openSupportScreen start with a fresh one, tagged with origin "Rate
		// Us".
		openSupportScreen("Rate Us", null);
	}
}
