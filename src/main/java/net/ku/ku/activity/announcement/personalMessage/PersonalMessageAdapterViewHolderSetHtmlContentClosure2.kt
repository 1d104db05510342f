/*
 * Used for bodies without RecordTag: passes the text to setNewsPageLink with a
 * NewsPageLinkClickListener for this adapter and message ID.
 */
package net.ku.ku.activity.announcement.personalMessage

import net.ku.ku.util.AppCompatTextViewExtensions

class PersonalMessageAdapterViewHolderSetHtmlContentClosure2(private val adapter: PersonalMessageAdapter, private val messageID: String) :
    Function1<CharSequence, CharSequence> {
    override fun invoke(charSequence: CharSequence): CharSequence =
        AppCompatTextViewExtensions.run { charSequence.setNewsPageLink(NewsPageLinkClickListener(adapter, messageID)) }
}
