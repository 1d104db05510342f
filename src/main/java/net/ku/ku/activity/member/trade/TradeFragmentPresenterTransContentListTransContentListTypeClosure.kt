/*
 * Gson type token that keeps ArrayList<TransContent> past erasure, so a JSON array can be parsed
 * into that list.
 */
package net.ku.ku.activity.member.trade

import com.google.gson.reflect.TypeToken

import java.util.ArrayList

import net.ku.ku.data.newrs.bean.TransContent

class TradeFragmentPresenterTransContentListTransContentListTypeClosure internal constructor() : TypeToken<ArrayList<TransContent>>()
