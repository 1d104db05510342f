/*
 * Keeps the table of deposit methods and turns it into screen data. initDepositTypeValueList
 * builds twenty DepositTypeValue entries in a fixed order, and every other method reads the cached
 * copy from KuCache by index 0 to 19. updateDataList sets each entry's status from an app config
 * response and stores the list back in the cache. depositList groups the entries with a nonzero
 * status into Deposit cards, and getNewsOrder returns the entries of the group a deposit method
 * number belongs to. The class also maps digital platform names to quick access entries and passes
 * navigation and logging on to DepositDetailFragment.
 */
package net.ku.ku.activity.deposit.fragment;

import android.util.Pair;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.activity.deposit.fragment.token.DepositQuickAccessDialog;
import net.ku.ku.activity.main.KuCache;
import net.ku.ku.base.BaseActivity;
import net.ku.ku.data.api.response.GetCompetenceAppConfigResp;
import net.ku.ku.data.api.response.GetDigitalPlatformListResp;
import net.ku.ku.data.api.response.MemberCashFlowLimitResp;
import net.ku.ku.data.bean.Deposit;
import net.ku.ku.data.bean.DepositTypeValue;
import net.ku.ku.data.bean.DepositWebAccountData;

public class DepositCnDelegate {
    /**
     * Opens a DepositDetailFragment built from the list, the chosen position and the web account
     * data, under the tag KU_INDEX_DEPOSIT_DETAIL.
     */
    public void goDepositDetailFragment(BaseActivity mActivity, ArrayList<Deposit> mDepositsDatalist, int position, DepositWebAccountData mDepositWebAccountData, Boolean isShowBonus) {
        mActivity.changeFragment(true, DepositDetailFragment.newInstance(mDepositsDatalist, position, mDepositWebAccountData), "KU_INDEX_DEPOSIT_DETAIL");
    }

    /**
     * The third number of each entry matches a case label in getNewsOrder: index 7 holds 1, and
     * case 1 returns index 7.
     */
    @NonNull
    public List<DepositTypeValue> initDepositTypeValueList() {
        // entries are read by position elsewhere, so the order must not change
        List<DepositTypeValue> mDepositTypeValueList = new ArrayList<>();
        // Indices 0 to 2 form one group: getNewsOrder returns them for methods 5, 6 and 14, and
        // depositList shows them as a single card.
        mDepositTypeValueList.add(new DepositTypeValue(1, 1, 5, ""));
        mDepositTypeValueList.add(new DepositTypeValue(1, 2, 14, "/Mobile/Home/DepositOnlineAlipayExample"));
        mDepositTypeValueList.add(new DepositTypeValue(1, 3, 6, "/Mobile/Home/DepositTransferCardExample"));
        // Indices 3 and 4 (methods 8 and 7) are grouped the same way, and index 7 below (method 1)
        // stands alone.
        mDepositTypeValueList.add(new DepositTypeValue(2, 1, 8, ""));
        mDepositTypeValueList.add(new DepositTypeValue(2, 2, 7, "/Mobile/Home/DepositOnlineWeCahtExample"));
        mDepositTypeValueList.add(new DepositTypeValue(3, 1, 9, "/Mobile/Home/DepositOnlinePayExample"));
        mDepositTypeValueList.add(new DepositTypeValue(3, 2, 10, "/Mobile/Home/DepositFastpayExample"));
        mDepositTypeValueList.add(new DepositTypeValue(4, 1, 1, "/Mobile/Home/DepositOnlineBankExample"));
        mDepositTypeValueList.add(new DepositTypeValue(5, 1, 13, ""));
        mDepositTypeValueList.add(new DepositTypeValue(6, 1, 15, "/Mobile/Home/DepositQuickPassExample"));
        mDepositTypeValueList.add(new DepositTypeValue(6, 2, 16, "/Mobile/Home/DepositJindonExample"));
        mDepositTypeValueList.add(new DepositTypeValue(7, 1, 17, ""));
        mDepositTypeValueList.add(new DepositTypeValue(8, 1, 18, "/Mobile/Home/DepositOnlineAstroPayExample"));

        // Index 13 holds 91, the deposit type updateDataList looks for in the member cash flow
        // limits to decide this entry's status; getNewsOrder never returns it.
        mDepositTypeValueList.add(new DepositTypeValue(3, 1, 91, ""));
        mDepositTypeValueList.add(new DepositTypeValue(9, 1, 19, "/Mobile/Home/DepositCloudpayExample"));
        mDepositTypeValueList.add(new DepositTypeValue(9, 2, 20, ""));
        mDepositTypeValueList.add(new DepositTypeValue(4, 5, 21, "/Mobile/Home/DepositBankScanExample"));
        mDepositTypeValueList.add(new DepositTypeValue(10, 1, 22, "/Mobile/Home/DepositUSDTExample"));
        mDepositTypeValueList.add(new DepositTypeValue(11, 1, 23, "/Mobile/Home/DepositNHDTExample"));

        // Index 19 shares its first value 10 with index 17, and both depositList and getNewsOrder
        // pair the two.
        mDepositTypeValueList.add(new DepositTypeValue(10,2 , 24, "/Mobile/Home/DepositUSDTExample"));
        return mDepositTypeValueList;
    }

