/*
 * Marker type that extends Component and adds no members.
 */
package app.render2;

import app.collections.Component;

public interface Updatable extends Component {
}
