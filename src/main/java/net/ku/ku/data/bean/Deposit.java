/*
 * Models one deposit option as a Parcelable entry with a number, icon value, name, selection flag,
 * status, bonus deposit type and URL bundle. A plain item takes these values directly. A grouped
 * item derives its status, bonus type and URL bundle from its DepositTypeValue sub-items through
 * the private helpers, each of which calls getStatus on the sub-items. The derived values are
 * computed once in the constructor, so sub-item statuses must already be set, and later changes to
 * them do not reach this object.
 */
package net.ku.ku.data.bean;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.ku.ku.activity.deposit.fragment.DepositFragment;
import net.ku.ku.activity.main.KuCache;
import net.ku.ku.value.Constant;

public class Deposit implements Parcelable {

    private int No;
    private int Icon;
    private String Name;
    /**
     * Neither constructor sets this flag, so it starts false; it travels through the parcel as a
     * byte.
     */
    private boolean Flag = false;
    /**
     * For grouped items this holds 0, 1 or 2 from getDepositVisibleStatus; the plain constructor
     * stores whatever value it is given.
     */
    private int Status = 0;

    /**
     * For grouped items this is the Bundle from getFirstLiveUrl, with keys "url" and "amt"; the
     * plain constructor keeps the caller's Bundle as given.
     */
    private Bundle ExampleUrl;
    /**
     * Only the grouped constructor fills this list, and writeToParcel does not write it, so plain
     * items and rebuilt items keep the empty list.
     */
    private List<DepositTypeValue> SubDepositTypeList = new ArrayList<>();
    // ----- common -----
    public static final Parcelable.Creator<Deposit> CREATOR = new Parcelable.Creator<Deposit>() {
        @Override
        public Deposit createFromParcel(Parcel in) {
            return new Deposit(in);
        }

        @Override
        public Deposit[] newArray(int size) {
            return new Deposit[size];
        }
    };

    // ----- bonusDepositType -----
    private String BonusDepositType;// 0:無 , !=0 : 充值優惠的充值類型

    // 一般項目用
    public Deposit(int No, int Icon, String Name, int Status, int depositType, Bundle exampleUrl) {
        this.No = No;
        this.Icon = Icon;
        this.Name = Name;
        this.Status = Status;
        // 0:無 , !=0 : 充值優惠的充值類型
        this.BonusDepositType = String.valueOf(depositType);
        this.ExampleUrl = exampleUrl;
    }

