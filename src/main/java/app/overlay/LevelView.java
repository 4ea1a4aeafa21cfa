/*
 * Draws a two-axis spirit level: a horizontal and a vertical strip, each with a bubble sprite that
 * slides with the tilt angle, a bar overlay and a rounded degree label. createResources loads the
 * textures and font, and updateLayout sizes and places everything from the rect last passed to
 * onLayout, which calls it again on every layout change. setOrientation only stores the latest
 * tilt, and draw turns it into bubble positions each frame. The layout fields are shared state
 * that updateLayout writes and draw reads, so draw is only correct after a layout with a non-zero
 * height.
 */
package app.overlay;

import com.badlogic.gdx.backends.android.GdxActivityAdapter;

import android.graphics.Rect;

import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.cyteria.ixlanor.ai.plumbing.R;

import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;

import app.monitor.HardwareInfoStore;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public final class LevelView extends BaseScreen {
  public SpriteBatch levelBatch;

  public Sprite backgroundSprite;
  public Sprite stripVerticalSprite;
  public Sprite barsVerticalSprite;
  public Sprite stripHorizontalSprite;
  public Sprite barsHorizontalSprite;
  public Sprite bubbleVerticalSprite;
  public Sprite bubbleHorizontalSprite;

  public GlyphLayout angleLabel;
  public BitmapFont labelFont;

  /**
   * Copied from the user rect in onLayout; Android rects grow downward, so height is bottom minus
   * top.
   */
  public int topEdge;
  public int bottomEdge;
  public int leftEdge;
  public int width;
  public int height;
  /**
   * Derived by updateLayout and read by draw; every Y value is measured from bottomEdge as a
   * fraction of height.
   */
  public float sliderX;
  public float sliderSize;
  public float centerX;
  public float bubbleOffsetY;
  public float bubbleX;
  public float bubbleStartY;
  public float stripStartX;
  public float stripEndX;
  public float bubbleBaseY;
  public float horizontalBarY;
  public float verticalBarY;

  public HardwareInfoStore.Tilt orientation;

  /**
   * Assumes createResources has run, since each sprite, the batch and the font are dereferenced
   * without a null check.
   */
  @Override public void releaseResources() {
    if (backgroundSprite.getTexture() != null) backgroundSprite.getTexture().dispose();
    if (stripVerticalSprite.getTexture() != null) stripVerticalSprite.getTexture().dispose();
    if (barsVerticalSprite.getTexture() != null) barsVerticalSprite.getTexture().dispose();
    if (stripHorizontalSprite.getTexture() != null) stripHorizontalSprite.getTexture().dispose();
    if (barsHorizontalSprite.getTexture() != null) barsHorizontalSprite.getTexture().dispose();
    if (bubbleVerticalSprite.getTexture() != null) bubbleVerticalSprite.getTexture().dispose();
    if (bubbleHorizontalSprite.getTexture() != null) bubbleHorizontalSprite.getTexture().dispose();
    levelBatch.dispose();
    labelFont.dispose();
  }

  @Override public void createResources() {
    super.createResources();

    levelBatch = new SpriteBatch();

    backgroundSprite = new Sprite(new Texture("level_mode_background.png"));
    stripVerticalSprite = new Sprite(new Texture("level_strip_vertical.png"));
    barsVerticalSprite = new Sprite(new Texture("level_bars_vertical.png"));
    stripHorizontalSprite = new Sprite(new Texture("level_strip_horizontal.png"));
    barsHorizontalSprite = new Sprite(new Texture("level_bars_horizontal.png"));
    bubbleVerticalSprite = new Sprite(new Texture("level_bubble_vertical.png"));
    bubbleHorizontalSprite = new Sprite(new Texture("level_bubble_horizontal.png"));

    FreeTypeFontGenerator setupGenerator = new FreeTypeFontGenerator(Gdx.files.internal("fonts/Roboto.TTF"));
    final FreeTypeFontGenerator.FreeTypeFontParameter setupParam = new FreeTypeFontGenerator.FreeTypeFontParameter();
    // The font size comes from a dimension resource already converted to pixels for the device
    // density.
    setupParam.size = ((GdxActivityAdapter) Gdx.app).getContext().getResources().getDimensionPixelSize(R.dimen.level_font);
    setupParam.color = Color.valueOf("#363146");
    setupParam.genMipMaps = true;
    labelFont = setupGenerator.generateFont(setupParam);
    // The generated font keeps its own glyph textures, so the generator can be disposed as soon as
    // the font exists.
    setupGenerator.dispose();

    // One layout object is reused to measure both labels each frame instead of allocating a new
    // one per draw.
    angleLabel = new GlyphLayout(labelFont, "");

    // If onLayout has not run yet, height is zero and every size here is zero until the first
    // layout arrives.
    updateLayout();
  }

  @Override public void draw() {
    super.draw();

    // No tilt has been reported yet, so nothing is drawn rather than drawing bubbles at a made-up
    // angle.
    if (orientation != null) {
      levelBatch.begin();

      // Drawn first in the batch, so the strips, bubbles and labels lie over the background.
      backgroundSprite.draw(levelBatch);
      stripHorizontalSprite.draw(levelBatch);
      // Maps the angle range -90 to 90 onto 0 to 1: -90 gives 0 (bubble at stripStartX), 0 gives
      // 0.5 (the middle) and 90 gives 1 (stripEndX).
      float fraction = Math.abs(-90.0f - orientation.horizontal) / 180.0f;
      float interpolatedX = (stripEndX - stripStartX) * fraction + stripStartX;
      bubbleHorizontalSprite.setPosition(interpolatedX, bubbleOffsetY);
      bubbleHorizontalSprite.draw(levelBatch);
      String horizontalLabel = Math.round(orientation.horizontal) + "°";
      barsHorizontalSprite.draw(levelBatch);
      angleLabel.setText(labelFont, horizontalLabel);
      // Centers the text on centerX, and adding half the text height centers it on the bar line,
      // because libGDX draws text downward from the given y.
      float horizontalLabelX = centerX - angleLabel.width / 2.0f;
      float horizontalLabelY = horizontalBarY + angleLabel.height / 2.0f;
      labelFont.draw(levelBatch, horizontalLabel, horizontalLabelX, horizontalLabelY);

      stripVerticalSprite.draw(levelBatch);
      // Same mapping for the vertical axis: -90 puts the bubble at bubbleBaseY, 90 at bubbleStartY
      // and 0 halfway between them.
      float verticalFraction = Math.abs(-90.0f - orientation.vertical) / 180.0f;
      float interpolatedY = (bubbleStartY - bubbleBaseY) * verticalFraction + bubbleBaseY;
      bubbleVerticalSprite.setPosition(bubbleX, interpolatedY);
      bubbleVerticalSprite.draw(levelBatch);
      String verticalLabel = Math.round(orientation.vertical) + "°";
      barsVerticalSprite.draw(levelBatch);
      angleLabel.setText(labelFont, verticalLabel);
      float verticalLabelX = centerX - angleLabel.width / 2.0f;
      float verticalLabelY = verticalBarY + angleLabel.height / 2.0f;
      labelFont.draw(levelBatch, verticalLabel, verticalLabelX, verticalLabelY);

      levelBatch.end();
    }
  }

  /**
   * Records the user rect and recomputes every position; the window rect is handled only by the
   * base class.
   */
  @Override public void onLayout(Rect winRect, Rect userRect) {
    super.onLayout(winRect, userRect);
    topEdge = userRect.top;
    bottomEdge = userRect.bottom;
    height = bottomEdge - topEdge;
    leftEdge = userRect.left;
    width = userRect.right - leftEdge;
    centerX = leftEdge + width / 2.0f;

    updateLayout();
  }

  @Override public void setOrientation(HardwareInfoStore.Tilt orn) {
    orientation = orn;
  }

  /**
   * Sizes and places the sprites as fractions of the current layout height.
   */
  public void updateLayout() {
    // Example with height 1000, width 1080 and leftEdge 0: sliderSize is about 459.2, and sliderX
    // = (1080 - 459.2) / 2 = 310.4 centers the slider column.
    sliderSize = height * 0.45922408f;
    sliderX = leftEdge + (width - sliderSize) / 2.0f;

    // Sprites are null when a layout arrives before createResources, so each block below is
    // skipped until they exist.
    if (backgroundSprite != null) {
      backgroundSprite.setSize(sliderSize, height);
      backgroundSprite.setPosition(sliderX, topEdge);
    }

    horizontalBarY = bottomEdge - height * 0.26603326f;
    verticalBarY = bottomEdge - height * 0.73159146f;

    // Continuing the example, stripWidth is about 395.9 and stripHeight about 158.3; the vertical
    // strip and bars use the same two values swapped.
    final float stripWidth = sliderSize * 0.86206895f;
    final float stripHeight = 0.4f * stripWidth;

    if (stripHorizontalSprite != null) {
      stripHorizontalSprite.setSize(stripWidth, stripHeight);
      float stripX = centerX - stripHorizontalSprite.getWidth() / 2.0f;
      float horizontalStripY = horizontalBarY - stripHeight / 2.0f;
      stripHorizontalSprite.setPosition(stripX, horizontalStripY);
    }

    if (barsHorizontalSprite != null) {
      barsHorizontalSprite.setSize(stripWidth, stripHeight);
      float barX = centerX - barsHorizontalSprite.getWidth() / 2.0f;
      float horizontalBarYPos = horizontalBarY - stripHeight / 2.0f;
      barsHorizontalSprite.setPosition(barX, horizontalBarYPos);
    }

    if (stripVerticalSprite != null) {
      stripVerticalSprite.setSize(stripHeight, stripWidth);
      float stripX = centerX - stripVerticalSprite.getWidth() / 2.0f;
      // Half of stripWidth is subtracted because, for the vertical sprites, stripWidth is the
      // height, so the strip is centered on verticalBarY.
      float verticalStripY = verticalBarY - stripWidth / 2.0f;
      stripVerticalSprite.setPosition(stripX, verticalStripY);
    }

    if (barsVerticalSprite != null) {
      barsVerticalSprite.setSize(stripHeight, stripWidth);
      float barX = centerX - barsVerticalSprite.getWidth() / 2.0f;
      float verticalBarYPos = verticalBarY - stripWidth / 2.0f;
      barsVerticalSprite.setPosition(barX, verticalBarYPos);
    }

    if (bubbleHorizontalSprite != null) {
      final float bubbleSizeWidthHorizontal = sliderSize * 0.3275862f;
      bubbleHorizontalSprite.setSize(bubbleSizeWidthHorizontal, 0.2631579f * bubbleSizeWidthHorizontal);
      // Sprite positions are lower-left corners, so the bubble's own height is subtracted to put
      // its top edge at the chosen fraction.
      bubbleOffsetY = bottomEdge - height * 0.18685669f - bubbleHorizontalSprite.getHeight();
      stripStartX = sliderX;
      // Subtracting the bubble width keeps the whole bubble inside the slider column when the
      // angle is +90.
      stripEndX = stripStartX + sliderSize - bubbleHorizontalSprite.getWidth();
    }

    if (bubbleVerticalSprite != null) {
      final float bubbleSizeWidthVertical = sliderSize * 0.27586207f;
      bubbleVerticalSprite.setSize(bubbleSizeWidthVertical, 1.1875f * bubbleSizeWidthVertical);
      bubbleX = centerX - bubbleVerticalSprite.getWidth() / 2.0f;
      bubbleStartY = bottomEdge - height * 0.6175772f;
      // This resolves to topEdge, the far end of the vertical travel used for -90.
      bubbleBaseY = bottomEdge - height * 1.0f;
    }
  }
}
