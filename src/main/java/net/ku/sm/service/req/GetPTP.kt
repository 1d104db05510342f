/*
 * Request that adds no fields of its own beyond the action getPTP.
 */
package net.ku.sm.service.req

/** 取得PT進度條 */
class GetPTP : SMWsAction() {
    override val action: String = "getPTP"
}
