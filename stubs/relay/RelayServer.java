// Stands in for the relay (lcx) server that joins a receiver on another network to the phone's Venom client.
package relay;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

/**
 * A client registers with "CLIENT token" and gets "OK"; fetch(path) sends it "OPEN", takes the data link it
 * opens with "DATA token" and asks its local HTTP server for the path over that link.
 */
public class RelayServer {
    public static volatile RelayServer current;
    private final ServerSocket server;
    private final LinkedBlockingQueue<Socket> links = new LinkedBlockingQueue<>();
    private volatile Socket client;

    public RelayServer(int port) throws IOException {
        server = new ServerSocket(port);
        current = this;
        System.out.println("relay listening on " + server.getLocalSocketAddress());
        new Thread(this::accept, "relay").start();
    }

    public static void main(String[] args) throws IOException {
        new RelayServer(args.length > 0 ? Integer.parseInt(args[0]) : 11315);
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public boolean hasClient() {
        return client != null && !client.isClosed();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                String line = readLine(socket.getInputStream());
                System.out.println("[relay] " + line + " from " + socket.getRemoteSocketAddress());
                if (line.startsWith("CLIENT ")) {
                    client = socket;
                    socket.getOutputStream().write("OK\n".getBytes(StandardCharsets.UTF_8));
                } else if (line.startsWith("DATA ")) {
                    links.add(socket);
                } else {
                    socket.close();
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1 && b != '\n'; ) {
            line.write(b);
        }
        return line.toString(StandardCharsets.UTF_8.name());
    }

    /**
     * Returns the number of body bytes the client's HTTP server sent for the path, or -1.
     */
    public long fetch(String path) {
        try {
            client.getOutputStream().write("OPEN\n".getBytes(StandardCharsets.UTF_8));
            Socket link = links.poll(5, TimeUnit.SECONDS);
            if (link == null) {
                throw new IOException("no data link");
            }
            try (Socket s = link) {
                OutputStream out = s.getOutputStream();
                out.write(("GET " + path + " HTTP/1.1\r\nHost: relay\r\nConnection: close\r\n\r\n")
                        .getBytes(StandardCharsets.UTF_8));
                InputStream in = s.getInputStream();
                String status = readLine(in).trim();
                while (!readLine(in).trim().isEmpty()) {
                }
                CRC32 crc = new CRC32();
                long count = 0;
                byte[] buffer = new byte[16384];
                for (int n; (n = in.read(buffer)) > 0; count += n) {
                    crc.update(buffer, 0, n);
                }
                System.out.println("[relay] fetched " + path + ": " + status + ", " + count + " bytes, crc32 "
                        + Long.toHexString(crc.getValue()));
                return count;
            }
        } catch (IOException | InterruptedException e) {
            System.out.println("[relay] fetch " + path + " failed: " + e);
            return -1;
        }
    }

    public void stop() {
        try {
            server.close();
            if (client != null) {
                client.close();
            }
        } catch (IOException ignored) {
        }
        current = null;
    }
}
