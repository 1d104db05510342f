/*
 * Plain holder for one withdrawal description: the action and deal type codes, plus the language
 * code and text for them.
 */
package net.ku.ku.data.newrs.bean;

public class Withdrawal {
    /**
     * None of the fields is annotated, so under Gson's default naming each capitalized field name
     * is its JSON key, and renaming one changes the key.
     */
    private int ActionType;
    private int DealType;
    private String LanguageCode;
    private String Description;

    public int getActionType() {
        return ActionType;
    }

    public void setActionType(int actionType) {
        this.ActionType = actionType;
    }

    public int getDealType() {
        return DealType;
    }

    public void setDealType(int dealType) {
        this.DealType = dealType;
    }

    public String getLanguageCode() {
        return LanguageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.LanguageCode = languageCode;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        this.Description = description;
    }
}
