// Stands in for the receiver's document viewer and its file sending to the phone.
package receiver;

import com.renvivex.obvara.protocol.DocumentTransfer;
import com.renvivex.obvara.protocol.DocumentUpload;
import com.renvivex.obvara.protocol.DocumentUploadResult;
import com.renvivex.obvara.protocol.GsonProvider;
import com.renvivex.obvara.protocol.Message;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import io.netty.channel.ChannelHandlerContext;

/**
 * Documents (type 8): 8/1 is pulled over HTTP and answered 8/101; an offer 8/3 is answered 8/103
 * (upload it) unless a document with that hash was pulled before (then 8/101 at once). sendFile offers
 * a file on a TCP port (8/107) and serves it once; the phone reports what arrived with 8/7. With
 * RECEIVER_SEND_FILE set, that file is sent to the first client after it connects.
 */
public class ReceiverDocument {
    public static final List<Message> RECEIVED = new CopyOnWriteArrayList<>();
    private static final Set<String> shown = ConcurrentHashMap.newKeySet();
    private static volatile ChannelHandlerContext client;

    static void handle(ChannelHandlerContext ctx, Message msg) {
        if (client == null && System.getenv("RECEIVER_SEND_FILE") != null) {
            new Thread(() -> {
                try {
                    Thread.sleep(3000);
                    java.nio.file.Path path = Paths.get(System.getenv("RECEIVER_SEND_FILE"));
                    sendFile(path.getFileName().toString(), Files.readAllBytes(path), Files.size(path));
                } catch (Exception e) {
                    System.out.println("[document] send failed: " + e);
                }
            }).start();
        }
        client = ctx;
        if (msg.getCommandType() != 8) {
            return;
        }
        RECEIVED.add(msg);
        int id = msg.getCommandId() & 0xFF;
        if (id == 1) {
            DocumentUpload upload = (DocumentUpload) msg;
            new Thread(() -> {
                String host = ((InetSocketAddress) ctx.channel().remoteAddress()).getHostString();
                long count;
                try {
                    count = ReceiverMedia.pull(new URI("http", null, host, upload.getPort(), "/" + upload.getPath(), null, null)
                            .toASCIIString());
                } catch (Exception e) {
                    count = -1;
                }
                System.out.println("[document] " + upload.getPath() + ": " + count + " bytes, hash " + upload.getHash());
                if (count >= 0) {
                    shown.add(upload.getHash());
                }
                DocumentUploadResult result = new DocumentUploadResult();
                result.setPath(upload.getPath());
                result.setResultType(count >= 0 ? 1 : -1);
                send(ctx, msg, 101, result);
            }).start();
        } else if (id == 3) {
            DocumentUpload offer = (DocumentUpload) msg;
            System.out.println("[document] offered " + offer.getName() + ", " + offer.getSize() + " bytes, hash " + offer.getHash());
            if (shown.contains(offer.getHash())) {
                DocumentUploadResult result = new DocumentUploadResult();
                result.setPath(offer.getPath());
                result.setResultType(1);
                send(ctx, msg, 101, result);
            } else {
                DocumentUpload ask = new DocumentUpload();
                ask.setPath(offer.getPath());
                ask.setHash(offer.getHash());
                send(ctx, msg, 103, ask);
            }
        } else if (id == 7) {
            DocumentTransfer received = (DocumentTransfer) msg;
            System.out.println("[document] phone received " + received.getName() + ": " + received.getSize()
                    + " bytes, result " + received.getResultType());
        }
    }

    /**
     * Offers data as a file of declaredSize bytes and serves the data to the first connection.
     */
    public static void sendFile(String name, byte[] data, long declaredSize) throws Exception {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        DocumentTransfer offer = new DocumentTransfer();
        offer.setName(name);
        offer.setSize(declaredSize);
        offer.setPort(server.getLocalPort());
        Message request = new Message();
        request.setVersion((byte) 71);
        send(client, request, 107, offer);
        new Thread(() -> {
            try (ServerSocket s = server; Socket socket = s.accept(); OutputStream out = socket.getOutputStream()) {
                out.write(data);
                out.flush();
                System.out.println("[document] sent " + name + ": " + data.length + " bytes to " + socket.getRemoteSocketAddress());
            } catch (Exception e) {
                System.out.println("[document] send " + name + " failed: " + e);
            }
        }).start();
    }

    private static void send(ChannelHandlerContext ctx, Message request, int id, Message answer) {
        answer.buildBaseMessage((byte) 8, (byte) id, request.getSequence());
        answer.setVersion(request.getVersion());
        answer.setTimestamp(System.currentTimeMillis());
        ctx.writeAndFlush(answer);
        System.out.println("[document] send 8/" + id + " " + answer.getClass().getSimpleName() + " "
                + GsonProvider.INSTANCE.provide().toJson(answer));
    }
}
