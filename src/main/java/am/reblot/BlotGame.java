/*
 * Runs the card game's client. On create it loads every texture, font and sound synchronously,
 * builds the screens, and POSTs the two stored tokens to the server. That answer and every later
 * socket message pass through onmessage to the render thread and into receiveJson, which switches
 * on the "type" field. A "regM" answer stores new tokens and shows the login screen. A "loginM"
 * answer builds a login map and opens a WebSocket, and onopen sends that map as the first frame.
 * Later messages drive the lobby and room screens, and a socket close or error exits the app.
 */
package am.reblot;

import am.reblot.net.BlotWebSocketListener;
import am.reblot.net.WSInterface;
import am.reblot.screens.LobbyScreen;
import am.reblot.screens.LoginScreen;
import am.reblot.screens.NetworkErrorScreen;
import am.reblot.screens.RoomScreen;
import am.reblot.screens.StartScreen;
import am.reblot.utils.Constants;
import am.reblot.utils.ShareService;
import am.reblot.utils.Styles;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.net.HttpParametersUtils;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Serves both as the libGDX game, which owns the current screen, and as the WSInterface handed to
 * each socket listener that connectSocket creates.
 */
public class BlotGame extends Game implements WSInterface {
    public AssetManager assetManager;
    public Styles styles;
    /**
     * Null until the first connect and kept after that, so shutdownOkHttpClient checks for null
     * before using it.
     */
    private OkHttpClient okHttpClient;

    private LoginScreen loginScreen;
    private LobbyScreen lobbyScreen;
    private StartScreen startScreen;
    private RoomScreen roomScreen;
    private NetworkErrorScreen networkErrorScreen;

    private FitViewport viewport;
    /**
     * Virtual world size. The width is fixed at 1920 and create derives the height from the
     * window's aspect ratio, so at startup the FitViewport fills the window without bars.
     */
    private int screenHeight;
    private final int screenWidth = 1920;

    /**
     * Holds tkn1 and tkn2, which the token request sends, and the reg_success and gomarket flags
     * that receiveJson and goMarket read and write.
     */
    public Preferences prefs;
    private final ShareService shareService;

    /**
     * Null until onopen stores it; while it is null, sendJsonMap exits the app instead of sending.
     */
    private WebSocket webSocket;
    /**
     * Rebuilt on each "loginM" message and sent as the first frame once the socket opens.
     */
    private HashMap<String, Object> loginHashMap;

    /**
     * Called only from the thread that the "loginM" case starts, never on the render thread. Each
     * call binds a fresh listener to this game. The socket that newWebSocket returns is not kept
     * here; the game keeps it only when onopen receives it.
     */
    private void connectSocket(String webSocketUrl) {
        // The socket counts as failed if no frame arrives within 10 seconds. A later login reuses
        // the client, so the one that shutdownOkHttpClient stops is the only one.
        if (okHttpClient == null) okHttpClient = new OkHttpClient.Builder().readTimeout(10, TimeUnit.SECONDS).build();
        Request request = new Request.Builder().url(webSocketUrl).build();
        BlotWebSocketListener webSocketListener = new BlotWebSocketListener(this);
        okHttpClient.newWebSocket(request, webSocketListener);
    }

