package net.ku.ku.value;

/**
 * Account states as the server reports them (GetLoggedInInfo "MemberStatus"); 3 is the state a
 * completed additional registration moves to, 4 a trial account, 5 a special account.
 */
public enum MemberStatus {
    MemberStatus0(0), MemberStatus1(1), MemberStatus2(2), MemberStatus3(3), MemberStatus4(4),
    MemberStatus5(5), MemberStatus6(6);

    private final int code;

    MemberStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name();
    }

    /**
     * The constant of a status code, or null for an unknown code.
     */
    public static MemberStatus getEnum(int code) {
        for (MemberStatus status : values()) {
            if (status.code == code) {
                return status;
            }
        }
        return null;
    }
}
