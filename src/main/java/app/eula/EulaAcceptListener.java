/*
 * Presenter contract for EulaDialogFragment with one action, accepting the EULA.
 */
package app.eula;

import app.base.Presenter;

public interface EulaAcceptListener extends Presenter<EulaDialogFragment> {
    void acceptEula();
}
