/*
 * Payload-free request whose only field is the fixed action cHot.
 */
package net.ku.sm.service.req

class CHot : SMWsAction() {
    override val action: String = "cHot"
}
