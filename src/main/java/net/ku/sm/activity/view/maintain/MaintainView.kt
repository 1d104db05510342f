/*
 * Builds a maintenance notice inside a ConstraintLayout. Each constructor inflates the same layout
 * into itself, then styles the two-line title, gives the title a start icon with explicit bounds,
 * makes the close icon finish the hosting Activity, and sizes the message text and the picture
 * from the screen width. All three constructors run the same steps in the same order, so a change
 * to one has to be copied to the other two. Widths are computed once, at construction, and nothing
 * in this class recomputes them later.
 */
package net.ku.sm.activity.view.maintain

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import net.ku.ku.module.common.util.ClickType
import net.ku.ku.module.common.util.OnCustomClickListener
import net.ku.ku.module.common.util.exts.findView
import net.ku.ku.module.common.util.setCustomClickListener
import net.ku.sm.R
import net.ku.sm.SmApp

class MaintainView: ConstraintLayout {
    /**
     * These four views come from the inflated layout, so they are read only after inflate has run
     * at the start of each constructor.
     */
    private val tvMaintainTitle: TextView by findView(R.id.sm_tv_maintain_title)
    private val ivClose: ImageView by findView(R.id.sm_iv_close)
    private val ivMaintainGirl: ImageView by findView(R.id.sm_iv_maintain_girl)
    private val tvMaintainMsgLocal: TextView by findView(R.id.sm_tv_maintain_msg_local)
    /**
     * Used when the view is created in code; the other two constructors take attributes from XML
     * and then do the same setup.
     */
    constructor(context: Context) : super(context) {
        // Adds the layout's children to this view; every step below looks them up, so this call
        // must stay first.
        inflate(context, R.layout.sm_layout_maintain, this)
        // 調整 <sm_maintain_title> 英文部分的字型大小
        val builder = SpannableStringBuilder()
        builder.append(context.getString(R.string.sm_maintain_title_local))
        builder.append("\n")
        val maintainTitleEn = SpannableString(context.getString(R.string.sm_maintain_title_en))
        val sizeInSp = 15f // 設置字型大小為 15 sp
        // The sp conversion follows the system font scale, e.g. 15 sp at a scaled density of 3
        // gives 45 px, and toInt drops the fraction.
        val sizeInPixels = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            sizeInSp,
            Resources.getSystem().displayMetrics
        ).toInt()
        val absoluteSizeSpan = AbsoluteSizeSpan(sizeInPixels)
        // The span covers only the English string, so the local line keeps the TextView's own
        // size; EXCLUSIVE_EXCLUSIVE keeps the span from spreading onto text appended later.
        maintainTitleEn.setSpan(absoluteSizeSpan, 0, maintainTitleEn.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.append(maintainTitleEn)
        tvMaintainTitle.text = builder

        // 設定 tvMaintainTitle 的 drawableStart 大小
        val drawable = ContextCompat.getDrawable(context, R.drawable.sm_icon_event_w)
        drawable?.let {
            val size = context.resources.getDimensionPixelSize(R.dimen.sm_maintain_icon_size)
            val topPaddingSizeInSp = 1f // 圖示向下偏移 1 dp
            val topPaddingSizeInPixels = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                topPaddingSizeInSp,
                Resources.getSystem().displayMetrics
            ).toInt()
            // setCompoundDrawables draws with these bounds instead of the intrinsic size, so the
            // icon is size by size, shifted down by the offset; a 24 px size at density 3 gives
            // bounds (0, 3, 24, 27).
            it.setBounds(0, topPaddingSizeInPixels, size, size + topPaddingSizeInPixels)
        }
        // If the drawable cannot be loaded, null is passed and the title has no start icon.
        tvMaintainTitle.setCompoundDrawables(drawable, null, null, null)

        // 點擊關閉關閉Activity
        val customClickListener = object : OnCustomClickListener {
            override fun mainEvent(v: View) {
                // The cast yields null when the context is not itself an Activity, for example a
                // wrapped context, and then the click does nothing.
                val activity = context as? Activity
                activity?.finish()
            }
        }
        ivClose.setCustomClickListener(ClickType(listener = customClickListener))

        // Pixel width of the screen taken from the app context; it is the base for both widths
        // below.
        var stableWidth = SmApp.appContext.resources.displayMetrics.widthPixels

        // <本地商务维护中> 的內容, 得到 螢幕的寬度(以dp表示)
        val displayMetrics = SmApp.appContext.resources.displayMetrics
        // Example: 1080 px at density 2.75 gives about 392.7 dp.
        val screenWidthDp = displayMetrics.widthPixels / displayMetrics.density

