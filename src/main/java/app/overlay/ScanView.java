/*
 * Turns raw scan images into a grid of particles and draws them, with target overlays, inside the
 * screen's layout bounds. createResources must run before any other method, because every method
 * here reads the batches, shaders, buffers and overlays it builds. processRawImage refills the
 * shared points list, draw hands that list to the particle renderer and composites the renderer's
 * frame buffer into uiBatch, and then it blits uiBatch into bounds, flipped on both axes.
 * updateTargets, fed by onScanResult, sets which overlays are visible and where the radar guide
 * line lies, and draw reads these on the next frame. releaseResources disposes what
 * createResources made.
 */
package app.overlay;

import com.badlogic.gdx.backends.android.GdxActivityAdapter;
import com.cyteria.ixlanor.ai.plumbing.utils.DimensionsUtils;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import app.info.CarrierInfo;
import com.badlogic.gdx.Gdx;
import app.overlay.TargetCenterOverlay.Line;
import app.render.ParticleRenderer;
import app.scanner.TargetRequest;
import app.settings.prefs.TutorialSettings;

import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.math.Matrix4;
import com.ixlanor.ai.sdk.cyteria.scan.rawdata.RawImageResult;
import com.ixlanor.ai.sdk.cyteria.scan.targets.InwallImagingTarget;

