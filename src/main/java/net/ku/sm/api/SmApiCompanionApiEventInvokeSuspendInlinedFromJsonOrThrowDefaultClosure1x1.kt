/*
 * Gson TypeToken subclass fixed to Any, exposing that captured type through its type property.
 */
package net.ku.sm.api

import com.google.gson.reflect.TypeToken

class SmApiCompanionApiEventInvokeSuspendInlinedFromJsonOrThrowDefaultClosure1x1 : TypeToken<Any>()