        val layoutParam1 = tvMaintainMsgLocal.layoutParams
        // 螢幕寬度大於 395dp 時固定為 395dp, 否則取螢幕寬度的 94%
        val paddingFor375sizeInPixels = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            395f,
            Resources.getSystem().displayMetrics
        ).toInt()
        // takeIf keeps the 395 dp cap only when the screen is wider than it; otherwise the width
        // is 94% of the screen. 1080 px at density 2.75 caps at 1086 px, which is not below 1080,
        // so the width is 1015 px. 1440 px at density 3.5 gives 1382 px.
        layoutParam1.width = paddingFor375sizeInPixels.takeIf { stableWidth > it } ?: (stableWidth * 0.94).toInt()
        tvMaintainMsgLocal.layoutParams = layoutParam1
        // <妹子图片> ImageView 依照螢幕寬度調整顯示寬度(動態調整有範圍)
        val layoutParam2 = ivMaintainGirl.layoutParams
        // There are three bands by screen dp. At 768 dp and up the picture takes 65% of the pixel
        // width, from 400 dp up to 768 dp it has a fixed 340 dp, and below 400 dp it takes 80%
        // (360 dp and up) or 90%. A 392.7 dp screen of 1080 px gets 864 px; an 800 dp screen of
        // 1600 px gets 1040 px.
        layoutParam2.width =
            if (screenWidthDp >= 768f) (stableWidth * 0.65).toInt()
            else if (screenWidthDp >= 400f) {
                // At density 2.625 this is 892 px after truncation.
                val paddingFor400sizeInPixels = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    340f,
                    Resources.getSystem().displayMetrics
                ).toInt()
                paddingFor400sizeInPixels
            } else {
                var ratio = 0.9
                if (screenWidthDp >= 360f) ratio = 0.8
                (stableWidth * ratio).toInt()
            }
        // Assigning the params back is what makes the view measure again with the new width.
        ivMaintainGirl.layoutParams = layoutParam2
    }
    /**
     * Two-argument form used by XML inflation. attrs go only to the superclass, and the body
     * repeats the steps of the single-argument constructor.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.sm_layout_maintain, this)
        // 調整 <sm_maintain_title> 英文部分的字型大小
        val builder = SpannableStringBuilder()
        builder.append(context.getString(R.string.sm_maintain_title_local))
        builder.append("\n")
        val maintainTitleEn = SpannableString(context.getString(R.string.sm_maintain_title_en))
        val sizeInSp = 15f // 設置字型大小為 15 sp
        val sizeInPixels = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            sizeInSp,
            Resources.getSystem().displayMetrics
        ).toInt()
        val absoluteSizeSpan = AbsoluteSizeSpan(sizeInPixels)
        maintainTitleEn.setSpan(absoluteSizeSpan, 0, maintainTitleEn.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.append(maintainTitleEn)
        tvMaintainTitle.text = builder

        // 設定 tvMaintainTitle 的 drawableStart 大小
        val drawable = ContextCompat.getDrawable(context, R.drawable.sm_icon_event_w)
        drawable?.let {
            val size = context.resources.getDimensionPixelSize(R.dimen.sm_maintain_icon_size)
            val topPaddingSizeInSp = 1f // 圖示向下偏移 1 dp
            val topPaddingSizeInPixels = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                topPaddingSizeInSp,
                Resources.getSystem().displayMetrics
            ).toInt()
            it.setBounds(0, topPaddingSizeInPixels, size, size + topPaddingSizeInPixels)
        }
        // Null here leaves the title without a start drawable.
        tvMaintainTitle.setCompoundDrawables(drawable, null, null, null)

        // 點擊關閉關閉Activity
        val customClickListener = object : OnCustomClickListener {
            override fun mainEvent(v: View) {
                val activity = context as? Activity
                // The listener captures this constructor's context, so the Activity that is
                // finished is the one the view was created with.
                activity?.finish()
            }
        }
        ivClose.setCustomClickListener(ClickType(listener = customClickListener))

        // The widths come from SmApp.appContext rather than the constructor context, so the attrs
        // passed in do not change them.
        var stableWidth = SmApp.appContext.resources.displayMetrics.widthPixels

        // <本地商务维护中> 的內容, 得到 螢幕的寬度(以dp表示)
        val displayMetrics = SmApp.appContext.resources.displayMetrics
        val screenWidthDp = displayMetrics.widthPixels / displayMetrics.density

        val layoutParam1 = tvMaintainMsgLocal.layoutParams
        // 螢幕寬度大於 395dp 時固定為 395dp, 否則取螢幕寬度的 94%
        val paddingFor375sizeInPixels = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            395f,
            Resources.getSystem().displayMetrics
        ).toInt()
        // The test is strict: when the screen width equals the 395 dp cap exactly, the 94% branch
        // is taken.
        layoutParam1.width = paddingFor375sizeInPixels.takeIf { stableWidth > it } ?: (stableWidth * 0.94).toInt()
        tvMaintainMsgLocal.layoutParams = layoutParam1
        // <妹子图片> ImageView 依照螢幕寬度調整顯示寬度(動態調整有範圍)
        val layoutParam2 = ivMaintainGirl.layoutParams
        // The band edges are inclusive: exactly 400 dp gets the fixed 340 dp, and exactly 768 dp
        // gets 65%.
        layoutParam2.width =
            if (screenWidthDp >= 768f) (stableWidth * 0.65).toInt()
            else if (screenWidthDp >= 400f) {
                val paddingFor400sizeInPixels = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    340f,
                    Resources.getSystem().displayMetrics
                ).toInt()
                paddingFor400sizeInPixels
            } else {
                var ratio = 0.9
                if (screenWidthDp >= 360f) ratio = 0.8
                (stableWidth * ratio).toInt()
            }
        ivMaintainGirl.layoutParams = layoutParam2
    }
    /**
     * Three-argument form for a default style attribute. Only the superclass sees attrs and
     * defStyleAttr; the layout and sizing below are unchanged.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflate(context, R.layout.sm_layout_maintain, this)
        // 調整 <sm_maintain_title> 英文部分的字型大小
        val builder = SpannableStringBuilder()
        builder.append(context.getString(R.string.sm_maintain_title_local))
        builder.append("\n")
        val maintainTitleEn = SpannableString(context.getString(R.string.sm_maintain_title_en))
        val sizeInSp = 15f // 設置字型大小為 15 sp
        val sizeInPixels = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            sizeInSp,
            Resources.getSystem().displayMetrics
        ).toInt()
        val absoluteSizeSpan = AbsoluteSizeSpan(sizeInPixels)
        maintainTitleEn.setSpan(absoluteSizeSpan, 0, maintainTitleEn.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.append(maintainTitleEn)
        // The TextView now holds both lines as one styled text, with the newline as the separator.
        tvMaintainTitle.text = builder

        // 設定 tvMaintainTitle 的 drawableStart 大小
        val drawable = ContextCompat.getDrawable(context, R.drawable.sm_icon_event_w)
        drawable?.let {
            val size = context.resources.getDimensionPixelSize(R.dimen.sm_maintain_icon_size)
            val topPaddingSizeInSp = 1f // 圖示向下偏移 1 dp
            val topPaddingSizeInPixels = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                topPaddingSizeInSp,
                Resources.getSystem().displayMetrics
            ).toInt()
            it.setBounds(0, topPaddingSizeInPixels, size, size + topPaddingSizeInPixels)
        }
        tvMaintainTitle.setCompoundDrawables(drawable, null, null, null)

        // 點擊關閉關閉Activity
        val customClickListener = object : OnCustomClickListener {
            override fun mainEvent(v: View) {
                val activity = context as? Activity
                activity?.finish()
            }
        }
        ivClose.setCustomClickListener(ClickType(listener = customClickListener))

        var stableWidth = SmApp.appContext.resources.displayMetrics.widthPixels

        // <本地商务维护中> 的內容, 得到 螢幕的寬度(以dp表示)
        val displayMetrics = SmApp.appContext.resources.displayMetrics
        // The division is in floating point, so the fraction (e.g. 392.7) is kept for the band
        // tests.
        val screenWidthDp = displayMetrics.widthPixels / displayMetrics.density

        val layoutParam1 = tvMaintainMsgLocal.layoutParams
        // 螢幕寬度大於 395dp 時固定為 395dp, 否則取螢幕寬度的 94%
        val paddingFor375sizeInPixels = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            395f,
            Resources.getSystem().displayMetrics
        ).toInt()
        layoutParam1.width = paddingFor375sizeInPixels.takeIf { stableWidth > it } ?: (stableWidth * 0.94).toInt()
        tvMaintainMsgLocal.layoutParams = layoutParam1
        // <妹子图片> ImageView 依照螢幕寬度調整顯示寬度(動態調整有範圍)
        val layoutParam2 = ivMaintainGirl.layoutParams
        layoutParam2.width =
            if (screenWidthDp >= 768f) (stableWidth * 0.65).toInt()
            else if (screenWidthDp >= 400f) {
                val paddingFor400sizeInPixels = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    340f,
                    Resources.getSystem().displayMetrics
                ).toInt()
                paddingFor400sizeInPixels
            } else {
                var ratio = 0.9
                // Below 360 dp the ratio stays 0.9, e.g. 320 dp at 720 px gives a 648 px picture.
                if (screenWidthDp >= 360f) ratio = 0.8
                (stableWidth * ratio).toInt()
            }
        // Only these two children are resized here; the others keep their sizes from the layout.
        ivMaintainGirl.layoutParams = layoutParam2
    }
}
