package am.reblot;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

/** Helpers for the tests of the table: a seat at a new table, a hand, and the table's parts. */
abstract class TableTest extends GameTest {
    static final String HAND = "[\"♠7\",\"♠8\",\"♠9\",\"♠10\",\"♥J\",\"♥Q\",\"♥K\",\"♥A\"]";

    protected Screen room() {
        return screen("roomScreen");
    }

    /** Logs in and sits down at a new table whose game is played to 101. */
    protected void enter() throws Exception {
        login();
        tap(button(screen("lobbyScreen"), "Ստեղծել սեղան"));
        tap(button(field(screen("lobbyScreen"), "createRoomDialog"), "101"));
        await(() -> game.getScreen() == room() && ((Actor) part("playersBar", "nameIm")).isVisible());
    }

    /** Puts a full game back at once: eight cards a seat, the HAND above in your own. */
    protected void hand() {
        receive("{\"type\":\"resumeGame\",\"leftCnum\":8,\"topCnum\":8,\"rightCnum\":8,\"CardsIm\":" + HAND
                + ",\"menq\":0,\"duq\":0,\"menqRound\":0,\"duqRound\":0,\"kozr_id\":1,\"xosq\":\"\"}");
    }

    protected <T> T part(String name) {
        return field(room(), name);
    }

    protected <T> T part(String bar, String name) {
        return field(part(bar), name);
    }

    protected static String text(Label label) {
        return onApp(() -> label.getText().toString());
    }

    protected Actor card(String seat, int index) {
        Group group = part("group_" + seat + "_cards");
        return onApp(() -> group.getChildren().get(index));
    }

    protected static float[] at(Actor actor) {
        return onApp(() -> new float[]{actor.getX(), actor.getY()});
    }

    protected Drawable face(String card) {
        Map<String, Drawable> deck = part("deckTexturesMap");
        return deck.get(card);
    }

    protected static Drawable drawable(Actor image) {
        return onApp(() -> ((Image) image).getDrawable());
    }

    protected int height() {
        return game.getScreenHeight();
    }

    /** The types of the messages the game has sent since the last look. */
    protected List<String> sent() {
        List<String> types = new java.util.ArrayList<>();
        for (JsonObject msg; (msg = server.received.poll()) != null; ) types.add(msg.get("type").getAsString());
        return types;
    }
}
