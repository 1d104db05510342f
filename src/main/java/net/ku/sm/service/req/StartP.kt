/*
 * Parameterless request sending only action "startP" and its counter value "dc".
 */
package net.ku.sm.service.req

class StartP : SMWsAction() {
    override val action: String = "startP"
}
