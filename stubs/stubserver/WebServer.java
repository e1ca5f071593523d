// Stand-in for the gym's web server, which can't be had here. It does the work of the calls that
// the app makes outside its WebView: it keeps and prints what is POSTed to WebService.asmx (client
// and crash reports, the device's push token) and answers a download link (download=true&file=NAME)
// with that file from its folder, its name URL-encoded in a Filename header.
// Run: java stubserver.WebServer [port, 8480] [download folder, .]
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WebServer {

    // "<action> <body>" of each POST, in the order they came
    public final List<String> received = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private final File folder;

    public WebServer(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        byte[] answer = new byte[0];
        int status = 404;
        if (exchange.getRequestMethod().equals("POST") && path.contains("/WebService.asmx/")) {
            String call = path.substring(path.lastIndexOf('/') + 1) + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            received.add(call);
            System.out.println("web server got: " + call);
            answer = "{\"d\":null}".getBytes(StandardCharsets.UTF_8);
            status = 200;
        } else if (query != null && query.contains("download=true")) {
            for (String param : query.split("&")) {
                if (!param.startsWith("file=")) continue;
                String name = new File(URLDecoder.decode(param.substring(5), StandardCharsets.UTF_8)).getName();
                File file = new File(folder, name);
                if (file.isFile()) {
                    exchange.getResponseHeaders().add("Filename", URLEncoder.encode(name, StandardCharsets.UTF_8));
                    answer = Files.readAllBytes(file.toPath());
                    status = 200;
                }
            }
        }
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new WebServer(args.length > 0 ? Integer.parseInt(args[0]) : 8480, new File(args.length > 1 ? args[1] : "."));
        System.out.println("web server running");
    }
}
