package com.renvivex.downloader.connection;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Follows redirects with HEAD requests to the URL that serves the resource.
 */
public class UrlResolver {
    private static final int MAX_REDIRECTS = 5;

    /**
     * @param config extra request headers, may be null
     * @throws IllegalAccessException when the server denies access (401, 403)
     */
    public static String resolve(ResolveRequest request, Map<String, String> config) throws IOException, IllegalAccessException {
        String url = request.url;
        for (int i = 0; i <= MAX_REDIRECTS; i++) {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod("HEAD");
            if (config != null) {
                config.forEach(connection::setRequestProperty);
            }
            int code = connection.getResponseCode();
            String location = connection.getHeaderField("Location");
            connection.disconnect();
            if (code == HttpURLConnection.HTTP_UNAUTHORIZED || code == HttpURLConnection.HTTP_FORBIDDEN) {
                throw new IllegalAccessException("access denied (" + code + "): " + url);
            }
            if (code / 100 != 3 || location == null) {
                return url;
            }
            url = new URL(new URL(url), location).toString();
        }
        throw new IOException("too many redirects: " + request.url);
    }
}
