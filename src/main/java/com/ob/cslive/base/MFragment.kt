/*
 * Abstract base Fragment subclass with no members of its own.
 */
package com.ob.cslive.base

import androidx.fragment.app.Fragment

abstract class MFragment : Fragment()
