/*
 * Makes sure a device ID is in preferences at startup. An ID found in the external storage cache,
 * with buvid2 preferred over buvid, is written through SPUtils. Otherwise, when SPUtils.getBuvid
 * returns null, a new ID is computed by BuvidV2Helper and stored. init must run before initBuvid,
 * because it loads the cache and sets the shared context.
 */
package com.obratix.android.dc.buvid.file;

import android.content.Context;
import android.text.TextUtils;

import com.obratix.android.dc.buvid.SPUtils;

public class EnvironmentManager implements PersistEnv.Persist{

    /**
     * Static, so the context from init is used by the instance returned from getInstance.
     */
    private static Context mContext;

    private static EnvironmentManager INSTANCE;

    private EnvironmentManager() {

    }

    public static EnvironmentManager getInstance() {
        synchronized (EnvironmentManager.class) {
            if (INSTANCE == null) {
                INSTANCE = new EnvironmentManager();
            }
        }
        return INSTANCE;
    }

    public static void init(Context context) {
        ExternalStorageCache.init();
        mContext = context;
    }

    @Override
    public void initBuvid() {
        String buvid = ExternalStorageCache.getBuvid2();
        if (TextUtils.isEmpty(buvid)) {
            buvid = ExternalStorageCache.getBuvid();
        }
        if (!TextUtils.isEmpty(buvid)) {
            SPUtils.putBuvid(mContext, buvid);
        } else {
            getSDKBuvid();
        }
    }

    private void getSDKBuvid() {
        // Any failure is swallowed, leaving preferences unchanged.
        try {
            PersistEnv env = SPUtils.getBuvid(mContext);
            if (env == null) {
                String buvid2 = BuvidV2Helper.getInstance().getBuvidV2(mContext);
                if (!TextUtils.isEmpty(buvid2)) {
                    SPUtils.putBuvid(mContext, buvid2);
                }
            }
        } catch (Throwable t) {

        }

    }



}
