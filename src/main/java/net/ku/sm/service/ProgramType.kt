/*
 * Defines a closed set of singleton program types. Each type has a fixed integer id, and
 * getOneValue returns that id as its single serialized value. The ids are not contiguous: -2, -1
 * and 0 come first, then 11 to 24, 26 to 27, 51 to 55 and 81 to 84.
 */
package net.ku.sm.service

sealed class ProgramType(val id: Int) : OneValueSerializer<Int> {

    /**
     * Returns the constructor id unchanged, so WorldCup yields 27 and Hot yields -2.
     */
    override fun getOneValue(): Int {
        return id
    }

    object Hot : ProgramType(-2)

    object All : ProgramType(-1)

    object None : ProgramType(0)

    object SC : ProgramType(11)

    object BK : ProgramType(12)

    object BB : ProgramType(13)

    object TN : ProgramType(14)

    object IH : ProgramType(15)

    object VL : ProgramType(16)

    object BM : ProgramType(17)

    object ES : ProgramType(18)

    object AF : ProgramType(19)

    object PB : ProgramType(20)

    object TT : ProgramType(21)

    object HB : ProgramType(22)

    object WP : ProgramType(23)

    object Other : ProgramType(24)

    object EuropeCup : ProgramType(26)

    object WorldCup : ProgramType(27)

    object Taiwan : ProgramType(51)

    object China : ProgramType(52)

    object Vietnam : ProgramType(53)

    object Thailand : ProgramType(54)

    object R18 : ProgramType(55)

    object AnchorTw : ProgramType(81)

    object AnchorCn : ProgramType(82)

    object AnchorVi : ProgramType(83)

    object AnchorTh : ProgramType(84)
}
