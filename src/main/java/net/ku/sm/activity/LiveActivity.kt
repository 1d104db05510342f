package net.ku.sm.activity

/**
 * Each key string equals its constant name.
 */
const val ARG_TRANSFER_DIALOG_KEY = "ARG_TRANSFER_DIALOG_KEY"
const val ARG_ENTRANCE_TYPE_KEY = "ARG_ENTRANCE_TYPE_KEY"
const val ARG_LOGIN_UTIL_KEY = "ARG_LOGIN_UTIL_KEY"
