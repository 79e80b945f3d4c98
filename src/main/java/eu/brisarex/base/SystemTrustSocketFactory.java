/*
 * Provides the https socket factory for Apache HttpClient, registered on port 443 by
 * ImageUtils.createHttpClient. The constructor builds a TLS SSLContext whose only trust manager is
 * SystemTrustManager. Both createSocket methods take their sockets from that context, and the
 * layered form also checks the host name with the superclass's verifier.
 */
package eu.brisarex.base;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

// creates its sockets from an own TLS context
public class SystemTrustSocketFactory extends SSLSocketFactory {
    SSLContext sslContext = null; 

    public SystemTrustSocketFactory(KeyStore truststore)
            throws KeyManagementException,
            KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        // The superclass requires a truststore; ImageUtils passes an empty one, and trust
        // decisions come from SystemTrustManager.
        super(truststore);
        // Sockets come from this context rather than the superclass's. Its only trust manager is
        // SystemTrustManager, which forwards to the platform's default checks.
        sslContext = SSLContext.getInstance("TLS");
        TrustManager manager = new SystemTrustManager(this);
        TrustManager[] trustManagers = new TrustManager[] { manager };
        // Null key managers and a null random source leave the provider defaults.
        sslContext.init(null, trustManagers, null);
    }

    public Socket createSocket(Socket socket, String host, int port,
            boolean autoClose) throws IOException {
        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        // A layered socket is checked against the host name here, as the superclass does.
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }

    public Socket createSocket() throws IOException {
        // An unconnected socket from the same context, so it uses the same trust manager once it
        // connects.
        return sslContext.getSocketFactory().createSocket();
    }
}
