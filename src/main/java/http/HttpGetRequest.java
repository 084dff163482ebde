/*
 * Sends one HTTPS GET and returns its status code and body. execute appends the URL-encoded params
 * to the base URL and opens the connection with 10-second connect and read timeouts. It then
 * applies the headers collected through addHeader, reads the whole body as UTF-8 and wraps code
 * and body in an HttpResponse. Headers added after execute are not sent by that call.
 */
package http;

import com.google.firebase.crashlytics.internal.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class HttpGetRequest {
    private static final String GET_METHOD = "GET";
    private static final int TIMEOUT_MS = 10000;
    private static final int BUFFER_SIZE = 8192;

    private final String url;
    private final Map<String, String> params;
    /**
     * A HashMap, so adding a header name again replaces its value, and sending order is not the
     * order of adding.
     */
    private final Map<String, String> headers;

    public HttpGetRequest(String url, Map<String, String> params) {
        this.url = url;
        this.params = params;
        this.headers = new HashMap();
    }

    /**
     * Only values are URL-encoded as UTF-8; keys go in as given. A null value gives "key=", an
     * empty map gives "", and key q with value "a b" gives "q=a+b". Pair order follows the map's
     * iteration order.
     */
    private String buildQuery(Map<String, String> queryParams) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = queryParams.entrySet().iterator();
        if (!iterator.hasNext()) {
            return "";
        }
        
        Map.Entry<String, String> firstParam = iterator.next();
        sb.append(firstParam.getKey())
          .append("=")
          .append(firstParam.getValue() != null ? URLEncoder.encode(firstParam.getValue(), "UTF-8") : "");

        while (iterator.hasNext()) {
            Map.Entry<String, String> param = iterator.next();
            sb.append("&")
              .append(param.getKey())
              .append("=")
              .append(param.getValue() != null ? URLEncoder.encode(param.getValue(), "UTF-8") : "");
        }
        
        return sb.toString();
    }

    /**
     * "/p" becomes "/p?q=1" and "/p?x=1" becomes "/p?x=1&q=1". A base already ending in "&" gets
     * no second one, and an empty query leaves the base unchanged.
     */
    private String appendQuery(String baseUrl, Map<String, String> queryParams) throws UnsupportedEncodingException {
        String query = buildQuery(queryParams);
        
        if (query.isEmpty()) {
            return baseUrl;
        } else if (!baseUrl.contains("?")) {
            return baseUrl + "?" + query;
        } else {
            return baseUrl + (baseUrl.endsWith("&") ? query : "&" + query);
        }
    }

    private String readStream(InputStream inputStream) throws IOException {
        Reader reader = new BufferedReader(
            new InputStreamReader(inputStream, "UTF-8")
        );
        
        // Appends up to 8192 characters per read until read reports end of stream with -1.
        char[] buffer = new char[BUFFER_SIZE];
        StringBuilder result = new StringBuilder();
        
        int bytesRead;
        while ((bytesRead = reader.read(buffer)) != -1) {
            result.append(buffer, 0, bytesRead);
        }
        
        return result.toString();
    }

    public HttpResponse execute() throws IOException {
        HttpsURLConnection connection = null;
        InputStream inputStream = null;
        
        try {
            String fullUrl = appendQuery(url, params);
            Logger.getLogger().v("GET Request URL: " + fullUrl);
            
            URL urlObj = new URL(fullUrl);
            // The cast needs an https URL; other schemes give a different connection class and a
            // ClassCastException.
            connection = (HttpsURLConnection) urlObj.openConnection();
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setRequestMethod(GET_METHOD);
            
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.addRequestProperty(header.getKey(), header.getValue());
            }
            
            connection.connect();
            int responseCode = connection.getResponseCode();
            // For status codes of 400 and above, getInputStream throws IOException, so those
            // responses leave execute as exceptions rather than as HttpResponses.
            inputStream = connection.getInputStream();
            
            String responseBody = null;
            if (inputStream != null) {
                responseBody = readStream(inputStream);
            }
            
            return new HttpResponse(responseCode, responseBody);
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Returns this so calls can be chained.
     */
    public HttpGetRequest addHeader(String key, String value) {
        this.headers.put(key, value);
        return this;
    }

    public HttpGetRequest addHeaderEntry(Map.Entry<String, String> header) {
        return addHeader(header.getKey(), header.getValue());
    }
}
