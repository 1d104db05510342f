/*
 * Observer of changed values that also holds the view it is tied to.
 */
package net.ku.ku.util.android.livedata

import android.view.View
import androidx.lifecycle.Observer

abstract class ViewObserver<T, P : View>(val view: P) : Observer<T>
