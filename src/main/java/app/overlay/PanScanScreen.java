/*
 * Draws the overlay for a sideways pan scan: a background, an image strip rebuilt from each
 * incoming raw image, a phone marker with a direction arrow, a three-part progress bar, a ruler
 * with labels, and a title and subtitle. createResources loads and fetches every texture and font.
 * layout turns the view rectangle into pixel positions, but only once those resources exist.
 * updateTexts switches the titles and strip geometry for scanState 0 (waiting), 1 (scanning) or 2
 * (finished). onMovement latches the pan direction, onImage turns each image into the strip
 * texture and advances scanState, and draw reads all of this shared state on every frame, with the
 * unit given by setUnit.
 */
package app.overlay;

import com.badlogic.gdx.backends.android.GdxActivityAdapter;

import android.content.res.Resources;
import android.graphics.Rect;
import android.opengl.GLES20;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGeneratorLoader;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.cyteria.ixlanor.ai.plumbing.settings.Units;
import touch.TouchHandler;

import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader;
import com.badlogic.gdx.math.Matrix4;
import com.ixlanor.ai.sdk.cyteria.scan.ExtendedRawImageResult;
import com.ixlanor.ai.sdk.cyteria.scan.MovementData;
import com.cyteria.ixlanor.ai.plumbing.R;

import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.Locale;

/**
 * Uses the info asset store and the state field from BaseScreen, and overrides its lifecycle
 * calls; every override here is final.
 */
public final class PanScanScreen extends BaseScreen {
    /**
     * Number of labelled major ticks on the ruler for each unit; both entries give 7 ticks and so
     * 6 equal intervals. draw unboxes the lookup for the current unit, so every unit passed to
     * setUnit needs an entry here.
     */
    public static final HashMap<Units, Integer> TICK_COUNTS = new HashMap<Units, Integer>() {{
        put(Units.CENTIMETERS, 7);
        put(Units.INCHES, 7);
    }};

    /**
     * Value shown at the far end of the centimeter ruler while waiting; the other unit uses 60
     * instead.
     */
    private static final int   MAX_FINISHED_GRAPH_RULER             = 152;

    /**
     * The phone sprite swaps between these two textures: the scanning one while scanState is 1,
     * the plain one otherwise.
     */
    public Texture phonePanTexture;
    public Texture phonePanScanningTexture;

    /**
     * scanTexture and scanPixmap belong to this screen and are rebuilt for every accepted image.
     * The old ones are disposed on replacement, in reset and in releaseResources.
     */
    public Texture   scanTexture;
    public Texture   scannerBgTexture;
    public Pixmap    scanPixmap;
    /**
     * Stays null until the first accepted image and again after reset; draw uses the null check to
     * decide whether any strip exists.
     */
    public Sprite scanSprite;
    public Sprite scanAreaSprite;
    public Sprite    phoneSprite;
    public Sprite    bottomLinesSprite;
    public Sprite    directionSprite;
    public Sprite scaleUnitBig;
    public Sprite scaleUnitBigEmpty;
    public Sprite scaleUnitSmall;
    public Sprite scaleUnitSmallEmpty;

    /**
     * batch draws sprites in screen space. overlayBatch draws text, and its transform matrix is
     * translated before each label and translated back afterwards.
     */
    public SpriteBatch batch;
    public SpriteBatch overlayBatch;

    public BitmapFont scaleLabelFont;
    public BitmapFont progressFont;
    public BitmapFont progressUnitsFont;
    public BitmapFont titleFont;
    public BitmapFont subtitleFont;
    public BitmapFont subtitleFinishedFont;
    public BitmapFont arrowDescFont;

    /**
     * Must be set through setUnit before draw runs, because draw calls equals on it and looks it
     * up in TICK_COUNTS.
     */
    public Units unit;
    public String cmUnitText;
    public String inchUnitText;
    public String unitText;
    /**
     * After onImage, minX and minY are always 0.0 and maxX and maxY hold the axis spans. maxX is
     * non-null exactly when scanSprite is, because onImage sets both and reset clears both.
     */
    public Double minX, minY, maxX, maxY;

    /**
     * 0 = waiting for the first image, 1 = scanning (an unprocessed image has arrived), 2 =
     * finished (a processed image has arrived).
     */
    public int     scanState;
    public float panLeftX;
    public float panRightX;
    public float barCenterY;
    public float pointerY;
    public float phoneMarginX;
    public float barBaselineY;
    public float tickLabelY;
    public float labelTopY;
    public float labelBottomY;
    public float unitHeight;
    public float progressCircleHeight;
    /**
     * Null or DIRECTION_NONE until onMovement latches a real direction. Only DIRECTION_LEFT
     * mirrors the layout; every other value is drawn as a pan to the right.
     */
    public MovementData.MovementDirection direction = null;
    public float arrowX;
    public float arrowY;
    public String moveRightText;
    public GlyphLayout scaleLabelText, progressText, progressUnitsText, arrowDescText;
    public float progressBarY;
    public float subtitleY;
    public float subtitleBaseY;

    public String     titleStart;
    public String     titleInProgress;
    public String     subtitleInProgress;
    public String     titleFinished;
    public String     endOfScanDesc;
    /**
     * Spans from the left progress circle to the far edge of the right circle horizontally, and
     * from scanTitleHeight to middleY vertically.
     */
    public Rect clipRect;
    public int        leftX;
    public int        bottomY;
    public int        middleY;
    public int        panHeight;
    public int        panWidth;

    public float topRowY;
    public float circleY;
    public float emptyBarY;
    public float fillStartX;
    public float fillEndX;
    public float emptyBarX;
    public float largeUnitLineWidth;
    public float largeUnitLineHeight;
    public float smallUnitLineWidth;
    public float smallUnitLineHeight;
    public float scanTitleHeight;
    public float panBarWidth;
    public float finishedUnitHeight;
    public float startUnitHeight;
    public float largeUnitMidY;
    public float smallUnitMidY;
    public float largeUnitBottomY;
    public float smallUnitBottomY;
    public float scanAreaWidth;
    public float scanAreaHeight;

    public GlyphLayout titleText, titleInProgressText, titleFinishedText;
    public GlyphLayout subtitleText, subtitleFinishedText;
    public GlyphLayout scaleUnitText;
    public float       titleX, titleY, subtitleX;
    public float circleWidth;
    public Sprite progressEmptyLeft;
    public Sprite progressEmptyRight;
    public Sprite progressEmptyBar;
    public Sprite progressFillLeft;
    public Sprite progressFillRight;
    public Sprite progressFillBar;
    public Sprite progressFullLeft;
    public Sprite progressFullRight;
    public Sprite progressFullBar;
    public String currentTitle, currentSubtitle;
    /**
     * Holds the latest processed image that arrived while paused, so resume can replay it through
     * onImage.
     */
    public ExtendedRawImageResult pendingImage = null;

