// Stand-in for the gym's call server, which can't be had here. It accepts the app's TCP links,
// sends a call (its text ended by "]") to every linked client when its caller or its console says
// so, and reads the "!!!]" pings that the app sends (UTF-16).
// Run: java stubserver.CallServer [port, 8003]; each line typed is sent as a call.
package stubserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CallServer {

    public final List<Socket> clients = new CopyOnWriteArrayList<>();
    private final ServerSocket server;

    public CallServer(int port) throws IOException {
        server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    clients.add(client);
                    System.out.println("call server: client linked");
                    Thread reader = new Thread(() -> read(client), "call-client");
                    reader.setDaemon(true);
                    reader.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "call-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void read(Socket client) {
        try (InputStream in = client.getInputStream()) {
            byte[] buffer = new byte[256];
            int n;
            while ((n = in.read(buffer)) > 0) {
                System.out.println("call server got: " + new String(buffer, 0, n, StandardCharsets.UTF_16));
            }
        } catch (IOException ignored) {
        }
        clients.remove(client);
    }

    public void sendCall(String text) {
        for (Socket client : clients) {
            try {
                client.getOutputStream().write((text + "]").getBytes(StandardCharsets.UTF_8));
                client.getOutputStream().flush();
            } catch (IOException e) {
                clients.remove(client);
            }
        }
    }

    public void stop() throws IOException {
        server.close();
        for (Socket client : clients) client.close();
    }

    public static void main(String[] args) throws IOException {
        CallServer server = new CallServer(args.length > 0 ? Integer.parseInt(args[0]) : 8003);
        System.out.println("call server running; type a call and press enter");
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = console.readLine()) != null) server.sendCall(line);
    }
}
