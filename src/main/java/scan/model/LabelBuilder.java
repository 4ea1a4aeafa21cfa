package scan.model;

import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;

/**
 * Builds the model of one pipe found in the wall: a lit cylinder of the given width, length and
 * depth in the given material.
 */
public final class LabelBuilder {

    public Model build(float width, float length, float depth, Material material) {
        return new ModelBuilder().createCylinder(width, length, depth, 16, material,
                VertexAttributes.Usage.Position | VertexAttributes.Usage.Normal);
    }
}
