/*
 * Translates between a media player talking to a local proxy and the remote server. Request bytes
 * are gathered across reads until the header ends. The request is then rewritten to name the
 * remote host and to carry a Range header, whose start is parsed out. The first read of a response
 * is split into its header and any body bytes after it, and the Content-Range start and end are
 * parsed. The request buffer is kept between calls, so one parser serves one connection's requests
 * in order.
 */
package com.dw.btime.media;

import java.io.ByteArrayOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads and rewrites the HTTP requests and responses the local video proxy relays.
 */
public class HttpParser {
    private static final String RANGE_PARAMS = "Range: bytes=";
    private static final String RANGE_PARAMS_0 = "Range: bytes=0-";
    private static final String CONTENT_RANGE_PARAMS = "Content-Range: bytes ";
    private static final String HTTP_END = "\r\n\r\n";

    private final String remoteHost;
    private final int remotePort;
    private final String localHost;
    private final int localPort;
    private final ByteArrayOutputStream request = new ByteArrayOutputStream();

    public HttpParser(String remoteHost, int remotePort, String localHost, int localPort) {
        this.remoteHost = remoteHost;
        this.remotePort = remotePort;
        this.localHost = localHost;
        this.localPort = localPort;
    }

    /** Gathers the request; the whole request once its header is complete, else null. */
    public byte[] getRequestBody(byte[] source, int length) {
        request.write(source, 0, length);
        // Decoded on each call to look for the blank line that ends the header; any bytes already
        // past that line are returned with the header.
        String text = new String(request.toByteArray());
        if (text.contains(HTTP_END)) {
            byte[] result = request.toByteArray();
            request.reset();
            return result;
        }
        return null;
    }

    /** The request pointed at the server, asking a range from 0 when it asked none. */
    public ProxyConfig.ProxyRequest getProxyRequest(byte[] bodyBytes) {
        ProxyConfig.ProxyRequest result = new ProxyConfig.ProxyRequest();
        String body = new String(bodyBytes);
        // A port of -1 means no port is written, so the rewritten text names the remote host
        // alone.
        String remote = remotePort == -1 ? remoteHost : remoteHost + ":" + remotePort;
        body = body.replace(localHost + ":" + localPort, remote);
        if (!body.contains(RANGE_PARAMS)) {
            // Adds Range: bytes=0- as the last header line, so a range start is always present to
            // parse.
            body = body.replace(HTTP_END, "\r\n" + RANGE_PARAMS_0 + HTTP_END);
        }
        result.body = body;
        // For example, Range: bytes=1024-2047 gives 1024; a value that cannot be parsed gives 0.
        String range = getSubString(body, RANGE_PARAMS, "-");
        try {
            result.rangePosition = Long.parseLong(range.trim());
        } catch (Exception e) {
            result.rangePosition = 0;
        }
        return result;
    }

    /** Splits the first read of a response into header and body; null without a header end. */
    public ProxyConfig.ProxyResponse getProxyResponse(byte[] source, int length) {
        // ISO-8859-1 maps each byte to one char, so the char index of the header end is also its
        // byte index in source.
        String text = new String(source, 0, length, java.nio.charset.StandardCharsets.ISO_8859_1);
        int end = text.indexOf(HTTP_END);
        if (end < 0) {
            return null;
        }
        int headerLength = end + HTTP_END.length();
        ProxyConfig.ProxyResponse result = new ProxyConfig.ProxyResponse();
        result.body = new byte[headerLength];
        System.arraycopy(source, 0, result.body, 0, headerLength);
        // Body bytes read together with the header go into other, for the caller to pass on and
        // cache.
        if (length > headerLength) {
            result.other = new byte[length - headerLength];
            System.arraycopy(source, headerLength, result.other, 0, length - headerLength);
        }
        String header = text.substring(0, headerLength);
        // For example, Content-Range: bytes 100-199/1000 gives 100-199, so the start is 100 and
        // the end is 199; without that header the range is empty and neither position is set here.
        String range = getSubString(header, CONTENT_RANGE_PARAMS, "/");
        if (range.contains("-")) {
            try {
                result.startPosition = Long.parseLong(range.substring(0, range.indexOf('-')).trim());
                result.endPosition = Long.parseLong(range.substring(range.indexOf('-') + 1).trim());
            } catch (Exception e) {
                result.startPosition = 0;
                result.endPosition = 0;
            }
        }
        return result;
    }

    /** The request with its range starting at {@code position}. */
    public String modifyRequestRange(String requestBody, int position) {
        // Replaces the first Range value, end included, with an open range: Range: bytes=0-999
        // with position 2048 becomes Range: bytes=2048-.
        Matcher m = Pattern.compile(RANGE_PARAMS + "\\d*-\\d*").matcher(requestBody);
        return m.replaceFirst(RANGE_PARAMS + position + "-");
    }

    /**
     * Returns the text after startStr up to endStr or the line end, whichever comes first. It
     * returns an empty string when startStr is missing, and the rest of the text when neither end
     * is found.
     */
    private static String getSubString(String source, String startStr, String endStr) {
        int start = source.indexOf(startStr);
        if (start < 0) {
            return "";
        }
        start += startStr.length();
        int end = source.indexOf(endStr, start);
        int lineEnd = source.indexOf("\r\n", start);
        if (end < 0 || (lineEnd >= 0 && lineEnd < end)) {
            end = lineEnd;
        }
        return end < 0 ? source.substring(start) : source.substring(start, end);
    }
}
