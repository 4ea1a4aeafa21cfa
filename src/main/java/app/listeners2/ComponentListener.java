/*
 * Declares ten callbacks for a ParticleInstance: being added with spawn info, size changes per
 * axis, changes, collisions, events, text messages, and start, stop and reset. Every parameter is
 * @NotNull, and the instance always comes first.
 */
package app.listeners2;

import org.jetbrains.annotations.NotNull;

import app.tasks.ParticleChange;
import app.tasks.ParticleCollision;
import app.tasks.ParticleEvent;
import app.tasks.ParticleInstance;
import app.tasks.ParticleSpawnInfo;

/**
 * Callbacks for events of a particle instance.
 */
public interface ComponentListener {
	void onAdded(@NotNull ParticleInstance p, @NotNull ParticleSpawnInfo s);
	void onSizeX(@NotNull ParticleInstance p, float s);
	void onSizeY(@NotNull ParticleInstance p, float s);
	void onChanged(@NotNull ParticleInstance p, @NotNull ParticleChange c);
	void onCollide(@NotNull ParticleInstance p, @NotNull ParticleCollision c);
	void onEvent(@NotNull ParticleInstance p, @NotNull ParticleEvent e);
	void onStart(@NotNull ParticleInstance p);
	void onMessage(@NotNull ParticleInstance p, @NotNull String s);
	void onStop(@NotNull ParticleInstance p);
	void onReset(@NotNull ParticleInstance p);
}
