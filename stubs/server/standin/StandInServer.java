package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import fi.iki.elonen.NanoWSD;

/**
 * Stand-in for the auction app's backend, which can't be had here. It serves the app's HTTP calls
 * and its push channel (a WebSocket at /ws) on one loopback port, keeps its state in memory, seeded
 * from seed.json beside it, and computes every answer from that state and the request. Answers use
 * the app's envelope {"code":1|other,"msg":...,"data":...} with HTTP 200.
 * Run alone: main [port] (8080 by default).
 */
public class StandInServer extends NanoWSD {

    /** One endpoint: request parameters in, envelope out. */
    interface Endpoint {
        JSONObject answer(Map<String, String> params);
    }

    final JSONObject seed;
    /** Members, SMS codes and WeChat sign-in. */
    public final Accounts accounts;
    /** Auctions, bidding, follows, shai dan and orders. */
    public final Auctions auctions;
    /** Orders, addresses, payments and uploads. */
    public final Orders orders;
    /** Messages, sign-in, the lucky wheel and the points-shop goods. */
    public final Home home;
    /** Top-up, points exchange, vouchers, CD keys and the member's logs. */
    public final Wallet wallet;
    /** Profile, verification, team, feedback, help, invitation, assets. */
    public final Mine mine;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final List<Client> clients = new CopyOnWriteArrayList<>();
    /** Text frames received on the push channel, oldest first. */
    public final List<String> frames = new CopyOnWriteArrayList<>();
    /** The headers and parameters of the last request to each path. */
    public final Map<String, Map<String, String>> lastHeaders = new ConcurrentHashMap<>();
    public final Map<String, Map<String, String>> lastParams = new ConcurrentHashMap<>();

    public StandInServer(int port) {
        super("127.0.0.1", port);
        seed = JSON.parseObject(resource("seed.json"));
        on("api/config/index", p -> ok(seed.getJSONObject("config")));
        on("api/banner/index", this::banners);
        accounts = new Accounts(this);
        orders = new Orders(this);
        home = new Home(this);
        wallet = new Wallet(this);
        mine = new Mine(this);
        auctions = new Auctions(this);
    }

    /** Serves path (lower case) with the endpoint. */
    void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start(0, false);
        System.out.println("stand-in server on http://localhost:" + server.getListeningPort() + "/");
    }

    static JSONObject ok(Object data) {
        JSONObject envelope = new JSONObject();
        envelope.put("code", 1);
        envelope.put("msg", "成功");
        envelope.put("data", data);
        return envelope;
    }

    static JSONObject fail(String msg) {
        JSONObject envelope = new JSONObject();
        envelope.put("code", 0);
        envelope.put("msg", msg);
        return envelope;
    }

    private JSONObject banners(Map<String, String> params) {
        JSONArray list = new JSONArray();
        for (Object item : seed.getJSONArray("banners")) {
            JSONObject banner = (JSONObject) item;
            if (banner.getString("type").equals(params.get("type"))) {
                JSONObject row = new JSONObject();
                row.put("img_url", root());
                row.put("img", banner.getString("img"));
                // A page of this server's is a web link; others name a screen of the app.
                String url = banner.getString("url");
                row.put("url", url.startsWith("page/") ? root() + url : url);
                list.add(row);
            }
        }
        return ok(list);
    }

    /** This server's root URL, which relative paths such as images' hang off. */
    String root() {
        return "http://127.0.0.1:" + getListeningPort() + "/";
    }

    /** Sends a text frame to every open push connection. */
    public void broadcast(String text) {
        for (Client client : clients) {
            try {
                client.send(text);
            } catch (IOException e) {
                clients.remove(client);
            }
        }
    }

    @Override
    protected Response serveHttp(IHTTPSession session) {
        Map<String, String> params = new HashMap<>();
        try {
            session.parseBody(new HashMap<>());
            for (Map.Entry<String, List<String>> entry : session.getParameters().entrySet()) {
                params.put(entry.getKey(), entry.getValue().get(0));
            }
        } catch (IOException | ResponseException e) {
            return newFixedLengthResponse(fail(e.getMessage()).toJSONString());
        }
        String path = session.getUri().replaceFirst("^/+", "").toLowerCase();
        lastHeaders.put(path, new HashMap<>(session.getHeaders()));
        lastParams.put(path, params);
        String page = path.startsWith("page/") ? seed.getJSONObject("pages").getString(path.substring(5)) : null;
        if (page != null) {
            return newFixedLengthResponse(Response.Status.OK, "text/html; charset=utf-8", page);
        }
        byte[] picture = path.startsWith("static/") ? bytes(path) : orders.uploads.get(path);
        if (picture != null) {
            return newFixedLengthResponse(Response.Status.OK, path.endsWith(".png") ? "image/png" : "image/jpeg",
                    new ByteArrayInputStream(picture), picture.length);
        }
        Endpoint endpoint = endpoints.get(path);
        JSONObject answer = endpoint == null ? fail("no such path: " + path) : endpoint.answer(params);
        return newFixedLengthResponse(Response.Status.OK, "application/json", answer.toJSONString());
    }

    @Override
    protected WebSocket openWebSocket(IHTTPSession handshake) {
        return new Client(handshake);
    }

    private class Client extends WebSocket {

        Client(IHTTPSession handshake) {
            super(handshake);
        }

        @Override
        protected void onOpen() {
            clients.add(this);
        }

        @Override
        protected void onClose(WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) {
            clients.remove(this);
        }

        @Override
        protected void onMessage(WebSocketFrame message) {
            frames.add(message.getTextPayload());
            auctions.receive(message.getTextPayload(), text -> {
                try {
                    send(text);
                } catch (IOException e) {
                    clients.remove(this);
                }
            });
        }

        @Override
        protected void onPong(WebSocketFrame pong) {
        }

        @Override
        protected void onException(IOException exception) {
            clients.remove(this);
        }
    }

    /** A file shipped beside this class (seed.json, the seed's pictures under static/), or null. */
    private static byte[] bytes(String name) {
        try (InputStream in = StandInServer.class.getResourceAsStream(name)) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String resource(String name) {
        return new String(bytes(name), StandardCharsets.UTF_8);
    }
}
