/*
 * Stand-in server (stubs/server): the calls of registration and forgot password. A captcha asked
 * over KURs ("captcha") gets a fresh 4-digit code for that phone, kept in the state as the SMS the
 * member would read; only that code verifies. Registration refuses a taken account or a phone of
 * another member, and needs the phone verified; the new member is signed in. Forgot password needs
 * the account's own phone and sets the new password (sent in Base64) after its code. The protect
 * password: the code goes to the member's phone on file and the protect password is set after it.
 * Supplementary registration keeps the real name and the withdrawal password (MoneyArea's record),
 * and the ID card number once the forced ID check (status 4) passes. An added phone becomes the
 * member's after the code sent to it.
 */
package net.ku.ku.standin

import com.google.gson.JsonObject
import java.util.Base64
import java.util.UUID
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

object AccountArea : StandIn.Area {
    /** VerifyUsage of a registration captcha; 2 to 4 are the forgot-password ones. */
    private const val USAGE_REGISTER = 1
    /** VerifyUsage of a captcha for a phone being added to a signed-in member. */
    private const val USAGE_ADD_PHONE = 6

    class State {
        /** Phone -> the last code sent to it. */
        val codes = ConcurrentHashMap<String, String>()
        /** Phones whose registration code was verified. */
        val verifiedPhones: MutableSet<String> = ConcurrentHashMap.newKeySet()
        /** Phone -> the code a signed-in member verified, until the change it was sent for uses it. */
        val verified = ConcurrentHashMap<String, String>()
        /** Account (lower case) -> its protect password. */
        val protectCodes = ConcurrentHashMap<String, String>()
        /** Account (lower case) -> the real name of its supplementary registration. */
        val accountNames = ConcurrentHashMap<String, String>()
        /** Account (lower case) -> its supplementary-registration status (4: the ID must be verified); 1 when not set. */
        val additionalStatus = ConcurrentHashMap<String, Int>()
        /** Account (lower case) -> its verified ID card number. */
        val identities = ConcurrentHashMap<String, String>()
    }

    private val states = WeakHashMap<StandIn, State>()

    fun state(s: StandIn): State = synchronized(states) { states.getOrPut(s) { State() } }

