/*
 * Writes the raw bytes of a TCP stream into a content Uri or a file path and reports success once
 * exactly the expected byte count has arrived. The constructor opens the output. If that fails,
 * output stays null, channelActive closes the channel, and channelInactive reports the shortfall
 * as a failure. channelRead copies each buffer, adds its size to the running count and writes it.
 * When the count reaches the total, it notifies success and then flushes and closes the stream.
 */
package com.renvivex.swstclient.module.network;

import android.net.Uri;
import android.util.Log;

import com.renvivex.log.loglib.Logger;
import com.renvivex.swstclient.module.base.util.DeviceUtils;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.util.ReferenceCountUtil;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import app.AppHolder;
import transfer.TransferCallback;

public class FileClientHandler extends ChannelInboundHandlerAdapter {

    private static final String TAG = "FileClientHandler";

    private List<TransferCallback> callbacks;
    private Object target;

    private long received;
    private long expectTotal;

    /**
     * Null when the target could not be opened; every read and close checks it first.
     */
    OutputStream output;

    FileClientHandler(Object target, long total) {
        this.target = target;
        this.expectTotal = total;
        this.callbacks = new ArrayList<>(1);
        // A Uri is opened through the application's content resolver; any other target is cast to
        // String and opened as a file.
        if (this.target instanceof Uri) {
            Uri uri = (Uri) target;
            try {
                output = AppHolder.getInstance().getContext().getContentResolver().openOutputStream(uri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            String path = (String) target;
            Logger.info(TAG, "path: " + path);
            // DeviceUtils.createFile runs before the stream is opened on that path.
            DeviceUtils.createFile(path);
            try {
                output = new FileOutputStream(path);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    void addCallback(TransferCallback cb) {
        callbacks.add(cb);
    }

    private void notifyError(Exception e) {
        for (TransferCallback cb : callbacks) {
            if (cb != null) {
                cb.onFailure(e);
            }
        }
    }

    private void notifySuccess(Object obj) {
        for (TransferCallback cb : callbacks) {
            if (cb != null) {
                cb.onSuccess(obj);
            }
        }
    }

    @Override
    public void channelActive(final ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
        Logger.info("MARK_SHARE", "channel active: " + ctx.channel().remoteAddress());
        if (output == null) {
            // The target could not be opened: closing reports the failure in channelInactive.
            ctx.close();
        }
    }

    @Override
    public void channelInactive(final ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        Logger.info("MARK_SHARE", "channel inactive: " + ctx.channel().remoteAddress());
        // Any count other than the expected one fails, e.g. a stream that ends after 900 of 1000
        // bytes reports "received 900 of 1000 bytes".
        if (received != expectTotal) {
            notifyError(new IOException("received " + received + " of " + expectTotal + " bytes"));
        }
        if (output != null) {
            output.close();
        }
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        if ((msg instanceof ByteBuf) && output != null) {
            ByteBuf byteBuf = (ByteBuf) msg;
            try {
                int index = byteBuf.readerIndex();
                // getBytes with an explicit index copies the readable bytes without moving the
                // reader index; the buffer is released below either way.
                int capacity = byteBuf.readableBytes();
                byte[] dst = new byte[capacity];
                byteBuf.getBytes(index, dst);
                received += capacity;
                output.write(dst);
                // Exact equality is required, e.g. reads of 600 and 600 bytes against 1000
                // expected never trigger success, and channelInactive reports 1200 of 1000.
                if (received == expectTotal) {
                    // Callbacks run before flush and close, while the stream is still open.
                    notifySuccess(target);
                    output.flush();
                    output.close();
                }
            } catch (IOException e) {
                Logger.error(TAG, "catch exception when write file");
                notifyError(e);
            }
        }
        // The message is released on every path, including non-ByteBuf messages, since this
        // handler consumes it and does not pass it on.
        ReferenceCountUtil.release(msg);
    }

    @Override
    public void exceptionCaught(final ChannelHandlerContext ctx, final Throwable cause) throws Exception {
        super.exceptionCaught(ctx, cause);
        Logger.error(TAG, "exceptionCaught: " + Log.getStackTraceString(cause));
    }
}
