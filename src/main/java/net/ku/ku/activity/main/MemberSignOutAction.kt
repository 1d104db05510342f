package net.ku.ku.activity.main

/**
 * member sign out actions
 */
internal class MemberSignOutAction(
    private val presenter: MainActivityPresenterKt
) : () -> Unit {
    /**
     * A no-op when the presenter has no activity.
     */
    override fun invoke() {
        presenter.activity()?.memberSignOut()
    }
}
