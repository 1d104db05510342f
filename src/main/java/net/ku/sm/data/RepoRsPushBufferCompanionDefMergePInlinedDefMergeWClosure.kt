/*
 * Gson type token for HashSet<EventPush>, keeping element types during deserialization.
 */
package net.ku.sm.data

import com.google.gson.reflect.TypeToken

class RepoRsPushBufferCompanionDefMergePInlinedDefMergeWClosure : TypeToken<HashSet<EventPush>>()
