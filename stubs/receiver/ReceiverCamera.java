// Stands in for the receiver's camera side (command type 7): answers the start request, takes the video stream and prints every frame.
package receiver;

import com.renvivex.obvara.protocol.CameraClarity;
import com.renvivex.obvara.protocol.CameraStartRequest;
import com.renvivex.obvara.protocol.CameraStartResponse;
import com.renvivex.obvara.protocol.Message;
import com.renvivex.obvara.protocol.screen.EncodeParamsMessage;
import com.renvivex.obvara.protocol.screen.StreamValueMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;

/**
 * 7/1 is answered with 7/101 (startResult; on 1 a video port); 7/2 exit and 7/3 clarity are
 * printed. The video stream is read by ReceiverStream.open, one line per frame with its size. The
 * static methods send the receiver's requests (7/5, 7/10, 7/12, 7/106).
 */
public class ReceiverCamera {
    public static final int TYPE = 7;
    public static volatile int startResult = 1;
    public static final LinkedBlockingQueue<Message> RECEIVED = new LinkedBlockingQueue<>();
    /** "camera 1234" per frame, for checks. */
    public static final List<String> FRAMES = new CopyOnWriteArrayList<>();
    private static volatile Channel session;

    static void handle(ChannelHandlerContext ctx, Message msg) {
        session = ctx.channel();
        RECEIVED.add(msg);
        switch (msg.getCommandId()) {
            case 1:
                CameraStartRequest request = (CameraStartRequest) msg;
                CameraStartResponse response = new CameraStartResponse();
                response.setResultType(startResult);
                if (startResult == 1) {
                    response.setVideoPort(ReceiverStream.open("camera video", "camera", FRAMES));
                } else {
                    response.setFailReason("camera refused by the stand-in");
                }
                send(response, 101, msg.getSequence());
                System.out.println("[camera] start " + request.getWidth() + "x" + request.getHeight() + " clarity "
                        + request.getClarity() + " -> 7/101 result " + startResult + ", video port " + response.getVideoPort());
                break;
            case 2:
                System.out.println("[camera] 7/2 the phone stopped the camera");
                break;
            case 3:
                int clarity = ((CameraClarity) msg).getClarity();
                System.out.println("[camera] 7/3 clarity " + clarity + (clarity == 289 ? " (HD)" : clarity == 290 ? " (Smooth)" : ""));
                break;
            default:
                System.out.println("[camera] unhandled 7/" + msg.getCommandId());
        }
    }

    public static void resolution(int width, int height) {
        EncodeParamsMessage params = new EncodeParamsMessage();
        params.setWidth(width);
        params.setHeight(height);
        params.setResolutionChanged(true);
        request(5, params);
    }

    public static void keyFrame() {
        request(10, new Message());
    }

    /** 1 exit now, 2 another sender took the screen, other: failure. */
    public static void exit(int reason) {
        StreamValueMessage message = new StreamValueMessage();
        message.setValue(reason);
        request(12, message);
    }

    public static void close() {
        request(106, new Message());
    }

    private static void request(int id, Message message) {
        send(message, id, 0);
        System.out.println("[camera] send 7/" + id + " " + message.getClass().getSimpleName());
    }

    private static void send(Message message, int id, int sequence) {
        message.buildBaseMessage((byte) TYPE, (byte) id, sequence);
        message.setVersion((byte) 71);
        message.setTimestamp(System.currentTimeMillis());
        session.writeAndFlush(message);
    }
}
