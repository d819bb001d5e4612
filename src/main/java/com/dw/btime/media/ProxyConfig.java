package com.dw.btime.media;

/**
 * What the local video proxy parses out of the player's request and the server's response.
 */
public class ProxyConfig {
    public static final int SIZE = 1024 * 1024;

    /** The player's request, rewritten for the server, and the byte it asks to start at. */
    public static class ProxyRequest {
        public String body;
        public long rangePosition;
    }

    /**
     * The server's response: the header bytes ({@code body}), body bytes read along with it
     * ({@code other}), and the range it carries.
     */
    public static class ProxyResponse {
        public byte[] body;
        public byte[] other;
        public long startPosition;
        public long endPosition;
    }
}
