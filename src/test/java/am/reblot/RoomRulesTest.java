/*
 * Tests the rules the room screen follows for the deal order, the bid stepper, which bid opens
 * which dialog, greying of invalid cards, where a taken trick flies, and when shown combinations
 * go back. Each test enters a fresh table with enter, and most also seat a full hand with hand.
 * They then feed server messages through receive and read the room's fields through part. Reads of
 * live actor state go through onApp.
 */
package am.reblot;

import am.reblot.dialogs.XoselDialog;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.google.gson.JsonObject;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The rules and branches that the table rests on. */
class RoomRulesTest extends TableTest {
    /**
     * Lists the seats in the order their card groups appear among their parent's children, which
     * in scene2d is the drawing order. The parent is taken from the im group, so all four groups
     * must share it.
     */
    private List<String> dealOrder() {
        Group all = ((Actor) part("group_im_cards")).getParent();
        return onApp(() -> {
            List<String> order = new ArrayList<>();
            for (Actor group : all.getChildren()) {
                // Each child is matched against the four seat groups; a child that is no seat's
                // group adds nothing.
                for (String seat : new String[]{"im", "left", "top", "right"}) if (group == part("group_" + seat + "_cards")) order.add(seat);
            }
            return order;
        });
    }

    @Test
    void theDealStartsAtTheDealerAndGoesRoundAndAnUnknownDealerDealsNothing() throws Exception {
        enter();
        // Row dealer-2 is the order expected for dealer ids 2, 3 and 4; the deal starts at the
        // dealer's seat, so dealer 2 gives left, top, right, im.
        String[][] orders = {{"left", "top", "right", "im"}, {"top", "right", "im", "left"}, {"right", "im", "left", "top"}};
        for (int dealer = 2; dealer <= 4; dealer++) {
            receive("{\"type\":\"dealCards\",\"deal_id\":" + dealer + ",\"CardsIm\":" + HAND + "}");
            // After 300 ms only the first seat's cards have begun moving, so its card 4 has
            // actions and the other three seats' do not.
            Thread.sleep(300);
            String first = orders[dealer - 2][0];
            assertTrue(onApp(() -> card(first, 4).hasActions()));
            for (String other : new String[]{orders[dealer - 2][1], orders[dealer - 2][2], orders[dealer - 2][3]}) {
                assertFalse(onApp(() -> card(other, 4).hasActions()));
            }
            await(() -> drawable(card("im", 7)) == face("♥A"));
            assertEquals(List.of(orders[dealer - 2]), dealOrder());
        }
        // Deal id 7 names no seat, so even after two seconds no seat's card 4 has any action.
        receive("{\"type\":\"dealCards\",\"deal_id\":7,\"CardsIm\":" + HAND + "}");
        Thread.sleep(2000);
        for (String seat : new String[]{"im", "left", "top", "right"}) {
            assertFalse(onApp(() -> card(seat, 4).hasActions()));
        }
        // With nothing dealt, top's card 4 still lies 4 to the right of im's card 0.
        assertEquals(at(card("im", 0))[0] + 4, at(card("top", 4))[0]);
    }

    @Test
    void theBidStepperKeepsItsBoundsAndAForcedKaputStaysLocked() throws Exception {
        enter();
        XoselDialog dialog = part("xoselDialog");
        Label value = field(dialog, "xosqLabel");
        ImageButton minus = imageButton(dialog, "dialogs/buttons/minus.png");
        ImageButton plus = imageButton(dialog, "dialogs/buttons/plus.png");
        ImageButton kaput = imageButton(dialog, "dialogs/buttons/kaput.png");
        // With a floor of 70, minus leaves the value at 70 and two pluses end at 71, so the
        // stepper holds both ends.
        receive("{\"type\":\"receiveXosq\",\"pos_id\":4,\"xosq\":\"♣69\",\"xosq_type\":5,\"xosq_end\":false,\"um_pos_id\":4,"
                + "\"kaput\":false,\"xosq_min\":70,\"available_quansh\":false}");
        tap(minus);
        assertEquals("70", text(value));
        tap(plus);
        tap(plus);
        assertEquals("71", text(value));
        // A new turn for seat 1 starts the stepper over at 8. Kaput then jumps it to 25K, minus
        // cannot lower a kaput bid, and a second kaput tap drops it back to 8.
        receive("{\"type\":\"startXosq\",\"pos_id\":1}");
        tap(kaput);
        assertEquals("25K", text(value));
        tap(minus);
        assertEquals("25K", text(value));
        tap(kaput);
        assertEquals("8", text(value));
        // A received kaput bid of 15 forces kaput on the answer. The dialog shows 16K, tapping
        // kaput does not clear it, and the sent bid carries value 16 with kaput true.
        receive("{\"type\":\"receiveXosq\",\"pos_id\":4,\"xosq\":\"♣15K\",\"xosq_type\":5,\"xosq_end\":false,\"um_pos_id\":4,"
                + "\"kaput\":true,\"xosq_min\":16,\"available_quansh\":false}");
        assertEquals("16K", text(value));
        tap(kaput);
        assertEquals("16K", text(value));
        tap(button(dialog, "Խոսել"));
        JsonObject bid = next("sendXosq");
        assertEquals(16, bid.get("value").getAsInt());
        assertTrue(bid.get("kaput").getAsBoolean());
    }

