/*
 * Declares the one action the legal screen asks of its presenter: showing the EULA.
 */
package app.legal;

import app.base.MvpView;
import app.base.Presenter;

public interface LegalView extends Presenter<MvpView> {
    void showEula();
}
