/*
 * Builds one sample message per builder method and passes it to game.receiveJson. Each builder
 * uses a fresh HashMap and a new Gson, so the messages share no state and can be sent in any
 * order. Gson turns Java arrays into JSON arrays: new int[] {152, 70} becomes [152,70] and an
 * empty String[] becomes []. HashMap key order is not fixed, so the receiver has to read fields by
 * name.
 */
package am.reblot.test;

import am.reblot.BlotGame;

import com.google.gson.Gson;

import java.util.HashMap;

/**
 * Feeds hand-built messages into game.receiveJson, so each incoming "type" can be exercised
 * without a server. Each builder puts the message kind under "type" and its payload under other
 * keys. It then passes the map through Gson before handing it to the game.
 */
public class JsonTest {
    public BlotGame game;
    /**
     * Eight ranks from 7 to A. With the four suit symbols below they make 32 card names in the
     * suit-then-rank form the builders use, such as "♦9".
     */
    private String[] kalodVals = {"7", "8", "9", "10", "J", "Q", "K", "A"};
    private String[] kalodMasts = {"♠", "♣", "♦", "♥"};

    public JsonTest(BlotGame game) {
        this.game = game;
    }

    private void gameEnd(){
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("type", "gameEnd");
        map.put("win", true);
        map.put("score", new int[] {152, 70});
        game.receiveJson(new Gson().toJson(map));
    }

    private void setRukScore(){
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("type", "setRukScore");
        map.put("menq", 98);
        map.put("duq", 54);
        game.receiveJson(new Gson().toJson(map));
    }

    private void initTimer(){
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("type", "initTimer");
        // "start" and "stop" are the two action values sent. initTimerStop sends the stop form.
        map.put("action", "start");
        game.receiveJson(new Gson().toJson(map));
    }

    private void initTimerStop(){
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("type", "initTimer");
        map.put("action", "stop");
        game.receiveJson(new Gson().toJson(map));
    }

    private void startXosq(){
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("type", "startXosq");
        // pos_id values match Constants: 1 POS_ID_IM, 2 LEFT, 3 TOP, 4 RIGHT, so 4 here is the
        // right-hand position.
        map.put("pos_id", 4);
        game.receiveJson(new Gson().toJson(map));
    }

    private void startXod(){
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("type", "startXod");
        map.put("xosq", "♥10");
        // Uses the same "♥10" string and kozr_id 1 as resumeGame, so both messages describe the
        // same state.
        map.put("kozr_id", 1);
        map.put("pos_id", 1);
        game.receiveJson(new Gson().toJson(map));
    }

    private void receiveXod(){
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("type", "receiveXod");
        map.put("pos_id", 1);
        // An empty String[] is sent, covering the case where valid_xods lists nothing.
        map.put("valid_xods", new String[] {});
        map.put("card", "♦9");
        game.receiveJson(new Gson().toJson(map));
    }

    private void receiveXosq(){
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("type", "receiveXosq");
        map.put("pos_id", 3);
        // The text equals Strings.LAVEM[0], the Armenian entry, and xosq_type 6 equals
        // Constants.TYPE_QUANSH_LAVA.
        map.put("xosq", "Լավ եմ");
        map.put("xosq_type", 6);
        map.put("xosq_end", false);
        map.put("um_pos_id", 1);
        map.put("kaput", false);
        map.put("xosq_min", 9);
        map.put("available_quansh", false);
        game.receiveJson(new Gson().toJson(map));
    }

    private void setScore(){
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("type", "setScore");
        map.put("menq", 151);
        map.put("duq", 90);
        // Embedded \n splits each message into lines: menq_msg has three and duq_msg has two.
        map.put("menq_msg", "+20\n2xԹերզ\n2x50");
        map.put("duq_msg", "+20\n2xԹերզ");
        map.put("win", false);
        game.receiveJson(new Gson().toJson(map));
    }

    private void showPlayerTimer(){
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("type", "showPlayerTimer");
        map.put("pos_id", 4);
        map.put("time_sec", 10);
        game.receiveJson(new Gson().toJson(map));
    }

    private void dealCards(){
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("type", "dealCards");
        map.put("deal_id", 1);
        game.receiveJson(new Gson().toJson(map));
    }

    private void setLastRuk(){
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("type", "setLastRuk");
        map.put("pos_id", 4);
        game.receiveJson(new Gson().toJson(map));
    }

    private void resumeGame(){
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("type", "resumeGame");
        // Every hand count is 4 and CardsIm also holds four cards, so all four hands are the same
        // size.
        map.put("leftCnum", 4);
        map.put("topCnum", 4);
        map.put("rightCnum", 4);
        map.put("CardsIm", new String[] {"♠7", "♣8", "♦9", "♥10"});
        map.put("menq", 101);
        map.put("duq", 99);
        map.put("menqRound", 82);
        map.put("duqRound", 71);
        map.put("kozr_id", 1);
        map.put("xosq", "♥10");
        game.receiveJson(new Gson().toJson(map));
    }
}
