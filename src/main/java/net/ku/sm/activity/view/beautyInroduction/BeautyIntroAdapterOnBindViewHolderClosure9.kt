/*
 * Touch listener for a photo cell that shows the holder's press mask on ACTION_DOWN and hides it
 * on ACTION_UP or ACTION_CANCEL; the holder must be a PhotoHolder.
 */
package net.ku.sm.activity.view.beautyInroduction

import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class BeautyIntroAdapterOnBindViewHolderClosure9 internal constructor(
    private val holder: RecyclerView.ViewHolder
) : View.OnTouchListener {

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                (holder as BeautyIntroAdapter.PhotoHolder).photoMask.visibility = View.VISIBLE
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                cancelEvent()
            }
        }
        // Returning false leaves the event unconsumed, so the cell's click listener still runs.
        return false
    }

    private fun cancelEvent() {
        (holder as BeautyIntroAdapter.PhotoHolder).photoMask.visibility = View.GONE
    }
}