    /**
     * Returns the cached entries of the group a method number belongs to, in a fixed order, e.g.
     * method 6 gives indices 2, 1 and 0 (methods 6, 14 and 5). The cached list must hold all
     * twenty entries, or get throws IndexOutOfBoundsException.
     */
    @NonNull
    public List<DepositTypeValue> getNewsOrder(int depositMethod) {
        List<DepositTypeValue> lastOrderList = new ArrayList<>();
        List<DepositTypeValue> orgList = KuCache.getInstance().getDepositTypeValueList();

        // There is no default, so a number with no case, such as 17 or 91, returns an empty list.
        switch (depositMethod) {
            case 1:
                lastOrderList.add(orgList.get(7));
                break;
            case 5:
            case 6:
            case 14:
                lastOrderList.add(orgList.get(2));
                lastOrderList.add(orgList.get(1));
                lastOrderList.add(orgList.get(0));
                break;
            case 7:
            case 8:
                lastOrderList.add(orgList.get(4));
                lastOrderList.add(orgList.get(3));
                break;
            case 9:
                lastOrderList.add(orgList.get(5));
                break;
            case 10:
                lastOrderList.add(orgList.get(6));
                break;
            case 13:
                lastOrderList.add(orgList.get(8));
                break;
            case 15:
            case 16:
            case 19:
            case 21:
                // This group's order differs from list order: index 16 (method 21) comes first,
                // then 9, 14 and 10.
                lastOrderList.add(orgList.get(16));
                lastOrderList.add(orgList.get(9));
                lastOrderList.add(orgList.get(14));
                lastOrderList.add(orgList.get(10));
                break;
            case 18:
                lastOrderList.add(orgList.get(12));
                break;
            case 20:
                lastOrderList.add(orgList.get(15));
                break;
            case 22:
                // Method 22 also brings index 19 (method 24), but 24 has no case of its own and
                // returns nothing.
                lastOrderList.add(orgList.get(17));
                lastOrderList.add(orgList.get(19));
                break;
            case 23:
                lastOrderList.add(orgList.get(18));
                break;
        }
        return lastOrderList;
    }

    public void refreshDepositDetailFragment(Fragment fragment, int functionId) {
        // do nothing
    }

