/*
 * Backs the account screen: it mirrors UserService's public state as userData, reads the stored
 * registration info from it to compare and validate a new email, and sends a valid change to
 * UserService.registerUser, returning to the account screen whatever the result. It also opens the
 * change-password and delete-account screens through the router's activity, building and wiring
 * each screen's presenter by hand, signs out of Google, and disconnects a wireless sensor.
 */
package app.account;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.ai.t.network.NetworkCallback;
import com.ai.t.network.RestError;
import com.ai.t.network.RestResponse;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.tasks.Task;
import com.ixlanor.ai.sdk.cyteria.DeviceDescriptor;
import com.ixlanor.ai.sdk.cyteria.SensorType;
import com.ixlanor.ai.sdk.cyteria.Cyteria;
import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.net.entities.UserEntity;
import com.cyteria.ixlanor.ai.plumbing.presentation.SettingsActivity;
import com.cyteria.ixlanor.ai.plumbing.presentation.intro.registration.RegistrationObject;
import com.cyteria.ixlanor.ai.plumbing.presentation.menu.changepassword.ChangePasswordFragment;
import com.cyteria.ixlanor.ai.plumbing.presentation.menu.changepassword.ChangePasswordPresenter;
import com.cyteria.ixlanor.ai.plumbing.presentation.menu.changepassword.ChangePasswordPresenterImpl;
import com.cyteria.ixlanor.ai.plumbing.user.UserService;

import app.account2.DeleteYourAccountFragment;
import app.account2.DeleteYourAccountPresenter;
import app.base.BasePresenter;
import app.changepassword.callbacks.ChangePasswordFunction;
import app.changepassword.callbacks.ChangePasswordObserver;
import app.collections.ViewFinder;
import app.device.CyteriaManager;
import app.device.CyteriaManager2;
import settings.SettingsRouter;

/**
 * Account screen presenter; it reads user state through userData and navigates through router.
 */
public final class MyAccountPresenter extends BasePresenter<MyAccountContract.MyAccountView> implements MyAccountContract {

    /**
     * Used only for its email format check in saveAccount; openChangePassword creates its own
     * ViewFinder.
     */
    @NonNull
    public final ViewFinder emailValidator;
    public final SettingsRouter router;
    public final UserService userService;
    /**
     * The manager is cast to CyteriaManager2 in disconnectDevice, so it must be that subtype
     * there.
     */
    public final CyteriaManager deviceProvider;
    public final LiveData<UserService.UserState> userData;

    public MyAccountPresenter(@NonNull MyAccountFragment view, @NonNull UserService userService,
                              @NonNull CyteriaManager provider, SettingsRouter router) {
        super(view);
        this.userService = userService;
        this.router = router;
        this.deviceProvider = provider;
        emailValidator = new ViewFinder();
        // An identity map, so userData carries the same values as publicState; as a mapped
        // LiveData it only takes in new values while observed, so getValue may be null or stale
        // until the fragment observes it.
        userData = Transformations.map(userService.publicState, userState -> userState);
    }

    @Override
    public boolean isEmailChanged(String newEmail) {
        // False when no registration info is known yet; otherwise any difference from the stored
        // email, including a change of letter case, counts.
        RegistrationObject registrationInfo = getRegistrationObject();
        return registrationInfo != null && !registrationInfo.getEmail().equals(newEmail);
    }

    @Override
    public RegistrationObject getRegistrationObject() {
        UserService.UserState userState = userData.getValue();
        // Null when userData has no value yet or the state has no registration info.
        return userState != null ? userState.registrationInfo : null;
    }

    @Override
    public void saveAccount(String email, String repeatEmail) {
        RegistrationObject account = getRegistrationObject();
        // Checks run in order, format first and then an exact match of the repeat field, and only
        // the first failure is reported.
        if (!emailValidator.isValidEmail(email)) {
            view.showEmailError(account.getEmail());
        } else if (!repeatEmail.equals(email)) {
            view.showRepeatEmailError();
        } else {
            // The save reads publicState directly rather than userData, and it changes the stored
            // registration object in place before sending it with the user's id and token.
            UserService.UserState userState = userService.publicState.getValue();
            RegistrationObject registrationObject = userState.registrationInfo;
            registrationObject.setEmail(email);
            userService.registerUser(userState.getUserId(), userState.getToken(), registrationObject, new NetworkCallback<UserEntity>() {
                @Override
                public boolean onNetFinished(@NonNull RestResponse<UserEntity> response) {
                    // Success and error are handled the same: the view is told and the account
                    // screen is shown again on the activity's UI thread.
                    view.onSaveFinished();
                    SettingsRouter settingsRouter = router;
                    settingsRouter.activity.runOnUiThread(settingsRouter::navigateToAccount);
                    return true;
                }

                @Override
                public boolean onNetError(@NonNull RestError error) {
                    view.onSaveFinished();
                    SettingsRouter settingsRouter = router;
                    settingsRouter.activity.runOnUiThread(settingsRouter::navigateToAccount);
                    return true;
                }
            });
        }
    }

