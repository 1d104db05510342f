/*
 * Keeps app-wide session data in one lazily created instance. That data is an LruCache of API
 * responses and flags keyed by string resource ids, some plain lists and one field held outside
 * the LRU, and a LiveData of the main wallet balance. Most reads go through tag(), which prefixes
 * each key with the lower-cased account name stored in shared preferences, so each account's
 * entries sit under their own keys; a few reads use bare keys shared by all accounts. build() must
 * run before put, isCacheExist or clear, because it creates the LruCache. Most getters turn a miss
 * into a neutral default, while the set methods edit cached responses in place and store them
 * again.
 */
package net.ku.ku.activity.main;

import android.os.Message;
import android.util.LruCache;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.ku.ku.AppApplication;
import net.ku.ku.LocateProvider;
import net.ku.ku.R;
import net.ku.ku.data.api.response.BankCodeInfoListResp;
import net.ku.ku.data.api.response.BlackListResp;
import net.ku.ku.data.api.response.BulletinResp;
import net.ku.ku.data.api.response.GetAllPlatformAccessRuleResp;
import net.ku.ku.data.api.response.GetAmountDisplayMemberGlobalDepositSettingResp;
import net.ku.ku.data.api.response.GetBankAccountLengthSettingResp;
import net.ku.ku.data.api.response.GetCompetenceAppConfigImmediatelyResp;
import net.ku.ku.data.api.response.GetCompetenceAppConfigResp;
import net.ku.ku.data.api.response.GetCryptoCurrencyRateResp;
import net.ku.ku.data.api.response.GetCryptoCurrencyWalletSettingResp;
import net.ku.ku.data.api.response.GetDepositBounsSettingAllResp;
import net.ku.ku.data.api.response.GetGiftEventSettingByAccountIDResp;
import net.ku.ku.data.api.response.GetLoggedInInfoResp;
import net.ku.ku.data.api.response.GetMemberCenterSwitchResp;
import net.ku.ku.data.api.response.GetMemberDepositInfoByAccountIDResp;
import net.ku.ku.data.api.response.GetMemberFrontendInfoResp;
import net.ku.ku.data.api.response.GetMemberGlobalWithdrawalLevelSettingRespKt;
import net.ku.ku.data.api.response.GetMemberInfoByDepositVerifyResp;
import net.ku.ku.data.api.response.GetMemberIsUseWithdrawalPWDResp;
import net.ku.ku.data.api.response.GetMemberPersonalSettingResp;
import net.ku.ku.data.api.response.GetMemberPlatfromTransferSwitchResp;
import net.ku.ku.data.api.response.GetMemberWithdrawalCryptoInfoByAccountIDResp;
import net.ku.ku.data.api.response.GetMemberWithdrawalCryptoLimitSurchargeSettingResp;
import net.ku.ku.data.api.response.GetMemberWithdrawalLimitSurchargeSettingResp;
import net.ku.ku.data.api.response.GetMemberWithdrawalSwitchResp;
import net.ku.ku.data.api.response.GetPlatformCinemaAccessSettingGetAllResp;
import net.ku.ku.data.api.response.GetPlatformEntranceTypeEnableResp;
import net.ku.ku.data.api.response.GetPlatformMaintainSettingNowResp;
import net.ku.ku.data.api.response.GetPlatformTransferGamesStatusResp;
import net.ku.ku.data.api.response.GetPlatformTransferMainSettingResp;
import net.ku.ku.data.api.response.GetPlatformTransferSettingByGameAccountIDResp;
import net.ku.ku.data.api.response.GetRebateDepositSettingResp;
import net.ku.ku.data.api.response.GetRebateWithdrawalSettingResp;
import net.ku.ku.data.api.response.GetRegisterMemberAdditionallyStatusResp;
import net.ku.ku.data.api.response.GetShowDrawPageCategoryResp;
import net.ku.ku.data.api.response.GetTransactionRecordUploadSettingResp;
import net.ku.ku.data.api.response.GetWithdrawalGasFeeSettingResp;
import net.ku.ku.data.api.response.MemberCashFlowLimitResp;
import net.ku.ku.data.api.response.MemberGlobalDepositSettingBonusResp;
import net.ku.ku.data.api.response.MemberIndexVerifyPassResp;
import net.ku.ku.data.api.response.TransferGamesListResp;
import net.ku.ku.data.api.response.WithdrawalBankInfoResp;
import net.ku.ku.data.bean.BonusTable;
import net.ku.ku.data.bean.DepositStatus;
import net.ku.ku.data.bean.DepositTable;
import net.ku.ku.data.bean.DepositTypeValue;
import net.ku.ku.data.bean.LevelTable;
import net.ku.ku.data.newrs.response.DynamicSwitchResp;
import net.ku.ku.service.data.FloatControlInfo;
import net.ku.ku.service.newrs.KURs;
import net.ku.ku.util.CarouselItem;
import net.ku.ku.util.KuRegexUtil;
import net.ku.ku.util.MxSharedPreferences;
import net.ku.ku.util.android.livedata.KeyBaseLiveData;
import net.ku.ku.value.Constant;
import net.ku.ku.value.Game;
import net.ku.ku.value.Key;

public class KuCache {

    /**
     * Main wallet balance for observers. Each write path in this class posts it with scale 0
     * rounded toward zero, e.g. 1234.56 becomes 1234 and -3.9 becomes -3. Starts at 0 and is not
     * reset by clear().
     */
    public final KeyBaseLiveData<BigDecimal> mainAccBalance = new KeyBaseLiveData<>(BigDecimal.valueOf(0));

    /**
     * Backing store for every keyed entry; null until build() runs. Values are CacheObj wrappers,
     * so a stored null payload still occupies an entry.
     */
    private LruCache<String, CacheObj> mMemoryCache;

    private static KuCache kuCache;

