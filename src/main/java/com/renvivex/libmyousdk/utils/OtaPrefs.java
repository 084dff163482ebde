/*
 * Singleton wrapper over a private SharedPreferences file that stores the policy ID and gateway
 * settings. The file is opened in the constructor through AppConfig's context, so AppConfig must
 * be built before the first getInstance(). Getters return "" for a missing key, except
 * isRealIpEnabled, which defaults to true.
 */
package com.renvivex.libmyousdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvivex.libmyousdk.config.AppConfig;

public class OtaPrefs {

    private static volatile OtaPrefs instance;

    private static final String PREF_NAME = "iwb_lib_ota_pref";

    private static final String KEY_POLICY_ID = "key_policy_id";
    private static final String KEY_DUBBO_URL = "key_dubbo_url";
    private static final String KEY_DUBBO_MODULE = "key_dubbo_module";
    private static final String KEY_DUBBO_APP_KEY = "key_dubbo_app_key";
    private static final String KEY_DUBBO_APP_SECRET = "key_dubbo_app_secret";
    private static final String KEY_X_REAL_IP = "key_x_real_ip";

    private SharedPreferences preferences;

    private OtaPrefs() {
        preferences = AppConfig.getInstance().getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static OtaPrefs getInstance() {
        if (instance == null) {
            synchronized (OtaPrefs.class) {
                if (instance == null) {
                    instance = new OtaPrefs();
                }
            }
        }
        return instance;
    }

    /**
     * Writes an empty string rather than removing the key; getPolicyId() returns "" in both cases.
     */
    public void clearPolicyId() {
        setPolicyId("");
    }

    public String getDubboAppKey() {
        return preferences.getString(KEY_DUBBO_APP_KEY, "");
    }

    public String getDubboAppSecret() {
        return preferences.getString(KEY_DUBBO_APP_SECRET, "");
    }

    public String getDubboModule() {
        return preferences.getString(KEY_DUBBO_MODULE, "");
    }

    public String getDubboUrl() {
        return preferences.getString(KEY_DUBBO_URL, "");
    }

    public String getPolicyId() {
        return preferences.getString(KEY_POLICY_ID, "");
    }

    /**
     * Returns true when the key was never written, and no method in this class writes it.
     */
    public boolean isRealIpEnabled() {
        return preferences.getBoolean(KEY_X_REAL_IP, true);
    }

    public void setPolicyId(String id) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_POLICY_ID, id);
        // apply() updates the in-memory values at once and writes the file in the background, so a
        // following read already sees the new ID.
        editor.apply();
    }

    /**
     * Passing true stores a URL and an app secret. Passing false removes both keys, so their
     * getters fall back to "". The module and app key are left untouched either way.
     */
    public void setTestEnvironment(boolean testEnvironment) {
        SharedPreferences.Editor editor = preferences.edit();
        if (testEnvironment) {
            editor.putString(KEY_DUBBO_URL, "https://gateway-api.test.example");
            editor.putString(KEY_DUBBO_APP_SECRET, "YOUR_APP_SECRET");
        } else {
            editor.remove(KEY_DUBBO_URL);
            editor.remove(KEY_DUBBO_APP_SECRET);
        }
        editor.apply();
    }
}
