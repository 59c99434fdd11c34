/*
 * Single-method share contract; implementations may throw, so callers must catch or propagate the
 * exception.
 */
package com.base.socializelib.handler;

import com.base.socializelib.interfcace.ShareLisener;
import com.base.socializelib.share.shareparam.BaseShareParam;

public interface IShareHandler {
    void share(IShareHandler handler, BaseShareParam shareParam, ShareLisener lisener) throws Exception;
}
