package net.ku.ku.activity.update

import com.google.gson.reflect.TypeToken

import net.ku.ku.data.bean.UpgradeMD5

/* Gson Type Token */
class NewUpgradeActivityClosure : TypeToken<UpgradeMD5>()
