/*
 * Carries a dialog's text together with a Behave2UI, a show-on-view-change flag, and forceLogout
 * and blocking flags. Every constructor resolves to the primary one. currentToken snapshots the
 * stored token when the message is built. isValid later requires Config.KU_LOGIN and that the
 * snapshot still equals the stored token, so a message created under an earlier token is rejected.
 */
package net.ku.ku.util

import net.ku.ku.AppApplication
import net.ku.ku.value.Config
import net.ku.ku.value.Key

data class DialogMessage(
    val behave2UI: Behave2UI,
    val isShowOnViewChange: Boolean = true,
    val msg: CharSequence,
    val forceLogout: Boolean = false,
    val blocking: Boolean = false
) {

    /**
     * This property is read once per instance and lies outside the primary constructor, so
     * data-class equals ignores it.
     */
    val currentToken =
        MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString())

    /**
     * A forced logout also makes the dialog blocking. The two-argument string-resource constructor
     * does the same.
     */
    constructor(msg: CharSequence, forceLogout: Boolean) : this(
        Behave2UI(), true, msg, forceLogout, forceLogout
    )

    constructor(msg: CharSequence) : this(
        Behave2UI(), true, msg, false, false
    )

    /**
     * Messages bound to a view are not shown on view change.
     */
    constructor(view: Any?, msg: CharSequence) : this(Behave2UI(view), false, msg, false, false)
    constructor(
        behave2UI: Behave2UI, isShowOnViewChange: Boolean, msg: CharSequence
    ) : this(behave2UI, isShowOnViewChange, msg, false, false)

    /**
     * The message shows on view change only when behave2UI has no ui.
     */
    constructor(behave2UI: Behave2UI, msg: CharSequence) : this(
        behave2UI,
        behave2UI.ui == null,
        msg,
        false,
        false
    )

    /**
     * The string resource is resolved through the application context at construction.
     */
    constructor(msgStrRes: Int, forceLogout: Boolean, blocking: Boolean) : this(
        Behave2UI(),
        true,
        AppApplication.applicationContext.getString(msgStrRes),
        forceLogout,
        blocking
    )

    constructor(msgStrRes: Int, forceLogout: Boolean) : this(
        Behave2UI(),
        true,
        AppApplication.applicationContext.getString(msgStrRes),
        forceLogout,
        forceLogout
    )

    constructor(msgStrRes: Int) : this(
        Behave2UI(),
        true,
        AppApplication.applicationContext.getString(msgStrRes),
        false,
        false
    )

    constructor(view: Any?, msgStrRes: Int) : this(
        Behave2UI(view),
        false,
        AppApplication.applicationContext.getString(msgStrRes),
        false,
        false
    )

    constructor(behave2UI: Behave2UI, msgStrRes: Int) : this(
        behave2UI,
        behave2UI.ui == null,
        AppApplication.applicationContext.getString(msgStrRes),
        false,
        false
    )

    // 原訊息目前的token值是否與最新一筆相同
    fun isTokenNotChange(): Boolean =
        currentToken == MxSharedPreferences.getSpString(
            AppApplication.applicationContext,
            Key.Token.toString()
        )


    fun isValid(): Boolean {
        // and does not short-circuit, so the token is read from preferences even when KU_LOGIN is
        // false.
        return Config.KU_LOGIN and isTokenNotChange()
    }


}
