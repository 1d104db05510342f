/*
 * Stand-in server (stubs/server): the money calls of the deposit, withdrawal, member-transfer and
 * platform-transfer screens, answered from what the stand-in holds: the member's balance
 * (StandIn.Member.balance), its game wallets (LoginArea's state), its payout cards and wallets,
 * its deposit orders and its trade records. A withdrawal or a transfer moves the amount; a card
 * or wallet added is listed next time; a created deposit order is what the record and cancel
 * calls see. Withdrawal passwords arrive in Base64 and are compared with the member's.
 * Rebate deposits (type 11) move on as they are polled: matched to a payee on the poll after
 * creation, confirmed and credited on the poll after the member reports the transfer.
 */
package net.ku.ku.standin

import com.google.gson.JsonObject
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

/**
 * Keeps one State per StandIn (made on first use) and binds the withdrawal, deposit and transfer
 * calls to it; nearly every handler runs through member(), which answers 4000 when the call
 * carries no signed-in member. Money moves change StandIn.Member.balance or LoginArea's game
 * wallets inside synchronized(s), and each move then appends a Record via record(), which stamps
 * the balance as it stands after the change, so the record and paging calls read back what earlier
 * calls did. Order and transaction numbers share one counter behind a letter prefix, so the first
 * number handed out is, say, D1001 or W1001. The rebate pollers answer with the current DealType
 * and only then advance it (withdrawals 6 to 7 to 3; deposits 6 to 7, and 8 to 3 with the amount
 * credited), so each state is seen on one poll before it moves on.
 */
object MoneyArea : StandIn.Area {
    /** Trade record kinds (TransType of GetMemberWalletSumLogByCondition). */
    const val DEPOSIT = 1
    const val WITHDRAWAL = 2
    const val FUND_TRANSFER = 3
    /** The main wallet's game type in platform transfers. */
    const val MAIN = "Member"
    const val REBATE = 11

    class Card(val guid: String, val bankCodeID: String, val accountNo: String, val accountName: String, val branch: String)

    class Wallet(val guid: String, val type: String, val protocol: String, val address: String)

    class Order(val number: String, val account: String, val type: Int, val amount: BigDecimal, val bank: String, val payee: String) {
        /** Rebate orders: 6 waiting for a match, 7 matched (pay now), 8 paid (awaiting confirmation), 3 credited, 2 cancelled. */
        @Volatile var dealType = 6
    }

    class Record(val number: String, val transType: Int, val transContent: Int, val amount: BigDecimal, val balance: BigDecimal,
                 val time: String, val source: String, val goal: String)

    /** One method of the deposit page: its type and the payee account a transfer goes to. */
    class Method(val type: Int, val bank: String, val payeeName: String, val payeeNo: String, val low: BigDecimal, val high: BigDecimal) {
        /** Whether [amount] lies outside the method's limits (a high of 0 sets none). */
        fun refuses(amount: BigDecimal) = amount < low || (high.signum() > 0 && amount > high)
    }

    class State {
        val withdrawalPasswords = ConcurrentHashMap<String, String>()
        val cards = ConcurrentHashMap<String, MutableList<Card>>()
        val cryptoWallets = ConcurrentHashMap<String, MutableList<Wallet>>()
        val rcoinWallets = ConcurrentHashMap<String, MutableList<Wallet>>()
        val orders = CopyOnWriteArrayList<Order>()
        /** Rebate withdrawals: 6 matching, 7 matched, 3 paid out, 2 cancelled (the amount goes back). */
        val rebateWithdrawals = CopyOnWriteArrayList<Order>()
        val records = ConcurrentHashMap<String, MutableList<Record>>()
        val banks = CopyOnWriteArrayList(listOf("BCA" to "Bank Central Asia", "BRI" to "Bank Rakyat Indonesia", "MANDIRI" to "Bank Mandiri"))
        /** The deposit methods on offer (online 106, QR 115, ATM 104, web bank 101, wire 103); a test may change them. */
        val methods = CopyOnWriteArrayList(listOf(106, 115, 104, 101, 103).map {
            Method(it, "BCA", "Payee $it", "77000$it", BigDecimal(50), BigDecimal(50000))
        })
        /** Withdrawal limits of the member's level; a withdrawal from [surchargeFrom] up carries [surcharge], which the member confirms. */
        @Volatile var withdrawalLow: BigDecimal = BigDecimal(50)
        @Volatile var withdrawalHigh: BigDecimal = BigDecimal(100000)
        @Volatile var surchargeFrom: BigDecimal? = null
        @Volatile var surcharge: BigDecimal = BigDecimal.ZERO
        /** USDT rate the withdrawal pages quote and CheckCryptoCurrencyRate compares with. */
        @Volatile var cryptoRate: BigDecimal = BigDecimal(15000)
        /** The bank-card (account book) withdrawal page is open; with it closed the withdrawal entry opens the rebate page. */
        @Volatile var accountBookWithdrawal = true
        /** The amounts a rebate withdrawal offers (MatchAmountList of the level's type-5 entry). */
        val rebateAmounts = CopyOnWriteArrayList(listOf(BigDecimal(100), BigDecimal(200), BigDecimal(500)))
        /** The payee a rebate deposit is matched to. */
        @Volatile var rebatePayee = Method(REBATE, "BCA", "Rebate Payee", "8800112233", BigDecimal(50), BigDecimal(100000))
        /** Auto-transfer settings (GameI ... GameVI) per account. */
        val transferSettings = ConcurrentHashMap<String, JsonObject>()
        /** What a member-to-member transfer asks for: 0 password and SMS code, 1 SMS code, 2 password. */
        @Volatile var transferVerify = 0
        val seq = AtomicLong(1000)
        /** Bank-account attribution: the bank comes from the identity check and cannot be chosen; off, the member chooses it. */
        @Volatile var bankAccountAttribution = false

