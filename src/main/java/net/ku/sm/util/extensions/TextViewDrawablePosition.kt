package net.ku.sm.util.extensions

import androidx.annotation.IntDef

/**
 * Side of a TextView's compound drawable: 0 left, 1 top, 2 right, 3 bottom.
 */
@IntDef(0, 1, 2, 3)
@Retention(AnnotationRetention.SOURCE)
annotation class TextViewDrawablePosition
