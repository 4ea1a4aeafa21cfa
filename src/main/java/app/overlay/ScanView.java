package app.overlay;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import app.carrier.CarrierInfo;
import app.collections.StringCache;
import app.collections.ViewFinder;
import app.overlay.TargetCenterOverlay.Line;
import app.render.ParticleRenderer;
import app.scanner.TargetRequest;
import app.settings.prefs.TutorialSettings;

import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.math.Matrix4;
import com.ixlanor.ai.sdk.cyteria.scan.rawdata.RawImageResult;
import com.ixlanor.ai.sdk.cyteria.scan.targets.InwallImagingTarget;

import core.system.FileHandle;

import graphics.gl.FrameBuffer;
import graphics.gl.GlProgram;
import graphics.gl.ShapeRenderer;
import graphics.model.Color;
import graphics.model.GlVertexBuffer;
import graphics.model.Texture;
import graphics.model.VertexAttribute;

import settings.parse.BitmapFont;
import settings.parse.Sprite;
import settings.parse.SpriteBatch;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Draws the scan image as a particle cloud with stud and guide-line overlays over a background,
 * all inside bounds.
 */
public class ScanView extends BaseScreen {

    public SpriteBatch spriteBatch;

    public TargetCenterOverlay radarView;
    public StudCenterOverlay targetOverlay;

    public SpriteBatch overlayBatch;
    public GlProgram mainShader;
    public FrameBuffer uiBatch;

    public float opacity;
    public BitmapFont font;
    public Texture backgroundTexture;
    public boolean active;

    // Rendering
    public ArrayList<ParticleRenderer.Particle> points;
    public ParticleRenderer pointCloud;
    public GlProgram gradientShader;


    public ScanView() {
    }

    @Override
    public void releaseResources() {
        // Disposes the GL objects built in createResources. draw needs createResources to run
        // again before it can be used.
        spriteBatch.dispose();
        overlayBatch.dispose();
        ParticleRenderer renderer = pointCloud;
        renderer.shader.dispose();
        renderer.frameBuffer.dispose();
        renderer.mesh.dispose();
        renderer.particles.clear();
        mainShader.dispose();
        gradientShader.dispose();
        points.clear();
        uiBatch.dispose();
        font.dispose();
        backgroundTexture.dispose();
        radarView.texture.dispose();
        radarView.shapes.dispose();
        targetOverlay.texture.dispose();
        targetOverlay.batch.dispose();
    }

