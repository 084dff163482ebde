// Stands in for the receiver's mirroring side (command type 5): answers the start request, takes the video and audio streams and prints every frame.
package receiver;

import com.renvivex.obvara.protocol.Message;
import com.renvivex.obvara.protocol.screen.EncodeParamsMessage;
import com.renvivex.obvara.protocol.screen.MirrorStartRequest;
import com.renvivex.obvara.protocol.screen.MirrorStartResponse;
import com.renvivex.obvara.protocol.screen.MirrorStartStatisticsMessage;
import com.renvivex.obvara.protocol.screen.PreviewRequest;
import com.renvivex.obvara.protocol.screen.StreamValueMessage;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;

/**
 * 5/1 is answered with 5/101 (startResult; on 1 a video port, an audio port when audio capture is
 * offered, and an encode size whose longer side is at most 1280). Each stream frame is payload
 * size (4 bytes), stamp (4 bytes), payload; one line per frame with its size and the running count.
 * The static methods send the receiver's requests (5/4 .. 5/15) on the session.
 */
public class ReceiverStream {
    public static final int TYPE = 5;
    public static volatile int startResult = 1;
    public static final LinkedBlockingQueue<Message> RECEIVED = new LinkedBlockingQueue<>();
    /** "video 1234" / "audio 371" / "preview 800" per frame, for checks. */
    public static final List<String> FRAMES = new CopyOnWriteArrayList<>();
    private static volatile Channel session;

    static void handle(ChannelHandlerContext ctx, Message msg) {
        session = ctx.channel();
        RECEIVED.add(msg);
        switch (msg.getCommandId()) {
            case 1:
                MirrorStartRequest request = (MirrorStartRequest) msg;
                MirrorStartResponse response = new MirrorStartResponse();
                response.setResultType(startResult);
                if (startResult == 1) {
                    int w = request.getScreenWidth() > 0 ? request.getScreenWidth() : 720;
                    int h = request.getScreenHeight() > 0 ? request.getScreenHeight() : 1280;
                    float scale = Math.min(1f, 1280f / Math.max(w, h));
                    response.setWidth((int) (w * scale) & ~1);
                    response.setHeight((int) (h * scale) & ~1);
                    response.setVideoPort(open("mirror video", "video", FRAMES));
                    if (request.getAudioCaptureSupported()) {
                        response.setAudioPort(open("mirror audio", "audio", FRAMES));
                    }
                } else {
                    response.setFailReason("mirroring refused by the stand-in");
                }
                send(response, 101, msg.getSequence());
                System.out.println("[mirror] start code " + request.getStartCode() + ", audio " + request.getAudioCaptureSupported()
                        + ", adts " + request.getAdtsEnabled() + " -> 5/101 result " + startResult + ", video port "
                        + response.getVideoPort() + ", audio port " + response.getAudioPort() + ", size "
                        + response.getWidth() + "x" + response.getHeight());
                break;
            case 2:
                System.out.println("[mirror] 5/2 the phone stopped mirroring");
                break;
            case 3:
                System.out.println("[mirror] 5/3 the phone refused " + (((StreamValueMessage) msg).getValue() == 2 ? "the preview" : "mirroring"));
                break;
            default:
                System.out.println("[mirror] unhandled 5/" + msg.getCommandId());
        }
    }

    /** Accepts one stream on a free loopback port; each frame goes to frames as "name size". */
    static int open(String tag, String name, List<String> frames) {
        try {
            ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
            Thread accept = new Thread(() -> {
                try (ServerSocket s = server; Socket socket = s.accept()) {
                    read(tag, name, frames, new DataInputStream(socket.getInputStream()));
                } catch (IOException e) {
                    System.out.println("[" + tag + "] " + e.getMessage());
                }
            }, "receiver-" + tag);
            accept.setDaemon(true);
            accept.start();
            return server.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void read(String tag, String name, List<String> frames, DataInputStream in) throws IOException {
        int count = 0;
        long bytes = 0;
        System.out.println("[" + tag + "] stream connected");
        try {
            while (true) {
                int size = in.readInt();
                int stamp = in.readInt();
                byte[] payload = new byte[size];
                in.readFully(payload);
                count++;
                bytes += size;
                frames.add(name + " " + size);
                String nal = size > 4 && payload[0] == 0 && payload[1] == 0 && payload[2] == 0 && payload[3] == 1
                        ? ", NAL type " + (payload[4] & 0x1F) : "";
                System.out.println("[" + tag + "] frame #" + count + ": " + size + " bytes, stamp " + stamp + nal
                        + ", " + bytes + " bytes in all");
            }
        } catch (EOFException end) {
            System.out.println("[" + tag + "] stream ended after " + count + " frames, " + bytes + " bytes");
        }
    }

    public static void askScreen() {
        request(4, new Message());
    }

    public static void resolution(int width, int height) {
        request(5, params(width, height, 30, true, true));
    }

    public static void encodeParameters(int width, int height, int frameRate, boolean enabled) {
        request(6, params(width, height, frameRate, enabled, false));
    }

    /** 7 bitrate factor, 8 bitrate bps, 9 drop-frame ms, 12 exit reason. */
    public static void value(int id, float value) {
        StreamValueMessage message = new StreamValueMessage();
        message.setValue(value);
        request(id, message);
    }

    public static void keyFrame() {
        request(10, new Message());
    }

    public static void askPreview(int width, int height) {
        PreviewRequest preview = new PreviewRequest();
        preview.setPort(open("mirror preview", "preview", FRAMES));
        preview.setWidth(width);
        preview.setHeight(height);
        request(13, preview);
    }

    public static void previewExit() {
        request(14, new Message());
    }

    public static void statistics(long receivedStart, long firstInput, long firstRendered) {
        MirrorStartStatisticsMessage stats = new MirrorStartStatisticsMessage();
        stats.setReceiveStartCommandTime(receivedStart);
        stats.setFirstInputCodecTime(firstInput);
        stats.setFirstFrameRenderedTime(firstRendered);
        stats.setServerVersion("3.4.0");
        request(15, stats);
    }

    private static EncodeParamsMessage params(int width, int height, int frameRate, boolean enabled, boolean changed) {
        EncodeParamsMessage params = new EncodeParamsMessage();
        params.setWidth(width);
        params.setHeight(height);
        params.setFrameRate(frameRate);
        params.setEnabled(enabled);
        params.setResolutionChanged(changed);
        return params;
    }

    private static void request(int id, Message message) {
        send(message, id, 0);
        System.out.println("[mirror] send 5/" + id + " " + message.getClass().getSimpleName());
    }

    private static void send(Message message, int id, int sequence) {
        message.buildBaseMessage((byte) TYPE, (byte) id, sequence);
        message.setVersion((byte) 71);
        message.setTimestamp(System.currentTimeMillis());
        session.writeAndFlush(message);
    }
}
