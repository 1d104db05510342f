/*
 * Converts HTML strings into styled text for AppCompatTextView and turns marked-up news links into
 * clickable spans. customTextOfHtml cleans the markup inside a PromiseD.of block and renders it
 * with an HtmlSpanner whose tag handlers are bound to the view. It then assigns the result on
 * Dispatchers.Main, and any thrown error is logged through onFailure. textOfHtml and toHtml use
 * the platform Html parser instead. setNewsPageLink relies on splitToCharSequence and getStyle to
 * split "###"-delimited text and build link spans that hand a Banner to an OnLinkClickListener.
 */
package net.ku.ku.util

import android.graphics.Color
import android.os.Build
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.zennevia.htmlspanner.HtmlSpanner
import com.zennevia.htmlspanner.handlers.ImageTagNodeHandler
import com.zennevia.htmlspanner.handlers.StyleLinkHandler
import com.zennevia.htmlspanner.handlers.StyledTextHandler
import com.zennevia.htmlspanner.handlers.TableTagHandler
import com.zennevia.htmlspanner.handlers.attributes.AlignmentAttributeHandler
import com.zennevia.htmlspanner.handlers.attributes.BorderAttributeHandler
import com.zennevia.htmlspanner.handlers.attributes.StyleAttributeHandler
import com.zennevia.htmlspanner.style.Style
import com.zennevia.htmlspanner.style.StyleValue

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import net.ku.ku.data.bean.Banner
import net.ku.ku.module.common.jobScheduler.PromiseD
import net.ku.ku.module.common.jobScheduler.onFailure
import net.ku.ku.value.Constant

import java.util.Locale

class AppCompatTextViewExtensions {
    /**
     * Receives the Banner built by setNewsPageLink when one of its link spans is clicked.
     */
    interface OnLinkClickListener {
        fun goNewsPage(banner: Banner)
    }

    companion object {


     /**
      * Both case helpers default to the device locale rather than a fixed one.
      */
     inline   fun String.toLowerCaseE(locale: Locale = Locale.getDefault()): String = this.lowercase(locale)

     inline   fun String.toUpperCaseE(locale: Locale = Locale.getDefault()): String = this.uppercase(locale)


        @JvmStatic
        fun AppCompatTextView.customTextOfHtml(
            str: String,
            imgWidth: Int? = null,
            checkOtherStr: ((CharSequence) -> CharSequence)? = null,
        ) {
            PromiseD.of {
                var content = str.replace(Regex("((?i)\n\\s*<br>|\r\n\\s*<br>)"), "<br>")//先把空行的<br>開頭的刪除

                // Runs only after the <br> step, because it deletes every \n and \r that the
                // earlier pattern matches on; empty divs and text-align styles with letter-only
                // values are also removed.
                content = content.replace(Regex("<div></div>|\n|\r"), "")
                content = content.replace(Regex("style=\"text-align:[a-zA-Z]+\""), "")

                // Each div gets a leading newline, so "<div>a</div><div>b</div>" becomes
                // "<div>a</div>\n<div>b</div>"; a newline added before a leading div is removed
                // again, so the text never opens with a blank line.
                content = content.trim().replace(Regex("<div"), "\n<div")
                if (content.startsWith("\n<div")) {
                    content = content.replaceFirst(Regex("\n<div"), "<div")
                }

                // The spanner starts from the view's current text color and size, so rendered text
                // matches the view's own styling.
                val htmlSpanner = HtmlSpanner(currentTextColor, textSize)
                // Paragraphs are block elements with a 1em bottom margin; each outer handler wraps
                // the next, ending in the styled-text handler.
                htmlSpanner.registerHandler("p", BorderAttributeHandler(
                    StyleAttributeHandler(
                        AlignmentAttributeHandler(
                            StyledTextHandler(
                                Style().setDisplayStyle(Style.DisplayStyle.BLOCK).setMarginBottom(
                                    StyleValue(1F, StyleValue.Unit.EM)
                                )
                            )
                        )
                    )
                )
                )
                htmlSpanner.registerHandler("div", BorderAttributeHandler(
                    StyleAttributeHandler(
                        AlignmentAttributeHandler(StyledTextHandler())
                    )
                )
                )
                // imgWidth stays null when the caller omits it.
                htmlSpanner.registerHandler("img", ImageTagNodeHandler(this@customTextOfHtml, imgWidth, "https:"))
                htmlSpanner.registerHandler("a", StyleLinkHandler(Style().setDisplayStyle(Style.DisplayStyle.INLINE)))
                val tableTagHandler = TableTagHandler()
                // The table handler needs its view set before fromHtml runs.
                tableTagHandler.textView = this@customTextOfHtml
                htmlSpanner.registerHandler("table", tableTagHandler)
                htmlSpanner.setPreserveFormatting(true)

                var spanned = htmlSpanner.fromHtml(content)
                // The callback must return a Spannable, otherwise the cast throws.
                checkOtherStr?.let {
                    contentStr ->
                    spanned = contentStr.invoke(spanned) as Spannable
                }
                launch(Dispatchers.Main) {
                    // Drops a trailing "\r\n" or two newlines left by the spanner, or a lone "\n"
                    // when that is all there is. subSequence keeps the spans.
                    text = if(spanned.endsWith("\n")){
                        // Example: "ab\r\n" has '\r' at index 2, so two characters are dropped and
                        // "ab" remains; "a\n" drops one character, and a lone "\n" becomes empty.
                        spanned.subSequence(0, spanned.length - (if (spanned.length >= 2 && (spanned[spanned.length - 2] == '\n' || spanned[spanned.length - 2] == '\r')) 2 else 1)) // 使用subSequence而不是substring
                    }else{
                        spanned
                    }
                }

            }.onFailure {
                Constant.LOGGER.error("error", it)
            }

        }

        /**
         * Compact mode is used from API 24 (N) upward; older versions use the one-argument form.
         */
        fun AppCompatTextView.textOfHtml(str: String) {
            text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(str, Html.FROM_HTML_MODE_COMPACT) else Html.fromHtml(str)
        }


        fun AppCompatTextView.textOfHtml(strId: Int) {
            // With no context, the text is left unchanged.
            context?.getString(strId)?.let {str ->
                textOfHtml(str)
            }
        }

        @JvmStatic
        fun String.toHtml(): Spanned {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(this, Html.FROM_HTML_MODE_COMPACT)
            } else {
                Html.fromHtml(this)
            }
        }

