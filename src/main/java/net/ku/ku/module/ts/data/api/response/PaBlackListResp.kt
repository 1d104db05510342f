/*
 * Maps the blacklist check reply to one Result flag, which is false by default and true when
 * betting is blocked.
 */
package net.ku.ku.module.ts.data.api.response

class PaBlackListResp(
    /**
     * Result:true(不允許投注)、false(可投注)
     */
    var Result:Boolean? = false
)
