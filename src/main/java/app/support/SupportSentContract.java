/*
 * The sent-confirmation view shows a name and email; its presenter handles the close action.
 */
package app.support;

import app.base.MvpView;
import app.base.Presenter;

public interface SupportSentContract extends Presenter<SupportSentContract.SentView> {
    interface SentView extends MvpView<SupportSentContract> {
        void showSentDetails(String userName, String userEmail);

    }

    void onClose();

}
