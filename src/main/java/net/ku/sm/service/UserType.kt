/*
 * Lists user types as singletons whose ids, 1 through 5, getOneValue returns when serialized.
 */
package net.ku.sm.service

sealed class UserType(val id: Int) : OneValueSerializer<Int> {

    override fun getOneValue(): Int {
        return id
    }

    object SM : UserType(1)

    object GM : UserType(2)

    object NBB : UserType(3)

    object Chat : UserType(4)

    object Reporter : UserType(5)
}
