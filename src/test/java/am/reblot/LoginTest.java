/*
 * Follows a first start on empty preferences, where the game stores two 16-character tokens and a
 * registration mark, then the register button checks those tokens over HTTP and logs in over the
 * socket. Analytics event ids recorded through the ShareService are asserted in order. Further
 * tests cover a lost token, taps during a pending check, a network failure and exit.
 */
package am.reblot;

import com.google.gson.JsonObject;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A new player, the Register button and the login over the socket. */
class LoginTest extends GameTest {
    @Test
    void newPlayerStoresTokensAndSeesRegisterAndExit() {
        startGame();
        await(() -> game.getScreen() == screen("loginScreen"));
        // The mark and the tokens exist before any tap, so the game stores them during start-up.
        assertTrue(onApp(() -> game.prefs.contains("reg_success")));
        assertEquals(16, onApp(() -> game.prefs.getString("tkn1")).length());
        assertNotNull(button(screen("loginScreen"), "Գրանցվել"));
        assertNotNull(button(screen("loginScreen"), "Ելք"));
        assertEquals(List.of(1), events);
        // The first event is reported from the application thread.
        assertSame(appThread, eventThreads.get(0));
    }

    @Test
    void registerSendsTheStoredTokensThenLogsInOverTheSocket() throws Exception {
        startGame();
        await(() -> game.getScreen() == screen("loginScreen"));
        String tkn1 = onApp(() -> game.prefs.getString("tkn1"));
        String tkn2 = onApp(() -> game.prefs.getString("tkn2"));
        // Consumes the request the game makes on start, so the next request taken is the token
        // check.
        web.takeRequest();
        tap(button(screen("loginScreen"), "Գրանցվել"));
        RecordedRequest check = web.takeRequest(10, TimeUnit.SECONDS);
        // The tokens go into the query string exactly as they were stored.
        assertEquals("/red_login.php?tkn1=" + tkn1 + "&tkn2=" + tkn2, check.getPath());
        JsonObject login = next("login");
        assertEquals(16, login.get("sessid").getAsString().length());
        assertEquals(16, login.get("ptkn").getAsString().length());
        assertEquals("desktop", login.get("network").getAsString());
        await(() -> game.getScreen() == screen("lobbyScreen"));
        // A registration that ends in the lobby records events 1, 5, 6 and 2 in that order.
        assertEquals(List.of(1, 5, 6, 2), events);
    }

    @Test
    void theRegistrationMarkSendsEventSixOnce() throws Exception {
        login();
        quitGame();
        // Only the second game's events are compared; it shares the first one's preferences
        // folder, so it logs in without a tap.
        events.clear();
        startGame();
        next("login");
        await(() -> events.contains(2));
        // The stored mark keeps event 6 from repeating, so only 5 and then 2 follow.
        assertEquals(List.of(5, 2), events);
    }

    @Test
    void unknownTokensOpenTheRegisterPageAndMissingOnesSendEventSeven() {
        startGame();
        await(() -> game.getScreen() == screen("loginScreen"));
        onApp(() -> {
            // Removed and flushed on the application thread before the tap, so the check sees a
            // missing token.
            game.prefs.remove("tkn1");
            game.prefs.flush();
        });
        tap(button(screen("loginScreen"), "Գրանցվել"));
        await(() -> opened.size() == 1);
        HttpUrl url = HttpUrl.get(opened.get(0));
        assertEquals("/red_login.php", url.encodedPath());
        // The missing token is sent as the literal "empty" in a page opened through openURI, and
        // the login screen stays.
        assertEquals("empty", url.queryParameter("tkn1"));
        assertTrue(events.contains(7));
        assertEquals(screen("loginScreen"), game.getScreen());
    }

    @Test
    void tapsDuringACheckAreIgnoredAFailedCheckShowsTheErrorAndExitQuits() throws Exception {
        Dispatcher stand = server;
        AtomicInteger checks = new AtomicInteger();
        web.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                if (request.getPath().startsWith("/red_login.php")) {
                    checks.incrementAndGet();
                    // Every token check answers 500 after a one-second delay.
                    return new MockResponse().setResponseCode(500).setHeadersDelay(1, TimeUnit.SECONDS);
                }
                return stand.dispatch(request);
            }
        });
        startGame();
        await(() -> game.getScreen() == screen("loginScreen"));
        tap(button(screen("loginScreen"), "Գրանցվել"));
        // The second tap lands while the first check is pending and must not start another.
        tap(button(screen("loginScreen"), "Գրանցվել"));
        Thread.sleep(1500);
        assertEquals(1, checks.get());
        assertEquals(screen("loginScreen"), game.getScreen());
        // Port 1 refuses connections, so the next check cannot connect and must bring up the
        // network error screen.
        System.setProperty("reblot.server", "http://127.0.0.1:1");
        tap(button(screen("loginScreen"), "Գրանցվել"));
        await(() -> game.getScreen() == screen("networkErrorScreen"));
        // The login screen is set back on the application thread so that its exit button can be
        // tapped.
        onApp(() -> game.setScreen(screen("loginScreen")));
        tap(button(screen("loginScreen"), "Ելք"));
        assertTrue(quit.await(10, TimeUnit.SECONDS));
    }
}
