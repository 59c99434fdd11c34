// Stand-in for Huawei HMS Push Kit's RemoteMessage: one push message's data.
package com.huawei.hms.push;

public class RemoteMessage {

    private final String data;

    public RemoteMessage(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
