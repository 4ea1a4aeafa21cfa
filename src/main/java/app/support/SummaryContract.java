/*
 * Binds the support summary screen to its presenter: the view checks connectivity and Play
 * services, reads and shows the problem text and details list, and displays sending and
 * email-update states, while the presenter takes the exit, close, send, resend and email-update
 * actions.
 */
package app.support;

import androidx.lifecycle.LiveData;

import java.util.LinkedHashMap;

import app.base.Presenter;
import app.base.MvpView;

public interface SummaryContract extends Presenter<SummaryContract.SummaryView> {
    interface SummaryView extends MvpView<SummaryContract> {

        boolean checkPlayServices();

        boolean isOnline();

        String getProblemText();

        void setProblemText(String text);

        void setInfoList(LinkedHashMap<String, String> data);

        void showSendingEmail();

        void setEmailSent();

        void showSendingFailed();

        void showEmailRecentlySent();

        void dismissDialog();

        void showEmailUpdateProgress();

        void showEmailUpdateSucceeded();

        void showEmailUpdateFailed();

        void setEmailText(String email);

        void showRegisteredEmail();

    }

    void onExitClicked();

    void onCloseClicked();

    void onSendClicked();

    void confirmResend();

    void updateEmail(String email);

    /**
     * The summary view observes this and casts each value to UserService.UserState.
     */
    LiveData getEmailUpdateState();

    String getCallingScreen();
}
