/*
 * Contract for types written as one bare JSON value through OneValueSerializerAdapter.
 */
package net.ku.sm.service

interface OneValueSerializer<T> {
    fun getOneValue() : T
}
