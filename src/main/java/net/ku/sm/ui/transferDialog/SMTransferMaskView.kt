/*
 * Layout that puts one close icon in its top-end corner and passes taps on it to an optional
 * listener. The icon is built in init, so every constructor gets it.
 */
package net.ku.sm.ui.transferDialog

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import net.ku.sm.R

class SMTransferMaskView : RelativeLayout {

    private var listener: OnSMTransferMaskListener? = null

    /**
     * Created before init runs, since property initializers and init blocks execute in declaration
     * order.
     */
    private val imgClose = AppCompatImageView(context)

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    init {
        // ----- Image close -----
        // Size
        val sizeWithDp = 45f
        // Converts 45 dp to pixels with the system display metrics rather than this view's
        // resources; at density 2.0 this gives 90 px.
        val size: Int = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, sizeWithDp, Resources.getSystem().displayMetrics
        ).toInt()
        // Params
        val paramsClose = LayoutParams(size, size)
        paramsClose.addRule(ALIGN_PARENT_TOP)
        paramsClose.addRule(ALIGN_PARENT_END)
        // Padding
        val paddingWithDp = 15f
        // 15 dp of padding on each side leaves a 15 dp image area inside the 45 dp box.
        val padding: Int = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, paddingWithDp, Resources.getSystem().displayMetrics
        ).toInt()
        imgClose.setPadding(padding, padding, padding, padding)
        // Apply
        imgClose.layoutParams = paramsClose
        // Image
        Glide.with(imgClose)
            .load(R.drawable.sm_btn_close_white)
            .into(imgClose)
        // on Click
        imgClose.setOnClickListener {
            // Taps before setListener is called do nothing because the listener starts null.
            listener?.onClose()
        }

        addView(imgClose)
    }

    fun setListener(listener: OnSMTransferMaskListener) {
        this.listener = listener
    }

    interface OnSMTransferMaskListener {

        fun onClose()

    }

}
