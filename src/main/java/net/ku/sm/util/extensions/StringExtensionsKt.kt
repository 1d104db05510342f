/*
 * Hashes the string's UTF-8 bytes with SHA-256 and returns the digest as 64 lowercase hex
 * characters.
 */
package net.ku.sm.util.extensions

import java.security.MessageDigest

/**
 * to SHA-256
 */
fun String.toSha256(): String {
    val hash = MessageDigest.getInstance("SHA-256").digest(this.toByteArray())
    return hash.joinToString("") { String.format("%02x", it) }
}
