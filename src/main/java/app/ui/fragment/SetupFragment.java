/*
 * Hosts the setup flow as child fragments. initScreen reads the SCREEN_OPTION and EXTRA_ERROR
 * extras and picks one of three paths: an error screen, the disconnected dialog, or routing to the
 * last known sensor. It hands that work to a SetupPresenter, built once from the getters of the
 * attached SetupView. Screens enter the child back stack through showFragment, which tags each
 * fragment and names each entry with its canonical class name; getTopFragment and
 * isTransitionRunning rely on that to find the current screen. The support bar is hidden for a
 * fixed set of screens, and its button opens a support dialog carrying the top screen's name and
 * error details.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixlanor.ai.sdk.cyteria.SensorType;
import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;
import com.ixlanor.ai.sdk.cyteria.events.CyteriaEvent;
import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.wifisetup.WifiSetupFragment;

import app.base.BaseFragment;
import app.base.BaseMvpFragment;
import com.cyteria.ixlanor.ai.plumbing.presentation.infoscreens.connectwalabot.ConnectCyteriaFragment;
import app.connection.ConnectionInfoFragment;
import app.listeners.SensorSelection;
import app.promo.EventTrigger;
import app.wifisetup.CyteriaDisconnectedFragment;
import app.wifisetup.reconnect.WifiReconnectSetupFragment;
import app.wireless.error.SomethingWentWrongFragment;
import disconnected.DisconnectedFragment;
import disconnected.DisconnectedPresenterImpl;
import purchase.dialog.DeferredAction;
import setup.SetupPagerFragment;
import wifierror.SomethingHappenedFragment;

import java.util.HashSet;
import java.util.Objects;

public class SetupFragment extends BaseMvpFragment<SetupView> implements ChildFragmentHost, View.OnClickListener {
    /**
     * Inflated in onCreateView; supportLayout and supportButton are looked up inside it.
     */
    public View rootView;
    /**
     * Toggled by showFragment and isTransitionRunning: GONE for the screens isSupportedFragment
     * lists, VISIBLE otherwise.
     */
    public View supportLayout;
    /**
     * Its clicks reach onClick, which acts only on the R.id.support id.
     */
    public View supportButton;

    /**
     * Created lazily by initScreen from the collaborators of the attached SetupView presenter,
     * then kept and reused on later calls.
     */
    public SetupPresenter presenter2;
    public static final int DEFAULT_SCREEN_OPTION = 0;

    /**
     * Finds the current screen by using the top back-stack entry's name as a fragment tag. This
     * works because showFragment gives both the same canonical class name. Returns null when the
     * stack is empty or no fragment carries that tag.
     */
    public final BaseFragment getTopFragment() {
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            String currentName = getChildFragmentManager().getBackStackEntryAt(getChildFragmentManager().getBackStackEntryCount() - 1).getName();
            BaseFragment fragment = null;
            fragment = (BaseFragment) getChildFragmentManager().findFragmentByTag(currentName);
            return fragment;
        }
        return null;
    }

    /**
     * Canonical names of the screens that hide the support bar. The argument must not be null,
     * which is why isTransitionRunning checks the entry name before calling.
     */
    public static boolean isSupportedFragment(String fragment) {
        return fragment.equals(ConnectionInfoFragment.class.getCanonicalName()) ||
                fragment.equals(SetupPagerFragment.class.getCanonicalName()) ||
                fragment.equals(ConnectCyteriaFragment.class.getCanonicalName()) ||
                fragment.equals(WifiReconnectSetupFragment.class.getCanonicalName());
    }

    /**
     * Gives SetupPresenter, which casts its host to SetupFragment, access to the activity; it is
     * null while the fragment is not attached.
     */
    public final FragmentActivity getHostActivity() {
        return super.getActivity();
    }

    /**
     * Needs the SetupView presenter to be set, since presenter2 is built from its getters. For
     * example, SCREEN_OPTION 2 selects the enum constant at index 2 and shows
     * SomethingWentWrongFragment. A value of -1, or one past the last constant, leaves
     * screenOption at DEFAULT.
     */
    public final void initScreen() {
        if (presenter2 == null) {
            // presenter.getAppPrefs() fills the DebugSettings parameter of the constructor.
            presenter2 = new SetupPresenter(this, presenter.getSetupStatus(), presenter.getPreferences(),
                    presenter.getAnalytics(), presenter.getConnectionHelper(), presenter.getPermissionChecker(),
                    presenter.getHelpRepository(), presenter.getUserService(), presenter.getUsbManager(),
                    presenter.getScanStore(), presenter.getAppPrefs(), presenter.getWifiHelper(),
                    presenter.getNetworkChecker(), presenter.getSavedDevice(), presenter.getPairingFlow());
        }
        ScreenOption screenOption = ScreenOption.DEFAULT;
        CyteriaConnectionError errorCode = null;
        // Without extras or without SCREEN_OPTION, errorCode stays null and DEFAULT is used;
        // EXTRA_ERROR is read only when SCREEN_OPTION is present.
        if (extras != null && extras.containsKey("SCREEN_OPTION")) {
            int option = extras.getInt("SCREEN_OPTION");
            ScreenOption[] options = ScreenOption.values();
            if (option >= 0 && option < options.length) {
                screenOption = options[option];
            }

            if (extras.containsKey("EXTRA_ERROR")) {
                errorCode = (CyteriaConnectionError) extras.getSerializable("EXTRA_ERROR");

            }

        }
        // Screen options are matched by their position in the enum
        switch (screenOption.ordinal()) {
            case 1:
                presenter2.showDisconnected(errorCode, CyteriaDisconnectedFragment.class);
                break;
            case 2:
                presenter2.showDisconnected(errorCode, SomethingWentWrongFragment.class);
                break;
            case 3:
                // Only one disconnected dialog at a time: the field is set below and cleared by
                // PairingDismissListener when the dialog closes, so a second call while it is open
                // does nothing.
                if (presenter2.disconnectedDialog == null) {
                    // Closes the support dialogs tracked in the presenter's list before the
                    // disconnected dialog appears.
                    presenter2.dismissAllDialogs();
                    CyteriaEvent event =
                            new CyteriaEvent.Builder().setName("Troubleshooting_CyteriaIsDisconnected").build();
                    presenter2.analytics.handleEvent(event);
                    DisconnectedFragment fragment = new DisconnectedFragment();
                    fragment.setPresenter(new DisconnectedPresenterImpl(fragment, presenter2.setupStatus,
                            presenter2.userService, presenter2, presenter2.analytics));

                    if (fragment.dismissListeners == null) {
                        fragment.dismissListeners = new HashSet<>();
                    }
                    fragment.dismissListeners.add(null);

                    // Registers the listener that resets presenter2.disconnectedDialog to null on
                    // dismiss, which re-enables this branch.
                    PairingDismissListener dismissListener = new PairingDismissListener(presenter2);
                    if (fragment.dismissListeners == null) {
                        fragment.dismissListeners = new HashSet<>();
                    }
                    fragment.dismissListeners.add(dismissListener);
                    fragment.show(presenter2.host.getChildFragmentManager(), DisconnectedFragment.class.getCanonicalName());
                    // Recorded after show, so the guard above sees an open dialog on the next
                    // call.
                    presenter2.disconnectedDialog = fragment;
                    presenter2.logEvent(DisconnectedFragment.class.getCanonicalName());
                    // A trigger registered under the same event name also opens its own dialog
                    // through the pairing-flow launcher.
                    EventTrigger trigger = presenter2.helpRepository.findEvent(
                            "Troubleshooting_CyteriaIsDisconnected");
                    if (trigger != null) {
                        FragmentManager childFragmentManager =
                                presenter2.host.getChildFragmentManager();
                        presenter2.pairingFlow.showDialog(childFragmentManager, trigger);
                    }
                }
                break;
            case 4:
                presenter2.showDisconnected(errorCode, SomethingHappenedFragment.class);
                break;
            default:
                // The last connected device is the fallback; a saved device with a non-empty
                // cyteriaId overrides it and is always treated as wireless.
                SensorSelection sensor = presenter.getPreferences().getLastConnectedDevice();
                if (!presenter.getSavedDevice().cyteriaId.equals("")) {
                    sensor = new SensorSelection(presenter.getSavedDevice().cyteriaId, SensorType.WIRELESS);
                }
                if (sensor != null) {
                    // The UI selection records vDIY for a USB sensor and vDIY2 for any other type,
                    // such as the wireless one built above.
                    String sensorId = sensor.sensorType == SensorType.USB ? "vDIY" : "vDIY2";
                    presenter.getPreferences().setUiSelectedDevice(sensorId);
                    presenter2.routeToConnection(sensor);
                } else {
                    // With no device known, the child back stack is unwound toward its start
                    // instead.
                    presenter2.popBackStackToStart();
                }
        }

    }

    /**
     * Runs initScreen right away only once the view exists; before that the presenter is just
     * stored.
     */
    @Override
    public final void setPresenter(SetupView mainView) {
        super.setPresenter(mainView);
        if (getView() != null) {
            initScreen();
        }
    }

    @Override
    public final void onActivityCreated(Bundle b) {
        super.onActivityCreated(b);
        // The button was found in onCreateView, which has already run by this point in the
        // lifecycle.
        supportButton.setOnClickListener(this);
    }

    /**
     * Identifies the current screen for the support dialog. A WifiSetupFragment reports its own
     * name for stage 1, that name plus "2" for stage 2, and null otherwise. Any other top fragment
     * reports its class name, and an empty back stack reports SetupFragment.
     */
    @Override
    public final void onClick(View v) {
        if (v.getId() == R.id.support) {
            presenter.onSupportClicked();
            BaseFragment topFragment = getTopFragment();
            String stage = null;
            String screenName = null;
            if (topFragment != null) {
                if (Objects.equals(topFragment.getClass().getCanonicalName(),
                        WifiSetupFragment.class.getCanonicalName())) {
                    stage = (((WifiSetupFragment) topFragment).stage == 1) ?
                            WifiSetupFragment.class.getCanonicalName() :
                            ((WifiSetupFragment) topFragment).stage == 2 ?
                                    WifiSetupFragment.class.getCanonicalName() + "2" : null;
                    screenName = stage;
                } else
                    screenName = topFragment.getClass().getCanonicalName();
            } else
                screenName = SetupFragment.class.getCanonicalName();

            // The raw name is mapped to the analytics screen name before it becomes the calling
            // screen.
            screenName = presenter.getAnalytics().lookupScreenName(screenName);
            CyteriaConnectionError errorCode = null;
            // The error code comes from the top fragment's own extras under EXTRA_ERROR_CODE, the
            // key that showConnectionError and showDisconnected put there.
            if (topFragment != null && BaseFragment.class.isAssignableFrom(topFragment.getClass())) {
                final Bundle extraArgs = topFragment.extras;
                if (extraArgs != null
                        && extraArgs.containsKey("EXTRA_ERROR_CODE")) {
                    errorCode = (CyteriaConnectionError) extraArgs.getSerializable("EXTRA_ERROR_CODE");
                }
            }
            // With no error code, extras stays null and showInfoDialog supplies an empty
            // bundle. THROWABLE_MESSAGE reads "apiName: message", or just the message when there
            // is no API name, and is set only when the throwable has a message.
            Bundle extras = null;
            if (errorCode != null) {
                extras = new Bundle();
                extras.putString("EXTENDED_ERROR_STRING",
                        errorCode.getNativeExtendedString());
                // The code is stored as text, so a code of 42 becomes the string "42".
                extras.putString("ERROR_CODE", ""
                        + errorCode.getErrorCode());
                if (errorCode.getThrowable() != null && errorCode.getThrowable().getMessage() != null) {
                    StringBuilder builder = new StringBuilder();
                    if (errorCode.getApiName() != null) {
                        builder.append(errorCode.getApiName()).append(": ");
                    }
                    builder.append(errorCode.getThrowable().getMessage());
                    extras.putString("THROWABLE_MESSAGE", builder.toString());
                }
            }

            // Opens the support dialog; it is shown and added to the presenter's dialog list only
            // while the host is resumed.
            presenter2.showInfoDialog(extras, screenName);

        }


    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, as onCreateView requires; the returned view
        // is attached by the fragment framework.
        rootView = inflater.inflate(R.layout.fragment_wireless_setup, container, false);
        supportLayout = rootView.findViewById(R.id.supportLayout);

        supportButton = rootView.findViewById(R.id.support);
        return rootView;
    }


    /**
     * Returns the fragment placed or reused for the class, or null when creation fails. An
     * instance still registered under the class name is reused unless it is being removed, and its
     * extras are overwritten in either case. If the top back-stack entry already has this name,
     * the transaction only sets the breadcrumb title, so the same screen is not stacked twice.
     * Callers attach a presenter to the returned instance after the commit.
     */
    public final <T extends BaseFragment> T showFragment(Class<T> fragment, int title, boolean addToBackStack, Bundle extras) {
        presenter.trackScreen(fragment.getCanonicalName());
        T ui = null;

        try {
            ui = (T) getChildFragmentManager().findFragmentByTag(fragment.getCanonicalName());
            if (ui != null && ui.isRemoving())
                ui = null;
            if (ui == null) {
                // Class.newInstance needs a public no-argument constructor; if it throws, the
                // exception is caught below and null is returned.
                ui = fragment.newInstance();
            }
            ui.extras = extras;
            FragmentTransaction t = getChildFragmentManager().beginTransaction();
            t.setTransition(FragmentTransaction.TRANSIT_NONE);
            // The replace, and the optional back-stack entry, happen only when the stack is empty
            // or its top entry names a different screen.
            if (getChildFragmentManager().getBackStackEntryCount() <= 0 || !getChildFragmentManager().getBackStackEntryAt(getChildFragmentManager().getBackStackEntryCount() - 1).getName().equals(ui.getClass().getCanonicalName())) {
                t.replace(R.id.container, ui, ui.getClass().getCanonicalName());
                if (addToBackStack)
                    t.addToBackStack(ui.getClass().getCanonicalName());
            }

            t.setBreadCrumbTitle(title);

            // Allows the commit even after state has been saved, at the cost of losing this
            // transaction if that state is later restored.
            t.commitAllowingStateLoss();
            getActivity().runOnUiThread(new DeferredAction(this, 3));
            // Support-bar visibility follows the requested class, even when the replace above was
            // skipped.
            supportLayout.setVisibility(isSupportedFragment(fragment.getCanonicalName()) ? View.GONE : View.VISIBLE);

        } catch (Exception e) {
            // A failure is only printed; ui is returned as it stood, which may be null or an
            // instance whose transaction did not complete.
            e.printStackTrace();
        }
        return ui;


    }

    /**
     * True while the top fragment is transitioning, or whenever more than one entry exists. In the
     * second case it first pops the top entry, then refreshes support-bar visibility and screen tracking for
     * the top entry. False only with at most one entry and no running transition.
     */
    @Override
    public final boolean isTransitionRunning() {
        BaseFragment topFragment = getTopFragment();
        if (topFragment != null && BaseFragment.class.isAssignableFrom(topFragment.getClass()) && topFragment.isTransitionRunning()) {
            return true;
        } else if (getChildFragmentManager().getBackStackEntryCount() > 1) {
            FragmentManager childFragmentManager = getChildFragmentManager();
            // More than one entry guarantees that one is left after the pop, so the index read
            // below is valid.
            childFragmentManager.popBackStackImmediate();
            FragmentManager.BackStackEntry backstackEntry = childFragmentManager.getBackStackEntryAt(childFragmentManager.getBackStackEntryCount() - 1);
            // Entry names can be null; visibility is updated only for named entries, while
            // trackScreen still receives the name as is.
            if (backstackEntry.getName() != null)
                supportLayout.setVisibility(isSupportedFragment(backstackEntry.getName()) ? View.GONE : View.VISIBLE);
            presenter.trackScreen(backstackEntry.getName());

            return true;
        }
        return false;
    }
}
