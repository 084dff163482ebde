/*
 * Computes request signatures as uppercase MD5 hex digests. sign() puts five key/value pairs in a
 * TreeMap so that they are concatenated in alphabetical key order. It then appends the secret,
 * strips all spaces and hashes the result.
 */
package com.renvivex.libmyousdk.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.renvivex.libmyousdk.model.DubboRequestInfo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

public class SignUtils {

    private static final String TAG = "MD5Util";
    private static Gson gson = new Gson();

    private SignUtils() {
    }

    public static String sign(String module, DubboRequestInfo requestInfo, String secret, String timestamp) {
        StringBuilder sign = new StringBuilder();
        // Alphabetical order gives body, method, module, rpcType, timestamp. The input therefore
        // reads "body<json>method<m>module<mod>rpcTypedubbotimestamp<ts>", followed by the secret.
        TreeMap<String, String> treeMap = new TreeMap();
        treeMap.put("timestamp", timestamp);
        treeMap.put("module", module);
        treeMap.put("method", requestInfo.getMethod());
        treeMap.put("rpcType", "dubbo");
        // The whole request is serialised and every double quote is removed; spaces inside the
        // values are removed later as well.
        treeMap.put("body", gson.toJson(requestInfo).replaceAll("\"", ""));

        for (Map.Entry<String, String> entry : treeMap.entrySet()) {
            sign.append(entry.getKey());
            sign.append(entry.getValue());
        }
        sign.append(secret);

        return md5(sign.toString().replaceAll(" ", "")).toUpperCase();
    }

    public static String md5(String str) {
        if (str == null || str.length() == 0) {
            return "";
        }
        StringBuilder buf = new StringBuilder();
        try {
            // getBytes() uses the platform default charset. Each byte is masked to 0–255 and
            // written as two lowercase hex digits, for example 10 becomes "0a", giving 32
            // characters. If MD5 is unavailable, the method returns "".
            byte[] bytes = MessageDigest.getInstance("MD5").digest(str.getBytes());
            for (byte b : bytes) {
                int i = b & 0xFF;
                String hex = Integer.toHexString(i);
                if (hex.length() == 1) {
                    hex = "0" + hex;
                }
                buf.append(hex);
            }
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "MD5 fail.", e);
        }
        return buf.toString();
    }
}
