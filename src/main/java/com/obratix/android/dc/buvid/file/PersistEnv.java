/*
 * Four public String fields that stay null until set; the nested Persist interface declares one
 * no-argument initBuvid.
 */
package com.obratix.android.dc.buvid.file;

/**
 * 持久化的设备标识：外部文件中的 buvid / buvid2，本地存储中的 oldBuvid / curBuvid
 */
public class PersistEnv {
    public String buvid;
    public String buvid2;
    public String oldBuvid;
    public String curBuvid;

    public interface Persist {
        void initBuvid();
    }
}
