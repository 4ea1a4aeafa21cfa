package app.overlay;

import android.content.res.Resources;
import android.graphics.Rect;
import android.opengl.GLES20;

import app.collections.ViewFinder;
import app.font.FreeTypeFontLoader;
import settings.parse.BitmapFont;
import g2d.GlyphLayout;
import settings.parse.Sprite;
import settings.parse.SpriteBatch;
import glutils.PixmapTextureData;
import graphics.Color;
import graphics.Pixmap;
import graphics.Texture;
import app.settings.prefs.DistanceUnit;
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
 * This screen draws the pan scan overlay. scanState is 0 before any image, 1 while images are
 * unprocessed, and 2 once a processed image arrives.
 */
public final class PanScanScreen extends BaseScreen {
    /**
     * Tick counts per unit. render divides by count − 1.
     */
    public static final HashMap<DistanceUnit, Integer> TICK_COUNTS = new HashMap<DistanceUnit, Integer>() {{
        put(DistanceUnit.CENTIMETERS, 7);
        put(DistanceUnit.INCHES, 7);
    }};

    /**
     * This is the centimetre ruler length used for the state 0 end label.
     */
    private static final int   MAX_FINISHED_GRAPH_RULER             = 152;

    public Texture phonePanTexture;
    public Texture phonePanScanningTexture;

    public Texture   scanTexture;
    public Texture   scannerBgTexture;
    public Pixmap    scanPixmap;
    public Sprite scanSprite;
    public Sprite scanAreaSprite;
    public Sprite    phoneSprite;
    public Sprite    bottomLinesSprite;
    public Sprite    directionSprite;
    public Sprite scaleUnitBig;
    public Sprite scaleUnitBigEmpty;
    public Sprite scaleUnitSmall;
    public Sprite scaleUnitSmallEmpty;

    public SpriteBatch batch;
    public SpriteBatch overlayBatch;

    public BitmapFont scaleLabelFont;
    public BitmapFont progressFont;
    public BitmapFont progressUnitsFont;
    public BitmapFont titleFont;
    public BitmapFont subtitleFont;
    public BitmapFont subtitleFinishedFont;
    public BitmapFont arrowDescFont;

    public DistanceUnit unit;
    public String cmUnitText;
    public String inchUnitText;
    public String unitText;
    public Double minX, minY, maxX, maxY;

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
    public ExtendedRawImageResult pendingImage = null;

