/*
 * Chooses click throttling: none, per view, or shared across all views.
 */
package net.ku.ku.module.common.util

enum class ClickMode {
    None, Default, CheckByAll,
}
