/*
 * Holds the particle effects of a loaded effect file; ParticleEffectLoader returns it as the
 * descriptor's resource.
 */
package app.particles2;

import app.collections.Component;
import app.collections.ObjectArray;

import render.base.ScanRenderer;

/**
 * A list of effects.
 */
public final class ParticleEffectList implements Component {
	public final ObjectArray<ParticleEffectData> effects;

	@Override
	public final void reset() {
		final ObjectArray<ParticleEffectData> effectSet = effects;
		final int effectsCount = effectSet.size;
		for (int i = 0; i < effectsCount; i++) {
			final ParticleEffectData ped = effectSet.get(i);
			final ObjectArray.ArrayIterator<ScanRenderer> overlay = ped.influencers.iterator();
			while (overlay.hasNext()) {
				overlay.next();
			}
		}
	}

	{
		// An ordered array with initial capacity 3, created in an instance initializer so it
		// exists before any constructor body runs.
		effects = new ObjectArray(true, 3, ParticleEffectData.class);
	}
}
