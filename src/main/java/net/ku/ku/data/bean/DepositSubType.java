/*
 * Pairs a name and an integer icon value with one DepositTypeValue. All three are set in the
 * constructor and have only getters, so an instance never changes which sub-type it refers to.
 */
package net.ku.ku.data.bean;

public class DepositSubType {
    private String Name;
    private int Icon;
    private DepositTypeValue DepositTypeValue;

    public DepositSubType(String name, int icon, DepositTypeValue depositTypeValue) {
        Name = name;
        Icon = icon;
        DepositTypeValue = depositTypeValue;
    }

    public int getIcon() {
        return Icon;
    }

    public String getName() {
        return Name;
    }

    public net.ku.ku.data.bean.DepositTypeValue getDepositTypeValue() {
        return DepositTypeValue;
    }

}
