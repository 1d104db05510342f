package com.ob.cslive.camerax.core

/**
 * Recording options: which camera faces the user (FACE_FRONT or FACE_BACK) and where the video
 * goes.
 */
class CameraOption private constructor(private val facing: Int, private val outPath: String?) {

    fun isFaceFront() = facing == FACE_FRONT

    fun getOutPath() = outPath

    class Builder(private val facing: Int) {
        private var outPath: String? = null

        fun outPath(path: String) = apply { outPath = path }

        fun build() = CameraOption(facing, outPath)
    }

    companion object {
        const val FACE_BACK = 0
        const val FACE_FRONT = 1
    }
}
