/*
 * Stand-in: the MSA OAID SDK (com.bun.miitmdid), an outside SDK no registry serves. Only the members
 * the code calls.
 */
package com.bun.miitmdid.interfaces;

import java.util.List;

public interface IPermissionCallbackListener {
    void onGranted(String[] permission);

    void onDenied(List<String> list);

    void onAskAgain(List<String> list);
}
