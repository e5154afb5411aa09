// Stand-in for one control board: its HTTP lists (*.js) and ops (*.cgi) on port 80 of its own
// loopback address, kept in a state from the data file, and its UDP announcement to port 9876.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class BoardServer implements HttpHandler {
    private final String address;
    private final String chipId;
    private final JsonObject state;
    private final HttpServer server;
    private final List<String> ops = new ArrayList<>();
    private long announcePeriodMillis = 2000;
    private volatile boolean running;
    private Thread announcer;

    /** Binds the board's "address" at port 80, with a copy of its "state"; start() begins. */
    public BoardServer(JsonObject board) throws IOException {
        address = board.get("address").getAsString();
        chipId = board.get("chipId").getAsString();
        state = board.getAsJsonObject("state").deepCopy();
        // The file gives elps/te as seconds already run; keep them as start times instead.
        long now = System.currentTimeMillis();
        for (JsonElement e : state.getAsJsonArray("progress")) {
            JsonObject p = e.getAsJsonObject();
            boolean started = p.get("id").getAsInt() >= 0;
            p.addProperty("sceneStart", started ? now - p.get("elps").getAsLong() * 1000 : 0);
            p.addProperty("taskStart", started ? now - p.get("te").getAsLong() * 1000 : 0);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(address), 80), 0);
        server.createContext("/", this);
    }

    public void setAnnouncePeriodMillis(long millis) {
        announcePeriodMillis = millis;
    }

    /** Every op taken so far, as "endpoint body", e.g. "door2.cgi id=5&op=1". */
    public synchronized List<String> ops() {
        return new ArrayList<>(ops);
    }

    public void start() {
        StandIns.startDaemon(server);
        running = true;
        announcer = new Thread(new Runnable() {
            @Override
            public void run() {
                announce();
            }
        }, "announce " + address);
        announcer.setDaemon(true);
        announcer.start();
    }

    public void stop() {
        running = false;
        announcer.interrupt();
        server.stop(0);
    }

    private void announce() {
        byte[] msg = ("Device address: " + address + "\nDevice UID: " + chipId + "\n").getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName(address))) {
            DatagramPacket packet = new DatagramPacket(msg, msg.length, InetAddress.getLoopbackAddress(), 9876);
            while (running) {
                socket.send(packet);
                Thread.sleep(announcePeriodMillis);
            }
        } catch (InterruptedException e) {
            // stop()
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(1);
        String method = ex.getRequestMethod();
        String reply = null;
        synchronized (this) {
            if (method.equals("GET")) {
                reply = list(name);
            } else if (method.equals("POST") && name.endsWith(".cgi")) {
                // Retrofit's Gson converter sends the @Body String as a JSON string.
                String form = new JsonParser().parse(StandIns.readBody(ex)).getAsString();
                if (op(name, form)) {
                    ops.add(name + " " + form);
                    System.out.println("board " + address + ": " + name + " " + form);
                    reply = "ok";
                }
            }
        }
        if (reply == null) {
            System.out.println("board " + address + ": " + method + " " + name + " -> 404");
            StandIns.reply(ex, 404, "text/plain", "not found");
        } else {
            StandIns.reply(ex, 200, name.endsWith(".js") ? "application/json" : "text/plain", reply);
        }
    }

    private String list(String name) {
        switch (name) {
            case "door2.js": return state.get("doors").toString();
            case "light2.js": return state.get("lights").toString();
            case "idev2.js": return state.get("idev").toString();
            case "odev2.js": return state.get("odev").toString();
            case "mth2.js": return state.get("maths").toString();
            case "nd2.js": return state.get("nd").toString();
            case "scene2.js": break;
            default: return null;
        }
        long now = System.currentTimeMillis();
        JsonArray out = new JsonArray();
        for (JsonElement e : state.getAsJsonArray("progress")) {
            JsonObject p = e.getAsJsonObject();
            long sceneStart = p.get("sceneStart").getAsLong();
            long taskStart = p.get("taskStart").getAsLong();
            JsonObject o = new JsonObject();
            o.add("task", p.get("task"));
            o.addProperty("elps", sceneStart == 0 ? 0 : (now - sceneStart) / 1000);
            o.addProperty("te", taskStart == 0 ? 0 : (now - taskStart) / 1000);
            o.add("id", p.get("id"));
            out.add(o);
        }
        return out.toString();
    }

    /** Applies an op to the state; false for an endpoint the board does not have. */
    private boolean op(String name, String form) {
        String id = CloudServer.queryParam(form, "id");
        String op = CloudServer.queryParam(form, "op");
        switch (name) {
            case "door2.cgi": setState("doors", id, "0".equals(op) ? 0 : 2); return true;
            case "light2.cgi": setState("lights", id, "1".equals(op) ? 1 : 0); return true;
            case "odev2.cgi": setState("odev", id, "1".equals(op) ? 1 : 0); return true;
            case "scene2.cgi": jump(CloudServer.queryParam(form, "task"), CloudServer.queryParam(form, "scene")); return true;
            case "sef.cgi": case "ae2.cgi": case "bgm2.cgi": case "vid2.cgi": case "pic2.cgi": case "netgame2.cgi":
                return true;
            default: return false;
        }
    }

    private void setState(String list, String id, int s) {
        for (JsonElement e : state.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                e.getAsJsonObject().addProperty("s", s);
            }
        }
    }

    /** The task's current scene becomes scene; its scene timer restarts, its task timer starts if stopped. */
    private void jump(String task, String scene) {
        long now = System.currentTimeMillis();
        for (JsonElement e : state.getAsJsonArray("progress")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("task").getAsString().equals(task)) {
                p.addProperty("id", Integer.parseInt(scene));
                p.addProperty("sceneStart", now);
                if (p.get("taskStart").getAsLong() == 0) {
                    p.addProperty("taskStart", now);
                }
            }
        }
    }
}
