/*
 * Describes one row of a balance-transfer list: a title, a game type code, the balance, and flags
 * for loading, maintenance, transfer availability, selection and out-only transfers. Every
 * constructor leaves isLoading true, and only setLoading clears it, so even an item built with a
 * balance reports loading until that call. Constructors without a balance keep it at zero, and
 * those without isEnableTransfer leave transfers disabled.
 */
package net.ku.ku.data.bean;

import java.math.BigDecimal;

public class TransferItem
{
    private String title;

    private String gameType;

    /**
     * new BigDecimal(0) gives zero with scale 0; the constructors that take a balance replace it
     * with the caller's value, which may be null.
     */
    private BigDecimal balance = new BigDecimal(0);

    /**
     * 餘額讀取中
     */
    private boolean isLoading = true;

    /**
     * 餘額轉入/轉出 可否啟用
     */
    private boolean isEnableTransfer = false;

    /**
     * 是否維護中
     */
    private boolean maintain;

    /**
     * 均為維護中
     */
    private boolean isAllMaintain = false;

    /**
     * 是否為選取的項目
     */
    private boolean isSelect = false;

    /**
     * 只有轉出功能 控制是否 鎖轉入
     */
    private boolean isOnlyOut = false;

    public TransferItem(String title, String gameType)
    {
        this.title = title;
        this.gameType = gameType;
    }

    /**
     * maintain has no initializer, so constructors that omit it leave it false.
     */
    public TransferItem(String title, String gameType, boolean maintain)
    {
        this.title = title;
        this.gameType = gameType;
        this.maintain = maintain;
    }

    /**
     * The only constructor that sets isOnlyOut; every other constructor keeps it false until
     * setIsOnlyOut is called.
     */
    public TransferItem(String title, String gameType, boolean maintain,boolean isEnableTransfer,boolean isOnlyOut)
    {
        this.title = title;
        this.gameType = gameType;
        this.maintain = maintain;
        this.isEnableTransfer=isEnableTransfer;
        this.isOnlyOut=isOnlyOut;
    }

    public TransferItem(String title, String gameType, BigDecimal balance)
    {
        this.title = title;
        this.gameType = gameType;
        this.balance = balance;
    }

    public TransferItem(String title, String gameType, BigDecimal balance, boolean isEnableTransfer)
    {
        this.title = title;
        this.gameType = gameType;
        this.balance = balance;
        this.isEnableTransfer=isEnableTransfer;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getGameType()
    {
        return gameType;
    }

    public void setGameType(String gameType)
    {
        this.gameType = gameType;
    }

    public BigDecimal getBalance()
    {
        return balance;
    }

    public void setBalance(BigDecimal balance)
    {
        this.balance = balance;
    }

    public boolean isLoading()
    {
        return isLoading;
    }

    public void setLoading(boolean loading)
    {
        isLoading = loading;
    }

    public boolean isMaintain()
    {
        return maintain;
    }

    public void setMaintain(boolean maintain)
    {
        this.maintain = maintain;
    }

    public boolean isEnableTransfer()
    {
        return isEnableTransfer;
    }

    public void setEnableTransfer(boolean enableTransfer)
    {
        isEnableTransfer = enableTransfer;
    }

    public void setSelect(boolean isSelect)
    {
        this.isSelect = isSelect;
    }

    public boolean isSelect()
    {
        return isSelect;
    }

    public void setIsOnlyOut(boolean isOnlyOut)
    {
        this.isOnlyOut = isOnlyOut;
    }

    public boolean isOnlyOut()
    {
        return isOnlyOut;
    }
}
