/*
 * Stand-in: sharing to the maker's in-house "dynamic" feed needs the maker's app and service, which
 * can't be had here. It answers every share plainly as failed (202).
 */
package com.base.socializelib.handler.dynamic;

import android.app.Activity;

import com.base.socializelib.config.SocializeConfig;
import com.base.socializelib.handler.ShareTransitHandler;
import com.base.socializelib.interfcace.ShareLisener;
import com.base.socializelib.share.shareparam.BaseShareParam;

public class DynamicHandler {

    public DynamicHandler(Activity activity, SocializeConfig config) {
    }

    public void shareDynamic(Activity activity, BaseShareParam shareParam, ShareLisener lisener) {
        lisener.onFailure("DYNAMIC", ShareTransitHandler.CODE_FAILED);
    }
}
