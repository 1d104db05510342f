/*
 * Has no fields, so Gson turns an instance into an empty JSON object.
 */
package net.ku.sm.api.req

class GetIPReq
