package net.ku.ku.activity.sub.fragment

// Bundle用變數
private const val NEWS_ACT = "act"
/**
 * Keys used for Bundle arguments. The private ones are visible only inside this file.
 */
private const val NEWS_CTRL = "ctrl"
const val FROM = "FROM"
const val TITLE = "TITLE"
const val SHOW_FOOTER_BAR = "showFooterBar"
private const val NEWS_QS = "qs"
private const val NEWS_URL = "url"
const val SHOW_TOP_BAR = "showTopBar"
/**
 * Values for the FROM key, telling which entry point opened the web page.
 */
const val WEB_INDEX_BANNER = "WEB_INDEX_BANNER"
const val WEB_LATEST_OFFERS = "WEB_LATEST_OFFERS"
const val WEB_FLOAT_BTN = "WEB_FLOAT_BTN"
const val WEB_FLOAT_BTN_SPONSOR = "WEB_FLOAT_BTN_SPONSOR"
const val WEB_INDEX_BANNER_SPONSOR = "WEB_INDEX_BANNER_SPONSOR"
const val WEB_SPONSOR = "WEB_SPONSOR"
const val WEB_FROM_SM = "WEB_FROM_SM"
const val WEB_ENTER_RECEIVE = "WEB_ENTER_RECEIVE"