        fun number(prefix: String) = prefix + seq.incrementAndGet()
    }

    private val states = WeakHashMap<StandIn, State>()

    fun state(s: StandIn): State = synchronized(states) { states.getOrPut(s) { State() } }

    override fun register(s: StandIn) {
        val st = state(s)
        registerWithdrawals(s, st)
        registerDeposits(s, st)
        registerTransfers(s, st)
    }

    private fun registerWithdrawals(s: StandIn, st: State) {
        s.api("GetMemberWithdrawalSwitch") { c -> member(s, c) { m ->
            s.data(AccountArea.registration(s, m) + mapOf("IsWithdrawal" to true, "IsWithdrawal_P" to true,
                "IsBankAccountIdentityVerify" to true, "IsIdentityVerifyOverMax" to false, "IsBankAccountAttribution" to st.bankAccountAttribution,
                "CellPhone" to m.cellPhone, "AdditionallyStatus" to 1, "TipString" to ""))
        } }
        s.api("GetWithdrawalBankCodeInfoList") { s.data(banks(st)) }
        s.api("GetBankCodeInfoList") { s.data(banks(st)) }
        s.api("GetMemberWithdrawalLimitSurchargeSetting") { c -> member(s, c) {
            s.data(mapOf("WithdrawalLimitType" to 1, "WithdrawalLimit" to st.withdrawalHigh, "WithdrawalLimitSurcharge" to st.surcharge,
                "SurchargeMode" to 0, "Visible" to true))
        } }
        s.api("GetMemberWithdrawalBankInfoByAccountID") { c -> member(s, c) { m ->
            s.data(cards(st, m).map {
                mapOf("Guid" to it.guid, "BankCodeID" to it.bankCodeID, "PayeeAccountNo" to it.accountNo, "PayeeAccountName" to it.accountName,
                    "BranchName" to it.branch, "PayeeAccountNoAsterisk" to "*" + it.accountNo.takeLast(4))
            })
        } }
        s.api("GetMemberAccountNameWithIsUseWithdrawalPWD") { c -> member(s, c) { m ->
            s.data(mapOf("AccountName" to m.account, "IsUseWithdrawalSecretCode" to st.withdrawalPasswords.containsKey(key(m)).toString()))
        } }
        s.api("GetMemberGlobalWithdrawalLevelTypeSettingByLevelType") { c -> member(s, c) {
            // Types 1-3 the bank-card, USDT and RCoin pages; 5 the rebate withdrawal with the amounts it offers.
            s.data(listOf(1, 2, 3, 5).map { mapOf("WithdrawalType" to it, "LowlimitAmount" to st.withdrawalLow, "HighlimitAmount" to st.withdrawalHigh,
                "DayCount" to 0, "Daylimit" to BigDecimal.ZERO, "DateType" to 1, "IsShowDateLimit" to false,
                "WeekCount" to 0, "Weeklimit" to BigDecimal.ZERO, "DateLimit" to BigDecimal.ZERO, "DateCount" to 0, "DateLimitStart" to "", "DateLimitEnd" to "",
                "MatchAmountList" to if (it == 5) st.rebateAmounts.map { a -> mapOf("MatchAmount" to a) } else emptyList<Any>(),
                // The USDT page (type 3) takes its limits per protocol of the wallet chosen (the protocols GetCryptoCurrencyWalletSetting opens).
                "USDTProtocolLimitSetting" to if (it == 3) listOf(mapOf("CryptoCurrencyProtocol" to "TRC20", "LowlimitAmount" to st.withdrawalLow, "HighlimitAmount" to st.withdrawalHigh)) else null) })
        } }
        s.api("GetMemberPersonalSetting") { c -> member(s, c) { s.data(mapOf("Daylimit" to BigDecimal.ZERO, "DayCount" to 0, "IsOpen" to 0)) } }
        s.api("GetPayeeAccountCardSetting") { s.data(false) }
        s.api("GetBankAccountVerifySetting") { s.data(mapOf("BankAccountAttributionSetting" to false, "BankAccountCheckSetting" to false)) }
        for (name in listOf("CheckSurchargeAndIsOverWithdrawalAmount", "CheckSurchargeAndIsOverWithdrawalCryptoAmount", "CheckSurchargeAndIsOverWithdrawalRCoinAmount")) {
            s.api(name) { c -> member(s, c) { m ->
                val amount = amount(c, "WithdrawalAmount")
                // 0: go ahead (a surcharge above 0 is confirmed first); 2020: more than the balance, the balance is offered instead.
                when {
                    amount > m.balance -> s.data(mapOf("Status" to 2020, "BalanceAmount" to m.balance, "Surcharge" to BigDecimal.ZERO,
                        "Message" to "The amount is more than your balance of ${m.balance}. Withdraw ${m.balance}?"))
                    else -> s.data(mapOf("Status" to 0, "BalanceAmount" to m.balance, "Message" to "",
                        "Surcharge" to if (st.surchargeFrom?.let { amount >= it } == true) st.surcharge else BigDecimal.ZERO))
                }
            } }
        }
        s.api("CreateMemberWithdrawalLogAccountBook") { c -> member(s, c) { m ->
            val card = cards(st, m).firstOrNull { it.guid == c.str("Guid") } ?: return@member s.error("1001", "Choose a card")
            withdraw(s, st, m, c, card.accountNo) { s.data(mapOf("Message" to "")) }
        } }
        s.api("CreateMemberWithdrawalLogRebate") { c -> member(s, c) { m ->
            val card = cards(st, m).firstOrNull { it.guid == c.str("Guid") } ?: return@member s.error("1001", "Choose a card")
            withdraw(s, st, m, c, card.accountNo) { n ->
                st.rebateWithdrawals += Order(n, key(m), REBATE, amount(c, "WithdrawalAmount"), card.bankCodeID, card.accountNo)
                s.data(mapOf("TransactionNumber" to n, "PayNumber" to m.aid, "WithdrawalAmount" to amount(c, "WithdrawalAmount")))
            }
        } }
        s.api("GetRebateWithdrawalSetting") { c -> member(s, c) {
            s.data(mapOf("PollingTime" to 3, "EnableBonus" to false, "BonusRatio" to 0, "BonusLimit" to 0, "MatchingExpireTime" to 600,
                "MatchedExpireTime" to 600, "BonusExpireTime" to 600, "OvertimeLimitCount" to 3, "MatchingAmountLimitCount" to 3,
                "MarginAmount" to 0, "MarginAmountType" to 0, "EnableMatchingAmountLimitCount" to false, "EnableReachedSetting" to false,
                "MatchingDeleteLimitCount" to 3, "MatchingDeleteCycleType" to 1))
        } }
        s.api("GetMemberWithdrawalLogRebate") { c -> member(s, c) { m ->
            s.data(st.rebateWithdrawals.filter { it.account == key(m) && it.dealType in listOf(6, 7) }.map { mapOf("TransactionNumber" to it.number, "CreateTime" to "") })
        } }
        s.api("GetMemberWithdrawalLogRebateByTransactionNumber") { c -> member(s, c) { m ->
            val o = st.rebateWithdrawals.firstOrNull { it.account == key(m) && it.number == c.str("TransactionNumber") } ?: return@member s.error("1003", "No such order")
            val reply = s.data(mapOf("TransactionNumber" to o.number, "AccountID" to m.account, "DealType" to o.dealType, "WithdrawalAmount" to o.amount,
                "RemainSeconds" to 600, "IsDelete" to false, "IsOverTime" to false, "FailReason" to 0))
            synchronized(o) { o.dealType = when (o.dealType) { 6 -> 7; 7 -> 3; else -> o.dealType } }
            reply
        } }
        s.api("UpdateMemberWithdrawalLogRebateDealTypeCancel") { c -> member(s, c) { m ->
            val o = st.rebateWithdrawals.firstOrNull { it.account == key(m) && it.number == c.str("TransactionNumber") && it.dealType == 6 }
                ?: return@member s.error("1003", "No such order")
            o.dealType = 2
            synchronized(s) { m.balance += o.amount }
            record(st, m, o.number, WITHDRAWAL, 2, o.amount, o.payee, m.account)
            s.data(mapOf("Message" to ""))
        } }
        s.api("CreateMemberWithdrawalLogDigiPay") { c -> member(s, c) { m ->
            val w = wallets(st.cryptoWallets, m).firstOrNull { it.guid == c.str("Guid") } ?: return@member s.error("1001", "Choose a wallet")
            withdraw(s, st, m, c, w.address) { s.data(mapOf("Message" to "")) }
        } }
        s.api("CreateMemberWithdrawalLogRCoin") { c -> member(s, c) { m ->
            val w = wallets(st.rcoinWallets, m).firstOrNull { it.guid == c.str("Guid") } ?: return@member s.error("1001", "Choose a wallet")
            withdraw(s, st, m, c, w.address) { s.data(mapOf("Message" to "")) }
        } }
        s.api("DeleteMemberWithdrawalBankInfo") { c -> member(s, c) { m -> cards(st, m).removeIf { it.guid == c.str("Guid") }; s.data(mapOf("Message" to "")) } }
        // Adding a bank card: the account must be new; the identity check compares what it is sent with what the member registered.
        s.api("VerifyBankAccountExist") { c -> member(s, c) {
            if (st.cards.values.any { list -> list.any { it.accountNo == c.str("PayeeAccountNo") } }) s.error("1302", "This account is already in use")
            else s.data(mapOf("Message" to ""))
        } }
        s.api("VerifyIdentity") { c -> member(s, c) { m ->
            val registered = AccountArea.state(s)
            // The real name and ID card number of the supplementary registration; a bank account no other member holds.
            val ok = c.str("Name").let { it.isEmpty() || it == registered.accountNames[key(m)] } &&
                c.str("Identitycard").let { it.isEmpty() || it == registered.identities[key(m)] } &&
                st.cards.none { (k, list) -> k != key(m) && list.any { it.accountNo == c.str("BankAccount") } }
            s.data(mapOf("AccountId" to m.account, "VerifyIdentityStatus" to if (ok) 0 else 1, "VerifyFailCount" to 0, "Message" to ""))
        } }
        s.api("CreateMemberWithdrawalBankInfo") { c -> member(s, c) { m ->
            if (!AccountArea.usesCode(s, m, c.str("CaptchaCode"))) return@member s.error("1005", "Wrong verification code")
            cards(st, m) += Card(UUID.randomUUID().toString(), c.str("BankCodeID"), c.str("PayeeAccountNo"), m.account, c.str("BranchName"))
            s.data(mapOf("Message" to ""))
        } }
        // USDT and RCoin wallets.
        s.api("GetMemberWithdrawalCryptoInfoByAccountID") { c -> member(s, c) { m -> s.data(wallets(st.cryptoWallets, m).map { wallet(it) }) } }
        s.api("GetMemberWithdrawalRCoinInfoByAccountID") { c -> member(s, c) { m -> s.data(wallets(st.rcoinWallets, m).map { wallet(it) }) } }
        s.api("VerifyCryptoCurrencyWalletExist") { c -> walletFree(s, st, c) }
        s.api("VerifyRCoinWalletExist") { c -> walletFree(s, st, c) }
        s.api("CreateMemberWithdrawalCryptoInfo") { c -> member(s, c) { m ->
            if (!AccountArea.usesCode(s, m, c.str("CaptchaCode"))) return@member s.error("1005", "Wrong verification code")
            wallets(st.cryptoWallets, m) += Wallet(UUID.randomUUID().toString(), c.str("CryptoCurrencyType"), c.str("CryptoCurrencyProtocol"), c.str("CryptoCurrencyAddress"))
            s.data(mapOf("Message" to ""))
        } }
        s.api("CreateMemberWithdrawalRCoinInfo") { c -> member(s, c) { m ->
            wallets(st.rcoinWallets, m) += Wallet(UUID.randomUUID().toString(), "RCoin", "", c.str("CryptoCurrencyAddress"))
            s.data(mapOf("Message" to ""))
        } }
        s.api("GetMemberWithdrawalCryptoLimitSurchargeSetting") { c -> member(s, c) { s.data(cryptoLimits(st)) } }
        s.api("GetMemberWithdrawalRCoinLimitSurchargeSetting") { c -> member(s, c) { s.data(cryptoLimits(st)) } }
        s.api("GetCryptoCurrencyWalletSetting") { s.data(listOf(mapOf("ConfigName" to "USDT", "ParamName" to "TRC20", "ParamCName" to "TRC20", "ParamValue" to "1"))) }
        s.api("GetCryptoCurrencyRate") { s.data(mapOf("CryptoCurrencyRate" to st.cryptoRate)) }
        // The USDT withdrawal page asks for the rate under its own path (R.string.ApiWithdrawalGetCryptoCurrencyRate).
        s.api("WithdrawalGetCryptoCurrencyRate") { s.data(mapOf("CryptoCurrencyRate" to st.cryptoRate)) }
        s.api("CheckCryptoCurrencyRate") { c ->
            s.data(mapOf("IsMatch" to (amount(c, "CryptoCurrencyRate").compareTo(st.cryptoRate) == 0), "CryptoCurrencyRate" to st.cryptoRate))
        }
        s.api("GetWithdrawalGasFeeSetting") {
            s.data(mapOf("GasFeeEnable" to false, "ERC20GasFee" to 0, "TRC20GasFee" to 0, "OMNIGasFee" to 0, "RCoinGasFee" to 0))
        }
        s.api("GetWalletIsDeleteSetting") { s.data(true) }
        s.api("DeleteMemberWithdrawalCryptoInfo") { c -> member(s, c) { m -> wallets(st.cryptoWallets, m).removeIf { it.guid == c.str("Guid") }; s.data(mapOf("Message" to "")) } }
        s.api("DeleteMemberWithdrawalRCoinInfo") { c -> member(s, c) { m -> wallets(st.rcoinWallets, m).removeIf { it.guid == c.str("Guid") }; s.data(mapOf("Message" to "")) } }
    }

