/*
 * Drives the room screen with server messages and the player's taps, then checks what each
 * changes: seats, countdown, deal, bidding, play, tricks, combinations, smiles, timers, results,
 * resume, exit and sound. Each test enters a fresh table through enter, and many seat a full hand
 * with hand. Sends from the game are read back in order with next or drained with sent. Card x
 * positions follow the centred hand row: n own cards start at (1920-(70+n*115))/2 and step by 115.
 */
package am.reblot;

import am.reblot.dialogs.ExitWarnDialog;
import am.reblot.dialogs.GameEndDialog;
import am.reblot.dialogs.PlayerInfoDialog;
import am.reblot.dialogs.RateUsDialog;
import am.reblot.dialogs.RoundResultDialog;
import am.reblot.dialogs.SmilesDialog;
import am.reblot.dialogs.XoselDialog;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Timer;
import com.google.gson.JsonObject;

import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.anyFloat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

/** The table, driven by the server's room messages and the player's taps. */
class RoomTest extends TableTest {
    @Test
    void enteringARoomResetsTheTable() throws Exception {
        login();
        hand();
        receive("{\"type\":\"startXod\",\"xosq\":\"♥16\",\"kozr_id\":2,\"pos_id\":1}");
        receive("{\"type\":\"speakComb\",\"pos_id\":3,\"xosq\":\"Terz\"}");
        receive("{\"type\":\"setRukScore\",\"menq\":40,\"duq\":2}");
        // Checks that changeView with view type 2 and limit 151 brings the room up fresh. The
        // limit label reads 151, the scores are back to 0, trump and bubbles are hidden, and the
        // waiting text is centred.
        receive("{\"type\":\"changeView\",\"view_type_id\":2,\"score_limit\":151}");
        assertSame(room(), game.getScreen());
        assertEquals("151", text(part("scoreBar", "scoreLimitLabel")));
        assertEquals("0", text(part("scoreBar", "score_menq_round")));
        assertEquals("0", text(part("scoreBar", "score_menq")));
        assertFalse(((Table) part("iconsBar", "kozrTable")).isVisible());
        assertFalse(((Actor) part("bubblesBar", "bubbleTopImage")).isVisible());
        assertEquals("", text(part("bubblesBar", "xosqTop")));
        assertEquals("Սպասենք մյուս խաղացողներին", text(part("centeredTextLabel")));
    }

    @Test
    void seatsFillEmptyAndShowTheirPlayer() throws Exception {
        enter();
        // The avatar URL points at the test web server, so the image really loads.
        String avatar = "http://127.0.0.1:" + web.getPort() + "/avatar.png";
        server.broadcast("{\"type\":\"enterPlayer\",\"pos_id\":3,\"name\":\"Ann\",\"avatar_url\":\"" + avatar + "\"}");
        Label name = part("playersBar", "nameTop");
        Image image = part("playersBar", "avatarTop");
        await(() -> name.isVisible() && text(name).equals("Ann"));
        // The top avatar has loaded once its drawable differs from the empty left seat's.
        await(() -> drawable(image) != drawable(part("playersBar", "avatarLeft")));
        tap(image);
        assertEquals(3, next("getPlayerInfo").get("pos_id").getAsInt());
        PlayerInfoDialog dialog = part("playerInfoDialog");
        await(dialog::isVisible);
        assertEquals("Ann", text(field(dialog, "nameLabel")));
        // Seat 3 leaving hides only the top avatar; the own seat's stays.
        receive("{\"type\":\"exitPlayer\",\"pos_id\":3}");
        assertFalse(image.isVisible());
        assertTrue(((Actor) part("playersBar", "avatarIm")).isVisible());
        // Position 1 is the own seat, so its leaving hides the own avatar and name too.
        receive("{\"type\":\"exitPlayer\",\"pos_id\":1}");
        assertFalse(((Actor) part("playersBar", "avatarIm")).isVisible());
        assertFalse(((Actor) part("playersBar", "nameIm")).isVisible());
    }

