/*
 * Gson type token that keeps ArrayList<TransType> past erasure, so a JSON array can be parsed into
 * that list.
 */
package net.ku.ku.activity.member.trade

import com.google.gson.reflect.TypeToken

import java.util.ArrayList

import net.ku.ku.data.newrs.bean.TransType

class TradeFragmentPresenterTransTypeListTransTypeListTypeClosure internal constructor() : TypeToken<ArrayList<TransType>>()