    override fun register(s: StandIn) {
        val st = state(s)
        s.rs("captcha") { msg -> captcha(s, st, msg) }
        // 1: the code goes by SMS.
        s.api("GetVerifyMode") { s.data(1) }
        s.api("VerifyAccountIDIsExist") { call ->
            val account = call.str("AccountID")
            val taken = s.members.containsKey(account.lowercase())
            val suggestions = if (taken) (1..9).map { "$account$it" }.filter { !s.members.containsKey(it.lowercase()) }.take(3) else emptyList()
            s.data(mapOf("CanUse" to !taken, "AccountList" to suggestions, "IsOverIpLimit" to false))
        }
        // false: no slider captcha is needed before a send.
        s.api("CheckTodaySendCountWithIPAddressV1_1") { s.data(false) }
        // "1": SMS may be sent; without an SMS provider, customer service will call ("NOT=1").
        s.api("CheckServiceCallBackReturnCaptchaCodeV1_1") { call ->
            s.data(if (call.body.get("NoSMSProvider")?.asBoolean == true) "NOT=1" else "1")
        }
        s.api("CheckCellPhoneIsVerifiedOrOverLimit") { call ->
            if (phoneOwner(s, call.str("CellPhone")) != null) {
                s.error("1309", "This phone number is already registered")
            } else {
                s.data(mapOf("Key" to UUID.randomUUID().toString(), "VerifiedOverLimit" to false, "Message" to ""))
            }
        }
        s.api("CheckCellPhoneIsExist") { call ->
            if (phoneOwner(s, call.str("CellPhone")) != null) s.error("1309", "This phone number is already registered")
            else s.data(mapOf("Message" to ""))
        }
        s.api("VerifyCaptchaRegister") { call ->
            val phone = call.str("CellPhone")
            if (st.codes[phone] != null && st.codes[phone] == call.str("CaptchaCode")) {
                st.verifiedPhones += phone
                s.data(mapOf("Message" to ""))
            } else {
                s.error("2001", "Wrong verification code")
            }
        }
        s.api("RegisterMember") { call ->
            val account = call.str("AccountID")
            val phone = call.str("CellPhone")
            when {
                s.members.containsKey(account.lowercase()) -> s.error("1301", "This account already exists")
                phone !in st.verifiedPhones -> s.error("2001", "Please verify your phone number")
                else -> {
                    st.verifiedPhones -= phone
                    val member = s.addMember(account, decode(call.str("PWD")), cellPhone = phone)
                    s.data(mapOf("Token" to s.signIn(member), "AID" to member.aid, "AccountID" to member.account,
                        "CellPhone" to phone, "NickName" to member.account))
                }
            }
        }
        afterCode(s, st, "VerifyCaptchaForgetPwd", "UpdateForgetPwd", "Your password has been updated") { call, member ->
            call.str("AccountPwd").takeIf { it.isNotEmpty() }?.let { member.password = decode(it) }
            call.str("WithdrawPwd").takeIf { it.isNotEmpty() }?.let { MoneyArea.state(s).withdrawalPasswords[member.account.lowercase()] = decode(it) }
        }

        // The protect password: "1" lets the code go by SMS, sent by the over-limit check.
        s.api("CheckProtectCodeServiceCallBackReturnCaptchaCode") { s.data("1") }
        s.api("CheckProtectCodeCellPhoneOverLimit") { call ->
            s.members[call.str("AccountID").lowercase()]?.let {
                st.codes[it.cellPhone] = newCode()
                s.data(mapOf("VerifiedOverLimit" to false, "Message" to ""))
            } ?: s.error("1002", "No such account")
        }
        afterCode(s, st, "VerifyCaptchaProtectCode", "SetProtectCode", "Your protect password has been set") { call, member ->
            st.protectCodes[member.account.lowercase()] = call.str("ProtectCode")
        }
        addPhone(s, st)
        // Supplementary registration: true when the withdrawal password differs from the login one.
        s.api("CheckPwdAndWithdrawalPWD") { call ->
            call.member?.let { s.data(it.password != decode(call.str("WithdrawPWD"))) } ?: gone(s)
        }
        s.api("GetRegisterMemberAdditionallyStatus") { call ->
            call.member?.let {
                val account = it.account.lowercase()
                s.data(registration(s, it) + mapOf("CellPhone" to it.cellPhone, "AccountName" to (st.accountNames[account] ?: ""), "AdditionalStatus" to (st.additionalStatus[account] ?: 1)))
            } ?: gone(s)
        }
        s.api("RegisterMemberAdditionally") { call ->
            call.member?.let {
                val account = it.account.lowercase()
                call.str("AccountName").takeIf { name -> name.isNotEmpty() }?.let { name -> st.accountNames[account] = name }
                call.str("WithdrawalPWD").takeIf { pwd -> pwd.isNotEmpty() }?.let { pwd -> MoneyArea.state(s).withdrawalPasswords[account] = decode(pwd) }
                call.str("Identitycard").takeIf { id -> id.isNotEmpty() }?.let { id -> st.identities[account] = id; st.additionalStatus.remove(account) }
                s.data(mapOf("Message" to "Your details have been saved", "StatusCode" to 0))
            } ?: gone(s)
        }
    }

    /** Adding a phone (VerifyUsage 6): the code sent to the new phone verifies it, then it becomes the member's. */
    private fun addPhone(s: StandIn, st: State) {
        s.api("GetMemberIsUseWithdrawalPWD") { call ->
            call.member?.let { s.data(MoneyArea.state(s).withdrawalPasswords.containsKey(it.account.lowercase())) } ?: gone(s)
        }
        // The forced ID check: 0 (verified) for an ID no other member holds.
        s.api("VerifyIdentityInRegisterAdditionally") { call ->
            call.member?.let {
                val taken = call.body.entrySet().any { (_, v) -> v.isJsonPrimitive && st.identities.values.contains(v.asString) }
                s.data(mapOf("VerifyIdentityStatus" to if (taken) 1 else 0, "Message" to if (taken) "This ID card number is already registered" else ""))
            } ?: gone(s)
        }
        s.api("UpdateMemberInfoCellPhoneVerified") { call ->
            val phone = call.str("CellPhone")
            call.member?.let {
                if (st.verified.remove(phone) != call.str("CaptchaCode")) return@api s.error("2001", "Wrong verification code")
                it.cellPhone = phone
                s.data(mapOf("Message" to "Your phone number is verified"))
            } ?: gone(s)
        }
    }

