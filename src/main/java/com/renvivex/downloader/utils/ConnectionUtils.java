package com.renvivex.downloader.utils;

import android.util.Base64;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Request headers for downloads.
 */
public class ConnectionUtils {

    /**
     * Identity encoding keeps Content-Length and byte ranges about the file's own bytes.
     */
    public static Map<String, String> getDefaultConfig() {
        Map<String, String> config = new HashMap<>();
        config.put("Accept-Encoding", "identity");
        config.put("User-Agent", "Downloader");
        return config;
    }

    /**
     * Credentials written in the URL (http://user:password@host/...) become a Basic Authorization header.
     */
    public static Map<String, String> getConfigForUrl(String url) {
        String userInfo = URI.create(url).getUserInfo();
        if (userInfo == null) {
            return Collections.emptyMap();
        }
        return Collections.singletonMap("Authorization", "Basic "
                + Base64.encodeToString(userInfo.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
    }
}
