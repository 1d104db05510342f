/*
 * Maps numeric API result types to entries. 1001 to 1003 cover showing a dialog, disabling and
 * retrying, 2001 to 2003 name retry actions, and 0 marks an undefined session type. getEnum
 * returns null for any other number.
 */
package net.ku.sm.value

enum class SMApiType constructor(
    val type: Int
) {
    /** 彈出Dialog顯示訊息 */
    SAT1001(1001),

    /** session未定義型態(ex: -2) */
    SAT0(0),

    /** 禁用 */
    SAT1002(1002),

    /** 重試 */
    SAT1003(1003),

    /** retry解除 session衝突 */
    SAT2001(2001),

    /** retry更新token */
    SAT2002(2002),

    /** retry切換ApiUrl */
    SAT2003(2003);

    companion object {

        fun getEnum(type: Int): SMApiType? {
            for (smApiType in values()) {
                if (type == smApiType.type) {
                    return smApiType
                }
            }
            return null
        }
    }
}