    // 有子項目用
    public Deposit(int No, int Icon, String Name, DepositTypeValue... depositTypeArr) {
        this.No = No;
        this.Icon = Icon;
        this.Name = Name;
        // The helpers call getStatus on every sub-item, and that call may read KuCache, so the
        // cache must be ready before this constructor runs.
        this.Status = getDepositVisibleStatus(depositTypeArr);
        // 0:無 , !=0 : 充值優惠的充值類型
        this.BonusDepositType = String.valueOf(getMostBonusLiveDepositType(depositTypeArr));
        this.ExampleUrl = getFirstLiveUrl(depositTypeArr);
        this.SubDepositTypeList = getSubDepositTypeList(depositTypeArr);
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them; if one side changes without the
     * other, every later field is misread.
     */
    protected Deposit(Parcel in) {
        No = in.readInt();
        Icon = in.readInt();
        Name = in.readString();
        Flag = (in.readByte() != 0);
        Status = in.readInt();
        BonusDepositType = in.readString();
        ExampleUrl = in.readBundle(getClass().getClassLoader());
    }

    public int getNo() {
        return No;
    }

    public void setNo(int no) {
        No = no;
    }

    public int getIcon() {
        return Icon;
    }

    public void setIcon(int icon) {
        Icon = icon;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public boolean isFlag() {
        return Flag;
    }

    public void setFlag(boolean flag) {
        Flag = flag;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public String getBonusDepositType() {
        return BonusDepositType;
    }

    public void setBonusDepositType(String bonusDepositType) {
        BonusDepositType = bonusDepositType;
    }

    public Bundle getUrlBundle() {
        return ExampleUrl;
    }

    public List<DepositTypeValue> getSubDepositTypeList() {
        return SubDepositTypeList;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(No);
        dest.writeInt(Icon);
        dest.writeString(Name);
        dest.writeByte((byte) (Flag ? 1 : 0));
        dest.writeInt(Status);
        dest.writeString(BonusDepositType);
        dest.writeBundle(ExampleUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 依傳入的depositType排序, 找到最優先的Url
     */
    private Bundle getFirstLiveUrl(DepositTypeValue... depositTypeArr) {
        boolean hasLive = false;
        int liveAmt = 0;
        String liveUrl = "";
        String firstLiveUrl = "";

        // Counts sub-items that are active (status 1) and have a non-empty URL, and keeps the
        // first such URL. For example, status/URL pairs (2,"a"), (1,""), (1,"b") and (1,"c") give
        // url "b" and amt 2. Each URL must be non-null, because equals is called on it.
        for (int i = 0; i < depositTypeArr.length; i++) {
            liveUrl = depositTypeArr[i].getUrl();
            if (!liveUrl.equals("") && depositTypeArr[i].getStatus() == 1) {
                if (liveAmt == 0)
                    firstLiveUrl = liveUrl;
                liveAmt++;
                hasLive = true;
            }
        }
        // With no live URL, "url" is the empty string and "amt" is 0.
        Bundle bundle = new Bundle();
        if (hasLive)
            bundle.putString("url", firstLiveUrl);
        else
            bundle.putString("url", "");
        bundle.putInt("amt", liveAmt);
        return bundle;
    }

    /**
     * <br>若有一個子項目正常出現(active)時, 回傳 1
     * <br>若子項目都不存在或皆屬於閒置(idle)時, 回傳 0
     * <br>否則回傳 2
     *
     * @param depositTypeArr 該Deposit所屬的子項目
     * @return 狀態
     */
    private int getDepositVisibleStatus(DepositTypeValue... depositTypeArr) {
        // 計算當前可否使用
        int curIdleCount = 0;
        int curMaintainCount = 0;
        // Returns 1 at the first active sub-item; otherwise it counts idle (0) and maintain (2)
        // sub-items.
        for (DepositTypeValue depositTypeValue : depositTypeArr) {
            if (depositTypeValue.getStatus() == 1) {
                return 1;
            } else if (depositTypeValue.getStatus() == 0) {
                curIdleCount++;
            } else if (depositTypeValue.getStatus() == 2) {
                curMaintainCount++;
            }
        }
        // An empty array also matches here, since 0 equals 0, and returns 0. For example, statuses
        // 0, 2 and 0 give 2 idle plus 1 maintain, which equals the length of 3, so the method
        // returns 2.
        if (curIdleCount == depositTypeArr.length) {
            return 0;
        } else if (curMaintainCount == depositTypeArr.length || curIdleCount + curMaintainCount == depositTypeArr.length) {
            // 皆為idle + maintain
            return 2;
        }
        // Reached only when some sub-item reports a status other than 0, 1 or 2.
        return 1;
    }


    /**
     * 找最高的bonusAmount, 且已啟用的子項目的phoneSetting的depositType
     */
    private int getMostBonusLiveDepositType(DepositTypeValue... depositTypeArr) {

        DepositTypeValue mostBonusDeposit = null;
        // 取出[正常出現(active)]的depositTypeArr
        List<DepositTypeValue> activeDepositTypeArr = new ArrayList<>();
        for (DepositTypeValue depositTypeValue : depositTypeArr) {
            if (depositTypeValue.getStatus() == 1) {
                activeDepositTypeArr.add(depositTypeValue);
            }
        }
        // With no active sub-item the method returns 0, which the constructor stores as "0", the
        // no-bonus value.
        if (activeDepositTypeArr.size() == 0) {
            Constant.LOGGER.debug("getMostBonusLiveDepositType: no live deposit");
            return 0;
        }

        KuCache cache = KuCache.getInstance();
        DepositTypeValue aDeposit;
        // Among active sub-items whose type DepositFragment.isHasBouns accepts, keeps the one
        // whose cached bonus amount parses to the largest float. Because the comparison is a
        // strict >, a tie keeps the earlier item, so amounts "5", "8" and "8" pick the second. An
        // amount that does not parse throws NumberFormatException.
        for (int i = 0; i < activeDepositTypeArr.size(); i++) {
            aDeposit = activeDepositTypeArr.get(i);
            if (DepositFragment.isHasBouns(aDeposit.getDepositType())) {
                if (mostBonusDeposit == null ||
                        Float.parseFloat(cache.getDepositSetting(aDeposit.getDepositType()).getBonusAmount())
                                > Float.parseFloat(cache.getDepositSetting(mostBonusDeposit.getDepositType()).getBonusAmount())) {
                    mostBonusDeposit = aDeposit;
                }
            }
        }

        if (mostBonusDeposit == null) {
            // 沒有bouns單, 回傳該類別第一個子項目的depositType
            Constant.LOGGER.debug("getMostBonusLiveDepositType: no bonus deposit");
            // Uses the first active sub-item in the caller's order.
            return activeDepositTypeArr.get(0).getDepositType();
        }


        return mostBonusDeposit.getDepositType();
    }


    /**
     * Copies the references into a new ArrayList, so the list can grow or shrink without writing
     * through to the caller's array.
     */
    private List<DepositTypeValue> getSubDepositTypeList(DepositTypeValue... depositTypeArr) {
        return new ArrayList<>(Arrays.asList(depositTypeArr));
    }
}
