package net.ku.ku.module.common.util

/**
 * 點擊事件的自定義設定出錯
 */
class CustomClickSettingException(message: String) : Exception(message)
