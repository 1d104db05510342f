package net.ku.ku.activity.platformTransfer.fragment

/**
 * Key under which the page value is passed, shared so writer and reader use the same string.
 */
const val PAGE = "page"
