/*
 * Draws a horizontal sweep-scan screen with libGDX: a title band, a white data area that fills
 * with the incoming scan image, a phone sprite with a direction arrow riding the edge being
 * scanned, a three-part progress bar and a ruler with unit labels. create loads every texture and
 * font and fixes the title positions, then calculateDynamicParts lays out everything that depends
 * on the scan phase. setSweepData, setUnits and setMovementData feed the state that render reads
 * every frame. The phase (start, in progress, finished) picks the title text, the band height, and
 * whether the phone with a partial bar or the full bar with the full ruler is shown. clear returns
 * everything to the start phase.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.gdx.renderer;

import android.content.res.Resources;
import android.graphics.Rect;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.GdxActivityAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.ixlanor.ai.sdk.cyteria.scan.ExtendedRawImageResult;
import com.ixlanor.ai.sdk.cyteria.scan.MovementData;
import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.gdx.model.ParallaxLayer;
import com.cyteria.ixlanor.ai.plumbing.settings.Units;

import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Positions are screen pixels with y growing upward. The position fields below are set once in
 * create or on each phase change in calculateDynamicParts, and render only reads them, so a new
 * layout value belongs in calculateDynamicParts.
 */
public class SweepRenderer extends BaseWallbotRenderer {
    /**
     * SWEEP_CHUNK_SIZE_CM labels the finished centimetre ruler and SWEEP_CHUNK_SIZE_INCHES labels
     * the inch ruler. The float is the x span that fills the whole data width in setSweepData and
     * setUnits, and, truncated to 152, it is also the centimetre edge label.
     */
    public static final int SWEEP_CHUNK_SIZE_CM = 150;
    public static final int SWEEP_CHUNK_SIZE_INCHES = 60;
    public static final float SWEEP_CHUNK_SIZE_INCHES_CONVERTED = 152.5f;

    /**
     * Number of labelled ruler points per unit, 7 for both, which gives 6 intervals. render
     * unboxes this lookup, so units never set, or a units value missing from the map, throws
     * NullPointerException.
     */
    private static final Map<Units, Integer> SCALE_COUNT_BY_UNITS = new HashMap<Units, Integer>() {{
        put(Units.CENTIMETERS, 7);
        put(Units.INCHES, 7);
    }};
    /**
     * setSweepData moves to in progress or finished depending on whether the result is processed,
     * and clear returns to start. The phase picks the title, the band height and what render
     * draws.
     */
    private static final int STATE_START = 0;
    private static final int STATE_SCAN_IN_PROGRESS = 1;
    private static final int STATE_SCAN_FINISHED = 2;
    /**
     * Ratios scaled by the screen height or width. The data area's height is
     * HEIGHT_WIDTH_PROPORTION times its width unless the width cap applies, and the arrow is
     * ARROW_HEIGHT_PORTION_OF_DATA of the data height.
     */
    private static final float HEIGHT_WIDTH_PROPORTION = 0.20444444f;
    private static final float ARROW_HEIGHT_PORTION_OF_DATA = 0.26630434f;
    private static final float ARROW_HEIGHT_WIDTH_PROPORTION = 0.5903614f;
    private static final float PHONE_HEIGHT_WIDTH_PROPORTION = 940f / 500f;
    private static final float TOP_PART_TOTAL_HEIGHT = 246f/640f;
    private static final float DATA_TOP_MARGIN = 42f/640f;
    private static final float TITLES_PORTION = 70f/640f;
    private static final float PROGRESS_BAR_BOTTOM_MARGIN = 1f / 192f;
    /**
     * Cap on the data width as a share of the screen width, for example 600 px on a 720 px wide
     * screen.
     */
    public static final float SWEEP_WIDTH_PORTION = 1500f / 1800f;
    private static final float ARROW_MARGIN_FROM_PHONE = 26f/540f;
    private static final float SCALE_LABELS_BOTTOM_MARGIN = 5f / 320f;
    /**
     * The finished phase uses a taller top band, and each phase gives the data area its own share
     * of the free height.
     */
    public static final float TOP_PART_TOTAL_HEIGHT_SCAN_FINISHED = 0.44791666f;
    private static final float DATA_HEIGHT_PORTION_SCAN_FINISHED = 0.947644f;
    private static final float DATA_HEIGHT_PORTION_SCAN_IN_PROGRESS = 0.645614f;
    private static final float SUBTITLE_TOP_MARGIN = 13f / 960f;

    /**
     * Direction of the first real movement. It is null until setMovementData sees one and is reset
     * by clear. Some code branches on DIRECTION_LEFT and some on DIRECTION_RIGHT, so a null or
     * other direction takes the non-left branch in the first kind and the non-right branch in the
     * second.
     */
    private MovementData.MovementDirection _firstDirection = null;
    private Texture _backgroundImage;
    /**
     * _pixmap backs _texture. The texture is built as managed pixmap data, which libGDX re-uploads
     * from that pixmap after a context loss, so both are kept and released together.
     */
    private Pixmap _pixmap;
    private Texture _texture;
    private ShapeRenderer _shapeRenderer;
    /**
     * Sprite over the current scan texture. Its width encodes the scanned span. It is null until
     * the first accepted sweep, and render uses that as its test for whether there is data.
     */
    private Sprite _scanDataSprite;
    private SpriteBatch _fontSpriteBatch;
    /**
     * A 1x1 texture stretched into the ruler-coloured lines of drawLineX and drawLineY.
     */
    private Texture _scaleTexture;
    private Texture _bgGradient;

    private ParallaxLayer _gridLayer;
    private ParallaxLayer _bgGridLayer;
    private Texture _gridImage;
    private Texture _bgGridImage;
    /**
     * Scroll state read by renderBackgroundLayer. moveBackground accumulates the offsets. The
     * speed is set to zero in initBackground and no method of this class changes it.
     */
    private Vector2 _backgroundSpeed;
    private int _backgroundXoffset;
    private int _backgroundYoffset;
    private Sprite _phoneImg;
    private Sprite _scanDirectionImg;
    private Sprite _phoneTopLinesImg;
    private Sprite _phoneBottomLinesImg;
    private SpriteBatch _spriteBatch;
    private Sprite _scaleUnitBig;
    private Sprite _scaleUnitSmall;
    /**
     * Tick sprite sizes, cached after create sizes the sprites from dimension resources. Thickness
     * is the sprite width.
     */
    private float _scaleHeightBig;
    private float _scaleThicknessBig;
    private float _scaleHeightSmall;
    private float _scaleThicknessSmall;
    private BitmapFont _scaleLabelFont;
    private Units _units;
    private String _cmSting;
    private String _inString;
    private String _unitsString;
    private int _scanState;
    private BitmapFont _currentProgressFont;
    private BitmapFont _titleFont;
    private BitmapFont _subtitleFont;
    /**
     * Layouts of the single glyph "0". Text width is estimated as character count times this
     * glyph's width, and every centred label is placed this way.
     */
    private GlyphLayout _scaleLabelsSingleDigitGlyphlayout;
    private GlyphLayout _currentProgressSingleDigitGlyphLayout;
    private float _currentProgressTextHeight;
    private float _scaleLabelTextHeight;
    /**
     * Y of the scan area's top edge, fixed in create. The titles sit above it and the data area
     * hangs below it.
     */
    private float _scanAreaTopY;
    private String _titleStrStart;
    private String _titleStrInProgress;
    private String _subtitleStrInProgress;
    private String _titleStrScanFinished;
    private GlyphLayout _titleGlyphLayoutStart;
    private GlyphLayout _titleGlyphLayoutInProgres;
    private GlyphLayout _titleGlyphLayoutScanFinished;
    private GlyphLayout _subtitleGlyphLayoutInProgres;
    /**
     * Title and subtitle tops. BitmapFont.draw takes y as the top of the text, so these are top
     * edges stacked upward from _scanAreaTopY.
     */
    private float _titleTopWhenThereIsNoSubtitle;
    private float _subtitleTopY;
    private float _titleTopWhenThereIsASubtitle;
    /**
     * The title and subtitle currently shown. drawTitles skips a null subtitle.
     */
    private String _title;
    private String _subtitle;
    /**
     * Three progress bar skins (empty, in progress, full). Each is a left circle, a stretchable
     * bar and a right circle laid end to end.
     */
    private Sprite _progressBarEmptyLeftCircle;
    private Sprite _progressBarEmptyRightCircle;
    private Sprite _progressBarEmptyBar;
    private Sprite _progressBarInProgressLeftCircle;
    private Sprite _progressBarInProgressRightCircle;
    private Sprite _progressBarInProgressBar;
    private Sprite _progressBarFullLeftCircle;
    private Sprite _progressBarFullRightCircle;
    private Sprite _progressBarFullBar;
    /**
     * Progress bar geometry from calculateDynamicParts. The circles sit half outside the data
     * area, so their centres line up with the data edges.
     */
    private float _progressBarSingleCircleWidth;
    private float _progressBarSingleCircleWithBarWidth;
    private float _topPartBackgroundHeight;
    private float _topPartBottomY;
    private float _scaleLabelBottomY;
    private float _currentProgressLabelTopY;
    private float _scaleLabelTopY;
    private float _progressBarBottomY;
    private float _progressBarHeight;
    private float _scanAreaBottomY;
    private float _dataTopY;
    private float _dataBottomY;
    private float _progressBarWidth;
    private float _dataHeightPortion;
    private float _dataWidthPortion;
    /**
     * Left x of the centred data area. Its right edge is the screen width minus this value.
     */
    private float _dataStartX;
    private float _phoneY;
    private float _arrowY;
    private float _maxDataWidthAvailable;
    private float _progressBarCircleTopY;
    private float _progressBarBarTopY;
    private float _progressBarTopY;
    private float _progressBarCenterY;
    private float _progressBarLeftCircleLeftX;
    private float _progressBarBarLeftX;
    private float _progressBarRightCircleLeftX;
    private float _titleTopY;
    private float _titleX;
    private float _subtitleX;
    private float _arrowMarginFromPhone;
    private float _dataAvailableWidth;
    /**
     * Axis extents of the last sweep, shifted so each minimum is 0. _xMax is the scanned span
     * shown in the progress label. All four are null until setSweepData runs and again after
     * clear.
     */
    private Double _xMax, _xMin, _yMax, _yMin;

