// Heat map: the texture's intensity (red channel) mapped from blue through green to red.
#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;
uniform float u_opacity;

void main() {
    float t = clamp(texture2D(u_texture, v_texCoords).r, 0.0, 1.0);
    vec3 heat = t < 0.5 ? mix(vec3(0.0, 0.0, 1.0), vec3(0.0, 1.0, 0.0), t * 2.0)
                        : mix(vec3(0.0, 1.0, 0.0), vec3(1.0, 0.0, 0.0), t * 2.0 - 1.0);
    gl_FragColor = vec4(heat, t * u_opacity);
}
