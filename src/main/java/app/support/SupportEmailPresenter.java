/*
 * Presents the support-email summary and sends it. onStart fills the view with the collected info
 * map and the reason text. onSendClicked allows a send only when no request is recorded or the
 * last one was over twenty minutes ago; confirmResend then records the edited problem text and, if
 * online, sends supportData with the current user's id and token, with this presenter as callback.
 * The result arrives in onNetError or onNetFinished. updateEmail goes through registerUser, whose
 * result UserUpdateCallback posts back to the view.
 */
package app.support;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import com.ai.t.network.NetworkCallback;
import com.ai.t.network.RestError;
import com.ai.t.network.RestResponse;
import com.ixlanor.ai.sdk.cyteria.events.CyteriaEvent;
import com.cyteria.ixlanor.ai.plumbing.presentation.intro.registration.RegistrationObject;
import com.cyteria.ixlanor.ai.plumbing.presentation.menu.help.supportmailentities.SupportData;
import com.cyteria.ixlanor.ai.plumbing.user.UserService;

import app.analytics.AnalyticsLogger;
import app.base.BasePresenter;
import app.heap.PrefsUtil;
import app.listeners.SupportView;

import java.util.LinkedHashMap;

public final class SupportEmailPresenter extends BasePresenter<SummaryContract.SummaryView> implements SummaryContract, NetworkCallback<SupportData> {
    public final AnalyticsLogger analytics;
    public final SupportView navigator;
    public final String reason;
    public final SupportData supportData;
    public final LinkedHashMap<String, String> extras;
    public final UserService userService;
    public final LiveData<UserService.UserState> userLiveData;
    public final String dialogName;

    public SupportEmailPresenter(SupportSummaryFragment view, SupportView navigator, UserService userService, SupportData supportData, LinkedHashMap<String, String> bundleObjectMutableMap, String reason, AnalyticsLogger analytics, String dialogName) {
        super(view);
        this.userService = userService;
        this.supportData = supportData;
        this.extras = bundleObjectMutableMap;
        this.reason = reason;
        this.dialogName = dialogName;
        this.navigator = navigator;
        this.analytics = analytics;
        // Identity mapping that exposes the service's public state as is. Its current value
        // supplies the id, token and registration info.
        userLiveData = Transformations.map(userService.publicState, userState -> userState);
    }

    /**
     * The summary shows what the form collected: the info list and the question, which Send reads
     * back from the view.
     */
    @Override
    public void onStart() {
        view.setInfoList(extras);
        view.setProblemText(reason);
    }

    @Override
    public void confirmResend() {
        // Nothing happens here when Play services are unavailable.
        if (view.checkPlayServices()) {
            String problemText = view.getProblemText();
            // The problem text is read back from the view and added to supportData before the
            // online check, so it is recorded even when offline.
            supportData.addUserProblem(problemText);
            if (view.isOnline()) {
                view.showSendingEmail();
                UserService.UserState value = userLiveData.getValue();
                userService.sendSupportRequest(value.getUserId(), value.getToken(), supportData, this);
            } else {
                view.showSendingFailed();
            }
        }
    }

    @Override
    public void updateEmail(String email) {
        view.showEmailUpdateProgress();
        // The current registration info is changed in place with the new email and sent through
        // registerUser. The result goes to UserUpdateCallback.
        UserService.UserState userState = userLiveData.getValue();
        RegistrationObject registrationInfo = userState.registrationInfo;
        registrationInfo.setEmail(email);
        userService.registerUser(userState.getUserId(), userState.getToken(),
                registrationInfo, new UserUpdateCallback(this, email));
    }

    @Override
    public LiveData<UserService.UserState> getEmailUpdateState() {
        return userLiveData;
    }

    @Override
    public void onCloseClicked() {
        navigator.dismissDialogsAboveCalling();
    }

    @Override
    public void onExitClicked() {
        navigator.dismissAllDialogs();
    }

    @Override
    public void onSendClicked() {
        final long TWENTY_MINUTES = 1000 * 60 * 20L;
        // A lastRequestTime of zero or less means no request was recorded. TWENTY_MINUTES is
        // 1,200,000 ms, so a send 5 minutes ago (300,000 ms) shows the recently-sent notice and
        // one 25 minutes ago (1,500,000 ms) sends again. At exactly 1,200,000 ms the check is not
        // greater, so it still counts as recent.
        if (userService.lastRequestTime <= 0 || (System.currentTimeMillis() - userService.lastRequestTime) > TWENTY_MINUTES) {
            confirmResend();
        } else {
            view.showEmailRecentlySent();
        }
    }

    @Override
    public boolean onNetError(final RestError error) {
        // The view may have gone before the response arrives, so UI calls are skipped when
        // the view is null.
        if (view != null) {
            view.showSendingFailed();
        }
        return false;
    }

    @Override
    public boolean onNetFinished(RestResponse<SupportData> response) {
        if (view != null) {
            view.dismissDialog();
        }
        // The SupportEmail event is logged on every successful send, whether or not the view is
        // still present.
        CyteriaEvent event = new CyteriaEvent.Builder().setName("SupportEmail").build();
        analytics.handleEvent(event);
        // An extra event is logged only for the three listed calling dialogs. Any other name, or
        // an empty one, logs nothing more.
        if (!dialogName.isEmpty()) {
            switch (dialogName) {
                case "WelcomeAmazonCustomerDialog":
                    PrefsUtil.logEvent("AmazonPopup_WelcomeSupportSent", analytics);
                    break;
                case "AmazonAfterCalibrationDialog":
                    PrefsUtil.logEvent("AmazonPopup_AfterCalibSupportSent", analytics);
                    break;
                case "AmazonIncompleteSetupCalibrationDialog":
                    PrefsUtil.logEvent("AmazonPopup_IncompleteSupportSent", analytics);
                    break;
            }
        }
        // The name and email come from the user state current when the response arrives.
        UserService.UserState userState = userLiveData.getValue();
        String email = userState.registrationInfo.getEmail();
        String fullName = userState.registrationInfo.getFullName();
        navigator.showMessageDialog(fullName, email);
        return false;
    }

    @Override
    public String getCallingScreen() {
        return dialogName;
    }
}
