/*
 * Checks three ways a running game ends: an explicit quit, the server shutting down under a live
 * socket, and a send made before login. Each is observed through the quit latch or through the
 * game's private OkHttp fields, which are read by reflection.
 */
package am.reblot;

import okhttp3.OkHttpClient;
import okhttp3.WebSocket;

import org.junit.jupiter.api.Test;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** How the connection ends. */
class ConnectionTest extends GameTest {
    @Test
    void quittingClosesTheSocketAndLetsOkHttpEnd() throws Exception {
        login();
        quitGame();
        WebSocket socket = field(game, "webSocket");
        // OkHttp's WebSocket.send returns false once the socket is closing or closed, so false
        // shows that quitting closed it.
        assertFalse(socket.send("{}"));
        OkHttpClient client = field(game, "okHttpClient");
        assertTrue(client.dispatcher().executorService().isShutdown());
    }

    @Test
    void aFailingSocketQuits() throws Exception {
        login();
        web.shutdown();
        assertTrue(quit.await(10, TimeUnit.SECONDS));
    }

    @Test
    void aSendWithNoSocketQuits() throws Exception {
        // Only startGame runs here, not login, so sendJsonMap is called before any login has
        // happened.
        startGame();
        onApp(() -> game.sendJsonMap(new HashMap<>()));
        assertTrue(quit.await(10, TimeUnit.SECONDS));
    }
}
