/*
 * Marker type extending Component, with no members of its own.
 */
package app.render2;

import app.collections.Component;

public interface RenderNode extends Component {
}
