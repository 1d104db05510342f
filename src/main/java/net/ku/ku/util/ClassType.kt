package net.ku.ku.util

/**
 * Which side of an API call a log text comes from; picks the request or response class whose
 * MaskTag fields are masked.
 */
enum class ClassType {
    Request, Response
}
