package app.overlay;

import com.cyteria.ixlanor.ai.plumbing.R;

import app.collections.ViewFinder;

import app.graphics.Texture;

import settings.parse.SpriteBatch;
import settings.parse.TextureRegion;

public final class BackgroundGrid extends BaseScreen {

  public Texture backgroundImage;
  public Texture gridImage;
  public SpriteBatch spriteBatch;
  public Texture bgGridImage;

  /**
   * Disposes without null checks, so this must only run after createResources has set all four
   * fields.
   */
  @Override public void releaseResources() {
    backgroundImage.dispose();
    gridImage.dispose();
    spriteBatch.dispose();
    bgGridImage.dispose();
  }

  @Override public void createResources() {
    super.createResources();

    spriteBatch = new SpriteBatch();
    // Image names come from string resources, so they can vary by resource configuration without
    // code edits.
    final String backgroundImageName = ViewFinder.app.context.getString(R.string.gdx_background_file);
    backgroundImage = new Texture(backgroundImageName);

    final String gridImageName = ViewFinder.app.context.getString(R.string.grid_image_name);
    gridImage = new Texture(android.support.v4.media.a_2.B(gridImageName, ".png"));
    new TextureRegion(gridImage);

    final String bgGridImageName = ViewFinder.app.context.getString(R.string.bg_grid_image_name);
    bgGridImage = new Texture(android.support.v4.media.a_2.B(bgGridImageName, ".png"));
    new TextureRegion(bgGridImage);
  }
}
