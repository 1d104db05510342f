package net.ku.ku.util.speed

/** 測速失敗攜帶的訊息 */
class SpeedTaskException(val URL: String, val code: Int, message: String) :
    RuntimeException(message)
