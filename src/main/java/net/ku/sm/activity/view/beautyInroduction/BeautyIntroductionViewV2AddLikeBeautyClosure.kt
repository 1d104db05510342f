/*
 * A singleton function object that receives the SMWsBaseActionResp replying to an
 * add-to-favourites request.
 */
package net.ku.sm.activity.view.beautyInroduction

import net.ku.sm.service.resp.SMWsBaseActionResp

/**
 * 加入美女喜愛回復結果
 */
internal object BeautyIntroductionViewV2AddLikeBeautyClosure : (SMWsBaseActionResp) -> Unit {
    override fun invoke(resp: SMWsBaseActionResp) {

    }
}
