/*
 * Provides the trust manager that SystemTrustSocketFactory installs in its TLS context. The
 * constructor builds a TrustManagerFactory with the platform's default algorithm and keeps its
 * first X509TrustManager. Every client check, server check and issuer query is passed straight to
 * that manager, so a CertificateException from the platform ends the handshake unchanged.
 */
package eu.brisarex.base;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Every check is forwarded to the platform's default X509 trust manager, so chains are validated
 * as the system validates them.
 */
class SystemTrustManager implements X509TrustManager {

    /**
     * Back-reference to the factory that created this manager.
     */
    final SystemTrustSocketFactory owner;

    // platform trust manager that validates the certificate chains
    private final X509TrustManager systemManager;

    SystemTrustManager(SystemTrustSocketFactory o) throws NoSuchAlgorithmException, KeyStoreException {
        owner = o;
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore initializes the factory with the system's default trusted CAs.
        factory.init((KeyStore) null);
        X509TrustManager found = null;
        // A factory can return several managers of different kinds; the loop keeps the first X509
        // one and stops.
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                found = (X509TrustManager) manager;
                break;
            }
        }
        // Construction fails here rather than leaving systemManager null.
        if (found == null)
            throw new NoSuchAlgorithmException("No X509TrustManager available");
        systemManager = found;
    }

    @Override
    public void checkClientTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
        systemManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
        // The exception thrown for a chain that fails propagates out of the TLS handshake, and the
        // connection is refused.
        systemManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // The accepted issuers are the platform's trusted CAs.
        return systemManager.getAcceptedIssuers();
    }

}
