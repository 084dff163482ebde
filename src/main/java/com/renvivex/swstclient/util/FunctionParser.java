/*
 * Builds the menu's FunctionInfo list from the menu_fun raw JSON resource. loadMenuFunctions reads
 * the whole stream into a string. getSupportConfig then picks the entry of the "config" array
 * whose min_version is the highest the current protocol version allows. parseFunctions turns that
 * entry's "functions" array into items, skipping repeated ids and, from protocol 10 up, commands
 * the server state does not support. Parse errors are logged and leave a partial or empty list. On
 * non-tablets the list is padded with nulls to complete the last row.
 */
package com.renvivex.swstclient.util;

import android.content.Context;

import com.renvivex.log.loglib.Logger;
import com.renvivex.swstclient.AppConfig;
import com.renvivex.swstclient.R;
import com.renvivex.swstclient.model.FunctionInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import device.DeviceHolder;
import app.AppHolder;

public class FunctionParser {
    private static final String TAG = "FunctionParse";

    private static final String KEY_FUNCTIONS = "functions";
    private static final String KEY_CONFIG = "config";
    private static final String KEY_MIN_VERSION = "min_version";
    private static final String KEY_COMMAND_TYPE = "commandType";
    private static final String KEY_ID = "id";

    private FunctionParser() {

    }

    /**
     * If the FunctionInfo constructor throws PlatFormNotSupportException, that entry is logged and
     * skipped. The caller still records its id.
     */
    private static void addFunctionItem(List<FunctionInfo> menuItemList, int supportType, JSONObject cmd) {
        try {
            menuItemList.add(new FunctionInfo(cmd, supportType));
        } catch (FunctionInfo.PlatFormNotSupportException e) {
            Logger.error(TAG, "addItemsInList", e);
        }
    }

    private static void parseFunctions(List<FunctionInfo> menuItemList, JSONObject config, int supportType) throws JSONException {
        JSONArray functionsJsonArray = config.getJSONArray(KEY_FUNCTIONS);
        // Protocol versions below 10 skip the server-side command-support check.
        if (AppConfig.getInstance().getProtocolVersion() < 10) {
            parseFunctionsLowVersion(menuItemList, functionsJsonArray, supportType);
        } else {
            parseFunctionsHighVersion(menuItemList, functionsJsonArray, supportType);
        }
    }

    /**
     * getIdentifier returns 0 when the app's package has no resource of that name and type, so
     * callers must treat 0 as not found.
     */
    public static int getDrawableResId(Context context, String drawableName) {
        return context.getResources().getIdentifier(
                drawableName, "drawable", context.getPackageName());
    }

    public static int getIdResId(Context context, String idName) {
        return context.getResources().getIdentifier(idName, "id", context.getPackageName());
    }

    public static int getStringResId(Context context, String stringName) {
        return context.getResources().getIdentifier(stringName, "string", context.getPackageName());
    }

    /**
     * Example: protocol 12 and min_versions 5, 10, 15 give 5, then 10 replaces it, and 15 is
     * skipped for exceeding 12. The result is the min_version 10 entry. Returns null for an empty
     * array or when none qualify, and entries with min_version 0 or below are never chosen.
     */
    private static JSONObject getSupportConfig(final String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        JSONArray configArray = json.getJSONArray(KEY_CONFIG);
        JSONObject config = null;
        int length = configArray.length();
        int chosenMinVersion = 0;
        for (int i = 0; i < length; ++i) {
            JSONObject tmpConfig = configArray.getJSONObject(i);
            int minVersion = tmpConfig.getInt(KEY_MIN_VERSION);
            if (minVersion > chosenMinVersion && AppConfig.getInstance().getProtocolVersion() >= minVersion) {
                config = tmpConfig;
                chosenMinVersion = minVersion;
            }
        }
        return config;
    }

    /**
     * The bytes of all 128-byte chunks are decoded together with the platform default charset.
     */
    private static String readStream(InputStream stream) throws IOException {
        byte[] buffer = new byte[128];
        ByteArrayOutputStream builder = new ByteArrayOutputStream();
        // Reading stops only at -1 (end of stream). All bytes are collected before decoding, so a
        // multi-byte character split across two chunks still decodes correctly.
        while (true) {
            int count = stream.read(buffer);
            if (count == -1) {
                break;
            }
            builder.write(buffer, 0, count);
        }
        return builder.toString();
    }

    public static List<FunctionInfo> loadMenuFunctions(Context context, int supportType, int menuCount) {
        List<FunctionInfo> parsedInfo = new ArrayList<>();

        InputStream stream = context.getResources().openRawResource(R.raw.menu_fun);
        try {
            String jsonString = readStream(stream);
            JSONObject config = getSupportConfig(jsonString);
            if (config == null) {
                Logger.warn(TAG, "loadMenuFunction error:getSupportConfig return null");
            } else {
                parseFunctions(parsedInfo, config, supportType);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e){
            e.printStackTrace();
        } finally {
            // The resource stream is closed whether parsing succeeded, failed or returned no
            // config.
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // pad the last row with empty cells
        int toFill = menuCount - parsedInfo.size() % menuCount;
        // Example: menuCount 4 and 10 items give 10 % 4 = 2, so toFill is 2 and the list grows to
        // 12. With 8 items toFill equals 4 and the list is returned unchanged. menuCount must be
        // positive because it is a divisor.
        if (toFill == menuCount) {
            return parsedInfo;
        }
        // Tablets get no padding, so their last row may be short.
        if (!DeviceHolder.get().isTablet()) {
            for (int i = 0; i < toFill; ++i) {
                parsedInfo.add(null);
            }
        }
        return parsedInfo;
    }

    /**
     * An unsupported command's id is not recorded, so a later entry with the same id can still be
     * added. A malformed element skips only itself.
     */
    private static void parseFunctionsHighVersion(List<FunctionInfo> menuItemList, JSONArray functionsJsonArray, int supportType) {
        List<String> idList = new ArrayList<String>();

        for (int i = 0; i < functionsJsonArray.length(); ++i) {
            try {
                JSONObject cmd = functionsJsonArray.getJSONObject(i);
                int commandType = cmd.getInt(KEY_COMMAND_TYPE);
                String id = cmd.getString(KEY_ID);
                if (AppHolder.getServerState().isCommandSupported(commandType)) {
                    if (!idList.contains(id)) {
                        addFunctionItem(menuItemList, supportType, cmd);
                        idList.add(id);
                    }
                }
            } catch (JSONException e) {
                Logger.error(TAG, "onHandleFunctionForHighVersion", e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Every well-formed entry is taken without a support check, and the first occurrence of each
     * id wins.
     */
    private static void parseFunctionsLowVersion(List<FunctionInfo> menuItemList, JSONArray functionsJsonArray, int supportType) {
        List<String> idList = new ArrayList<String>();
        for (int i = 0; i < functionsJsonArray.length(); ++i) {
            try {
                JSONObject cmd = functionsJsonArray.getJSONObject(i);
                String id = cmd.getString(KEY_ID);
                if (!idList.contains(id)) {
                    addFunctionItem(menuItemList, supportType, cmd);
                    idList.add(id);
                }
            } catch (JSONException e) {
                Logger.error(TAG, "onHandleFunctionForLowVersion", e);
                e.printStackTrace();
            }
        }
    }
}