    private fun registerDeposits(s: StandIn, st: State) {
        s.api("GetIsNewDeposit") { c -> member(s, c) { s.data(true) } }
        s.api("GetMemberDepositInfoByAccountID") { c -> member(s, c) { m ->
            s.data(mapOf("IsNewMember" to false, "AccountID" to m.account, "AccountName" to m.account, "MemberGrade" to 1, "LevelType" to 1,
                "PayNumber" to m.aid, "TestType" to 0))
        } }
        // Limits of the member's level: one entry a deposit method the stand-in offers.
        s.api("GetMemberGlobalDepositLevelTypeSettingByLevelType") { c -> member(s, c) {
            s.data(st.methods.distinctBy { it.type }.map {
                mapOf("DepositType" to it.type, "LowlimitAmount" to it.low, "HighlimitAmount" to it.high, "LowlimitAmountOtherBank" to it.low,
                    "HighlimitAmountOtherBank" to it.high, "Daylimit" to BigDecimal.ZERO, "DayCount" to 0)
            })
        } }
        s.api("GetAmountDisplayMemberGlobalDepositSetting") { c -> member(s, c) { s.data(emptyList<Any>()) } }
        s.api("GetMemberGlobalDepositSettingBonus") { c -> member(s, c) { s.data(emptyList<Any>()) } }
        s.api("GetMemberDepositBonusSettingBackendAll") { c -> member(s, c) { s.data(mapOf("DepositTable" to emptyList<Any>(), "BonusTable" to emptyList<Any>(), "LevelTable" to emptyList<Any>())) } }
        s.api("GetMemberDepositBonusSettingBackendPersonal") { c -> member(s, c) { s.data(false) } }
        s.api("GetMemberInfoByDepositVerify") { c -> member(s, c) { m ->
            s.data(AccountArea.registration(s, m) + mapOf("IsIdentityVerifyOverMax" to false, "CanDeposit" to true,
                "CanDepositP" to true, "DepositTipString" to "", "IsBankAccountIdentityVerify" to true, "IsBankAccountAttribution" to st.bankAccountAttribution,
                "CellPhone" to m.cellPhone, "AdditionallyStatus" to 1))
        } }
        s.api("GetPayment") { c -> member(s, c) {
            val type = c.body.get("DepositType")?.asInt ?: 0
            s.data(st.methods.filter { it.type == type }.mapIndexed { i, it ->
                mapOf("PaymentID" to (i + 1).toString(), "Description" to it.bank, "AccountName" to it.payeeName, "AccountNumber" to it.payeeNo,
                    "AccountBookGUID" to it.type * 100 + i, "IsBackup" to false, "IsOtherBank" to false)
            })
        } }
        // A bank transfer (ATM 104, web bank 101, wire 103 ...) within the method's limits opens an order to the method's payee account.
        s.api("CreateMemberDepositLog") { c -> member(s, c) { m ->
            val type = c.body.get("DepositType")?.asInt ?: 0
            val amount = amount(c, "DepositAmount")
            val method = st.methods.firstOrNull { it.type == type } ?: return@member s.error("1001", "This deposit method is closed")
            if (method.refuses(amount)) return@member s.error("1002", "The amount is outside the limits")
            val order = Order(st.number("D"), key(m), type, amount, method.bank, method.payeeNo).also { st.orders += it }
            s.data(mapOf("TransactionNumber" to order.number, "PayNumber" to m.aid, "DepositAmount" to amount, "PayeeBankCodeID" to method.bank,
                "PayeeAccountName" to method.payeeName, "PayeeAccountNo" to method.payeeNo, "DepositType" to type, "IsDisplayEmail" to false))
        } }
        s.api("CreateOnlinePayLog") { c -> member(s, c) { m ->
            val type = c.body.get("DepositType")?.asInt ?: 106
            // BankCode is the PaymentID GetPayment handed out: the method's n-th payee of this type.
            val method = st.methods.filter { it.type == type }.getOrNull((c.str("BankCode").toIntOrNull() ?: 0) - 1)
                ?: return@member s.error("1002", "Choose a bank")
            if (method.refuses(amount(c, "DepositAmount"))) return@member s.error("1002", "The amount is outside the limits")
            val order = Order(st.number("O"), key(m), type, amount(c, "DepositAmount"), method.bank, method.payeeNo).also { st.orders += it }
            s.data(online(order, m))
        } }
        s.api("GetMemberDepositLogOnlinePayByAccountID") { c -> member(s, c) { m ->
            val type = c.body.get("DepositType")?.asInt
            s.data(st.orders.lastOrNull { it.account == key(m) && (type == null || it.type == type) }?.let { online(it, m) })
        } }
        s.api("GetMemberDepositLogAccountBookByAccountID") { c -> member(s, c) { m ->
            s.data(st.orders.filter { it.account == key(m) }.map {
                mapOf("TransactionNumber" to it.number, "DepositAmount" to it.amount, "PayeeBankCodeID" to it.bank, "PayeeAccountNo" to it.payee, "DepositType" to it.type)
            })
        } }
        s.api("UpdateMemberDepositLogCancel") { c -> member(s, c) { m ->
            if (st.orders.removeIf { it.account == key(m) && it.number == c.str("TransactionNumber") }) s.data(mapOf("Message" to ""))
            else s.error("1003", "No such order")
        } }
        s.api("GetRebateDepositSetting") { c -> member(s, c) {
            s.data(mapOf("PollingTime" to 3, "EnableBonus" to false, "BonusRatio" to 0, "BonusLimit" to 0, "MatchingExpireTime" to 600,
                "MatchedExpireTime" to 600, "BonusExpireTime" to 600, "OvertimeLimitCount" to 3, "MatchingAmountLimitCount" to 3,
                "EnableMatchingAmountLimitCount" to false, "EnableReachedSetting" to false))
        } }
        s.api("CreateMemberDepositLogRebate") { c -> member(s, c) { m ->
            val amount = amount(c, "DepositAmount")
            val payee = st.rebatePayee
            if (payee.refuses(amount)) return@member s.error("1002", "The amount is outside the limits")
            val order = Order(st.number("R"), key(m), REBATE, amount, payee.bank, payee.payeeNo).also { st.orders += it }
            s.data(mapOf("TransactionNumber" to order.number, "PayNumber" to m.aid, "DepositAmount" to amount))
        } }
        s.api("GetMemberDepositLogRebate") { c -> member(s, c) { m ->
            s.data(st.orders.filter { it.account == key(m) && it.type == REBATE && it.dealType in listOf(6, 7, 8) }.map { mapOf("TransactionNumber" to it.number) })
        } }
        s.api("GetMemberDepositLogRebateByTransactionNumber") { c -> member(s, c) { m ->
            val o = st.orders.firstOrNull { it.account == key(m) && it.number == c.str("TransactionNumber") } ?: return@member s.error("1003", "No such order")
            val reply = s.data(mapOf("TransactionNumber" to o.number, "PayNumber" to m.aid, "AccountID" to m.account, "DealType" to o.dealType,
                "DepositAmount" to o.amount, "PayeeBankCodeID" to o.bank, "PayeeAccountName" to st.rebatePayee.payeeName,
                "PayeeAccountNo" to o.payee, "RemainSeconds" to 600, "IsDelete" to false, "IsOverTime" to false, "IsRevert" to false,
                "PayerAccountName" to m.account, "FailReason" to 0))
            synchronized(o) {
                when (o.dealType) {
                    6 -> o.dealType = 7
                    8 -> {
                        o.dealType = 3
                        synchronized(s) { m.balance += o.amount }
                        record(st, m, o.number, DEPOSIT, REBATE, o.amount, o.payee, m.account)
                    }
                }
            }
            reply
        } }
        s.api("UpdateMemberDepositLogRebateTransferred") { c -> member(s, c) { m ->
            st.orders.firstOrNull { it.account == key(m) && it.number == c.str("TransactionNumber") && it.dealType == 7 }
                ?.let { it.dealType = 8; s.data(mapOf("Message" to "")) } ?: s.error("1003", "No such order")
        } }
        s.api("UpdateMemberDepositLogRebateDealTypeCancel") { c -> member(s, c) { m ->
            st.orders.firstOrNull { it.account == key(m) && it.number == c.str("TransactionNumber") && it.dealType in listOf(6, 7) }
                ?.let { it.dealType = 2; s.data(mapOf("Message" to "")) } ?: s.error("1003", "No such order")
        } }
        s.api("GetMemberDepositDeleteTimesInfo") { c -> member(s, c) { s.data(mapOf("CanDelete" to true, "CycleValue" to 1, "CancelCNT" to 3)) } }
        s.api("GetQRTimeLimit") { s.data(600) }
        s.api("CheckQRCodeOrder") { c -> member(s, c) { m ->
            val type = c.body.get("DepositType")?.asInt
            // DepositType 1 asks for the member's QR order of any QR type (107 to 119).
            s.data(st.orders.lastOrNull { it.account == key(m) && (it.type == type || type == 1 && it.type in 107..119) }?.let {
                mapOf("DepositType" to it.type, "DepositAmount" to it.amount, "IsDisplayQRCodeFilePath" to true, "QRCodeFilePath" to "${s.url}/qr/${it.number}",
                    "TotalTime" to 600, "FinalTime" to 600, "QRCodeImageMode" to 0, "ShowBorderType" to 0)
            })
        } }
    }

