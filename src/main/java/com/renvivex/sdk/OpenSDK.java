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
import com.renvivex.sdk.platform.PlatformService;
import com.renvivex.sdk.util.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sdk.ConnectionListener;
import sdk.ServiceConnector;

/**
 * Sends commands to the panel's platform service. connect binds the service when one is installed;
 * until then, and where none is installed, commands go to the platform's in-process endpoint.
 */
public final class OpenSDK implements ServiceConnector {
    private static final String ACTION_PLATFORM_SERVICE = "com.renvivex.sdk.action.PLATFORM_SERVICE";
    private static final String TAG = "OpenSDK";
    private static final OpenSDK INSTANCE = new OpenSDK();

    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, TAG);
        thread.setDaemon(true);
        return thread;
    });
    private Context context;
    private ConnectionListener listener;
    private IBinder service;
    private IBinder local;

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
        ResolveInfo info = this.context.getPackageManager().resolveService(intent, 0);
        if (info != null) {
            intent.setClassName(info.serviceInfo.packageName, info.serviceInfo.name);
            this.context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } else if (listener != null) {
            listener.onConnected();
        }
    }

    @Override
    public void setListener(ConnectionListener connectionListener) {
        listener = connectionListener;
    }

    @Override
    public void disconnect() {
        if (service != null) {
            context.unbindService(connection);
            connection.onServiceDisconnected(null);
        }
    }

    @Override
    public boolean isConnected() {
        return binder().isBinderAlive();
    }

    private synchronized IBinder binder() {
        if (service != null) {
            return service;
        }
        if (local == null) {
            local = new PlatformService().onBind(null);
        }
        return local;
    }

    /**
     * Returns the service's reply; a reply that could not be had keeps the FAILED status.
     */
    public SDKResponse sendCommand(SDKCommand command) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeString(command.toJson());
            binder().transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
            return JSON.parseObject(reply.readString(), SDKResponse.class);
        } catch (Exception e) {
            Logger.errorThrowable(TAG, e);
            return new SDKResponse();
        } finally {
            data.recycle();
            reply.recycle();
            command.recycle();
        }
    }

    /**
     * Sends on the SDK's own thread and hands the reply to the callback there.
     */
    public void sendCommandAsync(SDKCommand command, ResponseCallback callback) {
        executor.execute(() -> callback.onCall(sendCommand(command)));
    }
}