    @NonNull
    public ArrayList<Deposit> depositList() {
        // Cards are added in the order of these checks, which is the display order, not the list
        // order. A card built from several entries is kept when any one of them is nonzero: index
        // 17 at 0 with index 19 at 1 still shows the token card. Index 11 and index 13 are never
        // put in a card.
        ArrayList<Deposit> mDepositsList = new ArrayList<>();
        List<DepositTypeValue> orgList = KuCache.getInstance().getDepositTypeValueList();

        if (orgList.get(17).getStatus() != 0 || orgList.get(19).getStatus() != 0) {
            mDepositsList.add(new Deposit(10, R.drawable.icon_token, AppApplication.applicationContext.getString(R.string.deposit_token), orgList.get(17), orgList.get(19)));
        }
        if (orgList.get(12).getStatus() != 0) {
            mDepositsList.add(new Deposit(8, R.drawable.svg_ic_icon_astropay, AppApplication.applicationContext.getString(R.string.deposit_astropay), orgList.get(12)));
        }
        if (orgList.get(5).getStatus() != 0) {
            mDepositsList.add(new Deposit(1, R.drawable.svg_ic_icon_deposit_online, AppApplication.applicationContext.getString(R.string.deposit_online), orgList.get(5)));
        }
        if (orgList.get(7).getStatus() != 0) {
            mDepositsList.add(new Deposit(5, R.drawable.svg_ic_icon_deposit_web, AppApplication.applicationContext.getString(R.string.deposit_web), orgList.get(7)));
        }

        // third party status
        if (orgList.get(9).getStatus() != 0
                || orgList.get(10).getStatus() != 0
                || orgList.get(14).getStatus() != 0
                || orgList.get(16).getStatus() != 0) {
            // Entries are passed in the order 9, 14, 10, 16, which differs from both the status
            // check above and getNewsOrder.
            mDepositsList.add(new Deposit(4, R.drawable.svg_ic_icon_thirdpart, AppApplication.applicationContext.getString(R.string.deposit_thirdpart), orgList.get(9), orgList.get(14), orgList.get(10), orgList.get(16)));
        }

        // AliPay status
        if (orgList.get(0).getStatus() != 0 // Ali Online Bank
                || orgList.get(1).getStatus() != 0 // Ali Online Transfer
                || orgList.get(2).getStatus() != 0) { // Ali Online Card
            // Passed as 1, 0, 2, not in index order.
            mDepositsList.add(new Deposit(7, R.drawable.svg_ic_icon_deposit_alipay, AppApplication.applicationContext.getString(R.string.deposit_alipay), orgList.get(1), orgList.get(0), orgList.get(2)));
        }
        // WebChat status
        if (orgList.get(3).getStatus() != 0 //  QR code scan
                || orgList.get(4).getStatus() != 0) { // APP scan
            // Passed as 4, then 3.
            mDepositsList.add(new Deposit(2, R.drawable.svg_ic_icon_deposit_wechat, AppApplication.applicationContext.getString(R.string.deposit_wechat), orgList.get(4), orgList.get(3)));
        }
        // QQ status
        if (orgList.get(8).getStatus() != 0) {
            mDepositsList.add(new Deposit(3, R.drawable.svg_ic_icon_serv_qq, AppApplication.applicationContext.getString(R.string.deposit_qq), orgList.get(8)));
        }
        // FastPay status
        if (orgList.get(6).getStatus() != 0) {
            mDepositsList.add(new Deposit(6, R.drawable.svg_ic_icon_deposit_fastpay, AppApplication.applicationContext.getString(R.string.deposit_fastpay), orgList.get(6)));
        }
        // cloudpass status
        if (orgList.get(15).getStatus() != 0) {
            mDepositsList.add(new Deposit(9, R.drawable.ic_btn_cloudpay, AppApplication.applicationContext.getString(R.string.deposit_thirdpart_cloudpass), orgList.get(15)));
        }
        // Rebate status
        if (orgList.get(18).getStatus() != 0) {
            mDepositsList.add(new Deposit(11, R.drawable.svg_ic_icon_deposit_profit, AppApplication.applicationContext.getString(R.string.deposit_rebate), orgList.get(18)));
        }

        return mDepositsList;
    }