    private fun registerTransfers(s: StandIn, st: State) {
        // Member to member: 0 the account and nickname match, 1 no such account, 2 the nickname does not match.
        s.api("CheckMemberFundTransferAccount") { c -> member(s, c) {
            val to = s.members[c.str("TransferInAccountID").lowercase()]
            s.data(when {
                to == null -> 1
                c.str("NickName").isNotEmpty() && !c.str("NickName").equals(MemberArea.nickName(s, to), true) -> 2
                else -> 0
            })
        } }
        s.api("Warmup") { c -> member(s, c) { s.data(mapOf("Message" to "")) } }
        s.api("GetMemberTransferVerifySetting") { c -> member(s, c) { s.data(mapOf("FundTransferVerify" to st.transferVerify)) } }
        s.api("GetMemberFundTransferOutSetting") { c -> member(s, c) {
            s.data(mapOf("LevelTransferOutLimit" to st.withdrawalHigh, "LevelTransferOutLimitCNT" to 0, "MinLimitTrans" to BigDecimal.ONE, "MaxLimitTrans" to st.withdrawalHigh))
        } }
        s.api("GetMemberFundTransferTurnoverSettingMinRate") { s.data(0.0) }
        // Accounts this member has sent to before.
        s.api("GetMemberFundTransferAccountListByAccountID") { c -> member(s, c) { m ->
            val to = records(st, m).filter { it.transType == FUND_TRANSFER && it.source == m.account }.map { it.goal }.distinct()
            s.data(to.mapNotNull { s.members[it.lowercase()] }.map { mapOf("AccountID_F" to it.account, "AccountName" to it.account, "NickName" to MemberArea.nickName(s, it)) })
        } }
        s.api("GetMemberFundTransferLogSummary") { c -> member(s, c) { m ->
            val out = records(st, m).filter { it.transType == FUND_TRANSFER && it.source == m.account }.fold(BigDecimal.ZERO) { a, r -> a + r.amount.abs() }
            s.data(listOf(mapOf("FundTransferOut_Week" to out, "FundTransferOut_Total" to out, "FundTransferTurnover_Week" to 0, "FundTransferTurnover_Total" to 0)))
        } }
        s.api("CreateMemberFundTransferLogCheck") { c -> member(s, c) { s.data(mapOf("Message" to "")) } }
        // The SMS code of a member transfer (transferVerify 0 and 1), sent again with the transfer.
        s.api("VerifyCaptchaMemberTransfer") { c -> member(s, c) { m ->
            if (AccountArea.verifies(s, m.cellPhone, c.str("CaptchaCode"))) s.data(mapOf("Message" to "")) else s.error("2001", "Wrong verification code")
        } }
        s.api("CreateMemberFundTransferLog") { c -> member(s, c) { m ->
            // The screen reads 1328 as a nickname that does not match, 2001 as a wrong code; 1151 / 1152 would mean review / extra verification.
            val to = s.members[c.str("FundTransferInAccountID").lowercase()] ?: return@member s.error("1101", "No such account")
            val amount = amount(c, "FundTransferAmount")
            val pwd = c.str("WithdrawalPW")
            when {
                c.str("NickName").isNotEmpty() && !c.str("NickName").equals(MemberArea.nickName(s, to), true) -> s.error("1328", "The nickname does not match")
                st.transferVerify != 1 && st.withdrawalPasswords.containsKey(key(m)) && !passwordMatches(st, m, pwd) -> s.error("1654", "Wrong withdrawal password")
                amount.signum() <= 0 || amount > m.balance -> s.error("1002", "The balance is not enough")
                st.transferVerify != 2 && !AccountArea.usesCode(s, m, c.str("Captcha")) -> s.error("2001", "Wrong verification code")
                else -> {
                    val number = st.number("F")
                    synchronized(s) {
                        m.balance -= amount
                        to.balance += amount
                    }
                    record(st, m, number, FUND_TRANSFER, 2, amount.negate(), m.account, to.account)
                    record(st, to, number, FUND_TRANSFER, 1, amount, m.account, to.account)
                    s.data(mapOf("Message" to ""))
                }
            }
        } }
        // Platform transfer between the main wallet ("Member") and the game wallets LoginArea lists.
        s.api("TransferGamePoint") { c -> member(s, c) { m ->
            val from = c.str("FromGameType")
            val to = c.str("ToGameType")
            val amount = amount(c, "TransferAmount")
            val wallets = LoginArea.state(s).wallets.getOrPut(key(m)) { ConcurrentHashMap() }
            synchronized(s) {
                val available = if (from == MAIN) m.balance else wallets[from] ?: BigDecimal.ZERO
                if (amount.signum() <= 0 || amount > available) return@member s.error("1401", "The balance is not enough")
                if (from == MAIN) m.balance -= amount else wallets[from] = available - amount
                if (to == MAIN) m.balance += amount else wallets[to] = (wallets[to] ?: BigDecimal.ZERO) + amount
            }
            record(st, m, st.number("P"), 0, 0, amount, from, to)
            s.data(mapOf("Message" to ""))
        } }
        // The game account of a platform exists once the member has a wallet there; its balance as GetBalance gives it.
        s.api("CheckAccount") { c -> member(s, c) { m ->
            LoginArea.state(s).wallets[key(m)]?.get(c.str("GameType"))?.let { s.data(mapOf("BalanceAmount" to it)) } ?: s.error("1401", "No game account")
        } }
        s.api("TransferGamesPointToMain") { c -> member(s, c) { m ->
            val wallets = LoginArea.state(s).wallets.getOrPut(key(m)) { ConcurrentHashMap() }
            synchronized(s) {
                wallets.filterValues { it.signum() > 0 }.forEach { (game, amount) ->
                    m.balance += amount
                    wallets[game] = BigDecimal.ZERO
                    record(st, m, st.number("P"), 0, 0, amount, game, MAIN)
                }
            }
            s.data(mapOf("Message" to ""))
        } }
        s.api("GetPlatformTransactionLogByConditionSimple") { c -> member(s, c) { m ->
            val service = c.str("ServiceID")
            val all = records(st, m).filter { it.transType == 0 && (service.isEmpty() || service == it.source || service == it.goal) }.reversed()
            val size = c.body.get("RecordCounts")?.asInt?.takeIf { it > 0 } ?: 10
            val page = c.body.get("PageNumber")?.asInt?.takeIf { it > 0 } ?: 1
            s.data(mapOf("Data" to all.drop((page - 1) * size).take(size).map {
                mapOf("CreateTime" to it.time, "TransactionAmount" to it.amount, "RemainingAmount" to it.balance, "ServiceID" to it.source,
                    "ServiceName" to it.source, "FinalTargetServiceID" to it.goal, "FinalTargetServiceName" to it.goal, "DealType" to 1, "DealTypeText" to "")
            }, "Pager" to pager(all.size, page, size), "TotalItemCount" to all.size))
        } }
        s.api("GetPlatformTransferRecordsGamesList") { c -> member(s, c) { m ->
            s.data((listOf(MAIN) + LoginArea.state(s).wallets.getOrPut(key(m)) { ConcurrentHashMap() }.keys).map { mapOf("ServiceID" to it, "ServiceName" to it) })
        } }
        s.api("GetPlatformTransferMainSetting") { c -> member(s, c) { s.data(mapOf("GameI" to true, "GameII" to true, "GameIII" to true, "GameIV" to true, "GameV" to true, "GameVI" to true)) } }
        s.api("GetTransactionRecordUploadSetting") { c -> member(s, c) { s.data(mapOf("IsOpen" to true, "LimitCount" to 3)) } }
        s.api("GetPlatformTransferSettingByGameAccountID") { c -> member(s, c) { m -> s.data(st.transferSettings[key(m)] ?: JsonObject()) } }
        s.api("UpdatePlatformTransferSetting") { c -> member(s, c) { m -> st.transferSettings[key(m)] = c.body; s.data(mapOf("Message" to "")) } }
        // Trade records, newest first, page by page; QueryType 1 finished, 2 unfinished (the records held are all finished), 3 history; TransType 0 means all.
        s.api("GetMemberWalletSumLogByCondition") { c -> member(s, c) { m ->
            val type = c.body.get("QueryType")?.asInt ?: 0
            val content = c.body.get("TransType")?.asInt ?: 0
            val all = records(st, m).filter { it.transType != 0 && type != 2 && (content == 0 || it.transContent == content) }.reversed()
            val size = c.body.get("RecordCounts")?.asInt?.takeIf { it > 0 } ?: 10
            val page = c.body.get("PageNumber")?.asInt?.takeIf { it > 0 } ?: 1
            s.data(mapOf("Data" to all.drop((page - 1) * size).take(size).map {
                mapOf("TransactionNumber" to it.number, "CreateTime" to it.time, "TransType" to it.transType, "TransContent" to it.transContent,
                    "TransactionAmount" to it.amount.abs(), "BalanceAmount" to it.balance, "TransSourceID" to it.source, "TransGoalID" to it.goal,
                    "NeedBetAmoutnt" to BigDecimal.ZERO, "Surcharge" to BigDecimal.ZERO, "BonusAmount" to BigDecimal.ZERO, "DealType_Sum" to 1,
                    "PayeeAccountNo" to "", "PayNumber" to "", "PaywayID" to "", "DeleteType" to 0, "IsOver" to true, "URL" to false, "CNT" to 0,
                    "OrderTimeoutType" to 0)
            }, "Pager" to pager(all.size, page, size), "TotalItemCount" to all.size))
        } }
    }

