package app.particles2;

import com.badlogic.gdx.math.Matrix4;

import app.collections.Component;
import app.collections.JsonCodec;
import app.collections.JsonValue;
import app.math.Quaternion;
import app.math.Vector2;
import app.math.Vector3;

/**
 * Base class for particle components that are read from JSON.
 */
public abstract class ParticleEffectBase implements Component, JsonCodec.JsonSerializable {
	/**
	 * Empty by default; subclasses override it to read their own fields.
	 */
	@Override
	public void read(JsonCodec json, JsonValue jsonData) {
	}

	/**
	 * Final and empty, so subclasses cannot add reset behavior.
	 */
	@Override
	public final void reset() {
	}

	public ParticleEffectBase() {
		super();
	}

	// Temporaries created once when the class is loaded
	static {
		new Vector3();
		new Vector3();
		new Vector3();
		new Vector3();
		new Vector3();
		new Vector3();
		new Vector2();
		new Vector2();
		new Quaternion();
		new Matrix4();
	}
}
