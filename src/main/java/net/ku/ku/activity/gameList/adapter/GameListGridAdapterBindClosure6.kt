/*
 * Gives the first half of a split tile the same press highlight as
 * GameListGridAdapterBindClosure3: skipped in maintenance unless the account is a test account,
 * and always returning false so the half's click listener still fires.
 */
package net.ku.ku.activity.gameList.adapter

import android.view.MotionEvent
import android.view.View

import androidx.constraintlayout.utils.widget.ImageFilterView

import net.ku.ku.R
import net.ku.ku.activity.main.KuCache
import net.ku.ku.data.bean.GameItem

class GameListGridAdapterBindClosure6(private val item: GameItem, private val imgBackground: ImageFilterView) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if(!KuCache.getInstance().isTestAccount && item.isMaintain){
            return false
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                imgBackground.setImageResource(R.color.color_ebf5fe)
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                imgBackground.setImageResource(item.bgId)
            }

        }
        return false
    }
}
