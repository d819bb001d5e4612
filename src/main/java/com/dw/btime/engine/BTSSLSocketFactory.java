/*
 * SSL socket factory for the Apache HTTP client that builds its sockets from its own TLS context,
 * set up with the platform default key and trust managers, while keeping the inherited hostname
 * verifier.
 */
package com.dw.btime.engine;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class BTSSLSocketFactory extends SSLSocketFactory {

    //实例化一个SSLContext，用于创建SSL套接字
    SSLContext sslContext = SSLContext.getInstance("TLS");

    /**
     * The field initialiser can throw NoSuchAlgorithmException, which is why the constructor
     * declares it; the trust store is handed only to the superclass, not to the context used for
     * sockets.
     */
    public BTSSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException,
            KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(truststore);

        //使用系统默认的信任管理器初始化上下文，校验服务器证书
        sslContext.init(null, null, null);
    }

    //下面是对官方SocketFactory的createSocket方法的重写
    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        // Throws if the host name does not match the server certificate, so a mismatched socket is
        // never returned to the caller.
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }
}
