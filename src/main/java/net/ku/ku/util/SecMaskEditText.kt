/*
 * Masks or reveals the typed text and swaps a trailing icon to match. isMask decides the state:
 * masked uses the maskIconOff drawable with mTransMethod, unmasked uses maskIconOn with
 * HideReturnsTransformationMethod. setMask() applies both and calls updateMask(), which sizes the
 * icon and puts it in the right compound-drawable slot. A touch released over that icon area flips
 * isMask, and the public setters change one input and then call setMask() or updateMask().
 */
package net.ku.ku.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.text.method.TransformationMethod
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import net.ku.ku.AppApplication
import net.ku.ku.R

/**
 * EditText with a trailing icon that toggles password masking when tapped
 */
class SecMaskEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.editTextStyle) : AppCompatEditText(context, attrs, defStyleAttr) {
    /**
     * Resource ids: maskIconOn is shown while text is visible, maskIconOff while it is masked.
     */
    private var maskIconOn: Int = 0
    private var maskIconOff: Int = 0
    private var isMask = true
    private var maskSize: Int = 0
    /**
     * Multiplies maskSize to get the icon's side; with the 0.625 default and an 80 px maskSize the
     * icon is 50 px.
     */
    private var maskIconScale: Float = 0.toFloat()
    var maskIcon: Drawable? = null
        private set
    /**
     * Applied only while masked; setBigSizeMaskTransMethod and setCustomTransMethod replace it.
     */
    private var mTransMethod: TransformationMethod? = null

    init {
        mTransMethod = PasswordTransformationMethod.getInstance()

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SecMaskEditText)
        try {
            maskIconOn = typedArray.getResourceId(R.styleable.SecMaskEditText_maskIconOn, R.drawable.svg_icon_pwon)
            maskIconOff = typedArray.getResourceId(R.styleable.SecMaskEditText_maskIconOff, R.drawable.svg_icon_pwoff)
            isMask = typedArray.getBoolean(R.styleable.SecMaskEditText_defaultIsMask, true)
            // The size is read as a pixel dimension; when it is not set in XML the 40dp pixel
            // default is used.
            maskSize = typedArray.getDimensionPixelSize(R.styleable.SecMaskEditText_maskIconSize, AppApplication.convertDpToPixel(context,40))

            maskIconScale = typedArray.getFloat(R.styleable.SecMaskEditText_maskIconScale, 0.625f)

        } finally {
            // recycle() sits in finally so the TypedArray is returned even if a read throws.
            typedArray.recycle()
        }

        // Applies the state read from XML before first layout.
        setMask()
    }

    /**
     * 依 isMask 切換遮罩 icon (maskIcon) 與 transformation method，處理完會呼叫 updateMask()
     */
    private fun setMask() {
        if (isMask) {
            maskIcon = ContextCompat.getDrawable(context, maskIconOff)
            setTransformationMethod(mTransMethod)
        } else {
            maskIcon = ContextCompat.getDrawable(context, maskIconOn)
            setTransformationMethod(HideReturnsTransformationMethod.getInstance())
        }

        updateMask()
    }

    /**
     * 更新 maskIcon 實際資訊
     */
    private fun updateMask() {
        // setCompoundDrawables draws with the drawable's own bounds, so they are set here; the
        // side is truncated, for example 80 × 0.625 = 50 px.
        maskIcon?.setBounds(0, 0, (maskSize * maskIconScale).toInt(), (maskSize * maskIconScale).toInt())

        // The left, top and bottom drawables are kept and only the right slot gets the icon.
        setCompoundDrawables(this.compoundDrawables[0], compoundDrawables[1], maskIcon, compoundDrawables[3])
    }

    fun setIsMask(defaultIsMask: Boolean) {
        this.isMask = defaultIsMask
        setMask()
    }

    fun setMaskIconOffResource(maskOffResources: Int) {
        // Only the id is stored and the current icon resized; the new drawable is loaded the next
        // time setMask() runs, such as on the next tap.
        maskIconOff = maskOffResources
        updateMask()
    }

    fun setMaskIconOnResource(maskOnResources: Int) {
        maskIconOn = maskOnResources
        setMask()
    }

    fun setBigSizeMaskTransMethod() {
        // Masked text is shown through MaskSecCharSequence instead of the default password dots.
        mTransMethod = object : PasswordTransformationMethod() {
            override fun getTransformation(source: CharSequence, view: View?): CharSequence {
                return MaskSecCharSequence(source)
            }
        }
        setMask()
    }

    fun setCustomTransMethod(transformationMethod: TransformationMethod) {
        mTransMethod = transformationMethod
        setMask()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            val icon = maskIcon
            if (icon != null && maskIcon!!.bounds != null) {
            // The hit area runs from the icon's left edge to the view's right edge; with width
            // 600, a 50 px icon and paddingEnd 20, a release at x ≥ 530 toggles and the event is
            // consumed.
            if (event.x >= width.toFloat() - maskSize * maskIconScale - paddingEnd) {
                this.isMask = !this.isMask
                setMask()
                return true
            }
        }
        }
        return super.onTouchEvent(event)
    }
}
