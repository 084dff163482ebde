// Stand-in for the panel's platform service (a device part): the Service that answers OpenSDK.ACTION_PLATFORM_SERVICE; runs the commands OpenSDK sends, keeps what is set, answers what is asked and runs shell commands.
package com.renvivex.sdk.platform;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlatformService extends Service {
    private static final int MAX_POWER_TASKS = 16;
    private static final Pattern GET_SET = Pattern.compile("(get|set|is|has)(.+?)(enabled|enable)?");
    private static final Map<String, JSONObject> settings = new HashMap<>();
    private static final TreeMap<Integer, Object> tasks = new TreeMap<>();
    private static final Set<String> installed = new HashSet<>();
    private static final Binder BINDER = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            reply.writeString(handle(data.readString()));
            return true;
        }
    };

    static {
        settings.put("androidversion/", result("result", Build.VERSION.RELEASE));
        settings.put("boardtype/", result("result", Build.BOARD));
        settings.put("productversion/", result("result", Build.DISPLAY));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return BINDER;
    }

    static synchronized String handle(String request) {
        JSONObject reply = new JSONObject();
        try {
            JSONObject command = JSON.parseObject(request);
            JSONObject params = command.getJSONObject("params");
            reply.put("paramsJson", execute(command.getString("name"), command.getString("key"), params).toJSONString());
            reply.put("status", "SUCCESS");
        } catch (Exception e) {
            reply.put("status", "FAILED");
        }
        return reply.toJSONString();
    }

    private static JSONObject execute(String name, String key, JSONObject params) throws Exception {
        switch (name) {
            case "ExecShellCommand":
            case "ExecShellCommandAsUser":
                Process process = new ProcessBuilder("sh", "-c", params.getString("command")).redirectErrorStream(true).start();
                String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                JSONObject shell = result("result", process.waitFor());
                shell.put("message", output);
                return result("shellResult", shell);
            case "PowerControlTask":
                if (key != null) {
                    return result("result", tasks.replace(Integer.valueOf(key), params.get("task")) != null);
                }
                if (tasks.size() >= MAX_POWER_TASKS) {
                    return result("result", -1);
                }
                int id = tasks.isEmpty() ? 1 : tasks.lastKey() + 1;
                tasks.put(id, params.get("task"));
                return result("result", id);
            case "GetPowerControlTask":
                return result("task", tasks.get(Integer.valueOf(key)));
            case "RemovePowerControlTask":
                if (key == null) {
                    tasks.clear();
                    return result("result", true);
                }
                return result("result", tasks.remove(Integer.valueOf(key)) != null);
            case "GetAddedTaskIDs":
                return result("result", tasks.keySet());
            case "GetMaxSupportedPowerControlTaskNumber":
                return result("result", MAX_POWER_TASKS);
            case "InstallAPK":
                String apk = params.getString("path");
                boolean found = new File(apk).isFile();
                if (found) {
                    installed.add(apk);
                }
                return result("result", found);
            case "UninstallAPK":
                return result("result", installed.remove(params.getString("path")));
            case "PostVideoRecorderAction":
                return "GET_VR_IP".equals(key) ? settings.getOrDefault("videorecorderip/", new JSONObject()) : new JSONObject();
        }
        if (name.startsWith("Upgrade")) {
            String path = params.getString("path");
            return result("upgradeResult", path != null && new File(path).isFile() ? "SUCCESS" : "FAILED");
        }
        Matcher matcher = GET_SET.matcher(name.replace("_", "").toLowerCase(Locale.ROOT));
        if (!matcher.matches()) {
            // An action the stand-in cannot carry out: it reports nothing.
            return new JSONObject();
        }
        String setting = matcher.group(2) + "/" + (key == null ? "" : key);
        if (matcher.group(1).equals("set")) {
            settings.put(setting, params);
            return result("result", true);
        }
        return settings.getOrDefault(setting, new JSONObject());
    }

    private static JSONObject result(String field, Object value) {
        JSONObject json = new JSONObject();
        json.put(field, value);
        return json;
    }
}
