/*
 * Factory that builds a new SportMCListAdapter on each call.
 */
package net.ku.sm.activity.view.sport

internal object SportRoomViewSportMCListAdapterClosure2 : () -> SportMCListAdapter {

    override fun invoke(): SportMCListAdapter = SportMCListAdapter()
}
