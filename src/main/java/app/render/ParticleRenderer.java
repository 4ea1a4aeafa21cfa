/*
 * Draws particles as additive quads into a frame buffer, using GLES20 with a mesh and shader from
 * the libGDX library. drawParticles packs up to 1000 particles into vertexData at six vertices
 * each and uploads them to vertexBuffer. It then clears renderTarget to opaque black and renders
 * with the u_viewport uniform set. vertexBuffer, renderTarget, program and the viewport size must
 * be set before the first call. particleCount counts the particles written and goes back to zero
 * after each draw.
 */
package app.render;

import android.opengl.GLES20;

import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

import java.nio.FloatBuffer;
import java.util.ArrayList;

import com.badlogic.gdx.graphics.Mesh;

public final class ParticleRenderer {
    /**
     * Centre in pixels, full edge length, and an alpha that is copied into all four colour values
     * of each vertex. y is flipped against viewportHeight when drawn.
     */
    public static final class Particle {
        public float x, y, size, alpha;

        public Particle() {
        }

        public Particle(float x, float y, float size, float alpha) {
            this.x = x;
            this.y = y;
            this.size = size;
            this.alpha = alpha;
        }
    }

    public ArrayList<Particle> particles;
    public FloatBuffer vertexData;
    public Mesh vertexBuffer;
    public int viewportHeight;
    public int viewportWidth;
    public FrameBuffer renderTarget;
    public int particleCount;
    public ShaderProgram program;

    public void drawParticles(ArrayList<Particle> particles) {
        if (particles == null || particles.isEmpty()) return;

        int limit = Math.min(particles.size(), 1000);
        int floatCount = particles.size() * 48; // 6 vertices * 8 floats per vertex

        // The buffer is reused only when its capacity matches exactly. Any other count allocates a
        // new heap buffer, which keeps array() below available.
        if (vertexData != null && vertexData.capacity() == floatCount) {
            vertexData.rewind();
        } else {
            vertexData = FloatBuffer.allocate(floatCount);
        }

        int index = 0;
        // A null entry is skipped but still uses up one of the limit slots, because index moves in
        // step with i.
        for (int i = 0; i < limit; i++) {
            Particle particle = particles.get(index);
            if (particle == null) {
                index++;
                continue;
            }

            float x = particle.x;
            // Flips y. Example: with viewportHeight 800, a particle at y 100 is placed at 700.
            float y = this.viewportHeight - particle.y;
            float halfSize = particle.size / 2.0f;
            float alpha = particle.alpha;

            // Each vertex holds the centre x and y, a corner offset, and four alpha values. The
            // six vertices form the two triangles (-h,-h),(h,-h),(-h,h) and (-h,h),(h,-h),(h,h);
            // for size 10 the offset h is 5.
            vertexData.put(x).put(y).put(-halfSize).put(-halfSize).put(alpha).put(alpha).put(alpha).put(alpha);
            vertexData.put(x).put(y).put(halfSize).put(-halfSize).put(alpha).put(alpha).put(alpha).put(alpha);
            vertexData.put(x).put(y).put(-halfSize).put(halfSize).put(alpha).put(alpha).put(alpha).put(alpha);
            vertexData.put(x).put(y).put(-halfSize).put(halfSize).put(alpha).put(alpha).put(alpha).put(alpha);
            vertexData.put(x).put(y).put(halfSize).put(-halfSize).put(alpha).put(alpha).put(alpha).put(alpha);
            vertexData.put(x).put(y).put(halfSize).put(halfSize).put(alpha).put(alpha).put(alpha).put(alpha);

            index++;
            this.particleCount++;
        }

        float[] data = vertexData.array();
        // Only the particles written are sent: the mesh holds 1000 of them.
        vertexBuffer.setVertices(data, 0, particleCount * 48);

        // The target is cleared even when nothing was written, which leaves it empty and black.
        clearScreen();

        if (particleCount > 0) {
            GLES20.glBlendFunc(1, 1); // GL_ONE, GL_ONE for additive blending

            GLES20.glClear(16384); // GL_COLOR_BUFFER_BIT
            renderTarget.begin();
            program.bind();

            GLES20.glEnable(GLES20.GL_BLEND);

            float viewportWidth = (float) this.viewportWidth;
            float viewportHeight = (float) this.viewportHeight;

            GLES20.glValidateProgram(program.getHandle());
            int viewportLocation = program.fetchUniformLocation("u_viewport", true);
            // u_viewport receives the viewport size in pixels. With true, fetchUniformLocation
            // throws if the shader lacks that uniform.
            GLES20.glUniform2f(viewportLocation, viewportWidth, viewportHeight);
            // Six vertices per particle, so 3 particles draw 18 vertices.
            vertexBuffer.render(program, 4, 0, particleCount * 6); // GL_TRIANGLES
            // Reset after drawing, so the next call counts from zero.
            particleCount = 0;

            renderTarget.end();
        }
    }

    /**
     * Sets the clear colour on every call, so a colour changed elsewhere does not leak into the
     * target.
     */
    public void clearScreen() {
        renderTarget.begin();

        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);

        GLES20.glClear(16384); // GL_COLOR_BUFFER_BIT
        renderTarget.end();
    }
}
