package net.ku.sm.activity.view

import java.util.Comparator

import kotlin.comparisons.compareValues

import net.ku.sm.data.ws.response.WsData
import net.ku.sm.service.resp.FirstMResp

// Orders rooms by the position of their schId in resp.index; unknown ids go last
class BeautyViewClosure<T>(private val resp: FirstMResp) : Comparator<T> {
	/**
	 * Both arguments are cast to WsData.RoomDataItem, so sorting a list of any other type throws
	 * ClassCastException.
	 */
	override fun compare(o1: T, o2: T): Int {
		// A missing schId maps to resp.data.size, which is past every real index, so unmatched
		// rooms sort after all matched ones.
		val index1 = resp.index.indexOf((o1 as WsData.RoomDataItem).schId)
			.takeIf { it > -1 } ?: resp.data.size
		
		val index2 = resp.index.indexOf((o2 as WsData.RoomDataItem).schId)
			.takeIf { it > -1 } ?: resp.data.size
		
		return compareValues(index1, index2)
	}
}
