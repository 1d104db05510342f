/*
 * Holds two integer type codes and a long amount, all set once by the constructor and read through
 * getters.
 */
package net.ku.ku.module.lg.view.bet;

public class LGBetAction {

    private int kType, bType;
    private long amount;

    public LGBetAction(int kType, int bType, long amount) {
        this.kType = kType;
        this.bType = bType;
        this.amount = amount;
    }

    public int getkType() {
        return kType;
    }

    public int getbType() {
        return bType;
    }

    public long getAmount() {
        return amount;
    }

}
