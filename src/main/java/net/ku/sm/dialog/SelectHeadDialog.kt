/*
 * Shows a modal picker of 15 preset head images in a five-column grid, with a large preview, a
 * check mark over the picked cell, a close button and a submit button. The init block inflates the
 * layout and finds the views, fills dataList, sizes the panel, then builds one IconView per
 * dataList entry, so imgList matches dataList index for index. Tapping a cell calls updateSelect,
 * which changes nowSelect, the preview and the check mark. Submit copies nowSelect into selectHead
 * and passes it to OnDialogListener. show() reapplies selectHead after layout, because the check
 * mark is placed from laid-out cell coordinates.
 */
package net.ku.sm.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.View
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import java.util.Locale
import net.ku.ku.module.common.util.ClickType
import net.ku.ku.module.common.util.OnCustomClickListener
import net.ku.ku.module.common.util.setCustomClickListener
import net.ku.sm.R
import net.ku.sm.ui.MxImageView
import net.ku.sm.util.extensions.addTouchAlphaEffect
import net.ku.sm.util.extensions.touchChangeSetting
import net.ku.sm.util.glide.ImgHostUrl

/**
 * 選擇頭像的 Dialog
 *
 */
class SelectHeadDialog(
    context: Context,
    private val listener: OnDialogListener
) : Dialog(context, R.style.sm_fullScreenDimDialog) {


    /**
     * Root layout; the ConstraintSet calls below edit it to set the panel width and move the check
     * mark.
     */
    private lateinit var clView: ConstraintLayout
    private lateinit var contentBg: View
    private lateinit var btnSubmit: AppCompatButton
    private lateinit var imgCheck: AppCompatImageView
    private lateinit var glIcon: GridLayout
    /**
     * Holds the icons in display order; updateSelect and IconView read it by the same index as
     * imgList.
     */
    private val dataList = ArrayList<HeadIcon>()
    private val imgList = ArrayList<IconView>()
    /**
     * Large preview image; updateSelect copies the chosen cell's drawable into it.
     */
    internal lateinit var imgIcon: MxImageView
    private lateinit var imgClose: AppCompatImageView

    /**
     * Views must be found before any styling, and dataList must be filled before initContentView,
     * because each IconView reads dataList[pos] in its constructor.
     */
    init {
        val v: View = View.inflate(context, R.layout.sm_dialog_select_head, null)
        setContentView(v)
        initView()
        setDataList()
        setCanceledOnTouchOutside(false) // 點擊 Dialog 外部區域不關閉 Dialog
        setCancelable(false) // 不可取消
        // 設定Dialog寬度為螢幕寬度90%，並限制於288dp至370dp之間
        var width = (context.resources.displayMetrics.widthPixels * (90 / 100f)).toInt()
        val minWidth = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            288f,
            Resources.getSystem().displayMetrics
        ).toInt()
        val maxWidth = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            370f,
            Resources.getSystem().displayMetrics
        ).toInt()
        // Example at density 3 on a 720 px wide screen: 90% is 648 px, below the 864 px minimum
        // (288dp), so width becomes 864. On a 1080 px screen, 972 px lies between 864 and 1110 and
        // is kept.
        if (width > maxWidth) {
            width = maxWidth
        } else if (width < minWidth) {
            width = minWidth
        }
        // Copies the current constraints, changes only the content background's width, and writes
        // them back so other constraints stay as inflated.
        ConstraintSet().apply {
            clone(clView)
            constrainWidth(R.id.sm_content_bg, width)
            applyTo(clView)
        }

        // 設定內容背景
        val bgDrawable = GradientDrawable()
        val radius = 13F
        bgDrawable.cornerRadius =
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                radius,
                Resources.getSystem().displayMetrics
            )
        bgDrawable.setColor(ContextCompat.getColor(context, R.color.sm_color_tone_first_background))
        contentBg.background = bgDrawable


        // 設定確認按鈕背景
        val submitDrawable = GradientDrawable()
        submitDrawable.setColor(ContextCompat.getColor(context, R.color.sm_color_tone_second))
        // A 45dp radius is meant to round the button ends fully; the pressed and released
        // drawables below use the same radius, so the shape does not change on touch.
        submitDrawable.cornerRadius =    TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            45F,
            Resources.getSystem().displayMetrics
        )
        btnSubmit.background = submitDrawable


        imgClose.addTouchAlphaEffect()
        imgClose.setOnClickListener { dismiss() }
        // The first block sets a background of sm_color_ff7575 and the second restores
        // sm_color_tone_second, the same colour the button gets above.
        btnSubmit.touchChangeSetting({
            val drawable = GradientDrawable()
            drawable.setColor(ContextCompat.getColor(context, R.color.sm_color_ff7575))
            drawable.cornerRadius =    TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                45F,
                Resources.getSystem().displayMetrics
            )
            btnSubmit.background = drawable
        }, {
            val drawable = GradientDrawable()
            drawable.setColor(ContextCompat.getColor(context, R.color.sm_color_tone_second))
            drawable.cornerRadius =    TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                45F,
                Resources.getSystem().displayMetrics
            )
            btnSubmit.background = drawable
        })
        // Only nowSelect changes while cells are tapped; selectHead is updated here, so closing
        // with the close button leaves the previous selectHead in place.
        btnSubmit.setCustomClickListener(ClickType(object : OnCustomClickListener {
            override fun mainEvent(view: View) {
                selectHead = nowSelect
                listener.onSubmit(selectHead)
                dismiss()
            }
        }))
        // Cell size comes from the clamped panel width, so the grid fits inside the content
        // background.
        initContentView(width)
    }

    private fun initView() {
        clView = findViewById(R.id.sm_cl_view)
        contentBg = findViewById(R.id.sm_content_bg)
        btnSubmit = findViewById(R.id.sm_btn_submit)
        imgCheck = findViewById(R.id.sm_img_check)
        glIcon = findViewById(R.id.sm_gl_icon)
        imgIcon = findViewById(R.id.sm_img_icon)
        imgClose = findViewById(R.id.sm_img_close)
    }

    /**
     * Cell left/top are zero until layout, so updateSelect is posted to run after the views are
     * laid out. If it throws, the check mark is hidden and the dialog stays open.
     */
    override fun show() {
        super.show()
        clView.post {
            val head = selectHead
            try {
                updateSelect(head)
            } catch (t: Throwable) {
                imgCheck.visibility = View.GONE
            }
        }
    }


    // 預設選項為 Head15
    var selectHead = HeadIcon.Head15
    /**
     * These two properties are declared after the init block, so they get their values only after
     * it finishes. Code in init may read them only inside callbacks that run later, as the submit
     * handler does.
     */
    internal var nowSelect = selectHead

    /**
     * Head15 is put first, so it sits at index 0. updateSelect falls back to that index, and
     * IconView gives only that cell a grey border.
     */
    private fun setDataList() {
        dataList.clear()
        dataList.add(HeadIcon.Head15)
        dataList.add(HeadIcon.Head1)
        dataList.add(HeadIcon.Head2)
        dataList.add(HeadIcon.Head3)
        dataList.add(HeadIcon.Head4)
        dataList.add(HeadIcon.Head5)
        dataList.add(HeadIcon.Head6)
        dataList.add(HeadIcon.Head7)
        dataList.add(HeadIcon.Head8)
        dataList.add(HeadIcon.Head9)
        dataList.add(HeadIcon.Head10)
        dataList.add(HeadIcon.Head11)
        dataList.add(HeadIcon.Head12)
        dataList.add(HeadIcon.Head13)
        dataList.add(HeadIcon.Head14)
    }

    /**
     * The grid uses five columns, so a row has four 10dp gaps between cells.
     */
    private fun initContentView(width: Int) {
        // 左右邊距共40dp + 內部間距10dp共四段
        val padding = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            40F,
            Resources.getSystem().displayMetrics
        ).toInt()
        val gap = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            10F,
            Resources.getSystem().displayMetrics
        ).toInt()
        // Example at density 2 with width 700 px: padding 80 and gap 20 give (700 − 80 − 80) / 5 =
        // 108 px per cell. Five cells plus four gaps then fill exactly 620 px.
        var size = width - padding
        size -= gap * 4
        size /= 5
        glIcon.removeAllViews()
        imgList.clear()
        for (i in dataList.indices) {
            val v = IconView(context, i, size)
            imgList.add(v)
            glIcon.addView(v)
        }
    }

    /**
     * 將選取的 imgCheck 位置進行更新並取得選取的資訊
     *
     * @param newSelect 新選取項目
     */
    internal fun updateSelect(newSelect: HeadIcon) {
        // Clears the selected state on every cell and records the index of the entry equal to
        // newSelect. pos stays 0 (Head15) if nothing matches, and nowSelect is then left
        // unchanged.
        var pos = 0
        for (i in dataList.indices) {
            imgList[i].isSelected = false
            if (newSelect == dataList[i]) {
                nowSelect = newSelect
                pos = i
            }
        }
        // The preview reuses the cell's current drawable instead of loading again. If the cell has
        // no drawable yet, the default head resource is shown.
        val newSelectView = imgList[pos]
        val src = newSelectView.imgHeadIcon.drawable
        if (src != null) {
            imgIcon.setImageDrawable(src)
        } else {
            imgIcon.setImageResource(R.drawable.sm_icon_head_15)
        }
        newSelectView.isSelected = true

        // Puts the check mark's top-left corner 14dp left of and 18dp above the cell's
        // bottom-right corner, using the cell's coordinates inside its parent. Example at density
        // 2: left 120 and width 108 give 120 + 108 − 28 = 200.
        var left = newSelectView.left + newSelectView.width
        var top = newSelectView.top + newSelectView.height
        val sizeW = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            14f,
            Resources.getSystem().displayMetrics
        ).toInt()
        val sizeH = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            18f,
            Resources.getSystem().displayMetrics
        ).toInt()
        left -= sizeW
        top -= sizeH
        val constraint = ConstraintSet()
        constraint.clone(clView)
        constraint.setMargin(R.id.sm_img_check, ConstraintSet.START, left)
        constraint.setMargin(R.id.sm_img_check, ConstraintSet.TOP, top)
        constraint.setVisibility(R.id.sm_img_check, ConstraintSet.VISIBLE)
        constraint.applyTo(clView)
    }

    /**
     * Shows the default head as placeholder and as fallback, asks for the image at immediate
     * priority and skips the disk cache, so it is fetched again whenever it is not in memory.
     */
    @SuppressLint("CheckResult")
    private fun setIcon(image: ImageView, url: HeadIcon) {
        val defaultIconId = R.drawable.sm_icon_head_15
        val requestOptions = RequestOptions()
            .placeholder(defaultIconId)
            .fallback(defaultIconId)
            .priority(Priority.IMMEDIATE)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
        Glide.with(image)
            .load(url.iconUrl)
            .apply(requestOptions)
            .addListener(SelectHeadDialogSetIconClosure(url, this))
            .into(image)
    }


    /**
     * Called once per submit with the chosen icon, just before the dialog dismisses.
     */
    interface OnDialogListener {
        fun onSubmit(selectHead: HeadIcon)
    }


    /**
     *
     *
     * 注意 此資料位於ImageHost /member/base/
     * @param url 圖片相對路徑
     */
    enum class HeadIcon(
       val url: String
    ) {
        /**
         * Each url is a lowercase relative path, which getEnum relies on when comparing lowercased
         * input.
         */
        Head1("member/base/01.jpg"),
        Head2("member/base/02.jpg"),
        Head3("member/base/03.jpg"),
        Head4("member/base/04.jpg"),
        Head5("member/base/05.jpg"),
        Head6("member/base/06.jpg"),
        Head7("member/base/07.jpg"),
        Head8("member/base/08.jpg"),
        Head9("member/base/09.jpg"),
        Head10("member/base/10.jpg"),
        Head11("member/base/11.jpg"),
        Head12("member/base/12.jpg"),
        Head13("member/base/13.jpg"),
        Head14("member/base/14.jpg"),
        Head15("member/base/15.jpg"); //default
        /**
         * Builds a new ImgHostUrl from the relative path on every access.
         */
        val iconUrl: ImgHostUrl
            get() {
                return ImgHostUrl(url)
            }
        companion object {
            /**
             * Normalises the input before comparing: backslashes become slashes, one leading slash
             * is removed and the text is lowercased. Example: "\Member\Base\03.JPG" becomes
             * "member/base/03.jpg", so the result is Head3. Input with two leading slashes keeps
             * one slash, so it matches nothing and returns Head15.
             */
            fun getEnum(url: String): HeadIcon {
                var str = url.replace("\\", "/")
                if (str.startsWith("/")) str = str.replaceFirst("/", "")
                str = str.lowercase(Locale.getDefault())
                for (v in values()) {
                    if (str == v.url) return v
                }
               return   HeadIcon.Head15
            }
        }


    }


    /**
     * A grid cell of size by size pixels, holding the head image with a translucent selector mask
     * on top.
     */
    private inner class IconView(context: Context, pos: Int, size: Int) :
        RelativeLayout(context) {
        val imgHeadIcon: MxImageView

        init {

            // 5 欄 GridLayout，由左至右排列，除最後一欄外右側留 10dp 間距，下方留 10dp 間距
            val startCol = (pos + 1) % 5
            // Cells fill rows left to right: row pos / 5, column pos % 5. startCol is 0 only for
            // the last column; for example, pos 9 is row 1, column 4, and gets no right margin.
            val rowSpec =
                GridLayout.spec(pos / 5, 0f)
            val colSpec = GridLayout.spec(
                pos % 5, 0f
            )
            val params = GridLayout.LayoutParams(rowSpec, colSpec)
            val marginRight =
                if (startCol > 0) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    10f, Resources.getSystem().displayMetrics
                ).toInt() else 0
            val marginBottom = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                10f, Resources.getSystem().displayMetrics
            ).toInt()
            // Every cell has a 10dp bottom margin, and all columns but the last have a 10dp right
            // margin, which gives the four gaps counted in initContentView.
            params.setMargins(0, 0, marginRight, marginBottom)
            params.width = size
            params.height = size
            layoutParams = params

            // bg
            val bg = MxImageView(context)
            bg.layoutParams = LayoutParams(params.width, params.height)
            setIcon(bg, dataList[pos])
            addView(bg)
            // Only the first cell, the default Head15, gets a 1dp grey border. The other cells get
            // a transparent zero-width border, so they keep the same size.
            if (pos == 0) {
                bg.setStrokeColor(ContextCompat.getColor(context, R.color.sm_color_ccc))
                bg.setStrokeWidth(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    1f, Resources.getSystem().displayMetrics
                ))
                bg.type = 0
            } else {
                bg.setStrokeColor(ContextCompat.getColor(context, R.color.sm_color_transparent))
                bg.setStrokeWidth(0f)
                bg.type = 0
            }
            imgHeadIcon = bg

            // mask
            val mask = View(context)
            // A ViewGroup passes its selected state to its children, so setting isSelected on the
            // cell switches the mask's selector drawable too.
            mask.layoutParams = LayoutParams(params.width, params.height)
            mask.alpha = 0.5f
            mask.setBackgroundResource(R.drawable.sm_head_item_mask_selector)
            addView(mask)
            // Clicking only changes the pending choice through updateSelect; the listener is not
            // told until submit.
            setOnClickListener { updateSelect(dataList[pos]) }
            isSelected = false
        }
    }
}
