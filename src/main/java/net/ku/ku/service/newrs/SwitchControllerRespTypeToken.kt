/*
 * Gson type token used to parse a SwitchControllerResp.
 */
package net.ku.ku.service.newrs

import com.google.gson.reflect.TypeToken
import net.ku.ku.service.data.KURsBeans

class SwitchControllerRespTypeToken : TypeToken<KURsBeans.SwitchControllerResp>()
