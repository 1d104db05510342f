/*
 * Style keys passed to CustomizedDialog; only SINGLE changes its layout.
 */
@file:JvmName("CustomizedDialogKt")

package net.ku.ku.dialog

const val DEFAULT: String = "default"
const val SINGLE: String = "single"
