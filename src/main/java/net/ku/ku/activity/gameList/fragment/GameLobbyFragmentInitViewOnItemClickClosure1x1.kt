/*
 * When invoked, calls the fragment's checkWhetherVerifyPsd with the GAME_CLICK check type.
 */
package net.ku.ku.activity.gameList.fragment

//點選要進入遊戲的系列，先檢查密碼
internal class GameLobbyFragmentInitViewOnItemClickClosure1x1(private val fragment: GameLobbyFragment) : () -> Unit{
    override fun invoke() {
        // The ordinal is passed, so this int changes if CheckType's constants are reordered.
        fragment.checkWhetherVerifyPsd(GameLobbyFragment.CheckType.GAME_CLICK.ordinal)
    }

}
