/*
 * Callback that receives a response as a single string.
 */
package net.ku.ku.service.newrs

interface KRsListener {
    fun onResponse(response: String)
}
