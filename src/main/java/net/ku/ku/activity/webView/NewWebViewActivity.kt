package net.ku.ku.activity.webView

/**
 * Tag used to find the root fragment of the web view activity.
 */
const val TAG_FRAGMENT_ROOT = "TAG_FRAGMENT_ROOT"
