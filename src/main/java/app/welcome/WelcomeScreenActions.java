/*
 * Actions the welcome fragment forwards to its presenter: confirming the welcome and opening the
 * read-more screen.
 */
package app.welcome;

import app.base.Presenter;

public interface WelcomeScreenActions extends Presenter {

    void onWelcomeConfirmed();

    void openReadMore();

}
