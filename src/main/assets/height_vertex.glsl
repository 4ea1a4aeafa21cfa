// Particle quads: a_position holds the centre (xy) and the corner offset (zw) in pixels.
attribute vec4 a_position;
attribute vec4 intensity;
uniform vec2 u_viewport;
varying float v_intensity;

void main() {
    v_intensity = intensity.x;
    vec2 pixel = a_position.xy + a_position.zw;
    gl_Position = vec4(pixel / u_viewport * 2.0 - 1.0, 0.0, 1.0);
}
