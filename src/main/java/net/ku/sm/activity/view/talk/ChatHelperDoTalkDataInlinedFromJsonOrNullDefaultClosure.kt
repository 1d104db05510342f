/*
 * Gson TypeToken subclass capturing WsData.TalkData as a generic type for parsing.
 */
package net.ku.sm.activity.view.talk

import com.google.gson.reflect.TypeToken
import net.ku.sm.data.ws.response.WsData

class ChatHelperDoTalkDataInlinedFromJsonOrNullDefaultClosure : TypeToken<WsData.TalkData>()
