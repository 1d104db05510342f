package net.ku.ku.activity.webView.fragment

/**
 * Bundle argument keys; the code that writes them and the code that reads them must use identical
 * strings.
 */
const val ARGS_WEBURL = "ARGS_WEBURL"
const val ARGS_INDEX_TAG = "ARGS_INDEX_TAG"
const val ARGS_GAME = "game"
const val ARGS_FROM_OTHER_GAME = "ARGS_FROM_OTHER_GAME"
const val ARGS_IS_SUB_FRAGMENT = "isSubFragment"
const val ARGS_SUB_FRAGMENT_INDEX = "subFragmentIndex"
const val JSBRIDGE = "JBS"
const val TAG_FRAGMENT_SUBTAB = "TAG_FRAGMENT_SUBTAB"