    /**
     * Copies the cached list, sets a status on each of its twenty entries and puts the copy back.
     * Most statuses come straight from the config response, while index 13 is derived from index
     * 5.
     */
    public void updateDataList(GetCompetenceAppConfigResp competenceAppConfigResp) {
        //更新存款方式的状态
        List<DepositTypeValue> newList = new ArrayList<>(KuCache.getInstance().getDepositTypeValueList());

        // Each setStatus call gets the config value for that entry, a value from
        // DepositFragment.checkPersonalDepositStatus for the same entry, and its limits from
        // DepositFragment.getDepositTypeLimits.
        newList.get(0).setStatus(competenceAppConfigResp.getAliOpStatus(), DepositFragment.checkPersonalDepositStatus(newList.get(0)), DepositFragment.getDepositTypeLimits(newList.get(0)));//阿里支付
        newList.get(1).setStatus(competenceAppConfigResp.getAliPayWebDepositStatus(), DepositFragment.checkPersonalDepositStatus(newList.get(1)), DepositFragment.getDepositTypeLimits(newList.get(1)));//支付宝网银
        // For index 2, and for index 7 below, the second value is forced to 0 unless
        // isAccountBookDeposit_P is true.
        newList.get(2).setStatus(competenceAppConfigResp.getAliPayBankDepositStatus(), competenceAppConfigResp.isAccountBookDeposit_P() ? DepositFragment.checkPersonalDepositStatus(newList.get(2)) : 0, DepositFragment.getDepositTypeLimits(newList.get(2)));//支付宝银行卡转账

        newList.get(3).setStatus(competenceAppConfigResp.getWechatAIStatus(), DepositFragment.checkPersonalDepositStatus(newList.get(3)), DepositFragment.getDepositTypeLimits(newList.get(3)));//微信公众号
        newList.get(4).setStatus(competenceAppConfigResp.getWechatAPIStatus(), DepositFragment.checkPersonalDepositStatus(newList.get(4)), DepositFragment.getDepositTypeLimits(newList.get(4)));//微信APP
        newList.get(5).setStatus(competenceAppConfigResp.getOtherUnionStatus(), DepositFragment.checkPersonalDepositStatus(newList.get(5)), DepositFragment.getDepositTypeLimits(newList.get(5)));//银联APP
        newList.get(6).setStatus(competenceAppConfigResp.getFastUnionStatus(), DepositFragment.checkPersonalDepositStatus(newList.get(6)), DepositFragment.getDepositTypeLimits(newList.get(6)));//便捷银联
        newList.get(7).setStatus(competenceAppConfigResp.getWebBankStatus(), competenceAppConfigResp.isAccountBookDeposit_P() ? DepositFragment.checkPersonalDepositStatus(newList.get(7)) : 0, DepositFragment.getDepositTypeLimits(newList.get(7)));//可见开户行入款
        newList.get(8).setStatus(competenceAppConfigResp.getQQUnionStatus(), DepositFragment.checkPersonalDepositStatus(newList.get(8)), DepositFragment.getDepositTypeLimits(newList.get(8)));//银联QQ
        newList.get(9).setStatus(competenceAppConfigResp.getUionPayStatus(), DepositFragment.checkPersonalDepositStatus(newList.get(9)), DepositFragment.getDepositTypeLimits(newList.get(9)));//银联支付
        newList.get(10).setStatus(competenceAppConfigResp.getJdPayStatus(), DepositFragment.checkPersonalDepositStatus(newList.get(10)), DepositFragment.getDepositTypeLimits(newList.get(10)));//京东支付
        newList.get(11).setStatus(competenceAppConfigResp.getBaifubaoStatus(), DepositFragment.checkPersonalDepositStatus(newList.get(11)), DepositFragment.getDepositTypeLimits(newList.get(11)));//百付宝
        newList.get(12).setStatus(competenceAppConfigResp.getCardPayStatus(), DepositFragment.checkPersonalDepositStatus(newList.get(12)), DepositFragment.getDepositTypeLimits(newList.get(12)));//卡易付
        // 银联闪付: follows entry 5; when that is on, shown only if deposit type 91 is in the member cash flow limits
        int depositTypeVisibility = 0;
        // Reads index 5 after it was set above, so this step must stay after that line. With index
        // 5 at 1, one matching cash flow limit is enough: the flag stays 1 even though the loop
        // does not stop early. An empty limit list leaves it 0.
        if (newList.get(5).getStatus() == 1) {
            for (MemberCashFlowLimitResp m : KuCache.getInstance().getMemberCashFlowLimitList()) {
                if (m.getDepositType() == 91) {
                    depositTypeVisibility = 1;
                }
            }
            newList.get(13).setStatus(depositTypeVisibility, DepositFragment.checkPersonalDepositStatus(newList.get(13)), DepositFragment.getDepositTypeLimits(newList.get(13)));
        } else if (newList.get(5).getStatus() == 0) {
            newList.get(13).setStatus(0, DepositFragment.checkPersonalDepositStatus(newList.get(13)), DepositFragment.getDepositTypeLimits(newList.get(13)));
        } else {
            newList.get(13).setStatus(2, DepositFragment.checkPersonalDepositStatus(newList.get(13)), DepositFragment.getDepositTypeLimits(newList.get(13)));
        }
        // UnionPay status
        newList.get(14).setStatus(competenceAppConfigResp.getUnionPayStatus(), competenceAppConfigResp.isAccountBookDeposit_P() ? 1 : 0, DepositFragment.getDepositTypeLimits(newList.get(14)));
        // Like index 14 above, index 15 skips checkPersonalDepositStatus: its second value is 1 or
        // 0 straight from isAccountBookDeposit_P.
        newList.get(15).setStatus(competenceAppConfigResp.getUnionCardPayStatus(), competenceAppConfigResp.isAccountBookDeposit_P() ? 1 : 0, DepositFragment.getDepositTypeLimits(newList.get(15)));
        newList.get(16).setStatus(competenceAppConfigResp.getExclusiveBankScanStatus(), DepositFragment.checkPersonalDepositStatus(newList.get(16)), DepositFragment.getDepositTypeLimits(newList.get(16)));
        newList.get(17).setStatus(competenceAppConfigResp.getCryptocurrencyStatus(), DepositFragment.checkPersonalDepositStatus(newList.get(17)), DepositFragment.getDepositTypeLimits(newList.get(17)));
        newList.get(18).setStatus(competenceAppConfigResp.getRewardStatus(), DepositFragment.checkPersonalDepositStatus(newList.get(18)), DepositFragment.getDepositTypeLimits(newList.get(18)));
        newList.get(19).setStatus(competenceAppConfigResp.getRevainStatus(), DepositFragment.checkPersonalDepositStatus(newList.get(19)), DepositFragment.getDepositTypeLimits(newList.get(19)));

        // Other readers see the new statuses only through what is stored here, so this put must
        // come after every setStatus call.
        KuCache.getInstance().put(R.string.DepositTypeValue, newList);
    }