    @Override
    public void create() {
        super.create();

        initBackground();

        // Android resources supply the pixel sizes for the tick, progress bar and phone line
        // sprites, and all label strings.
        Resources resources = ((GdxActivityAdapter)Gdx.app).getContext().getResources();
        _shapeRenderer = new ShapeRenderer();
        _shapeRenderer.setColor(Color.WHITE);
        // Full-screen gradient drawn first every frame.
        _bgGradient = new Texture("scanner_bg.png");

        _phoneImg = new Sprite(new Texture(Gdx.files.internal("phone_pan.png")));
        _phoneTopLinesImg = new Sprite(new Texture(Gdx.files.internal("pan_phone_top_lines.png")));
        _phoneBottomLinesImg = new Sprite(new Texture(Gdx.files.internal("pan_phone_bottom_lines.png")));
        _scanDirectionImg = new Sprite(new Texture(Gdx.files.internal("pan_scan_direction.png")));

        _scaleUnitBig = new Sprite(new Texture("scale_unit_big.png"));
        // Ticks take their size from dimension resources, which Android scales for screen density,
        // rather than from the png's own size.
        _scaleUnitBig.setSize(resources.getDimensionPixelSize(R.dimen.pan_large_unit_line_width), resources.getDimensionPixelSize(R.dimen.pan_large_unit_line_height));
        _scaleUnitSmall = new Sprite(new Texture("scale_unit_small.png"));
        _scaleUnitSmall.setSize(resources.getDimensionPixelSize(R.dimen.pan_small_unit_line_width), resources.getDimensionPixelSize(R.dimen.pan_small_unit_line_height));

        _spriteBatch = new SpriteBatch();
        _fontSpriteBatch = new SpriteBatch();
        // Builds the ruler colour as a single pixel. The Texture constructor uploads the pixel
        // data, so the pixmap can be freed right away.
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.drawPixel(0, 0, Color.rgba8888(new Color(0x65/255f, 0x3d/255f, 0xd6/255f, 1)));
        _scaleTexture = new Texture(pixmap);
        pixmap.dispose();

        // Cached after setSize so the ruler loops read plain floats.
        _scaleThicknessBig = _scaleUnitBig.getWidth();
        _scaleHeightBig = _scaleUnitBig.getHeight();
        _scaleThicknessSmall = _scaleUnitSmall.getWidth();
        _scaleHeightSmall = _scaleUnitSmall.getHeight();

        _cmSting = ((GdxActivityAdapter)Gdx.app).getContext().getString(R.string.scale_cm);
        _inString = ((GdxActivityAdapter)Gdx.app).getContext().getString(R.string.scale_in);
        // setUnits usually has not run yet, so a null units value falls back to the centimetre
        // string. setUnits overwrites it later.
        _unitsString = (_units == null ? _cmSting : _units.equals(Units.CENTIMETERS) ? _cmSting : _inString);

        _scanState = STATE_START;

        // One generator produces all four fonts from the bundled Roboto file. It is disposed right
        // after, because generated BitmapFonts no longer need it.
        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("fonts/Roboto.TTF"));
        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        parameter.borderStraight = false;

        parameter.color = Color.valueOf("96a0a7");
        parameter.size = resources.getDimensionPixelSize(R.dimen.pan_scale_label);
        _scaleLabelFont = generator.generateFont(parameter);

        parameter.color = Color.valueOf("f7a229");
        parameter.size = resources.getDimensionPixelSize(R.dimen.pan_current_progress_value);
        _currentProgressFont = generator.generateFont(parameter);

        parameter.color = Color.valueOf("535773");
        parameter.size = resources.getDimensionPixelSize(R.dimen.pan_title);
        _titleFont = generator.generateFont(parameter);
        // The parameter object is reused, so the subtitle keeps the title colour set just above
        // and only changes size.
        parameter.size = resources.getDimensionPixelSize(R.dimen.pan_subtitle);
        _subtitleFont = generator.generateFont(parameter);

        generator.dispose();

        // A "0" is measured once per font. Its height is used for vertical stacking and its width
        // as the per-character width for centring.
        _scaleLabelsSingleDigitGlyphlayout = new GlyphLayout(_scaleLabelFont, "0");
        _currentProgressSingleDigitGlyphLayout = new GlyphLayout(_currentProgressFont, "0");

        _currentProgressTextHeight = _currentProgressSingleDigitGlyphLayout.height;
        _scaleLabelTextHeight = _scaleLabelsSingleDigitGlyphlayout.height;

        // Worked number: on a 1280 px tall screen, 70/640 of the height is 140 px, so the scan
        // area starts at y 1140.
        _scanAreaTopY = Gdx.graphics.getHeight() - TITLES_PORTION * Gdx.graphics.getHeight();
        _titleStrStart = ((GdxActivityAdapter) Gdx.app).getContext().getString(R.string.pan_title_scan_start);
        _titleStrInProgress = ((GdxActivityAdapter) Gdx.app).getContext().getString(R.string.pan_title_scan_in_progress);
        _subtitleStrInProgress = ((GdxActivityAdapter) Gdx.app).getContext().getString(R.string.pan_subtitle_scan_in_progress);
        _titleStrScanFinished = ((GdxActivityAdapter) Gdx.app).getContext().getString(R.string.pan_title_scan_finished);
        // Each title is measured once for centring. The finished title is measured again in
        // render, because its text is filled in each frame.
        _titleGlyphLayoutStart = new GlyphLayout(_titleFont, _titleStrStart);
        _titleGlyphLayoutInProgres = new GlyphLayout(_titleFont, _titleStrInProgress);
        _titleGlyphLayoutScanFinished = new GlyphLayout(_titleFont, _titleStrScanFinished);
        _subtitleGlyphLayoutInProgres = new GlyphLayout(_subtitleFont, _subtitleStrInProgress);
        // The title top without a subtitle uses the taller of the start and finished titles, so
        // the title stays at the same height across those phases.
        _titleTopWhenThereIsNoSubtitle = _scanAreaTopY + Math.max(_titleGlyphLayoutStart.height, _titleGlyphLayoutScanFinished.height);
        _subtitleTopY = _scanAreaTopY + _subtitleGlyphLayoutInProgres.height;
        // With a subtitle, the subtitle sits directly on the scan area top and the title is
        // stacked above it, separated by a screen-relative margin.
        _titleTopWhenThereIsASubtitle = _subtitleTopY + SUBTITLE_TOP_MARGIN * Gdx.graphics.getHeight() + _titleGlyphLayoutInProgres.height;
        _title = _titleStrStart;
        _subtitle = null;

