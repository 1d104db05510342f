/*
 * Pairs account info with hosts, which default to SmHosts().
 */
package net.ku.sm.util.login

import net.ku.sm.data.AccountInfo
import net.ku.sm.data.SmHosts

data class SmInfo(
        val accountInfo: AccountInfo,
        val smHosts: SmHosts = SmHosts()
)
