/*
 * Holds one option of a selection list: a name, an optional game type code and a checked flag that
 * starts false unless a constructor sets it.
 */
package net.ku.ku.data.bean;

//選單 類別
public class SelectClass
{

    // 類別名
    private String Name;
    /**
     * Set only by the three-argument constructor and has no setter, so it is null for options
     * built with the other two constructors.
     */
    private String GameType;
    // 用來 代表 是否選取 此類別
    private boolean isCheck = false;

    public SelectClass(String name)
    {
        Name = name;
    }

    public SelectClass(String name, boolean check)
    {
        Name = name;
        isCheck = check;
    }

    public SelectClass(String gameType, String name, boolean check)
    {
        GameType = gameType;
        Name = name;
        isCheck = check;
    }

    public String getGameType()
    {
        return GameType;
    }

    public String getName()
    {
        return Name;
    }

    public void setName(String name)
    {
        Name = name;
    }

    public boolean isCheck()
    {
        return isCheck;
    }

    public void setCheck(boolean check)
    {
        isCheck = check;
    }
}
