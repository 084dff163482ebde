/*
 * Sends one statistics event, client_config_report, carrying the mode and the server as text.
 */
package report;

import com.renvivex.swstclient.module.base.util.StatisticsUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports which function mode was used with which receiver.
 */
public final class ConfigReporter {
    private ConfigReporter() {
    }

    public static void report(int mode, Object serverInfo) {
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("mode", mode);
        // String.valueOf turns a null serverInfo into the text "null" instead of failing.
        attributes.put("server", String.valueOf(serverInfo));
        StatisticsUtil.onEvent("client_config_report", attributes);
    }
}
