/*
 * Replaces Robolectric's SSLCertificateSocketFactory with a shadow that hands every socket and
 * cipher-suite call to one JDK SSLSocketFactory, built on first use. Its setHostname sets the SNI
 * server name on TLS sockets. The JDK factory lives in a static field shared by all shadow
 * instances and is built under a lock. Its trust manager rejects no certificate chain, so
 * connections to the rig's local self-signed server complete.
 */
package com.dw.btime.testing;

import android.net.SSLCertificateSocketFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.Collections;

import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Robolectric, the app's host here, has no Android TLS sockets behind SSLCertificateSocketFactory
 * (its setHostname casts to Conscrypt's socket class, and its default trust store is empty). This
 * shadow serves those sockets from the JDK's TLS, so the app's HTTPS calls reach the API stand-in
 * on this machine, whose certificate is self-signed.
 */
@Implements(SSLCertificateSocketFactory.class)
public class ShadowSSLCertificateSocketFactory {
    /**
     * Null until the first call to jdk(); once set, it is never replaced.
     */
    private static SSLSocketFactory factory;

    /**
     * Synchronized, so two threads making their first sockets at once build one context, not two.
     */
    private static synchronized SSLSocketFactory jdk() throws IOException {
        if (factory == null) {
            try {
                // Naming the SunJSSE provider picks the JDK's TLS even if another provider comes
                // first. If SunJSSE is missing, getInstance throws NoSuchProviderException, a
                // GeneralSecurityException.
                SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
                // Null key managers mean no client certificate is sent; the null SecureRandom lets
                // the JDK use its default.
                context.init(null, new TrustManager[]{new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(X509Certificate[] chain, String authType) {
                    }

                    // The empty body returns without throwing, so any server chain passes, a
                    // self-signed one included.
                    @Override
                    public void checkServerTrusted(X509Certificate[] chain, String authType) {
                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        // Empty, so no issuers are named if a server asks for a client
                        // certificate.
                        return new X509Certificate[0];
                    }
                }}, null);
                factory = context.getSocketFactory();
            } catch (GeneralSecurityException e) {
                // Wrapped because the shadowed factory methods declare only IOException.
                throw new IOException(e);
            }
        }
        return factory;
    }

    @Implementation
    protected Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over an already connected socket; with autoClose set, closing the TLS socket
        // closes that one too.
        return jdk().createSocket(socket, host, port, autoClose);
    }

    @Implementation
    protected Socket createSocket() throws IOException {
        // An unconnected TLS socket that the caller connects later.
        return jdk().createSocket();
    }

    @Implementation
    protected Socket createSocket(String host, int port) throws IOException {
        return jdk().createSocket(host, port);
    }

    @Implementation
    protected Socket createSocket(InetAddress address, int port) throws IOException {
        return jdk().createSocket(address, port);
    }

    @Implementation
    protected Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException {
        return jdk().createSocket(host, port, localAddress, localPort);
    }

    @Implementation
    protected Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
            throws IOException {
        return jdk().createSocket(address, port, localAddress, localPort);
    }

    @Implementation
    protected String[] getDefaultCipherSuites() throws IOException {
        // The suites reported are the JDK context's, not Android's.
        return jdk().getDefaultCipherSuites();
    }

    @Implementation
    protected String[] getSupportedCipherSuites() throws IOException {
        return jdk().getSupportedCipherSuites();
    }

    @Implementation
    protected void setHostname(Socket socket, String hostName) {
        if (socket instanceof SSLSocket && hostName != null && !Character.isDigit(hostName.charAt(0))) {
            SSLSocket ssl = (SSLSocket) socket;
            SSLParameters parameters = ssl.getSSLParameters();
            // Replaces any server names already set with this single name.
            parameters.setServerNames(Collections.singletonList(new SNIHostName(hostName)));
            ssl.setSSLParameters(parameters);
        }
    }
}
