/*
 * Layers TLS sockets for the Apache HTTP client, choosing per host among three routes. With
 * trustAll set, or for hosts containing a fixed domain string below API 23, it wraps the existing
 * socket through a TLS context built on the platform's default X509 trust manager; the domain
 * route on API 23 and later uses the library's default factory instead. Other hosts get a new
 * SSLCertificateSocketFactory connection to the plain socket's address, with the SNI name replaced
 * from CloudCommand.httpDnsHostCache when mapped, then an explicit hostname check of the session.
 */
package com.dw.btime.core;

import android.net.SSLCertificateSocketFactory;
import android.os.Build;
import android.text.TextUtils;

import com.dw.btime.engine.CloudCommand;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class BTSNISocketFactory extends SSLSocketFactory {
    /**
     * Initialised in the constructor with no client keys and only the default trust manager.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");

    private X509TrustManager trustManager;
    private boolean trustAll;

    /**
     * The superclass keeps truststore; trustAll only picks a route in the layering createSocket,
     * and the same trust manager backs that route either way.
     */
    public BTSNISocketFactory(KeyStore truststore, boolean trustAll) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException,
            UnrecoverableKeyException {
        super(truststore);
        this.trustAll = trustAll;
        trustManager = defaultTrustManager();
        sslContext.init(null, new TrustManager[]{trustManager}, null);
    }

    /**
     * Initialises the default TrustManagerFactory with the system key store (null) and returns its
     * first X509TrustManager, throwing KeyStoreException when none is offered.
     */
    private static X509TrustManager defaultTrustManager() throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        for (TrustManager tm : factory.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        throw new KeyStoreException("No X509TrustManager available");
    }

    public X509TrustManager getTrustManager() {
        return trustManager;
    }

    /**
     * Unconnected sockets come from this factory below API 23 and from the library's shared
     * default factory from API 23 on.
     */
    @Override
    public Socket createSocket() throws IOException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return super.createSocket();
        } else {
            return SSLSocketFactory.getSocketFactory().createSocket();
        }
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port,
                               boolean autoClose) throws IOException {
        // trustAll skips both the domain route and the HTTP-DNS and SNI route below.
        if (trustAll) {
            return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        }
        // Below API 23 the layered socket is checked against host with the superclass verifier,
        // and closed before the IOException is rethrown if that check fails.
        if (!TextUtils.isEmpty(host) && host.contains("qbb6.com")) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                SSLSocket layered = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
                if (getHostnameVerifier() != null) {
                    try {
                        getHostnameVerifier().verify(host, layered);
                    } catch (IOException e) {
                        layered.close();
                        throw e;
                    }
                }
                return layered;
            } else {
                return SSLSocketFactory.getSocketFactory().createSocket(socket, host, port, autoClose);
            }
        }

        // Create the handshaked SSL socket
        InetAddress address = socket.getInetAddress();
        // The route below opens a new TLS connection to the same address and port instead of
        // wrapping socket, so the plain socket is closed first when autoClose is set.
        if (autoClose) {
            // We don't need the plain socket any more.
            socket.close();
        }
        // getDefault(0) gives a handshake timeout of 0, which the platform treats as no timeout.
        android.net.SSLCertificateSocketFactory sslSocketFactory = (android.net.SSLCertificateSocketFactory) android.net.SSLCertificateSocketFactory.getDefault(0);
        SSLSocket ssl = (SSLSocket) sslSocketFactory.createSocket(address, port);
        // Enable all supported TLS protocols for the socket.
        ssl.setEnabledProtocols(ssl.getSupportedProtocols());

        // When host is a key in the HTTP-DNS cache, its mapped value replaces host for both SNI
        // and verification; the lookup is skipped when no hostname verifier is set.
        if (getHostnameVerifier() != null && CloudCommand.httpDnsHostCache != null) {
            String t = CloudCommand.httpDnsHostCache.get(host);
            if (null != t) {
                host = t;
            }
        }

        // Set the hostname on the SNI Extension if the runtime version supports it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Earlier releases look up setHostname by reflection on the socket class; any failure
            // is ignored and SNI stays unset.
            sslSocketFactory.setHostname(ssl, host);
        } else {
            try {
                Method setHostname = ssl.getClass().getMethod("setHostname", String.class);
                setHostname.invoke(ssl, host);
            } catch (Exception ignored) {
            }
        }

        // Verify that the certificate hostname is for hostName
        SSLSession session = ssl.getSession();
        // getSession runs the handshake if needed, so the verifier sees the peer certificate; on a
        // mismatch the socket is closed before the exception is thrown.
        if (getHostnameVerifier() != null) {
            if (!getHostnameVerifier().verify(host, session)) {
                ssl.close();
                throw new SSLPeerUnverifiedException("Cannot verify hostname: " + host);
            }
        }

        return ssl;
    }
}
