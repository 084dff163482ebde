/*
 * A process-wide singleton that binds to the panel's platform service and forwards each command in
 * one binder call. connect finds and binds the service, the ServiceConnection keeps the binder in
 * service and tells the listener, and sendCommand writes the command's JSON, parses the JSON reply
 * into an SDKResponse and recycles the command. sendCommandAsync runs the same call on one
 * background thread.
 */
package com.renvivex.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Parcel;

import com.alibaba.fastjson.JSON;
import com.renvivex.sdk.internal.command.SDKCommand;
import com.renvivex.sdk.internal.model.ResponseCallback;
import com.renvivex.sdk.internal.model.SDKResponse;
import com.renvivex.sdk.util.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sdk.ConnectionListener;
import sdk.ServiceConnector;

/**
 * Sends commands to the panel's platform service, which connect binds through ACTION_PLATFORM_SERVICE.
 * Until it is bound, and where none is installed, a command gets the FAILED response.
 */
public final class OpenSDK implements ServiceConnector {
    public static final String ACTION_PLATFORM_SERVICE = "com.renvivex.sdk.action.PLATFORM_SERVICE";
    private static final String TAG = "OpenSDK";
    private static final OpenSDK INSTANCE = new OpenSDK();

    /**
     * One daemon thread named OpenSDK: async commands run one at a time in submission order, and
     * the thread does not keep the process alive.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, TAG);
        thread.setDaemon(true);
        return thread;
    });
    private Context context;
    private ConnectionListener listener;
    private IBinder service;

    /**
     * The listener is read when Android calls back, so one set later through setListener is the
     * one told.
     */
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = binder;
            if (listener != null) {
                listener.onConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            if (listener != null) {
                listener.onDisconnected();
            }
        }
    };

    private OpenSDK() {
    }

    public static OpenSDK getInstance() {
        return INSTANCE;
    }

    @Override
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void connect(Context context, ConnectionListener connectionListener) {
        init(context);
        listener = connectionListener;
        Intent intent = new Intent(ACTION_PLATFORM_SERVICE);
        // bindService needs an explicit intent, so the resolved service's package and class are
        // set first. With none installed, nothing is bound and the listener is never called.
        ResolveInfo info = this.context.getPackageManager().resolveService(intent, 0);
        if (info != null) {
            intent.setClassName(info.serviceInfo.packageName, info.serviceInfo.name);
            this.context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } else {
            Logger.warn(TAG, "no platform service is installed");
        }
    }

    @Override
    public void setListener(ConnectionListener connectionListener) {
        listener = connectionListener;
    }

    @Override
    public void disconnect() {
        if (service != null) {
            // unbindService does not call onServiceDisconnected, so it is called here to clear
            // service and tell the listener.
            context.unbindService(connection);
            connection.onServiceDisconnected(null);
        }
    }

    @Override
    public boolean isConnected() {
        // Read once into a local so the null check and isBinderAlive see the same binder even if a
        // callback clears the field.
        IBinder binder = service;
        return binder != null && binder.isBinderAlive();
    }

    /**
     * Returns the service's reply; with no service bound, or a reply that could not be had, the FAILED status.
     */
    public SDKResponse sendCommand(SDKCommand command) {
        // Obtained before the try so the finally block recycles both on every path, the early
        // return included.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            IBinder binder = service;
            if (binder == null) {
                return new SDKResponse();
            }
            data.writeString(command.toJson());
            // Flags 0 make this a synchronous call: the calling thread waits until the service
            // writes its reply string.
            binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
            return JSON.parseObject(reply.readString(), SDKResponse.class);
        } catch (Exception e) {
            Logger.errorThrowable(TAG, e);
            return new SDKResponse();
        } finally {
            data.recycle();
            reply.recycle();
            // Recycled even on failure; a CmdDevice goes back to its pool, so a command must not
            // be used after it is sent.
            command.recycle();
        }
    }

    /**
     * Sends on the SDK's own thread and hands the reply to the callback there.
     */
    public void sendCommandAsync(SDKCommand command, ResponseCallback callback) {
        // The callback runs on the SDK thread, not the caller's, in the order the commands were
        // queued.
        executor.execute(() -> callback.onCall(sendCommand(command)));
    }
}
