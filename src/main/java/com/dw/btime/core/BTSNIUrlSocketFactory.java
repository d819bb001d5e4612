/*
 * Supplies TLS sockets to HttpsURLConnection for one Request, choosing per host among a TLS
 * context on default trust managers (trustAll), the platform SSLCertificateSocketFactory layered
 * directly over the plain socket (hosts containing a fixed domain string), or a new SNI-enabled
 * connection to the plain socket's address checked against the host name. The layering
 * createSocket(Socket, ...) overload does this work. Cipher-suite queries report an empty list
 * when trustAll is set or the request uses HTTP DNS, and the platform factory's list otherwise.
 */
package com.dw.btime.core;

import android.net.SSLCertificateSocketFactory;
import android.os.Build;

import com.dw.btime.core.net.Request;
import com.dw.btime.engine.CloudCommand;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class BTSNIUrlSocketFactory extends SSLSocketFactory {
    private SSLCertificateSocketFactory sslSocketFactory;
    private SSLContext sslContext = SSLContext.getInstance("TLS");
    /**
     * The default HttpsURLConnection verifier, used for the explicit check at the end of the
     * new-connection route.
     */
    private HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
    private Request request;
    private boolean trustAll;

    public BTSNIUrlSocketFactory(Request request, boolean trustAll) throws NoSuchAlgorithmException, KeyManagementException {
        this.request = request;
        this.trustAll = trustAll;
        // Platform factory with a handshake timeout of 0 (no timeout), shared by the domain route
        // and the new-connection route.
        sslSocketFactory = (SSLCertificateSocketFactory) SSLCertificateSocketFactory.getDefault(0);
        // Null key and trust managers make the context use the platform defaults; it serves only
        // the trustAll route.
        sslContext.init(null, null, new SecureRandom());
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return null;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
        return null;
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return null;
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return null;
    }

    /**
     * An empty array is returned for trustAll or an HTTP-DNS request; a null request falls through
     * to the platform factory's defaults.
     */
    @Override
    public String[] getDefaultCipherSuites() {
        if (trustAll) {
            return new String[0];
        }
        if (request != null) {
            if (request.isUseHttpDNS) {
                return new String[0];
            } else {
                return sslSocketFactory.getDefaultCipherSuites();
            }
        } else {
            return sslSocketFactory.getDefaultCipherSuites();
        }
    }

    /**
     * Follows the same selection as getDefaultCipherSuites.
     */
    @Override
    public String[] getSupportedCipherSuites() {
        if (trustAll) {
            return new String[0];
        }
        if (request != null) {
            if (request.isUseHttpDNS) {
                return new String[0];
            } else {
                return sslSocketFactory.getSupportedCipherSuites();
            }
        } else {
            return sslSocketFactory.getSupportedCipherSuites();
        }
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // trustAll skips both the domain route and the HTTP-DNS and SNI route below.
        if (trustAll) {
            return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        }
        if (host.contains("qbb6.com")) {
            return sslSocketFactory.createSocket(socket, host, port, autoClose);
        }

        // Create the handshaked SSL socket
        InetAddress address = socket.getInetAddress();
        // A new connection to the plain socket's address and port replaces wrapping, so the plain
        // socket is closed first when autoClose is set.
        if (autoClose) {
            // We don't need the plain socket any more.
            socket.close();
        }


        // The plain socket's address is used directly, so no second name lookup happens for the
        // connection itself.
        SSLSocket ssl = (SSLSocket) sslSocketFactory.createSocket(address, port);

        // Enable all supported TLS protocols for the socket.
        ssl.setEnabledProtocols(ssl.getSupportedProtocols());

        // A host mapped in the HTTP-DNS cache is replaced by its cached value, which is then used
        // as both the SNI name and the name to verify.
        if (hostnameVerifier != null && CloudCommand.httpDnsHostCache != null) {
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
        if (hostnameVerifier != null) {
            if (!hostnameVerifier.verify(host, session)) {
                ssl.close();
                throw new SSLPeerUnverifiedException("Cannot verify hostname: " + host);
            }
        }

        return ssl;
    }
}
