package net.ku.sm.data

import com.google.gson.reflect.TypeToken

/**
 * Gson type token for a set of EventPush; duplicates collapse on parse.
 */
class RepoRsPushBufferMergePInvokeInlinedDefMergePClosure1x1 : TypeToken<HashSet<EventPush>>()
