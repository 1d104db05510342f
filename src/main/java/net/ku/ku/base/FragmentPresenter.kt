/*
 * Deprecated abstract base class, generic over a Fragment subtype, declaring no members.
 */
package net.ku.ku.base

import androidx.fragment.app.Fragment

@Deprecated("改用common_aar的")
abstract class FragmentPresenter<in T : Fragment>(fragment: T)