import com.badlogic.gdx.files.FileHandle;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ScanView extends BaseScreen {

    public SpriteBatch spriteBatch;

    /**
     * Holds the guide line, its arrow sprite and its shape renderer. updateTargets sets its
     * visibility and line, onLayout sets its bounds, and draw renders it.
     */
    public TargetCenterOverlay radarView;
    public StudCenterOverlay targetOverlay;

    public SpriteBatch overlayBatch;
    public ShaderProgram mainShader;
    /**
     * An off-screen frame buffer the size of the screen. The particle composite is drawn into it,
     * then it is drawn onto the screen inside bounds.
     */
    public FrameBuffer uiBatch;

    /**
     * Kept in [0, 1] by setOpacity and uploaded as u_opacity when draw composites the particles.
     */
    public float opacity;
    public BitmapFont font;
    public Texture backgroundTexture;
    /**
     * Passed to targetOverlay.updateTarget for every target in updateTargets.
     */
    public boolean active;

    // Rendering
    public ArrayList<ParticleRenderer.Particle> points;
    public ParticleRenderer pointCloud;
    public ShaderProgram gradientShader;


    public ScanView() {
    }

    @Override
    public void releaseResources() {
        spriteBatch.dispose();
        overlayBatch.dispose();
        ParticleRenderer renderer = pointCloud;
        renderer.program.dispose();
        renderer.renderTarget.dispose();
        renderer.vertexBuffer.dispose();
        renderer.particles.clear();
        mainShader.dispose();
        gradientShader.dispose();
        points.clear();
        uiBatch.dispose();
        font.dispose();
        backgroundTexture.dispose();
        radarView.sprite.getTexture().dispose();
        radarView.shapes.dispose();
        radarView.batch.dispose();
        targetOverlay.studSprite.getTexture().dispose();
        targetOverlay.batch.dispose();
    }

    @Override
    public void createResources() {
        super.createResources();

        // Starts fully opaque until setOpacity changes it.
        opacity = 1;
        spriteBatch = new SpriteBatch();
        overlayBatch = new SpriteBatch();
        points = new ArrayList<>();
        uiBatch = new FrameBuffer(Pixmap.Format.RGBA8888, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), false);

        FileHandle fontFile = Gdx.files.internal("fonts/Roboto.TTF");
        FreeTypeFontGenerator fontGenerator = new FreeTypeFontGenerator(fontFile);
        FreeTypeFontGenerator.FreeTypeFontParameter fontParameters = new FreeTypeFontGenerator.FreeTypeFontParameter();
        // The font scales with screen width. For example, a 1080-pixel-wide screen gives 1080 / 50
        // = 21.
        fontParameters.size = Gdx.graphics.getWidth() / 50;
        fontParameters.color = Color.BLACK;
        fontParameters.genMipMaps = true;

        font = fontGenerator.generateFont(fontParameters);
        // The generator is only needed to build the font, so it is released right away.
        fontGenerator.dispose();

        String vertexShader = Gdx.files.internal("main_vertex.glsl").readString();
        String fragmentShader = Gdx.files.internal("main_fragment.glsl").readString();
        mainShader = new ShaderProgram(vertexShader, fragmentShader);

        vertexShader = Gdx.files.internal("main_vertex.glsl").readString();
        fragmentShader = Gdx.files.internal("main_gradient_fragment.glsl").readString();
        gradientShader = new ShaderProgram(vertexShader, fragmentShader);

        // Two triangles that cover clip space from -1 to 1 on both axes, with four components per
        // vertex (x, y, z, w = 1).
        float[] vertices = {
                -1, -1, 0, 1,
                1, -1, 0, 1,
                -1, 1, 0, 1,
                -1, 1, 0, 1,
                1, -1, 0, 1,
                1, 1, 0, 1
        };

        // 768 bytes hold 192 floats. Only the first 24, the six vertices of four floats, are
        // written, and position is rewound to 0 so the pointer call reads from the start.
        FloatBuffer verticesBuffer = ByteBuffer.allocateDirect(768)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        verticesBuffer.put(vertices, 0, 24);
        ((Buffer) verticesBuffer).position(0);

        ShaderProgram shader = mainShader;
        int location = shader.getAttributeLocation("a_position");
        // −1 means the program has no active attribute by that name; the pointer call is skipped.
        if (location != -1) {
            // The stride is 4 * 4 = 16 bytes, one vertex of four floats. Both programs share the
            // same client-side buffer.
            GLES20.glVertexAttribPointer(location, 4, 5126, false, 4 * Float.BYTES, verticesBuffer);
        }

        shader = gradientShader;
        location = shader.getAttributeLocation("a_position");
        if (location != -1) {
            GLES20.glVertexAttribPointer(location, 4, 5126, false, 4 * Float.BYTES, verticesBuffer);
        }

        int screenWidth = Gdx.graphics.getWidth();
        int screenHeight = Gdx.graphics.getHeight();
        // The particle renderer draws into its own screen-sized frame buffer, and draw later
        // samples that buffer's color texture.
        ParticleRenderer renderer = new ParticleRenderer();
        renderer.viewportWidth = screenWidth;
        renderer.viewportHeight = screenHeight;
        String particleVertexShader = Gdx.files.internal("height_vertex.glsl").readString();
        String particleFragmentShader = Gdx.files.internal("height_fragment.glsl").readString();
        renderer.program = new ShaderProgram(particleVertexShader, particleFragmentShader);
        renderer.renderTarget = new FrameBuffer(Pixmap.Format.RGBA8888, screenWidth, screenHeight, false);
        renderer.particleCount = 0;
        // Each vertex carries two attributes of four floats, so 8 floats per vertex. 6000 vertices
        // × 8 = 48000 floats, which is why the zeroed array below has that length.
        Mesh mesh = renderer.vertexBuffer = new Mesh(false, 6000, 0, new VertexAttribute[]{
                new VertexAttribute(1, 4, "a_position"),
                new VertexAttribute(32, 4, "intensity")
        });
        float[] meshVertices = new float[48000];
        mesh.setVertices(meshVertices, 0, 48000);
        renderer.particles = new ArrayList<>();
        // The renderer's particle list and mesh must exist before this call.
        renderer.clearScreen();
        pointCloud = renderer;

        backgroundTexture = new Texture("scanner_bg.png");

        // Both overlays start from settings and initialBounds. onLayout replaces their bounds
        // later.
        targetOverlay = new StudCenterOverlay(settings, initialBounds);
        this.radarView = new TargetCenterOverlay(initialBounds);
    }

    @Override
    public final void update() {
    }

    @Override
    public void draw() {
        if (points != null) {
            pointCloud.drawParticles(points);
        }

        super.draw();

        spriteBatch.begin();
        spriteBatch.enableBlending();
        spriteBatch.draw(backgroundTexture, 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        spriteBatch.end();

        uiBatch.begin();
        // Only alpha is writable during the clear, so uiBatch's alpha goes to 0 and its RGB is
        // kept. The mask must be restored afterwards, or the composite below would write alpha
        // only.
        GLES20.glColorMask(false, false, false, true);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glColorMask(true, true, true, true);

        overlayBatch.begin();
        // With blending off, the particle texture's texels replace what is in uiBatch rather than
        // mixing with it.
        overlayBatch.disableBlending();
        {
            if (points != null) {
                ShaderProgram prevShader = overlayBatch.getShader();
                {
                    overlayBatch.setShader(mainShader);
                    // The identity matrix is uploaded straight after setShader, so it is the
                    // projection in effect when the particle texture is drawn with mainShader.
                    Matrix4 matrix = new Matrix4();
                    int projTransLocation = mainShader.fetchUniformLocation("u_projTrans", true);
                    GLES20.glUniformMatrix4fv(projTransLocation, 1, false, matrix.val, 0);
                    int opacityLocation = mainShader.fetchUniformLocation("u_opacity", true);
                    GLES20.glUniform1f(opacityLocation, opacity);
                    overlayBatch.draw(pointCloud.renderTarget.getColorBufferTexture(),
                            -Gdx.graphics.getWidth() / 2, -Gdx.graphics.getHeight() / 2,
                            Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
                }
                // The batch's previous shader is put back so later users of overlayBatch do not
                // inherit mainShader.
                overlayBatch.setShader(prevShader);
            }
        }
        overlayBatch.enableBlending();
        overlayBatch.end();
        uiBatch.end();

        spriteBatch.begin();
        // Draw the UI frame buffer into the bounds, flipped on both texture axes
        Texture uiTexture = uiBatch.getColorBufferTexture();
        float drawX = bounds.left;
        float drawY = bounds.top;
        float drawWidth = bounds.width();
        // Rect.height() is bottom minus top. Taking the absolute value keeps the drawn height
        // positive whichever edge is larger.
        float drawHeight = Math.abs(bounds.height());
        int srcWidth = Gdx.graphics.getWidth();
        int srcHeight = Gdx.graphics.getHeight();
        spriteBatch.draw(uiTexture, drawX, drawY, drawWidth, drawHeight, 0, 0, srcWidth, srcHeight, true, true);


        // Intensity labels for each point
        if (params.isDebugRawData) {
            for (int i = 0; i < points.size(); i++) {
                ParticleRenderer.Particle point = points.get(i);
                // Point positions are mirrored into bounds to match the flipped blit. For example,
                // with bounds left 0 and width 1080 on a 1080-wide screen, a point at x = 100 is
                // labelled at 1080 + 0 - 1 × 100 = 980.
                float x = bounds.width() + bounds.left - (float) bounds.width() / Gdx.graphics.getWidth() * point.x;
                float y = bounds.height() + bounds.top - (float) bounds.height() / Gdx.graphics.getHeight() * point.y;
                // The label is alpha scaled to a whole percent, truncated. An alpha of 0.505 shows
                // as "50".
                font.draw(spriteBatch, "" + ((int) (points.get(i).alpha * 100.0f)), x, y);
            }
        }

        spriteBatch.disableBlending();
        spriteBatch.end();

        // Reads the visibility flag declared outside this class.
        if (visible)
            targetOverlay.draw();
        if (radarView.visible){
            final SpriteBatch batch = radarView.batch;
            batch.begin();
            {
                Line line = radarView.guideLine;
                final float fromY = radarView.topY;
                // The line's x is sampled at the radar's top and bottom y. A NaN result means
                // there is no x at that y, and the arrow for that end is skipped.
                float fromX = line.xAtY(fromY);
                final float toY = radarView.bottomY;
                float toX = line.xAtY(toY);

                boolean connectedBottom = !Float.isNaN(toX);
                boolean connectedTop = !Float.isNaN(fromX);

                Sprite sprite = radarView.sprite;
                if (connectedBottom) {
                    batch.draw(
                            sprite,         // Sprite
                            toX - sprite.getWidth() / 2, // x
                            radarView.bottomY,
                            0, 0,  // Origin
                            sprite.getWidth(), sprite.getHeight(), // Size
                            1, 1, 0 // Scale, angle
                    );
                }

                // The top arrow is rotated 180 degrees about its center, so it points the other
                // way from the bottom arrow.
                if (connectedTop)
                    batch.draw(
                            sprite,         // Sprite
                            fromX - sprite.getWidth() / 2, // x
                            radarView.topY,
                            sprite.getWidth() / 2, sprite.getHeight() / 2,  // Origin
                            sprite.getWidth(), sprite.getHeight(), // Size
                            1, 1, 180 // Scale, angle
                    );

                // yAtX at the left and right edges places the side arrows. Each one is drawn only
                // when its y is positive and not NaN, rotated 90 on the left and 270 on the right.
                float wallLeft = line.yAtX(radarView.bounds.left);
                float wallRight = line.yAtX(radarView.bounds.right);

                if (wallLeft > 0 && !Float.isNaN(wallLeft))
                    batch.draw(
                            sprite,         // Sprite
                            radarView.bounds.left + sprite.getHeight(), // x
                            wallLeft - sprite.getWidth() / 2,
                            0, 0,  // Origin
                            sprite.getWidth(), sprite.getHeight(), // Size
                            1, 1, 90 // Scale, angle
                    );

                if (wallRight > 0 && !Float.isNaN(wallRight))
                    batch.draw(
                            sprite,         // Sprite
                            radarView.bounds.right - sprite.getHeight(), // x
                            wallRight + sprite.getWidth() / 2,
                            0, 0,  // Origin
                            sprite.getWidth(), sprite.getHeight(), // Size
                            1, 1, 270 // Scale, angle
                    );

            }
            batch.end();

            final ShapeRenderer shape = radarView.shapes;
            shape.begin(ShapeRenderer.ShapeType.Filled);
            // The dashed line spans the full bounds width and reaches indicatorHeight +
            // indicatorMargin beyond topY and bottomY.
            RectF radarRect = new RectF(radarView.bounds.left,
                    radarView.bottomY - radarView.indicatorHeight - radarView.indicatorMargin,
                    radarView.bounds.right,
                    radarView.topY + radarView.indicatorHeight + radarView.indicatorMargin);
            {
                Line line = radarView.guideLine;

                // Only want to draw radar bounds
                float fromX = line.xAtY(radarRect.bottom);
                float fromY = radarRect.bottom;

                float toX = line.xAtY(radarRect.top);
                float toY = radarRect.top;

                // When the line meets the rect's bottom left of x = 0, or never meets it, the
                // start moves to where the line crosses x = 0.
                if (fromX < 0 || Float.isNaN(fromX)) {
                    fromY = line.yAtX(0);
                    fromX = 0;
                }

                // Likewise, an end past the right edge, or a NaN end, is pulled back to where the
                // line crosses the right edge.
                if (toX > radarRect.right || Float.isNaN(toX)) {
                    toX = radarRect.right;
                    toY = line.yAtX(toX);
                }

                // For a line width of 100, each block is a 50-long dash, a gap of (100 - 50 - 10)
                // / 2 = 20, a 10-long dot, and then space until the next block starts 100 further
                // on.
                float blockLength = line.width;
                float indentationLength = blockLength / 2;
                float spaceLength = indentationLength / 5;
                float dx = toX - fromX;
                float dy = toY - fromY;

                // The number of blocks is the start-to-end distance divided by the block length,
                // rounded up. A 450-long span gives 5 blocks, so the last one can go past the end
                // point.
                int blocks = (int) Math.ceil((float) Math.sqrt(Math.pow(dy, 2) + Math.pow(dx, 2)) / blockLength);
                for (int index = 0; index < blocks; index++) {

                    float[] tempPoint = line.offsetPoint(fromX, fromY, indentationLength);

                    // The circles of radius height / 2 at each end of a rectLine of thickness
                    // height give every dash round caps.
                    shape.circle(fromX, fromY, line.height / 2);
                    shape.rectLine(fromX, fromY, tempPoint[0], tempPoint[1], line.height);
                    shape.circle(tempPoint[0], tempPoint[1], line.height / 2);

                    tempPoint = line.offsetPoint(tempPoint[0], tempPoint[1], (blockLength - indentationLength - spaceLength) / 2);

                    float[] gapPoint = line.offsetPoint(tempPoint[0], tempPoint[1], spaceLength);

                    shape.circle(tempPoint[0], tempPoint[1], line.height / 2);
                    shape.rectLine(tempPoint[0], tempPoint[1], gapPoint[0], gapPoint[1], line.height);
                    shape.circle(gapPoint[0], gapPoint[1], line.height / 2);

                    // The next block is measured from this block's start, not from the end of the
                    // dot, so the spacing stays exactly blockLength.
                    gapPoint = line.offsetPoint(fromX, fromY, blockLength);

                    fromX = gapPoint[0];
                    fromY = gapPoint[1];
                }
            }
            shape.end();
        }
    }

    @Override
    public void reset() {
        // The list is cleared and the renderer is given an empty list before clearScreen, so
        // nothing from the last scan can be drawn again.
        points.clear();
        pointCloud.drawParticles(new ArrayList<>());
        pointCloud.clearScreen();
    }

    @Override
    public final boolean onTouchEvent(final MotionEvent event) {
        // The work is posted to run on the rendering thread, and the event is reported as
        // consumed.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                Random random = new Random();
                float rand = Math.max(0.4f, random.nextFloat());
                for (int i = 0; i < 2; i++) {
                    float x;
                    float y;
                    do {
                        x = random.nextFloat() * 2 - 1;
                        y = random.nextFloat() * 2 - 1;
                    } while (y * y + x * x > 1);
                    float l = (float) Math.sqrt(y * y + x * x);
                }
            }
        });
        return true;
    }

    @Override
    public void onLayout(Rect changed, Rect bounds) {
        super.onLayout(changed, bounds);
        if (null != targetOverlay) {
            targetOverlay.bounds = bounds;
            targetOverlay.topY = bounds.top;
            targetOverlay.bottomY = bounds.bottom - targetOverlay.studSprite.getHeight();
        }
        if (null != radarView) {
            radarView.bounds = bounds;
        }
    }

    @Override
    public final void setContainer(TutorialSettings container) {
        settings = container;
        targetOverlay.settings = container;
    }


    @Override
    public void onScanResult(CarrierInfo in, Context context) {
        // in.rawResult must be a RawImageResult, otherwise the cast throws ClassCastException.
        processRawImage((RawImageResult) in.rawResult);
        // The raw image is processed before the targets, so points and overlay state for a result
        // are updated together.
        updateTargets(context, (List) in.targets);
    }

    @Override
    public final void setOpacity(float value) {
        // Values are clamped to [0, 1], for example 1.3 becomes 1 and -0.2 becomes 0. NaN fails
        // both tests and is stored as is.
        if (value > 1) {
            opacity = 1;
        } else if (value < 0) {
            opacity = 0;
        } else {
            opacity = value;
        }
    }

    @Override
    public final void processRawImage(RawImageResult rawImage) {

        // Results are ignored unless the view is PLAYING, and then points keep their previous
        // contents.
        if (state == ViewState.PLAYING) {

            // A zero dimension returns before any division, and it leaves the old points in place.
            if (rawImage.getWidth() == 0 || rawImage.getHeight() == 0) {
                return;
            }

            points.clear();

            int Y = rawImage.getHeight();
            int X = rawImage.getWidth();
            float pointDist = params.pointDist;
            float pointDropPercentage = params.pointDropPercentage;
            // Grid spacing uses integer division. On a 1080x1920 screen with a 20x40 image and
            // pointDist 0.8, dY = 48, dX = (int) 43.2 = 43, and dXOffset = (54 - 43) × 20 / 2 =
            // 110, which centers the narrower grid horizontally. A dimension larger than the
            // screen gives a spacing of 0.
            int dY = Gdx.graphics.getHeight() / Y;
            int dX = (int) (pointDist * Gdx.graphics.getWidth() / X);
            // The point size scales with the larger spacing. In the example above it is pointSize
            // × 48.
            float pointSize = params.pointSize * Math.max(dX, dY);
            int dXOffset = (Gdx.graphics.getWidth() / X - dX) * X / 2;
            for (int i = 0; i < X; i++) {
                for (int j = 0; j < Y; j++) {
                    int alpha = rawImage.getAt(i, j);
                    // Values at or below this cutoff become 0. For example, pointDropPercentage 10
                    // gives 25.5, so a value of 25 is dropped and 26 is kept.
                    float magnitude = 255 * pointDropPercentage / 100;
                    if (alpha <= magnitude) {
                        alpha = 0;
                    }

                    // Cell centers are at half a spacing. With dX 43 and dXOffset 110, column 0
                    // sits at 21 + 110 = 131.
                    int x = i * dX + dX / 2 + dXOffset;
                    int y = j * dY + dY / 2;
                    // Each point is moved by a random offset. A point is sampled in the unit disk
                    // by rejection, its direction is kept, and it is moved (1 - r²) × 40 pixels,
                    // so r = 0.5 moves it 30 pixels and points near the rim barely move.
                    if (params.enableRawDataRand) {
                        int MAX_POINTS = 1;
                        Random random = new Random();
                        for (int k = 0; k < MAX_POINTS; k++) {
                            float xRand;
                            float yRand;
                            do {
                                xRand = random.nextFloat() * 2 - 1;
                                yRand = random.nextFloat() * 2 - 1;
                            } while (yRand * yRand + xRand * xRand > 1);
                            float l = (float) Math.sqrt(yRand * yRand + xRand * xRand);
                            float falloff = 1 - (yRand * yRand + xRand * xRand);
                            float rand = 40;
                            // Dividing by 256 maps a value of 255 to about 0.996, so alpha stays
                            // below 1.
                            points.add(new ParticleRenderer.Particle(xRand / l * falloff * rand + x, yRand / l * falloff * rand + y, pointSize, ((float) alpha) / 256.0f));
                        }
                    } else {
                        points.add(new ParticleRenderer.Particle(x, y, pointSize, ((float) alpha) / 256.0f));
                    }

                    // Interpolation adds midpoints between cells. With it, a 20x40 image yields
                    // 800 + 760 + 780 + 741 = 3081 points, not 800. The last column has no right
                    // neighbour and the last row has no down neighbour, so their midpoints are
                    // skipped.
                    if (params.enableInterpolation) {
                        if (i != X - 1) {

                            // Right
                            alpha = rawImage.getAt(i, j);
                            int alpha2 = rawImage.getAt(i + 1, j);
                            int avg = (alpha2 + alpha) / 2;
                            if (avg <= magnitude) {
                                avg = 0;
                            }

                            // This is halfway between the centers of columns i and i + 1. With dX
                            // 43 and offset 110, the point lies between 131 and 174, at 153.
                            x = dX * (i + 1) + dXOffset;
                            y = j * dY + dY / 2;
                            if (params.enableRawDataRand) {
                                Random random = new Random();
                                int MAX_POINTS = 1;
                                for (int k = 0; k < MAX_POINTS; k++) {
                                    float xRand;
                                    float yRand;

                                    do {
                                        xRand = random.nextFloat() * 2 - 1;
                                        yRand = random.nextFloat() * 2 - 1;
                                    } while (yRand * yRand + xRand * xRand > 1);

                                    float l = (float) Math.sqrt(yRand * yRand + xRand * xRand);

                                    float falloff = 1 - (yRand * yRand + xRand * xRand);

                                    float rand = 40;
                                    points.add(new ParticleRenderer.Particle(xRand / l * falloff * rand + x, yRand / l * falloff * rand + y, pointSize, ((float) avg) / 256.0f));
                                }
                            } else {
                                points.add(new ParticleRenderer.Particle(x, y, pointSize, ((float) avg) / 256.0f));
                            }
                        }
                        if (j != Y - 1) {

                            //Down
                            alpha = rawImage.getAt(i, j);
                            int alpha2 = rawImage.getAt(i, j + 1);
                            int avg = (alpha2 + alpha) / 2;
                            if (avg <= magnitude) {
                                avg = 0;
                            }

                            x = i * dX + dX / 2 + dXOffset;
                            // This is halfway between the centers of rows j and j + 1, at the row
                            // boundary.
                            y = dY * (j + 1);
                            if (params.enableRawDataRand) {
                                Random random = new Random();
                                int MAX_POINTS = 1;
                                for (int k = 0; k < MAX_POINTS; k++) {
                                    float xRand;
                                    float yRand;
                                    do {
                                        xRand = random.nextFloat() * 2 - 1;
                                        yRand = random.nextFloat() * 2 - 1;
                                    } while (yRand * yRand + xRand * xRand > 1);
                                    float l = (float) Math.sqrt(yRand * yRand + xRand * xRand);
                                    float falloff = 1 - (yRand * yRand + xRand * xRand);
                                    float rand = 40;
                                    points.add(new ParticleRenderer.Particle(xRand / l * falloff * rand + x, yRand / l * falloff * rand + y, pointSize, ((float) avg) / 256.0f));
                                }
                            } else {
                                points.add(new ParticleRenderer.Particle(x, y, pointSize, ((float) avg) / 256.0f));
                            }
                        }
                        if (i != X - 1 && j != Y - 1) {

                            // Diagonal
                            alpha = rawImage.getAt(i, j);
                            int alpha2 = rawImage.getAt(i, j + 1);
                            int alpha3 = rawImage.getAt(i + 1, j);
                            int alpha4 = rawImage.getAt(i + 1, j + 1);
                            // The mean of the four corner values, truncated by integer division,
                            // placed at the shared corner of the cells.
                            int avg = (alpha4 + (alpha3 + (alpha2 + alpha))) / 4;
                            if (avg <= magnitude) {
                                avg = 0;
                            }
                            x = dX * (i + 1) + dXOffset;
                            y = dY * (j + 1);
                            if (params.enableRawDataRand) {
                                Random random = new Random();
                                int MAX_POINTS = 1;
                                for (int k = 0; k < MAX_POINTS; k++) {
                                    float xRand;
                                    float yRand;
                                    do {
                                        xRand = random.nextFloat() * 2 - 1;
                                        yRand = random.nextFloat() * 2 - 1;
                                    } while (yRand * yRand + xRand * xRand > 1);
                                    float l = (float) Math.sqrt(yRand * yRand + xRand * xRand);
                                    float falloff = 1 - (yRand * yRand + xRand * xRand);
                                    float rand = 40;
                                    points.add(new ParticleRenderer.Particle(xRand / l * falloff * rand + x, yRand / l * falloff * rand + y, pointSize, ((float) avg) / 256.0f));
                                }
                            } else {
                                points.add(new ParticleRenderer.Particle(x, y, pointSize, ((float) avg) / 256.0f));
                            }
                        }
                    }
                }
            }
            // Asks for a new frame so draw picks up the rebuilt points even when rendering is not
            // continuous.
            Gdx.graphics.requestRendering();
        }
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public void updateTargets(Context context, List targetRequests) {
        targetOverlay.studVisible = false;
        radarView.visible = false;
        if (state != ViewState.PLAYING) return;
        if (null != targetRequests) {
            // Each target overwrites radarView.visible and the guide line, so only the last target
            // in the list decides what the guide shows.
            for (TargetRequest targetRequest : (List<TargetRequest>) targetRequests) {
                targetOverlay.updateTarget(targetRequest.target, active);
                InwallImagingTarget target = targetRequest.target;
                // The guide line is only shown for targets of type 1
                radarView.visible = target != null && target.getType() == 1;
                if (radarView.visible) {
                    DisplayMetrics metrics = ((GdxActivityAdapter) Gdx.app).getContext().getResources().getDisplayMetrics();
                    // The target's centimetre offsets are converted to pixels using the display's
                    // x and y densities.
                    double xAbsoluteDistance = DimensionsUtils.cmToPixels(target.getxPosCm(), metrics.xdpi);
                    double yAbsoluteDistance = DimensionsUtils.cmToPixels(target.getyPosCm(), metrics.ydpi);
                    // The offsets are measured from the screen center, with the y offset
                    // subtracted.
                    radarView.centerX = (float) (Gdx.graphics.getWidth() / 2.0f + xAbsoluteDistance);
                    radarView.centerY = (float) (Gdx.graphics.getHeight() / 2.0f - yAbsoluteDistance);
                    // The angle is rounded, negated and shifted by 90, then reduced with %, which
                    // keeps the sign. 30 gives 60, and 120 gives -30.
                    double radAngle = (-Math.round(target.getAngleDeg()) + 90.0) % 360.0;
                    radarView.guideLine = new TargetCenterOverlay.Line(radarView.centerX, radarView.centerY,
                            radAngle, radarView.sectionLength, radarView.pipeWidth);
                }
            }
        }
    }

}
