/*
 * Gson type token for ArrayList<TabData>, used by updateData's copy.
 */
package net.ku.sm.activity.view.gift

import com.google.gson.reflect.TypeToken

class GiftPageTabViewUpdateDataInlinedDeepCopyDefaultClosure : TypeToken<ArrayList<GiftPageTabView.TabData>>()
