/*
 * Draws heat points into an offscreen RGBA frame buffer, whose colour texture getTexture hands to
 * other code. addPoints packs each point as six vertices of eight floats, uploads them into a
 * fixed-size mesh, clears the frame buffer to opaque black and draws with additive blending, so
 * overlapping points add their intensity. Because of that clear, each addPoints call leaves only
 * its own points in the image. Construction loads the shaders from internal files and needs a live
 * GL context; dispose releases the shader, frame buffer and mesh.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.gdx.model.heatmap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

public class HeatMapOffscreenRenderer {

    public static final String VARIABLE_ATTRIBUTE_POSITION = "a_position";
    public static final String VARIABLE_ATTRIBUTE_INTENSITY = "intensity";

    public static final String VARIABLE_UNIFORM_VIEWPORT = "u_viewport";
    public static final String VARIABLE_UNIFORM_SOURCE = "u_texture";

    /**
     * Two triangles form each point's square.
     */
    private static final int NUMBER_OF_VERTICES_PER_POINT = 6;
    /**
     * Four position floats (centre x, y and a corner offset dx, dy) plus the intensity repeated
     * four times.
     */
    private static final int SIZE_OF_VERTICE_ATTR = 8;
    /**
     * Limits the points drawn per addPoints call. The mesh holds 1000 * 6 = 6000 vertices, or
     * 48000 floats.
     */
    private static final int MAX_BATCH_NUM = 1000;
    private static final String LOG = "HeatMapOffscreenRenderer";

    private ShaderProgram shader;
    private FrameBuffer fbo;

    private int width;
    private int height;
    private ArrayList<HeatPoint> _points;
    private Mesh _mesh;
    /**
     * Reused when the capped point count matches the previous call; otherwise a new buffer is
     * allocated.
     */
    private FloatBuffer _buffer;
    private int bufferIndex;
    /**
     * Counts only the non-null points packed in the current call, and is reset to 0 after each
     * draw.
     */
    private int pointCount;

    /**
     * simple point object
     */
    public static class HeatPoint {
        float x, y;
        float intensity;
        float size;

        public HeatPoint() {
            // empty
        }

        /**
         * y is measured from the top and flipped in addPoints; size is the full side of the square
         * drawn.
         */
        public HeatPoint(float x, float y, float size, float intensity) {
            this.x = x;
            this.y = y;
            this.size = size;
            this.intensity = intensity;
        }

        public void setIntensity(float intensity) {
            this.intensity = intensity;
        }

        public void setSize(float size) {
            this.size = size;
        }

        public void setX(float x) {
            this.x = x;
        }

        public void setY(float y) {
            this.y = y;
        }

        public float getIntensity() {
            return intensity;
        }

        public float getSize() {
            return size;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }

    public HeatMapOffscreenRenderer(int w, int h) {
        width = w;
        height = h;

        String vertexShader = Gdx.files.internal("height_vertex.glsl").readString();
        String fragmentShader = Gdx.files.internal("height_fragment.glsl").readString();
        shader = new ShaderProgram(vertexShader, fragmentShader);
        fbo = new FrameBuffer(Pixmap.Format.RGBA8888, width, height, true);

        bufferIndex = 0;
        pointCount = 0;

        // The mesh is filled with zeros up front so later updateVertices calls write into its full
        // capacity.
        _mesh = new Mesh(false, MAX_BATCH_NUM * NUMBER_OF_VERTICES_PER_POINT, 0,
                new VertexAttribute(VertexAttributes.Usage.Position, 4, VARIABLE_ATTRIBUTE_POSITION),
                new VertexAttribute(VertexAttributes.Usage.Generic, 4, VARIABLE_ATTRIBUTE_INTENSITY));
        _mesh.setVertices(new float[MAX_BATCH_NUM * NUMBER_OF_VERTICES_PER_POINT * SIZE_OF_VERTICE_ATTR],0,MAX_BATCH_NUM * NUMBER_OF_VERTICES_PER_POINT * SIZE_OF_VERTICE_ATTR);

        _points = new ArrayList<>();
        // The texture starts out opaque black.
        clear();
    }

    /**
     * Changes only the height used for the y flip and the u_viewport uniform.
     */
    void resize(int w, int h) {
        width = w;
        height = h;
    }

    public void clear() {
        fbo.begin();
        // Alpha 1 makes the cleared background opaque black.
        Gdx.gl20.glClearColor(0, 0, 0, 1);
        Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);
        fbo.end();
    }

    private void addVertex(float x, float y,
                               float dx, float dy,
                               float intensity) {
        _mesh.updateVertices(bufferIndex, new float[] {
                x, y, dx, dy, intensity, intensity, intensity, intensity }, 0, 8);
        bufferIndex += SIZE_OF_VERTICE_ATTR;
    }

    public void addPoints(List<HeatPoint> points, boolean replace) {
        if(points == null || points.isEmpty()) {
            return;
        }

        float x, y, xx, yy;
        float intensitySingle;

        // 1500 points give size 1000 and bSize 1000 * 8 * 6 = 48000, exactly the mesh capacity.
        int size = Math.min(points.size() - 0, MAX_BATCH_NUM);
        // the buffer must not exceed the mesh capacity, so it is sized by the capped count
        int bSize = size * SIZE_OF_VERTICE_ATTR * 6;

        if(_buffer != null && _buffer.capacity() == bSize) {
            ((Buffer) _buffer).rewind();
        } else {
            _buffer = FloatBuffer.allocate(bSize);
        }

        int idx = 0;
        for (int i = 0; i < size; i++) {
            HeatPoint point = points.get(idx);

            // A null point writes nothing, so the points that follow stay packed together at the
            // start of the buffer.
            if (point != null) {
                x = point.getX();
                // With height 100, a point at y = 30 lands at y = 70.
                y = height - point.getY();
                // Corner offsets are (-h,-h), (h,-h), (-h,h) for one triangle and (-h,h), (h,-h),
                // (h,h) for the other, where h is half the size; size 8 gives h = 4.
                float halfSize = (point.getSize() / 2);
                xx = halfSize;
                yy = -halfSize;
                intensitySingle = point.getIntensity();

                // 6verts for 1pt
                _buffer.put(x).put(y).put(yy).put(yy).put(intensitySingle).put(intensitySingle).put(intensitySingle).put(intensitySingle);
                _buffer.put(x).put(y).put(xx).put(yy).put(intensitySingle).put(intensitySingle).put(intensitySingle).put(intensitySingle);
                _buffer.put(x).put(y).put(yy).put(xx).put(intensitySingle).put(intensitySingle).put(intensitySingle).put(intensitySingle);
                _buffer.put(x).put(y).put(yy).put(xx).put(intensitySingle).put(intensitySingle).put(intensitySingle).put(intensitySingle);
                _buffer.put(x).put(y).put(xx).put(yy).put(intensitySingle).put(intensitySingle).put(intensitySingle).put(intensitySingle);
                _buffer.put(x).put(y).put(xx).put(xx).put(intensitySingle).put(intensitySingle).put(intensitySingle).put(intensitySingle);
                pointCount++;
            }
            ++idx;
        }

        // The whole array goes up from offset 0, but only the first pointCount * 6 vertices are
        // drawn.
        _mesh.updateVertices(0, _buffer.array());

        clear();

        if(pointCount > 0) {
            // Additive blending: two overlapping points of intensity 0.3 add up to 0.6 where they
            // overlap, and RGBA8888 stores at most 1.
            Gdx.gl.glBlendFunc(GL20.GL_ONE, GL20.GL_ONE);
            // This clear runs before fbo.begin, so it acts on the framebuffer bound at that
            // moment, not on the heat map.
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            fbo.begin();
            shader.begin();
            Gdx.gl20.glEnable(GL20.GL_BLEND);
            shader.setUniformf(VARIABLE_UNIFORM_VIEWPORT, width, height);
            _mesh.render(shader, GL20.GL_TRIANGLES, 0, pointCount * NUMBER_OF_VERTICES_PER_POINT);
            // Both counters are reset for the next call. With no non-null points, nothing is drawn
            // and the frame buffer stays black.
            pointCount = 0;
            bufferIndex = 0;
            fbo.end();
            shader.end();
        }
    }

    public void dispose() {
        shader.dispose();
        fbo.dispose();
        _mesh.dispose();
        _points.clear();
    }

    /**
     * Each call returns the frame buffer's colour attachment; its contents change with every
     * addPoints.
     */
    public Texture getTexture() {
        return fbo.getColorBufferTexture();
    }

    public void clearPoints() {
        // addPoints returns at once for an empty list, so the frame buffer is blanked by clear().
        addPoints(new ArrayList<HeatPoint>(), true);
        clear();
    }
}
