/*
 * Nests two data holders, Topic and Receiver, holding src and url strings.
 */
package net.ku.sm.ui.banner

sealed class BannerItem {
    data class Topic(val index: Int, val src: String, var url: String)
    data class Receiver(val src: String, val url: String)
}
