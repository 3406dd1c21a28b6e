package com.prirerex.Android.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

/**
 * Defines static methods used to assess the application configuration:
 * e.g. development vs. production builds.
 */
public class ConfigurationUtils {

    private static final X500Principal DEBUG_DN = new X500Principal("CN=Android Debug,O=Android,C=US");
    /**
     * Cached for the process after the first call. Concurrent first calls may each compute it, and
     * they reach the same outcome.
     */
    private static Boolean _isDevelopmentBuild = null;

    public static boolean isDevelopmentBuild(final Context context) {
        if (_isDevelopmentBuild == null) {
            try {
                PackageManager packageManager = context.getPackageManager();
                // Lists the certificates the installed package was signed with.
                Signature signatures[] = packageManager.getPackageInfo(
                        context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;

                // Every signature is checked; if any of them is a generic development
                // signature, the app is treated as a development build.
                if (signatures == null || signatures.length == 0) {
                    // No signature => assume a development build
                    _isDevelopmentBuild = true;
                } else {
                    for (int i = 0; i < signatures.length; i++) {
                        Signature sig = signatures[i];
                        // Check for generic development signature, independent of hardware
                        if (sig.hashCode() == 348984625) {
                            _isDevelopmentBuild = true;
                            break;
                        }
                        try {
                            // Otherwise, if certificate subject equals the Android debug certificate subject ...
                            CertificateFactory cf = CertificateFactory.getInstance("X.509");
                            X509Certificate cert = (X509Certificate)cf.generateCertificate(
                                    new ByteArrayInputStream(sig.toByteArray()));
                            // Only a subject equal to DEBUG_DN in full counts.
                            if (cert.getSubjectX500Principal().equals(DEBUG_DN)) {
                                _isDevelopmentBuild = true;
                                break;
                            }
                        } catch (CertificateException e) {
                            // Bad certificate => skip
                        }
                    }
                    // No match among the readable certificates means not a development build.
                    // Certificates that cannot be parsed are ignored.
                    if (_isDevelopmentBuild == null) {
                        _isDevelopmentBuild = false;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // Couldn't determine the signature. Assume not a development build.
                _isDevelopmentBuild = false;
            }
        }
        // Always set on every path above, so the unboxing cannot see null.
        return _isDevelopmentBuild;
    }
}
