/*
 * Turns each raw scan image into a list of heat points in screen pixels, then draws them as a
 * coloured heat map over a gradient inside the active area. setRawData sends each image to one of
 * two builders, picked by a debug flag. Each builder clears the shared point list, maps every raw
 * cell to a screen position and adds points, then asks libGDX to render. On each frame, render
 * passes the whole list to the offscreen heat-map holder. It then draws the gradient, paints the
 * holder's texture into a frame buffer with the jet shader, and copies that buffer, flipped, into
 * _activeAreaRect. create must run first, because every other method uses the batches, list,
 * buffers and shaders it builds.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.gdx.renderer;

import android.view.MotionEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.GdxActivityAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.ixlanor.ai.sdk.cyteria.scan.rawdata.RawImageResult;
import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.gdx.model.ParallaxLayer;
import com.cyteria.ixlanor.ai.plumbing.presentation.gdx.model.heatmap.HeatMapOffscreenRenderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Random;

public class RawDataRenderer extends BaseWallbotRenderer {
    private ParallaxLayer _bgGridLayer;
    private ParallaxLayer _gridLayer;
    private Texture _backgroundImage;
    private Texture _gridImage;
    private Texture _bgGridImage;
    /**
     * Summed by moveBackground at six times each offset it receives, and only while the state is
     * PLAYING.
     */
    private int _backgroundXoffset;
    private int _backgroundYoffset;
    private BitmapFont _font;

    /**
     * A separate batch, so that its shader can be swapped for the jet shader without touching the
     * shader of _spriteBatch.
     */
    protected SpriteBatch _hmSpriteBatch;
    protected SpriteBatch _spriteBatch;
    /**
     * Kept within 0..1 by setOpacity and set to 1 in create; renderHeatMap passes it to the jet
     * shader as u_opacity.
     */
    protected float _opacity;

    /**
     * Sized to the screen in initHeatMap, so the builders' pixel coordinates need no rescaling;
     * render sends it the point list on every frame.
     */
    private HeatMapOffscreenRenderer _heatMapTextureHolder;
    /**
     * Written by the setRawData builders, read by render for both drawing and debug labels, and
     * emptied by clear and dispose.
     */
    private ArrayList<HeatMapOffscreenRenderer.HeatPoint> _pointsList;
    private ShaderProgram _jetColorShader;
    private ShaderProgram _gradientColorShader;
    /**
     * A screen-sized RGBA8888 target with a depth buffer, into which the heat map is drawn before
     * being composited.
     */
    private FrameBuffer _fbo;
    /**
     * Hold the raw grid width and height of the last image that a newer builder accepted.
     */
    private int _sizeX;
    private int _sizeY;
    private Texture _bgGradient;


    @Override
    public void create() {
        super.create();

        // Starts fully opaque, until setOpacity is called.
        _opacity = 1f;
        _spriteBatch = new SpriteBatch();
        _hmSpriteBatch = new SpriteBatch();
        _pointsList = new ArrayList<>();
        // Built once, at the screen size at the time of create.
        _fbo = new FrameBuffer(Pixmap.Format.RGBA8888, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
        FreeTypeFontGenerator fontGenerator = new FreeTypeFontGenerator(Gdx.files.internal("fonts/Roboto.TTF"));
        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        // The integer division sets the font size to one fiftieth of the screen width, so a 1080
        // px wide screen gives 21.
        parameter.size = (int) (Gdx.graphics.getWidth() / 50);
        parameter.color = Color.BLACK;
        parameter.genMipMaps = true;

        _font = fontGenerator.generateFont(parameter);
        // The generated font keeps its own glyph texture, so the generator can be released as soon
        // as the font exists.
        fontGenerator.dispose();

        initBackground();
        initHeatMap();
        _bgGradient = new Texture("scanner_bg.png");
    }

    private void initBackground() {
        // The file name comes from an Android string resource, so Gdx.app must be a
        // GdxActivityAdapter; any other type makes this cast throw.
        String bgName = ((GdxActivityAdapter) Gdx.app)
                .getContext().getString(R.string.gdx_background_file);
        _backgroundImage = new Texture(bgName);
        String gridName = ((GdxActivityAdapter) Gdx.app)
                .getContext().getString(R.string.grid_image_name);
        // The resource holds the base name only, so the extension is appended here.
        _gridImage = new Texture(gridName + ".png");
        // A parallax ratio of 1,1 and a start of 0,0 make this layer scroll one to one with the
        // offsets given to renderBackgroundLayer.
        _gridLayer = new ParallaxLayer(new TextureRegion(_gridImage), new Vector2(1, 1), new Vector2(0, 0));

        String bgGridName = ((GdxActivityAdapter) Gdx.app)
                .getContext().getString(R.string.bg_grid_image_name);
        _bgGridImage = new Texture(bgGridName + ".png");
        _bgGridLayer = new ParallaxLayer(new TextureRegion(_bgGridImage), new Vector2(1, 1), new Vector2(0, 0));
    }

    private void initHeatMap() {
        // Both shader programs are built from the same vertex source; only their fragment shaders
        // differ.
        String vertexShader = Gdx.files.internal("main_vertex.glsl").readString();
        String jetFragmentShader = Gdx.files.internal("main_fragment.glsl").readString();
        _jetColorShader = new ShaderProgram(vertexShader, jetFragmentShader);

        String gradientVertexShader = Gdx.files.internal("main_vertex.glsl").readString();
        String gradientFragmentShader = Gdx.files.internal("main_gradient_fragment.glsl").readString();
        _gradientColorShader = new ShaderProgram(gradientVertexShader, gradientFragmentShader);

        // Two triangles that cover clip space from -1 to 1, as six vertices of four floats each:
        // x, y, z, and a w of 1.
        float vertices[] = {
                -1.0f, -1.0f, 0, 1,
                1.0f, -1.0f, 0, 1,
                -1.0f, 1.0f, 0, 1,
                -1.0f, 1.0f, 0, 1,
                1.0f, -1.0f, 0, 1,
                1.0f, 1.0f, 0, 1
        };

        // The buffer is direct and in native byte order, which is what GL needs to read vertex
        // data straight from Java memory.
        FloatBuffer buff = ByteBuffer.allocateDirect(vertices.length
                * Float.SIZE).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buff.put(vertices, 0, vertices.length);
        // Rewinds the buffer after the put, so that GL reads from the first vertex and not from
        // the end of the data.
        buff.position(0);
        // Four floats per vertex with a stride of 16 bytes, which is 4 floats of 4 bytes each;
        // both shaders share the one buffer.
        _jetColorShader.setVertexAttribute("a_position", 4, GL20.GL_FLOAT, false,
                16, buff);
        _gradientColorShader.setVertexAttribute("a_position", 4, GL20.GL_FLOAT, false,
                16, buff);

        // Takes the screen size at creation time, matching the pixel grid that the builders map
        // raw cells onto.
        _heatMapTextureHolder = new HeatMapOffscreenRenderer(Gdx.graphics.getWidth(),
                Gdx.graphics.getHeight());
    }


    /**
     * Must be called between _hmSpriteBatch.begin and end. It installs the jet shader, sets its
     * uniforms, draws the holder's texture as one screen-sized quad whose corner is at minus half
     * the width and height, and then puts the earlier shader back.
     */
    private void renderHeatMap() {
        ShaderProgram oldShader = _hmSpriteBatch.getShader();
        _hmSpriteBatch.setShader(_jetColorShader);

        // The uniforms are set after setShader, so they go to the shader that is now bound to the
        // batch.
        _jetColorShader.setUniformMatrix("u_projTrans", new Matrix4());
        _jetColorShader.setUniformf("u_opacity", _opacity);

        _hmSpriteBatch.draw(_heatMapTextureHolder.getTexture(),
                -Gdx.graphics.getWidth() / 2, -Gdx.graphics.getHeight() / 2,
                Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        // setShader flushes pending sprites, so the heat quad is drawn with the jet shader before
        // the batch returns to its previous shader.
        _hmSpriteBatch.setShader(oldShader);
    }

    @Override
    public void resize(int width, int height) {
    }


    @Override
    public void render() {
        // The full list is sent again on every frame, so the holder's texture reflects whatever
        // the last builder or clear left in the list.
        if (_pointsList != null) {
            _heatMapTextureHolder.addPoints(_pointsList, true);
        }

        super.render();

        // The gradient is drawn first and fills the whole screen, so it lies under the heat map.
        _spriteBatch.begin();
        _spriteBatch.enableBlending();
        _spriteBatch.draw(_bgGradient,0,0,Gdx.graphics.getWidth(),Gdx.graphics.getHeight());
        _spriteBatch.end();

        // With the colour mask set to alpha only, this clear resets just the alpha channel of the
        // buffer. The mask must be restored before drawing, or the heat map would write alpha
        // alone.
        _fbo.begin();
        Gdx.gl20.glColorMask(false, false, false, true);
        Gdx.gl20.glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        Gdx.gl20.glColorMask(true, true, true, true);

        _hmSpriteBatch.begin();
        // With blending off, the heat texture overwrites the buffer instead of mixing with it.
        // Blending is switched back on before end, so the batch is left blending as it usually
        // does.
        _hmSpriteBatch.disableBlending();
        if (_pointsList != null) {
            renderHeatMap();
        }
        _hmSpriteBatch.enableBlending();
        _hmSpriteBatch.end();
        _fbo.end();

        _spriteBatch.begin();
        // Copies the whole screen-sized buffer into the active area, flipped in both x and y.
        // Math.abs keeps the drawn height positive if the rectangle reports a negative height.
        _spriteBatch.draw(_fbo.getColorBufferTexture(), _activeAreaRect.left,
                _activeAreaRect.top, _activeAreaRect.width(), Math.abs(_activeAreaRect.height()),
                0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true, true);

        // Each label shows the intensity times 100, truncated. Its position mirrors the point into
        // the active area. For example, with a screen 1080 wide and an area at left 0 and width
        // 540, a point at x 1080 is labelled at 0 and a point at x 0 at 540, which matches the
        // horizontal flip of the buffer.
        if (_debugSettings.isDebugRawData()) {
            for (int i = 0; i < _pointsList.size(); i++) {
                float xVal = _activeAreaRect.width() + _activeAreaRect.left - _pointsList.get(i).getX() * (((float) _activeAreaRect.width()) / Gdx.graphics.getWidth());
                float yVal = _activeAreaRect.height() + _activeAreaRect.top - _pointsList.get(i).getY() * (((float) _activeAreaRect.height()) / Gdx.graphics.getHeight());
                _font.draw(_spriteBatch, "" + (int) (_pointsList.get(i).getIntensity() * 100),
                        xVal, yVal);
            }
        }
        // Blending is turned off before end; the next frame turns it on again after begin.
        _spriteBatch.disableBlending();
        _spriteBatch.end();
    }

    /**
     * Tiles the layer's region over the whole screen, shifted by the scroll times the parallax
     * ratio, and must be called between _spriteBatch.begin and end. The modulo keeps the first
     * tile within one tile of the edge. For example, a 256 px region with scrollX 300 gives -300 %
     * 256 = -44, so columns fall at -44, 212, 468 and on until they pass the screen width. With
     * scrollX -100, the start becomes 100 - 256 = -156.
     */
    private void renderBackgroundLayer(ParallaxLayer layer, float scrollX, float scrollY) {
        float tempX = -scrollX * layer.parallaxRatio.x;
        tempX %= layer.region.getRegionWidth();

        // start one tile further left so a negative scroll leaves no gap at the edge
        if (scrollX < 0) {
            tempX -= layer.region.getRegionWidth();
        }

        // The do-while loops draw at least one column and one row, even when the first tile
        // already starts past the screen edge.
        do {
            // The row start is worked out again for each column, because the inner loop moves
            // tempY forward.
            float tempY = -scrollY * layer.parallaxRatio.y;
            tempY %= layer.region.getRegionHeight();

            if (scrollY < 0) {
                tempY -= layer.region.getRegionHeight();
            }

            do {
                _spriteBatch.draw(
                        layer.region,
                        layer.startPosition.x + tempX,
                        layer.startPosition.y + tempY,
                        layer.region.getRegionWidth(),
                        layer.region.getRegionHeight()
                );

                tempY += layer.region.getRegionHeight();
            } while (tempY < Gdx.graphics.getHeight());

            tempX += layer.region.getRegionWidth();
        } while (tempX < Gdx.graphics.getWidth());

    }


    @Override
    public void dispose() {
        // Releases every GL-backed object that create made; the point list is only emptied, since
        // it holds no GL resources.
        _backgroundImage.dispose();
        _gridImage.dispose();
        _spriteBatch.dispose();
        _hmSpriteBatch.dispose();
        _heatMapTextureHolder.dispose();
        _jetColorShader.dispose();
        _gradientColorShader.dispose();
        _pointsList.clear();
        _fbo.dispose();
        _bgGridImage.dispose();
        _font.dispose();
        _bgGradient.dispose();
    }

    /**
     * Rebuild the heat map points from the raw image.
     *
     * @param rawImage the new image
     */
    @Override
    public void setRawData(RawImageResult rawImage) {
        // The debug builder reads its spacing, size, threshold, jitter and interpolation from the
        // debug settings, while setRawDataNew uses fixed constants.
        if (_debugSettings.isEnableNewRawData()) {
            setRawDataNewDebug(rawImage);
        } else {
            setRawDataNew(rawImage);
        }
    }

    /**
     * Places the grid transposed. Screen height is split by the raw width and screen width by the
     * raw height, and rows are read bottom-up through height - 1 - y. Nothing happens unless the
     * state is PLAYING and the image is non-empty; in that case the previous points stay in place
     * and no render is requested.
     */
    private void setRawDataOld(RawImageResult rawImage) {

        if (_state != STATE.PLAYING) {
            return;
        }


        if (rawImage.getWidth() == 0 || rawImage.getHeight() == 0) {
            return;
        }


        _pointsList.clear();

        int width = rawImage.getWidth();
        int deltaY = Gdx.graphics.getHeight() / width;
        int height = rawImage.getHeight();
        int deltaX = Gdx.graphics.getWidth() / height;
        final float factor = 40f;
        int maxDelta = Math.max(deltaX, deltaY);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int intensity = rawImage.getAt(x, height - 1 - y);
                // The expression reduces to x * deltaX + deltaX / 2, the centre of column x.
                int xAlter = (height - 1 - (height - x - 1)) * deltaX + deltaX / 2;
                int yAlter = (width - 1 - y) * deltaY + deltaY / 2;

                // The loop samples a point in the square from -1 to 1 and rejects any that fall
                // outside the unit circle. The offset takes the direction of the sample, with
                // length 40 times (1 - r²). For example, a sample of (0.6, 0) gives randSq 0.36
                // and a shift of 25.6 px to the right. The break after the first accepted sample
                // means one point per cell.
                final Random randGen = new Random();
                int loop = 0;
                while (true) {
                    final float randX = randGen.nextFloat() * 2 - 1;
                    final float randY = randGen.nextFloat() * 2 - 1;

                    final float randSq = randX * randX + randY * randY;
                    if (randSq > 1) {
                        continue;
                    }

                    final float randMag = (float) Math.sqrt(randSq);
                    final float centerness = (1 - randSq);
                    HeatMapOffscreenRenderer.HeatPoint point = new HeatMapOffscreenRenderer.HeatPoint(
                            xAlter + randX / randMag * centerness * factor,
                            yAlter + randY / randMag * centerness * factor,
                            maxDelta * 2,
                            intensity / 256.f);
                    _pointsList.add(point);

                    loop++;
                    if (loop >= 1) {
                        break;
                    }
                }
            }
        }

        // Request render
        Gdx.graphics.requestRendering();
    }

    private void setRawDataNew(RawImageResult rawImage) {
        if (_state != STATE.PLAYING) {
            return;
        }


        if (rawImage.getWidth() == 0 || rawImage.getHeight() == 0) {
            return;
        }


        _pointsList.clear();

        // Both steps use integer division. For example, with a 1080×1920 screen and a 17×21 image,
        // deltaY is 1920/21 = 91 and deltaX is (int)(0.758·1080/17) = 48.
        int height = rawImage.getHeight();
        int deltaY = Gdx.graphics.getHeight() / height;
        int width = rawImage.getWidth();
        int deltaX = (int) (0.758f * Gdx.graphics.getWidth() / width);

        _sizeX = width;
        _sizeY = height;

        // With the example sizes above, the radius is 2.355 × 91 ≈ 214.3 px, shared by every point
        // of this image.
        float radius = 2.355f * Math.max(deltaX, deltaY);
        final float factor = 40f;
        // Centres the narrowed columns. Using the example, (1080/17 - 48) × 17 / 2 = (63 - 48) ×
        // 17 / 2 = 127, so the 17 columns of 48 px start at x 127.
        int xOffset = (((Gdx.graphics.getWidth() / width) - deltaX) * width) / 2;
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Unlike setRawDataOld, the raw grid is read without flipping and without
                // transposing.
                int intensity = rawImage.getAt(x, y);

                // Each point starts at the centre of its cell, before any jitter is applied.
                int xAlter = x * deltaX + deltaX / 2 + xOffset;
                int yAlter = y * deltaY + deltaY / 2;

                // The same rejection sampling as setRawDataOld, which adds exactly one jittered
                // point for each raw cell.
                final Random randGen = new Random();
                int loop = 0;
                while (true) {
                    final float randX = randGen.nextFloat() * 2 - 1;
                    final float randY = randGen.nextFloat() * 2 - 1;

                    final float randSq = randX * randX + randY * randY;
                    if (randSq > 1) {
                        continue;
                    }

                    final float randMag = (float) Math.sqrt(randSq);
                    final float centerness = (1 - randSq);
                    HeatMapOffscreenRenderer.HeatPoint point = new HeatMapOffscreenRenderer.HeatPoint(
                            xAlter + randX / randMag * centerness * factor,
                            yAlter + randY / randMag * centerness * factor,
                            radius,
                            intensity / 256.f);
                    _pointsList.add(point);

                    loop++;
                    if (loop >= 1) {
                        break;
                    }
                }
            }
        }

        // Request render
        Gdx.graphics.requestRendering();
    }


    private void setRawDataNewDebug(RawImageResult rawImage) {
        if (_state != STATE.PLAYING) {
            return;
        }

        if (rawImage.getWidth() == 0 || rawImage.getHeight() == 0) {
            return;
        }

        _pointsList.clear();

        final int height = rawImage.getHeight();
        final int width = rawImage.getWidth();

        _sizeX = width;
        _sizeY = height;

        // The settings are read once per image, so a change to them takes effect with the next raw
        // image.
        final float pointDist = _debugSettings.getPointDist();
        final float pointSize = _debugSettings.getPointSize();
        final float pointDrop = _debugSettings.getPointDropPercentage();
        final boolean enableRawDataRand = _debugSettings.getEnableRawDataRand();
        final boolean enableInterpolation = _debugSettings.isEnableInterpolation();

        int deltaY = Gdx.graphics.getHeight() / height;
        int deltaX = (int) (pointDist * Gdx.graphics.getWidth() / width);

        float radius = pointSize * Math.max(deltaX, deltaY);
        final float factor = 40f;
        int xOffset = (((Gdx.graphics.getWidth() / width) - deltaX) * width) / 2;
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int intensity = rawImage.getAt(x, y);

                // The threshold is pointDrop percent of 255. For example, a pointDrop of 10 gives
                // 25.5, so an intensity of 25 becomes 0 and 26 is kept. Cells at zero are still
                // added as points.
                final float relPointDrop =  (255.f * pointDrop / 100);
                if (intensity <= relPointDrop){
                    intensity = 0;
                }

                int xAlter = x * deltaX + deltaX / 2 + xOffset;
                int yAlter = y * deltaY + deltaY / 2;

                // With jitter on, each point is moved as in setRawDataNew; with jitter off, it
                // sits exactly at its cell centre.
                if (enableRawDataRand) {
                    final Random randGen = new Random();
                    int loop = 0;
                    while (true) {
                        final float randX = randGen.nextFloat() * 2 - 1;
                        final float randY = randGen.nextFloat() * 2 - 1;

                        final float randSq = randX * randX + randY * randY;
                        if (randSq > 1) {
                            continue;
                        }

                        final float randMag = (float) Math.sqrt(randSq);
                        final float centerness = (1 - randSq);
                        HeatMapOffscreenRenderer.HeatPoint point = new HeatMapOffscreenRenderer.HeatPoint(
                                xAlter + randX / randMag * centerness * factor,
                                yAlter + randY / randMag * centerness * factor,
                                radius,
                                intensity / 256.f);
                        _pointsList.add(point);

                        loop++;
                        if (loop >= 1) {
                            break;
                        }
                    }
                } else {
                    HeatMapOffscreenRenderer.HeatPoint point = new HeatMapOffscreenRenderer.HeatPoint(
                            xAlter,
                            yAlter,
                            radius,
                            intensity / 256.f);
                    _pointsList.add(point);
                }

                // Adds up to three extra points for each cell: one at the right edge of the cell,
                // averaging it with its right neighbour; one at the bottom edge, averaging it with
                // the cell below; and one at the corner, averaging all four. The last column and
                // the last row skip the neighbours they lack, so getAt is never called out of
                // range. A 17×21 grid gives 357 + 336 + 340 + 320 = 1353 points.
                if (enableInterpolation) {
                    if (x != width - 1) {
                        // Integer division truncates the average; for example, 3 and 4 give 3.
                        intensity = rawImage.getAt(x, y) +
                                rawImage.getAt(x + 1, y);
                        intensity /= 2;

                        if (intensity <= relPointDrop){
                            intensity = 0;
                        }

                        // deltaX with no halving puts this point on the boundary between column x
                        // and column x + 1.
                        xAlter = x * deltaX + deltaX + xOffset;
                        yAlter = y * deltaY + deltaY / 2;

                        if (enableRawDataRand) {
                            final Random randGen = new Random();
                            int loop = 0;
                            while (true) {
                                final float randX = randGen.nextFloat() * 2 - 1;
                                final float randY = randGen.nextFloat() * 2 - 1;

                                final float randSq = randX * randX + randY * randY;
                                if (randSq > 1) {
                                    continue;
                                }

                                final float randMag = (float) Math.sqrt(randSq);
                                final float centerness = (1 - randSq);
                                HeatMapOffscreenRenderer.HeatPoint point = new HeatMapOffscreenRenderer.HeatPoint(
                                        xAlter + randX / randMag * centerness * factor,
                                        yAlter + randY / randMag * centerness * factor,
                                        radius,
                                        intensity / 256.f);
                                _pointsList.add(point);

                                loop++;
                                if (loop >= 1) {
                                    break;
                                }
                            }
                        } else {
                            HeatMapOffscreenRenderer.HeatPoint point = new HeatMapOffscreenRenderer.HeatPoint(
                                    xAlter,
                                    yAlter,
                                    radius,
                                    intensity / 256.f);
                            _pointsList.add(point);
                        }
                    }

                    if (y != height - 1) {
                        intensity = rawImage.getAt(x, y) +
                                rawImage.getAt(x, y + 1);
                        intensity /= 2;

                        if (intensity <= relPointDrop) {
                            intensity = 0;
                        }

                        xAlter = x * deltaX + deltaX / 2 + xOffset;
                        yAlter = y * deltaY + deltaY;

                        if (enableRawDataRand) {
                            final Random randGen = new Random();
                            int loop = 0;
                            while (true) {
                                final float randX = randGen.nextFloat() * 2 - 1;
                                final float randY = randGen.nextFloat() * 2 - 1;

                                final float randSq = randX * randX + randY * randY;
                                if (randSq > 1) {
                                    continue;
                                }

                                final float randMag = (float) Math.sqrt(randSq);
                                final float centerness = (1 - randSq);
                                HeatMapOffscreenRenderer.HeatPoint point = new HeatMapOffscreenRenderer.HeatPoint(
                                        xAlter + randX / randMag * centerness * factor,
                                        yAlter + randY / randMag * centerness * factor,
                                        radius,
                                        intensity / 256.f);
                                _pointsList.add(point);

                                loop++;
                                if (loop >= 1) {
                                    break;
                                }
                            }
                        } else {
                            HeatMapOffscreenRenderer.HeatPoint point = new HeatMapOffscreenRenderer.HeatPoint(
                                    xAlter,
                                    yAlter,
                                    radius,
                                    intensity / 256.f);
                            _pointsList.add(point);
                        }
                    }

                    if (x != width - 1 && y != height - 1) {
                        // A four-cell integer average placed at the shared corner, and tested
                        // against the same threshold as every other point.
                        intensity = (rawImage.getAt(x, y) +
                                rawImage.getAt(x, y + 1) +
                                rawImage.getAt(x + 1, y) +
                                rawImage.getAt(x + 1, y + 1)) / 4;

                        if (intensity <= relPointDrop) {
                            intensity = 0;
                        }

                        xAlter = x * deltaX + deltaX + xOffset;
                        yAlter = y * deltaY + deltaY;

                        if (enableRawDataRand) {
                            final Random randGen = new Random();
                            int loop = 0;
                            while (true) {
                                final float randX = randGen.nextFloat() * 2 - 1;
                                final float randY = randGen.nextFloat() * 2 - 1;

                                final float randSq = randX * randX + randY * randY;
                                if (randSq > 1) {
                                    continue;
                                }

                                final float randMag = (float) Math.sqrt(randSq);
                                final float centerness = (1 - randSq);
                                HeatMapOffscreenRenderer.HeatPoint point = new HeatMapOffscreenRenderer.HeatPoint(
                                        xAlter + randX / randMag * centerness * factor,
                                        yAlter + randY / randMag * centerness * factor,
                                        radius,
                                        intensity / 256.f);
                                _pointsList.add(point);

                                loop++;
                                if (loop >= 1) {
                                    break;
                                }
                            }
                        } else {
                            HeatMapOffscreenRenderer.HeatPoint point = new HeatMapOffscreenRenderer.HeatPoint(
                                    xAlter,
                                    yAlter,
                                    radius,
                                    intensity / 256.f);
                            _pointsList.add(point);
                        }
                    }
                }
            }
        }

        // Request render
        Gdx.graphics.requestRendering();
    }

    /**
     * The work is posted to the libGDX render thread through postRunnable, and returning true
     * reports the touch as consumed.
     */
    @Override
    public boolean onTouch(final MotionEvent event) {

        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                final Random randGen = new Random();
                Math.max(.4f, randGen.nextFloat());

                // i goes up only when a sample falls inside the unit circle, so the loop ends
                // after two accepted samples.
                int i = 0;
                while (i < 2) {
                    final float randX = randGen.nextFloat() * 2 - 1;  // Between -1 and +1
                    final float randY = randGen.nextFloat() * 2 - 1;
                    final float randSq = randX * randX + randY * randY;
                    if (randSq > 1) {
                        // Ensure the value is inside a unit circle
                        continue;
                    }

                    Math.sqrt(randSq);
                    i++;
                }
            }
        });

        return true;
    }

    @Override
    public void moveBackground(double xOffset, double yOffset) {
        if (_state == STATE.PLAYING) {
            // The compound assignment truncates the scaled double into the int field; for example,
            // an offset of 0.3 adds (int)(0 + 1.8), which is 1, starting from zero.
            _backgroundXoffset += xOffset * 6;
            _backgroundYoffset += yOffset * 6;
        }
    }

    @Override
    public void clear() {
        // Both lists are emptied, so the next render sends an empty list to the holder.
        _pointsList.clear();
        _heatMapTextureHolder.clearPoints();
    }

    @Override
    public void setOpacity(float opacity) {
        // Clamps the value into 0..1, so 1.5 is stored as 1 and -0.2 as 0. A NaN fails both tests
        // and is stored unchanged.
        if (opacity > 1) {
            _opacity = 1;
        } else if (opacity < 0) {
            _opacity = 0;
        } else {
            _opacity = opacity;
        }

    }

    private void addMockData() {
        RawImageResult mockData = new RawImageResult();
        // Allocates 17 × 21 cells of 4 bytes, one int per cell.
        mockData.setData(ByteBuffer.allocate(17 * 21 * 4));
        mockData.setSizeX(17);
        mockData.setSizeY(21);
        mockData.setSizeZ(1);

        // The byte order is set before any write, so every putInt below uses native order.
        mockData.getData().order(ByteOrder.nativeOrder());
        for (int y = 0; y < 21; y++) {
            for (int x = 0; x < 17; x++) {
                // Each row holds the same ramp of x × 255 / 17, in integer math, running from 0 at
                // x 0 to 240 at x 16.
                mockData.getData().putInt(x * 255 / 17);
            }
        }

        // The rewind moves the buffer back to its start after the writes, so the data is read from
        // the first cell and not from the end.
        mockData.getData().rewind();
        setRawData(mockData);
    }
}
