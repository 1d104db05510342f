/*
 * Handles bodies that contain RecordTag by building a new text where that tag is replaced by the
 * member_transfer_record string, spanned end to end with a
 * PersonalMessageAdapterViewHolderSetHtmlContentClosure1x1 built from the adapter and message ID.
 */
package net.ku.ku.activity.announcement.personalMessage

import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned

import net.ku.ku.AppApplication
import net.ku.ku.R

// Replaces the transaction-records tag in the text with a clickable label.
class PersonalMessageAdapterViewHolderSetHtmlContentClosure(private val adapter: PersonalMessageAdapter, private val messageID: String) :
    Function1<CharSequence, CharSequence> {
    override fun invoke(charSequence: CharSequence): CharSequence {
        var htmlString: SpannableString = android.text.SpannableString(
            AppApplication.applicationContext.getString(R.string.member_transfer_record)
        )
        htmlString.setSpan(
            PersonalMessageAdapterViewHolderSetHtmlContentClosure1x1(adapter, messageID), 0, htmlString.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Only the first occurrence is replaced. Example: in "ab#TransactionRecords#cd" startIndex
        // is 2, so the result is "ab", then the label, then the text from index 22, which is "cd".
        val startIndex = charSequence.toString().indexOf(RecordTag)
        return android.text.SpannableStringBuilder().apply {
            append(charSequence.subSequence(0, startIndex))
            append(htmlString)
            append(charSequence.subSequence(startIndex + RecordTag.length, charSequence.length))
        }
    }

}
