/*
 * Builds two pieces of deposit-screen UI as static helpers. getTermItem inflates a single numbered
 * term row whose content is passed as HTML. setBonus fills an existing view's bonus section from
 * the cached deposit settings for a type, choosing one of four message templates according to
 * which limits are zero.
 */
package net.ku.ku.activity.deposit

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.deposit.fragment.DepositFragment
import net.ku.ku.activity.main.KuCache
import net.ku.sm.util.extensions.textOfHtml

class DepositTermUtil {

    companion object {
        /**
         * 取得存款條款
         */
        fun getTermItem(position: Int, content: String, context: Context): View {
            // The row is inflated without a parent, so the caller must add the returned view to
            // its own container.
            val inflater = LayoutInflater.from(context)

            val itemView = inflater.inflate(R.layout.itemview_terms, null)
            val tvItem = itemView.findViewById<TextView>(R.id.tvItem)
            val tvContent = itemView.findViewById<TextView>(R.id.tvContent)

            // 序號小於 1 時不顯示
            if (1 > position) {
                // A position below 1 hides the number, so 0 gives an unnumbered row, while 3 is
                // shown as "3.".
                tvItem.visibility = View.GONE
            } else {
                tvItem.visibility = View.VISIBLE
                tvItem.text = "$position."
            }

            tvContent.textOfHtml(content)

            return itemView
        }

        /**
         * 設定優惠資訊
         */
        fun setBonus(view: View, depositType: Int) {
            // If the personal bonus setting is off or the type has no bonus, the method returns
            // without touching llDepositBouns. The section keeps whatever visibility it already
            // had.
            val instance = KuCache.getInstance()
            // 是否有 優惠 的顯示
            if (instance.getDepositBounsSettingPersonal() && DepositFragment.isHasBouns(depositType)) {
                view.findViewById<View>(R.id.llDepositBouns).visibility = View.VISIBLE
            } else {
                return
            }
            // 單筆存款上限
            val depositSingleMax = instance.getDepositSetting(depositType).limitAmount
            // 存款次數
            val depositCountMax = instance.getDepositSetting(depositType).limitDayCount
            // 優惠
            val preferential = instance.getDepositSetting(depositType).bonusAmount
            // 優惠訊息
            val tvDepositBounsContent = view.findViewById<TextView>(R.id.tvDepositBounsContent)
            // 若單筆存款上限和存款次數為 0
            if (depositSingleMax == "0" && depositCountMax == 0) {
                // In this branch neither limit applies. With bonusAmount 5 the only argument is
                // "5%".
                tvDepositBounsContent
                    .textOfHtml(String.format(AppApplication.applicationContext.getString(R.string.deposit_wechat_offer_content_d), "$preferential%"))
            }
            // 若單筆存款上限為 0
            else if (depositSingleMax == "0") {
                // Only the daily count limit applies here. The template takes the percentage and
                // then the count.
                tvDepositBounsContent.textOfHtml(
                    String.format(
                        AppApplication.applicationContext.getString(R.string.deposit_wechat_offer_content_b),
                        "$preferential%", depositCountMax))
            }
            // 若存款次數為 0
            else if (depositCountMax == 0) {
                // Only the single-deposit limit applies here. limitAmount is a String, so it is
                // compared against "0" and passed into the template as text.
                tvDepositBounsContent
                    .textOfHtml(String.format(
                        AppApplication.applicationContext.getString(R.string.deposit_wechat_offer_content_c),
                        "$preferential%", depositSingleMax))
            }
            // 皆有
            else {
                // Both limits are set, so all three arguments go in, in the order percentage, day
                // count, single maximum.
                tvDepositBounsContent
                    .textOfHtml(String.format(
                        AppApplication.applicationContext.getString(R.string.deposit_wechat_offer_content_a),
                        "$preferential%", depositCountMax, depositSingleMax))
            }
        }
    }
}