    @Test
    void countdownTicksThenSendsImReadyOnceAndStopShowsTheWaitingText() throws Exception {
        enter();
        Label centre = part("centeredTextLabel");
        receive("{\"type\":\"initTimer\",\"action\":\"start\"}");
        await(() -> text(centre).equals("Խաղը կսկսվի 9 վայրկյանից"));
        receive("{\"type\":\"initTimer\",\"action\":\"stop\"}");
        // After a stop, 1.2 s pass without the count resuming and the waiting text returns.
        Thread.sleep(1200);
        assertEquals("Սպասենք մյուս խաղացողներին", text(centre));
        receive("{\"type\":\"initTimer\",\"action\":\"start\"}");
        // A restart shows 10 again, so the stop also reset the count.
        await(() -> text(centre).equals("Խաղը կսկսվի 10 վայրկյանից"));
        next("imReady");
        // When the count ends it sends imReady and empties the label. The next 2.5 s bring no
        // second imReady, so it is sent only once.
        assertEquals("", text(centre));
        Thread.sleep(2500);
        assertFalse(sent().contains("imReady"));
    }

    @Test
    void gameStartStopsTheCountdownAndZeroesTheScores() throws Exception {
        enter();
        receive("{\"type\":\"setScore\",\"menq\":82,\"duq\":10,\"menq_msg\":\"\",\"duq_msg\":\"\",\"win\":true}");
        receive("{\"type\":\"setRukScore\",\"menq\":40,\"duq\":2}");
        receive("{\"type\":\"initTimer\",\"action\":\"start\"}");
        receive("{\"type\":\"gameStart\"}");
        // The countdown started above is no longer scheduled once the game starts.
        assertFalse(onApp(((Timer.Task) part("timerTask"))::isScheduled));
        assertEquals("", text(part("centeredTextLabel")));
        assertEquals("0", text(part("scoreBar", "score_menq")));
        assertEquals("0", text(part("scoreBar", "score_duq_round")));
        // A gameStart records event 3.
        assertTrue(events.contains(3));
    }

    @Test
    void dealShowsTheDealerAndTurnsYourEightCardsUp() throws Exception {
        enter();
        receive("{\"type\":\"dealCards\",\"deal_id\":4,\"CardsIm\":" + HAND + "}");
        Image dealer = part("iconsBar", "dealImage");
        assertTrue(dealer.isVisible());
        // Dealer id 4 puts the dealer icon at x 1760.
        assertEquals(1760f, at(dealer)[0]);
        // Faces show only when the deal reaches the card; right after the message, card 0 is not
        // yet ♠7's face.
        assertNotSame(face("♠7"), drawable(card("im", 0)));
        await(() -> drawable(card("im", 7)) == face("♥A"));
        assertSame(face("♠7"), drawable(card("im", 0)));
        // Eight own cards start at (1920-(70+8*115))/2 = 465, so card 7 sits at 465+7*115 = 1270.
        // Left's cards run down from height/2+170 in steps of 75.
        await(() -> at(card("im", 7))[0] == 465 + 7 * 115 && at(card("left", 7))[1] == height() / 2 + 170 - 7 * 75);
        assertEquals(-75f, at(card("im", 0))[1]);
        assertEquals(90f, onApp(card("right", 0)::getRotation));
    }

    @Test
    void biddingOpensTheDialogAndSendsTheChosenBid() throws Exception {
        enter();
        receive("{\"type\":\"startXosq\",\"pos_id\":1}");
        XoselDialog dialog = part("xoselDialog");
        assertTrue(((Actor) part("iconsBar", "oneStImage")).isVisible());
        assertTrue(dialog.isVisible());
        assertEquals("8", text(field(dialog, "xosqLabel")));
        TextButton send = button(dialog, "Խոսել");
        // This drag starts on the send button and ends 200 below it. The first sendXosq read
        // afterwards still carries the heart and 9 chosen after it.
        slide(send, send.getWidth() / 2, send.getHeight() / 2, 0, -200);
        tap(imageButton(dialog, "dialogs/buttons/sirt.png"));
        // Picks hearts, then raises the default 8 to 9.
        tap(imageButton(dialog, "dialogs/buttons/plus.png"));
        tap(send);
        JsonObject bid = next("sendXosq");
        assertEquals(5, bid.get("xosq_type").getAsInt());
        assertEquals("♥", bid.get("mast").getAsString());
        assertEquals(9, bid.get("value").getAsInt());
        assertFalse(bid.get("kaput").getAsBoolean());
        Label bubble = part("bubblesBar", "xosqIm");
        // The hearts bid shows in the bubble with a red colour tag.
        await(() -> text(bubble).equals("[#d01010]♥9"));
        assertFalse(dialog.isVisible());
    }