    /** Checks the password and the balance, then lowers the balance and records the withdrawal. */
    private fun withdraw(s: StandIn, st: State, m: StandIn.Member, c: StandIn.Call, payee: String, ok: (String) -> StandIn.Reply): StandIn.Reply {
        val amount = amount(c, "WithdrawalAmount")
        if (st.withdrawalPasswords.containsKey(key(m)) && !passwordMatches(st, m, c.str("WithdrawalPWD"))) return s.error("1654", "Wrong withdrawal password")
        if (amount < st.withdrawalLow || amount > st.withdrawalHigh) return s.error("1002", "The amount is outside the limits")
        val number = st.number("W")
        synchronized(s) {
            if (amount > m.balance) return s.error("2021", "The amount is more than the balance")
            m.balance -= amount
        }
        record(st, m, number, WITHDRAWAL, 1, amount.negate(), m.account, payee)
        return ok(number)
    }

    fun passwordMatches(st: State, m: StandIn.Member, sent: String): Boolean {
        val plain = runCatching { String(Base64.getDecoder().decode(sent)) }.getOrDefault(sent)
        return st.withdrawalPasswords[key(m)] == plain
    }

    private fun record(st: State, m: StandIn.Member, number: String, type: Int, content: Int, amount: BigDecimal, source: String, goal: String) {
        records(st, m) += Record(number, type, content, amount, m.balance,
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(Date()), source, goal)
    }

