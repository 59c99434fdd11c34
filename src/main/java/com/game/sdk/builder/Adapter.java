/*
 * Each of the four methods returns the same fully qualified class-name string, one per area: main,
 * account, misc and cloud storage.
 */
package com.game.sdk.builder;

public class Adapter {

    public static String adapterMain(){
        return "com.obratix.android.uo.imp.GameSdkProxy";
    }

    public static String adapterAccountMgr(){
        return "com.obratix.android.uo.imp.GameSdkProxy";
    }

    public static String adapterMisc(){
        return "com.obratix.android.uo.imp.GameSdkProxy";
    }

    public static String adapterCloudStorage(){
        return  "com.obratix.android.uo.imp.GameSdkProxy";
    }
}