    @Test
    void trumpShowsAtTheBidderAndYourLeadMakesEveryCardPlayable() throws Exception {
        enter();
        hand();
        boolean[] valid = part("valid_im_cards");
        receive("{\"type\":\"startXod\",\"xosq\":\"♥25\",\"kozr_id\":3,\"pos_id\":2}");
        // Another seat's lead leaves every own card unplayable.
        assertFalse(onApp(() -> valid[0] || valid[7]));
        Table trump = part("iconsBar", "kozrTable");
        assertTrue(trump.isVisible());
        assertEquals(1055f, at(trump)[0]);
        assertEquals("[#d01010]♥25", text(part("iconsBar", "kozr_xosq")));
        // Once the own seat leads, every card turns playable.
        receive("{\"type\":\"startXod\",\"xosq\":\"♥25\",\"kozr_id\":3,\"pos_id\":1}");
        assertTrue(onApp(() -> valid[0] && valid[7]));
    }

    @Test
    void playingSendsTheCardAndMovesEachSeatsCardToTheTable() throws Exception {
        enter();
        hand();
        receive("{\"type\":\"startXod\",\"xosq\":\"♥25\",\"kozr_id\":1,\"pos_id\":1}");
        // Card 2 of HAND is ♠9. It moves to the centre at x 868 and y height/2-183.
        tap(card("im", 2));
        assertEquals("♠9", next("sendXod").get("card").getAsString());
        await(() -> at(card("im", 2))[0] == 868 && at(card("im", 2))[1] == height() / 2 - 183);
        // Seven cards left recentre the row at (1920-(70+7*115))/2 = 522.5. Old card 3 is now
        // third in the row, at 522.5+2*115 = 752.5.
        await(() -> at(card("im", 3))[0] == (1920 - (70 + 7 * 115)) / 2f + 2 * 115);
        // Left's first card takes the ♦A face and moves in to x 960.
        receive("{\"type\":\"receiveXod\",\"pos_id\":2,\"card\":\"♦A\",\"valid_xods\":[]}");
        assertSame(face("♦A"), drawable(card("left", 0)));
        await(() -> at(card("left", 0))[0] == 960);
        // ♥J is card 4 and ♣9 is not held, so only card 4 is valid. ♥Q at 5 is greyed to 0.6 while
        // card 4 keeps 1.
        receive("{\"type\":\"receiveXod\",\"pos_id\":4,\"card\":\"♣7\",\"valid_xods\":[\"♥J\",\"♣9\"]}");
        boolean[] valid = part("valid_im_cards");
        assertTrue(onApp(() -> valid[4] && !valid[5] && !valid[0]));
        assertEquals(0.6f, onApp(() -> card("im", 5).getColor().r));
        assertEquals(1f, onApp(() -> card("im", 4).getColor().r));
    }

    @Test
    void theTrickFliesToItsTakerAndShowsSmallInTheScoreBar() throws Exception {
        enter();
        hand();
        receive("{\"type\":\"startXod\",\"xosq\":\"♥25\",\"kozr_id\":1,\"pos_id\":1}");
        receive("{\"type\":\"receiveXod\",\"pos_id\":1,\"card\":\"♠7\",\"valid_xods\":[]}");
        receive("{\"type\":\"receiveXod\",\"pos_id\":2,\"card\":\"♦A\",\"valid_xods\":[]}");
        receive("{\"type\":\"receiveXod\",\"pos_id\":3,\"card\":\"♦K\",\"valid_xods\":[]}");
        receive("{\"type\":\"receiveXod\",\"pos_id\":4,\"card\":\"♦Q\",\"valid_xods\":[]}");
        receive("{\"type\":\"setLastRuk\",\"pos_id\":2}");
        // Left takes, so the own card flies off to x -1000 and top's card lines up at
        // height/2-129.
        await(() -> at(card("im", 0))[0] == -1000 && at(card("top", 0))[1] == height() / 2 - 129);
        Map<String, Drawable> small = part("smallDeckTexturesMap");
        Image left = part("scoreBar", "cardLeftImage");
        // The score bar shows left's played card small and tinted with blue 131/255, while the own
        // card's image keeps blue 1.
        assertSame(small.get("♦A"), drawable(left));
        assertEquals(131 / 255f, onApp(() -> left.getColor().b), 0.001f);
        assertEquals(1f, onApp(() -> ((Actor) part("scoreBar", "cardImImage")).getColor().b));
        receive("{\"type\":\"setRukScore\",\"menq\":0,\"duq\":40}");
        assertEquals("40", text(part("scoreBar", "score_duq_round")));
        // With the own seat leading the next trick, the played ♠7 at index 0 stays unplayable and
        // the rest are playable.
        receive("{\"type\":\"nextRound\",\"pos_id\":1}");
        boolean[] valid = part("valid_im_cards");
        assertTrue(onApp(() -> !valid[0] && valid[1] && valid[7]));
    }