    /**
     * Feeds a receiveXosq from the given seat with the given type, um_pos_id and end flag. The
     * contra flag becomes available_quansh, while the bid text is always x and the minimum 9.
     */
    private void bid(int seat, int type, int umPos, boolean end, boolean contra) {
        receive("{\"type\":\"receiveXosq\",\"pos_id\":" + seat + ",\"xosq\":\"x\",\"xosq_type\":" + type + ",\"xosq_end\":" + end
                + ",\"um_pos_id\":" + umPos + ",\"kaput\":false,\"xosq_min\":9,\"available_quansh\":" + contra + "}");
    }

    /**
     * Names the visible dialog, checking bid first, then contra, then recontra. If two were open,
     * only the first in that order is reported.
     */
    private String open() {
        return onApp(() -> ((Actor) part("xoselDialog")).isVisible() ? "bid"
                : ((Actor) part("quanshDialog")).isVisible() ? "contra"
                : ((Actor) part("quanshLavaDialog")).isVisible() ? "recontra" : "none");
    }

    @Test
    void eachBidOpensTheDialogThatItsSeatAndTypeNameAndTheAnswersSendTheirTypes() throws Exception {
        enter();
        // Each row is seat, type and um_pos_id, and lines up with opens by index. For example,
        // {2,3,1} opens contra, while the same seat and type with um_pos_id 3 opens nothing.
        int[][] cases = {{2, 3, 1}, {2, 3, 3}, {2, 5, 1}, {3, 6, 1}, {3, 3, 1}, {4, 5, 4}, {4, 2, 4}, {4, 3, 1}, {4, 3, 3}, {1, 5, 1}};
        String[] opens = {"contra", "none", "none", "recontra", "none", "bid", "bid", "contra", "none", "none"};
        for (int i = 0; i < cases.length; i++) {
            bid(cases[i][0], cases[i][1], cases[i][2], false, false);
            assertEquals(opens[i], open(), "seat " + cases[i][0] + " type " + cases[i][1]);
        }
        // With xosq_end true, the row that opened the bid dialog above now opens nothing.
        bid(4, 5, 4, true, false);
        assertEquals("none", open());
        // The stand-in answers each of these with seat 1's bid, which closes the dialogs: both
        // buttons are tapped before that answer comes.
        bid(2, 3, 1, false, false);
        // Both taps run in one onApp block, so they land before any answer to the first one
        // arrives.
        onApp(() -> {
            tap(button(part("quanshDialog"), "Սուր"));
            tap(button(part("quanshDialog"), "Լավ եմ"));
        });
        // The own bubble ends on the text of the second button tapped.
        await(() -> text(part("bubblesBar", "xosqIm")).equals("[#e28d14]Լավ եմ"));
        // available_quansh true is what shows the contra button in the buttons bar.
        bid(3, 6, 1, false, true);
        TextButton contra = part("buttonsBar", "quanshButton");
        assertTrue(contra.isVisible());
        onApp(() -> {
            tap(button(part("quanshLavaDialog"), "Սուր"));
            tap(button(part("quanshLavaDialog"), "Լավ եմ"));
            tap(contra);
        });
        // Five sends arrive in tap order: contra dialog's two buttons, the recontra dialog's two,
        // then the bar's contra button. Those give types 7, 6, 9, 8 and 3.
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < 5; i++) types.add(next("sendXosq").get("xosq_type").getAsInt());
        assertEquals(List.of(7, 6, 9, 8, 3), types);
        // A type 2 bid from seat 3 hides the contra button again, and the top bubble shows that
        // bid's text.
        bid(3, 2, 1, false, false);
        assertFalse(contra.isVisible());
        await(() -> text(part("bubblesBar", "xosqTop")).equals("[#e28d14]x"));
    }

    @Test
    void validMovesGreyTheRestAnEmptyListGreysNoneAndAnUnknownCardStays() throws Exception {
        enter();
        hand();
        boolean[] valid = part("valid_im_cards");
        // Only ♠8 and ♦7 are allowed. The hand holds ♠8 at index 1 and no ♦7, so only valid[1] is
        // set and the rest drop to red 0.6.
        receive("{\"type\":\"receiveXod\",\"pos_id\":4,\"card\":\"♣7\",\"valid_xods\":[\"♠8\",\"♦7\"]}");
        assertTrue(onApp(() -> valid[1] && !valid[0] && !valid[2]));
        assertEquals(0.6f, onApp(() -> card("im", 0).getColor().r));
        // An empty list leaves every card invalid, yet none is greyed: all eight keep red 1.
        receive("{\"type\":\"receiveXod\",\"pos_id\":4,\"card\":\"♣8\",\"valid_xods\":[]}");
        for (int i = 0; i < 8; i++) {
            int card = i;
            assertFalse(onApp(() -> valid[card]));
            assertEquals(1f, onApp(() -> card("im", card).getColor().r));
        }
        float[] before = at(card("im", 0));
        // Seat 1 plays ♦8, which the hand lacks, so no own card moves. All stay at y -75 and card
        // 0 keeps its x.
        receive("{\"type\":\"receiveXod\",\"pos_id\":1,\"card\":\"♦8\",\"valid_xods\":[]}");
        Thread.sleep(400);
        for (int i = 0; i < 8; i++) assertEquals(-75f, at(card("im", i))[1]);
        assertEquals(before[0], at(card("im", 0))[0]);
    }

    @Test
    void eachTakerDrawsTheTrickOffAtItsOwnEdge() throws Exception {
        enter();
        hand();
        // Row taker-1 holds the im card's x and the top card's y where each trick ends. Taker 1
        // sends it off the bottom, 2 off the left, 3 off the top and 4 off the right.
        float[][] targets = {{868, -1000}, {-1000, height() / 2f - 129}, {868, height() + 1000}, {2920, height() / 2f - 129}};
        for (int taker = 1; taker <= 4; taker++) {
            // Splitting HAND on quotes puts its cards at the odd indexes, so taker t plays HAND's
            // card t-1; for example, taker 1 gives index 1, ♠7, which is card("im", 0).
            String mine = HAND.split("\"")[2 * taker - 1];
            receive("{\"type\":\"receiveXod\",\"pos_id\":1,\"card\":\"" + mine + "\",\"valid_xods\":[]}");
            receive("{\"type\":\"receiveXod\",\"pos_id\":3,\"card\":\"♣" + (6 + taker) + "\",\"valid_xods\":[]}");
            receive("{\"type\":\"setLastRuk\",\"pos_id\":" + taker + "}");
            Thread.sleep(700);
            float[] target = targets[taker - 1];
            assertEquals(target[0], at(card("im", taker - 1))[0], "taker " + taker);
            assertEquals(target[1], at(card("top", taker - 1))[1], "taker " + taker);
            // Clears the trick so the next pass starts from an empty table.
            receive("{\"type\":\"nextRound\",\"pos_id\":1}");
        }
    }

    @Test
    void shownCombinationsGoBackOnlyFromTheSecondTrick() throws Exception {
        enter();
        hand();
        receive("{\"type\":\"startXod\",\"xosq\":\"♥25\",\"kozr_id\":1,\"pos_id\":1}");
        receive("{\"type\":\"showComb\",\"pos_id\":1,\"comb_cards\":[\"♥J\"]}");
        receive("{\"type\":\"showComb\",\"pos_id\":2,\"comb_cards\":[\"♣7\"]}");
        Thread.sleep(400);
        // After the first trick the shown cards stay: own ♥J is still raised at y -5 and left's ♣7
        // still sits at x 255.
        receive("{\"type\":\"nextRound\",\"pos_id\":2}");
        Thread.sleep(400);
        assertEquals(-5f, at(card("im", 4))[1]);
        assertEquals(255f, at(card("left", 0))[0]);
        // The second trick sends them back. ♥J drops to -75, left's card returns to x 185 and
        // shows the same back as its neighbour instead of ♣7's face.
        receive("{\"type\":\"nextRound\",\"pos_id\":2}");
        await(() -> at(card("im", 4))[1] == -75 && at(card("left", 0))[0] == 185);
        assertSame(drawable(card("left", 1)).getClass(), drawable(card("left", 0)).getClass());
        assertTrue(drawable(card("left", 0)) != face("♣7"));
    }
}