    @Override
    public void createResources() {
        super.createResources();

        opacity = 1;
        spriteBatch = new SpriteBatch();
        overlayBatch = new SpriteBatch();
        points = new ArrayList<>();
        uiBatch = new FrameBuffer(ViewFinder.screen.width, ViewFinder.screen.height);

        FileHandle fontFile = ViewFinder.files.internal("fonts/Roboto.TTF");
        FreeTypeFontGenerator fontGenerator = new FreeTypeFontGenerator(fontFile);
        FreeTypeFontGenerator.FreeTypeFontParameter fontParameters = new FreeTypeFontGenerator.FreeTypeFontParameter();
        // Font size follows screen width using integer division, so a width of 1080 gives 21.
        fontParameters.size = ViewFinder.screen.width / 50;
        fontParameters.color = Color.TEXT;
        fontParameters.j = true;

        font = fontGenerator.generateFont(fontParameters);
        fontGenerator.dispose();

        String vertexShader = ViewFinder.files.internal("main_vertex.glsl").readString();
        String fragmentShader = ViewFinder.files.internal("main_fragment.glsl").readString();
        mainShader = new GlProgram(vertexShader, fragmentShader);

        vertexShader = ViewFinder.files.internal("main_vertex.glsl").readString();
        fragmentShader = ViewFinder.files.internal("main_gradient_fragment.glsl").readString();
        gradientShader = new GlProgram(vertexShader, fragmentShader);

        // Two triangles covering clip space from −1 to 1, each vertex as x, y, z, w with w = 1.
        float[] vertices = {
                -1, -1, 0, 1,
                1, -1, 0, 1,
                -1, 1, 0, 1,
                -1, 1, 0, 1,
                1, -1, 0, 1,
                1, 1, 0, 1
        };

        // GLES20 client-side vertex arrays must be direct buffers in native byte order. 768 bytes
        // hold 192 floats, of which only the first 24 are filled.
        FloatBuffer verticesBuffer = ByteBuffer.allocateDirect(768)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        verticesBuffer.put(vertices, 0, 24);
        ((Buffer) verticesBuffer).position(0);

        // Attribute locations are cached per program; -2 marks a location not looked up yet
        GlProgram shader = mainShader;
        shader.checkManaged();
        StringCache<String> attributes = shader.attributes;
        int location = attributes.get(-2, "a_position");
        if (location == -2) {
            location = GLES20.glGetAttribLocation(shader.handle, "a_position");
            attributes.put(location, "a_position");
        }
        // −1 means the program has no active attribute by that name. It is cached as well, so the
        // lookup is not repeated, and the pointer call is skipped.
        if (location != -1) {
            // Each vertex is 4 floats, giving a stride of 16 bytes.
            GLES20.glVertexAttribPointer(location, 4, 5126, false, 4 * Float.BYTES, verticesBuffer);
        }

        shader = gradientShader;
        shader.checkManaged();
        attributes = shader.attributes;
        location = attributes.get(-2, "a_position");
        if (location == -2) {
            location = GLES20.glGetAttribLocation(shader.handle, "a_position");
            attributes.put(location, "a_position");
        }
        if (location != -1) {
            GLES20.glVertexAttribPointer(location, 4, 5126, false, 4 * Float.BYTES, verticesBuffer);
        }

        int screenWidth = ViewFinder.screen.width;
        int screenHeight = ViewFinder.screen.height;
        ParticleRenderer renderer = new ParticleRenderer();
        renderer.width = screenWidth;
        renderer.height = screenHeight;
        String particleVertexShader = ViewFinder.files.internal("height_vertex.glsl").readString();
        String particleFragmentShader = ViewFinder.files.internal("height_fragment.glsl").readString();
        renderer.shader = new GlProgram(particleVertexShader, particleFragmentShader);
        renderer.frameBuffer = new FrameBuffer(screenWidth, screenHeight);
        renderer.particleCount = 0;
        // Two 4-component attributes make 8 floats per vertex, so 6000 vertices need the 48000
        // floats set below.
        GlVertexBuffer mesh = renderer.mesh = new GlVertexBuffer(6000, new VertexAttribute[]{
                new VertexAttribute(1, 4, 0, "a_position"),
                new VertexAttribute(32, 4, 0, "intensity")
        });
        float[] meshVertices = new float[48000];
        mesh.vertexData.setVertices(meshVertices, 48000);
        renderer.particles = new ArrayList<>();
        renderer.clearScreen();
        pointCloud = renderer;

        backgroundTexture = new Texture("scanner_bg.png");

        // settings and initialBounds come from the base screen.
        targetOverlay = new StudCenterOverlay(settings, initialBounds);
        this.radarView = new TargetCenterOverlay(initialBounds);
    }

    @Override
    public final void update() {
    }

