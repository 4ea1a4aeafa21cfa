/*
 * Renderer that, on create, builds a sprite batch and loads a background texture and two grid
 * textures whose file names come from Android string resources, wrapping each grid in a parallax
 * layer. Its render only runs the base clear. renderBackgroundLayer tiles one layer across the
 * screen from a camera offset. dispose frees the textures and the batch that create made.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.gdx.renderer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.GdxActivityAdapter;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.gdx.model.ParallaxLayer;

public class EmptyRenderer extends BaseWallbotRenderer {
    private SpriteBatch _spriteBatch;

    private Texture _backgroundImage;
    /**
     * Pan direction of the background. renderBackgroundLayer reads only its signs and shifts the
     * first tile back one tile when a component is negative. create sets it to zero.
     */
    private Vector2 _backgroundSpeed;

    private Texture _gridImage, _bgGridImage;
    private ParallaxLayer _gridLayer, _bgGridLayer;

    @Override
    public void create() {
        super.create();
        _backgroundSpeed = new Vector2(0, 0);

        _spriteBatch = new SpriteBatch();

        initBackground();
    }

    /**
     * Loads the background and grid textures named in the string resources
     */
    private void initBackground() {
        // Gdx.app is cast to GdxActivityAdapter to reach the Android context, so this needs the
        // app to run through that adapter.
        String backgroundFile = ((GdxActivityAdapter)Gdx.app).getContext().getString(R.string.gdx_background_file);
        _backgroundImage = new Texture(backgroundFile);

        String gridImageName = ((GdxActivityAdapter)Gdx.app).getContext().getString(R.string.grid_image_name);
        // The grid resources hold bare names, so ".png" is appended; the background resource is
        // used as the full file name.
        _gridImage = new Texture(gridImageName+".png");
        // Ratio (1,1) moves the grid one to one with the camera, and the zero start puts its first
        // tile at the origin.
        _gridLayer = new ParallaxLayer(new TextureRegion(_gridImage), new Vector2(1f,1f), new Vector2(0,0));

        String bgGridImageName = ((GdxActivityAdapter)Gdx.app).getContext().getString(R.string.bg_grid_image_name);
        _bgGridImage = new Texture(bgGridImageName+".png");
        _bgGridLayer = new ParallaxLayer(new TextureRegion(_bgGridImage), new Vector2(1f,1f), new Vector2(0,0));
    }

    /**
     * Draws the layer's region in columns, and rows within each column, from the scrolled offset
     * until the screen width and height are covered.
     */
    private void renderBackgroundLayer(ParallaxLayer layer, float camPosX, float camPosY) {
        // Offset is the camera position times the parallax ratio, modulo the tile width; Java %
        // keeps the sign of the dividend. For example, camPosX 250 with ratio 1 and a 100 px tile
        // gives -250 % 100 = -50, so the first column starts 50 px left of the edge.
        float layerRenderStartX = -camPosX * layer.parallaxRatio.x % layer.region.getRegionWidth();
        // For a negative camPosX the remainder is positive, so one tile width is subtracted to
        // keep the left edge covered: camPosX -30 gives 30, then -70.
        if (camPosX < 0) layerRenderStartX -= layer.region.getRegionWidth();
        if (_backgroundSpeed.x < 0) layerRenderStartX += -layer.region.getRegionWidth();
        // The do-while draws at least one tile per column and per row.
        do {
            float layerRenderStartY = -camPosY * layer.parallaxRatio.y % layer.region.getRegionHeight();
            if (camPosY < 0) layerRenderStartY -= layer.region.getRegionHeight();
            if (_backgroundSpeed.y < 0) layerRenderStartY += -layer.region.getRegionHeight();
            do {
                _spriteBatch.draw(layer.region,
                        layer.startPosition.x + layerRenderStartX, layer.startPosition.y + layerRenderStartY,
                        layer.region.getRegionWidth(), layer.region.getRegionHeight());
                layerRenderStartY += layer.region.getRegionHeight();
            } while (layerRenderStartY < Gdx.graphics.getHeight());
            layerRenderStartX += layer.region.getRegionWidth();
        } while (layerRenderStartX < Gdx.graphics.getWidth());
    }

    @Override
    public void render() {
        super.render();
    }

    @Override
    public void dispose() {
        // Needs create to have run, since these fields are null before it.
        _backgroundImage.dispose();
        _gridImage.dispose();
        _spriteBatch.dispose();
        _bgGridImage.dispose();
    }
}
