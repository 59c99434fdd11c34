/*
 * Stand-in: the MSA OAID SDK's transparent permission screen. The stand-in never asks for the OAID
 * permission, so this screen only closes itself.
 */
package com.bun.miitmdid.utilsforrequestpermission;

import android.app.Activity;
import android.os.Bundle;

public class PermissionTransparentActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