        // Each progress bar piece gets its own texture. Circles have a fixed size from resources,
        // while bars are stretched to the data width in calculateDynamicParts.
        _progressBarEmptyLeftCircle = new Sprite(new Texture("progress_bar_empty_left_circle.png"));
        _progressBarEmptyRightCircle = new Sprite(new Texture("progress_bar_empty_right_circle.png"));
        _progressBarEmptyBar = new Sprite(new Texture("progress_bar_empty_bar.png"));
        _progressBarEmptyLeftCircle.setSize(
                resources.getDimensionPixelSize(R.dimen.pan_progress_bar_single_circle_width),
                resources.getDimensionPixelSize(R.dimen.pan_progress_bar_single_circle_height));
        _progressBarEmptyRightCircle.setSize(
                resources.getDimensionPixelSize(R.dimen.pan_progress_bar_single_circle_width),
                resources.getDimensionPixelSize(R.dimen.pan_progress_bar_single_circle_height));
        _progressBarInProgressLeftCircle = new Sprite(new Texture("progress_bar_in_progress_left_circle.png"));
        _progressBarInProgressRightCircle = new Sprite(new Texture("progress_bar_in_progress_right_circle.png"));
        _progressBarInProgressBar = new Sprite(new Texture("progress_bar_in_progress_bar.png"));
        _progressBarInProgressLeftCircle.setSize(
                resources.getDimensionPixelSize(R.dimen.pan_progress_bar_single_circle_width),
                resources.getDimensionPixelSize(R.dimen.pan_progress_bar_single_circle_height));
        _progressBarInProgressRightCircle.setSize(
                resources.getDimensionPixelSize(R.dimen.pan_progress_bar_single_circle_width),
                resources.getDimensionPixelSize(R.dimen.pan_progress_bar_single_circle_height));
        _progressBarFullLeftCircle = new Sprite(new Texture("progress_bar_full_left_circle.png"));
        _progressBarFullRightCircle = new Sprite(new Texture("progress_bar_full_right_circle.png"));
        _progressBarFullBar = new Sprite(new Texture("progress_bar_full_bar.png"));
        _progressBarFullLeftCircle.setSize(
                resources.getDimensionPixelSize(R.dimen.pan_progress_bar_single_circle_width),
                resources.getDimensionPixelSize(R.dimen.pan_progress_bar_single_circle_height));
        _progressBarFullRightCircle.setSize(
                resources.getDimensionPixelSize(R.dimen.pan_progress_bar_single_circle_width),
                resources.getDimensionPixelSize(R.dimen.pan_progress_bar_single_circle_height));
        // Bar height is taken from the empty left circle. Every skin's circles get the same size,
        // and the partial-fill drawers rely on this when they pass _progressBarHeight.
        _progressBarHeight = _progressBarEmptyLeftCircle.getHeight();

        // The arrow gap scales with screen width. The data area may never be wider than the second
        // value.
        _arrowMarginFromPhone = ARROW_MARGIN_FROM_PHONE * Gdx.graphics.getWidth();
        _maxDataWidthAvailable = SWEEP_WIDTH_PORTION * Gdx.graphics.getWidth();

