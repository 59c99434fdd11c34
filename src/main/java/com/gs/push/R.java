package com.gs.push;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static final int default_notification_channel_id = 0x7f0d01fe;
        public static final int push_honor_appid = 0x7f0d048c;
        public static final int push_huawei_appid = 0x7f0d048d;
        public static final int push_jiguang_appid = 0x7f0d048e;
        public static final int push_meizu_appid = 0x7f0d048f;
        public static final int push_meizu_appkey = 0x7f0d0490;
        public static final int push_oppo_appkey = 0x7f0d0491;
        public static final int push_oppo_appsecret = 0x7f0d0492;
        public static final int push_vivo_appid = 0x7f0d0494;
        public static final int push_vivo_appkey = 0x7f0d0495;
        public static final int push_xiaomi_appid = 0x7f0d0496;
        public static final int push_xiaomi_appkey = 0x7f0d0497;
        public static final int system_default_channel = 0x7f0d0498;
    }
}
