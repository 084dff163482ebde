/*
 * Holds one IHttpServer per tag behind a single lock. getServer and addRoute create a server
 * lazily, createServer stops and replaces any existing one, and release stops every server and
 * empties the map. Every method is synchronized, so all threads see one consistent map.
 */
package com.renvivex.swstclient.http;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renvivex.swstclient.module.base.api.http.IHttpFactory;
import com.renvivex.swstclient.module.base.api.http.IHttpServer;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of the local HTTP servers, one per tag (each screen that serves files has its own).
 */
@Route(path = "/http/serverFactory")
public class HttpServerFactory implements IHttpFactory {
    private final Map<String, IHttpServer> servers = new HashMap<>();

    @Override
    public void init(Context context) {
    }

    @Override
    public synchronized IHttpServer createServer(String tag) {
        // Stopping the old server first means a tag never has two live servers.
        stopServer(tag);
        IHttpServer server = new AndroidAsyncHttpServer();
        servers.put(tag, server);
        return server;
    }

    @Override
    public synchronized void addRoute(String tag) {
        // Called only for its effect: creates the tag's server if none exists.
        getServer(tag);
    }

    @Override
    public synchronized void removeRoute(String tag) {
        servers.remove(tag);
    }

    @Override
    public synchronized void release() {
        for (IHttpServer server : servers.values()) {
            server.stopServer();
        }
        servers.clear();
    }

    @Override
    public synchronized IHttpServer getServer(String tag) {
        IHttpServer server = servers.get(tag);
        // createServer runs while the lock is held; Java monitors are reentrant, so this does not
        // block.
        return server != null ? server : createServer(tag);
    }

    @Override
    public synchronized boolean hasServer(String tag) {
        return servers.containsKey(tag);
    }

    @Override
    public synchronized void stopServer(String tag) {
        IHttpServer server = servers.remove(tag);
        if (server != null) {
            server.stopServer();
        }
    }
}
