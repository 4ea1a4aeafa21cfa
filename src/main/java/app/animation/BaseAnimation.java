/*
 * Abstract generic base class that adds nothing to the particle effect base.
 */
package app.animation;

import app.particles2.ParticleEffectBase;

public abstract class BaseAnimation<D, T> extends ParticleEffectBase {
}
