/*
 * Turns an img tag into an ImageSpan by loading its source asynchronously with Glide. A relative
 * source is prefixed with memberAPi, and a percentage width in the style attribute scales the
 * image. The span is written into the shared builder from the Glide callback, after handleTagNode
 * has already returned. The TextView's text is then reset to that builder by posting to the view.
 */
package com.zennevia.htmlspanner.handlers

import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.zennevia.htmlspanner.SpanStack
import com.zennevia.htmlspanner.TagNodeHandler
import org.htmlcleaner.TagNode
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class ImageTagNodeHandler(
    private val textView: TextView,
    private val imgWidth:Int? = null,
    private val memberAPi: String
) : TagNodeHandler() {

    override fun handleTagNode(
        node: TagNode,
        builder: SpannableStringBuilder,
        start: Int,
        end: Int,
        spanStack: SpanStack
    ) {
        val logger : Logger = LoggerFactory.getLogger(this.javaClass)
        val source = node.getAttributeByName("src")
        var urlSource = source
        // Any src containing "http", in any case, is used unchanged; "/img/a.png" becomes
        // memberAPi followed by "/img/a.png".
        if (!urlSource.contains("http", true)) {
            urlSource = memberAPi+source
        }



        var wPercent : Float? = null
        val styleAttr = node.getAttributeByName("style")

        styleAttr?.let {
            if (it.contains("%") && it.contains("width")) {
                // Takes the text between "width:" and the next "%", so "width:50%" gives 0.5. Text
                // that does not parse is caught, and wPercent stays null.
                val wStartIndex = it.indexOf("width:")+6
                val wEndIndex = it.indexOf("%",wStartIndex)
                try {
                    wPercent = it.substring(wStartIndex,wEndIndex).toFloat()/100
                } catch (ex:Exception) {
                    ex.printStackTrace()
                }
            }
        }

        Glide.with(textView).asDrawable().load(urlSource)
            .into(object : CustomTarget<Drawable>() {
                override fun onLoadCleared(placeholder: Drawable?) {
                }
                override fun onResourceReady(
                    resource: Drawable,
                    transition: Transition<in Drawable>?
                ) {
                    logger.info("textView.width = ${textView.width},resource.intrinsicWidth = ${resource.intrinsicWidth},customWidth = $imgWidth")
                    // The width comes from imgWidth, or else from the TextView's measured width; a
                    // width of 400 and a 300x150 image give bounds of 400x200. With width 0 and no
                    // wPercent, the intrinsic size is kept.
                    val width = imgWidth ?: textView.width
                    val ratio = (resource.intrinsicHeight.toFloat()/
                            resource.intrinsicWidth).toFloat()
                    val (w,h) = if (wPercent is Float)
                        ((wPercent!!*width).toInt() to (ratio*width).toInt())
                    else if (width != 0)
                        width to (ratio*width).toInt()
                    else
                        (resource.intrinsicWidth to resource.intrinsicHeight)
                    resource.setBounds(
                        0,
                        0,
                        w,
                        h
                    )

                    // The object replacement character is the placeholder that the ImageSpan draws
                    // over.
                    builder.insert(start, "\uFFFC")
                    val span = ImageSpan(resource)
                    builder.setSpan(span, start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                    // Make sure to update TextView on the UI thread
                    textView.post(object: Runnable {
                        override fun run() {
                            //refresh text
                            textView.text = builder
                        }
                    })

                }
            })

    }
}
