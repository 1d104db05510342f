package net.ku.ku.activity.main

import net.ku.ku.value.Game

/**
 * Opens the lobby game without requiring the protect password
 */
internal class VerifyLobbyProtectCypherFallbackAction(
    private val presenter: MainActivityPresenterKt,
    private val game: Game
) : () -> Unit {
    /**
     * Behaves exactly like the pass action: false skips the protect password.
     */
    override fun invoke() {
        presenter.activity()?.goToLobbyGame(game, false)
    }
}
