/*
 * Entry point that passes the context to EnvironmentManager, which also loads the external storage
 * cache.
 */
package com.obratix.android.dc.buvid;

import android.content.Context;

import com.obratix.android.dc.buvid.file.EnvironmentManager;

/**
 * IDs调用类
 *
 */

public class BiliIds {

    /**
     * 初始化
     */
    public static void initialize(Context context) {
        EnvironmentManager.init(context);
    }

}
