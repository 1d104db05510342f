package net.ku.sm.activity.view.talk

/**
 * View-type ids for chat rows; each must stay distinct, and announcement uses 99 apart from the
 * 1..10 run.
 */
const val CHAT_VIEW_TYPE_NORMAL = 1
const val CHAT_VIEW_TYPE_DONATE = 2
const val CHAT_VIEW_TYPE_SUBSCRIBE = 3
const val CHAT_VIEW_TYPE_JOIN = 4
const val CHAT_VIEW_TYPE_STICKER = 5
const val CHAT_VIEW_TYPE_SERVICE = 6
const val CHAT_VIEW_TYPE_MYSELF_NORMAL = 7
const val CHAT_VIEW_TYPE_MYSELF_STICKER = 8
const val CHAT_VIEW_TYPE_SHOW_SLIP = 9
const val CHAT_VIEW_TYPE_MYSELF_SHOW_SLIP = 10
const val CHAT_VIEW_TYPE_ANNOUNCEMENT = 99

const val CHAT_SELECT_TYPE_RANK_MONTH = 1
const val CHAT_SELECT_TYPE_RANK_WEEK = 2

/**
 * Levels are compared as strings against chat.level, so "1" and "01" do not match.
 */
const val CHAT_LEVEL_1 = "1"
const val CHAT_LEVEL_2 = "2"
const val CHAT_LEVEL_3 = "3"
const val CHAT_LEVEL_4 = "4"
const val CHAT_LEVEL_5 = "5"

const val CHAT_LEVEL_BEAUT = "99"
const val CHAT_LEVEL_ADMIN = "100"
/**
 * Unlike the other levels this one is an Int, so it never equals a string level.
 */
const val CHAT_LEVEL_DEFAULT = -1
