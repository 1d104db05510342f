/*
 * Carries one nullable string x, which stays null when the key is absent.
 */
package net.ku.ku.module.ts.data.api.response

class CheckMultiLoginResp(var x: String? = null)
