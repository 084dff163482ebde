// Stands in for the receiver's remote-desktop side: answers 4/1 and 4/2 with 4/101, streams its screen on the video port, prints touches and marks.
package receiver;

import com.renvivex.obvara.protocol.Message;
import com.renvivex.obvara.protocol.remotedesktop.CastStartRequest;
import com.renvivex.obvara.protocol.remotedesktop.MarkModeMessage;
import com.renvivex.obvara.protocol.remotedesktop.RemoteDesktopResponse;
import com.renvivex.obvara.protocol.remotedesktop.RemoteTouchMessage;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import io.netty.channel.ChannelHandlerContext;

/**
 * The video stream is length-framed: payload length (4 bytes), timestamp in ms (4 bytes), payload
 * (H.264 Annex-B: SPS, PPS, then an IDR and P frames). The frames are test data: real NAL headers
 * around a filler body. The result type of 4/101 can be set to play a refusal.
 */
public class ReceiverDesktop {
    public static final int SCREEN_WIDTH = 1920;
    public static final int SCREEN_HEIGHT = 1080;
    public static final int FRAMES = 5;
    public static volatile int resultType = 1;
    /** What arrived, one line per touch (action x,y) and mark (mode color), for checks. */
    public static final List<String> received = new CopyOnWriteArrayList<>();

    private static ServerSocket video;
    private static final Map<Integer, Socket> clients = new ConcurrentHashMap<>();

    /**
     * Handles one type 4 message; answers go back on ctx.
     */
    static void onMessage(ChannelHandlerContext ctx, Message msg) {
        switch (msg.getCommandId()) {
            case 1:
                RemoteDesktopResponse response = new RemoteDesktopResponse();
                response.setResultType(resultType);
                if (resultType == 1) {
                    response.setVideoPort(openVideoPort());
                    response.setScreenWidth(SCREEN_WIDTH);
                    response.setScreenHeight(SCREEN_HEIGHT);
                }
                response.buildBaseMessage((byte) 4, (byte) 101, msg.getSequence());
                response.setVersion(msg.getVersion());
                ctx.writeAndFlush(response);
                System.out.println("[desktop] send 4/101 result " + resultType + ", video port " + response.getVideoPort()
                        + ", screen " + response.getScreenWidth() + "x" + response.getScreenHeight());
                break;
            case 2:
                CastStartRequest start = (CastStartRequest) msg;
                Socket socket = clients.get(start.getPort());
                if (socket == null) {
                    System.out.println("[desktop] cast start for " + start.getClientIp() + ":" + start.getPort() + ": no such video connection");
                } else {
                    new Thread(() -> stream(socket), "desktop-stream").start();
                }
                break;
            case 3:
                System.out.println("[desktop] cast stopped");
                break;
            case 4:
                RemoteTouchMessage touch = (RemoteTouchMessage) msg;
                record("touch action " + touch.getAction() + " pointer " + touch.getPointerId() + " at " + touch.getX() + "," + touch.getY()
                        + " of " + SCREEN_WIDTH + "x" + SCREEN_HEIGHT);
                break;
            case 6:
                MarkModeMessage mark = (MarkModeMessage) msg;
                record("mark mode " + mark.getMode() + " color " + String.format("#%08X", mark.getPenColor()));
                break;
        }
    }

    private static void record(String line) {
        received.add(line);
        System.out.println("[desktop] got " + line);
    }

    private static synchronized int openVideoPort() {
        if (video == null) {
            try {
                video = new ServerSocket(0, 4, InetAddress.getLoopbackAddress());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            Thread accept = new Thread(() -> {
                while (true) {
                    try {
                        Socket s = video.accept();
                        clients.put(s.getPort(), s);
                        System.out.println("[desktop] video connection from " + s.getRemoteSocketAddress());
                    } catch (IOException e) {
                        return;
                    }
                }
            }, "desktop-accept");
            accept.setDaemon(true);
            accept.start();
        }
        return video.getLocalPort();
    }

    private static void stream(Socket socket) {
        try {
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            long bytes = 0;
            int count = 0;
            for (byte[] nal : frames()) {
                out.writeInt(nal.length);
                out.writeInt(count * 40);
                out.write(nal);
                out.flush();
                bytes += 8 + nal.length;
                count++;
                System.out.println("[desktop] video packet #" + count + " NAL type " + (nal[4] & 0x1f) + ", " + nal.length + " bytes");
            }
            System.out.println("[desktop] streamed " + count + " packets, " + bytes + " bytes to " + socket.getRemoteSocketAddress());
        } catch (IOException e) {
            System.out.println("[desktop] stream ended: " + e.getMessage());
        }
    }

    /**
     * SPS, PPS, one IDR frame and P frames, each with a 4-byte start code.
     */
    static byte[][] frames() {
        byte[][] frames = new byte[FRAMES + 2][];
        frames[0] = nal(0x67, 16);
        frames[1] = nal(0x68, 4);
        for (int i = 0; i < FRAMES; i++) {
            frames[i + 2] = nal(i == 0 ? 0x65 : 0x41, i == 0 ? 4096 : 512);
        }
        return frames;
    }

    private static byte[] nal(int header, int size) {
        byte[] nal = new byte[5 + size];
        nal[3] = 1;
        nal[4] = (byte) header;
        for (int i = 5; i < nal.length; i++) {
            nal[i] = (byte) (i * 31);
        }
        return nal;
    }
}
