/*
 * Merges a stream of room-update events into one snapshot, keeping a separate WType tracker for
 * each field so that fields can be replaced independently. The constructor seeds every tracker
 * from the first event. checkAndUpdate passes each later event to the trackers of the fields
 * present in it, folds the sequence number each tracker reports into maxSn, and reports whether
 * any tracker changed. asT rebuilds an UpdateRoomResp by reading each field back from its own
 * tracker's stored event.
 */
package net.ku.sm.service.resp

import net.ku.sm.data.ws.response.WsData

/**
 * The wType given to the constructor supplies both the action and the starting maxSn.
 */
class WUpdateRoomResp(wType: WType<UpdateRoomResp>) : BaseWEventResp<UpdateRoomResp> {
    /**
     * The action is copied once from the first event and never updated, so asT always reports the
     * first event's action.
     */
    val action: String = wType.eventResp.action
    /**
     * maxSn starts at the first event's sn and can only grow, because each update goes through
     * maxOf. With maxSn 10, a tracker reporting 7 leaves it at 10, and one reporting 12 raises it
     * to 12.
     */
    override var maxSn: Long = wType.eventResp.sn// 全部 sn 的最大值
    /**
     * Each tracker is its own copy, so updating one field does not move the others.
     */
    var isLive: WType<UpdateRoomResp> = wType.copy()
    val mem: WType<UpdateRoomResp> = wType.copy()
    /**
     * The initial room data uses schId 0 and mode 0, which are not taken from wType. The eighteen
     * separate copies back the eighteen tracker fields of WDataResp.
     */
    var data: WDataResp? = WDataResp(
        0,
        0,
        wType.copy(),
        wType.copy(),
        wType.copy(),
        wType.copy(),
        wType.copy(),
        wType.copy(),
        wType.copy(),
        wType.copy(),
        wType.copy(),
        wType.copy(),
        wType.copy(),
        wType.copy(),
        wType.copy(),
        wType.copy(),
        wType.copy(),
        wType.copy(),
        wType.copy(),
        wType.copy(),
    )

    /**
     * Returns true when at least one tracker reports a change or new room data is built. A field
     * that is null in resp leaves its tracker and maxSn untouched.
     */
    override fun checkAndUpdate(resp: UpdateRoomResp): Boolean {
        var result = false
        // Writing the assignment as block || result evaluates the block first, so short-circuiting
        // never skips the tracker update.
        resp.isLive?.let { isLive ->
            result = isLive.toInt().let { isLive ->
                val pair = this.isLive.checkAndUpdate(resp)
                maxSn = maxOf(maxSn, pair.first)
                pair.second
            } || result
        }
        resp.mem?.let { mem ->
            val pair = this.mem.checkAndUpdate(resp)
            maxSn = maxOf(maxSn, pair.first)
            result = pair.second || result
        }
        resp.data?.let { data ->
            val body = this.data
            // This branch is reached only if data has been set to null elsewhere, because the
            // constructor always fills it.
            if (body == null) {
                // No room data yet: every field starts from this response
                val type = WType(resp)
                this.data = WDataResp(
                    data.schId,
                    data.mode,
                    type.copy(),
                    type.copy(),
                    type.copy(),
                    type.copy(),
                    type.copy(),
                    type.copy(),
                    type.copy(),
                    type.copy(),
                    type.copy(),
                    type.copy(),
                    type.copy(),
                    type.copy(),
                    type.copy(),
                    type.copy(),
                    type.copy(),
                    type.copy(),
                    type.copy(),
                    type.copy(),
                )
                // Building new data counts as a change without any comparison to earlier state.
                result = true
            } else {
                // Each block below runs its tracker only when that field is present in resp.data.
                // The fields gated by toInt have their value converted, but the converted value is
                // not passed on.
                data.pt?.let { pt ->
                    pt.toInt().let { pt ->
                        val pair = body.pt.checkAndUpdate(resp)
                        maxSn = maxOf(maxSn, pair.first)
                        result = pair.second || result
                    }
                }
                data.people?.let { people ->
                    people.toInt().let { people ->
                        val pair = body.people.checkAndUpdate(resp)
                        maxSn = maxOf(maxSn, pair.first)
                        result = pair.second || result
                    }
                }
                // schT is checked without any conversion, unlike the toInt-gated fields.
                data.schT?.let { schT ->
                    schT.let {
                        val pair = body.schT.checkAndUpdate(resp)
                        maxSn = maxOf(maxSn, pair.first)
                        result = pair.second || result
                    }
                }
                data.vs?.let { vs ->
                    vs.toInt().let { vs ->
                        val pair = body.vs.checkAndUpdate(resp)
                        maxSn = maxOf(maxSn, pair.first)
                        result = pair.second || result
                    }
                }
                data.chVal?.let { chVal ->
                    chVal.let {
                        val pair = body.chVal.checkAndUpdate(resp)
                        maxSn = maxOf(maxSn, pair.first)
                        result = pair.second || result
                    }
                }
                data.liveId?.let { liveId ->
                    liveId.toInt().let { liveId ->
                        val pair = body.liveId.checkAndUpdate(resp)
                        maxSn = maxOf(maxSn, pair.first)
                        result = pair.second || result
                    }
                }
                data.preview?.let { preview ->
                    preview.let {
                        val pair = body.preview.checkAndUpdate(resp)
                        maxSn = maxOf(maxSn, pair.first)
                        result = pair.second || result
                    }
                }
                data.liveName?.let { liveName ->
                    liveName.let {
                        val pair = body.liveName.checkAndUpdate(resp)
                        maxSn = maxOf(maxSn, pair.first)
                        result = pair.second || result
                    }
                }
                data.introVideo?.let { introVideo ->
                    introVideo.let {
                        val pair = body.introVideo.checkAndUpdate(resp)
                        maxSn = maxOf(maxSn, pair.first)
                        result = pair.second || result
                    }
                }
                data.sw?.let { sw ->
                    sw.let {
                        val pair = body.sw.checkAndUpdate(resp)
                        maxSn = maxOf(maxSn, pair.first)
                        result = pair.second || result
                    }
                }
                data.mId?.let { mId ->
                    mId.let {
                        val pair = body.mId.checkAndUpdate(resp)
                        maxSn = maxOf(maxSn, pair.first)
                        result = pair.second || result
                    }
                }
                data.jerseyA?.let { jerseyA ->
                    jerseyA.let {
                        val pair = body.jerseyA.checkAndUpdate(resp)
                        maxSn = maxOf(maxSn, pair.first)
                        result = pair.second || result
                    }
                }
                data.jerseyB?.let { jerseyB ->
                    jerseyB.let {
                        val pair = body.jerseyB.checkAndUpdate(resp)
                        maxSn = maxOf(maxSn, pair.first)
                        result = pair.second || result
                    }
                }

                // body is the same instance whose trackers were updated in place above.
                this.data = body
            }
        }

        return result
    }

