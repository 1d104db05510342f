/*
 * Exercises two shared widgets and one I/O helper outside any job flow. Both DotIndicator classes
 * are measured from an empty attribute set and resized after their dot count changes on screen.
 * MxIOKt.decompress is fed compressed bytes that have been cut off halfway.
 */
package net.ku.ku.module

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import kotlin.concurrent.thread
import net.ku.ku.StandInTest
import net.ku.ku.module.common.widget.DotIndicator
import net.ku.ku.util.MxIOKt
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Shared helpers that no job's test reaches: the dot indicators and zlib inflating. */
@RunWith(RobolectricTestRunner::class)
class CommonTest : StandInTest() {
    @Test
    @Config(qualifiers = "xxhdpi")
    fun dotsFromALayoutWithoutSizesAreFiveDpAcross() {
        // An attribute set with nothing in it, so neither indicator reads a size from XML.
        val attrs = Robolectric.buildAttributeSet().build()
        // 5 dp at density 3, as when no attributes are given at all.
        listOf(DotIndicator(app, attrs), net.ku.sm.ui.banner.DotIndicator(app, attrs)).forEach {
            it.layoutParams = FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
            // UNSPECIFIED is passed as the whole measure spec, so its size part is 0 and each view
            // settles its own height.
            it.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            assertEquals(15, it.measuredHeight)
        }
    }

    @Test
    fun aNewDotCountOnAShownIndicatorResizesIt() {
        // setup() takes the activity through create, start and resume, so views added below are
        // attached to a live window.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val ku = DotIndicator(activity)
        val sm = net.ku.sm.ui.banner.DotIndicator(activity)
        activity.setContentView(FrameLayout(activity).apply {
            addView(ku, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
            addView(sm, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
        })
        // Runs the main looper for 100 ms so the layout posted by setContentView happens before
        // widths are read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        // No density qualifier here, so widths are in px at Robolectric's default density, where 1
        // dp is 1 px.
        assertEquals(13, ku.width)
        assertEquals(16, sm.width)
        ku.dotCount = 4
        sm.dotCount = 4
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        // Four dots of 5 dp and their margins of 3 dp.
        assertEquals(29, ku.width)
        assertEquals(32, sm.width)
    }

    @Test
    fun truncatedDeflateDataGivesNothingInsteadOfHanging() {
        val whole = MxIOKt.compress("{\"action\":\"ping\",\"data\":[1,2,3,4,5,6,7,8,9]}")
        var text: String? = null
        // The daemon thread cannot keep the JVM alive if decompress loops, and copyOf(size / 2)
        // keeps only the first half of the compressed bytes.
        val worker = thread(isDaemon = true) { text = MxIOKt.decompress(whole.copyOf(whole.size / 2)) }
        // If the worker is still running after 5 s, join returns anyway and text stays null, so
        // the assertion below fails instead of the test blocking.
        worker.join(5_000)
        assertEquals("", text)
    }
}
