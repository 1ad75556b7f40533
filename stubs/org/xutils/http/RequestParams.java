// Working replacement of xUtils 3's org.xutils.http.RequestParams for this project: the address,
// the headers and the (JSON) body of a request sent by x.http(). The cache age is accepted and
// ignored; no answer is cached.
package org.xutils.http;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RequestParams {

    private final String uri;
    private final List<Map.Entry<String, String>> headers = new ArrayList<>();
    private boolean asJsonContent;
    private String bodyContent;

    public RequestParams(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public void addHeader(String name, String value) {
        headers.add(new AbstractMap.SimpleEntry<>(name, value));
    }

    public List<Map.Entry<String, String>> getHeaders() {
        return headers;
    }

    public void setAsJsonContent(boolean asJsonContent) {
        this.asJsonContent = asJsonContent;
    }

    public boolean isAsJsonContent() {
        return asJsonContent;
    }

    public void setBodyContent(String bodyContent) {
        this.bodyContent = bodyContent;
    }

    public String getBodyContent() {
        return bodyContent;
    }

    /** Nothing is cached here, so every request goes to the server. */
    public void setCacheMaxAge(long cacheMaxAge) {
    }
}