    @Override
    public final void load() {
        super.load();

        // The queue-and-wait block runs only when session.B returns false for phone_pan.png. The
        // lookups after it run in either case.
        if (!session.B("phone_pan.png")) {
            session.C("scan_area.png");
            session.C("scanner_bg.png");
            session.C("phone_pan.png");
            session.C("phone_pan_scanning.png");
            session.C("pan_phone_bottom_lines.png");
            session.C("pan_scan_direction.png");
            session.C("scale_unit_big.png");
            session.C("scale_unit_big_empty.png");
            session.C("scale_unit_small.png");
            session.C("scale_unit_small_empty.png");
            session.C("progress_bar_empty_left_circle.png");
            session.C("progress_bar_empty_right_circle.png");
            session.C("progress_bar_empty_bar.png");
            session.C("progress_bar_in_progress_left_circle.png");
            session.C("progress_bar_in_progress_right_circle.png");
            session.C("progress_bar_in_progress_bar.png");
            session.C("progress_bar_full_left_circle.png");
            session.C("progress_bar_full_right_circle.png");
            session.C("progress_bar_full_bar.png");

            final Resources res = ViewFinder.b.o.getResources();
            ViewFinder loader = new ViewFinder();
            // Both font loaders are registered before any .ttf request below is queued.
            session.G(FreeTypeFontGenerator.class, new FreeTypeFontLoader(loader));
            session.F(BitmapFont.class, ".ttf", new FreetypeFontLoader(loader));


            // Each font is a separate named request with its own color and pixel size. These names
            // must match the session.u lookups in this method.
            FreetypeFontLoader.FreeTypeFontLoaderParameter paramsScaleLabel = newFontParameter();
            paramsScaleLabel.l.b = Color.i("a39db8");
            paramsScaleLabel.l.a = res.getDimensionPixelSize(R.dimen.pan_scale_label);
            session.D("scaleLabel.ttf", BitmapFont.class, paramsScaleLabel);
            FreetypeFontLoader.FreeTypeFontLoaderParameter paramsCurrentProgress = newFontParameter();
            paramsCurrentProgress.l.b = Color.i("f1bd2d");
            paramsCurrentProgress.l.a = res.getDimensionPixelSize(R.dimen.pan_current_progress_value);
            session.D("currentProgress.ttf", BitmapFont.class, paramsCurrentProgress);
            FreetypeFontLoader.FreeTypeFontLoaderParameter paramsCurrentProgressUnits = newFontParameter();
            paramsCurrentProgressUnits.l.b = Color.i("f1bd2d");
            paramsCurrentProgressUnits.l.a = res.getDimensionPixelSize(R.dimen.pan_current_progress_units_value);
            session.D("currentProgressUnits.ttf", BitmapFont.class, paramsCurrentProgressUnits);

            FreetypeFontLoader.FreeTypeFontLoaderParameter paramsTitle = newFontParameter();
            paramsTitle.l.b = Color.i("535773");
            paramsTitle.l.a = res.getDimensionPixelSize(R.dimen.pan_title);
            session.D("title.ttf", BitmapFont.class, paramsTitle);

            FreetypeFontLoader.FreeTypeFontLoaderParameter paramsSubtitle = newFontParameter();
            paramsSubtitle.l.b = Color.i("f1bd2d");
            paramsSubtitle.l.a = res.getDimensionPixelSize(R.dimen.pan_subtitle);
            session.D("subtitleInProgress.ttf", BitmapFont.class, paramsSubtitle);

            FreetypeFontLoader.FreeTypeFontLoaderParameter paramsSubtitleFinished = newFontParameter();
            paramsSubtitleFinished.l.b = Color.i("786f94");
            // This uses the same size as the in-progress subtitle but a different color, so it
            // needs its own name.
            paramsSubtitleFinished.l.a = res.getDimensionPixelSize(R.dimen.pan_subtitle);
            session.D("subtitleFinished.ttf", BitmapFont.class, paramsSubtitleFinished);

            FreetypeFontLoader.FreeTypeFontLoaderParameter paramsArrowDesc = newFontParameter();
            paramsArrowDesc.l.b = Color.i("786f94");
            paramsArrowDesc.l.a = res.getDimensionPixelSize(R.dimen.pan_arrow_desc_text);
            session.D("arrowDesc.ttf", BitmapFont.class, paramsArrowDesc);

            session.i.a("Waiting for loading to complete...");
            // Block until all queued assets are loaded
            while (!session.I()) { Thread.yield(); }
            session.i.a("Loading complete.");
        }

        // This handler is cleared with null in dispose.
        ViewFinder.e.c(new TouchHandler(new LoadListener()));
        scanAreaSprite = new Sprite(session.u(Texture.class, "scan_area.png"));
        scannerBgTexture = session.u(Texture.class, "scanner_bg.png");
        phonePanTexture = session.u(Texture.class, "phone_pan.png");
        phonePanTexture.u(2, 2);

        phonePanScanningTexture = session.u(Texture.class, "phone_pan_scanning.png");
        phonePanScanningTexture.u(2, 2);
        phoneSprite = new Sprite(phonePanTexture);
        bottomLinesSprite = new Sprite(session.u(Texture.class, "pan_phone_bottom_lines.png"));

        directionSprite = new Sprite(session.u(Texture.class, "pan_scan_direction.png"));
        directionSprite.a.u(2, 2);

        scaleUnitBig = new Sprite(session.u(Texture.class, "scale_unit_big.png"));
        scaleUnitBigEmpty = new Sprite(session.u(Texture.class, "scale_unit_big_empty.png"));
        scaleUnitSmall = new Sprite(session.u(Texture.class, "scale_unit_small.png"));
        scaleUnitSmallEmpty = new Sprite(session.u(Texture.class, "scale_unit_small_empty.png"));

        batch = new SpriteBatch();
        overlayBatch = new SpriteBatch();

        Pixmap color = new Pixmap(1, 1, Pixmap.Format.RGBA8888);

        color.a.x(
                0, 0,
                Color.c(new Color(0.39607844f, 0.23921569f, 0.8392157f, 1.0f)));

        new Texture(color);
        color.a();

        moveRightText = ViewFinder.b.o.getString(R.string.move_right);

        cmUnitText = ViewFinder.b.o.getString(R.string.scale_cm);
        inchUnitText = ViewFinder.b.o.getString(R.string.scale_in);
        // Until setUnit runs, the unit text defaults to centimetres.
        unitText = unit != null ?
                (unit.equals(DistanceUnit.CENTIMETERS) ? cmUnitText : inchUnitText) :
                cmUnitText;

        scanState = 0;

        scaleLabelFont = session.u(BitmapFont.class, "scaleLabel.ttf");
        progressFont = session.u(BitmapFont.class, "currentProgress.ttf");
        progressUnitsFont = session.u(BitmapFont.class, "currentProgressUnits.ttf");
        titleFont = session.u(BitmapFont.class, "title.ttf");
        subtitleFont = session.u(BitmapFont.class, "subtitleInProgress.ttf");
        subtitleFinishedFont = session.u(BitmapFont.class, "subtitleFinished.ttf");
        arrowDescFont = session.u(BitmapFont.class, "arrowDesc.ttf");
        // These layouts are built from "0" so their b values can be scaled by the character count
        // when centring numbers.
        scaleLabelText = new GlyphLayout(scaleLabelFont, "0");
        progressText = new GlyphLayout(progressFont, "0");
        progressUnitsText = new GlyphLayout(progressUnitsFont, unitText);
        arrowDescText = new GlyphLayout(arrowDescFont, moveRightText);

        titleStart = ViewFinder.b.o.getString(R.string.pan_title_scan_start);
        titleInProgress = ViewFinder.b.o.getString(R.string.pan_title_scan_in_progress);
        subtitleInProgress = ViewFinder.b.o.getString(R.string.pan_subtitle_scan_in_progress);
        titleFinished = ViewFinder.b.o.getString(R.string.pan_title_scan_finished);
        endOfScanDesc = ViewFinder.b.o.getString(R.string.pan_end_of_scan_desc);

        titleText = new GlyphLayout(titleFont, titleStart);
        titleInProgressText = new GlyphLayout(titleFont, titleInProgress);
        titleFinishedText = new GlyphLayout(titleFont, titleFinished);

        subtitleText = new GlyphLayout(subtitleFont, subtitleInProgress);
        subtitleFinishedText = new GlyphLayout(subtitleFinishedFont, endOfScanDesc);
        scaleUnitText = new GlyphLayout(scaleLabelFont, unitText);

        currentTitle = titleStart;
        currentSubtitle = null;

        progressEmptyLeft = new Sprite(session.u(Texture.class, "progress_bar_empty_left_circle.png"));
        progressEmptyRight = new Sprite(session.u(Texture.class, "progress_bar_empty_right_circle.png"));
        progressEmptyBar = new Sprite(session.u(Texture.class, "progress_bar_empty_bar.png"));

        progressFillLeft = new Sprite(session.u(Texture.class, "progress_bar_in_progress_left_circle.png"));
        progressFillRight = new Sprite(session.u(Texture.class, "progress_bar_in_progress_right_circle.png"));
        progressFillBar = new Sprite(session.u(Texture.class, "progress_bar_in_progress_bar.png"));

        progressFullLeft = new Sprite(session.u(Texture.class, "progress_bar_full_left_circle.png"));
        progressFullRight = new Sprite(session.u(Texture.class, "progress_bar_full_right_circle.png"));
        progressFullBar = new Sprite(session.u(Texture.class, "progress_bar_full_bar.png"));
    }

