/*
 * Drives the lobby through real taps and scripted server messages, covering the header's name,
 * avatar and online count, the order of the room list and its play buttons, the create, player
 * info and rate dialogs, sharing, logout, and the scroll reset on return. serveRooms wraps the
 * GameServer dispatcher so that room list requests get a chosen body and delay while every other
 * request passes through. room builds one entry of that body. The lobby's private widgets are
 * reached by reflection through the base class.
 */
package am.reblot;

import am.reblot.dialogs.CreateRoomDialog;
import am.reblot.dialogs.PlayerInfoDialog;
import am.reblot.dialogs.RateUsDialog;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.google.gson.JsonObject;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The lobby, its buttons and its dialogs. */
class LobbyTest extends GameTest {
    private Screen lobby() {
        return screen("lobbyScreen");
    }

    private Texture avatar() {
        Image image = field(lobby(), "avatarImage");
        // Read on the application thread; the image's drawable is cast to TextureRegionDrawable to
        // reach its texture.
        return onApp(() -> ((TextureRegionDrawable) image.getDrawable()).getRegion().getTexture());
    }

    /** The room list answers with these rooms, after a delay when one is given. */
    private AtomicInteger serveRooms(String rooms, long delayMillis) {
        // The current dispatcher is kept so that every request except the room list still reaches
        // GameServer.
        Dispatcher stand = server;
        AtomicInteger fetches = new AtomicInteger();
        web.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // Matched by path prefix, so any query string on the room list request is ignored.
                if (!request.getPath().startsWith("/rooms_info.php")) return stand.dispatch(request);
                fetches.incrementAndGet();
                // setHeadersDelay holds back the whole response, so the client sees nothing for
                // that long; with 0 it answers at once.
                return new MockResponse().setBody("{\"info\":[" + rooms + "]}").setHeadersDelay(delayMillis, TimeUnit.MILLISECONDS);
            }
        });
        return fetches;
    }

    private static String room(String id, int pNum, int status) {
        // For example, room("a", 4, 2) gives
        // {"id_str":"a","sc_lim":151,"scores":[12,5],"p_num":4,"status":2}.
        return "{\"id_str\":\"" + id + "\",\"sc_lim\":151,\"scores\":[12,5],\"p_num\":" + pNum + ",\"status\":" + status + "}";
    }

    @Test
    void headerShowsTheNameAndTheDownloadedAvatar() throws Exception {
        login();
        // Passes once the avatar image shows any texture other than the loading placeholder.
        await(() -> avatar() != game.assetManager.get("bars/avatar_loading.png", Texture.class));
        Label name = field(lobby(), "userNameLabel");
        // Only the prefix of the name sent by the server is checked.
        assertTrue(onApp(() -> name.getText().toString()).startsWith("Player "));
    }

    @Test
    void theLoadingAvatarStaysOnFailureOtherStatusOrUndecodableBytes() throws Exception {
        startGame();
        String base = "http://127.0.0.1:" + web.getPort();
        // A refused connection on port 1, a path expected to give a non-success status, and the
        // room list endpoint, whose body is not an image.
        for (String url : new String[]{"http://127.0.0.1:1/a.png", base + "/missing.png", base + "/rooms_info.php"}) {
            receive("{\"type\":\"setLoginInfo\",\"name\":\"Ann\",\"avatar_url\":\"" + url + "\"}");
        }
        // The refused request never reaches the server, so the count also covers requests the game
        // made on start; the half-second sleep gives the failed downloads time to apply anything
        // before the check.
        await(() -> web.getRequestCount() == 3);
        Thread.sleep(500);
        assertSame(game.assetManager.get("bars/avatar_loading.png", Texture.class), avatar());
        // The name is applied even though every avatar load failed.
        assertEquals("Ann", onApp(() -> ((Label) field(lobby(), "userNameLabel")).getText().toString()));
    }

    @Test
    void onlineCountShowsTheOpenSockets() throws Exception {
        login();
        Label online = field(lobby(), "onlineLabel");
        // This test's own socket is the only one open, so the count reads 1.
        await(() -> online.getText().toString().equals("Օնլայն (1)"));
    }

    @Test
    void roomListPutsFreeRoomsFirstAndPlaySendsThatRoom() throws Exception {
        // Rooms b and d have status 1, a has 2 and c has 3; the expected list puts b and d first,
        // in the order given and with play buttons, then a and c with status texts in place of the
        // buttons.
        serveRooms(room("a", 4, 2) + "," + room("b", 7, 1) + "," + room("c", 0, 3) + "," + room("d", 1, 1), 0);
        login();
        ScrollPane scroll = field(lobby(), "scroll");
        // The first five children are skipped as the table's header, so more than five means at
        // least one row has arrived.
        await(() -> ((Table) scroll.getActor()).getChildren().size > 5);
        List<String> cells = onApp(() -> {
            List<String> out = new ArrayList<>();
            for (Actor cell : ((Table) scroll.getActor()).getChildren()) {
                if (cell instanceof TextButton) out.add("[" + ((TextButton) cell).getText() + "]");
                else if (cell instanceof Label) out.add(((Label) cell).getText().toString());
                else out.add(((TextureRegionDrawable) ((Image) cell).getDrawable()).getRegion().getTexture()
                            == game.assetManager.get("bars/table_line.png", Texture.class) ? "-" : "pls");
            }
            return out.subList(5, out.size());
        });
        assertEquals(List.of("-", "b", "151", "12:5", "[Խաղալ]",
                "-", "d", "151", "12:5", "pls", "[Խաղալ]",
                "-", "a", "151", "12:5", "pls", "Զբաղված",
                "-", "c", "151", "12:5", "pls", "Սկսված"), cells);
        List<TextButton> plays = onApp(() -> {
            List<TextButton> out = new ArrayList<>();
            for (Actor cell : ((Table) scroll.getActor()).getChildren()) if (cell instanceof TextButton) out.add((TextButton) cell);
            return out;
        });
        // Drags 150 units downward from the first play button and releases there; next returns the
        // first enterRoom sent, so getting d from the plain tap on the second button shows the
        // drag sent none for b.
        slide(plays.get(0), plays.get(0).getWidth() / 2, plays.get(0).getHeight() / 2, 0, -150);
        tap(plays.get(1));
        assertEquals("d", next("enterRoom").get("room_id").getAsString());
    }

    @Test
    void atMostTwoRoomListFetchesRunAtOnce() throws Exception {
        // Each room list response is held back one second, so three updates within 500 ms must
        // start only two fetches.
        AtomicInteger fetches = serveRooms(room("a", 1, 1), 1000);
        startGame();
        for (int i = 0; i < 3; i++) receive("{\"type\":\"updateLobiInfo\"}");
        Thread.sleep(500);
        assertEquals(2, fetches.get());
        Thread.sleep(1000);
        // By now the held responses have had time to finish, and a further update must start a
        // third fetch.
        receive("{\"type\":\"updateLobiInfo\"}");
        await(() -> fetches.get() == 3);
    }

    @Test
    void ownStatsOpenFromTheAvatarOrTheNameAndClose() throws Exception {
        login();
        PlayerInfoDialog dialog = field(lobby(), "playerInfoDialog");
        tap(((Actor) field(lobby(), "avatarImage")).getParent());
        // The tap must first send getBarInfo, and only then is the dialog expected to be visible.
        next("getBarInfo");
        await(dialog::isVisible);
        // label returns null for a missing text, so these lines also fail if the stats never
        // arrive.
        assertTrue(label(dialog, "1500").isVisible());
        assertTrue(label(dialog, "0.00").isVisible());
        tap(button(dialog, "Փակել"));
        assertFalse(dialog.isVisible());
        tap(field(lobby(), "userNameLabel"));
        next("getBarInfo");
        await(dialog::isVisible);
        // (5, 5) lies near the dialog's bottom-left corner in its own coordinates, and a tap there
        // must close it too.
        tap(dialog, 5, 5);
        assertFalse(dialog.isVisible());
    }

    @Test
    void createRoomSendsTheChosenLimitAndCloses() throws Exception {
        login();
        CreateRoomDialog dialog = field(lobby(), "createRoomDialog");
        TextButton create = button(lobby(), "Ստեղծել սեղան");
        tap(create);
        assertTrue(dialog.isVisible());
        tap(button(dialog, "Փակել"));
        assertFalse(dialog.isVisible());
        tap(create);
        // A tap near the dialog's corner closes it without sending anything.
        tap(dialog, 5, 5);
        assertFalse(dialog.isVisible());
        tap(create);
        // Choosing the 201 limit both closes the dialog and sends createRoom; time_sec 10 and
        // mutq_type 1 are expected with it.
        tap(button(dialog, "201"));
        assertFalse(dialog.isVisible());
        JsonObject sent = next("createRoom");
        assertEquals(10, sent.get("time_sec").getAsInt());
        assertEquals(201, sent.get("score_limit").getAsInt());
        assertEquals(1, sent.get("mutq_type").getAsInt());
        await(() -> game.getScreen() == screen("roomScreen"));
        // The backdrop texture is read before quitting; the Mockito GL gives every texture handle
        // 1, and libGDX's Texture.dispose resets it to 0, so 0 shows that the game disposed it.
        Texture backdrop = ((TextureRegionDrawable) dialog.getBackground()).getRegion().getTexture();
        quitGame();
        assertEquals(0, backdrop.getTextureObjectHandle());
    }

    @Test
    void shareCallsThePlatform() throws Exception {
        login();
        tap(imageButton(lobby(), "bars/share_btn.png"));
        // Only share was recorded, so the button neither opened the market nor any link.
        assertEquals(List.of("share"), shares);
    }

    @Test
    void rateDialogLikeOpensTheStoreOthersOnlyClose() throws Exception {
        login();
        RateUsDialog dialog = field(lobby(), "rateUsDialog");
        ImageButton rate = imageButton(lobby(), "bars/rate_btn.png");
        // Dislike and close are each tried on a freshly opened dialog, and neither may reach the
        // store.
        for (String close : new String[]{"dialogs/buttons/dislike_btn.png", "dialogs/buttons/close_dg_btn.png"}) {
            tap(rate);
            assertTrue(dialog.isVisible());
            tap(imageButton(dialog, close));
            assertFalse(dialog.isVisible());
        }
        assertTrue(shares.isEmpty());
        tap(rate);
        tap(imageButton(dialog, "dialogs/buttons/like_btn.png"));
        assertFalse(dialog.isVisible());
        assertEquals(List.of("market"), shares);
        // Liking also stores gomarket as "ok" in the preferences.
        assertEquals("ok", onApp(() -> game.prefs.getString("gomarket")));
    }

    @Test
    void logoutAndExitBothSendLogoutAndTheClosedSocketQuits() throws Exception {
        login();
        ImageButton logout = imageButton(lobby(), "bars/logout_btn.png");
        TextButton exit = button(lobby(), "Ելք");
        // Both taps run in one application-thread task, and their inner onApp calls run inline, so
        // no frame can run between them; each sends a logout, and the socket closing afterwards
        // ends the game.
        onApp(() -> {
            tap(logout);
            tap(exit);
        });
        next("logout");
        next("logout");
        assertTrue(quit.await(10, TimeUnit.SECONDS));
    }

    @Test
    void backToTheLobbyScrollsTheListToTheTop() throws Exception {
        // Thirty rooms with ids 0 to 29, all status 1, which gives the list enough rows to scroll.
        StringBuilder rooms = new StringBuilder(room("0", 1, 1));
        for (int i = 1; i < 30; i++) rooms.append(",").append(room(String.valueOf(i), 1, 1));
        serveRooms(rooms.toString(), 0);
        login();
        ScrollPane scroll = field(lobby(), "scroll");
        await(() -> ((Table) scroll.getActor()).getChildren().size > 100);
        // layout sizes the pane first, since setScrollY clamps to the maximum scroll, which is 0
        // before layout; updateVisualScroll moves the visible position at once instead of
        // animating it.
        onApp(() -> {
            scroll.layout();
            scroll.setScrollY(400);
            scroll.updateVisualScroll();
        });
        // receive finishes on the application thread before returning, so the screen can be
        // checked right after; view type 2 opens the room screen and 1 returns to the lobby, which
        // must reset the scroll to 0.
        receive("{\"type\":\"changeView\",\"view_type_id\":2,\"score_limit\":101}");
        assertSame(screen("roomScreen"), game.getScreen());
        receive("{\"type\":\"changeView\",\"view_type_id\":1}");
        assertSame(lobby(), game.getScreen());
        assertEquals(0f, onApp(scroll::getScrollY));
    }
}
