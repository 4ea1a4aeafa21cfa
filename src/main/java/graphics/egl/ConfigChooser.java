/*
 * Picks an EGL config for a GLSurfaceView. It asks EGL for every config matching configSpec, then
 * scans them once, remembering the first match in each of three tiers, and returns the highest
 * tier found. Attribute reads go through one shared one-element buffer, so a single instance must
 * not be used from two threads at once.
 */
package graphics.egl;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public final class ConfigChooser implements GLSurfaceView.EGLConfigChooser {
    public final int[] valueBuffer = new int[1];
    public final int[] configSpec = {
            // at least 4 bits per color channel
            EGL10.EGL_RED_SIZE, 4,
            EGL10.EGL_GREEN_SIZE, 4,
            EGL10.EGL_BLUE_SIZE, 4,
            // OpenGL ES 2.0 renderable (EGL_OPENGL_ES2_BIT)
            EGL10.EGL_RENDERABLE_TYPE, 4,
            EGL10.EGL_NONE
    };

    /**
     * Returns 0 when the query fails, so a failed depth read fails the 16-bit test and a failed
     * color read matches no tier.
     */
    public final int getConfigAttrib(final EGL10 egl, final EGLDisplay display, final EGLConfig config, final int attribute) {
        return egl.eglGetConfigAttrib(display, config, attribute, valueBuffer) ? valueBuffer[0] : 0;
    }

    /**
     * Prefers a multisampled RGB888 config, then the first RGB888 config,
     * then the first RGB565 config; all need a depth buffer of at least 16 bits.
     */
    @Override
    public EGLConfig chooseConfig(final EGL10 egl, final EGLDisplay display) {
        EGLConfig found = null;
        EGLConfig multisampled = null;
        EGLConfig best = null;
        final int[] num_config = new int[1];
        // The first call passes a null array only to learn the match count; the second call fills
        // an array of exactly that size.
        egl.eglChooseConfig(display, configSpec, null, 0, num_config);
        final int numConfigs = num_config[0];
        if (numConfigs <= 0) {
            // Throws instead of returning null when nothing matches configSpec.
            throw new IllegalArgumentException("No configs match configSpec");
        }
        final EGLConfig[] configs = new EGLConfig[numConfigs];
        egl.eglChooseConfig(display, configSpec, configs, numConfigs, num_config);
        for (final EGLConfig config : configs) {
            final int d = getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE);
            final int stencil = getConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE);
            // Only the depth size filters here: configs with under 16 bits of depth, or whose
            // depth query failed and read as 0, are skipped.
            if ((d >= 16) && (stencil >= 0)) {
                final int r = getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE);
                final int g = getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE);
                final int b = getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE);
                final int a = getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE);
                // Keeps the first RGB565 config without alpha as the last fallback.
                if ((found == null) && (r == 5) && (g == 6) && (b == 5) && (a == 0)) {
                    found = config;
                }

                // Keeps the first RGB888 config without alpha as the next fallback.
                if ((best == null) && (r == 8) && (g == 8) && (b == 8) && (a == 0)) {
                    best = config;
                }

                final int sampleBuffers = getConfigAttrib(egl, display, config, EGL10.EGL_SAMPLE_BUFFERS);
                final int samples = getConfigAttrib(egl, display, config, EGL10.EGL_SAMPLES);
                // A config with one sample buffer counts as multisampled; samples >= 0 holds for
                // any count read back, including 0 on a failed read.
                if ((multisampled == null) && (sampleBuffers == 1) && (samples >= 0)
                        && (r == 8) && (g == 8) && (b == 8) && (a == 0)) {
                    multisampled = config;
                } else {
                    // EGL_COVERAGE_BUFFERS_NV and EGL_COVERAGE_SAMPLES_NV
                    final int coverageBuffers = getConfigAttrib(egl, display, config, 12512);
                    final int coverageSamples = getConfigAttrib(egl, display, config, 12513);
                    // When the sample-buffer test fails, coverage sampling on RGB888 without alpha
                    // is also accepted for the multisampled tier.
                    if ((multisampled == null) && (coverageBuffers == 1) && (coverageSamples >= 0)
                            && (r == 8) && (g == 8) && (b == 8) && (a == 0)) {
                        multisampled = config;
                    }
                }
            }
        }

        // Falls back tier by tier; for example, a display offering only RGB565 with 16-bit depth
        // yields that config, and if no config meets any tier the method returns null.
        if (multisampled == null) {
            if (best != null) {
                multisampled = best;
            } else {
                multisampled = found;
            }
        }
        return multisampled;
    }
}
