/*
 * Covers two network pieces: the control connection's handshake and heartbeat against a local
 * Receiver, and FileClientHandler's handling of chunks and failures on a Netty EmbeddedChannel.
 * The first test observes every ActionEvent on the event bus and reads incoming messages in order,
 * waiting long enough for a heartbeat to come due. The second needs no network: it feeds a buffer
 * into the handler, then checks that the buffer is released, the stream closed and the failure
 * callback called.
 */
package com.renvivex.swstclient.module.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.renvivex.obvara.protocol.Message;
import com.renvivex.obvara.protocol.connect.BaseGranted;
import com.renvivex.obvara.protocol.connect.ConnectRequest;
import com.renvivex.obvara.protocol.connect.ConnectResponse;
import com.renvivex.swstclient.initializer.ARouterInitializer;
import com.renvivex.swstclient.module.base.component.EventBus;
import com.renvivex.swstclient.module.base.component.action.ActionEvent;
import com.renvivex.swstclient.module.network.util.MessageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.AppHolder;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;
import io.reactivex.disposables.Disposable;
import obvara.connection.ObvaRaConnection;
import receiver.Receiver;
import transfer.TransferCallback;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ControlConnectionTest {

    /**
     * Waits up to twice the heartbeat interval, because the heartbeat answer only comes after a
     * quiet interval, and requires the event to be a received-message action.
     */
    private static Message received(LinkedBlockingQueue<ActionEvent> events) throws InterruptedException {
        ActionEvent event = events.poll(ControlConnection.HEARTBEAT_SECONDS * 2, TimeUnit.SECONDS);
        assertEquals("ConnectServerLogic.action_receive", event.getAction());
        return event.getMessage();
    }

    @Test
    public void connectRequestIsAnsweredHeartbeatKeptAndReceiverStopSeenAsDisconnect() throws Exception {
        // Initialises routing for the test application before anything connects.
        new ARouterInitializer().create(RuntimeEnvironment.getApplication());
        Receiver receiver = new Receiver("Room 2");
        int port = ((InetSocketAddress) receiver.start(0).localAddress()).getPort();
        LinkedBlockingQueue<ActionEvent> events = new LinkedBlockingQueue<>();
        // Subscribes before connecting so that no event is missed.
        Disposable subscription = EventBus.getInstance().observableOf(ActionEvent.class).subscribe(events::add);

        ObvaRaConnection connection = AppHolder.getInstance().getConnection();
        connection.connectTo("127.0.0.1", port, true, 2);
        assertTrue(connection.isConnected());
        ConnectRequest request = new ConnectRequest();
        request.setDeviceName("Pixel");
        request.setDeviceUuid("phone-1");
        // The sequence number returned by sendMessage must come back in the response, which ties
        // the reply to this request.
        int sequence = MessageUtil.sendMessage((byte) 1, (byte) 1, request);

        // The expected order is the connect response (id 101) with the receiver's name, window
        // limit and functions, then a grant (112) whose identity is the device uuid, then 109,
        // then the heartbeat answer 113.
        ConnectResponse response = (ConnectResponse) received(events);
        assertEquals(101, response.getCommandId());
        assertEquals(sequence, response.getSequence());
        assertEquals(1, response.getResultType());
        assertEquals("Room 2", response.getReceiverName());
        assertEquals(Receiver.MAX_WINDOW_COUNT, response.getMaxWindowCount());
        assertArrayEquals(Receiver.FUNCTIONS, response.getFunctions());
        BaseGranted grant = (BaseGranted) received(events);
        assertEquals(112, grant.getCommandId());
        assertEquals("phone-1", grant.getIdentity());
        // the receiver's activation state follows the grant
        assertEquals(109, received(events).getCommandId());
        // nothing more is sent: after a quiet interval the connection's own heartbeat is answered
        assertEquals(113, received(events).getCommandId());

        // Stopping the receiver must show up as a disconnect action within five seconds and leave
        // the connection marked as not connected.
        receiver.stop();
        ActionEvent disconnect = events.poll(5, TimeUnit.SECONDS);
        assertEquals("ConnectServerLogic.action_server_response_disconnect", disconnect.getAction());
        assertFalse(connection.isConnected());
        subscription.dispose();
    }

    @Test
    public void fileDownloadReleasesEachChunkClosesItsFileAndFailsAnUnwritableTarget() throws Exception {
        File dir = Files.createTempDirectory("download").toFile();
        List<Exception> failures = new ArrayList<>();
        TransferCallback callback = new TransferCallback() {
            public void onSuccess(Object result) { }
            public void onFailure(Exception e) { failures.add(e); }
        };
        // The target is part.bin in a fresh directory, and 4 is passed as the handler's second
        // argument.
        FileClientHandler handler = new FileClientHandler(new File(dir, "part.bin").getPath(), 4);
        handler.addCallback(callback);
        EmbeddedChannel channel = new EmbeddedChannel(handler);
        ByteBuf chunk = Unpooled.wrappedBuffer(new byte[2]);
        // After the handler takes the 2-byte chunk, its reference count must be 0, which shows the
        // handler released it.
        channel.writeInbound(chunk);
        assertEquals(0, chunk.refCnt());
        // Closing the channel reports one failure to the callback and closes the handler's output,
        // so a later write throws IOException.
        channel.close();
        assertEquals(1, failures.size());
        assertThrows(IOException.class, () -> handler.output.write(0));

        // A directory cannot be opened for writing as a target, so the channel is already closed
        // right after construction and a second failure is reported.
        FileClientHandler unwritable = new FileClientHandler(dir.getPath(), 4);
        unwritable.addCallback(callback);
        assertFalse(new EmbeddedChannel(unwritable).isOpen());
        assertEquals(2, failures.size());
    }
}
