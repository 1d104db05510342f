/*
 * Read-only holder grouping four lists of Deposit, Withdrawal, TransType and TransContent entries,
 * with the reply's action and no. Getters return the stored lists themselves, so callers that
 * mutate them alter this object's state.
 */
package net.ku.ku.data.newrs.response;

import java.util.List;

import net.ku.ku.data.newrs.bean.Deposit;
import net.ku.ku.data.newrs.bean.TransContent;
import net.ku.ku.data.newrs.bean.TransType;
import net.ku.ku.data.newrs.bean.Withdrawal;

public class TransTypeResp {

    private String action;
    private Long no;
    private List<Deposit> deposit;
    private List<Withdrawal> withdrawal;
    private List<TransType> transType;
    private List<TransContent> transContent;

    public String getAction() {
        return action;
    }

    public Long getNo() {
        return no;
    }

    /**
     * Stays null unless filled reflectively, since nothing here creates an empty list.
     */
    public List<Deposit> getDeposit() {
        return deposit;
    }

    public List<Withdrawal> getWithdrawal() {
        return withdrawal;
    }

    public List<TransType> getTransType() {
        return transType;
    }

    public List<TransContent> getTransContent() {
        return transContent;
    }
}
