package net.ku.sm.util.sldp

class NoEffectFilter : Filter {
    override val vertexShader = """#extension GL_OES_EGL_image_external : require
            precision mediump float;
            varying vec2 vTextureCoord;
            uniform samplerExternalOES sTexture;
            void main() {
              gl_FragColor = texture2D(sTexture, vTextureCoord);
            }
            """

    override val fragmentShader ="""#extension GL_OES_EGL_image_external : require
        precision mediump float;
        varying vec2 vTextureCoord;
        uniform samplerExternalOES sTexture;
        void main() {
            gl_FragColor = texture2D(sTexture, vTextureCoord);
        }
        """

    /**
     * Intentionally empty, because this filter has no adjustable strength.
     */
    override fun setIntensity(intensity: Float) {
    }
}
