package net.ku.ku.activity

import android.text.Spanned
import android.text.style.ImageSpan
import android.text.style.URLSpan
import androidx.appcompat.widget.AppCompatTextView
import net.ku.ku.standin.Flow
import net.ku.ku.standin.StandIn
import net.ku.ku.util.AppCompatTextViewExtensions.Companion.customTextOfHtml
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The jobs of the information screens and the HTML renderer they share, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class InfoJobsTest {
    private lateinit var standIn: StandIn
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        standIn = StandIn().start(app)
    }

    @After
    fun tearDown() = standIn.shutdown()

    @Test
    fun htmlShowsAsStyledTextWithAClickableLinkAndATable() {
        val view = AppCompatTextView(app)
        view.customTextOfHtml("<p>Hello members</p><a href=\"/news/1\">Read more</a>" +
            "<img src=\"${standIn.url}/none.png\"/><table><tr><td>Cell one</td></tr></table>")
        assertTrue(Flow.runUntil { view.text.contains("Hello members") })
        val text = view.text as Spanned
        val link = text.getSpans(0, text.length, URLSpan::class.java).single()
        assertEquals("Read more", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString())
        assertEquals("/news/1", link.url)
        // The table's rows are drawn as images in the text.
        assertTrue(text.getSpans(0, text.length, ImageSpan::class.java).isNotEmpty())
    }
}
