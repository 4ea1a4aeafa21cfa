package text;

import com.badlogic.gdx.math.Vector3;

/**
 * A label text and the screen position it is drawn at.
 */
public final class TextLabel {
    public final String text;
    public final Vector3 position;

    public TextLabel(String text, Vector3 position) {
        this.text = text;
        this.position = position;
    }
}