        // Lays out everything that depends on the phase, which is start at this point.
        calculateDynamicParts();
    }

    /**
     * Loads the background and two grid textures named by string resources. Each grid is wrapped
     * in a layer with parallax ratio 1 and no start offset.
     */
    private void initBackground() {
        String bgFileName = ((GdxActivityAdapter) Gdx.app).getContext().getString(R.string.gdx_background_file);
        _backgroundImage = new Texture(bgFileName);

        String imageFileName = ((GdxActivityAdapter) Gdx.app).getContext().getString(R.string.grid_image_name);
        _gridImage = new Texture(imageFileName + ".png");
        _gridLayer = new ParallaxLayer(new TextureRegion(_gridImage), new Vector2(1.0f, 1.0f), new Vector2(0.0f, 0.0f));

        _backgroundSpeed = new Vector2(0.0f, 0.0f);

        imageFileName = ((GdxActivityAdapter) Gdx.app).getContext().getString(R.string.bg_grid_image_name);
        _bgGridImage = new Texture(imageFileName + ".png");
        _bgGridLayer = new ParallaxLayer(new TextureRegion(_bgGridImage), new Vector2(1.0f, 1.0f), new Vector2(0.0f, 0.0f));
    }

    /**
     * Draws a ruler-coloured vertical line dx wide, centred on x, across the full height. Unlike
     * drawLineY it does not call begin, so _spriteBatch must already be drawing.
     */
    private void drawLineX(float x, float dx) {
        _spriteBatch.draw(_scaleTexture, x - dx/2, 0, dx, Gdx.graphics.getHeight());
    }

    /**
     * Draws a full-width horizontal line dy thick, centred on y, inside its own begin/end pair. A
     * SpriteBatch throws if begin is called while it is already drawing, so callers must not have
     * it open.
     */
    private void drawLineY(float y, float dy) {
        _spriteBatch.begin();
        _spriteBatch.draw(_scaleTexture, 0, y - dy/2, Gdx.graphics.getWidth(), dy);
        _spriteBatch.end();
    }

    @Override
    public void render() {
        super.render();

        _spriteBatch.begin();
        _spriteBatch.draw(_bgGradient, 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        _spriteBatch.end();

        // The white rectangle marks the whole data area, so the part not yet scanned shows white
        // behind the growing image.
        _shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        _shapeRenderer.rect(_dataStartX, _dataBottomY, _dataWidthPortion, _dataHeightPortion);
        _shapeRenderer.end();

        // Without data, the phone and bar sit at the data area's left edge, and drawProgressBar
        // draws no fill there.
        float currentX = _dataStartX;

        if (_scanDataSprite != null) {
            // Only the alpha channel is written here. The frame's colours stay, destination alpha
            // becomes 0, and the mask is restored before drawing so later draws write all four
            // channels.
            Gdx.gl20.glColorMask(false, false, false, true);
            Gdx.gl20.glClearColor(1f, 1f, 1f, 0f);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            Gdx.gl20.glColorMask(true, true, true, true);
            _spriteBatch.begin();
            // Blending lets the scan pixels, which carry alpha 0.9, mix with the white area
            // beneath.
            _spriteBatch.enableBlending();

            if (_firstDirection != MovementData.MovementDirection.DIRECTION_LEFT) {
                // A non-leftward sweep draws the data flush with the area's left edge. A leftward
                // sweep draws it flush with the right edge, at width - _dataStartX, which is the
                // area's right edge because the area is centred.
                _spriteBatch.draw(_scanDataSprite.getTexture(), _dataStartX, _dataBottomY, _scanDataSprite.getWidth(), _scanDataSprite.getHeight());
            } else {
                _spriteBatch.draw(_scanDataSprite.getTexture(), Gdx.graphics.getWidth() - _scanDataSprite.getWidth() - _dataStartX,
                        _dataBottomY, _scanDataSprite.getWidth(), _dataHeightPortion);
            }
            _spriteBatch.end();

            // currentX becomes the edge being scanned: the left edge of a leftward image,
            // otherwise the right edge. Example: with a 1000 px screen, _dataStartX 100 and a 300
            // px image, it is 600 for leftward and 400 otherwise.
            currentX = _firstDirection == MovementData.MovementDirection.DIRECTION_LEFT ?
                    Gdx.graphics.getWidth() - _scanDataSprite.getWidth() - _dataStartX :
                    _scanDataSprite.getX() + _scanDataSprite.getWidth();

            // The label is the scanned span as an int plus the unit suffix. Centimetres truncate
            // the span, and other units convert it with fromCm and then truncate, so a span of
            // 87.9 cm shows as 87.
            final String currentProgressStr = ((_units.equals(Units.CENTIMETERS)) ? _xMax.intValue(): (int)_units.fromCm(_xMax.intValue())) + _unitsString;
            if (_scanState == STATE_SCAN_IN_PROGRESS) {
                // Centred on currentX using the digit-width estimate. A 4-character label with a
                // 12 px digit starts 24 px left of currentX.
                int currentProgressLabelLeftX = (int)(currentX - (currentProgressStr.length() * _currentProgressSingleDigitGlyphLayout.width / 2));
                // The font batch's transform is shared by all text drawing, so each translation is
                // undone right after drawing. Without the undo, all later text would be shifted.
                _fontSpriteBatch.setTransformMatrix(_fontSpriteBatch.getTransformMatrix().trn(currentProgressLabelLeftX, _currentProgressLabelTopY, 0));
                _fontSpriteBatch.begin();
                _currentProgressFont.draw(_fontSpriteBatch, currentProgressStr, 0, 0);
                _fontSpriteBatch.end();
                _fontSpriteBatch.setTransformMatrix(_fontSpriteBatch.getTransformMatrix().trn(-currentProgressLabelLeftX, -_currentProgressLabelTopY, 0));
            } else if(_scanState == STATE_SCAN_FINISHED) {
                // The finished title is a format string filled with the span label each frame. The
                // English locale keeps the number format independent of the device. The title is
                // measured and centred again because its width changes with the number.
                _title = String.format(
                        Locale.ENGLISH,
                        ((GdxActivityAdapter)Gdx.app).getContext().getString(R.string.pan_title_scan_finished),
                        currentProgressStr
                );
                _titleGlyphLayoutScanFinished = new GlyphLayout(_titleFont, _title);
                _titleX = Gdx.graphics.getWidth() / 2.0f - _titleGlyphLayoutScanFinished.width / 2;
            }
        }

        // The phone and partial fill follow currentX only before the scan finishes. Passing -1
        // tells drawProgressBar to draw the full skin instead.
        if (_scanState != STATE_SCAN_FINISHED) {
            drawPhone(currentX);
            drawProgressBar(currentX);
        } else {
            drawProgressBar(-1f);
        }

        // For centimetres the chunk size is the float constant truncated to 152; for inches it is
        // 60.
        int scaleCount = SCALE_COUNT_BY_UNITS.get(_units);
        int scaleChunkSize = _units.equals(Units.CENTIMETERS) ? (int) SWEEP_CHUNK_SIZE_INCHES_CONVERTED : SWEEP_CHUNK_SIZE_INCHES;


        // The ruler ends are the centres of the end circles. With circle width w equal to its
        // dimension size, the bar is dataWidth - w wide. The left centre is then _dataStartX and
        // the right centre is _dataStartX + dataWidth, so the ruler spans exactly the data area.
        float leftScalePoint = _progressBarLeftCircleLeftX + _progressBarSingleCircleWidth / 2;
        float rightScalePoint = _progressBarRightCircleLeftX + _progressBarSingleCircleWidth / 2;
        // Before the scan finishes only the two end labels appear. The full ruler with ticks
        // appears once it is finished.
        if (_scanState != STATE_SCAN_FINISHED) {
            drawEdgeLabels(scaleChunkSize, scaleCount, leftScalePoint, rightScalePoint);
        } else {
            if (_units.equals(Units.CENTIMETERS)) {
                drawScaleLabelsCM(scaleCount, scaleChunkSize, leftScalePoint, rightScalePoint);
            } else {
                drawScaleLabelsIN(scaleCount, scaleChunkSize, leftScalePoint, rightScalePoint);
            }
        }

        // Titles are drawn last so they are above everything else.
        drawTitles();
    }

    /**
     * Draws the current title and, when one is set, the subtitle, at positions chosen by
     * calculateDynamicParts or, for the finished title, by render.
     */
    private void drawTitles() {
        drawText(_title, _titleX, _titleTopY, _titleFont);
        if (_subtitle != null) {
            drawText(_subtitle, _subtitleX, _subtitleTopY, _subtitleFont);
        }
    }

    /**
     * Draws text with its top-left at (leftX, topY) by translating the shared font batch transform
     * and then applying the opposite translation. begin and end are called inside, so callers must
     * not have _fontSpriteBatch open.
     */
    private void drawText(String text, float leftX, float topY, BitmapFont font) {
        _fontSpriteBatch.setTransformMatrix(_fontSpriteBatch.getTransformMatrix().trn(leftX, topY, 0));
        _fontSpriteBatch.begin();
        font.draw(_fontSpriteBatch, text, 0, 0);
        _fontSpriteBatch.end();
        _fontSpriteBatch.setTransformMatrix(_fontSpriteBatch.getTransformMatrix().trn(-leftX, -topY, 0));
    }

    /**
     * Draws "0" at the edge where the sweep starts and the full chunk value at the other edge.
     * With 7 points and 152, 152/6*6 rounds back to 152. Leftward sweeps put the full value on the
     * left.
     */
    private void drawEdgeLabels(float scaleChunkSize, float scaleCount, float leftScalePoint, float rightScalePoint) {
        String leftLabelString;
        String rightLabelString;
        if (_firstDirection == MovementData.MovementDirection.DIRECTION_LEFT) {
            leftLabelString = "" + Math.round((scaleChunkSize / (float) (scaleCount - 1)) * (scaleCount - 1));
            rightLabelString = "0";
        } else {
            rightLabelString = "" + Math.round((scaleChunkSize / (float) (scaleCount - 1)) * (scaleCount - 1));
            leftLabelString = "0";
        }
        float leftLabelLeftX = leftScalePoint - leftLabelString.length() * _scaleLabelsSingleDigitGlyphlayout.width / 2;
        // Translating while the batch is drawing works because SpriteBatch.setTransformMatrix
        // flushes pending glyphs first, so each label keeps its own offset.
        _fontSpriteBatch.begin();
        _fontSpriteBatch.setTransformMatrix(_fontSpriteBatch.getTransformMatrix().trn(leftLabelLeftX, _scaleLabelTopY, 0));
        _scaleLabelFont.draw(_fontSpriteBatch, leftLabelString, 0, 0);
        _fontSpriteBatch.setTransformMatrix(_fontSpriteBatch.getTransformMatrix().trn(-leftLabelLeftX, -_scaleLabelTopY, 0));
        float rightLabelLeftX = rightScalePoint - rightLabelString.length() * _scaleLabelsSingleDigitGlyphlayout.width / 2;
        _fontSpriteBatch.setTransformMatrix(_fontSpriteBatch.getTransformMatrix().trn(rightLabelLeftX, _scaleLabelTopY, 0));
        _scaleLabelFont.draw(_fontSpriteBatch, rightLabelString, 0, 0);
        _fontSpriteBatch.setTransformMatrix(_fontSpriteBatch.getTransformMatrix().trn(-rightLabelLeftX, -_scaleLabelTopY, 0));
        _fontSpriteBatch.end();
    }

    /**
     * Draws the finished inch ruler: scaleCount labels evenly spaced between leftPoint and
     * rightPoint, a big tick at each interior point and four small ticks in each interval. Both
     * batches stay open for the whole loop and are closed in reverse order.
     */
    private void drawScaleLabelsIN(int scaleCount, int scaleChunkSize, float leftPoint, float rightPoint) {
        String scaleLabelString;
        float scalePoint;
        float prevPoint = 0;
        float verticalScaleStartY = _progressBarCenterY - _scaleHeightSmall / 2;
        float totalPixels = rightPoint - leftPoint;
        _fontSpriteBatch.begin();
        _spriteBatch.begin();
        for (int i = 0; i < scaleCount; i++) {
            // Labels rise from left to right only for DIRECTION_RIGHT; any other direction numbers
            // from the right. With chunk 60 and 7 points the labels are 0, 10, 20 and so on up to
            // 60.
            scaleLabelString = _firstDirection == MovementData.MovementDirection.DIRECTION_RIGHT ?
                    "" + Math.round(scaleChunkSize / (float) (scaleCount - 1) * i) :
                    "" + Math.round(scaleChunkSize / (float) (scaleCount - 1) * ((scaleCount - 1) - i));
            // The end points use leftPoint and rightPoint directly, so float rounding cannot move
            // them. From 100 to 700 the interior points are 200, 300, 400, 500 and 600.
            scalePoint = i == 0 ? leftPoint :
                    i == scaleCount - 1 ? rightPoint :
                            leftPoint + i / (float)(scaleCount - 1) * totalPixels;

            int scaleLabelLeftX = (int)(scalePoint - scaleLabelString.length() * _scaleLabelsSingleDigitGlyphlayout.width / 2);
            _fontSpriteBatch.setTransformMatrix(_fontSpriteBatch.getTransformMatrix().trn(scaleLabelLeftX, _scaleLabelTopY, 0));
            _scaleLabelFont.draw(_fontSpriteBatch, scaleLabelString, 0, 0);
            _fontSpriteBatch.setTransformMatrix(_fontSpriteBatch.getTransformMatrix().trn(-scaleLabelLeftX, -_scaleLabelTopY, 0));

            // Big ticks go only at interior points; the two ends get none.
            if (i > 0 && i < scaleCount - 1) {
                float startYScaleUnitLine = _progressBarCenterY - _scaleHeightBig / 2;
                float startXScaleUnitLine = scalePoint - _scaleThicknessBig / 2;
                _scaleUnitBig.setPosition(startXScaleUnitLine, startYScaleUnitLine);
                _scaleUnitBig.draw(_spriteBatch);
            }
            // Each interval is cut into 5 steps, with a small tick centred on each of the 4 inner
            // cuts. Between 100 and 200 the ticks are centred at 120, 140, 160 and 180.
            if (i > 0) {
                if (i == 1) {
                    prevPoint = leftPoint;
                }
                if (i == scaleCount - 1) {
                    scalePoint = rightPoint;
                }
                float verticalScalesCount = 5;
                float verticalMinorStep = (scalePoint - prevPoint) / verticalScalesCount;
                for (int k = 0; k < verticalScalesCount - 1; k++) {
                    float verticalXSmall = prevPoint + (k + 1) * verticalMinorStep - _scaleThicknessSmall / 2;
                    _scaleUnitSmall.setPosition(verticalXSmall, verticalScaleStartY);
                    _scaleUnitSmall.draw(_spriteBatch);
                }
            }
            // This point becomes the start of the next interval.
            prevPoint = scalePoint;
        }
        _spriteBatch.end();
        _fontSpriteBatch.end();
    }

    /**
     * Draws the finished centimetre ruler: labels from 0 to 150, a big tick at every point after
     * the first, and four small ticks per interval, walked from one edge toward the other.
     */
    private void drawScaleLabelsCM(int scaleCount, int scaleChunkSize, float leftPoint, float rightPoint) {
        float totalPixels = (rightPoint - leftPoint);
        // Portion of the scale width that the cm marks actually span
        float imageScaleRatio = 0.9836066f;

        // For DIRECTION_LEFT the left end is pulled in, and otherwise the right end. With 600 px
        // in total it moves 600 - 590.16 = 9.84 px, leaving 590.16 px for the six intervals.
        float firstSegmentWidth = totalPixels - (totalPixels * imageScaleRatio);
        if (_firstDirection == MovementData.MovementDirection.DIRECTION_LEFT)
            leftPoint = leftPoint + firstSegmentWidth;
        else
            rightPoint -= firstSegmentWidth;

        totalPixels = rightPoint - leftPoint;

        String scaleLabelString;
        float scalePoint;
        float prevPoint = 0;
        float verticalScaleStartY = _progressBarCenterY - _scaleHeightSmall / 2;
        _fontSpriteBatch.begin();
        _spriteBatch.begin();
        for (int i = 0; i < scaleCount; i++) {
            // Labels always ascend from 0. With 150 and 7 points they are 0, 25, 50, 75, 100, 125
            // and 150.
            scaleLabelString = "" + Math.round(SWEEP_CHUNK_SIZE_CM / (float) (scaleCount - 1) * i);
            // DIRECTION_RIGHT walks the points rightwards from leftPoint. Any other direction
            // walks leftwards from rightPoint, so 0 sits at that edge.
            if (_firstDirection == MovementData.MovementDirection.DIRECTION_RIGHT) {
                scalePoint = i  / (float)(scaleCount - 1) * totalPixels + leftPoint;
            } else {
                scalePoint = rightPoint - i  / (float)(scaleCount - 1) * totalPixels;
            }

            int scaleLabelLeftX = (int)(scalePoint - scaleLabelString.length() * _scaleLabelsSingleDigitGlyphlayout.width / 2);
            _fontSpriteBatch.setTransformMatrix(_fontSpriteBatch.getTransformMatrix().trn(scaleLabelLeftX, _scaleLabelTopY, 0));
            _scaleLabelFont.draw(_fontSpriteBatch, scaleLabelString, 0, 0);
            _fontSpriteBatch.setTransformMatrix(_fontSpriteBatch.getTransformMatrix().trn(-scaleLabelLeftX, -_scaleLabelTopY, 0));
            // Unlike the inch ruler, the last point also gets a big tick.
            if (i > 0) {
                float startYScaleUnitLine = _progressBarCenterY - _scaleHeightBig / 2;
                float startXScaleUnitLine = scalePoint - _scaleThicknessBig / 2;
                _scaleUnitBig.setPosition(startXScaleUnitLine, startYScaleUnitLine);
                _scaleUnitBig.draw(_spriteBatch);

                // The first interval starts at the edge where 0 was placed. For leftward walks the
                // step is negative, so the small ticks are laid from right to left.
                if (i == 1) {
                    if (_firstDirection == MovementData.MovementDirection.DIRECTION_RIGHT)
                        prevPoint = leftPoint;
                    else
                        prevPoint = rightPoint;
                }
                float verticalScalesCount = 5;
                float verticalMinorStep = (scalePoint - prevPoint) / verticalScalesCount;
                for (int k = 0; k < verticalScalesCount - 1; k++) {
                    float verticalXSmall = prevPoint + (k + 1) * verticalMinorStep - _scaleThicknessSmall / 2;
                    _scaleUnitSmall.setPosition(verticalXSmall, verticalScaleStartY);
                    _scaleUnitSmall.draw(_spriteBatch);
                }
                prevPoint = scalePoint;
            }
        }

        _spriteBatch.end();
        _fontSpriteBatch.end();
    }

    /**
     * Draws the progress bar: the full skin when currentX is -1, otherwise the empty skin plus an
     * in-progress fill up to offsetX. It calls begin and end itself, so the batch must be closed
     * on entry.
     */
    private void drawProgressBar(float currentX) {
        float offsetX = currentX;
        if (_firstDirection == MovementData.MovementDirection.DIRECTION_LEFT && _scanDataSprite != null) {
            // For leftward sweeps currentX is mirrored, so the fill length equals the scanned
            // width measured from the left. A 1000 px screen, data start 100 and a 300 px image
            // give currentX 600 and offsetX 400. The partial drawers then mirror the fill onto the
            // right side.
            offsetX = Gdx.graphics.getWidth() - currentX;
        }

        _spriteBatch.begin();
        // -1 is an exact sentinel from render. A real currentX cannot equal it, because the data
        // width is capped below the screen width, which keeps _dataStartX positive.
        if (currentX == -1) {
            _spriteBatch.draw(_progressBarFullLeftCircle, _progressBarLeftCircleLeftX, _progressBarCircleTopY,
                    _progressBarFullLeftCircle.getWidth(), _progressBarFullLeftCircle.getHeight());
            _spriteBatch.draw(_progressBarFullBar, _progressBarBarLeftX, _progressBarBarTopY,
                    _progressBarFullBar.getWidth(), _progressBarFullBar.getHeight());
            _spriteBatch.draw(_progressBarFullRightCircle, _progressBarRightCircleLeftX, _progressBarCircleTopY,
                    _progressBarFullRightCircle.getWidth(), _progressBarFullRightCircle.getHeight());
        } else {
            _spriteBatch.draw(_progressBarEmptyLeftCircle, _progressBarLeftCircleLeftX, _progressBarCircleTopY,
                    _progressBarEmptyLeftCircle.getWidth(), _progressBarEmptyLeftCircle.getHeight());
            _spriteBatch.draw(_progressBarEmptyBar, _progressBarBarLeftX, _progressBarBarTopY,
                    _progressBarEmptyBar.getWidth(), _progressBarEmptyBar.getHeight());
            _spriteBatch.draw(_progressBarEmptyRightCircle, _progressBarRightCircleLeftX, _progressBarCircleTopY,
                    _progressBarEmptyRightCircle.getWidth(), _progressBarEmptyRightCircle.getHeight());

            // There is no fill until the edge passes the data start. Up to the bar's left x, only
            // part of a circle is filled. Up to the right circle's left x, a full circle plus part
            // of the bar is filled. Beyond that, both are full plus part of the far circle.
            if (offsetX > _dataStartX) {
                if (offsetX <= _progressBarBarLeftX) {
                    drawInProgressProgressBarSingleCirclePortion(offsetX);
                } else if (offsetX <= _progressBarRightCircleLeftX) {
                    drawInProgressProgressBarSingleCircleWithBarPortion(offsetX);
                } else {
                    drawInProgressProgressBarComplete(offsetX);
                }
            }
        }


        _spriteBatch.end();
    }

    /**
     * Draws the fraction of one end circle that is covered. With the circle's left x at 90, width
     * 20 and currentX 100, the factor is 0.5. DIRECTION_RIGHT crops the left circle from its left
     * side. Any other direction draws the same fraction of the right circle, flipped horizontally
     * and anchored to that circle's right edge, so the fill grows leftwards.
     */
    private void drawInProgressProgressBarSingleCirclePortion(float currentX) {
        float regionWidthFactor = (currentX - _progressBarLeftCircleLeftX) / _progressBarInProgressLeftCircle.getWidth();
        if (_firstDirection == MovementData.MovementDirection.DIRECTION_RIGHT) {
            Texture texture1 = _progressBarInProgressLeftCircle.getTexture();
            // The int cast cuts the source width to whole texels while the drawn width stays
            // fractional.
            _spriteBatch.draw(texture1, _progressBarLeftCircleLeftX, _progressBarCircleTopY,
                    0, 0, _progressBarInProgressLeftCircle.getWidth() * regionWidthFactor, _progressBarHeight, 1.0f, 1.0f,
                    0, _progressBarInProgressLeftCircle.getRegionX(), _progressBarInProgressLeftCircle.getRegionY(),
                    (int) (_progressBarInProgressLeftCircle.getRegionWidth() * regionWidthFactor), _progressBarInProgressLeftCircle.getRegionHeight(), false, false);
        } else {
            Texture texture = _progressBarInProgressRightCircle.getTexture();
            _spriteBatch.draw(texture, _progressBarInProgressRightCircle.getWidth() - _progressBarInProgressRightCircle.getWidth() * regionWidthFactor + _progressBarRightCircleLeftX, _progressBarCircleTopY,
                    0, 0, _progressBarInProgressRightCircle.getWidth() * regionWidthFactor, _progressBarInProgressRightCircle.getHeight(), 1.0f, 1.0f,
                    0, _progressBarInProgressRightCircle.getRegionX(), _progressBarInProgressRightCircle.getRegionY(),
                    (int) (_progressBarInProgressRightCircle.getRegionWidth() * regionWidthFactor), _progressBarInProgressRightCircle.getRegionHeight(), true, false);
        }
    }

    /**
     * Draws one whole end circle plus the covered fraction of the bar. The factor is (currentX -
     * circle left x - circle width) / bar width, so (390 - 90 - 20) / 560 = 0.5. Non-right
     * directions use the right circle, anchor the bar fill to the bar's right end, and flip both
     * pieces.
     */
    private void drawInProgressProgressBarSingleCircleWithBarPortion(float currentX) {
        float regionWidthFactor = (currentX - _progressBarLeftCircleLeftX - _progressBarInProgressLeftCircle.getWidth()) / _progressBarInProgressBar.getWidth();
        Texture texture2 = _progressBarInProgressBar.getTexture();
        if (_firstDirection == MovementData.MovementDirection.DIRECTION_RIGHT) {
            Texture texture1 = _progressBarInProgressLeftCircle.getTexture();
            _spriteBatch.draw(texture1, _progressBarLeftCircleLeftX, _progressBarCircleTopY,
                    0, 0, _progressBarInProgressLeftCircle.getWidth(), _progressBarHeight, 1.0f, 1.0f,
                    0, _progressBarInProgressLeftCircle.getRegionX(), _progressBarInProgressLeftCircle.getRegionY(),
                    _progressBarInProgressLeftCircle.getRegionWidth(), _progressBarInProgressLeftCircle.getRegionHeight(), false, false);
            _spriteBatch.draw(texture2, _progressBarBarLeftX, _progressBarBarTopY,
                    0, 0, _progressBarInProgressBar.getWidth() * regionWidthFactor, _progressBarInProgressBar.getHeight(), 1.0f, 1.0f,
                    0, _progressBarInProgressBar.getRegionX(), _progressBarInProgressBar.getRegionY(),
                    (int)(_progressBarInProgressBar.getRegionWidth() * regionWidthFactor),
                    _progressBarInProgressBar.getRegionHeight(), false, false);
        } else {
            Texture texture = _progressBarInProgressRightCircle.getTexture();
            _spriteBatch.draw(texture, _progressBarRightCircleLeftX, _progressBarCircleTopY,
                    0, 0, _progressBarInProgressRightCircle.getWidth(), _progressBarHeight, 1.0f, 1.0f,
                    0, _progressBarInProgressRightCircle.getRegionX(), _progressBarInProgressRightCircle.getRegionY(),
                    _progressBarInProgressRightCircle.getRegionWidth(), _progressBarInProgressRightCircle.getRegionHeight(), true, false);
            _spriteBatch.draw(texture2, _progressBarInProgressBar.getWidth() - _progressBarInProgressBar.getWidth() * regionWidthFactor + _progressBarBarLeftX, _progressBarBarTopY,
                    0, 0, _progressBarInProgressBar.getWidth() * regionWidthFactor, _progressBarInProgressBar.getHeight(), 1.0f, 1.0f,
                    0, _progressBarInProgressBar.getRegionX(), _progressBarInProgressBar.getRegionY(),
                    (int)(_progressBarInProgressBar.getRegionWidth() * regionWidthFactor),
                    _progressBarInProgressBar.getRegionHeight(), true, false);
        }
    }

    /**
     * Draws the start-side circle and the bar in full, plus the covered fraction of the far
     * circle. With the circle at 90, width 20 and bar 560, currentX 680 gives (680 - 670) / 20 =
     * 0.5. For non-right directions the far circle is the left one, anchored at its right edge.
     */
    private void drawInProgressProgressBarComplete(float currentX) {
        float regionWidthFactor = (currentX - _progressBarLeftCircleLeftX - _progressBarInProgressLeftCircle.getWidth() - _progressBarInProgressBar.getWidth())
                / _progressBarInProgressRightCircle.getWidth();
        Texture texture1 = _progressBarInProgressLeftCircle.getTexture();
        Texture texture3 = _progressBarInProgressRightCircle.getTexture();
        Texture texture2 = _progressBarInProgressBar.getTexture();
        if (_firstDirection == MovementData.MovementDirection.DIRECTION_RIGHT) {
            _spriteBatch.draw(texture1, _progressBarLeftCircleLeftX, _progressBarCircleTopY,
                    0, 0, _progressBarInProgressLeftCircle.getWidth(), _progressBarHeight, 1.0f, 1.0f,
                    0, _progressBarInProgressLeftCircle.getRegionX(), _progressBarInProgressLeftCircle.getRegionY(),
                    _progressBarInProgressLeftCircle.getRegionWidth(), _progressBarInProgressLeftCircle.getRegionHeight(), false, false);
            _spriteBatch.draw(texture2, _progressBarBarLeftX, _progressBarBarTopY,
                    0, 0, _progressBarInProgressBar.getWidth(), _progressBarInProgressBar.getHeight(), 1.0f, 1.0f,
                    0, _progressBarInProgressBar.getRegionX(), _progressBarInProgressBar.getRegionY(),
                    _progressBarInProgressBar.getRegionWidth(), _progressBarInProgressBar.getRegionHeight(), false, false);
            _spriteBatch.draw(texture3, _progressBarRightCircleLeftX, _progressBarCircleTopY,
                    0, 0, _progressBarInProgressRightCircle.getWidth() * regionWidthFactor, _progressBarInProgressRightCircle.getHeight(), 1.0f, 1.0f,
                    0, _progressBarInProgressRightCircle.getRegionX(), _progressBarInProgressRightCircle.getRegionY(),
                    (int)(_progressBarInProgressRightCircle.getRegionWidth() * regionWidthFactor),
                    _progressBarInProgressRightCircle.getRegionHeight(), false, false);
        } else {
            _spriteBatch.draw(texture3, _progressBarRightCircleLeftX, _progressBarCircleTopY,
                    0, 0, _progressBarInProgressRightCircle.getWidth(), _progressBarHeight, 1.0f, 1.0f,
                    0, _progressBarInProgressRightCircle.getRegionX(), _progressBarInProgressRightCircle.getRegionY(),
                    _progressBarInProgressRightCircle.getRegionWidth(), _progressBarInProgressRightCircle.getRegionHeight(), true, false);
            _spriteBatch.draw(texture2, _progressBarBarLeftX, _progressBarBarTopY,
                    0, 0, _progressBarInProgressBar.getWidth(), _progressBarInProgressBar.getHeight(), 1.0f, 1.0f,
                    0, _progressBarInProgressBar.getRegionX(), _progressBarInProgressBar.getRegionY(),
                    _progressBarInProgressBar.getRegionWidth(), _progressBarInProgressBar.getRegionHeight(), true, false);
            _spriteBatch.draw(texture1, _progressBarInProgressLeftCircle.getWidth() - _progressBarInProgressLeftCircle.getWidth() * regionWidthFactor + _progressBarLeftCircleLeftX, _progressBarCircleTopY,
                    0, 0, _progressBarInProgressLeftCircle.getWidth() * regionWidthFactor, _progressBarInProgressLeftCircle.getHeight(), 1.0f, 1.0f,
                    0, _progressBarInProgressLeftCircle.getRegionX(), _progressBarInProgressLeftCircle.getRegionY(),
                    (int)(_progressBarInProgressLeftCircle.getRegionWidth() * regionWidthFactor),
                    _progressBarInProgressLeftCircle.getRegionHeight(), true, false);
        }
    }

    /**
     * Draws the phone centred on currentX, the direction arrow beside it, and the guide lines
     * above and below. The arrow goes on the left, turned 180 degrees, only for a leftward sweep
     * with data; otherwise it sits on the right unrotated. Rotation is set on every call because
     * the sprite is reused.
     */
    private void drawPhone(float currentX) {
        float startXPhone = currentX - _phoneImg.getWidth()/2;
        float startXArrow;

        if (_scanDataSprite != null) {
            if (_firstDirection == MovementData.MovementDirection.DIRECTION_LEFT) {
                startXArrow = startXPhone - _scanDirectionImg.getWidth() - _arrowMarginFromPhone;
                _scanDirectionImg.setRotation(180);
            } else {
                startXArrow = startXPhone + _phoneImg.getWidth() + _arrowMarginFromPhone;
                _scanDirectionImg.setRotation(0);
            }
        } else {
            _scanDirectionImg.setRotation(0);
            startXArrow = startXPhone + _phoneImg.getWidth() + _arrowMarginFromPhone;
        }

        _spriteBatch.begin();
        _phoneImg.setPosition(startXPhone, _phoneY);
        _phoneImg.draw(_spriteBatch);
        // The top lines start at the phone's top. Their height, set in calculateDynamicParts,
        // reaches up to a margin below the scan area top.
        _phoneTopLinesImg.setPosition(currentX - _phoneTopLinesImg.getWidth()/2, _phoneY + _phoneImg.getHeight());
        _phoneTopLinesImg.draw(_spriteBatch);
        // The bottom lines run from the progress bar's centre up to the phone's bottom, sized to
        // that gap in calculateDynamicParts.
        _phoneBottomLinesImg.setPosition(currentX - _phoneBottomLinesImg.getWidth()/2, _progressBarCenterY);
        _phoneBottomLinesImg.draw(_spriteBatch);
        _scanDirectionImg.setPosition(startXArrow, _arrowY);
        _scanDirectionImg.draw(_spriteBatch);
        _spriteBatch.end();
    }

    /**
     * Tiles a layer's region over the whole screen, scrolled by the offsets times the layer's
     * parallax ratio. It draws with _spriteBatch without calling begin, so the batch must already
     * be drawing.
     */
    private void renderBackgroundLayer(ParallaxLayer layer, float xoffset, float yoffset) {
        // Java's % keeps the sign of the dividend. With width 256, xoffset 300 gives -44, which
        // already covers x 0. xoffset -300 gives +44, which would leave a gap at the left edge, so
        // the next step moves it to -212.
        float x = -xoffset * layer.parallaxRatio.x % layer.region.getRegionWidth(), y;

        x += xoffset < 0 ? -layer.region.getRegionWidth() : 0;

        // A negative scroll speed also starts one tile further left.
        x += (_backgroundSpeed.x < 0) ? -layer.region.getRegionWidth() : 0;

        // The do-while loops draw at least one column and one row, then repeat until the tiles
        // pass the screen's right and top edges.
        do {
            y = -yoffset * layer.parallaxRatio.y % layer.region.getRegionHeight();

            y += yoffset < 0 ? -layer.region.getRegionHeight() : 0;

            y += (_backgroundSpeed.y < 0) ? -layer.region.getRegionHeight() : 0;

            do {
                _spriteBatch.draw(layer.region, x + layer.startPosition.x, y + layer.startPosition.y,
                        layer.region.getRegionWidth(), layer.region.getRegionHeight());
                y += layer.region.getRegionHeight();
            } while (y < Gdx.graphics.getHeight());

            x += layer.region.getRegionWidth();
        } while (x < Gdx.graphics.getWidth());

    }

    @Override
    public void dispose() {
        super.dispose();

        _backgroundImage.dispose();
        _gridImage.dispose();
        _bgGridImage.dispose();
        _spriteBatch.dispose();
        _fontSpriteBatch.dispose();

        if (_pixmap != null)
            _pixmap.dispose();
        if (_texture != null) {
            _texture.dispose();
        }
        _scaleTexture.dispose();
        _scaleLabelFont.dispose();
        _currentProgressFont.dispose();
        _titleFont.dispose();
        _subtitleFont.dispose();
        _shapeRenderer.dispose();
        _bgGradient.dispose();
        _phoneImg.getTexture().dispose();
        _phoneTopLinesImg.getTexture().dispose();
        _phoneBottomLinesImg.getTexture().dispose();
        _scanDirectionImg.getTexture().dispose();
        _scaleUnitBig.getTexture().dispose();
        _scaleUnitSmall.getTexture().dispose();
        _progressBarEmptyLeftCircle.getTexture().dispose();
        _progressBarEmptyRightCircle.getTexture().dispose();
        _progressBarEmptyBar.getTexture().dispose();
        _progressBarInProgressLeftCircle.getTexture().dispose();
        _progressBarInProgressRightCircle.getTexture().dispose();
        _progressBarInProgressBar.getTexture().dispose();
        _progressBarFullLeftCircle.getTexture().dispose();
        _progressBarFullRightCircle.getTexture().dispose();
        _progressBarFullBar.getTexture().dispose();
    }

    @Override
    public void moveBackground(double xoffset, double yoffset) {
        if (_state == STATE.PLAYING) {
            _backgroundXoffset += xoffset * 6;
            _backgroundYoffset += yoffset * 6;
        }
    }

    @Override
    public void clear() {
        super.clear();
        if (_pixmap != null) {
            _pixmap.dispose();
            _pixmap = null;
        }
        if (_texture != null) {
            _texture.dispose();
            _texture = null;
        }
        if (_scanDataSprite != null) {
            _scanDataSprite = null;
        }
        _xMin = _xMax = _yMin = _yMax = null;
        _firstDirection = null;
        _scanState = STATE_START;
        calculateDynamicParts();
    }

    /**
     * Recomputes every phase-dependent position. The phase picks the top band height and the
     * title. The pieces are then stacked upward from the band's bottom: scale labels, progress
     * label, progress bar, and the data area between the bar's ticks and the scan area top. It
     * must run after any change to _scanState, as clear and setSweepData do.
     */
    private void calculateDynamicParts() {
        if (_scanState == STATE_START) {
            _topPartBackgroundHeight = TOP_PART_TOTAL_HEIGHT * Gdx.graphics.getHeight();
            _titleTopY = _titleTopWhenThereIsNoSubtitle;
            _titleX = Gdx.graphics.getWidth() / 2.0f - _titleGlyphLayoutStart.width / 2;
            _title = _titleStrStart;
            _subtitle = null;
        } else if (_scanState == STATE_SCAN_IN_PROGRESS) {
            _topPartBackgroundHeight = TOP_PART_TOTAL_HEIGHT * Gdx.graphics.getHeight();
            _titleTopY = _titleTopWhenThereIsASubtitle;
            _titleX = Gdx.graphics.getWidth() / 2.0f - _titleGlyphLayoutInProgres.width / 2;
            _subtitleX = Gdx.graphics.getWidth() / 2.0f - _subtitleGlyphLayoutInProgres.width / 2;

            _title = _titleStrInProgress;
            _subtitle = _subtitleStrInProgress;
        } else {
            _topPartBackgroundHeight = TOP_PART_TOTAL_HEIGHT_SCAN_FINISHED * Gdx.graphics.getHeight();
            _titleTopY = _titleTopWhenThereIsNoSubtitle;
            _titleX = Gdx.graphics.getWidth() / 2.0f - _titleGlyphLayoutScanFinished.width / 2;
            _title = _titleStrScanFinished;
            _subtitle = null;
        }
        // Example on a 1280 px tall screen while in progress: the band is 492 px, so its bottom is
        // at 788, and the scale labels sit 20 px above it at 808.
        _topPartBottomY = Gdx.graphics.getHeight() - _topPartBackgroundHeight;
        _scaleLabelBottomY = _topPartBottomY + SCALE_LABELS_BOTTOM_MARGIN * Gdx.graphics.getHeight();
        _currentProgressLabelTopY = _scaleLabelBottomY + _currentProgressTextHeight;
        _scaleLabelTopY = _scaleLabelBottomY + _scaleLabelTextHeight;

        // The progress bar sits just above the progress label. The data area's lower limit is half
        // a big tick above the bar centre, so the ticks stay out of the data area.
        _progressBarBottomY = _currentProgressLabelTopY + PROGRESS_BAR_BOTTOM_MARGIN * Gdx.graphics.getHeight();
        _progressBarTopY = _progressBarBottomY + _progressBarHeight;
        _progressBarCenterY = _progressBarTopY - _progressBarHeight/2;
        _progressBarBarTopY = _progressBarCenterY - _progressBarEmptyBar.getHeight()/2;
        _progressBarCircleTopY = _progressBarCenterY - _progressBarEmptyLeftCircle.getHeight()/2;
        _scanAreaBottomY = _progressBarCenterY + _scaleHeightBig/2;
        _dataTopY = _scanAreaTopY - DATA_TOP_MARGIN * Gdx.graphics.getHeight();
        // The data area takes a phase-dependent share of the free height, hanging down from
        // _dataTopY. With 181 px free, it is about 117 px tall while in progress.
        float dataHeightPotential = _dataTopY - _scanAreaBottomY;
        _dataBottomY = _scanState == STATE_SCAN_FINISHED ? _dataTopY - dataHeightPotential * DATA_HEIGHT_PORTION_SCAN_FINISHED :
                                                           _dataTopY - dataHeightPotential * DATA_HEIGHT_PORTION_SCAN_IN_PROGRESS;
        _dataHeightPortion = _dataTopY - _dataBottomY;
        float centerY = _dataBottomY + (_dataTopY - _dataBottomY)/2;
        // The width follows the height ratio but is capped. 117 / 0.2044 is about 573 px, under
        // the 600 px cap on a 720 px wide screen, so the centred area starts near x 74.
        _dataWidthPortion = Math.min(_dataHeightPortion / HEIGHT_WIDTH_PROPORTION, _maxDataWidthAvailable);
        _dataStartX = (Gdx.graphics.getWidth() - _dataWidthPortion)/2;
        // The phone and arrow scale with the data height and are centred on it vertically.
        _phoneImg.setSize(_dataHeightPortion/PHONE_HEIGHT_WIDTH_PROPORTION, _dataHeightPortion);
        float arrowHeight = _dataHeightPortion * ARROW_HEIGHT_PORTION_OF_DATA;
        _scanDirectionImg.setSize(arrowHeight / ARROW_HEIGHT_WIDTH_PROPORTION, arrowHeight);
        _phoneY = centerY - _phoneImg.getHeight()/2;
        _arrowY = centerY - _scanDirectionImg.getHeight()/2;

        Resources resources = ((GdxActivityAdapter)Gdx.app).getContext().getResources();
        // The bar width is the data width plus one circle width minus two dimension circle widths.
        // Because the circles were sized to that dimension, this equals dataWidth - w, which puts
        // the circle centres on the data edges.
        float progressBarBarWidth = _dataWidthPortion + _progressBarEmptyLeftCircle.getWidth() -
                resources.getDimensionPixelSize(R.dimen.pan_progress_bar_single_circle_width) * 2;
        _progressBarEmptyBar.setSize(progressBarBarWidth, resources.getDimensionPixelSize(R.dimen.pan_progress_bar_bar_height));
        _progressBarInProgressBar.setSize(progressBarBarWidth, resources.getDimensionPixelSize(R.dimen.pan_progress_bar_bar_height));
        _progressBarFullBar.setSize(progressBarBarWidth, resources.getDimensionPixelSize(R.dimen.pan_progress_bar_bar_height));
        _progressBarWidth = _progressBarEmptyLeftCircle.getWidth() + _progressBarEmptyBar.getWidth() + _progressBarEmptyRightCircle.getWidth();
        _progressBarSingleCircleWidth = _progressBarEmptyLeftCircle.getWidth();
        _progressBarSingleCircleWithBarWidth = _progressBarEmptyLeftCircle.getWidth() + _progressBarEmptyBar.getWidth();

        _progressBarLeftCircleLeftX = _dataStartX - _progressBarEmptyLeftCircle.getWidth()/2;
        _progressBarBarLeftX = _progressBarLeftCircleLeftX + _progressBarSingleCircleWidth;
        _progressBarRightCircleLeftX = _progressBarBarLeftX + _progressBarEmptyBar.getWidth();
        _phoneTopLinesImg.setSize(
                resources.getDimensionPixelSize(R.dimen.pan_phone_lines_width),
                _scanAreaTopY - resources.getDimensionPixelSize(R.dimen.pan_phone_top_lines_top_margin) - (_phoneY + _phoneImg.getHeight())
        );
        _phoneBottomLinesImg.setSize(
                resources.getDimensionPixelSize(R.dimen.pan_phone_lines_width),
                _phoneY - _progressBarCenterY
        );
        // The active area runs from the data area's left edge to its right edge, with top 0 and
        // bottom equal to the data height. It is replaced only when a value changes, so an
        // unchanged layout keeps the same Rect.
        int left = (int) Math.ceil(_dataStartX);
        int right = (int) Math.ceil(_dataStartX + _dataWidthPortion);
        int bottom = (int) Math.ceil(_dataHeightPortion);
        if (!(_activeAreaRect.left == left && _activeAreaRect.top == 0 &&
                _activeAreaRect.right == right && _activeAreaRect.bottom == bottom)) {
            _activeAreaRect = new Rect(left, 0, right, bottom);
        }
    }

    @Override
    public void setActiveAreaRect(Rect rect) {

    }

    @Override
    public void setSweepData(ExtendedRawImageResult result) {
        if (_state != BaseWallbotRenderer.STATE.PLAYING || result.getWidth() <= 0 || result.getHeight() <= 0) {
            return;
        }

        if (_pixmap != null) {
            _pixmap.dispose();
        }

        _scanState = result.isProcessed() ? STATE_SCAN_FINISHED : STATE_SCAN_IN_PROGRESS;

        // The layout is recomputed before the image is sized, because the sprite bounds below read
        // the new data width and height.
        calculateDynamicParts();

        int width = result.getWidth();
        int height = result.getHeight();

        _pixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);

        // Reads the bytes as native-order ints, one per pixel in row-major order (index y * width
        // + x). The buffer must hold at least width * height ints, or get throws
        // IndexOutOfBoundsException.
        result.getData().order(ByteOrder.nativeOrder());
        IntBuffer buffer = result.getData().asIntBuffer();
        for (int x = 0; x < width; ++x) {
            for (int y = 0; y < height; ++y) {
                int index = y * width + x;
                // Only the low 24 bits are used, as RGB: 0x00FF8000 gives red 255, green 128 and
                // blue 0. Every pixel gets alpha 0.9 whatever the source holds.
                int red = (buffer.get(index) >> 16) & 0xff;
                int green = (buffer.get(index) >> 8) & 0xff;
                int blue = (buffer.get(index) >> 0) & 0xff;

                _pixmap.drawPixel( x, y, Color.rgba8888(red/255f, green/255f, blue/255f, 0.9f));
            }
        }

        if (_texture != null)
            _texture.dispose();
        // The arguments mean no mipmaps, do not dispose the pixmap, and managed. The texture keeps
        // using _pixmap, which is why the pixmap stays in a field until it is replaced.
        _texture = new Texture(new PixmapTextureData(_pixmap, _pixmap.getFormat(), false, false, true));
        _scanDataSprite = new Sprite(_texture);

        double measurementCmuntInCm = Math.abs(result.getxAaxisMax() - result.getxAaxisMin());
        // The image width scales with the x span. A span of 76.25 on a 600 px data area gives 600
        // * 76.25 / 152.5 = 300 px.
        _dataAvailableWidth = (float)(_dataWidthPortion * (measurementCmuntInCm / SWEEP_CHUNK_SIZE_INCHES_CONVERTED));

        _scanDataSprite.setBounds(_dataStartX, Gdx.graphics.getHeight() - _dataTopY, _dataAvailableWidth, _dataHeightPortion);

        // Order min and max of each axis, since they may arrive swapped, then shift the ranges to start at 0.
        _xMin = Math.min(result.getxAaxisMin(), result.getxAaxisMax());
        _xMax = Math.max(result.getxAaxisMin(), result.getxAaxisMax());
        _yMin = Math.min(result.getyAaxisMin(), result.getyAaxisMax());
        _yMax = Math.max(result.getyAaxisMin(), result.getyAaxisMax());

        // For example, x from 20 to 107.9 becomes 0 to 87.9, and 87.9 is what the progress label
        // shows.
        _xMax = _xMax - _xMin;
        _xMin = 0.0;
        _yMax = _yMax - _yMin;
        _yMin = 0.0;
    }

    @Override
    public void setUnits(Units units) {
        _units = units;
        _unitsString = (_units.equals(Units.CENTIMETERS) ? _cmSting : _inString);

        if (_scanDataSprite != null) {
            // _xMax and _xMin are always set while the sprite exists, because setSweepData sets
            // them together and clear nulls them together.
            double measurementCmuntInCm = _xMax - _xMin;
            _dataAvailableWidth = (float)(_dataWidthPortion * (measurementCmuntInCm / SWEEP_CHUNK_SIZE_INCHES_CONVERTED));
            _scanDataSprite.setBounds(_dataStartX, Gdx.graphics.getHeight() - _dataTopY, _dataAvailableWidth, _dataHeightPortion);
        }
    }

    @Override
    public void setMovementData(MovementData movementData) {
        if (_firstDirection == null || _firstDirection == MovementData.MovementDirection.DIRECTION_NONE) {
            _firstDirection = movementData.getDirection();
        }
    }

    /**
     * Rounds n to the nearest multiple of m, taking the lower one on a tie. n 17 and m 5 give
     * candidates 15 and 20 and return 15; n 10 and m 4 give 8 and 12 and return 8. An m of 0
     * throws ArithmeticException from %.
     */
    private int closestDivisor(int n, int m) {
        int n1 = n - n % m;
        int n2 = m + n - n % m;
        if ((n - n1) > (n2 - n))
            return n2;
        else
            return n1;
    }

}