    @Override
    public final void render(){
        super.render();
        batch.c();
        batch.t(scannerBgTexture, 0, 0, ViewFinder.c.b, ViewFinder.c.c);
        batch.s();

        //draw scan area sprite
        batch.c();
        scanAreaSprite.m(panLeftX - scanAreaWidth, progressBarY - scanAreaHeight);
        scanAreaSprite.e(batch);
        batch.s();

        // draw pan scanner sprite
        float scanX = panLeftX;
        boolean drawScan = scanSprite != null;
        if (drawScan) {
            // Clear only the alpha channel before drawing the scan image
            GLES20.glColorMask(false, false, false, true);
            GLES20.glClearColor(1.0f,1.0f,1.0f,0.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            // The color mask is restored to all channels before any further drawing. Left at alpha
            // only, every later draw would write no color.
            GLES20.glColorMask(true, true, true, true);

            batch.c();
            if (batch.k) {
                batch.y();
                batch.k = false;
            }

            // For the right direction the strip starts at panLeftX. Otherwise it is placed at
            // panRightX − scanSprite.l.
            if (direction == MovementData.MovementDirection.DIRECTION_RIGHT) {
                batch.t(scanSprite.a, panLeftX, progressBarY, scanSprite.l, scanSprite.m);
            } else {
                batch.t(scanSprite.a, panRightX - scanSprite.l, progressBarY, scanSprite.l, unitHeight);
            }
            batch.s();

            // scanX is the x that the phone, the progress label and the tick colouring follow.
            if (direction == MovementData.MovementDirection.DIRECTION_LEFT) {
                scanX = panRightX - scanSprite.l;
            } else {
                scanX = scanSprite.j + scanSprite.l;
            }
            // scanSprite and maxX are set together in onImage and cleared together in reset, so
            // maxX is non-null here. unit must also be set. In centimetres the label is the
            // integer span; otherwise it is unit.a applied to that integer.
            String text = ""+(unit.equals(DistanceUnit.CENTIMETERS) ? maxX.intValue() : (int)unit.a(maxX.intValue()));
            if (scanState == 1) {
                // Numeric labels are centred by shifting left by the character count × b / 2 of
                // the "0" layout. A 3-character value moves left by 1.5 × b.
                int cmTextX = (int)(scanX - ((float)text.length()) * progressText.b / 2);
                overlayBatch.c();
                // Every matrix.i(x, y) on the shared overlayBatch.h is paired with i(−x, −y)
                // afterwards. Later labels rely on that pairing.
                Matrix4 matrix = overlayBatch.h;
                matrix.i(cmTextX, labelTopY);
                overlayBatch.A(matrix);
                progressFont.c(overlayBatch, text, 0, 0);
                matrix.i(-cmTextX, -labelTopY);
                overlayBatch.A(matrix);
                cmTextX = (int)(scanX - progressUnitsText.b / 2);
                matrix.i(cmTextX, labelBottomY);
                overlayBatch.A(matrix);
                progressUnitsFont.c(overlayBatch, unitText, 0, 0);
                matrix.i(-cmTextX, -labelBottomY);
                overlayBatch.A(matrix);
                overlayBatch.s();
            } else if (scanState == 2) {
                // In state 2 the title is rebuilt every frame from the format string with the
                // value and unit. This overrides the plain titleFinished that updateTexts sets,
                // and it is centred on panWidth.
                currentTitle = String.format(Locale.ENGLISH,
                        ViewFinder.b.o.getString(R.string.pan_title_scan_finished),
                        text + " " + unitText);
                titleFinishedText = new GlyphLayout(titleFont, currentTitle);
                titleX = leftX + panWidth / 2.0f - titleFinishedText.b / 2;
            }
        }
        if (scanState != 2) {
            // The phone is centred on scanX, which follows the scan strip's edge.
            float phoneX = scanX - phoneSprite.l / 2;

            float arrowX;
            if (drawScan) {
                // The arrow goes on the side of travel: left of the phone with p 180 for the left
                // direction, and right of it with p 0 otherwise.
                if (direction == MovementData.MovementDirection.DIRECTION_LEFT) {
                    arrowX = phoneX - directionSprite.l - phoneMarginX;
                    directionSprite.p = 180;
                    directionSprite.s = true;
                } else {
                    arrowX = phoneX + phoneSprite.l + phoneMarginX;
                    directionSprite.p = 0;
                    directionSprite.s = true;
                }
            } else {
                directionSprite.p = 0;
                directionSprite.s = true;
                arrowX = phoneX + phoneSprite.l + phoneMarginX;
            }

            // Draw phone
            batch.c();
            phoneSprite.m(phoneX, pointerY);
            phoneSprite.e(batch);

            if (scanState == 1) {
                bottomLinesSprite.m(scanX - bottomLinesSprite.l / 2, barCenterY);
                bottomLinesSprite.e(batch);
            }
            directionSprite.m(arrowX, arrowY);
            directionSprite.e(batch);
            batch.s();

            // The move-right hint is shown only before any image, and only while the direction is
            // null, NONE or right.
            if (scanState == 0 && direction != MovementData.MovementDirection.DIRECTION_LEFT) {
                float moveRightY = arrowY + directionSprite.m / 2 + arrowDescText.c / 2;
                Matrix4 matrix = overlayBatch.h;
                // This uses the field this.arrowX from layout, not the local arrowX above, so the
                // hint stays at its layout position.
                matrix.i(this.arrowX, moveRightY);
                overlayBatch.A(matrix);
                overlayBatch.c();
                arrowDescFont.c(overlayBatch, moveRightText, 0, 0);
                overlayBatch.s();
                matrix.i(-this.arrowX, -moveRightY);
                overlayBatch.A(matrix);
            }
        }

        // When the direction is left and there is no scan sprite, scanPosX is 0. Since panLeftX is
        // at least leftX plus a tenth of panWidth, the fill below is skipped.
        float scanPosX;
        if (direction == MovementData.MovementDirection.DIRECTION_LEFT) {
            scanPosX = scanSprite != null ? scanSprite.j + scanSprite.l : 0.0f;
        } else {
            scanPosX = scanX;
        }

        // Draw progress bar
        batch.c();
        batch.w(progressEmptyLeft, fillStartX, circleY, progressEmptyLeft.l, progressEmptyLeft.m);
        batch.w(progressEmptyBar, emptyBarX, emptyBarY, progressEmptyBar.l, progressEmptyBar.m);
        batch.w(progressEmptyRight, fillEndX, circleY, progressEmptyRight.l, progressEmptyRight.m);

        // Fill is drawn only once scanPosX passes panLeftX, and only in states 1 and 2. State 0
        // leaves all three sprites null.
        if (scanPosX > panLeftX) {
            Sprite progressLeftSprite = null;
            Sprite progressRightSprite = null;
            Sprite progressCenterSprite = null;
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
                // The fill has three segments: up to emptyBarX, up to fillEndX, and beyond.
                // progress is the fraction covered within the current segment, measured from that
                // segment's start.
                if (scanPosX <= emptyBarX) {
                    float progress = (scanPosX - fillStartX) / progressLeftSprite.g();
                    if (direction == MovementData.MovementDirection.DIRECTION_RIGHT) {
                        batch.u(progressLeftSprite.a, fillStartX, circleY,
                                progressLeftSprite.g() * progress, progressCircleHeight,
                                progressLeftSprite.a(), progressLeftSprite.b(), (int)(progressLeftSprite.f * progress), progressLeftSprite.g,
                                false);
                    } else {
                        // For any direction other than right, the fill starts from the right end.
                        // The x start is pushed right by g() × (1 − progress), so progress 0.25
                        // starts three quarters of g() past fillEndX.
                        batch.u(progressRightSprite.a, progressRightSprite.g() - progressRightSprite.g() * progress + fillEndX, circleY,
                                progressRightSprite.g() * progress, progressRightSprite.f(),
                                progressRightSprite.a(), progressRightSprite.b(), (int)(progressRightSprite.f * progress), progressRightSprite.g,
                                true);
                    }
                } else if (scanPosX <= fillEndX) {
                    // In the middle segment the left piece is already fully covered, so its g() is
                    // subtracted before dividing by the bar's g().
                    float progress = (scanPosX - fillStartX - progressLeftSprite.g()) / progressCenterSprite.g();
                    if (direction == MovementData.MovementDirection.DIRECTION_RIGHT) {
                        batch.u(progressLeftSprite.a, fillStartX, circleY,
                                progressLeftSprite.g(), progressCircleHeight,
                                progressLeftSprite.a(), progressLeftSprite.b(), progressLeftSprite.f, progressLeftSprite.g,
                                false);
                        batch.u(progressCenterSprite.a, emptyBarX, emptyBarY,
                                progressCenterSprite.g() * progress, progressCenterSprite.f(),
                                progressCenterSprite.a(), progressCenterSprite.b(), (int)(progressCenterSprite.f * progress), progressCenterSprite.g,
                                false);
                    } else {
                        batch.u(progressRightSprite.a, fillEndX, circleY,
                                progressRightSprite.g(), progressCircleHeight,
                                progressRightSprite.a(), progressRightSprite.b(), progressRightSprite.f, progressRightSprite.g,
                                true);
                        batch.u(progressCenterSprite.a, progressCenterSprite.g() - progressCenterSprite.g() * progress + emptyBarX, emptyBarY,
                                progressCenterSprite.g() * progress, progressCenterSprite.f(),
                                progressCenterSprite.a(), progressCenterSprite.b(), (int)(progressCenterSprite.f * progress), progressCenterSprite.g,
                                true);
                    }
                } else {
                    // In the last segment both the left piece and the bar count as covered, and
                    // only the right piece is partial.
                    float progress = (scanPosX - fillStartX - progressLeftSprite.g() - progressCenterSprite.g()) / progressRightSprite.g();
                    if (direction == MovementData.MovementDirection.DIRECTION_RIGHT) {
                        batch.u(progressLeftSprite.a, fillStartX, circleY,
                                progressLeftSprite.g(), progressCircleHeight,
                                progressLeftSprite.a(), progressLeftSprite.b(), progressLeftSprite.f, progressLeftSprite.g,
                                false);
                        batch.u(progressCenterSprite.a, emptyBarX, emptyBarY,
                                progressCenterSprite.g(), progressCenterSprite.f(),
                                progressCenterSprite.a(), progressCenterSprite.b(), progressCenterSprite.f, progressCenterSprite.g,
                                false);
                        batch.u(progressRightSprite.a, fillEndX, circleY,
                                progressRightSprite.g() * progress, progressRightSprite.f(),
                                progressRightSprite.a(), progressRightSprite.b(), (int)(progressRightSprite.f * progress), progressRightSprite.g,
                                false);
                    } else {
                        batch.u(progressRightSprite.a, fillEndX, circleY,
                                progressRightSprite.g(), progressCircleHeight,
                                progressRightSprite.a(), progressRightSprite.b(), progressRightSprite.f, progressRightSprite.g,
                                true);
                        batch.u(progressCenterSprite.a, emptyBarX, emptyBarY,
                                progressCenterSprite.g(), progressCenterSprite.f(),
                                progressCenterSprite.a(), progressCenterSprite.b(), progressCenterSprite.f, progressCenterSprite.g,
                                true);
                        batch.u(progressLeftSprite.a, progressLeftSprite.g() - progressLeftSprite.g() * progress + fillStartX, circleY,
                                progressLeftSprite.g() * progress, progressLeftSprite.f(),
                                progressLeftSprite.a(), progressLeftSprite.b(), (int)(progressLeftSprite.f * progress), progressLeftSprite.g,
                                true);
                    }
                }
            }
        }
        batch.s();

        // The value is unboxed, so every unit passed to setUnit needs an entry in TICK_COUNTS.
        // numTicks − 1 is a divisor below, so it must be at least 2.
        final int numTicks = TICK_COUNTS.get(unit);
        final boolean isCm = unit.equals(DistanceUnit.CENTIMETERS);
        final int rulerSize = isCm ? MAX_FINISHED_GRAPH_RULER : 60;

        // Because layout sets fillStartX to panLeftX − circleWidth / 2, leftPositionX equals
        // panLeftX. rightPositionX sits the same half circle past fillEndX.
        float leftPositionX = fillStartX + circleWidth / 2;
        float rightPositionX = fillEndX + circleWidth / 2;
        if (scanState == 0) {
            // Before any image arrives, only the two end labels are shown: 0 at the start side and
            // the full ruler length at the far side. With 7 ticks, centimetres give 152 / 6 × 6 =
            // 152 and inches give 60.
            final float waitingStep = (float)rulerSize / (float)(numTicks - 1);
            String rightText = "0";
            String leftText = "0";
            if (direction == MovementData.MovementDirection.DIRECTION_LEFT) {
                leftText = ""+Math.round(waitingStep * (float)(numTicks - 1));
            } else {
                rightText = ""+Math.round(waitingStep * (float)(numTicks - 1));
            }
            float cmTextX = leftPositionX - ((float)leftText.length()) * scaleLabelText.b / 2;
            overlayBatch.c();
            Matrix4 matrix = overlayBatch.h;
            matrix.i(cmTextX, tickLabelY);
            overlayBatch.A(matrix);
            scaleLabelFont.c(overlayBatch, leftText, 0, 0);
            matrix.i(-cmTextX, -tickLabelY);
            overlayBatch.A(matrix);
            matrix.i(cmTextX, labelBottomY);
            overlayBatch.A(matrix);
            scaleLabelFont.c(overlayBatch, unitText, 0, 0);
            matrix.i(-cmTextX, -labelBottomY);
            overlayBatch.A(matrix);

            cmTextX = rightPositionX - ((float)rightText.length()) * scaleLabelText.b / 2;
            matrix.i(cmTextX, tickLabelY);
            overlayBatch.A(matrix);
            scaleLabelFont.c(overlayBatch, rightText, 0, 0);
            matrix.i(-cmTextX, -tickLabelY);
            overlayBatch.A(matrix);
            // The unit text is aligned so it ends where the end number ends: the number's right
            // edge minus scaleUnitText.b.
            float unitTextX = ((float)rightText.length()) * scaleLabelText.b / 2 + rightPositionX - scaleUnitText.b;
            matrix.i(unitTextX, labelBottomY);
            overlayBatch.A(matrix);
            scaleLabelFont.c(overlayBatch, unitText, 0, 0);
            matrix.i(-unitTextX, -labelBottomY);
            overlayBatch.A(matrix);
            overlayBatch.s();
        } else if (scanState == 2) {
            if (isCm) {
                // Shorten the centimeter ruler at its far end
                float rulerWidth = rightPositionX - leftPositionX;
                // This trims about 1.64 % of the ruler width from the far end, which depends on
                // direction. For example, a 1000 px ruler loses about 16.4 px.
                float coeficient = 0.9836066f;
                float difference = rulerWidth - (coeficient * rulerWidth);
                if (direction == MovementData.MovementDirection.DIRECTION_LEFT) {
                    leftPositionX = leftPositionX + difference;
                } else {
                    rightPositionX = rightPositionX - difference;
                }

                final float graphWidth = rightPositionX - leftPositionX;
                overlayBatch.c();
                batch.c();
                float prevX = 0.0f;
                for (int i = 0; i < numTicks; ++i) {
                    // Finished centimetre labels use 150 rather than rulerSize. With 7 ticks that
                    // gives 0, 25, 50 … 150.
                    final String text = ""+Math.round(150.0f / (float)(numTicks - 1) * (float)(i));
                    float currentX;
                    // Tick 0 is on the side the pan started from, so the right direction counts
                    // from the left end and the other directions count from the right end.
                    if (direction == MovementData.MovementDirection.DIRECTION_RIGHT) {
                        currentX = leftPositionX + ((float)i / (float)(numTicks - 1)) * graphWidth;
                    } else {
                        currentX = rightPositionX - ((float)i / (float)(numTicks - 1)) * graphWidth;
                    }
                    final int cmTextX = (int)(currentX - ((float)text.length()) * scaleLabelText.b / 2);
                    Matrix4 matrix = overlayBatch.h;
                    matrix.i(cmTextX, tickLabelY);
                    overlayBatch.A(matrix);
                    scaleLabelFont.c(overlayBatch, text, 0, 0);
                    matrix.i(-cmTextX, -tickLabelY);
                    overlayBatch.A(matrix);

                    if (i == 0) {
                        matrix.i(cmTextX, labelBottomY);
                        overlayBatch.A(matrix);
                        scaleLabelFont.c(overlayBatch, unitText, 0, 0);
                        matrix.i(-cmTextX, -labelBottomY);
                        overlayBatch.A(matrix);
                    } else if (i == numTicks - 1) {
                        float unitTextX = (int) (((float)text.length()) * scaleLabelText.b / 2 + currentX) - scaleUnitText.b;
                        matrix.i(unitTextX, labelBottomY);
                        overlayBatch.A(matrix);
                        scaleLabelFont.c(overlayBatch, unitText, 0, 0);
                        matrix.i(-unitTextX, -labelBottomY);
                        overlayBatch.A(matrix);
                    }
                    // The centimetre ruler draws no major tick at index 0. Each later index draws
                    // its major tick and four minor ticks between it and prevX.
                    if (i > 0) {
                        // Draw the major tick and the minor ticks since the previous one
                        Sprite bigUnit = scaleUnitBig;
                        float unitX = currentX - largeUnitLineWidth / 2;
                        float unitY = barCenterY - largeUnitLineHeight / 2;
                        if (direction == MovementData.MovementDirection.DIRECTION_LEFT) {
                            // A tick the scan has not reached yet uses the empty sprite. For the
                            // left direction that means ticks left of scanX; otherwise ticks right
                            // of scanX.
                            if (unitX < scanX) {
                                bigUnit = scaleUnitBigEmpty;
                            }
                        } else {
                            if (unitX > scanX) {
                                bigUnit = scaleUnitBigEmpty;
                            }
                        }
                        bigUnit.m(unitX, unitY);
                        bigUnit.e(batch);
                        // prevX is seeded at the start end on the first interval, because index 0
                        // does not set it in this branch.
                        if (i == 1) {
                            prevX = direction == MovementData.MovementDirection.DIRECTION_RIGHT ? leftPositionX : rightPositionX;
                        }
                        // Each gap is split into five steps and only steps 1 to 4 get minor ticks.
                        // A 100 px gap gives ticks at 20, 40, 60 and 80.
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
                            smallUnit.m(smallUnitX, smallUnitY);
                            smallUnit.e(batch);
                        }
                        prevX = currentX;
                    }
                }
                batch.s();
                overlayBatch.s();
            } else {
                overlayBatch.c();
                batch.c();
                float prevX = 0.0f;
                for(int i = 0; i < numTicks; ++i) {
                    // The labels reverse for the left direction, so the largest value sits at the
                    // left end.
                    final String text = direction == MovementData.MovementDirection.DIRECTION_RIGHT ?
                            ""+Math.round(((float)rulerSize / (float)(numTicks - 1)) * (float)(i)) :
                            ""+Math.round(((float)rulerSize / (float)(numTicks - 1)) * (float)(numTicks - 1 - i));
                    // The end ticks are pinned exactly to the ruler ends instead of computed, so
                    // float error cannot shift them.
                    float currentX = i == 0 ? leftPositionX : (i == numTicks - 1 ? rightPositionX : (float)i / (float)(numTicks - 1) * (rightPositionX - leftPositionX) + leftPositionX);
                    final int cmTextX = (int)(currentX - ((float)text.length()) * scaleLabelText.b / 2);
                    Matrix4 matrix = overlayBatch.h;
                    matrix.i(cmTextX, tickLabelY);
                    overlayBatch.A(matrix);
                    scaleLabelFont.c(overlayBatch, text, 0, 0);
                    matrix.i(-cmTextX, -tickLabelY);
                    overlayBatch.A(matrix);

                    // This branch draws major ticks only at inner indices. The two ends have none.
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
                        bigUnit.m(unitX, unitY);
                        bigUnit.e(batch);
                    }
                    if (i == 0) {
                        matrix.i(cmTextX, labelBottomY);
                        overlayBatch.A(matrix);
                        scaleLabelFont.c(overlayBatch, unitText, 0, 0);
                        matrix.i(-cmTextX, -labelBottomY);
                        overlayBatch.A(matrix);
                    } else if (i == numTicks - 1) {
                        float unitTextX = (int) (((float)text.length()) * scaleLabelText.b / 2 + currentX) - scaleUnitText.b;
                        matrix.i(unitTextX, labelBottomY);
                        overlayBatch.A(matrix);
                        scaleLabelFont.c(overlayBatch, unitText, 0, 0);
                        matrix.i(-unitTextX, -labelBottomY);
                        overlayBatch.A(matrix);
                    }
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
                            smallUnit.m(smallUnitX, smallUnitY);
                            smallUnit.e(batch);
                        }
                    }
                    prevX = currentX;
                }
                batch.s();
                overlayBatch.s();
            }
        }

        // The title is drawn every frame. The subtitle, when present, uses the finished font in
        // state 2.
        drawText(currentTitle, titleX, titleY, titleFont);
        if (currentSubtitle != null) {
            BitmapFont font = scanState == 2 ? subtitleFinishedFont : subtitleFont;
            drawText(currentSubtitle, subtitleX, subtitleBaseY, font);
        }
    }

    @Override
    public final void reset() {
        // Each image's pixmap and texture are released here, and the bounds and direction are
        // cleared. State returns to 0, and updateTexts restores the start layout.
        if (scanPixmap != null) {
            scanPixmap.a();
            scanPixmap = null;
        }
        if (scanTexture != null) {
            scanTexture.a();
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

    @Override
    public final void layout(Rect prev, Rect curr) {
        super.layout(prev, curr);
        leftX = curr.left;
        bottomY = curr.bottom;
        // middleY lies about 31.7 % of the way down the rect, and the pan area is the part below
        // it. For example, in a 630 px tall rect it sits roughly 200 px below the top.
        middleY = curr.top + ((int)((bottomY - curr.top) * 0.31746033f));
        panHeight = bottomY - middleY;
        panWidth = curr.right - leftX;
        // progressFullBar is the last field load assigns, so this guard skips layout until load
        // has run and the area is non-empty.
        if (panHeight > 0 && panWidth > 0 && progressFullBar != null) {
            final Resources res = ViewFinder.b.o.getResources();
            scaleUnitBig.n(res.getDimensionPixelSize(R.dimen.pan_large_unit_line_width),
                    res.getDimensionPixelSize(R.dimen.pan_large_unit_line_height));
            scaleUnitBigEmpty.n(res.getDimensionPixelSize(R.dimen.pan_large_unit_line_width),
                    res.getDimensionPixelSize(R.dimen.pan_large_unit_line_height));
            scaleUnitSmall.n(res.getDimensionPixelSize(R.dimen.pan_small_unit_line_width),
                    res.getDimensionPixelSize(R.dimen.pan_small_unit_line_height));
            scaleUnitSmallEmpty.n(res.getDimensionPixelSize(R.dimen.pan_small_unit_line_width),
                    res.getDimensionPixelSize(R.dimen.pan_small_unit_line_height));
            largeUnitLineWidth = scaleUnitBig.l;
            largeUnitLineHeight = scaleUnitBig.m;
            smallUnitLineWidth = scaleUnitSmall.l;
            smallUnitLineHeight = scaleUnitSmall.m;

            // The values in this block grow from middleY towards topRowY: labels, then the bar,
            // then the unit area up to topRowY.
            topRowY = bottomY - panHeight * 0.25f;
            scanTitleHeight = topRowY + Math.max(titleText.c, titleFinishedText.c);
            subtitleBaseY = topRowY + subtitleText.c;
            subtitleY = subtitleBaseY + panHeight * 0.023255814f + titleInProgressText.c;

            float sizeFactor = 0.046511628f * panHeight;

            progressEmptyLeft.n(sizeFactor, sizeFactor);
            progressEmptyRight.n(sizeFactor, sizeFactor);
            progressFillLeft.n(sizeFactor, sizeFactor);
            progressFillRight.n(sizeFactor, sizeFactor);
            progressFullLeft.n(sizeFactor, sizeFactor);
            progressFullRight.n(sizeFactor, sizeFactor);

            // Recalculate circleheight+bar height dependencies
            progressCircleHeight = progressEmptyLeft.m;

            phoneMarginX = panWidth * 0.028571429f;
            labelBottomY = middleY + Math.max(scaleUnitText.c, scaleUnitText.c);
            labelTopY = labelBottomY + 0.034883723f * panHeight + progressText.c;
            tickLabelY = labelBottomY + 0.034883723f * panHeight + scaleLabelText.c;
            // Adding the circle height and subtracting half of it adds half the circle height
            // above the gap.
            barCenterY = labelTopY + 0.011627907f * panHeight  + progressCircleHeight - progressCircleHeight / 2;
            emptyBarY = barCenterY - progressEmptyBar.m / 2;
            circleY = barCenterY - progressEmptyLeft.m / 2;

            float maxUnitHeight = topRowY - (barCenterY + largeUnitLineHeight / 2);
            // Both heights come from maxUnitHeight. updateTexts switches unitHeight between them
            // by state, starting with the start height.
            finishedUnitHeight = maxUnitHeight * 0.78409094f;
            startUnitHeight = maxUnitHeight * 0.47727272f;
            unitHeight = (maxUnitHeight * 0.47727272f);

            largeUnitMidY = topRowY - (maxUnitHeight - finishedUnitHeight) / 2;
            smallUnitMidY = topRowY - (maxUnitHeight - startUnitHeight) / 2;
            largeUnitBottomY = largeUnitMidY - finishedUnitHeight;
            smallUnitBottomY = smallUnitMidY - startUnitHeight;

            // Start state by default
            barBaselineY = smallUnitMidY;
            progressBarY = smallUnitBottomY;

            panBarWidth = panWidth * 0.8f;
            panLeftX = (panWidth - panBarWidth) / 2 + leftX;
            panRightX = panLeftX + panBarWidth;
            phoneSprite.n(panBarWidth * 0.10526316f, unitHeight);
            float arrowTargetHeight = this.unitHeight * 0.26630434f;
            // The width is the height divided by 0.5903614, about 1.69 × the height.
            directionSprite.n(arrowTargetHeight / 0.5903614f, arrowTargetHeight);
            pointerY = barBaselineY - phoneSprite.m;
            arrowY = (smallUnitMidY - smallUnitBottomY) / 2 + smallUnitBottomY - directionSprite.m / 2;
            arrowX = panLeftX + phoneSprite.l / 2 + phoneMarginX + directionSprite.l + phoneMarginX;

            float barWidth = panBarWidth - progressEmptyLeft.l;
            float barHeight = panHeight * 0.011627907f;

            progressEmptyBar.n(barWidth, barHeight);
            progressFillBar.n(barWidth, barHeight);
            progressFullBar.n(barWidth, barHeight);

            circleWidth = progressEmptyLeft.l;
            // The left cap is centred on panLeftX, and the bar starts right after it.
            fillStartX = panLeftX - circleWidth / 2;
            emptyBarX = fillStartX + circleWidth;

            fillEndX = emptyBarX + progressEmptyBar.l;
            // The y values are ViewFinder.c.c minus layout values, the same flip onImage uses for
            // the scan sprite.
            clipRect = new Rect((int)fillStartX, ViewFinder.c.c - (int)scanTitleHeight, (int)(fillEndX + progressEmptyRight.l), ViewFinder.c.c - (int)middleY);
            // The height spans barCenterY to pointerY, so both must be computed before this line.
            bottomLinesSprite.n(res.getDimensionPixelSize(R.dimen.pan_phone_lines_width), pointerY - barCenterY);
            // This runs last because it reads finishedUnitHeight, startUnitHeight, panBarWidth and
            // the text layouts set above.
            updateTexts();
        }
    }

    @Override
    public final void onMovement(MovementData movementData) {
        // The direction is latched. Only the first value seen while it is null or DIRECTION_NONE
        // is stored, and reset clears it so the next scan can set it again.
        if (direction == null || direction == MovementData.MovementDirection.DIRECTION_NONE) {
            direction = movementData.getDirection();
        }
    }

    @Override
	public final void onImage(ExtendedRawImageResult extendedRawImageResult) {
	    // Images are used only while PLAYING and only with a positive width and height. While
	    // PAUSED, only processed images are kept, and each one replaces the last. Unprocessed
	    // images are dropped in every other case.
	    if (this.state == BaseScreen.ViewState.PLAYING &&
            extendedRawImageResult.getWidth() > 0 && extendedRawImageResult.getHeight() > 0) {
            if (scanPixmap != null) {
                scanPixmap.a();
            }
            boolean isFinished = extendedRawImageResult.isProcessed();
            int prevState = scanState;
            scanState = isFinished ? 2 : 1;
            // The phone texture is swapped only when the state actually changes, so repeated
            // images in the same state leave it alone.
            if (prevState != scanState) {
                if (scanState == 1) {
                    phoneSprite.a = phonePanScanningTexture;
                } else {
                    phoneSprite.a = phonePanTexture;
                }
            }
            updateTexts();

            final int IMG_WIDTH = extendedRawImageResult.getWidth();
            final int IMG_HEIGHT = extendedRawImageResult.getHeight();

            scanPixmap = new Pixmap(IMG_WIDTH, IMG_HEIGHT, Pixmap.Format.RGBA8888);

            // The buffer is switched to native byte order before the int view is taken. Each int
            // packs red in bits 16 to 23, green in 8 to 15 and blue in 0 to 7, and the top byte is
            // ignored. For example, 0x00FF8000 gives r 255, g 128, b 0. Every pixel gets a fixed
            // alpha of 0.9.
            extendedRawImageResult.getData().order(ByteOrder.nativeOrder());
            final IntBuffer bitBuffer = extendedRawImageResult.getData().asIntBuffer();
            for (int x = 0; x < IMG_WIDTH; x++) {
                for (int y = 0; y < IMG_HEIGHT; y++) {
                    // Create the color from the packed RGB value
                    final int r = (bitBuffer.get(y * IMG_WIDTH + x) >> 16) & 0xFF;
                    final int g = (bitBuffer.get(y * IMG_WIDTH + x) >> 8) & 0xFF;
                    final int b = (bitBuffer.get(y * IMG_WIDTH + x)) & 0xFF;
                    scanPixmap.a.x(
                            x, y,
                            Color.b(r / 255.0f, g / 255.0f, b / 255.0f, 0.9f));
                }
            }

            if (scanTexture != null) {
                scanTexture.a();
            }
            // The old texture is disposed first. The sprite is then rebuilt on the new one.
            scanTexture = new Texture(new PixmapTextureData(scanPixmap, scanPixmap.t(), false, true));
            scanSprite = new Sprite(scanTexture);
            // The strip width is the x-axis span over 152.5, times panBarWidth. For example, a
            // span of 76.25 covers half the bar.
            float pixmapSizeDelta = (float) ((extendedRawImageResult.getxAaxisMax() - extendedRawImageResult.getxAaxisMin()) / 152.5f * panBarWidth);
            // updateTexts already ran above for the new scanState, so unitHeight here is that
            // state's height. The y value is ViewFinder.c.c minus barBaselineY.
            scanSprite.j(panLeftX, ViewFinder.c.c - barBaselineY, pixmapSizeDelta, unitHeight);
            minX = Math.min(extendedRawImageResult.getxAaxisMin(), extendedRawImageResult.getxAaxisMax());
            maxX = Math.max(extendedRawImageResult.getxAaxisMin(), extendedRawImageResult.getxAaxisMax());
            minY = Math.min(extendedRawImageResult.getyAaxisMin(), extendedRawImageResult.getyAaxisMax());
            maxY = Math.max(extendedRawImageResult.getyAaxisMin(), extendedRawImageResult.getyAaxisMax());
            // The bounds are rebased so minX and minY are 0 and maxX and maxY hold the spans.
            // setUnit and the progress label rely on maxX being the span.
            maxX = maxX - minX;
            minX = 0.0;
            maxY = maxY - minY;
            minY = 0.0;
        } else if (this.state == BaseScreen.ViewState.PAUSED && extendedRawImageResult.isProcessed()) {
	        this.pendingImage = extendedRawImageResult;
        }
	}

    @Override
    public final void dispose() {
        // The touch handler is unregistered, and the batches and the current scan resources are
        // disposed.
        ViewFinder.e.c(null);
        batch.a();
        overlayBatch.a();

        if (scanPixmap != null) {
            scanPixmap.a();
        }
        if (scanTexture != null) {
            scanTexture.a();
        }
    }

    @Override
    public final void setUnit(DistanceUnit distanceUnits) {
        unit = distanceUnits;
        // unit must be non-null. Before load sets the unit texts, unitText is null and the layouts
        // are kept as they were.
        unitText = unit.equals(DistanceUnit.CENTIMETERS) ? cmUnitText : inchUnitText;
        if (unitText != null) {
            scaleUnitText = new GlyphLayout(scaleLabelFont, unitText);
            progressUnitsText = new GlyphLayout(progressUnitsFont, unitText);
        }
        // minX is 0 after onImage, so maxX − minX is the stored span, and the width matches the
        // one onImage computes.
        if (scanSprite != null) {
            float pixmapSizeDelta = (float) ((maxX - minX) / 152.5f * panBarWidth);
            scanSprite.j(panLeftX, ViewFinder.c.c - barBaselineY, pixmapSizeDelta, unitHeight);
        }
    }

    public final class LoadListener implements TouchHandler.Listener {
    }

    /**
     * Every font uses the same file path. Callers set the color and size fields afterwards.
     */
    public static FreetypeFontLoader.FreeTypeFontLoaderParameter newFontParameter() {
        FreetypeFontLoader.FreeTypeFontLoaderParameter res = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
        res.k = "fonts/Roboto.TTF";
        res.l.getClass();
        return res;
    }

    /**
     * This opens and closes overlayBatch itself, so render calls it only after its other
     * overlayBatch passes are closed.
     */
    public final void drawText(final String text, float x, float y, final BitmapFont font) {
        Matrix4 matrix = overlayBatch.h;
        matrix.i(x, y);
        overlayBatch.A(matrix);
        overlayBatch.c();
        font.c(overlayBatch, text, 0, 0);
        overlayBatch.s();
        matrix.i(-x, -y);
        overlayBatch.A(matrix);
    }

	@Override
	public final void resume() {
        // PLAYING is set before the replay, because onImage ignores images in other states.
        // pendingImage is cleared first so it is replayed only once.
        this.state = BaseScreen.ViewState.PLAYING;
        if (this.pendingImage != null) {
            ExtendedRawImageResult pending = this.pendingImage;
            this.pendingImage = null;
            onImage(pending);
        }
	}

    /**
     * This places the title and subtitle for the current state and picks the unit heights. It must
     * run after layout, because it reads layout values.
     */
    public final void updateTexts() {
	    if (scanState == 0) {
            titleY = scanTitleHeight;
            titleX = leftX + panWidth / 2.0f - titleText.b / 2;
            currentTitle = titleStart;
            currentSubtitle = null;
            // Only state 0 resets the phone texture here. onImage sets it for states 1 and 2.
            phoneSprite.a = phonePanTexture;
        } else if (scanState == 1) {
	        titleY = subtitleY;
            titleX = leftX + panWidth / 2.0f - titleInProgressText.b / 2;
            subtitleX = leftX + panWidth / 2.0f - subtitleText.b / 2;
            currentTitle = titleInProgress;
            currentSubtitle = subtitleInProgress;
        } else {
	        titleY = subtitleY;
            titleX = leftX + panWidth / 2.0f - titleFinishedText.b / 2;
            subtitleX = leftX + panWidth / 2.0f - subtitleFinishedText.b / 2;
            currentTitle = titleFinished;
            currentSubtitle = endOfScanDesc;
        }
        if (scanState == 2) {
	        unitHeight = finishedUnitHeight;
            barBaselineY = largeUnitMidY;
            progressBarY = largeUnitBottomY;
        } else {
            unitHeight = startUnitHeight;
            barBaselineY = smallUnitMidY;
            progressBarY = smallUnitBottomY;
        }
        // The scan area is sized from the bar width and the current unit height, so it follows
        // state changes. Its width is about 1.092 × panBarWidth.
        scanAreaSprite.n(panBarWidth / 0.9157509f, unitHeight / 0.73099416f);
        // render subtracts these offsets from panLeftX and progressBarY when placing the scan
        // area.
        scanAreaWidth = 0.042124543f * scanAreaSprite.g();
        scanAreaHeight = 0.13450292f * scanAreaSprite.f();
    }
}
