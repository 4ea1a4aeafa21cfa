/*
 * Drives the support summary screen: onStart fills the view with device data, the problem
 * description and, for registered users, their email, and seeds the shared SupportData user map
 * from the stored registration. onSend applies a 20-minute throttle, then sendSupportEmail takes
 * one of two paths. Registered users get their SupportData written to the database, and this
 * presenter receives the result through onWriteToDBSuccess or onWriteToDBFailed. Unregistered
 * users have it handed straight to UserService to email. updateUserEmail re-registers under a new
 * address and on success updates both the view and SupportData, while Google sign-in feeds the
 * debug recorder path.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.menu.help;

import android.content.Intent;
import androidx.annotation.NonNull;

import com.ai.t.network.NetworkCallback;
import com.ai.t.network.RestError;
import com.ai.t.network.RestResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.cyteria.ixlanor.ai.plumbing.presentation.ISupportNavigator;
import com.cyteria.ixlanor.ai.plumbing.presentation.arch.BaseMVPPresenter;
import com.cyteria.ixlanor.ai.plumbing.presentation.intro.registration.RegistrationObject;
import com.cyteria.ixlanor.ai.plumbing.presentation.menu.help.supportmailentities.SupportData;
import com.cyteria.ixlanor.ai.plumbing.settings.AppSettings;
import com.cyteria.ixlanor.ai.plumbing.settings.DebugSettings;
import com.cyteria.ixlanor.ai.plumbing.user.SignedInUser;
import com.cyteria.ixlanor.ai.plumbing.user.UserService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;

public class SupportSummaryPresenterImpl extends BaseMVPPresenter<SupportSummaryPresenter.SupportSummaryView> implements SupportSummaryPresenter, UserService.OnWriteToDBCompletedListener {

    private static final int LAST_EMAIL_DIFF_MIN = 20;
    /**
     * Device key/value pairs, passed to the view unchanged on every onStart.
     */
    private LinkedHashMap<String, String> _listDataToShow;
    /**
     * Payload handed to UserService when sending; onStart may seed its user map, sendSupportEmail
     * adds the problem text, and a successful email update overwrites its "User Email" entry.
     */
    private SupportData _supportData;
    private final AppSettings _appSettings;
    private final String _description;
    private UserService _userService;
    private ISupportNavigator _supportNavigator;
    private DebugSettings _debugSettings;

    public SupportSummaryPresenterImpl(SupportSummaryView mMvpView, ISupportNavigator supportNavigator,
                                       UserService userService, AppSettings appSettings, SupportData supportData,
                                       LinkedHashMap<String, String> listDataToShow, String description, DebugSettings debugSettings) {
        super(mMvpView);
        _userService = userService;
        _appSettings = appSettings;
        _supportData = supportData;
        _listDataToShow = listDataToShow;
        _description = description;
        _supportNavigator = supportNavigator;
        _debugSettings = debugSettings;
    }

    /**
     * Updates all mandatory data to be shown.
     */
    @Override
    public void onStart() {
        super.onStart();
        getMvpView().updateDeviceData(_listDataToShow);
        getMvpView().setProblemDescription(_description);
        String email = null;
        if (_appSettings.isUserRegistered()) {
            RegistrationObject registrationObject = _appSettings.getRegistrationData();
            if (registrationObject != null) {
                email = registrationObject.getEmail();
                // The user map is only built when missing or empty, so an existing map is kept as
                // is across repeated onStart calls.
                if (_supportData.getUserData() == null || _supportData.getUserData().size() == 0) {
                    LinkedHashMap<String, String> map = new LinkedHashMap<>();
                    map.put("User Name", registrationObject.getFullName());
                    map.put("User Email", registrationObject.getEmail());
                    map.put("Place of Purchase", registrationObject.getPlaceOfPurchase());
                    _supportData.setUserData(map);
                }
            }
            // email stays null when registration data is missing, yet the registered-user layouts
            // are still shown.
            getMvpView().setUserEmail(email);
            getMvpView().showRegisteredUserLayouts(true);
            getMvpView().setUserRegistered(true);
        } else {
            getMvpView().showRegisteredUserLayouts(false);
            getMvpView().setUserRegistered(false);
        }
    }

    /**
     * Adds user problem description to SupportData object.
     * Registered users: saves support data to database.
     * Unregistered users: sends the support email directly.
     */
    @Override
    public void sendSupportEmail() {
        String desc = getMvpView().getDescription();
        // The problem text is added before branching, so both the database path and the direct
        // email path carry it.
        _supportData.addUserProblem(desc);
        if (_appSettings.isUserRegistered()) {
            if (getMvpView().isNetworkAvailable()) {
                try {
                    // The progress dialog is dismissed in onWriteToDBSuccess; if the write call
                    // itself throws, the catch shows the failure dialog instead.
                    getMvpView().showSendingProgressDialog();
                    _userService.writeSupportDataToDatabase(_supportData, this);
                } catch (Exception e) {
                    e.printStackTrace();
                    getMvpView().showSendingFailedDialog();
                }
            } else {
                getMvpView().showSendingFailedDialog();
            }
        } else {
            // Unregistered users skip the network check and progress dialog; the device data's
            // "Screen Name" entry is cast to String and passed along with the whole SupportData.
            _userService.sendSupportEmail((String) _supportData.getDeviceData().get("Screen Name"), SupportSummaryPresenterImpl.this._supportData);
        }
    }

    /**
     * User can send support email when:
     * email was never sent.
     * email was sent more than 20 minutes ago.
     */
    @Override
    public void onSend() {
        // 1200000 ms is 20 minutes (20 × 60 × 1000). With a last email at T, sending at T + 15 min
        // gives 900000 ≤ 1200000 and shows the recently-sent dialog, while T + 25 min gives
        // 1500000 and sends. A stored time of 0 or less counts as never sent.
        if (_userService.getLastSupportEmailTime() > 0 &&
                System.currentTimeMillis() - _userService.getLastSupportEmailTime() <= 1200000L) {
            getMvpView().showEmailRecentlySentDialog();
        } else {
            sendSupportEmail();
        }
    }

    /**
     * Updates user Email address
     *
     * @param newUserEmail new user email.
     */
    @Override
    public void updateUserEmail(final String newUserEmail) {
        final RegistrationObject registrationObject = _appSettings.getRegistrationData();
        // The same moment is sent three ways: epoch millis, a MM/dd/yyyy date string and an
        // h:mm:ss a time string, the last two formatted from d in the default locale and time
        // zone.
        final long registrationDate = System.currentTimeMillis();
        Date d = new Date();
        DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        DateFormat d2 = new SimpleDateFormat("h:mm:ss a");
        getMvpView().showUpdateProgressDialog();

        // Name, place of purchase and info-usage consent are reused from the stored registration,
        // so only the email changes.
        _userService.register(newUserEmail, registrationObject.getFullName(), registrationObject.getPlaceOfPurchase(),
                registrationObject.isAllowInfoUsage(), registrationDate, dateFormat.format(d), d2.format(d),
                new NetworkCallback<String>() {
                    @Override
                    public boolean onNetError(RestError error) {
                        // Network callbacks re-fetch the view and post their work to the UI thread
                        // via runOnUI; the view is checked again inside the Runnable because it
                        // may have gone away in between.
                        SupportSummaryView supportSummaryView = getMvpView();
                        if (supportSummaryView != null) {
                            supportSummaryView.runOnUI(new Runnable() {
                                @Override
                                public void run() {
                                    SupportSummaryView view = getMvpView();
                                    if (view != null) {
                                        view.showFailedDialog();
                                    }
                                }
                            });
                        }
                        return false;
                    }

                    @Override
                    public boolean onNetFinished(RestResponse<String> response) {
                        SupportSummaryView supportSummaryView = getMvpView();
                        if (supportSummaryView != null) {
                            supportSummaryView.runOnUI(new Runnable() {
                                @Override
                                public void run() {
                                    SupportSummaryView view = getMvpView();
                                    if (view != null) {
                                        view.showSucceededDialog();
                                        view.setUserEmail(newUserEmail);
                                    }
                                    // This runs inside the Runnable, so SupportData only gets the
                                    // new address when a view was present at response time; later
                                    // sends then carry it.
                                    _supportData.getUserData().put("User Email", newUserEmail);
                                }
                            });
                        }
                        return false;
                    }
                });
    }

    /**
     * Closes the support screens.
     */
    @Override
    public void onExit() {
        _supportNavigator.closeSupportScreens();
    }

    /**
     * Shows whether the signed-in user is a recorder;
     * if no user is signed in, shows the Google sign in dialog.
     */
    @Override
    public void enableUserDebugSettings() {
        SignedInUser user = _userService.getSignedInUser();
        if (user != null) {
            if (user.isRecorder()) {
                getMvpView().showRecorderMessage(true);
            } else {
                getMvpView().showRecorderMessage(false);
            }
        } else {
            getMvpView().showPreGoogleSigninDialog();
        }
    }

    @Override
    public void signInWithGoogle(Intent data) {
        getMvpView().showProgressDialog();
        // On success, enableUserDebugSettings re-checks the signed-in user and shows the recorder
        // message or the sign-in dialog again.
        _userService.signInToFirebaseWithIntent(data, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                getMvpView().dismissProgressDialog();
                if (task.isSuccessful()) {
                    // Sign in success
                    enableUserDebugSettings();
                } else {
                    // If sign in fails
                    getMvpView().showSignInFailedMessage();
                }
            }
        });
    }

    @Override
    public void setRecorderName(String recorderName) {
        _debugSettings.setRecorderName(recorderName);
    }

    /**
     * Callback for when Support Mail has been saved to the database successfully
     *
     * @param s id
     */
    @Override
    public void onWriteToDBSuccess(String s) {
        if (getMvpView() != null) {
            getMvpView().dismissSendingProgressDialog();
        }
        // Navigation needs the name and email from registration; if that data is missing, the
        // sending dialog closes but the screen stays.
        RegistrationObject registrationObject = _appSettings.getRegistrationData();
        if (registrationObject != null) {
            String email = registrationObject.getEmail();
            String fullName = registrationObject.getFullName();
            _supportNavigator.openSupportSentScreen(fullName, email);
        }
    }

    /**
     * Callback for when Support Mail has failed saving to the database.
     * Prompts failed message dialog
     *
     * @param exception the failure cause
     */
    @Override
    public void onWriteToDBFailed(Exception exception) {
        if (getMvpView() != null) {
            getMvpView().showSendingFailedDialog();
        }
    }
}
