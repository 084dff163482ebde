// Stands in for the receiver's media player (command type 3): pulls the file the app serves and reports playback.
package receiver;

import com.renvivex.obvara.protocol.AvFailure;
import com.renvivex.obvara.protocol.AvPlayTime;
import com.renvivex.obvara.protocol.AvProgress;
import com.renvivex.obvara.protocol.AvTransmission;
import com.renvivex.obvara.protocol.AvVolume;
import com.renvivex.obvara.protocol.BaseResponse;
import com.renvivex.obvara.protocol.LcxServerResponse;
import com.renvivex.obvara.protocol.Message;

import java.net.InetSocketAddress;
import java.util.concurrent.LinkedBlockingQueue;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;

/**
 * On 3/1 it answers 3/101 (resultType = transmissionResult: 0 or an error code such as -100), then
 * pulls http://<app>:port/url with ReceiverMedia.pull (which prints size and checksum), answering
 * 3/112 (playing) or 3/110 (failed). Play and seek get 3/102 and 3/105; 3/15 gets the relay address
 * 3/115. Every AV message is queued in RECEIVED, every pull result (bytes, -1 failed) in PULLED;
 * state(id) sends 109 finished, 111 paused or 112 playing, playTime(ms) 3/108.
 */
public class ReceiverAv {
    public static final int TYPE = 3;
    public static final LinkedBlockingQueue<Message> RECEIVED = new LinkedBlockingQueue<>();
    public static final LinkedBlockingQueue<Long> PULLED = new LinkedBlockingQueue<>();
    public static volatile int transmissionResult;
    public static volatile String relayIp = "127.0.0.1";
    public static volatile int relayPort = 11315;
    private static volatile Channel session;

    static void handle(ChannelHandlerContext ctx, Message msg) {
        RECEIVED.add(msg);
        session = ctx.channel();
        String line;
        switch (msg.getCommandId()) {
            case 1:
                AvTransmission t = (AvTransmission) msg;
                line = "transmission " + (t.getType() == 1 ? "video " : "audio ") + t.getName() + " " + t.getWidth()
                        + "x" + t.getHeight() + " at port " + t.getPort() + " url " + t.getUrl();
                respond(101, msg, transmissionResult);
                if (transmissionResult >= 0) {
                    String host = ((InetSocketAddress) ctx.channel().remoteAddress()).getHostString();
                    String url = "http://" + host + ":" + t.getPort() + (t.getUrl().startsWith("/") ? "" : "/") + t.getUrl();
                    new Thread(() -> pull(url, t.getUrl()), "av-pull").start();
                }
                break;
            case 2:
                line = "play";
                respond(102, msg, 0);
                break;
            case 3:
                line = "pause";
                break;
            case 4:
                line = "volume " + (((AvVolume) msg).getVolume() > 0 ? "+" : "") + ((AvVolume) msg).getVolume();
                break;
            case 5:
                line = "seek to " + Math.round(((AvProgress) msg).getProgress() * 100) + "%";
                respond(105, msg, 0);
                break;
            case 6:
                line = "exit";
                break;
            case 7:
                line = "change url";
                break;
            case 15:
                line = "relay address request";
                LcxServerResponse relay = new LcxServerResponse();
                relay.setLcxServerIp(relayIp);
                relay.setLcxServerPort(relayPort);
                send(relay, 115, msg.getSequence());
                break;
            default:
                line = "unknown av message " + msg.getCommandId();
        }
        System.out.println("[av] 3/" + msg.getCommandId() + " " + line);
    }

    private static void pull(String url, String asSent) {
        long count = ReceiverMedia.pull(url);
        PULLED.add(count);
        if (count >= 0) {
            state(112);
        } else {
            AvFailure failure = new AvFailure();
            failure.setUrl(asSent);
            send(failure, 110, 0);
        }
    }

    private static void respond(int id, Message request, int result) {
        BaseResponse response = new BaseResponse();
        response.setResultType(result);
        send(response, id, request.getSequence());
    }

    /**
     * 109 playback finished, 111 paused, 112 playing.
     */
    public static void state(int id) {
        send(new Message(), id, 0);
    }

    public static void playTime(int positionMs) {
        AvPlayTime time = new AvPlayTime();
        time.setPosition(positionMs);
        send(time, 108, 0);
    }

    private static void send(Message message, int id, int sequence) {
        Channel channel = session;
        if (channel == null) {
            return;
        }
        message.buildBaseMessage((byte) TYPE, (byte) id, sequence);
        message.setVersion((byte) 71);
        message.setTimestamp(System.currentTimeMillis());
        channel.writeAndFlush(message);
        System.out.println("[av] send 3/" + id + " " + message.getClass().getSimpleName()
                + (message instanceof BaseResponse ? " result " + ((BaseResponse) message).getResultType() : ""));
    }
}
