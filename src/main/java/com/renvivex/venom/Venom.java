/*
 * Each handle maps to a Client holding its observer and control socket. startClient runs the
 * control session on a new thread: it sends the token, reads the server's lines and starts a link
 * thread for every OPEN. stopClient closes the control socket, which ends that session, and
 * releaseClient also forgets the handle. Observers are called on the session thread.
 */
package com.renvivex.venom;

import com.renvivex.log.loglib.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Relay client for a receiver on another network: it registers with the relay (lcx) server under a
 * token, and for each "OPEN" the server sends it opens a data link to the server and joins it to the
 * local HTTP server's port. A client is addressed by the handle createClient returns.
 */
public class Venom {
    private static final String TAG = "Venom";
    /**
     * An identity map, so a client is found only through the very buffer createClient returned,
     * whatever bytes another buffer holds.
     */
    private final Map<ByteBuffer, Client> clients = new IdentityHashMap<>();

    private static class Client {
        IVenomClientObserver observer;
        /**
         * Volatile because the session thread sets it while stopClient reads it on the caller's
         * thread.
         */
        volatile Socket control;
    }

    public synchronized ByteBuffer createClient() {
        // The buffer's bytes are never read here; it serves only as a unique key.
        ByteBuffer handle = ByteBuffer.allocateDirect(4);
        clients.put(handle, new Client());
        return handle;
    }

    public synchronized void setClientObserver(ByteBuffer handle, IVenomClientObserver observer) {
        Client client = clients.get(handle);
        if (client != null) {
            client.observer = observer;
        }
    }

    public synchronized void startClient(ByteBuffer handle, String serverIp, int serverPort, String token,
                                         int localPort, int timeoutMs) {
        Client client = clients.get(handle);
        if (client == null) {
            return;
        }
        // Returns at once and the connection is made on the new thread; an unknown handle starts
        // nothing.
        new Thread(() -> run(client, serverIp, serverPort, token, localPort, timeoutMs), TAG).start();
    }

    public synchronized void stopClient(ByteBuffer handle) {
        Client client = clients.get(handle);
        if (client != null) {
            // Closing the socket makes the blocked read end with an exception or end of stream, so
            // run finishes and reports the drop.
            close(client.control);
            client.control = null;
        }
    }

    public synchronized void releaseClient(ByteBuffer handle) {
        stopClient(handle);
        clients.remove(handle);
    }

    private void run(Client client, String ip, int port, String token, int localPort, int timeoutMs) {
        Socket control = new Socket();
        client.control = control;
        boolean connected = false;
        try {
            // timeoutMs bounds only the connect; reads after it block with no timeout.
            control.connect(new InetSocketAddress(ip, port), timeoutMs);
            // The server learns the token from a first line of the form "CLIENT <token>".
            control.getOutputStream().write(("CLIENT " + token + "\n").getBytes(StandardCharsets.UTF_8));
            BufferedReader reader = new BufferedReader(new InputStreamReader(control.getInputStream(),
                    StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                if ("OK".equals(line)) {
                    connected = true;
                    // Every OK line reports true again; lines other than OK and OPEN are ignored.
                    notify(client, true);
                } else if ("OPEN".equals(line)) {
                    // openLink returns at once, so the session keeps reading while links run.
                    openLink(ip, port, token, localPort, timeoutMs);
                }
            }
        } catch (IOException e) {
            Logger.error(TAG, "relay client: " + e);
        } finally {
            close(control);
            // false is reported only when true was reported before, so a failed connect stays
            // silent.
            if (connected) {
                notify(client, false);
            }
        }
    }

    private void openLink(String ip, int port, String token, int localPort, int timeoutMs) {
        new Thread(() -> {
            Socket remote = new Socket();
            Socket local = new Socket();
            try {
                remote.connect(new InetSocketAddress(ip, port), timeoutMs);
                // Each link announces itself with "DATA <token>" before any bytes are relayed.
                remote.getOutputStream().write(("DATA " + token + "\n").getBytes(StandardCharsets.UTF_8));
                local.connect(new InetSocketAddress("127.0.0.1", localPort), timeoutMs);
                // One thread copies from server to local and this one from local to server; join
                // waits until both directions end, and only then do the sockets close.
                Thread up = new Thread(() -> pump(remote, local));
                up.start();
                pump(local, remote);
                up.join();
            } catch (IOException | InterruptedException e) {
                Logger.error(TAG, "relay link: " + e);
            } finally {
                close(remote);
                close(local);
            }
        }, TAG).start();
    }

    /**
     * Copies until end of stream, then half-closes the target so its peer sees the end while the
     * other direction may go on; an I/O error just stops the copy.
     */
    private static void pump(Socket from, Socket to) {
        byte[] buffer = new byte[16384];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
    }

    private static void notify(Client client, boolean connected) {
        if (client.observer != null) {
            client.observer.onConnectStateCallback(connected);
        }
    }

    private static void close(Socket socket) {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
    }
}
