/*
 * Shows one image and name from four fixed pairs and moves to the next pair every second. init
 * inflates the layout, shows pair 0 and starts the loop. The runnable advances imgCurrentIndex,
 * updates the views and reschedules itself through imgChangeStart(), so the cycle runs until
 * imgChangeClose() removes it. The name view is hidden, but its text is still updated each step.
 */
package net.ku.ku.util

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import net.ku.ku.AppApplication
import net.ku.ku.R

class SmImgChangeView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr)  {
    var imgPeople: AppCompatImageView? =  null
    var imgName: AppCompatTextView? =  null

    /**
     * Labels are read from the application context once, when the view is built; indices 0 to 3
     * match the wrap in the runnable.
     */
    private val resImgArr: Array<Pair<Int, CharSequence>> = arrayOf(
            Pair(R.drawable.img_game_list_1934_0, AppApplication.applicationContext.getText(R.string.game_people_name_0)),
            Pair(R.drawable.img_game_list_1934_1, AppApplication.applicationContext.getText(R.string.game_people_name_1)),
            Pair(R.drawable.img_game_list_1934_2, AppApplication.applicationContext.getText(R.string.game_people_name_2)),
            Pair(R.drawable.img_game_list_1934_3, AppApplication.applicationContext.getText(R.string.game_people_name_3))
            )
    private var imgCurrentIndex: Int = 0
    private val runnable = Runnable {
        // After incrementing, an index above 3 wraps back to 0, so the display cycles through all
        // four pairs.
        imgCurrentIndex ++
        if( imgCurrentIndex > 3) imgCurrentIndex = 0

        imgPeople?.setImageResource(resImgArr[imgCurrentIndex].first)
        imgName?.text = resImgArr[imgCurrentIndex].second

        // Rescheduling from inside the runnable is what keeps the cycle going.
        imgChangeStart()
    }

    init {
        inflate(context, R.layout.itemview_game_list_grid_span_1_lottie, this)

        imgPeople = findViewById<AppCompatImageView>(R.id.imgLeft)
        imgName = findViewById<AppCompatTextView>(R.id.imgSubIcon)
        imgPeople?.setImageResource(resImgArr[imgCurrentIndex].first)
        imgName?.text = resImgArr[imgCurrentIndex].second
        imgName?.visibility = View.GONE

        imgChangeStart()
    }

    fun imgChangeStart() {
        // Removing any pending run first keeps at most one loop queued, however often this is
        // called.
        imgChangeClose()
        postDelayed(this.runnable, 1000)
    }
    fun imgChangeClose() {
        // Only imgChangeStart() calls this inside the class, so callers must call it to stop the
        // cycle.
        removeCallbacks(this.runnable)
    }
}
