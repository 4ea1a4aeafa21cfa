// Each particle adds its intensity (drawn with additive blending).
#ifdef GL_ES
precision mediump float;
#endif
varying float v_intensity;

void main() {
    gl_FragColor = vec4(v_intensity, v_intensity, v_intensity, 1.0);
}
