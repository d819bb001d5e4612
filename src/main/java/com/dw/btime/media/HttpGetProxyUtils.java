package com.dw.btime.media;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * The socket and cache-file work of one proxy connection: forwards the request to the server,
 * relays bytes to the player and keeps them in the cache file.
 */
public class HttpGetProxyUtils {
    private final Socket clientSocket;
    private final SocketAddress serverAddress;

    public HttpGetProxyUtils(Socket clientSocket, SocketAddress serverAddress) {
        this.clientSocket = clientSocket;
        this.serverAddress = serverAddress;
    }

    public Socket sentToServer(String requestStr) throws IOException {
        Socket socket = new Socket();
        try {
            socket.connect(serverAddress);
            socket.getOutputStream().write(requestStr.getBytes());
            socket.getOutputStream().flush();
        } catch (IOException e) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            throw e;
        }
        return socket;
    }

    public boolean sendToMP(byte[] bytes, int length) {
        try {
            OutputStream out = clientSocket.getOutputStream();
            out.write(bytes, 0, length);
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean sendToMP(byte[] bytes) {
        return bytes != null && sendToMP(bytes, bytes.length);
    }

    public void writeToFile(RandomAccessFile file, long position, byte[] bytes, int length) throws IOException {
        if (file == null) {
            return;
        }
        file.seek(position);
        file.write(bytes, 0, length);
    }

    /** Sends the cached bytes from {@code rangePosition} on to the player; how many were sent. */
    public long sendPrebufferToMP(RandomAccessFile file, long rangePosition) throws IOException {
        if (file == null || file.length() <= rangePosition) {
            return 0;
        }
        long sent = 0;
        byte[] buffer = new byte[ProxyConfig.SIZE / 16];
        file.seek(rangePosition);
        int c;
        while ((c = file.read(buffer)) > 0) {
            if (!sendToMP(buffer, c)) {
                break;
            }
            sent += c;
        }
        return sent;
    }

    /**
     * Reads the server's response header off the socket (the player already has one) and caches
     * the body bytes read with it; the parsed response, null when the socket closes first.
     */
    public ProxyConfig.ProxyResponse removeResponseHeader(Socket socket, HttpParser parser, RandomAccessFile file)
            throws IOException {
        InputStream in = socket.getInputStream();
        byte[] buffer = new byte[ProxyConfig.SIZE / 16];
        int total = 0;
        int c;
        while ((c = in.read(buffer, total, buffer.length - total)) != -1) {
            total += c;
            ProxyConfig.ProxyResponse response = parser.getProxyResponse(buffer, total);
            if (response != null) {
                if (response.other != null) {
                    if (!sendToMP(response.other)) {
                        return response;
                    }
                    writeToFile(file, response.startPosition, response.other, response.other.length);
                    response.startPosition += response.other.length;
                }
                return response;
            }
            if (total == buffer.length) {
                break;
            }
        }
        return null;
    }
}
