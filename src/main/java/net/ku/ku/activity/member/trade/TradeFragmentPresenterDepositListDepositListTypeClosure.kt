/*
 * Gson type token that keeps ArrayList<Deposit> past erasure, so a JSON array can be parsed into
 * it.
 */
package net.ku.ku.activity.member.trade

import com.google.gson.reflect.TypeToken

import java.util.ArrayList

import net.ku.ku.data.newrs.bean.Deposit

class TradeFragmentPresenterDepositListDepositListTypeClosure internal constructor() : TypeToken<ArrayList<Deposit>>()
