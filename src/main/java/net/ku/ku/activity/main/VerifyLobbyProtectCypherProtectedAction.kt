package net.ku.ku.activity.main

import net.ku.ku.value.Game

/**
 * Opens the lobby game requiring the protect password
 */
internal class VerifyLobbyProtectCypherProtectedAction(
    private val presenter: MainActivityPresenterKt,
    private val game: Game
) : () -> Unit {
    /**
     * true makes the lobby game require the protect password before opening.
     */
    override fun invoke() {
        presenter.activity()?.goToLobbyGame(game, true)
    }
}
