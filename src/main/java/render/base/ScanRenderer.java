/*
 * An abstract subtype of ParticleEffectBase that adds no members.
 */
package render.base;

import app.particles2.ParticleEffectBase;

public abstract class ScanRenderer extends ParticleEffectBase {
}
