package com.dw.btime.core.net.impl;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

/** Reads a reply body as text, un-gzipping it when the server says it is gzipped. Non-2xx throws. */
public class GzipResponseHandler implements ResponseHandler<String> {
    @Override
    public String handleResponse(HttpResponse response) throws IOException {
        StatusLine status = response.getStatusLine();
        HttpEntity entity = response.getEntity();
        if (status.getStatusCode() >= 300) {
            if (entity != null) {
                EntityUtils.consume(entity);
            }
            throw new HttpResponseException(status.getStatusCode(), status.getReasonPhrase());
        }
        if (entity == null) {
            return null;
        }
        Header encoding = entity.getContentEncoding();
        if (encoding != null && "gzip".equalsIgnoreCase(encoding.getValue())) {
            return GzipUtils.decodeGzipStream(entity.getContent());
        }
        return EntityUtils.toString(entity, "UTF-8");
    }
}
