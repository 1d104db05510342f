/*
 * Carries the data for one menu entry: an identifier held either as an int (No) or as a String
 * (NoStr), icon ids for the normal and selected states, a label, layout and logout flags, and an
 * optional list of sub-categories. Each constructor fills a different subset of fields, and every
 * field it skips keeps its default. Callers must therefore read the identifier their constructor
 * actually set. IsExpand, Nickname and Account are never set by a constructor, only later through
 * their setters.
 */
package net.ku.ku.data.bean;

import java.util.ArrayList;
import java.util.List;

public class Menu
{
    /**
     * Starts as an empty list, so entries built without a list never return null here. The two
     * constructors that take a list replace it with the caller's reference, so passing null gives
     * null, and later edits to the caller's list show up in this entry.
     */
    private List<MemberSubCategoryInfo> SubCategoryList = new ArrayList<>();

    /**
     * Only the int-id constructors set No; the String-id constructors leave it 0, and the int-id
     * ones leave NoStr null.
     */
    private int No;
    private String NoStr;

    private int Icon;
    private int IconSelected;

    private String Name;
    private boolean ShowMarginBottom = false;
    private boolean IsLogout = false;

    private boolean IsExpand = false;

    private String Nickname;
    private String Account;

    public Menu(int no, int icon, String name)
    {
        No = no;
        Icon = icon;
        Name = name;
    }

    public Menu(int no, String name)
    {
        No = no;
        Name = name;
    }

    public Menu(String noStr, int icon, String name)
    {
        NoStr = noStr;
        Icon = icon;
        Name = name;
    }

    public Menu(String noStr, int icon, String name, boolean showMarginBottom)
    {
        NoStr = noStr;
        Icon = icon;
        Name = name;
        ShowMarginBottom = showMarginBottom;
    }

    public Menu(String noStr, int icon, String name, boolean showMarginBottom, boolean isLogout)
    {
        NoStr = noStr;
        Icon = icon;
        Name = name;
        ShowMarginBottom = showMarginBottom;
        IsLogout = isLogout;
    }

    public Menu(String noStr, String name)
    {
        NoStr = noStr;
        Name = name;
    }

    public Menu(String noStr, int icon, int iconSelected, String name, List<MemberSubCategoryInfo> subCategoryList)
    {
        NoStr = noStr;
        Icon = icon;
        IconSelected = iconSelected;
        Name = name;
        SubCategoryList = subCategoryList;
    }

    public Menu(String noStr, int icon, int iconSelected, String name, boolean showMarginBottom, List<MemberSubCategoryInfo> subCategoryList)
    {
        NoStr = noStr;
        Icon = icon;
        IconSelected = iconSelected;
        Name = name;
        ShowMarginBottom = showMarginBottom;
        SubCategoryList = subCategoryList;
    }

    /**
     * The only constructor that sets IsOpenMemberTransfer; every other constructor leaves it at
     * its initializer value, true.
     */
    public Menu(String noStr, int icon, int iconSelected, String name, boolean isOpenMemberTransfer)
    {
        NoStr = noStr;
        Icon = icon;
        IconSelected = iconSelected;
        Name = name;
        IsOpenMemberTransfer = isOpenMemberTransfer;
    }

    public String getNoStr()
    {
        return NoStr;
    }

    public void setNoStr(String noStr)
    {
        NoStr = noStr;
    }

    public int getNo()
    {
        return No;
    }

    public void setNo(int no)
    {
        No = no;
    }

    public int getIcon()
    {
        return Icon;
    }

    public void setIcon(int icon)
    {
        Icon = icon;
    }

    public int getIconSelected()
    {
        return IconSelected;
    }

    public void setIconSelected(int iconSelected)
    {
        IconSelected = iconSelected;
    }

    public String getName()
    {
        return Name;
    }

    public void setName(String name)
    {
        Name = name;
    }

    public void setNickname(String nickname)
    {
        this.Nickname = nickname;
    }

    public void setAccount(String account)
    {
        this.Account = account;
    }

    public String getNickname()
    {
        return Nickname;
    }

    public String getAccount()
    {
        return Account;
    }


    public boolean isShowMarginBottom()
    {
        return ShowMarginBottom;
    }

    public boolean isOpenMemberTransfer()
    {
        return IsOpenMemberTransfer;
    }

    /**
     * Declared below its getter but still set to true before any constructor body runs, because
     * Java runs all field initializers first; the isOpenMemberTransfer constructor then overwrites
     * it.
     */
    private  boolean IsOpenMemberTransfer = true;

    public void setShowMarginBottom(boolean showMarginBottom)
    {
        ShowMarginBottom = showMarginBottom;
    }

    public boolean isLogout() {
        return IsLogout;
    }

    public void setLogout(boolean logout) {
        IsLogout = logout;
    }

    public void setExpand(boolean expand) {
        IsExpand = expand;
    }
    public boolean getExpand() {
        return IsExpand;
    }
    /**
     * Returns the live list rather than a copy, so a caller that adds or removes sub-categories
     * changes this entry directly; there is no setter.
     */
    public List<MemberSubCategoryInfo> getSubCategoryList()
    {
        return SubCategoryList;
    }
}