    @Override
    public void draw() {
        // Particles are rendered into their own frame buffer first. That buffer is later drawn as
        // one texture.
        if (points != null) {
            pointCloud.drawParticles(points);
        }

        super.draw();

        spriteBatch.begin();
        // Blending was left disabled at the end of the previous frame, so it is turned back on
        // before drawing the background.
        if (spriteBatch.blendingDisabled) {
            spriteBatch.flush();
            spriteBatch.blendingDisabled = false;
        }
        spriteBatch.draw(backgroundTexture, 0, 0, ViewFinder.screen.width, ViewFinder.screen.height);
        spriteBatch.end();

        uiBatch.begin();
        // Only the alpha channel is cleared to 0. The RGB already in the frame buffer is kept.
        GLES20.glColorMask(false, false, false, true);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glColorMask(true, true, true, true);

        overlayBatch.begin();
        // The particle texture is drawn with blending off, so it replaces the destination pixels
        // instead of mixing with them.
        if (!overlayBatch.blendingDisabled) {
            overlayBatch.flush();
            overlayBatch.blendingDisabled = true;
        }
        {
            if (points != null) {
                GlProgram prevShader = overlayBatch.customShader;
                if (null == prevShader) {
                    prevShader = overlayBatch.shader;
                }
                {
                    overlayBatch.setShader(mainShader);
                    Matrix4 matrix = new Matrix4();
                    int projTransLocation = mainShader.fetchUniformLocation("u_projTrans", true);
                    mainShader.checkManaged();
                    GLES20.glUniformMatrix4fv(projTransLocation, 1, false, matrix.val, 0);
                    mainShader.checkManaged();
                    int opacityLocation = mainShader.fetchUniformLocation("u_opacity", true);
                    GLES20.glUniform1f(opacityLocation, opacity);
                    overlayBatch.draw((Texture) pointCloud.frameBuffer.textureAttachments.first(),
                            -ViewFinder.screen.width / 2, -ViewFinder.screen.height / 2,
                            ViewFinder.screen.width, ViewFinder.screen.height);
                }
                // Restores whichever shader was active before, including the default one when no
                // custom shader was set.
                overlayBatch.setShader(prevShader);
            }
        }
        // Blending is turned back on so overlayBatch starts each frame in the same state.
        if (overlayBatch.blendingDisabled) {
            overlayBatch.flush();
            overlayBatch.blendingDisabled = false;
        }
        overlayBatch.end();
        uiBatch.end();

        spriteBatch.begin();
        // Draw the UI frame buffer into the bounds, flipped on both texture axes
        Texture uiTexture = (Texture) uiBatch.textureAttachments.first();
        float drawX = bounds.left;
        float drawY = bounds.top;
        float drawWidth = bounds.width();
        // Math.abs keeps the height positive even when top lies below bottom.
        float drawHeight = Math.abs(bounds.height());
        int srcWidth = ViewFinder.screen.width;
        int srcHeight = ViewFinder.screen.height;
        if (!spriteBatch.drawing) {
            throw new IllegalStateException("SpriteBatch.begin must be called before draw.");
        }
        Texture lastTexture = spriteBatch.lastTexture;
        float[] vertices = spriteBatch.vertices;
        if (uiTexture != lastTexture) {
            spriteBatch.switchTexture(uiTexture);
        } else if (spriteBatch.idx == vertices.length) {
            spriteBatch.flush();
        }
        // With a screen-sized texture, u2 = v = 1 and u = v2 = 0. The corner at (drawX, drawY)
        // therefore samples (1, 0) and the opposite corner samples (0, 1).
        float srcOrigin = 0;
        float u = srcOrigin * spriteBatch.invTexWidth;
        float v = srcHeight * spriteBatch.invTexHeight;
        float u2 = srcWidth * spriteBatch.invTexWidth;
        float v2 = srcOrigin * spriteBatch.invTexHeight;
        float drawX2 = drawWidth + drawX;
        float drawY2 = drawHeight + drawY;
        int idx = spriteBatch.idx;
        // Four vertices × (x, y, packed colour, u, v) = 20 floats.
        vertices[idx] = drawX;
        vertices[idx + 1] = drawY;
        float color = spriteBatch.colorPacked;
        vertices[idx + 2] = color;
        vertices[idx + 3] = u2;
        vertices[idx + 4] = v2;
        vertices[idx + 5] = drawX;
        vertices[idx + 6] = drawY2;
        vertices[idx + 7] = color;
        vertices[idx + 8] = u2;
        vertices[idx + 9] = v;
        vertices[idx + 10] = drawX2;
        vertices[idx + 11] = drawY2;
        vertices[idx + 12] = color;
        vertices[idx + 13] = u;
        vertices[idx + 14] = v;
        vertices[idx + 15] = drawX2;
        vertices[idx + 16] = drawY;
        vertices[idx + 17] = color;
        vertices[idx + 18] = u;
        vertices[idx + 19] = v2;
        spriteBatch.idx = idx + 20;


        // Intensity labels for each point
        if (params.isDebugRawData) {
            for (int i = 0; i < points.size(); i++) {
                ParticleRenderer.Particle point = points.get(i);
                // Maps particle screen coordinates into bounds mirrored on both axes, matching the
                // flipped texture. point.x = 0 lands on the right edge.
                float x = bounds.width() + bounds.left - (float) bounds.width() / ViewFinder.screen.width * point.x;
                float y = bounds.height() + bounds.top - (float) bounds.height() / ViewFinder.screen.height * point.y;
                // Label is alpha·100 truncated, so 0.5 shows "50".
                font.draw(spriteBatch, "" + ((int) (points.get(i).alpha * 100.0f)), x, y);
            }
        }

        // spriteBatch ends the frame with blending disabled. The next frame's first begin depends
        // on this.
        if (!spriteBatch.blendingDisabled) {
            spriteBatch.flush();
            spriteBatch.blendingDisabled = true;
        }
        spriteBatch.end();

        if (visible)
            targetOverlay.draw();
        if (radarView.visible){
            final SpriteBatch batch = radarView.batch;
            batch.begin();
            {
                Line line = radarView.guideLine;
                final float fromY = radarView.topY;
                float fromX = line.xAtY(fromY);
                final float toY = radarView.bottomY;
                float toX = line.xAtY(toY);

                // A NaN x skips the marker at that edge.
                boolean connectedBottom = !Float.isNaN(toX);
                boolean connectedTop = !Float.isNaN(fromX);

                Sprite sprite = radarView.sprite;
                if (connectedBottom) {
                    batch.drawRotated(
                            sprite,         // Sprite
                            toX - sprite.width / 2, // x
                            radarView.bottomY,
                            0, 0,  // Origin
                            sprite.width, sprite.height, // Size
                            0 // Angle
                    );
                }

                if (connectedTop)
                    batch.drawRotated(
                            sprite,         // Sprite
                            fromX - sprite.width / 2, // x
                            radarView.topY,
                            sprite.width / 2, sprite.height / 2,  // Origin
                            sprite.width, sprite.height, // Size
                            180 // Angle
                    );

                float wallLeft = line.yAtX(radarView.bounds.left);
                float wallRight = line.yAtX(radarView.bounds.right);

                if (wallLeft > 0 && !Float.isNaN(wallLeft))
                    batch.drawRotated(
                            sprite,         // Sprite
                            radarView.bounds.left + sprite.height, // x
                            wallLeft - sprite.width / 2,
                            0, 0,  // Origin
                            sprite.width, sprite.height, // Size
                            90 // Angle
                    );

                if (wallRight > 0 && !Float.isNaN(wallRight))
                    batch.drawRotated(
                            sprite,         // Sprite
                            radarView.bounds.right - sprite.height, // x
                            wallRight + sprite.width / 2,
                            0, 0,  // Origin
                            sprite.width, sprite.height, // Size
                            270 // Angle
                    );

            }
            batch.end();

            final ShapeRenderer shape = radarView.shapes;
            shape.begin(3);
            shape.renderer.begin();
            shape.drawing = true;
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

                // Clips the start to x ≥ 0 and the end to the right edge so the dashes stay inside
                // the radar area.
                if (fromX < 0 || Float.isNaN(fromX)) {
                    fromY = line.yAtX(0);
                    fromX = 0;
                }

                if (toX > radarRect.right || Float.isNaN(toX)) {
                    toX = radarRect.right;
                    toY = line.yAtX(toX);
                }

                float blockLength = line.width;
                float indentationLength = blockLength / 2;
                // With blockLength 50: a 25 px dash, a 10 px gap, a 5 px dot, then 10 px to the
                // next block.
                float spaceLength = indentationLength / 5;
                float dx = toX - fromX;
                float dy = toY - fromY;

                // Blocks = ceil(length / blockLength), so the last block may run past the end. For
                // example, length 120 with blockLength 50 gives 3 blocks.
                int blocks = (int) Math.ceil((float) Math.sqrt(Math.pow(dy, 2) + Math.pow(dx, 2)) / blockLength);
                for (int index = 0; index < blocks; index++) {

                    float[] tempPoint = line.offsetPoint(fromX, fromY, indentationLength);

                    // Circles of radius height/2 round off both ends of each dash.
                    shape.circle(fromX, fromY, line.height / 2);
                    shape.rectLine(fromX, fromY, tempPoint[0], tempPoint[1], line.height);
                    shape.circle(tempPoint[0], tempPoint[1], line.height / 2);

                    tempPoint = line.offsetPoint(tempPoint[0], tempPoint[1], (blockLength - indentationLength - spaceLength) / 2);

                    float[] gapPoint = line.offsetPoint(tempPoint[0], tempPoint[1], spaceLength);

                    shape.circle(tempPoint[0], tempPoint[1], line.height / 2);
                    shape.rectLine(tempPoint[0], tempPoint[1], gapPoint[0], gapPoint[1], line.height);
                    shape.circle(gapPoint[0], gapPoint[1], line.height / 2);

                    // The next block starts one blockLength past the previous start, not at the
                    // end of the dot.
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
        points.clear();
        // Renders an empty list into the particle frame buffer, then clears the screen.
        pointCloud.drawParticles(new ArrayList<>());
        pointCloud.clearScreen();
    }

    @Override
    public final boolean onTouchEvent(final MotionEvent event) {
        ViewFinder.app.postRunnable(new Runnable() {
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
        // Layout can arrive before createResources has built the overlays.
        if (null != targetOverlay) {
            targetOverlay.bounds = bounds;
            targetOverlay.topY = bounds.top;
            // Keeps the stud sprite's full height inside the bounds.
            targetOverlay.bottomY = bounds.bottom - targetOverlay.studSprite.height;
        }
        if (null != radarView) {
            radarView.bounds = bounds;
        }
    }

    @Override
    public final void setContainer(TutorialSettings container) {
        settings = container;
        // No null check here, unlike onLayout, so createResources must have run first.
        targetOverlay.settings = container;
    }


    @Override
    public void onScanResult(CarrierInfo in, Context context) {
        // in.result must be a RawImageResult, otherwise the cast throws ClassCastException.
        processRawImage((RawImageResult) in.result);
        updateTargets(context, (List) in.targets);
    }

    @Override
    public final void setOpacity(float value) {
        // Clamps to [0, 1]. NaN fails both tests and is stored as is.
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

        // Frames that arrive outside PLAYING are ignored entirely.
        if (state == ViewState.PLAYING) {

            // Returns before clearing, so an empty image leaves the previous points on screen.
            if (rawImage.getWidth() == 0 || rawImage.getHeight() == 0) {
                return;
            }

            points.clear();

            int Y = rawImage.getHeight();
            int X = rawImage.getWidth();
            float pointDist = params.pointDist;
            float pointDropPercentage = params.pointDropPercentage;
            // Cell sizes use integer division. With a 1080×1920 screen, a 40×60 image and
            // pointDist 0.8: dY = 1920/60 = 32, dX = (int)(0.8·1080/40) = 21, pointSize =
            // params.pointSize·32.
            int dY = ViewFinder.screen.height / Y;
            int dX = (int) (pointDist * ViewFinder.screen.width / X);
            float pointSize = params.pointSize * Math.max(dX, dY);
            // Centres the narrower grid horizontally. In the example, (27 − 21)·40/2 = 120 px on
            // each side, because 40·21 = 840 and 1080 − 840 = 240.
            int dXOffset = (ViewFinder.screen.width / X - dX) * X / 2;
            for (int i = 0; i < X; i++) {
                for (int j = 0; j < Y; j++) {
                    int alpha = rawImage.getAt(i, j);
                    // Samples at or below pct% of 255 are zeroed but still added as particles. For
                    // example, pointDropPercentage 20 gives 51, so any value up to 51 becomes
                    // alpha 0.
                    float magnitude = 255 * pointDropPercentage / 100;
                    if (alpha <= magnitude) {
                        alpha = 0;
                    }

                    // With the example grid, sample (0,0) lands at x = 0 + 10 + 120 = 130 and y =
                    // 16, so each particle sits at the centre of its cell.
                    int x = i * dX + dX / 2 + dXOffset;
                    int y = j * dY + dY / 2;
                    if (params.enableRawDataRand) {
                        int MAX_POINTS = 1;
                        Random random = new Random();
                        for (int k = 0; k < MAX_POINTS; k++) {
                            float xRand;
                            float yRand;
                            // Rejection sampling keeps a point uniformly inside the unit disk.
                            // Dividing by l gives a unit direction, and (1 − r²)·40 sets the
                            // offset length to between 0 and 40 px.
                            do {
                                xRand = random.nextFloat() * 2 - 1;
                                yRand = random.nextFloat() * 2 - 1;
                            } while (yRand * yRand + xRand * xRand > 1);
                            float l = (float) Math.sqrt(yRand * yRand + xRand * xRand);
                            float falloff = 1 - (yRand * yRand + xRand * xRand);
                            float rand = 40;
                            // Alpha is divided by 256, so the largest byte value 255 maps to about
                            // 0.996, never exactly 1.
                            points.add(new ParticleRenderer.Particle(xRand / l * falloff * rand + x, yRand / l * falloff * rand + y, pointSize, ((float) alpha) / 256.0f));
                        }
                    } else {
                        points.add(new ParticleRenderer.Particle(x, y, pointSize, ((float) alpha) / 256.0f));
                    }

                    // Adds midpoints between neighbours. For an X×Y image the total is XY + (X−1)Y
                    // + X(Y−1) + (X−1)(Y−1) particles, which is 6 + 4 + 3 + 2 = 15 for a 3×2
                    // image.
                    if (params.enableInterpolation) {
                        if (i != X - 1) {

                            // Right
                            alpha = rawImage.getAt(i, j);
                            int alpha2 = rawImage.getAt(i + 1, j);
                            // Integer average truncates, so samples 100 and 51 give 75. The
                            // threshold is applied after averaging.
                            int avg = (alpha2 + alpha) / 2;
                            if (avg <= magnitude) {
                                avg = 0;
                            }

                            x = dX * (i + 1);
                            y = j * dY + dY / 2 + dXOffset;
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

                            x = i * dX + dX / 2;
                            y = dY * (j + 1) + dXOffset;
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
                            // Averages all four corners of the cell, for example (10+20+30+41)/4 =
                            // 25.
                            int avg = (alpha4 + (alpha3 + (alpha2 + alpha))) / 4;
                            if (avg <= magnitude) {
                                avg = 0;
                            }
                            x = dX * (i + 1);
                            y = dY * (j + 1) + dXOffset;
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
            // Requests a redraw only after points has been rebuilt completely.
            ViewFinder.screen.requestRender();
        }
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public void updateTargets(Context context, List targetRequests) {
        // Both overlays are hidden first, so a non-PLAYING state or a null list leaves them
        // hidden.
        targetOverlay.studVisible = false;
        radarView.visible = false;
        if (state != ViewState.PLAYING) return;
        if (null != targetRequests) {
            for (TargetRequest targetRequest : (List<TargetRequest>) targetRequests) {
                targetOverlay.updateTarget(targetRequest.target, active);
                InwallImagingTarget target = targetRequest.target;
                // The guide line is only shown for targets of type 1
                radarView.visible = target != null && target.getType() == 1;
                if (radarView.visible) {
                    DisplayMetrics metrics = ViewFinder.app.context.getResources().getDisplayMetrics();
                    double xAbsoluteDistance = ViewFinder.cmToPixels(target.getxPosCm(), metrics.xdpi);
                    double yAbsoluteDistance = ViewFinder.cmToPixels(target.getyPosCm(), metrics.ydpi);
                    // Origin is the screen centre. y is subtracted because screen y grows
                    // downward.
                    radarView.centerX = (float) (ViewFinder.screen.width / 2.0f + xAbsoluteDistance);
                    radarView.centerY = (float) (ViewFinder.screen.height / 2.0f - yAbsoluteDistance);
                    // Java % keeps the sign, so 30° gives 60 and 200° gives −110.
                    double radAngle = (-Math.round(target.getAngleDeg()) + 90.0) % 360.0;
                    radarView.guideLine = new TargetCenterOverlay.Line(radarView.centerX, radarView.centerY,
                            radAngle, radarView.sectionLength, radarView.pipeWidth);
                }
            }
        }
    }

}