    @Test
    void terzIsSpokenAndCombinationsAreShown() throws Exception {
        enter();
        hand();
        tap(button(room(), "Թերզ..."));
        next("speakComb");
        await(() -> text(part("bubblesBar", "xosqIm")).equals("[#e28d14]Թերզ..."));
        // ♥J, ♥Q and ♥K are own cards 4 to 6 and rise to y -5, while ♠10 at 3 stays at -75. Top's
        // first card shows ♣7 at height-255.
        receive("{\"type\":\"showComb\",\"pos_id\":1,\"comb_cards\":[\"♥J\",\"♥Q\",\"♥K\"]}");
        receive("{\"type\":\"showComb\",\"pos_id\":3,\"comb_cards\":[\"♣7\"]}");
        await(() -> at(card("im", 6))[1] == -5 && at(card("top", 0))[1] == height() - 255);
        assertEquals(-75f, at(card("im", 3))[1]);
        assertSame(face("♣7"), drawable(card("top", 0)));
    }

    @Test
    void aSmileIsChosenSentAndShownInTheBubble() throws Exception {
        enter();
        ImageButton smile = part("buttonsBar", "smileButton");
        // The smile button stays hidden until a setScore comes in.
        assertFalse(smile.isVisible());
        receive("{\"type\":\"setScore\",\"menq\":82,\"duq\":10,\"menq_msg\":\"\",\"duq_msg\":\"\",\"win\":true}");
        tap(smile);
        SmilesDialog dialog = part("smilesDialog");
        assertTrue(dialog.isVisible());
        Actor fifth = onApp(() -> dialog.getChildren().get(4));
        // The dialog's fifth child sends sm_id 10, closes the dialog, and the own bubble shows
        // smiles_wDrawables[10].
        tap(fifth);
        assertFalse(dialog.isVisible());
        assertEquals(10, next("sendSmile").get("sm_id").getAsInt());
        Image shown = part("bubblesBar", "smileIm");
        await(shown::isVisible);
        assertSame(((Drawable[]) part("bubblesBar", "smiles_wDrawables"))[10], drawable(shown));
    }

    @Test
    void theTurnTimerShrinksOverItsTime() throws Exception {
        enter();
        // A one-second timer starts above 200 high at the left seat and shrinks to 0.
        receive("{\"type\":\"showPlayerTimer\",\"pos_id\":2,\"time_sec\":1}");
        Image timer = part("playersBar", "playerTimerLeft");
        assertTrue(timer.isVisible());
        assertTrue(onApp(timer::getHeight) > 200);
        await(() -> timer.getHeight() == 0);
    }

    @Test
    void roundResultShowsBothSidesAndTheTotals() throws Exception {
        enter();
        receive("{\"type\":\"setScore\",\"menq\":82,\"duq\":10,\"menq_msg\":\"+20\",\"duq_msg\":\"0\",\"win\":false}");
        RoundResultDialog dialog = part("roundResultDialog");
        assertTrue(dialog.isVisible());
        assertEquals("Պարտություն", text(field(dialog, "titleLabel")));
        // Each side's label puts its name and its message on two lines.
        assertEquals("Մենք\n+20", text(field(dialog, "menqLabel")));
        assertEquals("Դուք\n0", text(field(dialog, "duqLabel")));
        assertEquals("82", text(part("scoreBar", "score_menq")));
    }

