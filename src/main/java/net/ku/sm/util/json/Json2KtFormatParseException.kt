/*
 * Unchecked exception for JSON that fails to map onto a Kotlin bean.
 */
package net.ku.sm.util.json

class Json2KtFormatParseException(
    msg: String?,
) : RuntimeException(msg)
