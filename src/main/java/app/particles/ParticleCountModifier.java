/*
 * Reads the minimum and maximum particle counts as ints from the settings, using the values that
 * params holds under minParticleCount and maxParticleCount.
 */
package app.particles;

import app.collections.ParticleParams;
import app.collections.ParticleSettings;
import app.particles2.ParticleEffectBase;

public abstract class ParticleCountModifier extends ParticleEffectBase {
  @Override
  public final void apply(final ParticleSettings settings, final ParticleParams params) {
    final int minParticles = settings.readValue(int.class, null, params.get("minParticleCount")).intValue();
    final int maxParticles = settings.readValue(int.class, null, params.get("maxParticleCount")).intValue();
  }
}
