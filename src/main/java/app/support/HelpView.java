/*
 * Contract between the help dialog and its presenter: support chat, plus starting and stopping
 * connection listening.
 */
package app.support;

import app.base.MvpView;
import app.base.Presenter;

public interface HelpView extends Presenter<HelpView.HelpViewHost> {

    interface HelpViewHost extends MvpView<HelpView> {
    }

    void openSupportChat();
    void startListening();
    void stopListening();
}
