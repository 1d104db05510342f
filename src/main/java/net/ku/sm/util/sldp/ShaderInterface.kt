/*
 * Single-method contract that returns a shader string for a given GLSurfaceView, or null.
 */
package net.ku.sm.util.sldp

import android.opengl.GLSurfaceView

interface ShaderInterface {
    fun getShader(mGlSurfaceView: GLSurfaceView): String?
}
