package net.ku.ku.value;

/**
 * Actions of the realtime channel (KURs): the "action" field of each JSON frame, sent by the app
 * or pushed by the server (the Your* and Bt* ones are the server's replies and broadcasts).
 */
public enum RsAction {
    Hi("hi"),
    CheckSN("checkSN"),
    GetIP("getIP"),
    PublicIP("publicIP"),
    StartVersion("startVersion"),
    NowVersion("nowVersion"),
    Version("version"),
    Maintain("maintain"),
    Captcha("captcha"),
    YourCaptcha("yourCaptcha"),
    CodeFile("codeFile"),
    CodeFileVersion("codeFileVersion"),
    TransType("transType"),
    Customer("customer"),
    Common("common"),
    YourCommon("yourCommon"),
    YourCompetence("yourCompetence"),
    GameSite("gameSite"),
    YourAcc("yourAcc"),
    GetPlatformStatus("getPlatformStatus"),
    PlatformStatus("platformStatus"),
    YourPlatformStatus("yourPlatformStatus"),
    ConsumerHotLine("consumerHotLine"),
    YourConsumerHotLine("yourConsumerHotLine"),
    UrlList("urlList"),
    YourUrlList("yourUrlList"),
    GetRP("getRP"),
    YourRP("yourRP"),
    CkAccByPh("ckAccByPh"),
    SwitchController("switchController"),
    BtSwitchController("btSwitchController"),
    WebUrlBlackList("webUrlBlackList"),
    BtPlatformEntranceStatus("btPlatformEntranceStatus"),
    CheckInitiativeReturnLog("checkInitiativeReturnLog"),
    CompletedReturnLog("completedReturnLog"),
    DynamicSwitch("dynamicSwitch"),
    BtDynamicSwitch("btDynamicSwitch"),
    Banner("banner");

    private final String action;

    RsAction(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    /**
     * The constant of a wire name, or null for an action the app does not handle.
     */
    public static RsAction getEnum(String action) {
        for (RsAction rsAction : values()) {
            if (rsAction.action.equals(action)) {
                return rsAction;
            }
        }
        return null;
    }
}
