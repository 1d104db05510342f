package net.ku.ku.util

/**
 * Result of an API call: first is the ErrorResp of a failure, second the body of a success.
 */
typealias MxResponse<A, B> = androidx.core.util.Pair<A, B>
