package net.ku.sm.activity.view.sport

import android.content.Context
import androidx.constraintlayout.widget.ConstraintLayout
import net.ku.sm.activity.TouchBgContract
import net.ku.sm.util.ViewDataChange
import net.ku.sm.util.keyboard.KeyboardHeightObserver

/**
 * Open base layout: subclasses inherit keyboard-height, background-touch and data-change contracts
 * from the three interfaces.
 */
open class SportRoomView
    constructor(context: Context) : ConstraintLayout(context), KeyboardHeightObserver,
    TouchBgContract, ViewDataChange
