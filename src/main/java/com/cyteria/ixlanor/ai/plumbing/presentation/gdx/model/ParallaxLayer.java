package com.cyteria.ixlanor.ai.plumbing.presentation.gdx.model;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

/**
 * A tiled background layer: the image, how fast it follows the movement on each axis, and where
 * its first tile starts.
 */
public class ParallaxLayer {
    public final TextureRegion region;
    public final Vector2 parallaxRatio;
    public final Vector2 startPosition;

    public ParallaxLayer(TextureRegion region, Vector2 parallaxRatio, Vector2 startPosition) {
        this.region = region;
        this.parallaxRatio = parallaxRatio;
        this.startPosition = startPosition;
    }
}
