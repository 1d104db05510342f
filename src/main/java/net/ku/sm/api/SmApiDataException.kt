/*
 * Runtime exception that carries the context of a failed API call: URL, command, result code,
 * request text and response text. Each chained setter returns the same instance, so a caller can
 * construct it and fill in its fields in one expression. The code stays -1 when code() is never
 * called.
 */
package net.ku.sm.api

class SmApiDataException : RuntimeException {
    var url = ""
    var cmd = ""
    var code = -1
    var reqStr = ""
    var respStr = ""

    constructor(msg: String) : super(msg)

    fun cmd(cmd: String): SmApiDataException {
        this.cmd = cmd
        return this
    }

    fun code(code: Int): SmApiDataException {
        this.code = code
        return this
    }

    fun reqStr(reqStr: String): SmApiDataException {
        this.reqStr = reqStr
        return this
    }

    fun respStr(respStr: String): SmApiDataException {
        this.respStr = respStr
        return this
    }

    constructor(msg: String, cause: Throwable) : super(msg, cause)
}
