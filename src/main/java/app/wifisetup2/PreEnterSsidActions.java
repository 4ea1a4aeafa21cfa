/*
 * Actions PreEnterSsidFragment forwards to PreEnterSsidPresenter: another device, or ID entry.
 */
package app.wifisetup2;

import app.base.Presenter;

public interface PreEnterSsidActions extends Presenter<Object> {

    ///region Methods
    void chooseAnotherDevice();

    void openSsidEntry();
    ///endregion

}
