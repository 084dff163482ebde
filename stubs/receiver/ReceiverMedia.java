// Stands in for the receiver's media player: pulls what the app serves over HTTP and shows photos.
package receiver;

import com.renvivex.obvara.protocol.BaseResponse;
import com.renvivex.obvara.protocol.LcxServerResponse;
import com.renvivex.obvara.protocol.Message;
import com.renvivex.obvara.protocol.PhotoPlay;
import com.renvivex.obvara.protocol.PhotoUploadResult;
import com.renvivex.obvara.protocol.PhotoView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.zip.CRC32;

import io.netty.channel.ChannelHandlerContext;
import relay.RelayServer;

/**
 * Photos (type 2): 2/1 is answered 2/101, the announced URL is pulled, and 2/102 tells the result;
 * 2/2 stops showing; 2/15 is answered 2/115 with the relay address, and a registered relay client is pulled
 * through. pull(url) serves any media announcement.
 */
public class ReceiverMedia {
    public static final java.util.List<Long> PULLED = new java.util.concurrent.CopyOnWriteArrayList<>();
    private static volatile ChannelHandlerContext photoClient;
    private static volatile Message photoRequest;

    /**
     * Returns the number of bytes that arrived, or -1 when the pull failed.
     */
    public static long pull(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new java.net.URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            CRC32 crc = new CRC32();
            long count = 0;
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[16384];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    crc.update(buffer, 0, n);
                    count += n;
                }
            }
            PULLED.add(count);
            System.out.println("[media] pulled " + url + ": HTTP " + connection.getResponseCode() + ", "
                    + connection.getContentType() + ", " + count + " bytes, crc32 " + Long.toHexString(crc.getValue()));
            return count;
        } catch (Exception e) {
            System.out.println("[media] pull " + url + " failed: " + e);
            return -1;
        }
    }

    static void handle(ChannelHandlerContext ctx, Message msg) {
        if (msg.getCommandType() != 2) {
            return;
        }
        int id = msg.getCommandId() & 0xFF;
        if (id == 1) {
            PhotoPlay play = (PhotoPlay) msg;
            photoClient = ctx;
            photoRequest = msg;
            BaseResponse response = new BaseResponse();
            response.setResultType(1);
            send(ctx, msg, 101, response);
            new Thread(() -> {
                String host = ((InetSocketAddress) ctx.channel().remoteAddress()).getHostString();
                long count;
                try {
                    URI uri = new URI("http", null, host, play.getPort(), "/" + play.getUrl(), null, null);
                    RelayServer relay = RelayServer.current;
                    if (relay != null && relay.hasClient()) {
                        count = relay.fetch(uri.getRawPath());
                        PULLED.add(count);
                    } else {
                        count = pull(uri.toASCIIString());
                    }
                } catch (Exception e) {
                    count = -1;
                }
                PhotoUploadResult result = new PhotoUploadResult();
                result.setUrl(play.getUrl());
                result.setResultType(count >= 0 ? 1 : -1);
                send(ctx, msg, 102, result);
            }).start();
        } else if (id == 15) {
            LcxServerResponse relay = new LcxServerResponse();
            relay.setLcxServerIp(ReceiverAv.relayIp);
            relay.setLcxServerPort(ReceiverAv.relayPort);
            send(ctx, msg, 115, relay);
        } else if (id == 2) {
            System.out.println("[media] photo stopped");
            photoClient = null;
        }
    }

    /**
     * The receiver's user zooms (centre as fractions, scale) and rotates (degrees) the shown photo.
     */
    public static void view(double centerX, double centerY, double scale, double rotation) {
        ChannelHandlerContext ctx = photoClient;
        if (ctx == null) {
            System.out.println("[media] no photo shown");
            return;
        }
        PhotoView zoom = new PhotoView();
        zoom.setCenterX(centerX);
        zoom.setCenterY(centerY);
        zoom.setScale(scale);
        send(ctx, photoRequest, 103, zoom);
        PhotoView rotate = new PhotoView();
        rotate.setRotation(rotation);
        send(ctx, photoRequest, 104, rotate);
    }

    private static void send(ChannelHandlerContext ctx, Message request, int id, Message answer) {
        answer.buildBaseMessage((byte) 2, (byte) id, request.getSequence());
        answer.setVersion(request.getVersion());
        answer.setTimestamp(System.currentTimeMillis());
        ctx.writeAndFlush(answer);
        System.out.println("[media] send 2/" + id + " " + answer.getClass().getSimpleName() + " "
                + com.renvivex.obvara.protocol.GsonProvider.INSTANCE.provide().toJson(answer));
    }
}
