/*
 * A RecyclerView laid out as a grid keypad that types into one bound KuKeyboardTextView. After
 * inflation it picks a grid layout from the style attribute, and its KeyboardAdapter reports key
 * touches back. Ordinary keys append their label when released. Holding Backspace starts a worker
 * thread that posts shortened text to a main-thread Handler every 100 ms. bindView links the text
 * view's clicks and focus to this view's visibility, and setVisibility keeps the cursor and
 * drawable in step. Until bindView is called, key presses change nothing.
 */
package net.ku.ku.util.android

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.util.KuKeyboardTextView
import net.ku.ku.value.Constant

class KeyboardVIew : RecyclerView{
    private val path = Path()
    private val rectF = RectF()

    /**
     * Screen bounds of the Backspace key, captured on ACTION_DOWN; the repeat loop keeps running
     * only while the press point lies inside it.
     */
    private var rect : Rect?=null
    private var mHandler : Handler?=null
    @Volatile
    private var isStop : Boolean = false
    @Volatile
    private var repeatThread : Thread?=null
    private var textView : KuKeyboardTextView?=null
    private var style:Int=0
    /**
     * Sibling keyboards; when this one gains focus, every other entry is hidden so only one is
     * shown.
     */
    private var keyboardViewList : List<KeyboardVIew>?=null
    private var showListener:OnShowListener?=null
    private var confirmClickListener: View.OnClickListener?=null
    private var alwaysVisible : Boolean=false
    companion object{
        private val RADIUS=AppApplication.convertDpToPixel(AppApplication.applicationContext, 5)
        private val STROKE=AppApplication.convertDpToPixel(AppApplication.applicationContext, 1)
        const val STYLE_NEW=0
        const val STYLE_OLD=1
    }
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs){
        getTypeStyle(context , attrs)

    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        getTypeStyle(context , attrs)
    }

    /**
     * Reads the style enum from the KeyboardVIew styleable; it defaults to STYLE_NEW when the
     * attribute is absent.
     */
    private fun getTypeStyle(context: Context, attrs: AttributeSet?) {
        val array=context.obtainStyledAttributes(attrs, R.styleable.KeyboardVIew)
        style=array.getInt(0, STYLE_NEW)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        isFocusableInTouchMode=true

        setHasFixedSize(true)
        // STYLE_OLD scrolls horizontally in 2 rows; every other value gives 6 vertical columns.
        val layoutManager=when(style){
            STYLE_OLD->GridLayoutManager(context, 2, LinearLayoutManager.HORIZONTAL, false)
            STYLE_NEW-> GridLayoutManager(context, 6 , LinearLayoutManager.VERTICAL, false)
            else -> GridLayoutManager(context, 6 , LinearLayoutManager.VERTICAL, false)
        }
        // Item 10 takes two spans. With 6 columns it fills two cells of its row; in the 2-row
        // horizontal grid it fills a whole column.
        layoutManager.spanSizeLookup=object : GridLayoutManager.SpanSizeLookup(){
            override fun getSpanSize(position: Int): Int {
                return if(position==10) 2 else 1
            }
        }
        setLayoutManager(layoutManager)
        adapter=KeyboardAdapter(object : KeyboardAdapter.OnItemTouchListener{
            override fun onItemTouch(v: View, item: String, event: MotionEvent) {
                if (item == "Backspace") {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            // Setting isStop to true lets the repeat thread keep looping;
                            // ACTION_UP resets it to false.
                            isStop = true
                            val location = IntArray(2)
                            v.getLocationOnScreen(location)
                            rect = Rect(location[0], location[1], location[0] + v.width, location[1] + v.height)
                            // The Handler is created here on the UI thread, so the text it sets is
                            // applied on the main thread.
                            textView?.let { tv ->
                                mHandler = BackSpaceHandler(tv)
                                // Keeps removing the last character while the key is held down
                                Thread (Runnable {
                                    try {
                                        // A null rect also keeps the loop going, because `!=
                                        // false` accepts null.
                                        while (rect?.contains(event.rawX.toInt(), event.rawY.toInt()) != false) {
                                            Thread.sleep(100)
                                            val content = tv.text.toString()
                                            if (!content.isNullOrEmpty()) {
                                                // Each pass removes one character. For example,
                                                // "123" becomes "12" after 100 ms, then "1" after
                                                // 200 ms.
                                                val value = content.substring(0, content.length - 1)
                                                val msg = mHandler?.obtainMessage()
                                                msg?.obj = value
                                                msg?.sendToTarget()
                                                // The loop goes on only while the key is held and
                                                // this thread is the newest one started. Otherwise
                                                // it breaks, so an older thread ends once a new
                                                // press replaces repeatThread.
                                                if (isStop && repeatThread === Thread.currentThread()) continue
                                            }
                                            break
                                        }
                                    } catch (e: Throwable) {
                                        e.printStackTrace()
                                    }
                                }).also { repeatThread = it }.start()
                            }
                        }
                        // Release clears isStop, so the loop exits after its next deletion; focus
                        // goes back to the text view.
                        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                            isStop = false
                            textView?.let {
                                if (!it.hasFocus())
                                    it.requestFocus()
                            }
                        }
                    }
                } else {
                    when (event.action) {
                        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                            textView?.let {
                                if (!it.hasFocus())
                                    it.requestFocus()

                                // Appends the key label on release rather than on press, so each
                                // tap adds exactly one copy.
                                it.setText(it.text.toString() + item)
                            }
                        }
                    }
                }

            }
        }, style)

        // Draws the key borders in the same stroke and radius used for the outer clip path.
        addItemDecoration(KeyboardDecoration(
            ContextCompat.getColor(context, R.color.color_2782d7),
            STROKE,
            RADIUS,
            style
        ))
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        path.reset()

        // Insets the rounded rectangle by half the stroke width on each side, so the border's
        // outer half is not cut off by the clip.
        rectF.set((STROKE/2).toFloat(), (STROKE/2).toFloat(), (w-STROKE/2).toFloat(), (h-STROKE/2).toFloat())
        path.addRoundRect(rectF, RADIUS.toFloat(), RADIUS.toFloat(), Path.Direction.CCW)
    }

    override fun dispatchDraw(canvas: Canvas?) {
        canvas?.save()
        // Clips every child to the rounded outline, so the keys' square corners do not show past
        // the radius.
        canvas?.clipPath(path)
        super.dispatchDraw(canvas)
        canvas?.restore()
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        super.onMeasure(widthSpec, heightSpec)
        // Rebinds every key after each measure pass; a zero width is logged as an abnormal
        // keyboard state.
        adapter?.notifyDataSetChanged()
        if(this.measuredWidth==0){
            Constant.LOGGER.error("Keyboard visible strange cause measuredWidth = ${this.measuredWidth} !!")
        }
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        textView?.apply {
            // When shown, the bound field shows its cursor, tells the show listener, and shows its
            // drawable only if it already has text.
            if(visibility==View.VISIBLE) {
                changeShowCursor(true)
                showListener?.show()
                setDrawableVisible(length() > 0)
            }
            else {
                setDrawableVisible(false)
                changeShowCursor(false)
            }
        }
    }

    interface OnShowListener{
        fun show()
    }
    /**
     * Handler() without a Looper uses the creating thread's Looper, so handleMessage runs where
     * the handler was built.
     */
    class BackSpaceHandler(val content : TextView) : Handler(){
        override fun handleMessage(msg: Message) {
            content.text = msg.obj as String
            super.handleMessage(msg)
        }

    }

    fun setConfirmClickListener(confirmClickListener : View.OnClickListener){
        this.confirmClickListener=confirmClickListener
    }
    fun setOnShowListener(listener:OnShowListener){
        showListener=listener
    }

    fun addKeyboardViewList(keyboardViewList : MutableList<KeyboardVIew>){
        this.keyboardViewList=keyboardViewList
    }
    fun getTextView():KuKeyboardTextView?{
        return textView
    }
    /**
     * With alwaysVisible, the click and focus listeners set by bindView are replaced with no-ops,
     * so taps and focus changes no longer toggle the keyboard.
     */
    fun bindView(view: KuKeyboardTextView, alwaysVisible:Boolean):KeyboardVIew{
        bindView(view)
        if(alwaysVisible) {
            textView?.setOnClickListener {}
            textView?.setOnFocusChangeListener { v, hasFocus -> }
        }
        return this
    }
    fun bindView(view: KuKeyboardTextView?):KeyboardVIew{
        textView=view
        view?.let{
            it.bindKeyboardView(this)
            it.isClickable=true
            it.isFocusableInTouchMode=true
            it.setOnFocusChangeListener { v, hasFocus -> setOnFocusChange(v, hasFocus)}
            // Each tap flips between GONE and VISIBLE, then calls the focus listener by hand with
            // the matching value. That runs setOnFocusChange, which hides sibling keyboards or
            // fires the confirm listener.
            it.setOnClickListener {
                if (visibility == View.GONE) {
                    visibility = View.VISIBLE
                    it.onFocusChangeListener.onFocusChange(it, true)
                } else {
                    visibility = View.GONE
                    it.onFocusChangeListener.onFocusChange(it, false)
                }
            }
        }
        return this
    }
    /**
     * Undoes everything bindView set on the text view, so it no longer drives or refers to this
     * keyboard.
     */
    fun unBindView(){
        textView?.apply{
            bindKeyboardView(null)
            isClickable=false
            isFocusableInTouchMode=false
            onFocusChangeListener=null
            setOnClickListener(null)
        }
        textView=null
    }

    /**
     * Losing focus hides the keyboard and calls the confirm listener with a null view. Gaining
     * focus hides the siblings first, then shows this keyboard.
     */
    fun setOnFocusChange(v: View, hasFocus:Boolean){
        if(hasFocus) {
            keyboardViewList?.forEach {
                if (it != this)
                    it.visibility = View.GONE
            }
        }
        visibility=if(hasFocus) View.VISIBLE else View.GONE
        if(!hasFocus){
            confirmClickListener?.onClick(null)
        }
    }


}