    /**
     * Each field is read from the event stored in its own tracker, so the result can combine
     * values from different events. liveId falls back to 0 when its tracker's event has no data or
     * no liveId, while the other fields stay null.
     */
    override fun asT(): UpdateRoomResp {
        return UpdateRoomResp(
            action,
            isLive.eventResp.isLive,
            data?.let {
                // schId and mode are the values fixed when this WDataResp was built: 0 for the one
                // made in the constructor.
                WsData.RoomDataItem(
                    it.schId,
                    it.mode,
                    pt = it.pt.eventResp.data?.pt,
                    people = it.people.eventResp.data?.people,
                    schT = it.schT.eventResp.data?.schT,
                    vs = it.vs.eventResp.data?.vs,
                    chVal = it.chVal.eventResp.data?.chVal,
                    liveId = it.liveId.eventResp.data?.liveId ?: 0,
                    preview = it.preview.eventResp.data?.preview,
                    liveName = it.liveName.eventResp.data?.liveName,
                    introVideo = it.introVideo.eventResp.data?.introVideo,
                    sw = it.sw.eventResp.data?.sw,
                    isLive = it.isLive.eventResp.data?.isLive,
                    isPrivate = it.isPrivate.eventResp.data?.isPrivate,
                    liveLang = it.liveLang.eventResp.data?.liveLang,
                    rId = it.rId.eventResp.data?.rId,
                    top = it.top.eventResp.data?.top,
                    mId = it.mId.eventResp.data?.mId,
                    jerseyA = it.jerseyA.eventResp.data?.jerseyA,
                    jerseyB = it.jerseyB.eventResp.data?.jerseyB
                )
            },
            mem.eventResp.mem,
            maxSn
        )
    }

    /**
     * Holds one tracker per room field plus schId and mode. As a data class, it derives equals and
     * copy from all twenty properties.
     */
    data class WDataResp(
        val schId: Int,
        val mode: Int,
        var pt: WType<UpdateRoomResp>,
        var people: WType<UpdateRoomResp>,
        var schT: WType<UpdateRoomResp>,
        var vs: WType<UpdateRoomResp>,
        val chVal: WType<UpdateRoomResp>,
        var liveId: WType<UpdateRoomResp>,
        val preview: WType<UpdateRoomResp>,
        var liveName: WType<UpdateRoomResp>,
        var introVideo: WType<UpdateRoomResp>,
        var sw: WType<UpdateRoomResp>,
        var isLive: WType<UpdateRoomResp>,
        var isPrivate: WType<UpdateRoomResp>,
        var liveLang: WType<UpdateRoomResp>,
        var rId: WType<UpdateRoomResp>,
        var top: WType<UpdateRoomResp>,
        var mId: WType<UpdateRoomResp>,
        var jerseyA: WType<UpdateRoomResp>,
        var jerseyB: WType<UpdateRoomResp>,
    )
}