    /**
     * A code for the phone, answered as "yourCaptcha": 200 when sent. A forgot-password send needs
     * the phone on file of the account (uid).
     */
    private fun captcha(s: StandIn, st: State, msg: JsonObject): JsonObject {
        val phone = msg.get("cellPhone")?.asString ?: ""
        val usage = msg.get("verifyUsage")?.asInt ?: USAGE_REGISTER
        val uid = msg.get("uid")?.asString ?: ""
        // A logged-in page sends no uid: the phone's owner is the member.
        val owner = if (uid.isEmpty()) phoneOwner(s, phone) else s.members[uid.lowercase()]
        val reply = JsonObject().apply {
            addProperty("action", "yourCaptcha")
            msg.get("sendSN")?.let { add("sendSN", it) }
            addProperty("no", System.currentTimeMillis())
        }
        if (usage == USAGE_ADD_PHONE && phoneOwner(s, phone) != null ||
            usage != USAGE_REGISTER && usage != USAGE_ADD_PHONE && (owner == null || owner.cellPhone != phone)) {
            reply.addProperty("code", 1002)
            reply.addProperty("reason", "The phone number does not match the account")
        } else {
            st.codes[phone] = newCode()
            reply.addProperty("code", 200)
        }
        return reply
    }

    /** Whether the member finished the supplementary registration and has a phone, as the switches and the member's info report it. */
    fun registration(s: StandIn, m: StandIn.Member) =
        mapOf("IsRegisteredAdditionally" to state(s).accountNames.containsKey(m.account.lowercase()), "IsCellPhoneValid" to m.cellPhone.isNotEmpty())

    /** A signed-in member's SMS code: the code last sent to [phone] verifies once, and is kept for the change it was sent for. */
    fun verifies(s: StandIn, phone: String, code: String): Boolean {
        if (code.isEmpty() || !state(s).codes.remove(phone, code)) return false
        state(s).verified[phone] = code
        return true
    }

    /** The change a verified code was sent for uses it up. */
    fun usesCode(s: StandIn, m: StandIn.Member, code: String) = code.isNotEmpty() && state(s).verified.remove(m.cellPhone, code)

    private fun newCode() = "%04d".format(Random.nextInt(10000))

    private fun gone(s: StandIn) = s.error("4000", "Your session has ended, please sign in again")

    /**
     * A change the code sent to the account's phone allows (forgot password, protect password): [verify]
     * checks the code; [change] checks it, uses it up, makes the change ([apply]) and answers [changed].
     */
    private fun afterCode(s: StandIn, st: State, verify: String, change: String, changed: String, apply: (StandIn.Call, StandIn.Member) -> Unit) {
        fun coded(call: StandIn.Call) = s.members[call.str("AccountID").lowercase()]
            ?.takeIf { call.str("CaptchaCode").isNotEmpty() && st.codes[it.cellPhone] == call.str("CaptchaCode") }
        s.api(verify) { call -> if (coded(call) != null) s.data(mapOf("Message" to "")) else s.error("2001", "Wrong verification code") }
        s.api(change) { call ->
            val member = coded(call) ?: return@api s.error("2001", "Wrong verification code")
            st.codes.remove(member.cellPhone)
            apply(call, member)
            s.data(mapOf("Message" to changed))
        }
    }

    private fun phoneOwner(s: StandIn, phone: String) = s.members.values.firstOrNull { it.cellPhone == phone && phone.isNotEmpty() }

    private fun decode(sent: String) = runCatching { String(Base64.getDecoder().decode(sent)) }.getOrDefault(sent)
}
