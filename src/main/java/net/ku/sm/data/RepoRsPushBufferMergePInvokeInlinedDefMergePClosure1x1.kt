package net.ku.sm.data

import com.google.gson.reflect.TypeToken
import net.ku.sm.service.resp.BaseEventResp

/**
 * Gson type token for one pushed event (BaseEventResp).
 */
class RepoRsPushBufferMergePInvokeInlinedDefMergePClosure1x1 : TypeToken<BaseEventResp>()
