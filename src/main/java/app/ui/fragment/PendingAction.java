/*
 * Deferred setup navigation run by a SetupPresenter. The mode picks which screen appears in the
 * host, which must be a SetupFragment for the casts to succeed. Modes 1, 2 and any other value
 * each show a fragment through the host with a title, then build a presenter from the owner's
 * shared dependencies and attach it to that fragment.
 */
package app.ui.fragment;

import androidx.fragment.app.Fragment;

import com.cyteria.ixlanor.ai.plumbing.R;

import app.connection.ConnectionInfoFragment;
import app.connection.SwitchCyteriaPresenter;
import app.qrscan.QrScannerFragment;
import setup.SetupPagerFragment;
import setup.SetupPresenterImpl;
import com.cyteria.ixlanor.ai.plumbing.presentation.infoscreens.connectwalabot.ConnectCyteriaFragment;
import com.cyteria.ixlanor.ai.plumbing.presentation.infoscreens.connectwalabot.ConnectCyteriaPresenterImpl;

public final class PendingAction implements Runnable {

    public final int mode;
    public final SetupPresenter owner;

    public PendingAction(SetupPresenter owner, int mode)
    {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                // With an empty child back stack the check short-circuits and the scanner is shown
                // fresh. With entries present, popping with flags 0 removes everything above the
                // QR scanner entry but keeps it, so an existing scanner is reused; if no such
                // entry exists the pop returns false and a new scanner is shown.
                Fragment fragment = (SetupFragment)owner.host;
                if (fragment.getChildFragmentManager().getBackStackEntryCount() <= 0 || !fragment.getChildFragmentManager().popBackStackImmediate(QrScannerFragment.class.getCanonicalName(), 0)) {
                    owner.showScanQr();
                }

                return;
            }
            case 1: {
                ConnectionInfoFragment fragment = ((SetupFragment)owner.host).showFragment(ConnectionInfoFragment.class, R.string.choose_cyteria_title, true, null);
                // The owner itself is passed in, so the new presenter can report back to the setup
                // flow that opened it.
                SwitchCyteriaPresenter presenter = new SwitchCyteriaPresenter(fragment, owner, owner.preferences, owner.setupStatus, owner.helpRepository, owner.analytics);
                fragment.setPresenter(presenter);

            } break;
            case 2: {
                SetupPagerFragment fragment = ((SetupFragment)owner.host).showFragment(SetupPagerFragment.class, R.string.setup, true, null);
                SetupPresenterImpl presenter = new SetupPresenterImpl(fragment, owner, owner.setupStatus);
                fragment.setPresenter(presenter);

            } break;
            default: {
                ConnectCyteriaFragment fragment = ((SetupFragment)owner.host).showFragment(ConnectCyteriaFragment.class, R.string.setup, true, null);
                ConnectCyteriaPresenterImpl presenter = new ConnectCyteriaPresenterImpl(fragment, owner.setupStatus, owner.userService, owner);
                fragment.setPresenter(presenter);

            }
        }
    }
}
