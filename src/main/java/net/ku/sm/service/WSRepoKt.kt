/*
 * Declares two string constants, cWS and pWS, whose values equal their own names.
 */
package net.ku.sm.service

const val cWS = "cWS"
const val pWS = "pWS"
