/*
 * Pairs each action name found in TS messages with its constant. getEnum maps an incoming action
 * string back to a constant, and getAction returns the string for a constant.
 */
package net.ku.ku.module.ts.value;

/**
 * TS Action
 */

public enum TSRsAction {
    First("first"),
    Menu("menu"),
    CT("ct"),
    More("more"),
    Ct_multipass("ct_multipass"),
    More_multipass("more_multipass"),
    Add("add"),
    Update("update"),
    Del("del"),
    Notice("notice"),
    Cart("cart"),
    Del_Cart("del_cart"),
    Cart_over("cart_over"),
    More_Back("more_back"),
    Back_over("back_over"),
    Add_more("add_more"),
    Update_more("update_more"),
    Update_game("update_game"),
    Del_more("del_more"),
    Del_game("del_game"),
    Del_ally("del_ally"),
    LineList("lineList"),
    Maintain_Now("maintain_now"),
    HeartBeat("h"),
    ReCart("recart"),
    ReCart_Over("recart_over"),
    Other("other"),
    ;

    private String action;

    TSRsAction(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * Exact, case-sensitive match on the action string, so "h" gives HeartBeat and "recart_over"
     * gives ReCart_Over. Null and any action not listed both give Other, so this method never
     * returns null.
     */
    public static TSRsAction getEnum(String action) {
        if (action == null) return Other;

        for (TSRsAction rsAction : TSRsAction.values()) {
            if (rsAction.getAction().equals(action)) return rsAction;
        }
        return Other;
    }


}