    private fun online(o: Order, m: StandIn.Member) = mapOf("PayNumber" to m.aid, "TransactionNumber" to o.number, "Amount" to o.amount,
        "BankAccount" to o.payee, "BankName" to o.bank, "BankBranchName" to "", "AccountName" to "", "ExpiredTime" to 600, "TimeLimit" to 600)

    private fun pager(total: Int, page: Int, size: Int): Map<String, Any> {
        val pages = (total + size - 1) / size
        return mapOf("PageCount" to pages, "TotalItemCount" to total, "PageNumber" to page, "PageSize" to size, "HasPreviousPage" to (page > 1),
            "HasNextPage" to (page < pages), "IsFirstPage" to (page == 1), "IsLastPage" to (page >= pages),
            "FirstItemOnPage" to minOf(total, (page - 1) * size + 1), "LastItemOnPage" to minOf(total, page * size))
    }

    private fun cryptoLimits(st: State) = mapOf("SurchargeMode" to 0, "LevelType" to 1, "WithdrawalLimit" to st.withdrawalHigh,
        "WithdrawalLimitType" to 1, "WithdrawalLimitSurcharge" to st.surcharge)

    private fun walletFree(s: StandIn, st: State, c: StandIn.Call) = member(s, c) {
        val address = c.str("CryptoCurrencyAddress")
        if ((st.cryptoWallets.values + st.rcoinWallets.values).any { list -> list.any { it.address == address } }) s.error("1310", "This wallet is already in use")
        else s.data(mapOf("Message" to ""))
    }

