/*
 * Wraps the single Boolean LoginRepeat field read from a JSON response.
 */
package net.ku.ku.module.ts.data.api.response

data class CheckLoginRepeatResp(var LoginRepeat: Boolean)