    /**
     * Queues all textures and fonts once, blocks until they are loaded, then fetches them into
     * fields and builds the text layouts. Per-screen objects such as the two SpriteBatches and the
     * input processor are created on every call. Positions stay unset until layout runs.
     */
    @Override
    public final void createResources() {
        super.createResources();

        // phone_pan.png works as a marker for the whole asset set: if it is already loaded, the
        // queueing and the blocking wait are skipped, and the get calls below reuse the cached
        // assets.
        if (!info.isLoaded("phone_pan.png")) {
            info.load("scan_area.png", Texture.class);
            info.load("scanner_bg.png", Texture.class);
            info.load("phone_pan.png", Texture.class);
            info.load("phone_pan_scanning.png", Texture.class);
            info.load("pan_phone_bottom_lines.png", Texture.class);
            info.load("pan_scan_direction.png", Texture.class);
            info.load("scale_unit_big.png", Texture.class);
            info.load("scale_unit_big_empty.png", Texture.class);
            info.load("scale_unit_small.png", Texture.class);
            info.load("scale_unit_small_empty.png", Texture.class);
            info.load("progress_bar_empty_left_circle.png", Texture.class);
            info.load("progress_bar_empty_right_circle.png", Texture.class);
            info.load("progress_bar_empty_bar.png", Texture.class);
            info.load("progress_bar_in_progress_left_circle.png", Texture.class);
            info.load("progress_bar_in_progress_right_circle.png", Texture.class);
            info.load("progress_bar_in_progress_bar.png", Texture.class);
            info.load("progress_bar_full_left_circle.png", Texture.class);
            info.load("progress_bar_full_right_circle.png", Texture.class);
            info.load("progress_bar_full_bar.png", Texture.class);

            // Android resources supply pixel sizes for the fonts, so text scales with screen
            // density.
            final Resources res = ((GdxActivityAdapter) Gdx.app).getContext().getResources();
            InternalFileHandleResolver loader = new InternalFileHandleResolver();
            // The .ttf names below are only asset keys. newFontParameter points every key at the
            // same Roboto file, and these loaders let each key become its own BitmapFont with its
            // own color and size.
            info.setLoader(FreeTypeFontGenerator.class, new FreeTypeFontGeneratorLoader(loader));
            info.setLoader(BitmapFont.class, ".ttf", new FreetypeFontLoader(loader));


            // Each font parameter sets a color and a pixel size. subtitleInProgress and
            // subtitleFinished share a size and differ only in color.
            FreetypeFontLoader.FreeTypeFontLoaderParameter paramsScaleLabel = newFontParameter();
            paramsScaleLabel.fontParameters.color = Color.valueOf("a39db8");
            paramsScaleLabel.fontParameters.size = res.getDimensionPixelSize(R.dimen.pan_scale_label);
            info.load("scaleLabel.ttf", BitmapFont.class, paramsScaleLabel);
            FreetypeFontLoader.FreeTypeFontLoaderParameter paramsCurrentProgress = newFontParameter();
            paramsCurrentProgress.fontParameters.color = Color.valueOf("f1bd2d");
            paramsCurrentProgress.fontParameters.size = res.getDimensionPixelSize(R.dimen.pan_current_progress_value);
            info.load("currentProgress.ttf", BitmapFont.class, paramsCurrentProgress);
            FreetypeFontLoader.FreeTypeFontLoaderParameter paramsCurrentProgressUnits = newFontParameter();
            paramsCurrentProgressUnits.fontParameters.color = Color.valueOf("f1bd2d");
            paramsCurrentProgressUnits.fontParameters.size = res.getDimensionPixelSize(R.dimen.pan_current_progress_units_value);
            info.load("currentProgressUnits.ttf", BitmapFont.class, paramsCurrentProgressUnits);

            FreetypeFontLoader.FreeTypeFontLoaderParameter paramsTitle = newFontParameter();
            paramsTitle.fontParameters.color = Color.valueOf("535773");
            paramsTitle.fontParameters.size = res.getDimensionPixelSize(R.dimen.pan_title);
            info.load("title.ttf", BitmapFont.class, paramsTitle);

            FreetypeFontLoader.FreeTypeFontLoaderParameter paramsSubtitle = newFontParameter();
            paramsSubtitle.fontParameters.color = Color.valueOf("f1bd2d");
            paramsSubtitle.fontParameters.size = res.getDimensionPixelSize(R.dimen.pan_subtitle);
            info.load("subtitleInProgress.ttf", BitmapFont.class, paramsSubtitle);

            FreetypeFontLoader.FreeTypeFontLoaderParameter paramsSubtitleFinished = newFontParameter();
            paramsSubtitleFinished.fontParameters.color = Color.valueOf("786f94");
            paramsSubtitleFinished.fontParameters.size = res.getDimensionPixelSize(R.dimen.pan_subtitle);
            info.load("subtitleFinished.ttf", BitmapFont.class, paramsSubtitleFinished);

            FreetypeFontLoader.FreeTypeFontLoaderParameter paramsArrowDesc = newFontParameter();
            paramsArrowDesc.fontParameters.color = Color.valueOf("786f94");
            paramsArrowDesc.fontParameters.size = res.getDimensionPixelSize(R.dimen.pan_arrow_desc_text);
            info.load("arrowDesc.ttf", BitmapFont.class, paramsArrowDesc);

            info.getLogger().info("Waiting for loading to complete...");
            // Block until all queued assets are loaded
            while (!info.update()) { Thread.yield(); }
            info.getLogger().info("Loading complete.");
        }

        // The listener carries a reference back to this screen for the touch handler.
        Gdx.input.setInputProcessor(new TouchHandler(new LoadListener()));
        // The get calls only succeed because the blocking loop above, or an earlier call, has
        // finished loading these keys.
        scanAreaSprite = new Sprite(info.get("scan_area.png", Texture.class));
        scannerBgTexture = info.get("scanner_bg.png", Texture.class);
        phonePanTexture = info.get("phone_pan.png", Texture.class);
        // Linear filtering smooths the phone and arrow textures when layout scales them to sizes
        // that are not whole multiples of their pixels.
        phonePanTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        phonePanScanningTexture = info.get("phone_pan_scanning.png", Texture.class);
        phonePanScanningTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        phoneSprite = new Sprite(phonePanTexture);
        bottomLinesSprite = new Sprite(info.get("pan_phone_bottom_lines.png", Texture.class));

        directionSprite = new Sprite(info.get("pan_scan_direction.png", Texture.class));
        directionSprite.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        scaleUnitBig = new Sprite(info.get("scale_unit_big.png", Texture.class));
        scaleUnitBigEmpty = new Sprite(info.get("scale_unit_big_empty.png", Texture.class));
        scaleUnitSmall = new Sprite(info.get("scale_unit_small.png", Texture.class));
        scaleUnitSmallEmpty = new Sprite(info.get("scale_unit_small_empty.png", Texture.class));

        // Two batches are used so the text batch's translated transform never affects sprite
        // drawing.
        batch = new SpriteBatch();
        overlayBatch = new SpriteBatch();

        Pixmap color = new Pixmap(1, 1, Pixmap.Format.RGBA8888);

        color.drawPixel(
                0, 0,
                Color.rgba8888(new Color(0.39607844f, 0.23921569f, 0.8392157f, 1.0f)));

        new Texture(color).dispose();
        color.dispose();

        moveRightText = ((GdxActivityAdapter) Gdx.app).getContext().getString(R.string.move_right);

        cmUnitText = ((GdxActivityAdapter) Gdx.app).getContext().getString(R.string.scale_cm);
        inchUnitText = ((GdxActivityAdapter) Gdx.app).getContext().getString(R.string.scale_in);
        // Falls back to the centimeter label when setUnit has not yet been called.
        unitText = unit != null ?
                (unit.equals(Units.CENTIMETERS) ? cmUnitText : inchUnitText) :
                cmUnitText;

        // Every new screen starts in the waiting state, whatever state a previous one reached.
        scanState = 0;

        scaleLabelFont = info.get("scaleLabel.ttf", BitmapFont.class);
        progressFont = info.get("currentProgress.ttf", BitmapFont.class);
        progressUnitsFont = info.get("currentProgressUnits.ttf", BitmapFont.class);
        titleFont = info.get("title.ttf", BitmapFont.class);
        subtitleFont = info.get("subtitleInProgress.ttf", BitmapFont.class);
        subtitleFinishedFont = info.get("subtitleFinished.ttf", BitmapFont.class);
        arrowDescFont = info.get("arrowDesc.ttf", BitmapFont.class);
        // A single "0" glyph serves as the width of one digit. draw multiplies its width by the
        // digit count to centre numbers, so "42" is treated as two zero-widths wide.
        scaleLabelText = new GlyphLayout(scaleLabelFont, "0");
        progressText = new GlyphLayout(progressFont, "0");
        progressUnitsText = new GlyphLayout(progressUnitsFont, unitText);
        arrowDescText = new GlyphLayout(arrowDescFont, moveRightText);

        titleStart = ((GdxActivityAdapter) Gdx.app).getContext().getString(R.string.pan_title_scan_start);
        titleInProgress = ((GdxActivityAdapter) Gdx.app).getContext().getString(R.string.pan_title_scan_in_progress);
        subtitleInProgress = ((GdxActivityAdapter) Gdx.app).getContext().getString(R.string.pan_subtitle_scan_in_progress);
        titleFinished = ((GdxActivityAdapter) Gdx.app).getContext().getString(R.string.pan_title_scan_finished);
        endOfScanDesc = ((GdxActivityAdapter) Gdx.app).getContext().getString(R.string.pan_end_of_scan_desc);

        titleText = new GlyphLayout(titleFont, titleStart);
        titleInProgressText = new GlyphLayout(titleFont, titleInProgress);
        titleFinishedText = new GlyphLayout(titleFont, titleFinished);

        subtitleText = new GlyphLayout(subtitleFont, subtitleInProgress);
        subtitleFinishedText = new GlyphLayout(subtitleFinishedFont, endOfScanDesc);
        scaleUnitText = new GlyphLayout(scaleLabelFont, unitText);

        // No subtitle is shown until scanning starts; draw skips a null subtitle.
        currentTitle = titleStart;
        currentSubtitle = null;

        // Three sprite sets (empty, in progress, full) share the same left circle, bar and right
        // circle shapes, so draw can swap a whole set by scanState.
        progressEmptyLeft = new Sprite(info.get("progress_bar_empty_left_circle.png", Texture.class));
        progressEmptyRight = new Sprite(info.get("progress_bar_empty_right_circle.png", Texture.class));
        progressEmptyBar = new Sprite(info.get("progress_bar_empty_bar.png", Texture.class));

        progressFillLeft = new Sprite(info.get("progress_bar_in_progress_left_circle.png", Texture.class));
        progressFillRight = new Sprite(info.get("progress_bar_in_progress_right_circle.png", Texture.class));
        progressFillBar = new Sprite(info.get("progress_bar_in_progress_bar.png", Texture.class));

        progressFullLeft = new Sprite(info.get("progress_bar_full_left_circle.png", Texture.class));
        progressFullRight = new Sprite(info.get("progress_bar_full_right_circle.png", Texture.class));
        progressFullBar = new Sprite(info.get("progress_bar_full_bar.png", Texture.class));
    }

