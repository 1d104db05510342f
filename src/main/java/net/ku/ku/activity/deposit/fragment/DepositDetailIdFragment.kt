package net.ku.ku.activity.deposit.fragment

/**
 * Argument keys; they must match between writer and reader.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