    public boolean checkIsDepositDetailFragment(Fragment fragment) {
        // Also false for null, since instanceof never matches null.
        return fragment instanceof DepositDetailFragment;
    }
    public void setBonus(View view, int giftID) {
        // do nothing
    }

    /**
     * Maps each platform name, lowercased with the default locale, to a quick access entry with a
     * link, a button image and a number. Unknown names are skipped, and a name that appears twice
     * gives two entries. The Boolean in the pair is true when any name equals ouyi.
     */
    public Pair<ArrayList<DepositQuickAccessDialog.QuickAccessData>, Boolean> getQuickAccessList(List<GetDigitalPlatformListResp> list) {
        ArrayList<DepositQuickAccessDialog.QuickAccessData> tmp = new ArrayList<>();
        boolean isHasOuyi = false;
        for (GetDigitalPlatformListResp data : list) {
            // Entries keep the order of the input list. The third argument, a number from 1 to 11
            // set per name, is not used to sort them here.
            switch (data.getName().toLowerCase(Locale.getDefault())) {
                case "ouyi":
                    tmp.add(new DepositQuickAccessDialog.QuickAccessData("https://www.okx.com", R.drawable.btn_okex, 1));
                    isHasOuyi = true;
                    break;
                case "ubaby":
                    tmp.add(new DepositQuickAccessDialog.QuickAccessData("https://ubaby.io/index", R.drawable.btn_ubaby, 3));
                    break;
                case "pexpay":
                    tmp.add(new DepositQuickAccessDialog.QuickAccessData("https://www.pexpay.com/zh-CN", R.drawable.btn_pexpay, 2));
                    break;
                case "kraken":
                    tmp.add(new DepositQuickAccessDialog.QuickAccessData("https://www.kraken.com", R.drawable.btn_kraken, 5));
                    break;
                case "coinbase":
                    tmp.add(new DepositQuickAccessDialog.QuickAccessData("https://pro.coinbase.com", R.drawable.btn_coinbase, 4));
                    break;
                case "bitfinex":
                    tmp.add(new DepositQuickAccessDialog.QuickAccessData("https://www.bitfinex.com", R.drawable.btn_bitfinex, 6));
                    break;
                case "bithumb":
                    tmp.add(new DepositQuickAccessDialog.QuickAccessData("https://en.bithumb.com", R.drawable.btn_bithumb, 7));
                    break;
                case "bitstamp":
                    tmp.add(new DepositQuickAccessDialog.QuickAccessData("https://www.bitstamp.net", R.drawable.btn_bitstamp, 8));
                    break;
                case "kucoin":
                    tmp.add(new DepositQuickAccessDialog.QuickAccessData("https://www.kucoin.com", R.drawable.btn_kucoin, 9));
                    break;
                case "coinone":
                    tmp.add(new DepositQuickAccessDialog.QuickAccessData("https://coinone.co.kr", R.drawable.btn_coinone, 10));
                    break;
                case "bittrex":
                    tmp.add(new DepositQuickAccessDialog.QuickAccessData("https://bittrex.com", R.drawable.btn_bittrex, 11));
                    break;
            }
        }

        return new Pair<>(tmp, isHasOuyi);
    }

    /**
     * Forwards only when the current fragment is a DepositDetailFragment; for any other fragment,
     * null included, nothing is logged.
     */
    public void createOnlinePayLog(Fragment currFragment, String orderId, String payWayName) {
        if (currFragment instanceof DepositDetailFragment) {
            ((DepositDetailFragment) currFragment).createOnlinePayLog(orderId, payWayName);
        }
    }

}
