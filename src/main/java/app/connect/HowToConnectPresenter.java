package app.connect;

import com.cyteria.ixlanor.ai.plumbing.user.UserService;

import app.base.BasePresenter;
import app.device.CyteriaManager;
import app.ui.fragment.SetupPresenter;
import setup.SetupPresenterImpl;

/**
 * Presenter of the how-to-connect screen. Waiting for the Cyteria, help and going back work as on
 * the setup pages, so they are left to a SetupPresenterImpl; recorders also get their recordings.
 */
public final class HowToConnectPresenter extends BasePresenter<Object> implements setup.SetupPresenter {
    public final UserService userService;
    public final SetupPresenter navigator;
    /**
     * Has no pager page of its own (view null); listens for the Cyteria only while the screen is
     * resumed and hands over to the setup flow as soon as one is connected.
     */
    public final SetupPresenterImpl pages;

    public HowToConnectPresenter(SupportFragmentC view, CyteriaManager cyteriaManager,
                                 UserService userService, SetupPresenter navigator) {
        super(view);
        this.userService = userService;
        this.navigator = navigator;
        this.pages = new SetupPresenterImpl(null, navigator, cyteriaManager);
    }

    @Override
    public void onStart() {
        // Only users with the recorder flag get the upload-recordings link.
        if (userService.refreshRecorderFlag()) {
            ((SupportFragmentC) view).showUploadRecordings();
        }
    }

    public void openRecordings() {
        navigator.openRecordings();
    }

    @Override
    public void startCyteria() {
        pages.startCyteria();
    }

    @Override
    public void stopCyteria() {
        pages.stopCyteria();
    }

    @Override
    public void trackScreen(String title) {
        pages.trackScreen(title);
    }

    @Override
    public void unregister() {
        pages.unregister();
    }

    @Override
    public void connect() {
        pages.connect();
    }
}
