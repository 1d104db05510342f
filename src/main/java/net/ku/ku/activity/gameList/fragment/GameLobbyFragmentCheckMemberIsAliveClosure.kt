package net.ku.ku.activity.gameList.fragment

// Runs the given action once the member check is done
internal class GameLobbyFragmentCheckMemberIsAliveClosure(private val function: () -> Unit): () -> Unit {
    /**
     * Runs the wrapped action on every call; nothing limits it to once.
     */
    override fun invoke() {
        function()
    }

}
