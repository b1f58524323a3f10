/*
 * Checks that the game lands on the network error screen when no web server is up or when the
 * server answers in maintenance, and what that screen's two buttons do. The maintenance field is
 * what the maintenance() override returns. The second test sets it after shutting the first server
 * down and before startServer.
 */
package am.reblot;

import org.junit.jupiter.api.Test;

import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The network error screen, its Connect and its Exit. */
class NetworkErrorTest extends GameTest {
    private boolean maintenance;

    @Override
    protected boolean maintenance() {
        return maintenance;
    }

    @Test
    void noServerShowsTheNetworkError() throws Exception {
        web.shutdown();
        startGame();
        await(() -> game.getScreen() == screen("networkErrorScreen"));
        assertTrue(label(screen("networkErrorScreen"), "Կապի խնդիր").isVisible());
    }

    @Test
    void maintenanceShowsTheErrorWhoseConnectAsksAgainAndWhoseExitQuits() throws Exception {
        web.shutdown();
        maintenance = true;
        startServer();
        startGame();
        await(() -> game.getScreen() == screen("networkErrorScreen"));
        tap(button(screen("networkErrorScreen"), "Միանալ"));
        // Two requests: the one made at start and the one Connect sends. Maintenance is still on,
        // so the game comes back to the same error screen.
        await(() -> web.getRequestCount() == 2);
        await(() -> game.getScreen() == screen("networkErrorScreen"));
        tap(button(screen("networkErrorScreen"), "Ելք"));
        assertTrue(quit.await(10, TimeUnit.SECONDS));
        // The count is still two, so Exit quit without asking the server again.
        assertEquals(2, web.getRequestCount());
    }
}
