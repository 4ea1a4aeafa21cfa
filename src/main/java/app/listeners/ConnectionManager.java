package app.listeners;

/**
 * The setup flow as its screens' presenters hold it. app.ui.fragment.SetupPresenter is the only
 * implementation, and every caller casts back to it for the navigation it needs.
 */
public interface ConnectionManager {
}
