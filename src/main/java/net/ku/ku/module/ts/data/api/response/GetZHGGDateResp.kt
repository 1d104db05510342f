/*
 * Maps the ZHGG date reply to a plain list of date strings under the key ZHGGDate.
 */
package net.ku.ku.module.ts.data.api.response

data class GetZHGGDateResp(
    var ZHGGDate: List<String>
)