    /**
     * Heap limit in kilobytes; e.g. a 256 MB heap gives 262144.
     */
    private final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);//单位是KB

    /**
     * One eighth of maxMemory, passed to LruCache as its capacity. build() does not override
     * sizeOf, so LruCache counts each entry as 1 and this value caps the number of entries (32768
     * for a 256 MB heap), not kilobytes.
     */
    private final int cacheSize = maxMemory / 8;

    /**
     * Single-slot memo of the most recently requested CacheTag; tag(String) hands it back when the
     * name matches and replaces it otherwise.
     */
    private CacheTag cacheTag;

    private KuCache() {
    }

    /**
     * Creates the shared instance on first call, without locking; it holds no cache until build()
     * is called.
     */
    public static KuCache getInstance() {
        if (kuCache == null) {
            kuCache = new KuCache();
        }
        return kuCache;
    }

    /**
     * Creates a new, empty LruCache, so calling it again drops every existing entry. Must precede
     * put, isCacheExist and clear, which use mMemoryCache directly; get tolerates the null field
     * by catching the failure.
     */
    public void build() {
        mMemoryCache = new LruCache<String, CacheObj>(cacheSize) {
        };
    }

    /**
     * Namespaced view onto a KuCache: every key is rewritten by appendTagName before delegating to
     * the owner's put, get and isCacheExist.
     */
    public static class CacheTag {
        private final KuCache kuCache;
        private final String tagName;

        CacheTag(KuCache kuCache, String tagName) {
            this.kuCache = kuCache;
            this.tagName = tagName;
        }

        /**
         * Builds the stored key as tagName#key, or the bare key when the tag is empty; e.g. tag
         * "acc1" and key 42 give "acc1#42", while an empty tag gives "42".
         */
        public String appendTagName(int key) {
            if (tagName.isEmpty()) return String.valueOf(key);
            return tagName + "#" + key;
        }

        /**
         * String form of the same rule; String.valueOf turns a null key into "null" rather than
         * throwing.
         */
        public String appendTagName(String key) {
            if (tagName.isEmpty()) return String.valueOf(key);
            return tagName + "#" + key;
        }

        /**
         * Tag-scoped put and get mirror the owner's methods after rewriting the key, so int and
         * String keys with the same decimal text reach the same entry.
         */
        public <T> CacheObj<T> put(String key, T object) {
            return kuCache.put(appendTagName(key), object);
        }

        public <T> CacheObj<T> put(int ourKey, T object) {
            return kuCache.put(appendTagName(ourKey), object);
        }

        public <T> CacheObj<T> get(String key) {
            return kuCache.get(appendTagName(key));
        }

        public <T> CacheObj<T> get(int key) {
            return kuCache.get(appendTagName(key));
        }

        public boolean isCacheExist(String key) {
            return kuCache.isCacheExist(appendTagName(key));
        }
    }

    /**
     * Returns the memoized tag when the name matches, so repeated calls for the same account
     * allocate nothing. The comparison runs outside the lock; only creating the replacement is
     * synchronized.
     */
    public CacheTag tag(String tagName) {
        if (cacheTag != null && cacheTag.tagName.equals(tagName)) {
            return cacheTag;
        }
        synchronized (this) {
            cacheTag = new CacheTag(this, tagName);
            return cacheTag;
        }
    }

    /**
     * Uses the lower-cased value stored under Key.RealAccount, read from shared preferences on
     * every call. After that value changes, the next call switches namespaces, and the previous
     * account's entries stay in the LRU until evicted or cleared.
     */
    public CacheTag tag() {
        String accountKey = MxSharedPreferences.getSpString(
                AppApplication.applicationContext,
                Key.RealAccount.toString()).toLowerCase();
        return tag(accountKey);
    }

    /**
     * Payload plus the wall-clock milliseconds when it was wrapped. Misses also produce a CacheObj
     * with a null payload, so callers test hasObj() instead of checking for null.
     */
    public static class CacheObj<T> {
        /**
         * For a stored entry, the time of its put; for a miss, the time of the get call, so it
         * says nothing about age on a miss.
         */
        public final long updateTime;
        public final T object;

        private CacheObj(T object, long updateTime) {
            this.object = object;
            this.updateTime = updateTime;
        }

        /**
         * The only hit test used here: an entry stored with a null payload reads as a miss too.
         */
        public boolean hasObj() {
            return object != null;
        }
    }

    /**
     * Wraps the value with the current time and stores it, replacing any entry under the same key
     * and marking it most recently used. A null value is accepted because the wrapper itself is
     * non-null; such an entry answers hasObj() with false. Throws NullPointerException if build()
     * has not run.
     */
    public  <T> CacheObj<T> put(String key, T object) {
        CacheObj<T> objCache = new CacheObj<>(object, System.currentTimeMillis());
        mMemoryCache.put(key, objCache);
        return objCache;
    }

    /**
     * Int keys are the string resource ids used throughout this class, stored as decimal text, so
     * put(5, x) and put("5", x) hit the same entry.
     */
    public <T> CacheObj<T> put(int ourKey, T obj) {
        String key = String.valueOf(ourKey);
        return put(key, obj);
    }

    /**
     * Never returns null: a miss yields a fresh CacheObj with a null payload. The cast to
     * CacheObj<T> is unchecked, so a payload of another type fails only where the caller reads
     * object.
     */
    public  <T> CacheObj<T> get(String key) {
        try {
            //noinspection unchecked
            CacheObj<T> c = mMemoryCache.get(key);
            return c == null
                    ? new CacheObj<>(null, System.currentTimeMillis())
                    : c;
        } catch (Throwable e) {
            // Any failure of the lookup, such as mMemoryCache still being null before build(), is
            // logged and turned into an empty result.
            Constant.LOGGER.warn("cache class cast error.", e);
        }
        return new CacheObj<>(null, System.currentTimeMillis());
    }

    public <T> CacheObj<T> get(int key) {
        return get(String.valueOf(key));
    }

    /**
     * Counts an entry holding a null payload as existing, unlike hasObj(); the lookup also marks
     * the entry recently used.
     */
    public boolean isCacheExist(String key) {
        return mMemoryCache.get(key) != null;
    }

    /**
     * Resets the lists and the transfer setting held outside the LRU and evicts every entry, for
     * all account tags and untagged keys alike; mainAccBalance keeps its last value.
     */
    public void clear() {
        newsIconList.clear();
        floatBtnList.clear();
        getPlatformTransferSettingByGameAccountIDResp = null;
        mMemoryCache.evictAll();
    }

    /**
     * Normalized carousel icon URLs, rebuilt by updateNewsIconList.
     */
    private ArrayList<String> newsIconList = new ArrayList<>();

    /**
     * A null list leaves the current icons untouched. Otherwise each URL is normalized through
     * KuRegexUtil and empty results are dropped; the first GIF found replaces everything collected
     * so far and ends the scan. E.g. [a.png, b.gif, c.png] yields only [b.gif], while [a.png, "",
     * c.png] yields [a.png, c.png] when both normalize to non-empty strings.
     */
    public void updateNewsIconList(ArrayList<String> list) {
        if(list == null) {
            return;
        }

        newsIconList.clear();
        for(int i = 0; i <  list.size(); i++) {
            String iconUrl = KuRegexUtil.checkUrlReplaceSpString(list.get(i), true);
            if(!iconUrl.isEmpty()) {
                if(iconUrl.endsWith(".gif")) {
                    newsIconList.clear();
                    newsIconList.add(iconUrl);
                    break;
                }
                newsIconList.add(iconUrl);
            }
        }
    }

    /**
     * Wraps each stored URL in a new CarouselItem on every call, so the returned list can be
     * changed without touching the stored URLs.
     */
    public ArrayList<CarouselItem> getNewsIconList() {
        ArrayList<CarouselItem> iconList = new ArrayList<>();
        for(String newsUrl: newsIconList) {
            iconList.add(new CarouselItem(newsUrl, "", true, true, false));
        }
        return iconList;
    }

    /**
     * Current floating buttons; getLocalFloatIconList returns this list itself, so changes made
     * through it show here.
     */
    private ArrayList<FloatControlInfo.Item> floatBtnList = new ArrayList<>();

    /**
     * Merges the optional lineId receiver and the general list into the button list. The lineId
     * receiver is re-created under the fixed id Key.LineFloatId and placed first, and only when
     * its content is non-empty. Merges are synchronized with each other, but updateFloatIconItem
     * and getLocalFloatIconList do not take the lock.
     */
    public synchronized void updateFloatIconList(FloatControlInfo.Receiver lineId,
            ArrayList<FloatControlInfo.Receiver> list) {
        ArrayList<FloatControlInfo.Receiver> newList = new ArrayList<>();
        if(lineId != null) {
            if(lineId.getContent().size() > 0) {
                FloatControlInfo.Receiver lineIDFloatReceiver = new FloatControlInfo.Receiver(Key.LineFloatId.toString(), lineId.getContent());
                newList.add(lineIDFloatReceiver);
            }
        }
        if(list != null) {
            newList.addAll(list);
        }
        // Nothing to show, so any existing buttons are dropped.
        if (newList.isEmpty()) {
            if (floatBtnList.size() > 0) {
                floatBtnList.clear();
            }
        } else {
            // Equal length plus each stored item equal to the incoming receiver at the same index
            // counts as unchanged. Order therefore matters: the same receivers in another order
            // trigger a rebuild. The result depends on the equals of the item class.
            boolean isDataSame = newList.size() == floatBtnList.size();
            if (isDataSame) {
                for (int i = 0; i < floatBtnList.size(); i++) {
                    if (!floatBtnList.get(i).equals(newList.get(i))) {
                        isDataSame = false;
                        break;
                    }
                }
            }
            // Returning early keeps any items previously replaced through updateFloatIconItem.
            if (isDataSame) {
                return;
            }
            // Rebuilds every item from the receivers, each with the third constructor argument set
            // to true.
            floatBtnList.clear();
            for (FloatControlInfo.Receiver item: newList) {
                floatBtnList.add(
                        new FloatControlInfo.Item(
                                item.getId(),
                                item.getContent(),
                                true));
            }
        }
    }

    /**
     * Replaces the first button whose id equals the item's id; an unknown id changes nothing, so
     * this never adds buttons.
     */
    public void updateFloatIconItem(FloatControlInfo.Item item) {
        int index = -1;
        for (int i = 0; i < floatBtnList.size(); i++) {
            if (floatBtnList.get(i).getId().equals(item.getId())) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            floatBtnList.set(index, item);
        }
    }

    /**
     * Returns the live backing list, not a copy.
     */
    public ArrayList<FloatControlInfo.Item> getLocalFloatIconList() {
        return floatBtnList;
    }

    /**
     * Pairs a value with whether it is a placeholder built because real data was missing; the flag
     * is kept as an ObjectState int.
     */
    public static class Wrapper<T> {
        public final T object;
        public final int state;

        private Wrapper(T object, boolean isFake) {
            this.object = object;
            this.state = isFake ? ObjectState.TISFAKE : ObjectState.TISNOTFAKE;
        }

        public boolean isFake() {
            return ObjectState.TISFAKE == state;
        }

        /**
         * Source-only constants for state: 1 marks a placeholder, 0 real data.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface ObjectState{
            int TISFAKE = 1;
            int TISNOTFAKE = 0;
        }
    }

    /**
     * Always returns a non-null response. On a miss it builds one with an empty account id, zero
     * balance and level type 0, flagged fake so callers can tell it is not server data. The
     * placeholder is not stored.
     */
    public Wrapper<GetLoggedInInfoResp> getLoggedInInfo() {
        CacheObj<GetLoggedInInfoResp> cache = tag().get(R.string.ApiGetLoggedinInfo);
        GetLoggedInInfoResp response = cache.object;
        boolean isFake = !cache.hasObj();
        if (isFake) {
            response = new GetLoggedInInfoResp();
            response.setAccountID("");
            response.setMainAccountBalance(BigDecimal.ZERO);
            response.setLevelType(0);
        }
        return new Wrapper<>(response, isFake);
    }

    /**
     * Stores the response under the current account tag, then posts its balance floored to a whole
     * number. A null response or balance throws after the put, so the entry is already replaced
     * when false comes back; before build() the put itself throws and false is returned.
     */
    public boolean updateLoggedInInfo(GetLoggedInInfoResp loggedInInfo) {
        try {
            kuCache.tag().put(R.string.ApiGetLoggedinInfo, loggedInInfo);
            mainAccBalance.postValue(loggedInInfo.getMainAccountBalance().setScale(0, RoundingMode.DOWN));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Stores the config response; returns false only when the put throws, e.g. before build(). The
     * two update methods below follow the same pattern under their own keys.
     */
    public boolean updateCompetenceAppConfig(GetCompetenceAppConfigResp resp) {
        try {
            kuCache.tag().put(R.string.ApiGetCompetenceAppConfig, resp);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean updateCompetenceAppConfigImmediately(GetCompetenceAppConfigImmediatelyResp resp) {
        try {
            kuCache.tag().put(R.string.ApiGetCompetenceAppConfigImmediately, resp);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean updateUploadSetting(GetTransactionRecordUploadSettingResp response) {
        try {
            kuCache.tag().put(R.string.ApiGetTransactionRecordUploadSetting, response);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True only for a stored non-null response; an entry put with null reads as absent here.
     */
    public boolean checkHasLoggedInInfo() {
        return kuCache.tag().get(R.string.ApiGetLoggedinInfo).hasObj();
    }

    public boolean checkHasCompetenceAppConfig() {
        CacheObj o = kuCache.tag().get(R.string.ApiGetCompetenceAppConfig);
        return o.hasObj();
    }

    public boolean checkHasUploadSetting() {
        CacheObj o = kuCache.tag().get(R.string.ApiGetTransactionRecordUploadSetting);
        return o.hasObj();
    }

    /**
     * False both when the setting is missing and when it reports closed.
     */
    public boolean isUploadOpen() {
        CacheObj<GetTransactionRecordUploadSettingResp> o = kuCache.tag().get(R.string.ApiGetTransactionRecordUploadSetting);
        if(o.hasObj()) return o.object.isOpen();
        return false;
    }

    /**
     * Operator precedence groups this as: no config, or both deposit flags on, or
     * isRegisteredAdditionallyForMaintain(). A missing config therefore allows deposit, and e.g.
     * isDeposit true with isDeposit_P false still gives true when the maintain check passes.
     */
    public boolean isDeposit() {
        CacheObj<GetCompetenceAppConfigResp> o = kuCache.tag().get(R.string.ApiGetCompetenceAppConfig);
        return !o.hasObj() || o.object.isDeposit() && o.object.isDeposit_P() || isRegisteredAdditionallyForMaintain();
    }

    /**
     * Same shape as isDeposit, using the two withdrawal flags.
     */
    public boolean isWithdrawal() {
        CacheObj<GetCompetenceAppConfigResp> o = kuCache.tag().get(R.string.ApiGetCompetenceAppConfig);
        return !o.hasObj() || o.object.isWithdrawal() && o.object.isWithdrawal_P() || isRegisteredAdditionallyForMaintain();
    }

    /**
     * Platform transfer follows the single isEnable flag and is allowed when no config is cached.
     */
    public boolean isPlatformTransfer() {
        CacheObj<GetCompetenceAppConfigResp> o = kuCache.tag().get(R.string.ApiGetCompetenceAppConfig);
        return !o.hasObj() || o.object.isEnable();
    }

    /**
     * True when any one of deposit, withdrawal or platform transfer is allowed, or when config is
     * missing. Unlike isDeposit and isWithdrawal, the maintain check is not consulted.
     */
    public boolean isDW() {
        CacheObj<GetCompetenceAppConfigResp> o = kuCache.tag().get(R.string.ApiGetCompetenceAppConfig);
        return !o.hasObj() || (o.object.isDeposit() && o.object.isDeposit_P()) ||
                (o.object.isWithdrawal() && o.object.isWithdrawal_P()) ||
                o.object.isEnable();
    }

    /**
     * Member center defaults to allowed without config.
     */
    public boolean isMemberCenter() {
        CacheObj<GetCompetenceAppConfigResp> o = kuCache.tag().get(R.string.ApiGetCompetenceAppConfig);
        return !o.hasObj() || o.object.isMemberCenter();
    }

    /**
     * Needs cached logged-in info, then is true on any of: phone not valid, not additionally
     * registered, status 3 with bank identity verified, or status 4 without bank identity
     * verified. E.g. valid phone, registered, verified and status 2 give false; the same with
     * status 3 gives true.
     */
    public boolean isRegisteredAdditionallyForMaintain() {
        CacheObj<GetLoggedInInfoResp> cachedLoginInfo = kuCache.tag().get(R.string.ApiGetLoggedinInfo);
        return cachedLoginInfo.object != null && (
                !cachedLoginInfo.object.isCellPhoneValid()
                        || !cachedLoginInfo.object.isRegisteredAdditionally()
                        || (cachedLoginInfo.object.isRegisteredAdditionally() && (cachedLoginInfo.object.getAdditionalStatus() == 3 && cachedLoginInfo.object.isBankAccountIdentityVerify()))
                        || (!cachedLoginInfo.object.isBankAccountIdentityVerify() && cachedLoginInfo.object.getAdditionalStatus() == 4));
    }

    /**
     * 檢查遊戲狀態
     * 檢查遊戲入口是否關閉
     * @param type 遊戲種類
     * @return `True`是：遊戲入口`關閉`  `False`否:遊戲入口`開啟`
     * */
    public boolean isMemberStatsBanGameEntrance(Game type) {
        // 取得遊戲入口狀態
        CacheObj<List<GetPlatformCinemaAccessSettingGetAllResp>> cachedEntrance = tag().get(R.string.ApiGetPlatformCinemaAccessSettingGetAll);
        if(!cachedEntrance.hasObj()) { //本地無緩存回傳未被封鎖
            return false;
        }
        // 判斷遊戲狀態有無被鎖定
        for (GetPlatformCinemaAccessSettingGetAllResp entranceItem : cachedEntrance.object) {
            if(!entranceItem.getSubItemID().equals(type.getServiceID())) continue;
            // Only the first entry whose SubItemID matches the game's service id decides: the
            // entrance is banned when that entry is visible and getMemberStatus() is 2. No
            // matching entry, like no cache, means open.
            return entranceItem.getVisible() && getMemberStatus() == 2;
        }
        return false;
    }

    /**
     * Same condition as isRegisteredAdditionallyForMaintain, evaluated separately.
     */
    public boolean isRegisteredAdditionally() {
        CacheObj<GetLoggedInInfoResp> cachedLoginInfo = kuCache.tag().get(R.string.ApiGetLoggedinInfo);
        return cachedLoginInfo.object != null && (
                !cachedLoginInfo.object.isCellPhoneValid()
                        || !cachedLoginInfo.object.isRegisteredAdditionally()
                        || (cachedLoginInfo.object.isRegisteredAdditionally() && (cachedLoginInfo.object.getAdditionalStatus() == 3 && cachedLoginInfo.object.isBankAccountIdentityVerify()))
                        || (!cachedLoginInfo.object.isBankAccountIdentityVerify() && cachedLoginInfo.object.getAdditionalStatus() == 4));
    }

    /**
     * Chooses the screen key from cached logged-in info; without it no registration step is
     * needed. The phone check comes first when isRegisteredCellPhone is set and returns before the
     * over-max check. Otherwise BINDBANKCARD is the starting key, kept or changed by registration,
     * bank verification, status and first-deposit state.
     */
    public String getFragmentIndex(boolean isRegisteredCellPhone) {
        CacheObj<GetLoggedInInfoResp> cachedLoginInfo = kuCache.tag().get(R.string.ApiGetLoggedinInfo);
        if (!cachedLoginInfo.hasObj()) {
            return "KU_NO_NEED_REGISTER";
        }
        if (isRegisteredCellPhone && !cachedLoginInfo.object.isCellPhoneValid()) {
            return "KU_INDEX_ADDPHONE";
        }
        String fragmentKey = "KU_INDEX_BINDBANKCARD";
        if (cachedLoginInfo.object.isRegisteredAdditionally()) {
            // Registered and verified: status 3 keeps BINDBANKCARD, any other status needs
            // nothing. E.g. status 3 gives KU_INDEX_BINDBANKCARD, status 2 gives
            // KU_NO_NEED_REGISTER.
            if (cachedLoginInfo.object.isBankAccountIdentityVerify()) {
                if (cachedLoginInfo.object.getAdditionalStatus() != 3) {
                    fragmentKey = "KU_NO_NEED_REGISTER";
                }
            } else {
                // Registered but unverified: forced verification only for status 4 before a first
                // successful deposit.
                if(!isDepositSuccessed() && cachedLoginInfo.object.getAdditionalStatus() == 4){
                    fragmentKey = "KU_INDEX_FORCEVERIFY";
                }else{
                    fragmentKey = "KU_NO_NEED_REGISTER";
                }
            }
        } else {
            // Not registered: registration is required unless status is 3 and bank identity is
            // verified, in which case BINDBANKCARD stays.
            if (cachedLoginInfo.object.getAdditionalStatus() != 3 || !cachedLoginInfo.object.isBankAccountIdentityVerify()) {
                fragmentKey = "KU_INDEX_REGISTER";
            }
        }

        // Any key that still requires action is swapped for the tip dialog once identity
        // verification is over the maximum.
        if(!"KU_NO_NEED_REGISTER".equals(fragmentKey)){
            // check if over max.
            return cachedLoginInfo.object.isIdentityVerifyOverMax()? "KU_SHOW_TIP_DIALOG" : fragmentKey;
        }
        return fragmentKey;
    }

    // 判斷是否首次存款成功
    public boolean isDepositSuccessed() {
        // An explicit Boolean stored under ApiGetIsDepositSuccessed overrides the flag inside
        // logged-in info; with neither cached the result is false.
        CacheObj<Boolean> cachedDepositSuccessed = kuCache.tag().get(R.string.ApiGetIsDepositSuccessed);
        if(!cachedDepositSuccessed.hasObj()) {
            CacheObj<GetLoggedInInfoResp> cachedGetLoggedInInfoResp = kuCache.tag().get(R.string.ApiGetLoggedinInfo);
            return cachedGetLoggedInInfoResp.hasObj() && cachedGetLoggedInInfoResp.object.isDepositSuccessed();
        }else {
            return cachedDepositSuccessed.object;
        }
    }

    // 判斷是否緩存存在，去回傳首次存款成功狀態
    public Boolean isDepositSuccessedOrNull() {
        // Same lookup order as isDepositSuccessed, but returns null when neither source is cached,
        // so callers can tell unknown from false.
        CacheObj<Boolean> cachedDepositSuccessed = kuCache.tag().get(R.string.ApiGetIsDepositSuccessed);
        if(!cachedDepositSuccessed.hasObj()) {
            CacheObj<GetLoggedInInfoResp> cachedGetLoggedInInfoResp = kuCache.tag().get(R.string.ApiGetLoggedinInfo);
            return  cachedGetLoggedInInfoResp.hasObj() ? cachedGetLoggedInInfoResp.object.isDepositSuccessed() : null;
        }else {
            return cachedDepositSuccessed.object;
        }
    }

    public boolean isExceptGlobalLimitOutForMemberTransfer() {
        // False without config.
        CacheObj<GetCompetenceAppConfigResp> cachedObj = kuCache.tag().get(R.string.ApiGetCompetenceAppConfig);
        return cachedObj.hasObj() && cachedObj.object.isExceptGlobalLimitOut();
    }

    // 判斷主皮包轉出到遊戲錢包是否關閉
    public boolean isMemberTransferClosed() {
        // Without config, transfer-out counts as open. With config, a disabled isFundTransfer_M
        // closes it outright; otherwise it is closed only when getTransferOutStatus() is 2.
        CacheObj<GetCompetenceAppConfigResp> o = kuCache.tag().get(R.string.ApiGetCompetenceAppConfig);
        if (o.hasObj()) {
            boolean defValue = false;
            boolean isTurnOFF = !o.object.isFundTransfer_M();
            if(!isTurnOFF) {
                defValue =  o.object.getTransferOutStatus() == 2;
            }else {
                defValue = true;
            }
            return defValue;
        }else return false;
    }

    public int getMemberTransferStatus(){
        // Reads config without a hit check: on a miss object is null and this throws
        // NullPointerException, so config must already be cached.
        GetCompetenceAppConfigResp o = kuCache.tag().<GetCompetenceAppConfigResp>get(R.string.ApiGetCompetenceAppConfig).object;
        return o.getTransferOutStatus();
    }

    // 判斷帳號是否為試玩帳號 (GetMemberStatus() == 4)
    public boolean isTestAccount() { return getMemberStatus() == 4;}

    public boolean isFSuspension() {
        // False when logged-in info is missing.
        CacheObj<GetLoggedInInfoResp> o = kuCache.tag().get(R.string.ApiGetLoggedinInfo);
        return o.hasObj() && o.object.isFSuspension();
    }

    public boolean isSpecialAccount() {
        CacheObj<GetCompetenceAppConfigResp> o = kuCache.tag().get(R.string.ApiGetCompetenceAppConfig);
        return o.hasObj() && o.object.isSpecialAccount();
    }

    public int getTestType() {
        // Like getMemberTransferStatus, needs cached config.
        GetCompetenceAppConfigResp o = kuCache.tag().<GetCompetenceAppConfigResp>get(R.string.ApiGetCompetenceAppConfig).object;
        return o.getTestType();
    }

    public String getCellPhone() {
        // Resolves the phone in priority order: the value stored under CellPhoneKey, the unmasked
        // phone from frontend info, the phone from logged-in info, then "". A stored CellPhoneKey
        // value is returned as is, even when empty.
        CacheObj<String> o = kuCache.tag().get(R.string.CellPhoneKey);
        if(!o.hasObj()){
            CacheObj<GetMemberFrontendInfoResp> obj = kuCache.tag().get(R.string.ApiGetMemberFrontendInfo);
            if(obj.hasObj() && obj.object.getNoMaskCellPhone() != null)
                return obj.object.getNoMaskCellPhone();

            CacheObj<GetLoggedInInfoResp> loggedInInfoResponse = kuCache.tag().get(R.string.ApiGetLoggedinInfo);
            if(loggedInInfoResponse.hasObj() && loggedInInfoResponse.object.getCellPhone() != null) return loggedInInfoResponse.object.getCellPhone();

            return "";
        }else return o.object;
    }

    public String getCellPhoneByLoggedInfo() {
        // Unlike getCellPhone, only logged-in info is consulted, and the phone it returns may be
        // null.
        CacheObj<GetLoggedInInfoResp> o = kuCache.tag().get(R.string.ApiGetLoggedinInfo);
        if(o.hasObj()) {
            return o.object.getCellPhone();
        }else return "";
    }

    public String getNickName() {
        // Empty string when the response or its nickname is missing.
        CacheObj<GetMemberFrontendInfoResp> o = kuCache.tag().get(R.string.ApiGetMemberFrontendInfo);
        if(!o.hasObj()) return "";
        else
            return o.object.getNickName() != null? o.object.getNickName() : "";
    }

    public boolean isUseWithdrawalSecretCode() {
        CacheObj<GetMemberFrontendInfoResp> o = kuCache.tag().get(R.string.ApiGetMemberFrontendInfo);
        // The ternary makes a missing response or value false; otherwise Boolean.valueOf(String)
        // is true only for "true" in any case, e.g. "TRUE" gives true and "1" gives false.
        return o.hasObj() && o.object.getIsUseWithdrawalSecretCode() != null? Boolean.valueOf(o.object.getIsUseWithdrawalSecretCode()) : false;
    }

    public boolean isSetWithdrawalSecretCode() {
        // Logged-in info wins whenever it is cached; frontend info is only a fallback.
        // setWithdrawalSecretCode updates both.
        CacheObj<GetLoggedInInfoResp> loggedInInfoRespObj = kuCache.tag().get(R.string.ApiGetLoggedinInfo);
        if(loggedInInfoRespObj.hasObj()) return loggedInInfoRespObj.object.getIsSetWithdrawal();
        else {
            CacheObj<GetMemberFrontendInfoResp> o = kuCache.tag().get(R.string.ApiGetMemberFrontendInfo);
            return o.hasObj() && o.object.isSetWithdrawal();
        }
    }

    public boolean isReceiveSMS() {
        CacheObj<GetMemberFrontendInfoResp> o = kuCache.tag().get(R.string.ApiGetMemberFrontendInfo);
        // Same string parsing as isUseWithdrawalSecretCode; isGift below follows the same rule.
        return o.hasObj() && o.object.getIsReceiveSMS() != null && Boolean.valueOf(o.object.getIsReceiveSMS());
    }

    public boolean isGift() {
        CacheObj<GetMemberFrontendInfoResp> o = kuCache.tag().get(R.string.ApiGetMemberFrontendInfo);
        return o.hasObj() && o.object.getIsGift() != null && Boolean.valueOf(o.object.getIsGift());
    }

    public int getVerifyAccountStatus() {
        // 0 when the verification response is missing, otherwise its verify status; the cellphone
        // and email variants follow the same rule under their own keys.
        CacheObj<MemberIndexVerifyPassResp> o = kuCache.tag().get(R.string.verifyAccount);
        if(!o.hasObj()) return 0;
        else return o.object.getVerifyStatus();
    }

    public int getVerifyCellphoneStatus() {
        CacheObj<MemberIndexVerifyPassResp> o = kuCache.tag().get(R.string.verifyCellphone);
        if(!o.hasObj()) return 0;
        else return o.object.getVerifyStatus();
    }

    public int getVerifyEmailStatus() {
        CacheObj<MemberIndexVerifyPassResp> o = kuCache.tag().get(R.string.verifyEmail);
        if(!o.hasObj()) return 0;
        else return o.object.getVerifyStatus();
    }

    public boolean isBankAccountAttribution() {
        // False without logged-in info.
        boolean bankAccountAttribution = false;
        CacheObj<GetLoggedInInfoResp> cacheObj = kuCache.tag().get(R.string.ApiGetLoggedinInfo);
        if(cacheObj.hasObj())
            bankAccountAttribution =  cacheObj.object.isBankAccountAttribution();
        return bankAccountAttribution;
    }

    public String getAccountID() {
        // Prefers the id stored under AccountIDKey; a missing or empty value falls back to
        // logged-in info, then "".
        CacheObj<String> oo = kuCache.tag().get(R.string.AccountIDKey);
        if(!oo.hasObj() || "".equals(oo.object)) {
            CacheObj<GetLoggedInInfoResp> o = kuCache.tag().get(R.string.ApiGetLoggedinInfo);
            return o.hasObj()? o.object.getAccountID() : "";
        }
        else return oo.object;
    }

    public String getAccountName() {
        // Name from logged-in info; getMaskAccountName reads frontend info instead.
        CacheObj<GetLoggedInInfoResp> o = kuCache.tag().get(R.string.ApiGetLoggedinInfo);
        return !o.hasObj()? "" : o.object.getAccountName() != null? o.object.getAccountName() : "";
    }

    public boolean getIsSpecialAccount() {
        // Reads the special-account flag from frontend info, whereas isSpecialAccount reads it
        // from the config response.
        CacheObj<GetMemberFrontendInfoResp> o = kuCache.tag().get(R.string.ApiGetMemberFrontendInfo);
        return o.hasObj() && o.object.isSpecialAccount();
    }

    public String getMaskAccountName() {
        CacheObj<GetMemberFrontendInfoResp> o = kuCache.tag().get(R.string.ApiGetMemberFrontendInfo);
        return !o.hasObj()? "" : o.object.getAccountName() != null? o.object.getAccountName() : "";
    }

    public int getMemberStatus() {
        // 0 without config; isTestAccount compares the result with 4 and
        // isMemberStatsBanGameEntrance with 2.
        CacheObj<GetCompetenceAppConfigResp> o = kuCache.tag().get(R.string.ApiGetCompetenceAppConfig);
        return o.hasObj()? o.object.getMemberStatus() : 0;
    }

    public int getLevelType() {
        // 0 without logged-in info, matching the placeholder from getLoggedInInfo.
        CacheObj<GetLoggedInInfoResp> o = kuCache.tag().get(R.string.ApiGetLoggedinInfo);
        return o.hasObj()? o.object.getLevelType() : 0;
    }

    /**
     * Changes nothing when logged-in info is missing. Otherwise the cached response is edited in
     * place and put again, which refreshes its updateTime, and then the floored amount is posted,
     * e.g. 99.99 posts 99. A null amount is stored before the floor throws; the exception is only
     * printed.
     */
    public void setMainAccountBalance(BigDecimal amount) {
        try {
            CacheObj<GetLoggedInInfoResp> responseCache = kuCache.tag().get(R.string.ApiGetLoggedinInfo);
            if(responseCache.hasObj()) {
                responseCache.object.setMainAccountBalance(amount);
                tag().put(R.string.ApiGetLoggedinInfo, responseCache.object);

                mainAccBalance.postValue(amount.setScale(0, RoundingMode.DOWN));
            }

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the last value posted to the live data, not the cached response, and floors it again;
     * zero when no value is held.
     */
    public BigDecimal getMainAccountBalance() {
        return mainAccBalance.value() == null ?
                BigDecimal.ZERO : mainAccBalance.value().setScale(0, RoundingMode.DOWN);
    }

    /**
     * Edits frontend info first, then logged-in info. Both must be cached: a missing frontend
     * response fails before anything changes, while a missing login response fails after frontend
     * info was already updated. Both failures return false.
     */
    public boolean setWithdrawalSecretCode(boolean isSet) {
        try {
            CacheObj<GetMemberFrontendInfoResp> oo = kuCache.tag().get(R.string.ApiGetMemberFrontendInfo);
            oo.object.setSetWithdrawal(isSet);
            kuCache.tag().put(R.string.ApiGetMemberFrontendInfo, oo.object);

            CacheObj<GetLoggedInInfoResp> responseCache = kuCache.tag().get(R.string.ApiGetLoggedinInfo);
            responseCache.object.setIsSetWithdrawal(isSet);
            kuCache.tag().put(R.string.ApiGetLoggedinInfo, responseCache.object);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies the deposit-verification result into logged-in info and re-stores it through
     * updateLoggedInInfo, which posts the balance again. Then it sets the deposit flags and tip in
     * config. A flag is true when its string equals TRUE ignoring case, and a null string throws.
     * A missing config fails after logged-in info was already updated.
     */
    public boolean setMemberInfoByDepositVerify(GetMemberInfoByDepositVerifyResp resp) {
        try {
            CacheObj<GetLoggedInInfoResp> responseCache = kuCache.tag().get(R.string.ApiGetLoggedinInfo);
            responseCache.object.setCellPhoneValid(resp.isCellPhoneValid());
            responseCache.object.setRegisteredAdditionally(resp.isRegisteredAdditionally());
            responseCache.object.setIdentityVerifyOverMax(resp.isIdentityVerifyOverMax());
            responseCache.object.setBankAccountIdentityVerify(resp.isBankAccountIdentityVerify());
            responseCache.object.setCellPhone(resp.getCellPhone());
            responseCache.object.setBankAccountAttribution(resp.isBankAccountAttribution());
            responseCache.object.setAdditionalStatus(resp.getAdditionallyStatus());
            updateLoggedInInfo(responseCache.object);

            CacheObj<GetCompetenceAppConfigResp> o = kuCache.tag().get(R.string.ApiGetCompetenceAppConfig);
            o.object.setDeposit(resp.getCanDeposit().toUpperCase().equals("TRUE"));
            o.object.setDeposit_P(resp.getCanDepositP().toUpperCase().equals("TRUE"));
            o.object.setTipString_Deposit(resp.getDepositTipString());
            kuCache.tag().put(R.string.ApiGetCompetenceAppConfig, o.object);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Deposit screens are ready only when all nine responses are cached under the current account
     * tag; each tag() call rereads the account preference.
     */
    public boolean depositIsReady() {
        return tag().get(R.string.ApiGetMemberDepositBonusSettingBackendPersonal).hasObj()
                && tag().get(R.string.ApiGetMemberGlobalDepositLevelTypeSettingByLevelType).hasObj()
                && tag().get(R.string.ApiGetAmountDisplayMemberGlobalDepositSetting).hasObj()
                && tag().get(R.string.ApiGetBankCodeInfoList).hasObj()
                && tag().get(R.string.ApiGetCompetenceAppConfig).hasObj()
                && tag().get(R.string.ApiGetMemberGlobalDepositSettingBonus).hasObj()
                && tag().get(R.string.ApiGetMemberDepositInfoByAccountID).hasObj()
                && tag().get(R.string.ApiGetIsNewDeposit).hasObj()
                && tag().get(R.string.DepositRebateSetting).hasObj();
    }

    /**
     * On a miss returns a new default response without storing it, so edits to that instance are
     * not kept.
     */
    public GetCompetenceAppConfigResp getCompetenceAppConfigResp() {
        CacheObj<GetCompetenceAppConfigResp> cachedGetCompetenceAppConfigResp = kuCache.tag().get(R.string.ApiGetCompetenceAppConfig);
        return cachedGetCompetenceAppConfigResp.hasObj() ? cachedGetCompetenceAppConfigResp.object : new GetCompetenceAppConfigResp();
    }

    /**
     * Goes through getLoggedInInfo, so on a miss the name comes from the unfilled placeholder.
     */
    public String getDepositAccountName() {
        GetLoggedInInfoResp cacheLoggedInfo = getLoggedInInfo().object;
        return cacheLoggedInfo.getAccountName();
    }

    /**
     * Defaults to true when nothing is cached.
     */
    public boolean isNewDeposit() {
        CacheObj<Boolean> cache = kuCache.tag().get(R.string.ApiGetIsNewDeposit);
        if (!cache.hasObj()) return true;
        else return cache.object;
    }

    /**
     * On a hit this is the cached list itself, so changes made by callers persist in the cache; on
     * a miss it is a new, unstored list.
     */
    public List<MemberGlobalDepositSettingBonusResp> getDepositSettingList() {
        CacheObj<List<MemberGlobalDepositSettingBonusResp>> cache = kuCache.tag().get(R.string.ApiGetMemberGlobalDepositSettingBonus);
        if (!cache.hasObj()) return new ArrayList<>();
        else return cache.object;
    }

    /**
     * Linear search comparing the decimal text of each entry's deposit type with the argument,
     * e.g. type 3 matches "3" but not "03". A miss is logged and answered with a new empty
     * setting, never null.
     */
    public MemberGlobalDepositSettingBonusResp getDepositSetting(String depositType) {
        List<MemberGlobalDepositSettingBonusResp> depositSettingList = KuCache.getInstance().getDepositSettingList();
        for (MemberGlobalDepositSettingBonusResp item: depositSettingList) {
            if (String.valueOf(item.getDepositType()).equals(depositType)) {
                return item;
            }
        }
        Constant.LOGGER.debug("There is no deposit:{}", depositType);
        return new MemberGlobalDepositSettingBonusResp();
    }

    public GetMemberDepositInfoByAccountIDResp getMemberDepositInfoByAccountID() {
        CacheObj<GetMemberDepositInfoByAccountIDResp> cache = kuCache.tag().get(R.string.ApiGetMemberDepositInfoByAccountID);
        if (!cache.hasObj()) return new GetMemberDepositInfoByAccountIDResp();
        else return cache.object;
    }

    /**
     * Converts the int with String.valueOf, so 3 and "3" find the same entry.
     */
    public MemberGlobalDepositSettingBonusResp getDepositSetting(int depositType) {
        return getDepositSetting(String.valueOf(depositType));
    }

    /**
     * Flattens the combined response into one setting per bonus-table row. Every row shares the
     * first deposit-table row's amounts, limit day count and bonus flag, plus a comma-joined list
     * of level types. An empty deposit table stores an empty list, which still counts as cached
     * for depositIsReady.
     */
    public void updateGetMemberGlobalDepositSettingBonus(GetDepositBounsSettingAllResp resp) {
        List<MemberGlobalDepositSettingBonusResp> bonusArray = new ArrayList<>();

        if(resp.getDepositTable().length > 0) {
            DepositTable depositTable = resp.getDepositTable()[0];
            StringBuilder levelStrBuilder = new StringBuilder();
            for(LevelTable level: resp.getLevelTable()) {
                levelStrBuilder.append(level.getLevelType());
                levelStrBuilder.append(",");
            }
            // Removes the trailing comma, e.g. level types 1, 2 and 5 give "1,2,5". With an empty
            // level table the builder is empty and deleteCharAt(-1) throws
            // StringIndexOutOfBoundsException, so a non-empty deposit table needs at least one
            // level.
            StringBuilder levelTypeStringBuilder = levelStrBuilder.deleteCharAt(levelStrBuilder.length() - 1);
            for (BonusTable bonusTable: resp.getBonusTable()) {
                MemberGlobalDepositSettingBonusResp bonusResp = new MemberGlobalDepositSettingBonusResp(bonusTable.getBonusType(), "",
                        depositTable.getBonusAmountByOri(),
                        depositTable.getLimitAmountByOri(),
                        depositTable.getLimitDayCount(),
                        depositTable.isDepositBonus(),
                        levelTypeStringBuilder.toString());
                bonusArray.add(bonusResp);
            }
        }

        kuCache.tag().put(R.string.ApiGetMemberGlobalDepositSettingBonus, bonusArray);

    }

    public boolean getDepositBounsSettingPersonal() {
        // False when the personal bonus flag is not cached.
        CacheObj<Boolean> cache = kuCache.tag().get(R.string.ApiGetMemberDepositBonusSettingBackendPersonal);
        return cache.hasObj()? cache.object : false;
    }

    public List<MemberCashFlowLimitResp> getMemberCashFlowLimitList() {
        CacheObj<List<MemberCashFlowLimitResp>> cache = kuCache.tag().get(R.string.ApiGetMemberGlobalDepositLevelTypeSettingByLevelType);
        if (!cache.hasObj()) return new ArrayList<>();
        else return cache.object;
    }

    public List<GetAmountDisplayMemberGlobalDepositSettingResp> getDepositGatewayList() {
        CacheObj<List<GetAmountDisplayMemberGlobalDepositSettingResp>> cache = kuCache.tag().get(R.string.ApiGetAmountDisplayMemberGlobalDepositSetting);
        if (!cache.hasObj()) return new ArrayList<>();
        else return cache.object;
    }

    public List<BankCodeInfoListResp> getBankInfoList() {
        CacheObj<List<BankCodeInfoListResp>> cache = kuCache.tag().get(R.string.ApiGetBankCodeInfoList);
        return cache.hasObj()? cache.object : new ArrayList<>();
    }

    /**
     * The first bank whose code id equals the argument supplies the name; "" when the list is
     * missing or has no match.
     */
    public String getBankCodeName(String bankCodeID) {

        CacheObj<List<BankCodeInfoListResp>> cache = kuCache.tag().get(R.string.ApiGetBankCodeInfoList);
        if(cache.hasObj()) {
            List<BankCodeInfoListResp> bankCodeInfoList = cache.object;
            for (BankCodeInfoListResp bankCodeInfoResp: bankCodeInfoList) {
                if(bankCodeInfoResp.getBankCodeID().equals(bankCodeID)) {
                    return bankCodeInfoResp.getBankCodeName();
                }
            }
        }
        return "";
    }

    public List<DepositStatus> getDepositStatus() {
        CacheObj<GetCompetenceAppConfigResp> cache = kuCache.tag().get(R.string.ApiGetCompetenceAppConfig);
        // Empty list when config or its deposit-status list is missing.
        if (!cache.hasObj() || cache.object.getDepositStatus() == null) return new ArrayList<>();
        else return cache.object.getDepositStatus();
    }

    /**
     * The first status entry matching all three type values decides, open only when its isOpen is
     * 1; no match means closed.
     */
    public boolean getDepositIsOpen(int cashFlowType, int functionType, int actionType) {
        List<DepositStatus> depositStatusList = getInstance().getDepositStatus();
        for (DepositStatus item : depositStatusList) {
            if (item.getCashFlowType() == cashFlowType && item.getFunctionType() == functionType && item.getActionType() == actionType) {
                return item.getIsOpen() == 1;
            }
        }
        return false;
    }

    // 帳務提款是否開啟
    public boolean isAccountBookWithdrawalsOpen() {
        // Open only when the config status is 1 and the status entry for cash-flow type 4,
        // function 1, action 2 is open. The two checks below use the same rule with cash-flow
        // types 11 and 10.
        return getCompetenceAppConfigResp().getAccountBookWithdrawalStatus() == 1 && getDepositIsOpen(4, 1, 2);
    }

    // 活動提款是否開啟
    public boolean isRewardWithdrawalsOpen() {
        return getCompetenceAppConfigResp().getRewardWithdrawalStatus() == 1 && getDepositIsOpen(11, 1, 2);
    }

    // 虛擬幣提款是否開啟
    public boolean isCryptocurrencyWithdrawalsOpen() {
        return getCompetenceAppConfigResp().getCryptocurrencyWithdrawalStatus() == 1 && getDepositIsOpen(10, 1, 2);
    }

    public boolean isRCoinWithdrawalsOpen() {
        return false;
    }

    public boolean isWithdrawalsTabOpen() {
        return false;
    }

    /**
     * Uses the cached list when it is non-empty; otherwise builds and stores the default list from
     * the deposit delegate. An index outside the list throws IndexOutOfBoundsException.
     */
    public DepositTypeValue getDepositTypeValue(int index) {
        CacheObj<List<DepositTypeValue>> cacheObj = kuCache.tag().get(R.string.DepositTypeValue);
        List<DepositTypeValue> depositTypeValue = cacheObj.hasObj() && cacheObj.object.size() != 0 ? cacheObj.object : initDepositTypeValueList();
        return depositTypeValue.get(index);
    }

    public List<DepositTypeValue> getDepositTypeValueList() {
        CacheObj<List<DepositTypeValue>> cacheObj = kuCache.tag().get(R.string.DepositTypeValue);
        if (cacheObj.hasObj() && cacheObj.object.size() != 0)
            return cacheObj.object;
        return initDepositTypeValueList();
    }

    /**
     * Stores the delegate's list under the current account tag, so later reads reuse it unless it
     * is empty.
     */
    private List<DepositTypeValue> initDepositTypeValueList() {
        List<DepositTypeValue> list = LocateProvider.depositDelegate
                .initDepositTypeValueList();
        kuCache.tag().put(R.string.DepositTypeValue, list);
        return list;
    }

    public boolean getDepositNewsIsMulti() {
        // Reads an untagged key shared by all accounts; true when at least two bulletins are
        // cached.
        CacheObj<List<BulletinResp.BulletinDataList>> cacheObj = kuCache.get(R.string.GetDepositNews);
        return cacheObj.hasObj() && cacheObj.object.size() >= 2;
    }

    public List<BulletinResp.BulletinDataList> getDepositNews() {

        CacheObj<List<BulletinResp.BulletinDataList>> cacheObj = kuCache.get(R.string.GetDepositNews);
        return cacheObj.hasObj() ? cacheObj.object : new ArrayList<>();
    }

    public GetMemberPersonalSettingResp getMemberPersonalSetting() {
        CacheObj<GetMemberPersonalSettingResp> cacheObj = kuCache.tag().get(R.string.MemberPersonalSetting);
        return cacheObj.hasObj() ? cacheObj.object : new GetMemberPersonalSettingResp();
    }

    public GetRebateDepositSettingResp getRebateDepositSetting() {
        CacheObj<GetRebateDepositSettingResp> cacheObj = kuCache.tag().get(R.string.DepositRebateSetting);
        return cacheObj.hasObj() ? cacheObj.object : new GetRebateDepositSettingResp();
    }

    public GetRebateWithdrawalSettingResp getRebateWithdrawalSetting() {
        CacheObj<GetRebateWithdrawalSettingResp> cacheObj = kuCache.tag().get(R.string.WithdrawalRebateSetting);
        return cacheObj.hasObj() ? cacheObj.object : new GetRebateWithdrawalSettingResp();
    }

    public List<String> getDepositReadNews() {
        // Also untagged, like the deposit news.
        CacheObj<List<String>> cacheObj = kuCache.get(R.string.GetDepositReadNews);
        return cacheObj.hasObj() ? cacheObj.object : new ArrayList<>();
    }

    /**
     * Bank withdrawal screens need all five responses cached under the current account. The crypto
     * and RCoin checks below also need the level-type setting, and both of those need the gas-fee
     * setting as well.
     */
    public boolean withdrawalsIsReady() {
        return tag().get(R.string.ApiGetWithdrawalBankCodeInfoList).hasObj()
                && tag().get(R.string.ApiGetMemberWithdrawalLimitSurchargeSetting).hasObj()
                && tag().get(R.string.ApiGetMemberWithdrawalBankInfoByAccountID).hasObj()
                && tag().get(R.string.ApiGetMemberAccountNameWithIsUseWithdrawalPWD).hasObj()
                && tag().get(R.string.ApiGetMemberGlobalWithdrawalLevelTypeSettingByLevelType).hasObj();
    }

    public boolean withdrawalsCryptoIsReady() {
        return tag().get(R.string.ApiGetCryptoCurrencyWalletSetting).hasObj()
                && tag().get(R.string.ApiWithdrawalGetCryptoCurrencyRate).hasObj()
                && tag().get(R.string.ApiGetMemberWithdrawalCryptoInfoByAccountID).hasObj()
                && tag().get(R.string.ApiGetMemberGlobalWithdrawalLevelTypeSettingByLevelType).hasObj()
                && tag().get(R.string.ApiGetMemberWithdrawalCryptoLimitSurchargeSetting).hasObj()
                && tag().get(R.string.MemberPersonalSettingForUSDT).hasObj()
                && tag().get(R.string.ApiGetWithdrawalGasFeeSetting).hasObj();
    }

    public boolean withdrawalsRCoinIsReady() {
        return tag().get(R.string.ApiGetMemberWithdrawalRCoinInfoByAccountID).hasObj()
                && tag().get(R.string.ApiGetMemberGlobalWithdrawalLevelTypeSettingByLevelType).hasObj()
                && tag().get(R.string.ApiGetMemberWithdrawalRCoinLimitSurchargeSetting).hasObj()
                && tag().get(R.string.MemberPersonalSettingForRCoin).hasObj()
                && tag().get(R.string.ApiGetWithdrawalGasFeeSetting).hasObj();
    }

    /**
     * Rebate needs both the general personal setting and the deposit rebate setting.
     */
    public boolean rebateIsReady() {
        return tag().get(R.string.MemberPersonalSetting).hasObj()
                && tag().get(R.string.DepositRebateSetting).hasObj();
    }

    public boolean withdrawalsRebateIsReady() {
        return tag().get(R.string.ApiGetRebateWithdrawalSetting).hasObj();
    }

    /**
     * Same pattern and failure order as setMemberInfoByDepositVerify, but writes the withdrawal
     * flags and tip string into config.
     */
    public boolean setMemberWithdrawalSwitch(GetMemberWithdrawalSwitchResp resp) {
        try {
            CacheObj<GetLoggedInInfoResp> responseCache = kuCache.tag().get(R.string.ApiGetLoggedinInfo);
            responseCache.object.setCellPhoneValid(resp.isCellPhoneValid());
            responseCache.object.setRegisteredAdditionally(resp.isRegisteredAdditionally());
            responseCache.object.setIdentityVerifyOverMax(resp.isIdentityVerifyOverMax());
            responseCache.object.setBankAccountIdentityVerify(resp.isBankAccountIdentityVerify());
            responseCache.object.setCellPhone(resp.getCellPhone());
            responseCache.object.setBankAccountAttribution(resp.isBankAccountAttribution());
            responseCache.object.setAdditionalStatus(resp.getAdditionallyStatus());
            updateLoggedInInfo(responseCache.object);

            CacheObj<GetCompetenceAppConfigResp> o = kuCache.tag().get(R.string.ApiGetCompetenceAppConfig);
            o.object.setWithdrawal(resp.getIsWithdrawal().toUpperCase().equals("TRUE"));
            o.object.setWithdrawal_P(resp.getIsWithdrawal_P().toUpperCase().equals("TRUE"));
            o.object.setTipString(resp.getTipString());
            kuCache.tag().put(R.string.ApiGetCompetenceAppConfig, o.object);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public List<BankCodeInfoListResp> getWithdrawalBankCodeInfoList() {
        CacheObj<List<BankCodeInfoListResp>> cache = kuCache.tag().get(R.string.ApiGetWithdrawalBankCodeInfoList);
        return cache.hasObj()? cache.object : new ArrayList<>();
    }

    /**
     * Keeps banks whose state is 0 or 1 and drops any entry whose name equals the not-selected
     * text, compared against the string for the current locale.
     */
    public List<BankCodeInfoListResp> getWithdrawalBankCodeInfoOpenList() {
        List<BankCodeInfoListResp> list = new ArrayList<>();
        for(BankCodeInfoListResp resp: getWithdrawalBankCodeInfoList()) {
            if(!resp.getBankCodeName().equals(AppApplication.applicationContext.getString(R.string.withdrawals_dialog_not_select_bank_yet)) &&
                    (resp.getState() == 0 || resp.getState() == 1)) {
                list.add(resp);
            }
        }
        return list;
    }

    public List<BulletinResp.BulletinDataList> getWithdrawalBankCreditCardNewsList() {
        CacheObj<List<BulletinResp.BulletinDataList>> cache = kuCache.tag().get(R.string.GetWithdrawalsCreditCardNews);
        return cache.hasObj()? cache.object : new ArrayList<>();
    }

    public Map<String, GetBankAccountLengthSettingResp> getBankAccountLengthSetting() {
        CacheObj<Map<String, GetBankAccountLengthSettingResp>> cache = kuCache.tag().get(R.string.ApiGetBankAccountLengthSetting);
        // Empty map on a miss, created on each call and not stored.
        return cache.hasObj()? cache.object : new HashMap<>(0);
    }

    public GetMemberWithdrawalLimitSurchargeSettingResp getMemberWithdrawalLimitSurchargeSetting() {
        CacheObj<GetMemberWithdrawalLimitSurchargeSettingResp> cache = kuCache.tag().get(R.string.ApiGetMemberWithdrawalLimitSurchargeSetting);
        return cache.hasObj()? cache.object : new GetMemberWithdrawalLimitSurchargeSettingResp();
    }

    public GetMemberWithdrawalCryptoLimitSurchargeSettingResp getMemberWithdrawalCryptoLimitSurchargeSetting() {
        CacheObj<GetMemberWithdrawalCryptoLimitSurchargeSettingResp> cache = kuCache.tag().get(R.string.ApiGetMemberWithdrawalCryptoLimitSurchargeSetting);
        return cache.hasObj()? cache.object : new GetMemberWithdrawalCryptoLimitSurchargeSettingResp();
    }

    /**
     * RCoin reuses the crypto response type under its own key.
     */
    public GetMemberWithdrawalCryptoLimitSurchargeSettingResp getMemberWithdrawalRCoinLimitSurchargeSetting() {
        CacheObj<GetMemberWithdrawalCryptoLimitSurchargeSettingResp> cache = kuCache.tag().get(R.string.ApiGetMemberWithdrawalRCoinLimitSurchargeSetting);
        return cache.hasObj()? cache.object : new GetMemberWithdrawalCryptoLimitSurchargeSettingResp();
    }

    public GetCryptoCurrencyRateResp getCryptoCurrencyRate() {
        CacheObj<GetCryptoCurrencyRateResp> cache = kuCache.tag().get(R.string.ApiGetCryptoCurrencyRate);
        return cache.hasObj()? cache.object : new GetCryptoCurrencyRateResp();
    }

    /**
     * Separate key from getCryptoCurrencyRate; withdrawalsCryptoIsReady checks this one.
     */
    public GetCryptoCurrencyRateResp getWithdrawalsCryptoCurrencyRate() {
        CacheObj<GetCryptoCurrencyRateResp> cache = kuCache.tag().get(R.string.ApiWithdrawalGetCryptoCurrencyRate);
        return cache.hasObj()? cache.object : new GetCryptoCurrencyRateResp();
    }

    /**
     * Picks the key by bonus type: 1 bank, 3 USDT, 6 RCoin, anything else rebate, e.g. 2 reads the
     * rebate setting. The no-argument overload reads yet another key.
     */
    public GetMemberPersonalSettingResp getMemberPersonalSetting(int bonusType) {
        CacheObj<GetMemberPersonalSettingResp> cache = kuCache.tag().get( bonusType == 1?  R.string.MemberPersonalSettingForBank :
                                                                          bonusType == 3?  R.string.MemberPersonalSettingForUSDT :
                                                                          bonusType == 6?  R.string.MemberPersonalSettingForRCoin :
                                                                                           R.string.MemberPersonalSettingForRebate);
        return cache.hasObj()? cache.object : new GetMemberPersonalSettingResp();
    }

    public List<WithdrawalBankInfoResp> getWithdrawalBankInfoList() {
        CacheObj<List<WithdrawalBankInfoResp>> cache = kuCache.tag().get(R.string.ApiGetMemberWithdrawalBankInfoByAccountID);
        return cache.hasObj()? cache.object : new ArrayList<>();
    }

    public List<GetMemberWithdrawalCryptoInfoByAccountIDResp> getWithdrawalCryptoWallet() {
        CacheObj<List<GetMemberWithdrawalCryptoInfoByAccountIDResp>> cache = kuCache.tag().get(R.string.ApiGetMemberWithdrawalCryptoInfoByAccountID);
        return cache.hasObj()? cache.object : new ArrayList<>();
    }

    public List<GetMemberWithdrawalCryptoInfoByAccountIDResp> getWithdrawalRCoinWallet() {
        CacheObj<List<GetMemberWithdrawalCryptoInfoByAccountIDResp>> cache = kuCache.tag().get(R.string.ApiGetMemberWithdrawalRCoinInfoByAccountID);
        return cache.hasObj()? cache.object : new ArrayList<>();
    }

    public List<GetCryptoCurrencyWalletSettingResp> getCryptoCurrencyWalletSetting() {
        CacheObj<List<GetCryptoCurrencyWalletSettingResp>> cache = kuCache.tag().get(R.string.ApiGetCryptoCurrencyWalletSetting);
        return cache.hasObj()? cache.object : new ArrayList<>();
    }

    public GetWithdrawalGasFeeSettingResp getWithdrawalGasFeeSetting() {
        CacheObj<GetWithdrawalGasFeeSettingResp> cache = kuCache.tag().get(R.string.ApiGetWithdrawalGasFeeSetting);
        return cache.hasObj()? cache.object : new GetWithdrawalGasFeeSettingResp();
    }


    public GetMemberIsUseWithdrawalPWDResp getMemberIsUseWithdrawalPWD() {
        CacheObj<GetMemberIsUseWithdrawalPWDResp> cache = kuCache.tag().get(R.string.ApiGetMemberAccountNameWithIsUseWithdrawalPWD);
        return cache.hasObj()? cache.object : new GetMemberIsUseWithdrawalPWDResp();
    }

    public List<GetMemberGlobalWithdrawalLevelSettingRespKt> getMemberGlobalWithdrawalLevelSettingList() {
        CacheObj<List<GetMemberGlobalWithdrawalLevelSettingRespKt>> cache = kuCache.tag().get(R.string.ApiGetMemberGlobalWithdrawalLevelTypeSettingByLevelType);
        return cache.hasObj()? cache.object : new ArrayList<>();
    }


    /**
     * Also requires the transfer setting field, which lives outside the LRU and is set only
     * through setPlatformTransferSetting.
     */
    public boolean transferIsReady() {
        return tag().get(R.string.ApiGetPlatformTransferGamesStatus).hasObj()
                && tag().get(R.string.ApiGetPlatformTransferRecordsGamesList).hasObj() &&
                getPlatformTransferSettingByGameAccountIDResp != null;
    }

    /**
     * Sets config's enable flag to whether the response string equals TRUE ignoring case; when
     * config is missing the call fails before anything is stored.
     */
    public boolean setMemberPlatfromTransferSwitch(GetMemberPlatfromTransferSwitchResp platfromTransferSwitchResp) {
        try {
            CacheObj<GetCompetenceAppConfigResp> o = kuCache.tag().get(R.string.ApiGetCompetenceAppConfig);
            o.object.setEnable(platfromTransferSwitchResp.getIsEnable().toUpperCase().equals("TRUE"));
            kuCache.tag().put(R.string.ApiGetCompetenceAppConfig, o.object);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    public List<TransferGamesListResp> getPlatformTransferRecordsGamesList() {
        CacheObj<List<TransferGamesListResp>> cache = kuCache.tag().get(R.string.ApiGetPlatformTransferRecordsGamesList);
        return cache.hasObj()? cache.object : new ArrayList<>();
    }
    /**
     * Held outside the LRU, so neither eviction nor a change of account tag affects it; only
     * clear() or another set call replaces it.
     */
    private GetPlatformTransferSettingByGameAccountIDResp getPlatformTransferSettingByGameAccountIDResp;
    public void setPlatformTransferSetting(GetPlatformTransferSettingByGameAccountIDResp getPlatformTransferSettingByGameAccountIDResp) {
        this.getPlatformTransferSettingByGameAccountIDResp = getPlatformTransferSettingByGameAccountIDResp;
    }
    /**
     * Returns a new empty response while unset, without storing it.
     */
    public GetPlatformTransferSettingByGameAccountIDResp getPlatformTransferSetting() {
        return getPlatformTransferSettingByGameAccountIDResp == null ?
                new GetPlatformTransferSettingByGameAccountIDResp() :
                getPlatformTransferSettingByGameAccountIDResp;
    }

    public GetPlatformTransferMainSettingResp getPlatformTransferMainSetting() {
        // Read from an untagged key, shared by all accounts.
        CacheObj<GetPlatformTransferMainSettingResp> mainSettingCache = kuCache.get(R.string.ApiGetPlatformTransferMainSetting);
        return mainSettingCache.hasObj() ? mainSettingCache.object : new GetPlatformTransferMainSettingResp();
    }

    public List<GetPlatformTransferGamesStatusResp> getPlatformTransferGamesStatusList() {
        CacheObj<List<GetPlatformTransferGamesStatusResp>> cacheObj = kuCache.tag().get(R.string.ApiGetPlatformTransferGamesStatus);
        return cacheObj.hasObj() ? cacheObj.object : new ArrayList<>();
    }


    public Map<String, Boolean> getPlatformTransferMaintainEnableMap() {
        CacheObj<Map<String, Boolean>> cache = kuCache.tag().get(R.string.TransferMaintainMap);
        return cache.hasObj()? cache.object : new HashMap<>();
    }

    /**
     * Takes the cached map, or a new one on a miss, adds or overwrites the entry and stores the
     * map back. On a hit the cached map is changed in place before the put.
     */
    public void setPlatformTransferMaintainEnableMap(String platformCashFlowTypeID, boolean enable) {
        try {
            Map<String, Boolean> maintainMap = getPlatformTransferMaintainEnableMap();
            maintainMap.put(platformCashFlowTypeID, enable);
            kuCache.tag().put(R.string.TransferMaintainMap, maintainMap);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<String> getWillUpdateBalanceList() {
        // Untagged, shared by all accounts; empty list on a miss.
        CacheObj<List<String>> cache = kuCache.get(R.string.WillUpdateBalanceList);
        return cache.hasObj()? cache.object : new ArrayList<>();
    }


    /**
     * Same pattern as setMemberInfoByDepositVerify, but writes the member-center flag into config.
     */
    public boolean setMemberCenterSwitch(GetMemberCenterSwitchResp resp) {
        try {
            CacheObj<GetLoggedInInfoResp> responseCache = kuCache.tag().get(R.string.ApiGetLoggedinInfo);
            responseCache.object.setCellPhoneValid(resp.isCellPhoneValid());
            responseCache.object.setRegisteredAdditionally(resp.isRegisteredAdditionally());
            responseCache.object.setIdentityVerifyOverMax(resp.isIdentityVerifyOverMax());
            responseCache.object.setBankAccountIdentityVerify(resp.isBankAccountIdentityVerify());
            responseCache.object.setCellPhone(resp.getCellPhone());
            responseCache.object.setBankAccountAttribution(resp.isBankAccountAttribution());
            responseCache.object.setAdditionalStatus(resp.getAdditionallyStatus());
            updateLoggedInInfo(responseCache.object);

            CacheObj<GetCompetenceAppConfigResp> o = kuCache.tag().get(R.string.ApiGetCompetenceAppConfig);
            o.object.setMemberCenter(resp.getIsMemberCenter().toUpperCase().equals("TRUE"));
            kuCache.tag().put(R.string.ApiGetCompetenceAppConfig, o.object);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public GetMemberFrontendInfoResp getMemberFrontendInfo() {
        CacheObj<GetMemberFrontendInfoResp> cache = kuCache.tag().get(R.string.ApiGetMemberFrontendInfo);
        return cache.hasObj()? cache.object : new GetMemberFrontendInfoResp();
    }

    public GetGiftEventSettingByAccountIDResp getGiftEventSetting() {
        // Unlike most getters here, returns null on a miss.
        CacheObj<GetGiftEventSettingByAccountIDResp> cache = kuCache.tag().get(R.string.ApiGetGiftEventSettingByAccountID);
        return cache.hasObj()? cache.object : null;
    }

    public boolean getReceiveStatus() {
        // True when any of the gift-area, first-deposit-bonus or second-deposit-bonus flags is
        // set; false without a cached response.
        CacheObj<GetShowDrawPageCategoryResp> cache = kuCache.tag().get(R.string.ApiGetShowDrawPageCategory);
        return cache.hasObj()? cache.object.getIsGiftArea() || cache.object.getIsFirstDepositBonus() || cache.object.getIsSecondDepositBonus() : false;
    }

    public Map<String, Map<String, GetPlatformMaintainSettingNowResp>> getGameMaintainMap() {
        CacheObj<Map<String, Map<String, GetPlatformMaintainSettingNowResp>>> cache = kuCache.tag().get(R.string.GameMaintainMap);
        return cache.hasObj() ? cache.object : new HashMap<>();
    }

    public Map<String, GetPlatformEntranceTypeEnableResp> getGameEntranceMap() {
        CacheObj<Map<String, GetPlatformEntranceTypeEnableResp>> cache = kuCache.tag().get(R.string.GameEntranceMap);
        return cache.hasObj() ? cache.object : new HashMap<>();
    }


    public Map<String, BlackListResp> getBlackListMap() {
        CacheObj<Map<String, BlackListResp>> cache = kuCache.tag().get(R.string.AliveGameBlackListMap);
        return cache.hasObj() ? cache.object : new HashMap<>();
    }

    public Map<String, GetAllPlatformAccessRuleResp> getSportEntranceMap() {
        CacheObj<Map<String, GetAllPlatformAccessRuleResp>> cache = kuCache.tag().get(R.string.SportEntranceMap);
        return cache.hasObj() ? cache.object : new HashMap<>();
    }

    /**
     * Copies registration fields, including account name, into logged-in info and returns the
     * result of updateLoggedInInfo. Without logged-in info the first setter throws and false is
     * returned.
     */
    public boolean setRegisterMemberAdditionallyStatus(GetRegisterMemberAdditionallyStatusResp response) {
        boolean result = false;
        try {
            CacheObj<GetLoggedInInfoResp> oo = kuCache.tag().get(R.string.ApiGetLoggedinInfo);
            oo.object.setCellPhoneValid(response.isCellPhoneValid());
            oo.object.setBankAccountAttribution(response.isBankAccountAttribution());
            oo.object.setBankAccountIdentityVerify(response.isBankAccountIdentityVerify());
            oo.object.setIdentityVerifyOverMax(response.isIdentityVerifyOverMax());
            oo.object.setRegisteredAdditionally(response.isRegisteredAdditionally());
            oo.object.setAccountName(response.getAccountName());
            oo.object.setCellPhone(response.getCellPhone());
            oo.object.setAdditionalStatus(response.getAdditionalStatus());
            result = updateLoggedInInfo(oo.object);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns whatever untagged list is cached now, or an empty list flagged fake. With isFetch it
     * also requests the list with a callback that stores only non-empty results. The wrapper is
     * built from the value read before the request, so a fetched list reaches only later calls.
     */
    public Wrapper<List<String>> getWebviewDomainBlackList(boolean isFetch) {
        List<String> object = null;
        try {
            // Lookup failures are swallowed and treated as a miss.
            object = kuCache.<List<String>>get(R.string.blackList_webviewDomain).object;
        }catch (Throwable ignored) {}
        boolean isEmpty = object == null;
        // Collections.emptyList() is immutable, so callers must not add to the list returned on a
        // miss.
        if(isEmpty) object = Collections.emptyList();
        if(isFetch) {
            KURs.getInstance(AppApplication.applicationContext)
                    .getBlackList(blackList -> {
                        if(blackList != null && !blackList.isEmpty()) kuCache.put(R.string.blackList_webviewDomain, blackList);
                    });
        }

        return new Wrapper<>(object, isEmpty);
    }

    /**
     * Sends a request message to the KURs service and returns at once; nothing is stored here.
     */
    public void getWebviewDomainBlackList() {
        // message 215: fetch the webview domain blacklist
        KURs.getInstance(AppApplication.applicationContext)
                .sendToServiceMessage(Message.obtain(null, KURs.KU_ACTION_GET_URL_BLACK_LIST_REQ));
    }

    /**
     * Null when no link is cached.
     */
    public String getShareAppLink() {
        CacheObj<String> o = kuCache.tag().get(R.string.ApiGetShareAppDownloadUrl);
        return o.hasObj() ? o.object : null;
    }

    /**
     * Fills placeholders in the donate-zone URL and writes the result into the cached object, so
     * the substitution persists. A scheme followed by {platform} is replaced whole by the
     * web-domain preference, so that value must carry its own scheme. {token} takes the stored
     * token and {acc} the result of getAccountID(). Once filled, the placeholders are gone, so
     * later calls keep the first values until updateDynamicSwitch stores a fresh response. Logs
     * and returns null on a miss.
     */
    public DynamicSwitchResp getDynamicSwitch() {
        CacheObj<DynamicSwitchResp> o = kuCache.tag().get(R.string.DynamicSwitch);
        if (o.hasObj()) {
            String url = o.object.getDonateZone().getUrl();

            String newUrl = url.replaceAll("(http://\\{platform\\})|(https://\\{platform\\})", MxSharedPreferences.getSpString(AppApplication.applicationContext,
                    Key.WebDomain.toString()));

            newUrl = newUrl.replaceAll("(\\{token\\})", MxSharedPreferences.getSpString(AppApplication.applicationContext,
                    Key.Token.toString()));

            newUrl = newUrl.replaceAll("(\\{acc\\})", KuCache.getInstance().getAccountID());

            o.object.getDonateZone().setUrl(newUrl);

            return o.object;
        } else {
            Constant.LOGGER.debug("Cache getDynamicSwitch is null. Please check RS response status");
            return null;
        }
    }

    /**
     * Stores the raw response; getDynamicSwitch fills the URL placeholders when it is read.
     */
    public boolean updateDynamicSwitch(DynamicSwitchResp response) {
        try {
            kuCache.tag().put(R.string.DynamicSwitch, response);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
