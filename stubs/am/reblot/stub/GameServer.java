/*
 * Serves a scripted card-game backend on MockWebServer. The dispatch method and the socket
 * listener both lock the GameServer instance, so the token sets, sessions, rooms, players and seat
 * names change under one monitor. A client must first call get_tokens.php to get a fresh regM
 * pair. It then calls red_login.php with that pair, which moves it from issued to registered, and
 * calls get_tokens.php again to get a loginM session id. The socket's login message looks that id
 * up, and the later handlers rely on the player name and room it set.
 */
package am.reblot.stub;

import am.reblot.utils.Strings;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import okio.Buffer;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

import javax.imageio.ImageIO;

/**
 * A stand-in for the game server, not the real one: it serves the HTTP pages (tokens,
 * registration, room list, avatars) and the WebSocket from one loopback port, and answers one
 * player's view of the table, where the player sits at seat 1. Every message it receives is
 * printed, and each JSON line typed on its standard input goes as it is to every open socket, so
 * a person can play the other seats. Start: GameServer [port] [maintenance].
 */
public class GameServer extends Dispatcher {
    /** Every message the sockets sent, in order. */
    public final LinkedBlockingQueue<JsonObject> received = new LinkedBlockingQueue<>();

    private final boolean maintenance;
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();
    /** Token pairs handed out by regM and not yet registered, then the registered ones. */
    private final Set<String> issued = new HashSet<>();
    private final Set<String> registered = new HashSet<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, Room> rooms = new LinkedHashMap<>();
    private final Map<WebSocket, Player> players = new LinkedHashMap<>();
    /** Names of seats 1..4 as the last enterPlayer sent them. */
    private final String[] seatNames = new String[5];
    private int nextRoomId = 1000;

    private static class Room {
        String id;
        int scoreLimit;
        int players;
        int status = 1;
        int[] scores = {0, 0};
    }

    private static class Player {
        String pair;
        String name;
        Room room;
    }

    public GameServer(boolean maintenance) {
        this.maintenance = maintenance;
    }

    public static void main(String[] args) throws IOException {
        MockWebServer server = new MockWebServer();
        GameServer game = new GameServer(args.length > 1 && args[1].equals("maintenance"));
        server.setDispatcher(game);
        server.start(InetAddress.getByName("127.0.0.1"), args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Game server stand-in at " + server.url("/"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.isBlank()) game.broadcast(line.trim());
        }
    }

