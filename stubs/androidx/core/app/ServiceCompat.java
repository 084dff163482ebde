// Stand-in for androidx.core:core (Google Maven only): foreground start with a service type, done by the framework Service.
package androidx.core.app;

import android.app.Notification;
import android.app.Service;

public final class ServiceCompat {
    private ServiceCompat() {
    }

    /**
     * Always passes the type; the library drops it below API 29.
     */
    public static void startForeground(Service service, int id, Notification notification, int foregroundServiceType) {
        service.startForeground(id, notification, foregroundServiceType);
    }
}
