/*
 * Contract for messages carrying an action name and a serial number.
 */
package net.ku.ku.service.data

interface KURsBaseAction {
    val action: String

    /**
     * Serial number.
     */
    val sn: Int
}
