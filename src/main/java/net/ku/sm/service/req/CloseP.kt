/*
 * Payload-free request whose only field is the fixed action closeP.
 */
package net.ku.sm.service.req

class CloseP : SMWsAction() {
    override val action: String = "closeP"
}
