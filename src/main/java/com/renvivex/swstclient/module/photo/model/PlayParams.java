/*
 * Carries one of two kinds of message, chosen by the constructor. The first fills port, uri,
 * rotation and maxScale for showing a photo. The second fills centerX, centerY and scale for a
 * zoom. The fields of the other kind stay at zero or null.
 */
package com.renvivex.swstclient.module.photo.model;

/**
 * A photo to show on the receiver (port, uri, rotation, max scale), or the receiver's zoom (centre
 * as fractions of the photo, and scale).
 */
public class PlayParams {
    private int port;
    private String uri;
    private int rotation;
    private double maxScale;
    private double centerX;
    private double centerY;
    private double scale;

    public PlayParams(int port, String uri, int rotation, double maxScale) {
        this.port = port;
        this.uri = uri;
        this.rotation = rotation;
        this.maxScale = maxScale;
    }

    /**
     * centerX and centerY are fractions of the photo's size, so 0.5, 0.5 is its middle.
     */
    public PlayParams(double centerX, double centerY, double scale) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.scale = scale;
    }

    public int getPort() {
        return port;
    }

    public String getUri() {
        return uri;
    }

    public int getRotation() {
        return rotation;
    }

    public double getMaxScale() {
        return maxScale;
    }

    public double getCenterX() {
        return centerX;
    }

    public double getCenterY() {
        return centerY;
    }

    public double getScale() {
        return scale;
    }
}
