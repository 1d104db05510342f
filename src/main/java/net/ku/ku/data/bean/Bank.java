/*
 * Wraps one payment response item with a selection flag that starts false. The payment has no
 * setter, so only the flag changes after construction.
 */
package net.ku.ku.data.bean;

import net.ku.ku.data.api.response.GetPaymentResItem;

public class Bank {
    private GetPaymentResItem Payment;
    private boolean BankSelected = false;


    public Bank(GetPaymentResItem Payment) {
        this.Payment = Payment;
    }

    public boolean isBankSelected() {
        return BankSelected;
    }

    public void setBankSelected(boolean bankSelected) {
        BankSelected = bankSelected;
    }

    public GetPaymentResItem getPayment() {
        return Payment;
    }
}
