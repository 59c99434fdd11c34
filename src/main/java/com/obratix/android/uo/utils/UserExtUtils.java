/*
 * Decides whether extension data carries enough role and server details. It returns true only when
 * roleInfo and serverInfo are both present and the role name, server cpName and server cpId are
 * all non-empty.
 */
package com.obratix.android.uo.utils;

import android.text.TextUtils;

import com.obratix.android.uo.shell.model.UserExtData;

public class UserExtUtils {

    public static boolean isComplete(UserExtData userExtData){
        boolean result = false;
        if (null==userExtData.roleInfo || null==userExtData.serverInfo){
            return result;
        }
        if (!TextUtils.isEmpty(userExtData.roleInfo.name)&&!TextUtils.isEmpty(userExtData.serverInfo.cpName)&&!TextUtils.isEmpty(userExtData.serverInfo.cpId)){
            result = true;
        }
        return result;
    }

}
