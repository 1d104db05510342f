/*
 * A singleton function object that receives the SMWsBaseActionResp answering a
 * remove-from-favourites request.
 */
package net.ku.sm.activity.view.beautyInroduction

import net.ku.sm.service.resp.SMWsBaseActionResp

/**
 * 移除美女喜愛回復結果
 */
internal object BeautyIntroductionViewV2DelLikeBeautyClosure : (SMWsBaseActionResp) -> Unit {
    override fun invoke(resp: SMWsBaseActionResp) {

    }
}
