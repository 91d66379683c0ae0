precision mediump float;
varying vec2 vTextureCoord;
// current frame
uniform sampler2D uTexture0;
// previous result
uniform sampler2D uTexture1;
// 512x512 colour lookup table: 8x8 tiles of 64x64, blue picks the tile, red/green the cell
uniform sampler2D uTexture2;

vec4 lookup(vec4 color){
    float blue = color.b * 63.0;
    vec2 quad1;
    quad1.y = floor(floor(blue) / 8.0);
    quad1.x = floor(blue) - quad1.y * 8.0;
    vec2 quad2;
    quad2.y = floor(ceil(blue) / 8.0);
    quad2.x = ceil(blue) - quad2.y * 8.0;
    vec2 pos1 = quad1 * 0.125 + 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * color.rg;
    vec2 pos2 = quad2 * 0.125 + 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * color.rg;
    vec4 color1 = texture2D(uTexture2, pos1);
    vec4 color2 = texture2D(uTexture2, pos2);
    return vec4(mix(color1, color2, fract(blue)).rgb, color.a);
}

void main(){
    vec4 current = lookup(texture2D(uTexture0, vTextureCoord));
    vec4 previous = texture2D(uTexture1, vTextureCoord);
    // the previous result fades out behind the current frame
    gl_FragColor = mix(current, previous, 0.6);
}