    /**
     * With no stored tokens, both parameters are the literal "empty". The body is handed to
     * onmessage, so receiveJson handles it exactly like a socket message. A failure, a cancel or
     * any non-200 status ends on the network error screen.
     */
    private void getTokens() {
        String tkn1 = prefs.getString("tkn1", "empty");
        String tkn2 = prefs.getString("tkn2", "empty");

        Map<String, String> parameters = new HashMap<>();
        parameters.put("tkn1", tkn1);
        parameters.put("tkn2", tkn2);

        Net.HttpRequest httpPost = new Net.HttpRequest("POST");
        httpPost.setUrl(Constants.serverUrl() + "/get_tokens.php");
        httpPost.setHeader("User-Agent", "Mozilla/5.0 (compatible; MyApp)");
        httpPost.setContent(HttpParametersUtils.convertHttpParameters(parameters));
        // The timeout is in milliseconds: ten seconds, the same as the socket's read timeout.
        httpPost.setTimeOut(10000);
        Gdx.net.sendHttpRequest(httpPost, new Net.HttpResponseListener() {
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                int statusCode = httpResponse.getStatus().getStatusCode();
                if (statusCode == HttpStatus.SC_OK) {
                    // maintenance flag sent by the server
                    String profilactica = httpResponse.getHeader("Profilactica");
                    // When the maintenance header is "ok", the body is ignored and the error
                    // screen is shown. A status other than 200 shows it too. The body is handled
                    // on the render thread, as a socket message is.
                    if (profilactica != null && profilactica.equals("ok")) networkError();
                    else onmessage(httpResponse.getResultAsString());
                } else networkError();
            }

            // Failure and cancellation both show the error screen first and then log which of the
            // two happened.
            public void failed(Throwable t) {
                networkError();
                Gdx.app.log("getTokens", "failed");
            }

            public void cancelled() {
                networkError();
                Gdx.app.log("getTokens", "cancelled");
            }
        });
    }

    /**
     * Runs only after every asset has loaded. The token request goes last so that every screen
     * field is set before its answer reaches receiveJson; the start screen stays shown meanwhile.
     */
    private void initScreens() {
        styles = new Styles(this);
        lobbyScreen = new LobbyScreen(this);
        roomScreen = new RoomScreen(this);
        loginScreen = new LoginScreen(this);
        networkErrorScreen = new NetworkErrorScreen(this);
        getTokens();
    }

    /**
     * finishLoading blocks until every queued file is loaded, so create does not return before
     * then. The start screen set just before is drawn only after create returns.
     */
    private void loadAllAssets() {
        assetManager.load("green_table.png", Texture.class);
        assetManager.load("bars/bubble-300x150r.png", Texture.class);
        assetManager.load("bars/bubble-300x150l.png", Texture.class);
        assetManager.load("bars/ruk_bg.png", Texture.class);
        assetManager.load("bars/scores_bg.png", Texture.class);
        assetManager.load("bars/minchev_bg.png", Texture.class);
        assetManager.load("bars/kozr_xosq_bg.png", Texture.class);
        assetManager.load("bars/first_icon.png", Texture.class);
        assetManager.load("bars/deal.png", Texture.class);
        assetManager.load("bars/im_bar.png", Texture.class);
        assetManager.load("bars/left_bar.png", Texture.class);
        assetManager.load("bars/top_bar.png", Texture.class);
        assetManager.load("bars/right_bar.png", Texture.class);
        assetManager.load("bars/timer_h.png", Texture.class);
        assetManager.load("bars/timer_v.png", Texture.class);
        assetManager.load("bars/header_bg.png", Texture.class);
        assetManager.load("bars/scroll_v.png", Texture.class);
        assetManager.load("bars/scroll_v_knob.png", Texture.class);
        assetManager.load("bars/scroll_bg.png", Texture.class);
        assetManager.load("bars/table_line.png", Texture.class);

        assetManager.load("bars/pls0.png", Texture.class);
        assetManager.load("bars/pls1.png", Texture.class);
        assetManager.load("bars/pls2.png", Texture.class);
        assetManager.load("bars/pls3.png", Texture.class);
        assetManager.load("bars/pls4.png", Texture.class);
        assetManager.load("bars/320x100_btn.png", Texture.class);
        assetManager.load("bars/sounds.png", Texture.class);
        assetManager.load("bars/sound_btn.png", Texture.class);
        assetManager.load("bars/back_btn.png", Texture.class);
        assetManager.load("bars/smile_btn.png", Texture.class);
        assetManager.load("bars/durs.png", Texture.class);
        assetManager.load("bars/share.png", Texture.class);
        assetManager.load("bars/share_btn.png", Texture.class);
        assetManager.load("bars/rate.png", Texture.class);
        assetManager.load("bars/rate_btn.png", Texture.class);
        assetManager.load("bars/logout_btn.png", Texture.class);
        assetManager.load("bars/messenger.png", Texture.class);
        assetManager.load("bars/avatar_loading.png", Texture.class);
        assetManager.load("bars/avatar_border.png", Texture.class);

        assetManager.load("smiles/smile_3.png", Texture.class);
        assetManager.load("smiles/smiles_b.png", Texture.class);
        assetManager.load("smiles/smiles_w.png", Texture.class);

        assetManager.load("fonts/dejavu32.fnt", BitmapFont.class);
        assetManager.load("fonts/dejavu36.fnt", BitmapFont.class);
        assetManager.load("fonts/dejavu42.fnt", BitmapFont.class);

        assetManager.load("cards/kalod.png", Texture.class);
        assetManager.load("cards/small_cards.png", Texture.class);
        assetManager.load("cards/shapik.png", Texture.class);
        assetManager.load("cards/small_card_empty.png", Texture.class);

        assetManager.load("dialogs/buttons/ghar.png", Texture.class);
        assetManager.load("dialogs/buttons/sirt.png", Texture.class);
        assetManager.load("dialogs/buttons/xach.png", Texture.class);
        assetManager.load("dialogs/buttons/qyap.png", Texture.class);
        assetManager.load("dialogs/buttons/boy.png", Texture.class);
        assetManager.load("dialogs/buttons/kaput.png", Texture.class);
        assetManager.load("dialogs/buttons/lavem.png", Texture.class);
        assetManager.load("dialogs/buttons/minus.png", Texture.class);
        assetManager.load("dialogs/buttons/plus.png", Texture.class);
        assetManager.load("dialogs/buttons/quansh.png", Texture.class);
        assetManager.load("dialogs/buttons/xosel.png", Texture.class);
        assetManager.load("dialogs/buttons/close_dg_btn.png", Texture.class);
        assetManager.load("dialogs/buttons/like_btn.png", Texture.class);
        assetManager.load("dialogs/buttons/dislike_btn.png", Texture.class);

        assetManager.load("dialogs/backgrounds/xosq_bg.png", Texture.class);
        assetManager.load("dialogs/backgrounds/600x360bg.png", Texture.class);
        assetManager.load("dialogs/backgrounds/400x120bg.png", Texture.class);
        assetManager.load("dialogs/backgrounds/10x10_bg.png", Texture.class);
        assetManager.load("dialogs/backgrounds/b15p_bg.png", Texture.class);
        assetManager.load("dialogs/backgrounds/pinfo_bg.png", Texture.class);
        assetManager.load("dialogs/backgrounds/smiles_bg.png", Texture.class);
        assetManager.load("dialogs/backgrounds/croom_bg.png", Texture.class);
        assetManager.load("dialogs/backgrounds/ewarn_bg.png", Texture.class);
        assetManager.load("dialogs/backgrounds/rate_us_bg.png", Texture.class);

        assetManager.load("sounds/hint.ogg", Sound.class);
        assetManager.load("sounds/deal.ogg", Sound.class);
        assetManager.load("sounds/xod.ogg", Sound.class);
        assetManager.load("sounds/ding.ogg", Sound.class);
        assetManager.load("sounds/bita.ogg", Sound.class);

        assetManager.finishLoading();
        Gdx.app.log("Load assets", "Completed!");
        initScreens();
    }

    /**
     * Code 1000 is the WebSocket normal-closure code. Evicting pooled connections and shutting
     * down the dispatcher's executor let OkHttp's threads end.
     */
    private void shutdownOkHttpClient() {
        if (webSocket != null) webSocket.close(1000, "Client is disconnecting");
        if (okHttpClient != null) {
            okHttpClient.connectionPool().evictAll();
            okHttpClient.dispatcher().executorService().shutdown();
        }
    }

    /**
     * Only the asset manager and share service are set here. Everything that needs Gdx waits for
     * create.
     */
    public BlotGame(ShareService shareService) {
        assetManager = new AssetManager();
        this.shareService = shareService;
    }

    @Override
    public void create() {
        // Integer arithmetic: a 2340x1080 window gives 1920*1080/2340 = 886, so the world is
        // 1920x886.
        screenHeight = screenWidth * Gdx.graphics.getHeight() / Gdx.graphics.getWidth();
        OrthographicCamera camera = new OrthographicCamera();
        viewport = new FitViewport(screenWidth, screenHeight, camera);

        // Stored tokens and flags live under this preference name, so renaming it makes getTokens
        // send "empty" for both tokens.
        prefs = Gdx.app.getPreferences("reblot.am_temp1");

        startScreen = new StartScreen();
        setScreen(startScreen);
        loadAllAssets();
    }

    /**
     * Relies on create having finished, because the room, lobby, login and error screens exist
     * only after initScreens. The socket and client are shut down before the screens and assets
     * are released.
     */
    public void dispose() {
        shutdownOkHttpClient();

        roomScreen.dispose();
        lobbyScreen.dispose();
        loginScreen.dispose();
        networkErrorScreen.dispose();
        startScreen.dispose();
        assetManager.dispose();
    }

    public void exitApp() {
        // The start screen is shown before exit is requested. Socket callbacks call this on an
        // OkHttp thread, so both run on the render thread.
        Gdx.app.postRunnable(new Runnable() { @Override public void run() { setScreen(startScreen); Gdx.app.exit(); } });
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    /**
     * Always returns Constants.LANG_HY; no other value is chosen here.
     */
    public int getLangId() {
        return Constants.LANG_HY;
    }

    public ShareService getShareService() {
        return shareService;
    }

    public Viewport getViewport() {
        return viewport;
    }

    /**
     * Stores gomarket as "ok" before handing off, and that value stops the rate dialog that
     * "gameEnd" would otherwise show after a win.
     */
    public void goMarket() {
        prefs.putString("gomarket", "ok");
        prefs.flush();
        shareService.goMarket();
    }

    public void networkError() {
        // HTTP callbacks call this on a network thread, so the screen changes on the render thread.
        Gdx.app.postRunnable(new Runnable() { @Override public void run() { setScreen(networkErrorScreen); } });
    }

    /**
     * The reason is ignored; every close ends the app through exitApp.
     */
    public void onclose(final String reason) {
        Gdx.app.log("Web Socket", "onclose");
        exitApp();
    }

    /**
     * An error ends the app the same way a close does, and the reason is unused.
     */
    public void onerror(final String reason) {
        exitApp();
    }

    public void onmessage(final String s) {
        // Socket callbacks and the token answer arrive on a network thread. Posting the message
        // hands it to the render thread, where the screens and prefs are touched.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                receiveJson(s);
            }
        });
    }

    /**
     * The socket is stored before sending, so sendJsonMap finds it non-null. loginHashMap is
     * always set by now, because connectSocket is reached only from the "loginM" case.
     */
    public void onopen(WebSocket webSocket) {
        Gdx.app.log("Web Socket", "onopen");
        this.webSocket = webSocket;
        sendJsonMap(loginHashMap);
        shareService.sendFbEvent(2);
    }

    public void openURI(String uriString) {
        shareService.openURI(uriString);
    }

    /**
     * Receive messages from the server
     */
    public void receiveJson(String jsonString) {
        try {
            JsonObject serverMsg = JsonParser.parseString(jsonString).getAsJsonObject();
            String type = serverMsg.get("type").getAsString();

            switch (type) {
                case "setLoginInfo":
                    lobbyScreen.setLoginInfo(serverMsg);
                    break;

                case "regM":
                    // A missing tkn1 or tkn2 throws before anything is stored. reg_success is only
                    // a marker: loginM checks that the key exists, not its value.
                    String tkn1 = serverMsg.get("tkn1").getAsString();
                    String tkn2 = serverMsg.get("tkn2").getAsString();
                    prefs.putString("reg_success", "no");
                    prefs.putString("tkn1", tkn1);
                    prefs.putString("tkn2", tkn2);
                    prefs.flush();
                    setScreen(loginScreen);
                    shareService.sendFbEvent(1);
                    break;

                case "loginM":
                    // A new map replaces any earlier one, so after reconnect the login frame
                    // carries the latest session values.
                    loginHashMap = new HashMap<>();
                    loginHashMap.put("type", "login");
                    loginHashMap.put("sessid", serverMsg.get("sessid").getAsString());
                    loginHashMap.put("ptkn", serverMsg.get("ptkn").getAsString());
                    loginHashMap.put("network", serverMsg.get("network").getAsString());

                    final String wsUrl = serverMsg.get("url").getAsString();
                    shareService.sendFbEvent(5);
                    // Example: after a "regM", the first "loginM" sends events 5 and 6 and removes
                    // the marker, so later logins send only event 5.
                    if (prefs.contains("reg_success")) {
                        shareService.sendFbEvent(6);
                        prefs.remove("reg_success");
                        prefs.flush();
                    }

                    // The socket is opened from a new thread, not from the render thread this case
                    // runs on.
                    new Thread(new Runnable() {
                        public void run() {
                            connectSocket(wsUrl);
                        }
                    }).start();
                    break;
                case "showBarInfo":
                    lobbyScreen.showBarInfo(serverMsg);
                    break;
                case "updateLobiInfo":
                    // The message body is not used here; the lobby gets the rooms URL built from
                    // Constants.serverUrl().
                    lobbyScreen.updateLobbyInfo(Constants.serverUrl() + "/rooms_info.php?m=yes");
                    break;
                case "showPlayerInfo":
                    roomScreen.showPlayerInfo(serverMsg);
                    break;
                case "onlineNum":
                    lobbyScreen.onlineNum(serverMsg);
                    break;
                case "changeView":
                    // Only LOBBI_TYPE and ROOM_TYPE change screens, and any other id leaves the
                    // current screen as it is. Each screen is prepared with enterLobby or
                    // enterRoom before setScreen shows it.
                    int viewTypeId = serverMsg.get("view_type_id").getAsInt();
                    switch (viewTypeId) {
                        case Constants.LOBBI_TYPE:
                            lobbyScreen.enterLobby();
                            setScreen(lobbyScreen);
                            break;
                        case Constants.ROOM_TYPE:
                            // score_limit is read only for rooms. If it is missing, the exception
                            // skips both enterRoom and the screen change.
                            int scoreLimit = serverMsg.get("score_limit").getAsInt();
                            roomScreen.enterRoom(scoreLimit);
                            setScreen(roomScreen);
                            break;
                    }
                    break;
                case "showSmile":
                    roomScreen.showSmile(serverMsg);
                    break;
                case "dealCards":
                    roomScreen.dealCards(serverMsg);
                    break;
                case "startXod":
                    roomScreen.startXod(serverMsg);
                    break;
                case "receiveXod":
                    roomScreen.receiveXod(serverMsg);
                    break;
                case "setLastRuk":
                    roomScreen.setLastRuk(serverMsg);
                    break;
                case "setRukScore":
                    roomScreen.setRukScore(serverMsg);
                    break;
                case "startXosq":
                    roomScreen.startXosq(serverMsg);
                    break;
                case "receiveXosq":
                    roomScreen.receiveXosq(serverMsg);
                    break;
                case "setScore":
                    roomScreen.setScore(serverMsg);
                    break;
                case "nextRound":
                    roomScreen.nextRound(serverMsg);
                    break;

                case "speakComb":
                    roomScreen.speakComb(serverMsg);
                    break;
                case "showComb":
                    roomScreen.showComb(serverMsg);
                    break;

                case "showPlayerTimer":
                    roomScreen.showPlayerTimer(serverMsg);
                    break;
                case "initTimer":
                    roomScreen.initTimer(serverMsg);
                    break;
                case "resumeGame":
                    roomScreen.resumeGame(serverMsg);
                    break;

                case "gameStart":
                    roomScreen.gameStart();
                    shareService.sendFbEvent(3);
                    break;

                case "gameEnd":
                    roomScreen.gameEnd(serverMsg);
                    String market = prefs.getString("gomarket", "empty");
                    // The dialog appears only when goMarket has never stored its flag and win is
                    // true. For example, gomarket "ok" or win false skips it. roomScreen.gameEnd
                    // has already run, so a missing win field skips only the dialog and event 4.
                    if (market.equals("empty") && serverMsg.get("win").getAsBoolean()) lobbyScreen.rateUsDialog.show();
                    shareService.sendFbEvent(4);
                    break;

                case "showExitWarn":
                    roomScreen.showExitWarn();
                    break;
                case "exitPlayer":
                    roomScreen.exitPlayer(serverMsg);
                    break;
                case "enterPlayer":
                    roomScreen.enterPlayer(serverMsg);
                    break;

            }
        } catch (Exception e) {
            // Exceptions from any screen handler land here too, so one bad message leaves the app
            // running and the next message is handled normally.
            e.printStackTrace();
        }
    }

    public void reconnect() {
        // This goes back through the token request, so a new "loginM" opens a new socket. The
        // registration check calls it on a network thread, so it runs on the render thread.
        Gdx.app.postRunnable(new Runnable() { @Override public void run() { setScreen(startScreen); getTokens(); } });
    }

    public void render() {
        super.render();
    }

    /**
     * A new Gson serializes the map into a JSON object on each call. Sending with no socket, such
     * as before onopen, ends the app rather than queuing the message.
     */
    public void sendJsonMap(HashMap<String, Object> hashMap) {
        Gson gson = new Gson();
        String jsonString = gson.toJson(hashMap);
        if (webSocket != null) webSocket.send(jsonString);
        else exitApp();
    }

    public void share() {
        shareService.share();
    }
}
