package net.ku.ku.activity.main

import net.ku.ku.value.Game

/**
 * Opens the lobby game without requiring the protect password
 */
internal class VerifyLobbyProtectCypherPassAction(
    private val presenter: MainActivityPresenterKt,
    private val game: Game
) : () -> Unit {
    /**
     * false opens the lobby game without asking for the protect password.
     */
    override fun invoke() {
        presenter.activity()?.goToLobbyGame(game, false)
    }
}
