/*
 * Carries a status code, message, optional byte payload and asn.
 */
package net.ku.ku.module.ts.data.rs.response

data class TSRsApiZipResp(
    var statusCode: Int,
    var message: String,
    var data: ByteArray? = null,
    var asn: Int
)
