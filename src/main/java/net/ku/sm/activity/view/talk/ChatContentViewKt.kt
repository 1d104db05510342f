/*
 * Five file-private integer constants, 0 through 4, unreadable outside this file.
 */
@file:JvmName("ChatContentViewKt")

package net.ku.sm.activity.view.talk

private const val CHAT_NAME = 0
private const val CHAT_TIME = 1
private const val CHAT_NORMAL = 2
private const val CHAT_EMOJI = 3
private const val CHAT_AT = 4
