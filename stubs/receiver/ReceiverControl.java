// Stands in for the receiver's remote-control service (command type 6): answers the start request and prints each control message.
package receiver;

import com.renvivex.obvara.protocol.BaseResponse;
import com.renvivex.obvara.protocol.CloseBaseResponse;
import com.renvivex.obvara.protocol.Message;
import com.renvivex.obvara.protocol.controller.ControlStartRequest;
import com.renvivex.obvara.protocol.controller.KeyMessage;
import com.renvivex.obvara.protocol.controller.MouseKeyMessage;
import com.renvivex.obvara.protocol.controller.MouseMoveMessage;
import com.renvivex.obvara.protocol.controller.MouseScrollMessage;

import java.util.concurrent.LinkedBlockingQueue;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;

/**
 * Answers 6/1 with 6/101 carrying startResult (1 = granted), keeps the session's pointer position
 * and prints one line per control message. Every control message it gets is also queued in
 * RECEIVED; exit(reason) sends the receiver's 6/103.
 */
public class ReceiverControl {
    public static final int TYPE = 6;
    private static final String[] KEYS = {"", "left", "right"};
    private static final String[] KEY_ACTIONS = {"down", "up", "click"};
    public static final LinkedBlockingQueue<Message> RECEIVED = new LinkedBlockingQueue<>();
    public static volatile int startResult = 1;
    private static volatile Channel session;
    private static float pointerX;
    private static float pointerY;

    static void handle(ChannelHandlerContext ctx, Message msg) {
        RECEIVED.add(msg);
        String line;
        switch (msg.getCommandId()) {
            case 1:
                session = ctx.channel();
                line = "start request, mode " + ((ControlStartRequest) msg).getMode();
                BaseResponse response = new BaseResponse();
                response.setResultType(startResult);
                send(response, 101, msg.getSequence());
                line += " -> result " + startResult;
                break;
            case 2:
                line = "stop request";
                session = null;
                break;
            case 3:
                MouseMoveMessage move = (MouseMoveMessage) msg;
                pointerX += move.getWidth() == 0 ? move.getOffsetX() : move.getOffsetX() / move.getWidth();
                pointerY += move.getHeight() == 0 ? move.getOffsetY() : move.getOffsetY() / move.getHeight();
                line = "mouse move (" + move.getOffsetX() + ", " + move.getOffsetY() + ") of " + move.getWidth() + "x"
                        + move.getHeight() + ", pointer now (" + pointerX + ", " + pointerY + ")";
                break;
            case 4:
                MouseKeyMessage key = (MouseKeyMessage) msg;
                line = "mouse " + KEYS[key.getKey()] + " " + KEY_ACTIONS[key.getAction()];
                break;
            case 5:
                MouseScrollMessage scroll = (MouseScrollMessage) msg;
                line = "mouse scroll " + scroll.getDistance() + " on " + scroll.getWidth() + "x" + scroll.getHeight();
                break;
            case 6:
            case 7:
            case 8:
                line = new String[]{"direction", "volume", "function"}[msg.getCommandId() - 6] + " "
                        + ((KeyMessage) msg).getCode();
                break;
            default:
                line = "unknown control message " + msg.getCommandId();
        }
        System.out.println("[control] 6/" + msg.getCommandId() + " " + line);
    }

    /**
     * The receiver ends control, e.g. reason 2: the master device took over.
     */
    public static void exit(int reason) {
        CloseBaseResponse close = new CloseBaseResponse();
        close.setType(reason);
        send(close, 103, 0);
        System.out.println("[control] 6/103 server exit, reason " + reason);
    }

    private static void send(Message answer, int id, int sequence) {
        answer.buildBaseMessage((byte) TYPE, (byte) id, sequence);
        answer.setVersion((byte) 71);
        answer.setTimestamp(System.currentTimeMillis());
        session.writeAndFlush(answer);
    }
}