        /**
         * Text without "###LINK##" is returned untouched. For "Go
         * ###LINK##/news/detail##here##color:#f00###now", the parts are "Go ", the link token and
         * "now"; only the link token becomes a span.
         */
        fun CharSequence.setNewsPageLink(listener: OnLinkClickListener? = null): CharSequence {

            if (this.contains("###LINK##")) {
                val list = this.splitToCharSequence("###")
                val spannableStringBuilder = SpannableStringBuilder()
                list.forEach { token ->
                    try {
                        if (token.startsWith("LINK")) {
                            // Link tokens look like LINK##<path>##<text>##<style>
                            val data = token.split("##")
                            // A token with fewer than four fields throws here or below and is
                            // appended raw by the catch.
                            val spannableString = SpannableString(data[2])


                            // Without a listener, the visible text is appended with no span, so it
                            // is neither clickable nor colored.
                            listener?.let { listen ->
                                val style = data[3].getStyle("color:")
                                val path = data[1]
                                // "/news/detail" splits to ["", "news", "detail"], giving ctrl
                                // "news", act "detail" and url "/Mobile/news/detail".
                                val urlData = path.split("/")
                                val banner = Banner()
                                banner.url = "/Mobile$path"
                                banner.ctrl = urlData[1]
                                banner.act = urlData[2]


                                spannableString.setSpan(object : ClickableSpan() {
                                    override fun onClick(view: View) {
                                        listen.goNewsPage(banner)
                                    }

                                    // super is not called, so without a parsable color the text
                                    // keeps its own paint and gets no underline; the underline is
                                    // set only after parseColor succeeds.
                                    override fun updateDrawState(ds: TextPaint) {
                                        try {
                                            style?.run {
                                                ds.color = Color.parseColor(this)
                                                ds.isUnderlineText = true
                                            }

                                        } catch (e: Throwable) {
                                        }
                                    }
                                }, 0, spannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            }
                            spannableStringBuilder.append(spannableString)
                        } else {
                            spannableStringBuilder.append(token)
                        }
                    } catch (e: Exception) {
                        // On failure, the whole token is kept, including its LINK## markers.
                        spannableStringBuilder.append(token)
                    }
                }
                return spannableStringBuilder
            }
            return this
        }


        // Splits without converting to String, so spans in the parts are kept
        private fun CharSequence.splitToCharSequence(delimiter: String): List<CharSequence> {
            var result = listOf(this)
            try {
                var startIndex = 0
                // When the delimiter is absent, the result is a one-element list holding the
                // receiver itself.
                var nextIndex = this.indexOf(delimiter, startIndex).also { if (it == -1) return result }
                val parts = ArrayList<CharSequence>(10)
                do {
                    parts.add(this.subSequence(startIndex, nextIndex))
                    startIndex = nextIndex + delimiter.length
                    nextIndex = this.indexOf(delimiter, startIndex)
                } while (nextIndex != -1)
                // The final piece is always added, so a trailing delimiter yields an empty last
                // part: "a###" gives "a" and "".
                parts.add(this.subSequence(startIndex, this.length))
                result = parts
            } catch (e: Exception) {
                Constant.LOGGER.error("error:", e.message)
                // On any error, the receiver is returned whole, as with no delimiter.
                result = listOf(this)
            }
            return result
        }

        /**
         * Returns whatever follows the first value.length characters of the first ';' token
         * containing value: for "font-weight:bold;color:#00f" with "color:", that is "#00f". It
         * returns null when no token contains value.
         */
        private fun String.getStyle(value: String): String? {
            split(";").forEach { token ->
                if (token.contains(value)) {
                return token.subSequence(value.length, token.length).toString()
                }

            }
            return null
        }
    }
}
