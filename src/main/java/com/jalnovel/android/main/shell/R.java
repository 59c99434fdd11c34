package com.jalnovel.android.main.shell;

public final class R {
  public static final class string {
    public static final int appid = com.obratix.android.proxy.R.string.appid;
    public static final int channelid = com.obratix.android.proxy.R.string.channelid;
    public static final int merchantid = com.obratix.android.proxy.R.string.merchantid;
    public static final int one_appkey = com.obratix.android.proxy.R.string.one_appkey;
    public static final int one_global_area_id = com.obratix.android.proxy.R.string.one_global_area_id;
    public static final int one_global_brand_id = com.obratix.android.proxy.R.string.one_global_brand_id;
    public static final int one_global_channel_id = com.obratix.android.proxy.R.string.one_global_channel_id;
    public static final int one_global_channel_name = com.obratix.android.proxy.R.string.one_global_channel_name;
    public static final int one_global_game_id = com.obratix.android.proxy.R.string.one_global_game_id;
    public static final int one_is_parent_package = com.obratix.android.proxy.R.string.one_is_parent_package;
    public static final int one_sdk_version = com.obratix.android.proxy.R.string.one_sdk_version;
    public static final int serverid = com.obratix.android.proxy.R.string.serverid;
    public static final int servername = com.obratix.android.proxy.R.string.servername;
  }
}
