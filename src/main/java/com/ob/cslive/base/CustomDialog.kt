/*
 * Shows a borderless waiting dialog built from one fixed layout. The constructor inflates the
 * layout, wires the title, text, wait-count and GIF views, and installs the layout through the
 * superclass. It has to, because this class's own setContentView overrides do nothing, so callers
 * cannot replace the content. loadGif starts an animated funnel with Glide, and stopGif, also run
 * from onStop, halts it. Two helpers read and write a position string in private preferences for a
 * drag button.
 */
package com.ob.cslive.base

import android.app.Dialog
import android.content.Context
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.ob.cslive.R

class CustomDialog(private val mContext: Context) :
    Dialog(mContext, R.style.cs_no_border_dialog) {

    private var dialog: CustomDialog? = null
    private var mTitle: TextView? = null
    private var mText: TextView? = null
    public lateinit var waitNumber: TextView
    private var bulletin_layout: RelativeLayout? = null
    private var img_bulletin: ImageView? = null
    private var gifImageView: ImageView? = null

    init {
        setCustomDialog()
    }

    private fun setCustomDialog() {
        // Inflated with no parent, so the root view's layout params from the XML are not applied.
        val mView: View = LayoutInflater.from(context).inflate(R.layout.cs_waiting_dialog, null)
        waitNumber = mView.findViewById<View>(R.id.waitNumber) as TextView
        mTitle = mView.findViewById<View>(R.id.dialog_title) as TextView
        mText = mView.findViewById<View>(R.id.dialog_text) as TextView
        bulletin_layout = mView.findViewById(R.id.layout_bulletin)
        img_bulletin = mView.findViewById(R.id.bulletin_img)
        // Must run before gifImageView is looked up, since the dialog's findViewById searches only
        // installed content.
        super.setContentView(mView)
        // Lets the message text scroll when it is longer than its view.
        mText!!.movementMethod = ScrollingMovementMethod()
        gifImageView = findViewById(R.id.gifImageView)
    }

    override fun setContentView(view: View, params: ViewGroup.LayoutParams?) {
        // no call
    }

    override fun setContentView(view: View) {
        // no call
    }

    override fun setContentView(layoutResID: Int) {
        // no call
    }

    override fun setTitle(resId: Int) {
        mTitle!!.setText(resId)
    }

    fun loadGif() {
        val drawable = R.drawable.cs_wiat_icon_funnel
        Glide.with(mContext).asGif()
            .load(drawable).into(gifImageView!!)
    }
    fun stopGif() {
        // Only a drawable Glide has loaded as a GIF is stopped; before loadGif the check fails and
        // nothing happens.
        if (gifImageView!!.drawable is GifDrawable) {
            val gifDrawable = gifImageView!!.drawable as GifDrawable
            if (gifDrawable.isRunning)
                gifDrawable.stop()
        }
    }
    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onStop() {
        super.onStop()
        stopGif()
    }

    fun setDragButtonPos(posStr: String) {
        val shared = mContext.getSharedPreferences("KU", Context.MODE_PRIVATE)
        // commit writes synchronously, and its success result is ignored.
        shared.edit().putString("FloatBtnPositionV", posStr).commit()
    }

    fun getDragButtonPos(): String {
        val shared = mContext.getSharedPreferences("KU", Context.MODE_PRIVATE)
        // Returns an empty string when no position has been saved.
        return shared.getString("FloatBtnPositionV", "") ?: ""
    }

    fun setDragFloatButton(screenHeight: Int) {
        // Null when the layout has no such view, in which case the positioning call is skipped.
        val dragFloatButton = findViewById<DragFloatButton>(R.id.dragFloatButton)
        getDragButtonPos()
        dragFloatButton?.setPositionCslive(screenHeight)
    }
}
