/*
 * Stores the switch data in the KuCache singleton, and only if that call returns true passes the
 * same data to the fragment; a false result shows a data error with no error response instead.
 */
package net.ku.ku.activity.platformTransfer

import net.ku.ku.activity.main.KuCache
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.GetMemberPlatfromTransferSwitchResp

internal class NewPlatformTransferFragmentPresenterGetMemberPlatformTransferSwitchClosure1x2x1(val resp: DataResp<GetMemberPlatfromTransferSwitchResp>, val presenter: NewPlatformTransferFragmentPresenter) : () -> Unit {override fun invoke() { if (KuCache.getInstance().setMemberPlatfromTransferSwitch(resp.data)) { presenter.fragment()?.getMemberPlatformTransferSwitch(resp.data) } else { presenter.fragment()?.getDataError(null) } } }
