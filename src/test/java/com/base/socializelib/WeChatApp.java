/*
 * Registers a package named com.tencent.mm with the shadow package manager, signed with the value
 * the open SDK holds in its own WX_APP_SIGNATURE field, so the SDK's installed-and-signed check
 * passes.
 */
package com.base.socializelib;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import java.lang.reflect.Field;

/** The WeChat app on the test device: installed with the signature the open SDK checks for. */
public final class WeChatApp {
    public static void install(Context context) throws Exception {
        // Reading the SDK's private constant keeps the signature equal to whatever the SDK
        // compares against.
        Field field = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        field.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new Signature[]{new Signature((String) field.get(null))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(context.getPackageManager()).installPackage(info);
    }
}
