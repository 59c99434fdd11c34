/*
 * Stand-in: the MSA OAID SDK (com.bun.miitmdid), an outside SDK no registry serves. It cannot reach a
 * vendor OAID service, so it answers as a device without one: the certificate is checked as an X.509
 * PEM, then InitSdk returns "manufacturer not supported" (1008611) or, for a maker that ships an OAID
 * service, "device not supported" (1008612). The listener is not called for these codes.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.os.Build;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IPermissionCallbackListener;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MdidSdkHelper {
    public static final int INIT_ERROR_MANUFACTURER_NOSUPPORT = 1008611;
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;
    public static final int INIT_ERROR_CERT_ERROR = 1008616;

    /** Makers whose phones carry an OAID service. */
    private static final List<String> OAID_MAKERS = Arrays.asList("huawei", "honor", "xiaomi", "redmi",
            "oppo", "oneplus", "realme", "vivo", "samsung", "meizu", "lenovo", "motorola", "asus", "zte",
            "nubia", "coolpad", "blackshark");

    private static boolean sCertOk = false;

    /** True when the text is a PEM certificate that parses and is in its validity period. */
    public static boolean InitCert(Context context, String pem) {
        try {
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII)));
            cert.checkValidity();
            sCertOk = true;
        } catch (Exception e) {
            sCertOk = false;
        }
        return sCertOk;
    }

    public static int InitSdk(Context context, boolean isLogOn, boolean isGetOAID, boolean isGetVAID,
                              boolean isGetAAID, IIdentifierListener listener) {
        if (!sCertOk) {
            return INIT_ERROR_CERT_ERROR;
        }
        String maker = String.valueOf(Build.MANUFACTURER).toLowerCase(Locale.US);
        return OAID_MAKERS.contains(maker) ? INIT_ERROR_DEVICE_NOSUPPORT : INIT_ERROR_MANUFACTURER_NOSUPPORT;
    }

    /** No OAID permission exists without the vendor service, so the request is denied. */
    public static void requestOAIDPermission(Context context, IPermissionCallbackListener listener) {
        listener.onDenied(new ArrayList<String>());
    }
}
