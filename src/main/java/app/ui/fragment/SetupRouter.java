package app.ui.fragment;

/**
 * The main flow as the setup screen sees it: once a Cyteria is connected and the setup screen has
 * closed, the main flow carries on.
 */
public interface SetupRouter {
    void onConnectionEstablished();
}
