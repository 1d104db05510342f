/*
 * Contract for a GLSL vertex and fragment shader pair with an adjustable intensity.
 */
package net.ku.sm.util.sldp

interface Filter {
    val fragmentShader: String
    val vertexShader: String

    fun setIntensity(intensity: Float): Unit
}