    /**
     * Redraws the whole overlay from the shared fields in a fixed back-to-front order: background,
     * scan area, strip and progress label, phone and arrow, progress bar, ruler, then title and
     * subtitle. The only state it changes is the finished title and the sprite positions and
     * rotations. It expects layout to have run and unit to be set.
     */
    @Override
    public final void draw() {
        super.draw();
        batch.begin();
        // Stretched over the full screen first, so everything later is drawn on top of it.
        batch.draw(scannerBgTexture, 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        batch.end();

        //draw scan area sprite
        batch.begin();
        // Offset left of panLeftX and below progressBarY by amounts computed in updateTexts from
        // the sprite's own size.
        scanAreaSprite.setPosition(panLeftX - scanAreaWidth, progressBarY - scanAreaHeight);
        scanAreaSprite.draw(batch);
        batch.end();

        // draw pan scanner sprite
        float scanX = panLeftX;
        // Before the first image scanX stays at panLeftX, which puts the phone and the bar start
        // at the left end.
        boolean drawScan = scanSprite != null;
        if (drawScan) {
            // Clear only the alpha channel before drawing the scan image
            GLES20.glColorMask(false, false, false, true);
            // The color mask limits the clear to alpha, so the background and scan area drawn
            // before keep their colors.
            GLES20.glClearColor(1.0f,1.0f,1.0f,0.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            GLES20.glColorMask(true, true, true, true);

            batch.begin();
            batch.enableBlending();

            // Unless the direction is left, the strip starts at panLeftX. For the left direction it
            // is placed at panRightX − scanSprite.getWidth().
            if (direction != MovementData.MovementDirection.DIRECTION_LEFT) {
                batch.draw(scanSprite.getTexture(), panLeftX, progressBarY, scanSprite.getWidth(), scanSprite.getHeight());
            } else {
                batch.draw(scanSprite.getTexture(), panRightX - scanSprite.getWidth(), progressBarY, scanSprite.getWidth(), unitHeight);
            }
            batch.end();

            // scanX is the strip's moving edge. For a rightward scan it is the right edge
            // (panLeftX plus strip width); for a leftward scan it is the left edge, panRightX
            // minus the width. The phone and the filled ticks follow it.
            if (direction == MovementData.MovementDirection.DIRECTION_LEFT) {
                scanX = panRightX - scanSprite.getWidth();
            } else {
                scanX = scanSprite.getX() + scanSprite.getWidth();
            }
            // The scanned x span truncated to whole centimeters, or converted with unit.fromCm for
            // other units; a span of 42.8 gives "42" in centimeters.
            String text = ""+(unit.equals(Units.CENTIMETERS) ? maxX.intValue() : (int)unit.fromCm(maxX.intValue()));
            if (scanState == 1) {
                // Centres the number on scanX using the one-digit width times the digit count: for
                // "42" with a digit width of 20, the x is scanX minus 20.
                int cmTextX = (int)(scanX - ((float)text.length()) * progressText.width / 2);
                overlayBatch.begin();
                // Every translate(x, y) on the shared overlayBatch transform is paired with
                // translate(−x, −y) afterwards. Later labels rely on that pairing.
                Matrix4 matrix = overlayBatch.getTransformMatrix();
                matrix.translate(cmTextX, labelTopY, 0);
                overlayBatch.setTransformMatrix(matrix);
                progressFont.draw(overlayBatch, text, 0, 0);
                matrix.translate(-cmTextX, -labelTopY, 0);
                overlayBatch.setTransformMatrix(matrix);
                cmTextX = (int)(scanX - progressUnitsText.width / 2);
                matrix.translate(cmTextX, labelBottomY, 0);
                overlayBatch.setTransformMatrix(matrix);
                progressUnitsFont.draw(overlayBatch, unitText, 0, 0);
                matrix.translate(-cmTextX, -labelBottomY, 0);
                overlayBatch.setTransformMatrix(matrix);
                overlayBatch.end();
            } else if (scanState == 2) {
                // Rebuilt on every finished frame so the title embeds the current span and unit,
                // then recentred horizontally on the panel from the new layout width.
                currentTitle = String.format(Locale.ENGLISH,
                        ((GdxActivityAdapter) Gdx.app).getContext().getString(R.string.pan_title_scan_finished),
                        text + " " + unitText);
                titleFinishedText = new GlyphLayout(titleFont, currentTitle);
                titleX = leftX + panWidth / 2.0f - titleFinishedText.width / 2;
            }
        }
        // The phone and arrow are hidden once the scan has finished.
        if (scanState != 2) {
            // Centres the phone horizontally on the strip's moving edge.
            float phoneX = scanX - phoneSprite.getWidth() / 2;

            float arrowX;
            // Only a leftward scan with a strip present puts the arrow left of the phone, turned
            // 180 degrees; in every other case it sits to the right at rotation 0.
            if (drawScan) {
                if (direction == MovementData.MovementDirection.DIRECTION_LEFT) {
                    arrowX = phoneX - directionSprite.getWidth() - phoneMarginX;
                    directionSprite.setRotation(180);
                } else {
                    arrowX = phoneX + phoneSprite.getWidth() + phoneMarginX;
                    directionSprite.setRotation(0);
                }
            } else {
                directionSprite.setRotation(0);
                arrowX = phoneX + phoneSprite.getWidth() + phoneMarginX;
            }

            // Draw phone
            batch.begin();
            phoneSprite.setPosition(phoneX, pointerY);
            phoneSprite.draw(batch);

            // The guide lines below the phone appear only while scanning, running from the ruler
            // centre up to the phone.
            if (scanState == 1) {
                bottomLinesSprite.setPosition(scanX - bottomLinesSprite.getWidth() / 2, barCenterY);
                bottomLinesSprite.draw(batch);
            }
            directionSprite.setPosition(arrowX, arrowY);
            directionSprite.draw(batch);
            batch.end();

            // The hint is shown only while waiting and not for a leftward pan. It uses the arrowX
            // field from layout, not the local value, so it stays at the start position just past
            // the arrow.
            if (scanState == 0 && direction != MovementData.MovementDirection.DIRECTION_LEFT) {
                float moveRightY = arrowY + directionSprite.getHeight() / 2 + arrowDescText.height / 2;
                Matrix4 matrix = overlayBatch.getTransformMatrix();
                matrix.translate(this.arrowX, moveRightY, 0);
                overlayBatch.setTransformMatrix(matrix);
                overlayBatch.begin();
                arrowDescFont.draw(overlayBatch, moveRightText, 0, 0);
                overlayBatch.end();
                matrix.translate(-this.arrowX, -moveRightY, 0);
                overlayBatch.setTransformMatrix(matrix);
            }
        }

        // For a leftward scan, scanPosX is the strip's left x plus its width. A rightward scan
        // gives the same value through scanX, so in both directions the fill length equals the
        // strip width. With no strip, scanPosX is 0 or panLeftX, and the fill test below fails.
        float scanPosX;
        if (direction == MovementData.MovementDirection.DIRECTION_LEFT) {
            scanPosX = scanSprite != null ? scanSprite.getX() + scanSprite.getWidth() : 0.0f;
        } else {
            scanPosX = scanX;
        }

        // Draw progress bar
        batch.begin();
        // The empty bar is always drawn; the fill is drawn over it.
        batch.draw(progressEmptyLeft, fillStartX, circleY, progressEmptyLeft.getWidth(), progressEmptyLeft.getHeight());
        batch.draw(progressEmptyBar, emptyBarX, emptyBarY, progressEmptyBar.getWidth(), progressEmptyBar.getHeight());
        batch.draw(progressEmptyRight, fillEndX, circleY, progressEmptyRight.getWidth(), progressEmptyRight.getHeight());

        // panLeftX lies half a circle past fillStartX, so any fill starts with the first segment
        // already above half.
        if (scanPosX > panLeftX) {
            Sprite progressLeftSprite = null;
            Sprite progressRightSprite = null;
            Sprite progressCenterSprite = null;
            // Waiting (state 0) leaves all three sprites null, so no fill is drawn.
            if (scanState == 2) {
                progressLeftSprite = progressFullLeft;
                progressRightSprite = progressFullRight;
                progressCenterSprite = progressFullBar;
            } else if (scanState == 1) {
                progressLeftSprite = progressFillLeft;
                progressRightSprite = progressFillRight;
                progressCenterSprite = progressFillBar;
            }
            if (progressLeftSprite != null && progressRightSprite != null && progressCenterSprite != null) {
                // The bar is drawn in three parts with the same fraction rule each time: the left
                // circle up to emptyBarX, the bar up to fillEndX, then the right circle. The
                // fraction is how far scanPosX has moved into the current part. With a circle
                // width of 20, fillStartX 90 and scanPosX 105, the fraction is 0.75.
                if (scanPosX <= emptyBarX) {
                    float progress = (scanPosX - fillStartX) / progressLeftSprite.getWidth();
                    // For a rightward scan the fill grows from the left. The texture region width
                    // is scaled by the same fraction, so the image is cropped, not squeezed.
                    if (direction == MovementData.MovementDirection.DIRECTION_RIGHT) {
                        batch.draw(progressLeftSprite.getTexture(), fillStartX, circleY,
                                progressLeftSprite.getWidth() * progress, progressCircleHeight,
                                progressLeftSprite.getRegionX(), progressLeftSprite.getRegionY(), (int)(progressLeftSprite.getRegionWidth() * progress), progressLeftSprite.getRegionHeight(), false, false);
                    } else {
                        // For any other direction, the same amount is drawn flipped and anchored
                        // to the right end, so the fill grows leftwards from the right circle.
                        batch.draw(progressRightSprite.getTexture(), progressRightSprite.getWidth() - progressRightSprite.getWidth() * progress + fillEndX, circleY,
                                progressRightSprite.getWidth() * progress, progressRightSprite.getHeight(),
                                progressRightSprite.getRegionX(), progressRightSprite.getRegionY(), (int)(progressRightSprite.getRegionWidth() * progress), progressRightSprite.getRegionHeight(), true, false);
                    }
                } else if (scanPosX <= fillEndX) {
                    // Middle segment: the first circle is drawn whole and the bar is filled by
                    // (scanPosX − emptyBarX) / bar width.
                    float progress = (scanPosX - fillStartX - progressLeftSprite.getWidth()) / progressCenterSprite.getWidth();
                    if (direction == MovementData.MovementDirection.DIRECTION_RIGHT) {
                        batch.draw(progressLeftSprite.getTexture(), fillStartX, circleY,
                                progressLeftSprite.getWidth(), progressCircleHeight,
                                progressLeftSprite.getRegionX(), progressLeftSprite.getRegionY(), progressLeftSprite.getRegionWidth(), progressLeftSprite.getRegionHeight(), false, false);
                        batch.draw(progressCenterSprite.getTexture(), emptyBarX, emptyBarY,
                                progressCenterSprite.getWidth() * progress, progressCenterSprite.getHeight(),
                                progressCenterSprite.getRegionX(), progressCenterSprite.getRegionY(), (int)(progressCenterSprite.getRegionWidth() * progress), progressCenterSprite.getRegionHeight(), false, false);
                    } else {
                        batch.draw(progressRightSprite.getTexture(), fillEndX, circleY,
                                progressRightSprite.getWidth(), progressCircleHeight,
                                progressRightSprite.getRegionX(), progressRightSprite.getRegionY(), progressRightSprite.getRegionWidth(), progressRightSprite.getRegionHeight(), true, false);
                        batch.draw(progressCenterSprite.getTexture(), progressCenterSprite.getWidth() - progressCenterSprite.getWidth() * progress + emptyBarX, emptyBarY,
                                progressCenterSprite.getWidth() * progress, progressCenterSprite.getHeight(),
                                progressCenterSprite.getRegionX(), progressCenterSprite.getRegionY(), (int)(progressCenterSprite.getRegionWidth() * progress), progressCenterSprite.getRegionHeight(), true, false);
                    }
                } else {
                    // Last segment: the first circle and the bar are drawn whole and the final
                    // circle is partly filled, mirrored for directions other than right.
                    float progress = (scanPosX - fillStartX - progressLeftSprite.getWidth() - progressCenterSprite.getWidth()) / progressRightSprite.getWidth();
                    if (direction == MovementData.MovementDirection.DIRECTION_RIGHT) {
                        batch.draw(progressLeftSprite.getTexture(), fillStartX, circleY,
                                progressLeftSprite.getWidth(), progressCircleHeight,
                                progressLeftSprite.getRegionX(), progressLeftSprite.getRegionY(), progressLeftSprite.getRegionWidth(), progressLeftSprite.getRegionHeight(), false, false);
                        batch.draw(progressCenterSprite.getTexture(), emptyBarX, emptyBarY,
                                progressCenterSprite.getWidth(), progressCenterSprite.getHeight(),
                                progressCenterSprite.getRegionX(), progressCenterSprite.getRegionY(), progressCenterSprite.getRegionWidth(), progressCenterSprite.getRegionHeight(), false, false);
                        batch.draw(progressRightSprite.getTexture(), fillEndX, circleY,
                                progressRightSprite.getWidth() * progress, progressRightSprite.getHeight(),
                                progressRightSprite.getRegionX(), progressRightSprite.getRegionY(), (int)(progressRightSprite.getRegionWidth() * progress), progressRightSprite.getRegionHeight(), false, false);
                    } else {
                        batch.draw(progressRightSprite.getTexture(), fillEndX, circleY,
                                progressRightSprite.getWidth(), progressCircleHeight,
                                progressRightSprite.getRegionX(), progressRightSprite.getRegionY(), progressRightSprite.getRegionWidth(), progressRightSprite.getRegionHeight(), true, false);
                        batch.draw(progressCenterSprite.getTexture(), emptyBarX, emptyBarY,
                                progressCenterSprite.getWidth(), progressCenterSprite.getHeight(),
                                progressCenterSprite.getRegionX(), progressCenterSprite.getRegionY(), progressCenterSprite.getRegionWidth(), progressCenterSprite.getRegionHeight(), true, false);
                        batch.draw(progressLeftSprite.getTexture(), progressLeftSprite.getWidth() - progressLeftSprite.getWidth() * progress + fillStartX, circleY,
                                progressLeftSprite.getWidth() * progress, progressLeftSprite.getHeight(),
                                progressLeftSprite.getRegionX(), progressLeftSprite.getRegionY(), (int)(progressLeftSprite.getRegionWidth() * progress), progressLeftSprite.getRegionHeight(), true, false);
                    }
                }
            }
        }
        batch.end();

        // TICK_COUNTS has 7 for both units, so numTicks − 1 is 6 intervals.
        final int numTicks = TICK_COUNTS.get(unit);
        final boolean isCm = unit.equals(Units.CENTIMETERS);
        // End value of the ruler: 152 in centimeters, 60 otherwise.
        final int rulerSize = isCm ? MAX_FINISHED_GRAPH_RULER : 60;

        // Because fillStartX is panLeftX minus half a circle and fillEndX is panRightX minus half
        // a circle, these two values equal panLeftX and panRightX, the ends of the strip area.
        float leftPositionX = fillStartX + circleWidth / 2;
        float rightPositionX = fillEndX + circleWidth / 2;
        // While waiting, only the two end numbers and their unit labels are drawn; the far end in
        // the pan direction shows the ruler's end value.
        if (scanState == 0) {
            // 152 / 6 × 6 rounds back to 152 (60 for the other unit), so the far label is just
            // rulerSize.
            final float waitingStep = (float)rulerSize / (float)(numTicks - 1);
            String rightText = "0";
            String leftText = "0";
            if (direction == MovementData.MovementDirection.DIRECTION_LEFT) {
                leftText = ""+Math.round(waitingStep * (float)(numTicks - 1));
            } else {
                rightText = ""+Math.round(waitingStep * (float)(numTicks - 1));
            }
            // The left unit label reuses this x, so it starts where the left number starts.
            float cmTextX = leftPositionX - ((float)leftText.length()) * scaleLabelText.width / 2;
            overlayBatch.begin();
            Matrix4 matrix = overlayBatch.getTransformMatrix();
            matrix.translate(cmTextX, tickLabelY, 0);
            overlayBatch.setTransformMatrix(matrix);
            scaleLabelFont.draw(overlayBatch, leftText, 0, 0);
            matrix.translate(-cmTextX, -tickLabelY, 0);
            overlayBatch.setTransformMatrix(matrix);
            matrix.translate(cmTextX, labelBottomY, 0);
            overlayBatch.setTransformMatrix(matrix);
            scaleLabelFont.draw(overlayBatch, unitText, 0, 0);
            matrix.translate(-cmTextX, -labelBottomY, 0);
            overlayBatch.setTransformMatrix(matrix);

            cmTextX = rightPositionX - ((float)rightText.length()) * scaleLabelText.width / 2;
            matrix.translate(cmTextX, tickLabelY, 0);
            overlayBatch.setTransformMatrix(matrix);
            scaleLabelFont.draw(overlayBatch, rightText, 0, 0);
            matrix.translate(-cmTextX, -tickLabelY, 0);
            overlayBatch.setTransformMatrix(matrix);
            // The unit text is aligned so it ends where the end number ends: the number's right
            // edge minus scaleUnitText.width.
            float unitTextX = ((float)rightText.length()) * scaleLabelText.width / 2 + rightPositionX - scaleUnitText.width;
            matrix.translate(unitTextX, labelBottomY, 0);
            overlayBatch.setTransformMatrix(matrix);
            scaleLabelFont.draw(overlayBatch, unitText, 0, 0);
            matrix.translate(-unitTextX, -labelBottomY, 0);
            overlayBatch.setTransformMatrix(matrix);
            overlayBatch.end();
        } else if (scanState == 2) {
            // When finished, a full ruler with filled or empty ticks is drawn; while scanning no
            // ruler is drawn.
            if (isCm) {
                // Shorten the centimeter ruler at its far end
                float rulerWidth = rightPositionX - leftPositionX;
                // The far end moves inward by about 1.6% of the ruler width: for an 800 px ruler,
                // difference ≈ 13.1 px taken off the right end (the left end for a leftward scan).
                float coeficient = 0.9836066f;
                float difference = rulerWidth - (coeficient * rulerWidth);
                if (direction == MovementData.MovementDirection.DIRECTION_LEFT) {
                    leftPositionX = leftPositionX + difference;
                } else {
                    rightPositionX = rightPositionX - difference;
                }

                final float graphWidth = rightPositionX - leftPositionX;
                overlayBatch.begin();
                batch.begin();
                float prevX = 0.0f;
                for (int i = 0; i < numTicks; ++i) {
                    // Labels step by 150/6 = 25: 0, 25, 50 … 150. The far label is not rulerSize.
                    final String text = ""+Math.round(150.0f / (float)(numTicks - 1) * (float)(i));
                    float currentX;
                    // A rightward ruler counts from the left end and any other direction counts
                    // from the right end, so 0 is always where the scan began.
                    if (direction == MovementData.MovementDirection.DIRECTION_RIGHT) {
                        currentX = leftPositionX + ((float)i / (float)(numTicks - 1)) * graphWidth;
                    } else {
                        currentX = rightPositionX - ((float)i / (float)(numTicks - 1)) * graphWidth;
                    }
                    // Truncating to int keeps the labels on whole pixels.
                    final int cmTextX = (int)(currentX - ((float)text.length()) * scaleLabelText.width / 2);
                    Matrix4 matrix = overlayBatch.getTransformMatrix();
                    matrix.translate(cmTextX, tickLabelY, 0);
                    overlayBatch.setTransformMatrix(matrix);
                    scaleLabelFont.draw(overlayBatch, text, 0, 0);
                    matrix.translate(-cmTextX, -tickLabelY, 0);
                    overlayBatch.setTransformMatrix(matrix);

                    if (i == 0) {
                        matrix.translate(cmTextX, labelBottomY, 0);
                        overlayBatch.setTransformMatrix(matrix);
                        scaleLabelFont.draw(overlayBatch, unitText, 0, 0);
                        matrix.translate(-cmTextX, -labelBottomY, 0);
                        overlayBatch.setTransformMatrix(matrix);
                    } else if (i == numTicks - 1) {
                        // The end unit label ends at the right edge of the last number, the same
                        // rule as in the waiting state.
                        float unitTextX = (int) (((float)text.length()) * scaleLabelText.width / 2 + currentX) - scaleUnitText.width;
                        matrix.translate(unitTextX, labelBottomY, 0);
                        overlayBatch.setTransformMatrix(matrix);
                        scaleLabelFont.draw(overlayBatch, unitText, 0, 0);
                        matrix.translate(-unitTextX, -labelBottomY, 0);
                        overlayBatch.setTransformMatrix(matrix);
                    }
                    // Major ticks are drawn from the second tick onward, including the last. A
                    // tick past the strip's moving edge (right of scanX going right, left of it
                    // going left) uses the empty texture.
                    if (i > 0) {
                        // Draw the major tick and the minor ticks since the previous one
                        Sprite bigUnit = scaleUnitBig;
                        float unitX = currentX - largeUnitLineWidth / 2;
                        float unitY = barCenterY - largeUnitLineHeight / 2;
                        if (direction == MovementData.MovementDirection.DIRECTION_LEFT) {
                            if (unitX < scanX) {
                                bigUnit = scaleUnitBigEmpty;
                            }
                        } else {
                            if (unitX > scanX) {
                                bigUnit = scaleUnitBigEmpty;
                            }
                        }
                        bigUnit.setPosition(unitX, unitY);
                        bigUnit.draw(batch);
                        // On the first major tick, prevX starts at the ruler's origin end, so the
                        // first four minor ticks fill the gap from 0.
                        if (i == 1) {
                            prevX = direction == MovementData.MovementDirection.DIRECTION_RIGHT ? leftPositionX : rightPositionX;
                        }
                        // Four minor ticks at fifths of each interval: with 130 px between major
                        // ticks, they sit 26, 52, 78 and 104 px from prevX, each centred by half
                        // its width.
                        final float unitStep = (currentX - prevX) / 5.0f;
                        int j = 0;
                        while (j < 4) {
                            ++j;
                            float smallUnitX = prevX + j * unitStep - smallUnitLineWidth / 2;
                            Sprite smallUnit = scaleUnitSmall;
                            if (direction == MovementData.MovementDirection.DIRECTION_LEFT) {
                                if (smallUnitX < scanX) {
                                    smallUnit = scaleUnitSmallEmpty;
                                }
                            } else {
                                if (smallUnitX > scanX) {
                                    smallUnit = scaleUnitSmallEmpty;
                                }
                            }
                            float smallUnitY = barCenterY - smallUnitLineHeight / 2;
                            smallUnit.setPosition(smallUnitX, smallUnitY);
                            smallUnit.draw(batch);
                        }
                        prevX = currentX;
                    }
                }
                batch.end();
                overlayBatch.end();
            } else {
                // The non-centimeter finished ruler always runs from leftPositionX to
                // rightPositionX.
                overlayBatch.begin();
                batch.begin();
                float prevX = 0.0f;
                for(int i = 0; i < numTicks; ++i) {
                    // Labels run 0, 10 … 60 left to right for a rightward scan, and are reversed
                    // (60 … 0) for any other direction.
                    final String text = direction == MovementData.MovementDirection.DIRECTION_RIGHT ?
                            ""+Math.round(((float)rulerSize / (float)(numTicks - 1)) * (float)(i)) :
                            ""+Math.round(((float)rulerSize / (float)(numTicks - 1)) * (float)(numTicks - 1 - i));
                    // The end ticks use the exact end positions, not the interpolated ones, so
                    // float rounding cannot move them.
                    float currentX = i == 0 ? leftPositionX : (i == numTicks - 1 ? rightPositionX : (float)i / (float)(numTicks - 1) * (rightPositionX - leftPositionX) + leftPositionX);
                    final int cmTextX = (int)(currentX - ((float)text.length()) * scaleLabelText.width / 2);
                    Matrix4 matrix = overlayBatch.getTransformMatrix();
                    matrix.translate(cmTextX, tickLabelY, 0);
                    overlayBatch.setTransformMatrix(matrix);
                    scaleLabelFont.draw(overlayBatch, text, 0, 0);
                    matrix.translate(-cmTextX, -tickLabelY, 0);
                    overlayBatch.setTransformMatrix(matrix);

                    // Only interior ticks get a major mark here; the two ends have labels but no
                    // major tick.
                    if (i > 0 && i < numTicks - 1) {
                        Sprite bigUnit = scaleUnitBig;
                        float unitX = currentX - largeUnitLineWidth / 2;
                        float unitY = barCenterY - largeUnitLineHeight / 2;
                        if (direction == MovementData.MovementDirection.DIRECTION_LEFT) {
                            if (unitX < scanX) {
                                bigUnit = scaleUnitBigEmpty;
                            }
                        } else {
                            if (unitX > scanX) {
                                bigUnit = scaleUnitBigEmpty;
                            }
                        }
                        bigUnit.setPosition(unitX, unitY);
                        bigUnit.draw(batch);
                    }
                    if (i == 0) {
                        matrix.translate(cmTextX, labelBottomY, 0);
                        overlayBatch.setTransformMatrix(matrix);
                        scaleLabelFont.draw(overlayBatch, unitText, 0, 0);
                        matrix.translate(-cmTextX, -labelBottomY, 0);
                        overlayBatch.setTransformMatrix(matrix);
                    } else if (i == numTicks - 1) {
                        float unitTextX = (int) (((float)text.length()) * scaleLabelText.width / 2 + currentX) - scaleUnitText.width;
                        matrix.translate(unitTextX, labelBottomY, 0);
                        overlayBatch.setTransformMatrix(matrix);
                        scaleLabelFont.draw(overlayBatch, unitText, 0, 0);
                        matrix.translate(-unitTextX, -labelBottomY, 0);
                        overlayBatch.setTransformMatrix(matrix);
                    }
                    // Four minor ticks are drawn in every interval, using the same fifths spacing
                    // and filled/empty rule as the centimeter ruler.
                    if (i > 0) {
                        if (i == 1) {
                            prevX = leftPositionX;
                        }
                        if (i == numTicks - 1) {
                            currentX = rightPositionX;
                        }
                        final float unitStep = (currentX - prevX) / 5.0f;
                        int j = 0;
                        while (j < 4) {
                            ++j;
                            float smallUnitX = prevX + j * unitStep - smallUnitLineWidth / 2;
                            Sprite smallUnit = scaleUnitSmall;
                            if (direction == MovementData.MovementDirection.DIRECTION_LEFT) {
                                if (smallUnitX < scanX) {
                                    smallUnit = scaleUnitSmallEmpty;
                                }
                            } else {
                                if (smallUnitX > scanX) {
                                    smallUnit = scaleUnitSmallEmpty;
                                }
                            }
                            float smallUnitY = barCenterY - smallUnitLineHeight / 2;
                            smallUnit.setPosition(smallUnitX, smallUnitY);
                            smallUnit.draw(batch);
                        }
                    }
                    prevX = currentX;
                }
                batch.end();
                overlayBatch.end();
            }
        }

        // The title is drawn every frame; in state 2 it has just been rebuilt above with the span.
        drawText(currentTitle, titleX, titleY, titleFont);
        if (currentSubtitle != null) {
            // The subtitle colour depends on the state: the finished font in state 2, the
            // in-progress font otherwise.
            BitmapFont font = scanState == 2 ? subtitleFinishedFont : subtitleFont;
            drawText(currentSubtitle, subtitleX, subtitleBaseY, font);
        }
    }

    /**
     * Returns the screen to waiting: frees the strip's pixmap and texture, drops the sprite,
     * bounds and latched direction, and reapplies the state 0 texts and geometry.
     */
    @Override
    public final void reset() {
        if (scanPixmap != null) {
            scanPixmap.dispose();
            scanPixmap = null;
        }
        if (scanTexture != null) {
            scanTexture.dispose();
            scanTexture = null;
        }

        if (scanSprite != null) {
            scanSprite = null;
        }
        minX = minY = maxX = maxY = null;
        direction = null;
        scanState = 0;
        updateTexts();
    }

    /**
     * Converts the view rectangle into all pixel positions used by draw and onImage. The panel is
     * the part of the rectangle below middleY. Positions are built upward from middleY: unit
     * labels, number labels, bar, then the strip band up to topRowY.
     */
    @Override
    public final void layout(Rect prev, Rect curr) {
        super.layout(prev, curr);
        leftX = curr.left;
        bottomY = curr.bottom;
        // middleY sits a fixed fraction of the rectangle's height below its top; the rest down to
        // bottomY is panHeight.
        middleY = curr.top + ((int)((bottomY - curr.top) * 0.31746033f));
        panHeight = bottomY - middleY;
        panWidth = curr.right - leftX;
        // progressFullBar is the last sprite createResources assigns, so a non-null value means
        // every sprite and layout used below exists; empty rectangles are skipped.
        if (panHeight > 0 && panWidth > 0 && progressFullBar != null) {
            final Resources res = ((GdxActivityAdapter) Gdx.app).getContext().getResources();
            // Tick sizes come from Android dimension resources, not from panHeight, so ticks keep
            // the same physical size on every screen.
            scaleUnitBig.setSize(res.getDimensionPixelSize(R.dimen.pan_large_unit_line_width),
                    res.getDimensionPixelSize(R.dimen.pan_large_unit_line_height));
            scaleUnitBigEmpty.setSize(res.getDimensionPixelSize(R.dimen.pan_large_unit_line_width),
                    res.getDimensionPixelSize(R.dimen.pan_large_unit_line_height));
            scaleUnitSmall.setSize(res.getDimensionPixelSize(R.dimen.pan_small_unit_line_width),
                    res.getDimensionPixelSize(R.dimen.pan_small_unit_line_height));
            scaleUnitSmallEmpty.setSize(res.getDimensionPixelSize(R.dimen.pan_small_unit_line_width),
                    res.getDimensionPixelSize(R.dimen.pan_small_unit_line_height));
            largeUnitLineWidth = scaleUnitBig.getWidth();
            largeUnitLineHeight = scaleUnitBig.getHeight();
            smallUnitLineWidth = scaleUnitSmall.getWidth();
            smallUnitLineHeight = scaleUnitSmall.getHeight();

            // topRowY is a quarter of panHeight away from bottomY; the titles sit relative to it.
            topRowY = bottomY - panHeight * 0.25f;
            scanTitleHeight = topRowY + Math.max(titleText.height, titleFinishedText.height);
            subtitleBaseY = topRowY + subtitleText.height;
            subtitleY = subtitleBaseY + panHeight * 0.023255814f + titleInProgressText.height;

            // The circles are square, with a side of a fixed fraction of panHeight, which also
            // becomes the circle width used for all bar positions.
            float sizeFactor = 0.046511628f * panHeight;

            progressEmptyLeft.setSize(sizeFactor, sizeFactor);
            progressEmptyRight.setSize(sizeFactor, sizeFactor);
            progressFillLeft.setSize(sizeFactor, sizeFactor);
            progressFillRight.setSize(sizeFactor, sizeFactor);
            progressFullLeft.setSize(sizeFactor, sizeFactor);
            progressFullRight.setSize(sizeFactor, sizeFactor);

            // Recalculate circleheight+bar height dependencies
            progressCircleHeight = progressEmptyLeft.getHeight();

            phoneMarginX = panWidth * 0.028571429f;
            // labelBottomY clears the taller of the two unit labels; the number rows then sit a
            // fixed gap plus their own height above it.
            labelBottomY = middleY + Math.max(scaleUnitText.height, progressUnitsText.height);
            labelTopY = labelBottomY + 0.034883723f * panHeight + progressText.height;
            tickLabelY = labelBottomY + 0.034883723f * panHeight + scaleLabelText.height;
            // This adds the gap plus half a circle height, so the bar and circles, centred below,
            // sit just above the number labels.
            barCenterY = labelTopY + 0.011627907f * panHeight  + progressCircleHeight - progressCircleHeight / 2;
            emptyBarY = barCenterY - progressEmptyBar.getHeight() / 2;
            circleY = barCenterY - progressEmptyLeft.getHeight() / 2;

            // The free band between the top of a large tick and topRowY; the finished and waiting
            // strip heights are fixed fractions of it.
            float maxUnitHeight = topRowY - (barCenterY + largeUnitLineHeight / 2);
            finishedUnitHeight = maxUnitHeight * 0.78409094f;
            startUnitHeight = maxUnitHeight * 0.47727272f;
            unitHeight = (maxUnitHeight * 0.47727272f);

            // Each strip is centred in that band: the mid value is the strip's top edge and the
            // bottom value its lower edge. With a band of 100, the waiting strip (47.7) spans
            // topRowY − 26.1 to topRowY − 73.9.
            largeUnitMidY = topRowY - (maxUnitHeight - finishedUnitHeight) / 2;
            smallUnitMidY = topRowY - (maxUnitHeight - startUnitHeight) / 2;
            largeUnitBottomY = largeUnitMidY - finishedUnitHeight;
            smallUnitBottomY = smallUnitMidY - startUnitHeight;

            // Start state by default
            barBaselineY = smallUnitMidY;
            progressBarY = smallUnitBottomY;

            // The bar takes 80% of the panel width, centred: for panWidth 1000 and leftX 0,
            // panLeftX = 100 and panRightX = 900.
            panBarWidth = panWidth * 0.8f;
            panLeftX = (panWidth - panBarWidth) / 2 + leftX;
            panRightX = panLeftX + panBarWidth;
            // The phone is as tall as the waiting strip.
            phoneSprite.setSize(panBarWidth * 0.10526316f, unitHeight);
            float arrowTargetHeight = this.unitHeight * 0.26630434f;
            // Dividing the height by the same constant keeps the arrow's aspect ratio fixed.
            directionSprite.setSize(arrowTargetHeight / 0.5903614f, arrowTargetHeight);
            // Places the phone so its top edge sits at the strip's top edge.
            pointerY = barBaselineY - phoneSprite.getHeight();
            arrowY = (smallUnitMidY - smallUnitBottomY) / 2 + smallUnitBottomY - directionSprite.getHeight() / 2;
            // With the phone centred on panLeftX, this x is one margin past the right end of the
            // arrow; the "move right" hint starts here.
            arrowX = panLeftX + phoneSprite.getWidth() / 2 + phoneMarginX + directionSprite.getWidth() + phoneMarginX;

            // The bar is one circle width shorter than panBarWidth, which makes fillEndX equal to
            // fillStartX + panBarWidth.
            float barWidth = panBarWidth - progressEmptyLeft.getWidth();
            float barHeight = panHeight * 0.011627907f;

            progressEmptyBar.setSize(barWidth, barHeight);
            progressFillBar.setSize(barWidth, barHeight);
            progressFullBar.setSize(barWidth, barHeight);

            circleWidth = progressEmptyLeft.getWidth();
            fillStartX = panLeftX - circleWidth / 2;
            emptyBarX = fillStartX + circleWidth;

            fillEndX = emptyBarX + progressEmptyBar.getWidth();
            // The y values are Gdx.graphics.getHeight() minus layout values, the same flip onImage uses for
            // the scan sprite.
            clipRect = new Rect((int)fillStartX, Gdx.graphics.getHeight() - (int)scanTitleHeight, (int)(fillEndX + progressEmptyRight.getWidth()), Gdx.graphics.getHeight() - (int)middleY);
            // The guide lines reach from the bar centre up to the phone's bottom.
            bottomLinesSprite.setSize(res.getDimensionPixelSize(R.dimen.pan_phone_lines_width), pointerY - barCenterY);
            // Applies the geometry for the current scanState over the waiting defaults set above.
            updateTexts();
        }
    }

    /**
     * Keeps the first real direction reported; later reports are ignored until reset clears
     * direction.
     */
    @Override
    public final void onMovement(MovementData movementData) {
        if (direction == null || direction == MovementData.MovementDirection.DIRECTION_NONE) {
            direction = movementData.getDirection();
        }
    }

    /**
     * Turns each raw scan image into the strip texture and updates scanState, the phone texture,
     * the texts, the strip's size and the stored axis spans. Images are drawn only while PLAYING
     * and non-empty; while PAUSED only processed images are kept for resume, and all others are
     * dropped.
     */
    @Override
	public final void onImage(ExtendedRawImageResult extendedRawImageResult) {
	    if (this.state == BaseScreen.ViewState.PLAYING &&
            extendedRawImageResult.getWidth() > 0 && extendedRawImageResult.getHeight() > 0) {
            // The previous pixmap is disposed before its field is replaced further down.
            if (scanPixmap != null) {
                scanPixmap.dispose();
            }
            // A processed image means finished (2); any other image means scanning (1). The state
            // never returns to 0 here.
            boolean isFinished = extendedRawImageResult.isProcessed();
            int prevState = scanState;
            scanState = isFinished ? 2 : 1;
            // The phone texture changes only on a state change; entering state 2 restores the
            // plain phone texture.
            if (prevState != scanState) {
                if (scanState == 1) {
                    phoneSprite.setTexture(phonePanScanningTexture);
                } else {
                    phoneSprite.setTexture(phonePanTexture);
                }
            }
            updateTexts();

            final int IMG_WIDTH = extendedRawImageResult.getWidth();
            final int IMG_HEIGHT = extendedRawImageResult.getHeight();

            scanPixmap = new Pixmap(IMG_WIDTH, IMG_HEIGHT, Pixmap.Format.RGBA8888);

            // The byte order is set before asIntBuffer because the int view keeps the order in
            // force when it is created. The buffer must hold at least width × height ints.
            extendedRawImageResult.getData().order(ByteOrder.nativeOrder());
            final IntBuffer bitBuffer = extendedRawImageResult.getData().asIntBuffer();
            // Pixels are read row by row (index y × width + x) and written to the same x, y in the
            // pixmap.
            for (int x = 0; x < IMG_WIDTH; x++) {
                for (int y = 0; y < IMG_HEIGHT; y++) {
                    // Create the color from the packed RGB value
                    final int r = (bitBuffer.get(y * IMG_WIDTH + x) >> 16) & 0xFF;
                    final int g = (bitBuffer.get(y * IMG_WIDTH + x) >> 8) & 0xFF;
                    final int b = (bitBuffer.get(y * IMG_WIDTH + x)) & 0xFF;
                    // The top byte of each packed int is ignored; every pixel gets a fixed alpha
                    // of 0.9.
                    scanPixmap.drawPixel(
                            x, y,
                            Color.rgba8888(r / 255.0f, g / 255.0f, b / 255.0f, 0.9f));
                }
            }

            if (scanTexture != null) {
                scanTexture.dispose();
            }
            scanTexture = new Texture(new PixmapTextureData(scanPixmap, scanPixmap.getFormat(), false, false));
            scanSprite = new Sprite(scanTexture);
            // The strip width is the x-axis span as a share of 152.5, scaled by panBarWidth: a
            // span of 76.25 with panBarWidth 800 gives 400 px.
            float pixmapSizeDelta = (float) (Math.abs(extendedRawImageResult.getxAaxisMax() - extendedRawImageResult.getxAaxisMin()) / 152.5f * panBarWidth);
            // updateTexts already ran above for the new scanState, so unitHeight here is that
            // state's height. The y value is Gdx.graphics.getHeight() minus barBaselineY.
            scanSprite.setBounds(panLeftX, Gdx.graphics.getHeight() - barBaselineY, pixmapSizeDelta, unitHeight);
            // Stores each axis as a span from 0, whatever the order of min and max: xMin 30 and
            // xMax 10 give minX 0.0 and maxX 20.
            minX = Math.min(extendedRawImageResult.getxAaxisMin(), extendedRawImageResult.getxAaxisMax());
            maxX = Math.max(extendedRawImageResult.getxAaxisMin(), extendedRawImageResult.getxAaxisMax());
            minY = Math.min(extendedRawImageResult.getyAaxisMin(), extendedRawImageResult.getyAaxisMax());
            maxY = Math.max(extendedRawImageResult.getyAaxisMin(), extendedRawImageResult.getyAaxisMax());
            maxX = maxX - minX;
            minX = 0.0;
            maxY = maxY - minY;
            minY = 0.0;
        } else if (this.state == BaseScreen.ViewState.PAUSED && extendedRawImageResult.isProcessed()) {
	        // Only the latest processed image is kept; a later one replaces it.
	        this.pendingImage = extendedRawImageResult;
        }
	}

    /**
     * Frees what this screen created: the input processor hook, both batches and the current strip
     * pixmap and texture. Assets held by info stay loaded.
     */
    @Override
    public final void releaseResources() {
        Gdx.input.setInputProcessor(null);
        batch.dispose();
        overlayBatch.dispose();

        if (scanPixmap != null) {
            scanPixmap.dispose();
            scanPixmap = null;
        }
        if (scanTexture != null) {
            scanTexture.dispose();
        }
    }

    /**
     * Switches the unit label and refits the strip. distanceUnits must be non-null.
     */
    @Override
    public final void setUnit(Units distanceUnits) {
        unit = distanceUnits;
        // Before createResources the unit strings are still null, so unitText is null and the
        // layouts are left alone.
        unitText = unit.equals(Units.CENTIMETERS) ? cmUnitText : inchUnitText;
        if (unitText != null) {
            scaleUnitText = new GlyphLayout(scaleLabelFont, unitText);
            progressUnitsText = new GlyphLayout(progressUnitsFont, unitText);
        }
        // Uses maxX − minX, which equals the absolute span computed in onImage, so the strip gets
        // the same width as when it was built.
        if (scanSprite != null) {
            float pixmapSizeDelta = (float) ((maxX - minX) / 152.5f * panBarWidth);
            scanSprite.setBounds(panLeftX, Gdx.graphics.getHeight() - barBaselineY, pixmapSizeDelta, unitHeight);
        }
    }

    /**
     * Hands the touch handler a reference to the owning screen.
     */
    public final class LoadListener implements TouchHandler.Listener {
        public final PanScanScreen screen = PanScanScreen.this;
    }

    /**
     * Every font key loads the same Roboto file; callers then set color and size on
     * fontParameters.
     */
    public static FreetypeFontLoader.FreeTypeFontLoaderParameter newFontParameter() {
        FreetypeFontLoader.FreeTypeFontLoaderParameter res = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
        res.fontFileName = "fonts/Roboto.TTF";
        res.fontParameters.getClass();
        return res;
    }

    /**
     * Draws one string at (x, y) by translating the overlay transform and translating it back
     * afterwards, so later text starts from the same transform.
     */
    public final void drawText(final String text, float x, float y, final BitmapFont font) {
        Matrix4 matrix = overlayBatch.getTransformMatrix();
        matrix.translate(x, y, 0);
        overlayBatch.setTransformMatrix(matrix);
        overlayBatch.begin();
        font.draw(overlayBatch, text, 0, 0);
        overlayBatch.end();
        matrix.translate(-x, -y, 0);
        overlayBatch.setTransformMatrix(matrix);
    }

	/**
	 * Marks the screen as playing before replaying, so onImage's PLAYING check accepts the stored
	 * image. The field is cleared first, so the replay cannot store it again.
	 */
	@Override
	public final void resume() {
        this.state = BaseScreen.ViewState.PLAYING;
        if (this.pendingImage != null) {
            ExtendedRawImageResult pending = this.pendingImage;
            this.pendingImage = null;
            onImage(pending);
        }
	}

    /**
     * Chooses the title, subtitle and strip geometry for the current scanState. It reads the
     * positions computed by layout, so values set before layout are zero-based.
     */
    public final void updateTexts() {
	    // While waiting, the title sits at scanTitleHeight with no subtitle. In the other states
	    // the title moves up to subtitleY and the subtitle sits at subtitleBaseY.
	    if (scanState == 0) {
            titleY = scanTitleHeight;
            titleX = leftX + panWidth / 2.0f - titleText.width / 2;
            currentTitle = titleStart;
            currentSubtitle = null;
            phoneSprite.setTexture(phonePanTexture);
        } else if (scanState == 1) {
	        titleY = subtitleY;
            titleX = leftX + panWidth / 2.0f - titleInProgressText.width / 2;
            subtitleX = leftX + panWidth / 2.0f - subtitleText.width / 2;
            currentTitle = titleInProgress;
            currentSubtitle = subtitleInProgress;
        } else {
	        titleY = subtitleY;
            titleX = leftX + panWidth / 2.0f - titleFinishedText.width / 2;
            subtitleX = leftX + panWidth / 2.0f - subtitleFinishedText.width / 2;
            currentTitle = titleFinished;
            currentSubtitle = endOfScanDesc;
        }
        // The finished state uses the taller strip band; both other states use the waiting band,
        // so the strip keeps one height while scanning.
        if (scanState == 2) {
	        unitHeight = finishedUnitHeight;
            barBaselineY = largeUnitMidY;
            progressBarY = largeUnitBottomY;
        } else {
            unitHeight = startUnitHeight;
            barBaselineY = smallUnitMidY;
            progressBarY = smallUnitBottomY;
        }
        // The scan-area frame is sized from panBarWidth and the current strip height, and its
        // offsets are fixed fractions of that size, so it follows the band change in state 2.
        scanAreaSprite.setSize(panBarWidth / 0.9157509f, unitHeight / 0.73099416f);
        scanAreaWidth = 0.042124543f * scanAreaSprite.getWidth();
        scanAreaHeight = 0.13450292f * scanAreaSprite.getHeight();
    }
}