    @Test
    void gameEndShowsTheResultThenWaitsAndAWinAsksForARating() throws Exception {
        enter();
        RateUsDialog rate = field(screen("lobbyScreen"), "rateUsDialog");
        GameEndDialog dialog = part("gameEndDialog");
        // A loss shows the score as 70:152, records event 4 and leaves the rating dialog hidden.
        // The dialog then closes by itself and the waiting text returns.
        receive("{\"type\":\"gameEnd\",\"win\":false,\"score\":[70,152]}");
        assertTrue(dialog.isVisible());
        assertEquals("70:152", text(field(dialog, "scoreLabel")));
        assertFalse(rate.isVisible());
        assertTrue(events.contains(4));
        await(() -> !dialog.isVisible());
        assertEquals("Սպասենք մյուս խաղացողներին", text(part("centeredTextLabel")));
        receive("{\"type\":\"gameEnd\",\"win\":true,\"score\":[152,70]}");
        assertTrue(text(field(dialog, "resultLabel")).contains("հաղթեցինք"));
        // Only a win opens the lobby's rating dialog.
        assertTrue(rate.isVisible());
    }

    @Test
    void resumePutsTheGameBackAtOnce() throws Exception {
        enter();
        receive("{\"type\":\"resumeGame\",\"leftCnum\":3,\"topCnum\":2,\"rightCnum\":1,\"CardsIm\":[\"♠7\",\"♣8\",\"♦9\",\"♥10\"],"
                + "\"menq\":101,\"duq\":99,\"menqRound\":82,\"duqRound\":71,\"kozr_id\":3,\"xosq\":\"♠10\"}");
        assertEquals("[#000000]♠10", text(part("iconsBar", "kozr_xosq")));
        assertEquals("101", text(part("scoreBar", "score_menq")));
        assertEquals("71", text(part("scoreBar", "score_duq_round")));
        // Four own cards start at (1920-(70+4*115))/2 = 695 and step by 115.
        for (int i = 0; i < 4; i++) assertEquals(695f + 115 * i, at(card("im", i))[0]);
        assertSame(face("♥10"), drawable(card("im", 3)));
        int left = 0, top = 0, right = 0;
        // Counts the cards resting at each seat's place. The result should match the 3, 2 and 1
        // sent for left, top and right.
        for (int i = 0; i < 8; i++) {
            if (at(card("left", i))[0] == 185) left++;
            if (at(card("top", i))[1] == height() - 185) top++;
            if (at(card("right", i))[0] == 1995) right++;
        }
        assertEquals(List.of(3, 2, 1), List.of(left, top, right));
    }

    @Test
    void backSendsExitRoomAndTheWarningShows() throws Exception {
        enter();
        receive("{\"type\":\"showExitWarn\"}");
        assertTrue(((ExitWarnDialog) part("exitWarnDialog")).isVisible());
        tap(button(part("exitWarnDialog"), "Փակել"));
        // Back sends exitRoom and returns to the lobby.
        tap(imageButton(room(), "bars/back_btn.png"));
        next("exitRoom");
        await(() -> game.getScreen() == screen("lobbyScreen"));
    }

    @Test
    void theSoundToggleSilencesEveryRoomSound() throws Exception {
        enter();
        // Swaps the five sound fields for Mockito mocks through reflection, so each play can be
        // verified.
        Sound[] sounds = new Sound[5];
        String[] names = {"soundHint", "soundDeal", "soundXod", "soundDing", "soundBita"};
        for (int i = 0; i < 5; i++) {
            sounds[i] = mock(Sound.class);
            java.lang.reflect.Field f = room().getClass().getDeclaredField(names[i]);
            f.setAccessible(true);
            f.set(room(), sounds[i]);
        }
        receive("{\"type\":\"receiveXod\",\"pos_id\":2,\"card\":\"♦A\",\"valid_xods\":[]}");
        // Before the toggle, another seat's card plays the card sound at 0.5.
        verify(sounds[2]).play(0.5f);
        tap(part("buttonsBar", "soundButton"));
        receive("{\"type\":\"receiveXod\",\"pos_id\":3,\"card\":\"♦K\",\"valid_xods\":[]}");
        receive("{\"type\":\"showSmile\",\"pos_id\":2,\"sm_id\":1}");
        receive("{\"type\":\"setLastRuk\",\"pos_id\":2}");
        receive("{\"type\":\"dealCards\",\"deal_id\":1,\"CardsIm\":" + HAND + "}");
        receive("{\"type\":\"initTimer\",\"action\":\"start\"}");
        Thread.sleep(1500);
        // Mockito's verify expects exactly one call, so the card played after the toggle made no
        // sound.
        verify(sounds[2]).play(anyFloat());
        // The smile, trick, deal and countdown after the toggle played none of the other four
        // sounds.
        for (int i : new int[]{0, 1, 3, 4}) verify(sounds[i], never()).play(anyFloat());
    }
}
