/*
 * Gson type token for ArrayList<EventItem>, keeping element types during deserialization.
 */
package net.ku.sm.data

import com.google.gson.reflect.TypeToken

class RepoRsPushBufferCompanionClosure : TypeToken<ArrayList<EventItem>>()