    private fun wallet(w: Wallet) = mapOf("Guid" to w.guid, "CryptoCurrencyType" to w.type, "CryptoCurrencyWallet" to w.type,
        "CryptoCurrencyProtocol" to w.protocol, "CryptoCurrencyAddress" to w.address, "FullCryptoCurrencyAddress" to w.address)

    /** State 0: open (1 is maintenance, 2 stopped; only open banks take withdrawals). */
    private fun banks(st: State) = st.banks.mapIndexed { i, (abbr, name) ->
        mapOf("BankCodeID" to abbr, "BankCodeName" to name, "Abbreviation" to abbr, "Sort" to i, "State" to 0)
    }

    private fun key(m: StandIn.Member) = m.account.lowercase()
    private fun cards(st: State, m: StandIn.Member) = st.cards.getOrPut(key(m)) { CopyOnWriteArrayList() }
    private fun wallets(map: ConcurrentHashMap<String, MutableList<Wallet>>, m: StandIn.Member) = map.getOrPut(key(m)) { CopyOnWriteArrayList() }
    fun records(st: State, m: StandIn.Member) = st.records.getOrPut(key(m)) { CopyOnWriteArrayList() }

    private fun amount(c: StandIn.Call, key: String): BigDecimal =
        c.body.get(key)?.takeUnless { it.isJsonNull }?.let { runCatching { it.asBigDecimal }.getOrNull() } ?: BigDecimal.ZERO

    private inline fun member(s: StandIn, c: StandIn.Call, block: (StandIn.Member) -> StandIn.Reply): StandIn.Reply =
        c.member?.let(block) ?: s.error("4000", "Your session has ended, please sign in again")
}
