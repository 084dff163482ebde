// Stand-in for BGAQRCode's core.BGAQRCodeUtil: its debug log.
package cn.bingoogolapple.qrcode.core;

import android.util.Log;

public class BGAQRCodeUtil {
    public static void d(String msg) {
        // This always logs, where BGAQRCode logs only when its debug switch is on.
        Log.d("BGAQRCode", msg);
    }
}
