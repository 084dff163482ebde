package com.renvivex.swstclient.module.base.component.params;

public class ServerParams {
    private final int port;
    private final int width;
    private final int height;

    public ServerParams(int port, int width, int height) {
        this.port = port;
        this.width = width;
        this.height = height;
    }

    public int getPort() {
        return port;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
