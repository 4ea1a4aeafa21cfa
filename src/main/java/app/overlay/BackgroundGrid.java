/*
 * Loads a background texture, two grid textures and a sprite batch when the screen creates its
 * resources, and disposes all four in releaseResources. The texture file names are read from
 * Android string resources through the libGDX Android context. releaseResources dereferences every
 * field, so createResources must have run first.
 */
package app.overlay;

import com.badlogic.gdx.backends.android.GdxActivityAdapter;

import com.cyteria.ixlanor.ai.plumbing.R;

import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.graphics.Texture;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public final class BackgroundGrid extends BaseScreen {

  public Texture backgroundImage;
  public Texture gridImage;
  public SpriteBatch spriteBatch;
  public Texture bgGridImage;

  @Override public void releaseResources() {
    backgroundImage.dispose();
    gridImage.dispose();
    spriteBatch.dispose();
    bgGridImage.dispose();
  }

  @Override public void createResources() {
    super.createResources();

    spriteBatch = new SpriteBatch();
    // The background name is passed to Texture as it stands, while both grid names below get
    // ".png" appended.
    final String backgroundImageName = ((GdxActivityAdapter) Gdx.app).getContext().getString(R.string.gdx_background_file);
    backgroundImage = new Texture(backgroundImageName);

    final String gridImageName = ((GdxActivityAdapter) Gdx.app).getContext().getString(R.string.grid_image_name);
    gridImage = new Texture(gridImageName + ".png");
    new TextureRegion(gridImage);

    final String bgGridImageName = ((GdxActivityAdapter) Gdx.app).getContext().getString(R.string.bg_grid_image_name);
    bgGridImage = new Texture(bgGridImageName + ".png");
    new TextureRegion(bgGridImage);
  }
}
