/*
 * Keeps a merged view of live-room update events by giving each field of UpdateLiveResp its own
 * WType tracker built from the first event. checkAndUpdate offers a newer response only to the
 * trackers whose fields it carries, and raises maxSn to the highest sn those trackers report. asT
 * then rebuilds one UpdateLiveResp by reading each field back from its own tracker's stored
 * response, with maxSn as its sn.
 */
package net.ku.sm.service.resp

import kotlin.math.max

class WUpdateLiveResp(wType: WType<UpdateLiveResp>) : BaseWEventResp<UpdateLiveResp> {

    /**
     * Highest sn seen so far, starting at the first event's sn; checkAndUpdate only ever raises
     * it, and asT sends it out as the result's sn.
     */
    override var maxSn = wType.eventResp.sn

    val action = wType.eventResp.action

    /**
     * isLive and mem each get their own tracker, so updating one field never moves the response
     * stored for another.
     */
    var isLive: WType<UpdateLiveResp> = wType.copy()
    val mem = wType.copy()
    /**
     * Starting room state: schId and mode are fixed at 0, and every room field has a tracker
     * copied from the first event.
     */
    var data: WDataResp? = WDataResp(
        schId = 0,
        mode = 0,
        schT = wType.copy(),
        pt = wType.copy(),
        people = wType.copy(),
        vs = wType.copy(),
        chVal = wType.copy(),
        liveId = wType.copy(),
        liveName = wType.copy(),
        preview = wType.copy(),
        introVideo = wType.copy()
    )

    /**
     * Each tracker returns a pair whose first value is an sn and whose second says whether it
     * changed; e.g. maxSn 10, a (12, true) then an (8, false) leaves maxSn 12 and the result true.
     */
    override fun checkAndUpdate(resp: UpdateLiveResp): Boolean {
        var isUpdate = false

        resp.isLive?.let {
            with(isLive.checkAndUpdate(resp)) {
                maxSn = max(maxSn, first)
                isUpdate = isUpdate || second
            }
        }

        resp.mem?.let {
            with(mem.checkAndUpdate(resp)) {
                maxSn = max(maxSn, first)
                isUpdate = isUpdate || second
            }
        }

        // Room trackers are touched only when the response carries room data; otherwise only
        // isLive and mem can change.
        resp.data?.let { data ->
            this.data?.apply {
                data.pt?.let {
                    with(pt.checkAndUpdate(resp)) {
                        maxSn = max(maxSn, first)
                        isUpdate = isUpdate || second
                    }
                }

                data.people?.let {
                    with(people.checkAndUpdate(resp)) {
                        maxSn = max(maxSn, first)
                        isUpdate = isUpdate || second
                    }
                }

                data.schT?.let {
                    with(schT.checkAndUpdate(resp)) {
                        maxSn = max(maxSn, first)
                        isUpdate = isUpdate || second
                    }
                }

                data.vs?.let {
                    with(vs.checkAndUpdate(resp)) {
                        maxSn = max(maxSn, first)
                        isUpdate = isUpdate || second
                    }
                }

                data.chVal?.let {
                    with(chVal.checkAndUpdate(resp)) {
                        maxSn = max(maxSn, first)
                        isUpdate = isUpdate || second
                    }
                }

                // liveId, like the neighbouring fields, is skipped when absent (Gson leaves 0).
                if (data.liveId != 0) {
                    with(liveId.checkAndUpdate(resp)) {
                        maxSn = max(maxSn, first)
                        isUpdate = isUpdate || second
                    }
                }

                data.preview?.let {
                    with(preview.checkAndUpdate(resp)) {
                        maxSn = max(maxSn, first)
                        isUpdate = isUpdate || second
                    }
                }

                data.liveName?.let {
                    with(liveName.checkAndUpdate(resp)) {
                        maxSn = max(maxSn, first)
                        isUpdate = isUpdate || second
                    }
                }

                data.introVideo?.let {
                    with(introVideo.checkAndUpdate(resp)) {
                        maxSn = max(maxSn, first)
                        isUpdate = isUpdate || second
                    }
                }
            } ?: run {
                // No room data tracked yet: every field starts from this response
                val type = WType(resp)
                this.data = WDataResp(
                    schId = data.schId,
                    mode = data.mode,
                    pt = type.copy(),
                    people = type.copy(),
                    schT = type.copy(),
                    vs = type.copy(),
                    chVal = type.copy(),
                    liveId = type.copy(),
                    preview = type.copy(),
                    liveName = type.copy(),
                    introVideo = type.copy()
                )
                // A rebuilt room state always counts as an update, though maxSn is left as it was
                // in this branch.
                isUpdate = true
            }
        }

        return isUpdate
    }

    /**
     * Each field comes from the response its own tracker last accepted, so fields of one result
     * may come from different events.
     */
    override fun asT() = UpdateLiveResp(
        action = action,
        isLive = isLive.eventResp.isLive,
        mem = mem.eventResp.mem,
        data = data?.run {
            // A room's stored liveId falls back to 0 when its tracker holds no room data, matching
            // the value Gson leaves when absent.
            UpdateLiveResp.RoomDataItem(
                schId = schId,
                mode = mode,
                pt = pt.eventResp.data?.pt,
                people = people.eventResp.data?.people,
                schT = schT.eventResp.data?.schT,
                vs = vs.eventResp.data?.vs,
                chVal = chVal.eventResp.data?.chVal,
                liveId = liveId.eventResp.data?.liveId ?: 0,
                preview = preview.eventResp.data?.preview,
                liveName = liveName.eventResp.data?.liveName,
                introVideo = introVideo.eventResp.data?.introVideo
            )
        },
        sn = maxSn
    )

    /**
     * schId and mode are read-only and set only when the room state is built; checkAndUpdate
     * changes only the trackers.
     */
    data class WDataResp(
        val schId: Int,
        val mode: Int,
        var pt: WType<UpdateLiveResp>,
        var people: WType<UpdateLiveResp>,
        var schT: WType<UpdateLiveResp>,
        var vs: WType<UpdateLiveResp>,
        val chVal: WType<UpdateLiveResp>,
        var liveId: WType<UpdateLiveResp>,
        val preview: WType<UpdateLiveResp>,
        var liveName: WType<UpdateLiveResp>,
        var introVideo: WType<UpdateLiveResp>
    )
}
