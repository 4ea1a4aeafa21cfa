/*
 * Marker interface that adds nothing to SupportView and only names the setup view type.
 */
package setup;

import app.listeners.SupportView;

public interface SetupCallback extends SupportView {
}
