/*
 * Read-only holder for a reply that bundles three lists of Customer, QuestionType and
 * CallbackLanguage entries, beside action and no. Each getter returns the stored list itself, so
 * callers that change it change this object.
 */
package net.ku.ku.data.newrs.response;

import java.util.List;

import net.ku.ku.data.newrs.bean.CallbackLanguage;
import net.ku.ku.data.newrs.bean.Customer;
import net.ku.ku.data.newrs.bean.QuestionType;

public class CustomerResp {
    private String action;
    private Long no;
    private List<Customer> customer;
    private List<QuestionType> questionType;
    private List<CallbackLanguage> callbackLanguage;

    public String getAction() {
        return action;
    }

    public Long getNo() {
        return no;
    }

    /**
     * Null unless filled from outside, since no constructor or initializer sets it.
     */
    public List<Customer> getCustomer() {
        return customer;
    }

    public List<QuestionType> getQuestionType() {
        return questionType;
    }

    public List<CallbackLanguage> getCallbackLanguage() {
        return callbackLanguage;
    }

}
