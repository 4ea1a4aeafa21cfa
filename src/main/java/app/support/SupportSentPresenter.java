/*
 * Presents the sent confirmation: it holds the user's name and email, shows them when the screen
 * starts, and closes every dialog through the navigator on close.
 */
package app.support;

import app.base.BasePresenter;
import app.listeners.SupportView;

public final class SupportSentPresenter extends BasePresenter<SupportSentContract.SentView> implements SupportSentContract {
    public final SupportView navigator;
    public final String userName;
    public final String userEmail;

    public SupportSentPresenter(SupportSentDialog dialog, SupportView navigator, String userName, String userEmail) {
        super(dialog);
        this.navigator = navigator;
        this.userName = userName;
        this.userEmail = userEmail;
    }

    @Override
    public void onClose() {
        navigator.dismissAllDialogs();
    }

    @Override
    public void onStart() {
        // The name may be null; the view then shows its no-name message.
        view.showSentDetails(userName, userEmail);
    }
}
