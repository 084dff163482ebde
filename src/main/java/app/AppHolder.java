/*
 * Gives the app's modules one place to reach shared services. The static accessors resolve each
 * interface through ARouter via service(), or return the logic singletons. The instance methods,
 * reached through getInstance(), wrap the context, configuration and connection lookups. Nothing
 * is cached here; every call asks ARouter or the singletons again.
 */
package app;

import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.ViewModelStoreOwner;

import com.alibaba.android.arouter.launcher.ARouter;
import com.renvivex.log.loglib.Logger;
import com.renvivex.swstclient.AppConfig;
import com.renvivex.swstclient.ShareApplication;
import com.renvivex.swstclient.module.base.api.IApp;
import com.renvivex.swstclient.module.base.api.IMessageHelper;
import com.renvivex.swstclient.module.base.api.INotificationManager;
import com.renvivex.swstclient.module.base.api.ISocketHelper;
import com.renvivex.swstclient.module.base.api.IViewHelper;
import com.renvivex.swstclient.module.base.api.connectmode.IConnectModeManager;
import com.renvivex.swstclient.module.base.api.http.IHttpFactory;
import com.renvivex.swstclient.module.base.api.network.INetService;

import appcore.ModuleConfig;
import obvara.connection.ObvaRaConnection;

/**
 * The app's service locator. The services are ARouter providers: each accessor looks its service
 * up by interface, and ARouter creates and initialises it once.
 */
public final class AppHolder {
    private static final String TAG = "AppHolder";
    /**
     * Created eagerly with the class, so getInstance() never returns null.
     */
    private static final AppHolder INSTANCE = new AppHolder();

    private AppHolder() {
    }

    public static AppHolder getInstance() {
        return INSTANCE;
    }

    /**
     * Unlike the other accessors, this makes a new helper on every call.
     */
    public static com.renvivex.swstclient.module.settings.LocalVersionHelper getLocalVersionHelper() {
        return new com.renvivex.swstclient.module.settings.LocalVersionHelper();
    }

    public static com.renvivex.swstclient.logic.DeviceManager getDeviceManager() {
        return com.renvivex.swstclient.logic.DeviceManager.getInstance();
    }

    public static com.renvivex.swstclient.logic.ServerState getServerState() {
        return com.renvivex.swstclient.logic.ServerState.getInstance();
    }

    /**
     * The one generic lookup behind all the interface accessors; the class passed in is the key
     * ARouter resolves.
     */
    private static <T> T service(Class<T> type) {
        return ARouter.getInstance().navigation(type);
    }

    public static IApp getApp() {
        return service(IApp.class);
    }

    public static INotificationManager getNotifier() {
        return service(INotificationManager.class);
    }

    public static IViewHelper getViewHelper() {
        return service(IViewHelper.class);
    }

    public static IConnectModeManager getConnectModeManager() {
        return service(IConnectModeManager.class);
    }

    public static IMessageHelper getMessageHelper() {
        return service(IMessageHelper.class);
    }

    public static INetService getNetworkService() {
        return service(INetService.class);
    }

    public static ISocketHelper getDataSender() {
        return service(ISocketHelper.class);
    }

    public static IHttpFactory getHttpServerFactory() {
        return service(IHttpFactory.class);
    }

    public static com.renvivex.swstclient.module.document.helper.IDocumentOpener getDocumentOpener() {
        return service(com.renvivex.swstclient.module.document.helper.IDocumentOpener.class);
    }

    /**
     * Asked of the network service on every call, so it returns whatever control connection that
     * service holds at the time.
     */
    public ObvaRaConnection getConnection() {
        return getNetworkService().getControlConnection();
    }

    /**
     * The application context; null until ShareApplication.onCreate has stored it.
     */
    public Context getContext() {
        return ShareApplication.getAppContext();
    }

    public ModuleConfig getConfig() {
        return AppConfig.getInstance();
    }

    /**
     * getAppInfo and getViewModelStoreOwner both resolve IApp again and delegate to it.
     */
    public IApp.AppInfo getAppInfo() {
        return getApp().getAppInfo();
    }

    public ViewModelStoreOwner getViewModelStoreOwner() {
        return getApp().getViewModelStoreOwner();
    }

    /**
     * The app is running: its main screen is alive, so a quick share is handed to it over the EventBus.
     */
    public boolean isActivated() {
        return AppConfig.getInstance().isMainActivityAlive();
    }

    /**
     * Only logs the target component; the intent is not started here.
     */
    public void onStartActivity(Intent intent) {
        Logger.info(TAG, "start activity: " + intent.getComponent());
    }

    /**
     * Passes the id straight to the notification service from getNotifier().
     */
    public void cancelNotification(int id) {
        getNotifier().cancelById(id);
    }
}
