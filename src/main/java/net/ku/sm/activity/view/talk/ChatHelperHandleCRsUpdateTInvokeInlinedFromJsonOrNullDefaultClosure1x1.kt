/*
 * Gson TypeToken subclass capturing UpdateTEvent as a generic type for parsing.
 */
package net.ku.sm.activity.view.talk

import com.google.gson.reflect.TypeToken
import net.ku.sm.service.resp.UpdateTEvent

class ChatHelperHandleCRsUpdateTInvokeInlinedFromJsonOrNullDefaultClosure1x1 : TypeToken<UpdateTEvent>()
