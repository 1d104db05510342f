/*
 * Wraps setNewsPageLink as a (CharSequence) -> CharSequence function object and returns whatever
 * that extension gives for the input text.
 */
package net.ku.ku.activity.login.fragment

import net.ku.ku.util.AppCompatTextViewExtensions.Companion.setNewsPageLink

internal object LoginFragmentShowAnnouncementNewsClosure2x2 : (CharSequence) -> CharSequence {
    override fun invoke(charSequence: CharSequence): CharSequence =
        charSequence.setNewsPageLink()
}
