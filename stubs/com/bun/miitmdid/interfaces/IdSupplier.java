/*
 * Stand-in: the MSA OAID SDK (com.bun.miitmdid), an outside SDK no registry serves. Only the members
 * the code calls.
 */
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    boolean isSupported();

    boolean isLimited();

    boolean isSupportRequestOAIDPermission();

    String getOAID();
}
