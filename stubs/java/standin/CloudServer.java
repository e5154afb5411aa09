// Stand-in for the cloud service behind WebManager's base URL (/vendordm/): login, the user's
// boards and a board's theme, answered from the users and boards of the data file.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class CloudServer implements HttpHandler {
    static final String BASE = "/vendordm/";

    private final JsonObject data;
    private final HttpServer server;
    /** Issued token -> openid of the user it was issued to. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    /** Binds 127.0.0.1:port (0 = any free port); start() begins serving. */
    public CloudServer(JsonObject data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(BASE, this);
    }

    public void start() {
        StandIns.startDaemon(server);
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + BASE;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath().substring(BASE.length());
        String token = ex.getRequestHeaders().getFirst("token");
        int code;
        String body;
        if (method.equals("POST") && path.equals("user/login")) {
            JsonObject user = findUser(new JsonParser().parse(StandIns.readBody(ex)).getAsJsonObject());
            if (user == null) {
                code = 401;
                body = error("wrong username or password");
            } else {
                String openid = user.get("openid").getAsString();
                String issued = UUID.randomUUID().toString();
                tokens.put(issued, openid);
                JsonObject d = new JsonObject();
                d.addProperty("openid", openid);
                d.addProperty("jwt_token", issued);
                code = 200;
                body = wrap(d);
            }
        } else if (method.equals("GET") && path.startsWith("user-board/all/")) {
            String openid = path.substring("user-board/all/".length());
            if (token == null || !openid.equals(tokens.get(token))) {
                code = 401;
                body = error("bad token");
            } else {
                JsonArray list = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("boards")) {
                    JsonObject b = e.getAsJsonObject();
                    if (openid.equals(ownerOpenid(b))) {
                        JsonObject info = new JsonObject();
                        for (String f : new String[]{"guid", "chipId", "boardName", "boardType", "onlineStatus"}) {
                            info.add(f, b.get(f));
                        }
                        list.add(info);
                    }
                }
                code = 200;
                body = wrap(list);
            }
        } else if (method.equals("GET") && path.equals("device/ctrl/board/theme/info2")) {
            String guid = queryParam(ex.getRequestURI().getRawQuery(), "board_guid");
            String openid = token == null ? null : tokens.get(token);
            JsonObject board = null;
            for (JsonElement e : data.getAsJsonArray("boards")) {
                JsonObject b = e.getAsJsonObject();
                if (b.get("guid").getAsString().equals(guid) && openid != null && openid.equals(ownerOpenid(b))) {
                    board = b;
                }
            }
            if (openid == null) {
                code = 401;
                body = error("bad token");
            } else if (board == null) {
                code = 404;
                body = error("no such board for this user");
            } else {
                code = 200;
                body = wrap(board.get("theme"));
            }
        } else {
            code = 404;
            body = error("not found");
        }
        System.out.println("cloud: " + method + " " + ex.getRequestURI() + " -> " + code);
        StandIns.reply(ex, code, "application/json", body);
    }

    private JsonObject findUser(JsonObject login) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (login.has("username") && u.get("username").equals(login.get("username"))
                    && login.has("password") && u.get("password").equals(login.get("password"))) {
                return u;
            }
        }
        return null;
    }

    /** A board's "owner" is a username; this gives that user's openid. */
    private String ownerOpenid(JsonObject board) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.get("username").equals(board.get("owner"))) {
                return u.get("openid").getAsString();
            }
        }
        return null;
    }

    static String queryParam(String rawQuery, String name) {
        if (rawQuery == null) {
            return null;
        }
        for (String pair : rawQuery.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0 && pair.substring(0, i).equals(name)) {
                return URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static String wrap(JsonElement d) {
        JsonObject o = new JsonObject();
        o.add("data", d);
        return o.toString();
    }

    private static String error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o.toString();
    }
}
