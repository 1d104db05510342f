/*
 * Full-screen dim dialog that, each time it is shown, applies the saved position of its drag float
 * exit button. The saved Y is clamped so the button stays visible when the screen is now shorter
 * than when the position was saved.
 */
package net.ku.ku.module.sm

import android.app.Dialog
import android.content.Context
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.util.KuDragFloatButton
import net.ku.ku.util.MxSharedPreferences
import net.ku.ku.value.Key

class SMLoginUtilInitUtilClosure(private val ctx: Context) :
    Dialog(ctx, R.style.AppTheme_FullScreenDimDialog) {

    override fun show() {
        //如果上次退出遊戲時,遊戲懸浮按鈕的Y坐標大於螢幕高度的話(此時非全螢幕狀態,螢幕高度較小)
        //會導致遊戲懸浮按鈕顯示不出來,因此需作此判斷
        var position = MxSharedPreferences.getSpString(ctx, Key.FloatBtnPositionV.toString())
        if (position.isEmpty()) {
            // With no saved value the button is placed at 0_0.
            position = "0_0"
        } else {
            val screenHeight =
                AppApplication
                    .applicationContext
                    .resources
                    .displayMetrics
                    .heightPixels

            val split = position.split("_")
            val y = split[1].toFloat()
            // Saved format is X_Y; the cap is screen height minus 60dp, e.g. a saved 100_2000 on a
            // 1920px screen where 60dp is 180px gets Y 1740.
            val maxY = screenHeight - AppApplication.convertDpToPixel(ctx, 60)
            if (y > maxY) {
                position = "${split[0]}_${maxY}"
            }
        }

        // The position is set before super.show so the button first appears at the clamped spot.
        findViewById<KuDragFloatButton>(R.id.btnFloatExit)?.setPositionByStr(position)
        super.show()
    }
}
