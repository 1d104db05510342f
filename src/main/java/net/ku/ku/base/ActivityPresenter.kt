/*
 * Deprecated abstract base, typed to an Activity subclass, declaring no members.
 */
package net.ku.ku.base

import android.app.Activity

@Deprecated("改用common_aar的")
abstract class ActivityPresenter<T : Activity>(activity: T)
