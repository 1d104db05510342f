package net.ku.sm.api

import com.google.gson.reflect.TypeToken
import net.ku.sm.api.resp.GetRadarSettingResp

/**
 * SmApi.apiGetRadarSetting() 回應的 TypeToken
 */
class SmApiGetRadarSettingTypeToken: TypeToken<GetRadarSettingResp>()
