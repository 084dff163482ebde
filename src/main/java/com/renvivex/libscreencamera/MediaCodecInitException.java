package com.renvivex.libscreencamera;

public class MediaCodecInitException extends Exception {
    public MediaCodecInitException(String message, Throwable cause) {
        super(message, cause);
    }
}