    @Override
    public LiveData getUserData() {
        return userData;
    }

    @Override
    public Task<Void> revokeGoogleAccess(GoogleSignInClient googleClient) {
        // The sign-out task is returned to the caller; only a failure re-enables the sign-out
        // button.
        return userService.signOut(googleClient).addOnFailureListener(e -> view.enableSignOut());
    }

    @Override
    public void openChangePassword() {
        // Opens the change-password fragment with its title, then builds that fragment's presenter
        // field by field from the router's user service and new LiveData holders before combining
        // them.
        Class<ChangePasswordFragment> fragmentClass = ChangePasswordFragment.class;
        SettingsRouter settingsRouter = this.router;
        SettingsActivity activity = settingsRouter.activity;
        ChangePasswordFragment fragment = (ChangePasswordFragment) activity.openFragment(fragmentClass,
                true, null, activity.getString(R.string.title_change_password));
        ChangePasswordPresenterImpl changePasswordPresenter = new ChangePasswordPresenterImpl(fragment);
        changePasswordPresenter.userService = settingsRouter.userService;
        changePasswordPresenter.securityHelper = new ViewFinder();
        MutableLiveData pendingRequests = changePasswordPresenter.pendingRequests = new MutableLiveData<>();
        MutableLiveData resultUpdates = changePasswordPresenter.resultUpdates = new MutableLiveData<>();
        // Each valid request is checked against the server (reauthenticate, then update) through
        // switchMap.
        LiveData validation = Transformations.switchMap(pendingRequests,
                request -> Transformations.switchMap(changePasswordPresenter.userService.publicState,
                        new ChangePasswordFunction(changePasswordPresenter,
                                (ChangePasswordPresenterImpl.PasswordChangeRequest) request, 0)));
        MediatorLiveData<ChangePasswordPresenter.PasswordChangeResult> results = new MediatorLiveData<>();
        changePasswordPresenter.results = results;
        // results merges the local check failures and the server result, with the observers
        // told apart by the codes 0 and 1.
        results.addSource(resultUpdates, new ChangePasswordObserver(changePasswordPresenter, 0));
        results.addSource(validation, new ChangePasswordObserver(changePasswordPresenter, 1));
        // The presenter is handed to the fragment only after every field is set, so the fragment
        // gets it fully wired.
        fragment.setPresenter(changePasswordPresenter);
        SettingsActivity titleActivity = settingsRouter.activity;
        // The toolbar title is set separately from the title passed to openFragment.
        titleActivity.setToolbarTitle(titleActivity.getString(R.string.title_change_password));
    }

    @Override
    public void disconnectDevice() {
        // Only wireless sensors are disconnected; wired ones stay connected, and a missing Cyteria
        // is skipped.
        CyteriaManager2 manager = (CyteriaManager2) this.deviceProvider;
        DeviceDescriptor device = manager.getDeviceDescriptor2();
        // an unknown device is treated as wireless
        if ((device != null ? device.getSensorType() : SensorType.WIRELESS) == SensorType.WIRELESS) {
            Cyteria cyteria = manager.cyteria;
            if (cyteria != null) {
                cyteria.disconnectCyteria();
            }
        }
    }

    @Override
    public void openDeleteAccount() {
        // Follows the same pattern as openChangePassword, but the presenter takes its analytics,
        // user service and connection provider from the router in one constructor call.
        Class<DeleteYourAccountFragment> fragmentClass = DeleteYourAccountFragment.class;
        SettingsRouter settingsRouter = this.router;
        SettingsActivity activity = settingsRouter.activity;
        DeleteYourAccountFragment fragment = (DeleteYourAccountFragment) activity.openFragment(fragmentClass, true, null, activity.getString(R.string.delete_your_account));
        fragment.setPresenter(new DeleteYourAccountPresenter(fragment, settingsRouter.analytics, settingsRouter.userService, settingsRouter.connectionProvider, settingsRouter));
        SettingsActivity titleActivity = settingsRouter.activity;
        titleActivity.setToolbarTitle(titleActivity.getString(R.string.delete_your_account));
    }
}
