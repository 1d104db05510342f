/*
 * Coin kinds with integer codes; getEnum scans them in order and returns null for an unknown code
 * such as 3.
 */
package net.ku.sm.api.req

enum class CoinType(var type: Int) {
    SmPoint(1),

    FreePoint(2);

    companion object {
        fun getEnum(type: Int): CoinType? {
            for (coinType in values()) {
                if (type == coinType.type) return coinType
            }
            return null
        }
    }
}
