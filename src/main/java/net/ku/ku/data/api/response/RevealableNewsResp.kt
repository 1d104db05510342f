package net.ku.ku.data.api.response

/**
 * One revealable news item, as the GetRevealableNews* calls return them in BulletinResp.
 */
typealias RevealableNewsResp = BulletinResp.BulletinDataList
