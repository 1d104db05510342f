/*
 * Pass-through Filter that draws the external OES texture unchanged and ignores intensity.
 */
package net.ku.sm.util.sldp

class NoEffectFilter : Filter {
    override val vertexShader = """uniform mat4 uSTMatrix;
            attribute vec4 aPosition;
            attribute vec4 aTextureCoord;
            varying vec2 vTextureCoord;
            void main() {
              gl_Position = aPosition;
              vTextureCoord = (uSTMatrix * aTextureCoord).xy;
            }
            """

    /**
     * The extension line must come first for samplerExternalOES to compile, and each fragment
     * takes the texel color as is.
     */
    override val fragmentShader ="""#extension GL_OES_EGL_image_external : require
        precision mediump float;
        varying vec2 vTextureCoord;
        uniform samplerExternalOES sTexture;
        void main() {
            gl_FragColor = texture2D(sTexture, vTextureCoord);
        }
        """

    override fun setIntensity(intensity: Float) {
    }
}
