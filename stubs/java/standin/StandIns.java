// Stand-in launcher for the app's two hosts: the cloud service and the control boards.
// Loads the data file, starts a CloudServer and one BoardServer per board with an "address".
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class StandIns {

    /** Starts a CloudServer on port and one BoardServer per board with an "address"; returns the cloud. */
    public static CloudServer startAll(JsonObject data, int port) throws IOException {
        CloudServer cloud = new CloudServer(data, port);
        cloud.start();
        for (JsonElement e : data.getAsJsonArray("boards")) {
            JsonObject board = e.getAsJsonObject();
            if (board.has("address")) {
                new BoardServer(board).start();
            }
        }
        return cloud;
    }

    /** Reads the data file: {"users": [...], "boards": [...]}. */
    public static JsonObject load(String path) throws IOException {
        try (Reader r = new InputStreamReader(Files.newInputStream(Paths.get(path)), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(r).getAsJsonObject();
        }
    }

    /**
     * Starts the server from a daemon thread: the JDK's dispatcher thread takes its daemon flag
     * from the thread that starts it, so a forgotten stop() never holds the JVM open.
     */
    static void startDaemon(final HttpServer server) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                server.start();
            }
        });
        t.setDaemon(true);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static String readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static void reply(HttpExchange ex, int code, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
