/*
 * Immutable value holding a live id plus defaulted video and flag fields.
 */
package net.ku.sm.activity.view.beautyInroduction

data class IntroductionTarget(
    val mLiveId: Int
    , val mIsDirectShowVideo: Boolean = false
    , val mIntroVideoUrl: String = ""
    , val mFromRoom: Boolean = false
)
