/*
 * Closed set of program modes, each serialized as its numeric id through getOneValue.
 */
package net.ku.sm.service

sealed class ProgramMode(val id: Int) : OneValueSerializer<Int> {
    object NotSMSport : ProgramMode(-1)
    object Sport : ProgramMode(1)
    object Show : ProgramMode(2)
    object Live : ProgramMode(3)

    override fun getOneValue(): Int {
        return id
    }
}
