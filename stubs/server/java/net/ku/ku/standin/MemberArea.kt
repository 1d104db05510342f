/*
 * Stand-in server (stubs/server): the calls of the member centre (MemberFragment): whether the
 * member is to be told about gift cash flow (a flag the stand-in keeps per member) and the app's
 * download link that the share dialog turns into a QR code; the profile (nickname, e-mail) that
 * the contact page reads and changes; the password change, which first checks the withdrawal
 * password (VerifyWithdrawPWD hands out a key the change must carry when the member has one);
 * the balance-change records, from MoneyArea's records of the member.
 */
package net.ku.ku.standin

import java.util.Base64
import java.util.UUID
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap

object MemberArea : StandIn.Area {
    class State {
        /** Accounts (lower case) to be told about gift cash flow on their next visit. */
        val alertGiftCashFlow: MutableSet<String> = ConcurrentHashMap.newKeySet()
        /** Account (lower case) -> its nickname / e-mail, when set. */
        val nickNames = ConcurrentHashMap<String, String>()
        val emails = ConcurrentHashMap<String, String>()
        /** Account (lower case) -> its level's name, when set. */
        val levels = ConcurrentHashMap<String, String>()
        /** Keys handed out by VerifyWithdrawPWD. */
        val verifyKeys: MutableSet<String> = ConcurrentHashMap.newKeySet()
    }

    fun nickName(s: StandIn, m: StandIn.Member): String = state(s).nickNames[m.account.lowercase()] ?: m.account

    fun level(s: StandIn, m: StandIn.Member): String = state(s).levels[m.account.lowercase()] ?: "Regular"

    private val states = WeakHashMap<StandIn, State>()

    fun state(s: StandIn): State = synchronized(states) { states.getOrPut(s) { State() } }

    override fun register(s: StandIn) {
        val st = state(s)
        s.api("GetIsMemberAlertGiftCashFlow") { call ->
            call.member?.let { s.data(st.alertGiftCashFlow.remove(it.account.lowercase())) } ?: gone(s)
        }
        s.api("GetShareAppDownloadUrl") { call ->
            call.member?.let { s.data(s.url + "/download/app") } ?: gone(s)
        }
        s.api("GetMemberFrontendInfo") { call ->
            call.member?.let { m ->
                val email = st.emails[m.account.lowercase()] ?: ""
                val money = MoneyArea.state(s)
                s.data(mapOf("AccountID" to m.account, "AccountName" to m.account, "NickName" to nickName(s, m), "Email" to email,
                    "MaskEmail" to email, "NoMaskEmail" to email, "CellPhone" to m.cellPhone, "NoMaskCellPhone" to m.cellPhone,
                    "IsUseWithdrawalSecretCode" to money.withdrawalPasswords.containsKey(m.account.lowercase()),
                    "IsSetWithdrawal" to money.withdrawalPasswords.containsKey(m.account.lowercase()), "MemberStatus" to 1,
                    "IsReceiveSMS" to false, "IsGift" to false, "Address" to "", "Locality" to "", "PostCode" to ""))
            } ?: gone(s)
        }
        s.api("GetMemberCenterSwitch") { call ->
            call.member?.let { m ->
                s.data(AccountArea.registration(s, m) + mapOf("IsMemberCenter" to true,
                    "IsBankAccountIdentityVerify" to true, "IsIdentityVerifyOverMax" to false, "IsBankAccountAttribution" to true,
                    "CellPhone" to m.cellPhone, "AdditionallyStatus" to 1))
            } ?: gone(s)
        }
        s.api("UpdateMemberContactInfo") { call ->
            call.member?.let { m ->
                call.str("NickName").takeIf { it.isNotEmpty() }?.let { st.nickNames[m.account.lowercase()] = it }
                call.str("Email").takeIf { it.isNotEmpty() }?.let { st.emails[m.account.lowercase()] = it }
                s.data(mapOf("Message" to ""))
            } ?: gone(s)
        }
        s.api("VerifyWithdrawPWD") { call ->
            call.member?.let { m ->
                if (MoneyArea.passwordMatches(MoneyArea.state(s), m, call.str("WithdrawalPWD"))) {
                    s.data(mapOf("Message" to UUID.randomUUID().toString().also { st.verifyKeys += it }))
                } else {
                    s.error("1002", "Wrong withdrawal password")
                }
            } ?: gone(s)
        }
        s.api("UpdateMemberPWD") { call ->
            call.member?.let { m ->
                val money = MoneyArea.state(s)
                if (money.withdrawalPasswords.containsKey(m.account.lowercase()) && !st.verifyKeys.remove(call.str("VerifyUseWithdrawalPWD"))) {
                    return@let s.error("1654", "Please verify the withdrawal password")
                }
                call.str("PWD").takeIf { it.isNotEmpty() }?.let { m.password = plain(it) }
                call.str("WithdrawalPWD").takeIf { it.isNotEmpty() }?.let { money.withdrawalPasswords[m.account.lowercase()] = plain(it) }
                s.data(mapOf("Message" to ""))
            } ?: gone(s)
        }
        // The SMS code of a logged-in page (a card or wallet added, a profile change, a phone added): the code last sent to the phone.
        s.api("VerifyCaptcha") { call ->
            call.member?.let { m ->
                val phone = call.str("CellPhone").takeIf { AccountArea.state(s).codes.containsKey(it) } ?: m.cellPhone
                if (AccountArea.verifies(s, phone, call.str("CaptchaCode"))) s.data(mapOf("Message" to "")) else s.error("1005", "Wrong verification code")
            } ?: gone(s)
        }
        // Balance changes, newest first, page by page: the request names the pages the app has (0 at first), the reply the next one.
        s.api("GetMemberBalanceSummaryChangeRecord") { call ->
            call.member?.let { m ->
                val all = MoneyArea.records(MoneyArea.state(s), m).reversed()
                val size = call.body.get("RecordCounts")?.asInt?.takeIf { it > 0 } ?: 10
                val page = (call.body.get("PageNumber")?.asInt ?: 0).coerceAtLeast(0) + 1
                val pages = (all.size + size - 1) / size
                s.data(mapOf("Data" to all.drop((page - 1) * size).take(size).map {
                    mapOf("ChangeType" to it.transType, "CreateTime" to it.time, "AccountID" to m.account,
                        "Balance_BeforeTransaction" to it.balance - it.amount, "Balance_AfterTransaction" to it.balance,
                        "Balance_GapValue" to it.amount, "TransactionNo" to it.number, "SourceServiceID" to it.source,
                        "TargetServiceID" to it.goal, "Note" to "", "Description" to "")
                }, "Pager" to mapOf("PageCount" to pages, "TotalItemCount" to all.size, "PageNumber" to page, "PageSize" to size,
                    "HasNextPage" to (page < pages), "IsLastPage" to (page >= pages)), "TotalItemCount" to all.size))
            } ?: gone(s)
        }
    }

    /** Passwords arrive in Base64; a value that is not Base64 is taken as sent. */
    private fun plain(sent: String): String = runCatching { String(Base64.getDecoder().decode(sent)) }.getOrDefault(sent)

    private fun gone(s: StandIn) = s.error("4000", "Your session has ended, please sign in again")
}
