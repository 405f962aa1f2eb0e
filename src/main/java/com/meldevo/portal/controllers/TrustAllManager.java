/*
 * X509 trust manager that hands every client and server chain check to the platform's default X509
 * trust manager. That manager is looked up fresh on each call. Any failure of the lookup, or
 * finding no X509 manager, surfaces as CertificateException, so the check throws instead of
 * returning normally.
 */
package com.meldevo.portal.controllers;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

// ====================================================================
// ---------------- interface implementations ----------------
// ====================================================================

// checks certificates against the platform's default trust store
final class TrustAllManager implements X509TrustManager
{
    public void checkClientTrusted(X509Certificate[] cert, String authType) throws CertificateException {
        systemTrustManager().checkClientTrusted(cert, authType);
    }

    public void checkServerTrusted(X509Certificate[] cert, String authType) throws CertificateException {
        systemTrustManager().checkServerTrusted(cert, authType);
    }

    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }

    private static X509TrustManager systemTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default trust store.
            factory.init((KeyStore) null);
            // The first X509TrustManager the factory offers is used.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager)
                    return (X509TrustManager) manager;
            }
        } catch (GeneralSecurityException e) {
            // Wrapped because the checking methods may only throw CertificateException.
            throw new CertificateException(e);
        }
        // Reached when the factory offers no X509TrustManager at all.
        throw new CertificateException("no default X509TrustManager available");
    }
}
