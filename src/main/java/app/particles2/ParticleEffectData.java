/*
 * Reads one particle effect from JSON: an emitter, a list of influencers and a renderer, each
 * taken from the field of the same name.
 */
package app.particles2;

import com.badlogic.gdx.math.Matrix4;

import app.animation.BaseAnimation;
import app.collections.JsonCodec;
import app.collections.JsonValue;
import app.collections.ObjectArray;
import app.math.Vector3;
import app.particles.ParticleCountModifier;

import render.base.ScanRenderer;

public final class ParticleEffectData implements JsonCodec.JsonSerializable {
	public ParticleCountModifier emitter;
	public final ObjectArray<ScanRenderer> influencers;
	public BaseAnimation<?, ?> renderer;

	@Override
	public final void read(JsonCodec json, JsonValue jsonData) {
		String name = json.readValue(String.class, null, jsonData.get("name"));
		emitter = json.readValue(ParticleCountModifier.class, null, jsonData.get("emitter"));
		// addAll appends, so reading into the same instance twice keeps the earlier influencers as
		// well.
		influencers.addAll(json.readValue(ObjectArray.class, ScanRenderer.class, jsonData.get("influencers")));
		renderer = json.readValue(BaseAnimation.class, null, jsonData.get("renderer"));
	}

	public ParticleEffectData() {
		super();
		new Matrix4();
		new Vector3(1.0F, 1.0F, 1.0F);
		// An ordered array with initial capacity 3, typed to ScanRenderer.
		influencers = new ObjectArray(true, 3, ScanRenderer.class);
	}
}
