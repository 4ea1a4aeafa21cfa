// Sprite fragment shader: the texture times the vertex colour, faded by u_opacity.
#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;
uniform float u_opacity;

void main() {
    vec4 color = v_color * texture2D(u_texture, v_texCoords);
    gl_FragColor = vec4(color.rgb, color.a * u_opacity);
}
