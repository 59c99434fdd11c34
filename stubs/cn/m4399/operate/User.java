/*
 * Stand-in: the 4399 channel SDK's signed-in user.
 */
package cn.m4399.operate;

public class User {
    private final String uid;
    private final String name;
    private final String state;
    private final int idCardState;

    User(String uid, String name, String state, int idCardState) {
        this.uid = uid;
        this.name = name;
        this.state = state;
        this.idCardState = idCardState;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    /** The channel's session token for this sign-in. */
    public String getState() {
        return state;
    }

    /** 3 and 4: verified adult; other values: minor or unverified. */
    public int getIdCardState() {
        return idCardState;
    }
}