    /** Sends a message as it is to every open socket. */
    public synchronized void broadcast(String json) {
        JsonObject msg = JsonParser.parseString(json).getAsJsonObject();
        if ("enterPlayer".equals(msg.get("type").getAsString())) {
            seatNames[msg.get("pos_id").getAsInt()] = msg.get("name").getAsString();
        }
        for (WebSocket socket : players.keySet()) socket.send(json);
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String base = "http://127.0.0.1:" + url.port();
        switch (url.encodedPath()) {
            case "/get_tokens.php":
                if (maintenance) return new MockResponse().addHeader("Profilactica", "ok");
                HttpUrl form = HttpUrl.get("http://form/?" + request.getBody().snapshot().utf8());
                String pair = form.queryParameter("tkn1") + ":" + form.queryParameter("tkn2");
                Map<String, Object> answer = new HashMap<>();
                if (registered.contains(pair)) {
                    String sessid = token();
                    sessions.put(sessid, pair);
                    answer.put("type", "loginM");
                    answer.put("sessid", sessid);
                    answer.put("ptkn", token());
                    answer.put("network", "desktop");
                    answer.put("url", "ws://127.0.0.1:" + url.port() + "/ws");
                } else {
                    String tkn1 = token(), tkn2 = token();
                    issued.add(tkn1 + ":" + tkn2);
                    answer.put("type", "regM");
                    answer.put("tkn1", tkn1);
                    answer.put("tkn2", tkn2);
                }
                return json(answer);
            case "/red_login.php":
                String asked = url.queryParameter("tkn1") + ":" + url.queryParameter("tkn2");
                if (issued.remove(asked)) {
                    registered.add(asked);
                    return new MockResponse().addHeader("Regstatus", "ok");
                }
                return new MockResponse().setBody("<html><body>Register with the game</body></html>");
            case "/rooms_info.php":
                List<Map<String, Object>> info = new ArrayList<>();
                for (Room room : rooms.values()) {
                    Map<String, Object> row = new HashMap<>();
                    row.put("id_str", room.id);
                    row.put("sc_lim", room.scoreLimit);
                    row.put("scores", room.scores);
                    row.put("p_num", room.players);
                    row.put("status", room.status);
                    info.add(row);
                }
                return json(Collections.singletonMap("info", info));
            case "/avatar.png":
                return new MockResponse().addHeader("Content-Type", "image/png").setBody(avatar());
            case "/ws":
                return new MockResponse().withWebSocketUpgrade(new Socket(base));
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    private class Socket extends WebSocketListener {
        private final String base;

        Socket(String base) {
            this.base = base;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            synchronized (GameServer.this) {
                players.put(webSocket, new Player());
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            System.out.println("received: " + text);
            JsonObject msg = JsonParser.parseString(text).getAsJsonObject();
            synchronized (GameServer.this) {
                answer(webSocket, players.get(webSocket), msg, base);
            }
            received.add(msg);
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
            gone(webSocket);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            gone(webSocket);
        }

        private void gone(WebSocket webSocket) {
            synchronized (GameServer.this) {
                Player player = players.remove(webSocket);
                if (player != null && player.room != null) leave(player);
            }
        }
    }

    private void answer(WebSocket socket, Player player, JsonObject msg, String base) {
        String avatar = base + "/avatar.png";
        switch (msg.get("type").getAsString()) {
            case "login":
                player.pair = sessions.get(msg.get("sessid").getAsString());
                player.name = "Player " + player.pair.substring(0, 4);
                send(socket, "setLoginInfo", "name", player.name, "avatar_url", avatar);
                send(socket, "changeView", "view_type_id", 1);
                for (WebSocket open : players.keySet()) send(open, "onlineNum", "size", players.size());
                send(socket, "updateLobiInfo");
                break;
            case "getBarInfo":
                send(socket, "showBarInfo", "name", player.name, "win_nums", 0, "lose_nums", 0, "exit_nums", 0, "rating", 1500);
                break;
            case "getPlayerInfo":
                int pos = msg.get("pos_id").getAsInt();
                String name = pos == 1 ? player.name : seatNames[pos];
                send(socket, "showPlayerInfo", "name", name == null ? "" : name, "win_nums", 0, "lose_nums", 0, "exit_nums", 0, "rating", 1500);
                break;
            case "createRoom":
                Room room = new Room();
                room.id = String.valueOf(nextRoomId++);
                room.scoreLimit = msg.get("score_limit").getAsInt();
                rooms.put(room.id, room);
                enter(socket, player, room, avatar);
                break;
            case "enterRoom":
                Room chosen = rooms.get(msg.get("room_id").getAsString());
                if (chosen != null && chosen.status == 1) enter(socket, player, chosen, avatar);
                break;
            case "exitRoom":
                if (player.room != null) leave(player);
                send(socket, "changeView", "view_type_id", 1);
                send(socket, "updateLobiInfo");
                break;
            case "logout":
                registered.remove(player.pair);
                socket.close(1000, "logout");
                break;
            case "sendXosq":
                int type = msg.get("xosq_type").getAsInt();
                boolean kaput = msg.has("kaput") && msg.get("kaput").getAsBoolean();
                int value = msg.has("value") ? msg.get("value").getAsInt() : 0;
                String text = type == 5 ? msg.get("mast").getAsString() + value + (kaput ? "K" : "")
                        : type == 3 ? Strings.QUANSH[0] : (type == 7 || type == 9) ? Strings.SUR[0] : Strings.LAVEM[0];
                send(socket, "receiveXosq", "pos_id", 1, "xosq", text, "xosq_type", type, "xosq_end", false,
                        "um_pos_id", 1, "kaput", kaput, "xosq_min", Math.max(8, value + 1), "available_quansh", false);
                break;
            case "sendXod":
                send(socket, "receiveXod", "pos_id", 1, "card", msg.get("card").getAsString(), "valid_xods", new String[0]);
                break;
            case "sendSmile":
                send(socket, "showSmile", "pos_id", 1, "sm_id", msg.get("sm_id").getAsInt());
                break;
            case "speakComb":
                send(socket, "speakComb", "pos_id", 1, "xosq", Strings.TERZ[0]);
                break;
            case "imReady":
                send(socket, "gameStart");
                send(socket, "dealCards", "deal_id", 1, "CardsIm", deal());
                break;
        }
    }

    private void enter(WebSocket socket, Player player, Room room, String avatar) {
        if (player.room != null) leave(player);
        player.room = room;
        if (++room.players == 4) room.status = 2;
        send(socket, "changeView", "view_type_id", 2, "score_limit", room.scoreLimit);
        seatNames[1] = player.name;
        send(socket, "enterPlayer", "pos_id", 1, "name", player.name, "avatar_url", avatar);
    }

    private void leave(Player player) {
        player.room.players--;
        player.room.status = 1;
        player.room = null;
    }

    /** Eight distinct cards drawn at random from the 32. */
    private String[] deal() {
        List<String> deck = new ArrayList<>();
        for (String suit : new String[]{"♠", "♣", "♦", "♥"}) {
            for (String rank : new String[]{"7", "8", "9", "10", "J", "Q", "K", "A"}) deck.add(suit + rank);
        }
        Collections.shuffle(deck, random);
        return deck.subList(0, 8).toArray(new String[0]);
    }

    private void send(WebSocket socket, String type, Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", type);
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        socket.send(gson.toJson(map));
    }

    private MockResponse json(Object body) {
        return new MockResponse().addHeader("Content-Type", "application/json").setBody(gson.toJson(body));
    }

    private String token() {
        return String.format("%016x", random.nextLong());
    }

    private Buffer avatar() {
        BufferedImage image = new BufferedImage(150, 150, BufferedImage.TYPE_INT_RGB);
        int colour = random.nextInt(0xffffff);
        for (int x = 0; x < 150; x++) for (int y = 0; y < 150; y++) image.setRGB(x, y, colour);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Buffer().write(out.toByteArray());
    }
}
