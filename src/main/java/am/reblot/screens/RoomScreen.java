/*
 * Runs the card-table screen of a four-seat game: the constructor builds the whole scene once, and
 * the public methods then apply incoming JSON messages (deal, bids, moves, tricks, scores, game
 * end) to it. Each seat has a Group of eight card images plus parallel arrays indexed by slot: the
 * card name ("empty" until known), a bita flag set once the card leaves the hand, and, for the own
 * seat only, a valid flag that lets a touch send a move. Own names arrive at the deal, while other
 * seats' names are filled in lazily by showComb and receiveXod, which claim the first "empty"
 * slot. Those arrays and the lookups in getIndexOf tie the handlers together, so a deal must
 * precede moves and tricks. Animations are scene2d actions, and delayed steps run as Timer tasks.
 */
package am.reblot.screens;

import am.reblot.BlotGame;
import am.reblot.bars.BubblesBar;
import am.reblot.bars.ButtonsBar;
import am.reblot.bars.IconsBar;
import am.reblot.bars.PlayersBar;
import am.reblot.bars.ScoreBar;
import am.reblot.dialogs.ExitWarnDialog;
import am.reblot.dialogs.GameEndDialog;
import am.reblot.dialogs.PlayerInfoDialog;
import am.reblot.dialogs.QuanshDialog;
import am.reblot.dialogs.QuanshLavaDialog;
import am.reblot.dialogs.RoundResultDialog;
import am.reblot.dialogs.SmilesDialog;
import am.reblot.dialogs.XoselDialog;
import am.reblot.utils.Constants;
import am.reblot.utils.Strings;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;

public class RoomScreen implements Screen {
    private BlotGame game;
    private Stage stage;
    /**
     * Maps each card name, a suit symbol followed by a rank such as "♥J", to its full-size face
     * region; filled once by initDeckTextures and read whenever a card is turned face up.
     */
    private HashMap<String, Drawable> deckTexturesMap = new HashMap<String, Drawable>();
    /**
     * Same keys as deckTexturesMap but mapped to the small face regions; it is the only one of the
     * two maps that is public.
     */
    public HashMap<String, Drawable> smallDeckTexturesMap = new HashMap<String, Drawable>();
    /**
     * One Group per seat, each holding exactly eight Image children created in getAllCardsGroup;
     * child i of a group always pairs with index i of that seat's arrays.
     */
    private Group group_im_cards = new Group();
    private Group group_left_cards = new Group();
    private Group group_top_cards  = new Group();
    private Group group_right_cards  = new Group();
    /**
     * Card name per slot. For the own seat it is set by the deal or by resumeGame; for the other
     * seats a name is written only when the card is revealed, into the lowest slot still holding
     * "empty".
     */
    private String[] arr_im_cards = new String[8];
    private String[] arr_left_cards = new String[8];
    private String[] arr_top_cards = new String[8];
    private String[] arr_right_cards = new String[8];
    /**
     * True once the slot's card is out of the hand (played, or absent at resume);
     * updateCardsPositions and nextRound skip flagged slots.
     */
    private boolean[] bita_im_cards = new boolean[8];
    private boolean[] bita_left_cards = new boolean[8];
    private boolean[] bita_top_cards = new boolean[8];
    private boolean[] bita_right_cards = new boolean[8];
    /**
     * Gates the touch listener on own card i; set by startXod and nextRound when this seat leads,
     * cleared by receiveXod, and partly re-set there from the server's valid moves.
     */
    private boolean[] valid_im_cards = new boolean[8];
    /**
     * Trick counter: startXod sets 1, and nextRound pre-increments it so revealed combination
     * cards go back from the third value on.
     */
    private int round_id = 0;
    /**
     * Card played by each seat in the current trick, indexed 1 own, 2 left, 3 top, 4 right; this
     * class writes only slots 1 to 4, and "" means no card yet.
     */
    private String[] last_ruk = new String[]{"", "", "", "", ""};
    /**
     * Countdown value; startTimer resets it to 11 and each tick decrements before showing it, so
     * the first number displayed is 10.
     */
    private int totalSec  = 11;
    /**
     * Checked at the start of every countdown tick, so a tick that still runs after stopTimer does
     * nothing.
     */
    private boolean timerStop = false;
    /**
     * Passed to every Sound.play call in this class.
     */
    private float soundVolume = 0.5f;

    private int screenHeight;
    private int screenWidth;
    private Sound soundHint;
    private Sound soundDeal;
    private Sound soundXod;
    private Sound soundDing;
    private Sound soundBita;
    private Label centeredTextLabel;
    private Timer.Task timerTask;
    private Texture texture_shapik;
    /**
     * Corner of the face-down pile; deck_x is 960 minus half the back texture's width, so the pile
     * is centred on x 960.
     */
    private int deck_x;
    private int deck_y;
    private Texture texture_avatar_loading;

    private BubblesBar bubblesBar;
    private ScoreBar scoreBar;
    private PlayersBar playersBar;
    private IconsBar iconsBar;
    private ButtonsBar buttonsBar;
    private XoselDialog xoselDialog;
    private QuanshDialog quanshDialog;
    private QuanshLavaDialog quanshLavaDialog;
    private SmilesDialog smilesDialog;
    private RoundResultDialog roundResultDialog;
    private GameEndDialog gameEndDialog;
    private PlayerInfoDialog playerInfoDialog;
    private ExitWarnDialog exitWarnDialog;

    /**
     * Builds every actor once; the order of the addActor calls below is the draw order, since
     * scene2d draws later children above earlier ones.
     */
    public RoomScreen(BlotGame game) {
        this.game = game;
        // The stage shares the game's viewport, so all hard-coded positions in this class are in
        // that viewport's world units.
        stage = new Stage(game.getViewport());
        screenHeight = this.game.getScreenHeight();
        screenWidth  = this.game.getScreenWidth();

        // AssetManager.get throws if the asset is not loaded, so every texture and sound used here
        // must be loaded before this screen is constructed.
        Image tableImage = new Image(this.game.assetManager.get("green_table.png", Texture.class));
        tableImage.setPosition(screenWidth / 2f - tableImage.getWidth() / 2, screenHeight / 2f - tableImage.getHeight() / 2);
        stage.addActor(tableImage);

        soundHint  = this.game.assetManager.get("sounds/hint.ogg",  Sound.class);
        soundDeal  = this.game.assetManager.get("sounds/deal.ogg",  Sound.class);
        soundXod   = this.game.assetManager.get("sounds/xod.ogg",   Sound.class);
        soundDing  = this.game.assetManager.get("sounds/ding.ogg",  Sound.class);
        soundBita =  this.game.assetManager.get("sounds/bita.ogg",  Sound.class);

        //Center text label, message etc
        centeredTextLabel = new Label(Strings.WAITING_PLAYERS[this.game.getLangId()], this.game.styles.labelStyleLargeWhite);
        // With a width of 1500 placed at x 210, the centred text's middle lands at 210 + 750 =
        // 960, the same x as the deck pile.
        centeredTextLabel.setWidth(1500f);
        centeredTextLabel.setAlignment(Align.center);
        centeredTextLabel.setPosition(210f, screenHeight / 2f - centeredTextLabel.getHeight() / 2);
        stage.addActor(centeredTextLabel);

        // The countdown task is created once and reused; startTimer and stopTimer only reschedule
        // or cancel this one instance.
        timerTask = getTimerTask();

        texture_shapik = this.game.assetManager.get("cards/shapik.png", Texture.class);
        deck_x = 960 - (this.texture_shapik.getWidth() / 2);
        deck_y = screenHeight / 2 - (this.texture_shapik.getHeight() / 2);

        // Must run before any method looks a card up in deckTexturesMap or smallDeckTexturesMap.
        initDeckTextures();

        bubblesBar  = new BubblesBar(this.game);
        scoreBar    = new ScoreBar(this);
        // getAllCardsGroup uses texture_shapik, so it has to come after the texture is fetched
        // above.
        Group _group_all_cards = getAllCardsGroup();
        playersBar  = new PlayersBar(this);
        iconsBar    = new IconsBar(this);
        buttonsBar  = new ButtonsBar(this);
        // All eight dialogs receive the same Group, which is added to the stage last so it is
        // drawn above the table, the cards and the bars.
        Group dialogs = new Group();
        xoselDialog = new XoselDialog(this.game, dialogs);
        quanshDialog = new QuanshDialog(this, dialogs);
        quanshLavaDialog = new QuanshLavaDialog(this, dialogs);
        smilesDialog = new SmilesDialog(this.game, dialogs);
        roundResultDialog = new RoundResultDialog(this, dialogs);
        gameEndDialog = new GameEndDialog(this, dialogs);
        playerInfoDialog = new PlayerInfoDialog(this.game, dialogs);
        exitWarnDialog = new ExitWarnDialog(this.game, dialogs);

        stage.addActor(bubblesBar);
        stage.addActor(scoreBar);
        stage.addActor(_group_all_cards);
        stage.addActor(playersBar);
        stage.addActor(iconsBar);
        stage.addActor(buttonsBar);
        stage.addActor(dialogs);
    }

    @Override
    public void show() {
        // Routes input to the stage so the card listeners, bars and dialogs receive touches while
        // this screen is shown.
        Gdx.input.setInputProcessor(stage);
    }

    @Override
    public void render(float delta) {
        // Clears to a fixed background colour before the stage draws the table over it.
        Gdx.gl.glClearColor(0.4745098f, 0.24313726f, 0.21960784f, 1);
        Gdx.gl.glClear(Gdx.gl.GL_COLOR_BUFFER_BIT);

        // act advances all queued moveTo and rotateTo actions by the frame's delta time; without
        // it no deal, move or trick animation would progress.
        stage.act();
        stage.draw();
    }

    @Override
    public void resize(int width, int height) { }

    @Override
    public void pause() { }

    @Override
    public void resume() { }

    @Override
    public void hide() { }

    @Override
    public void dispose() {
        // Avatars and two dialogs release their own resources before the stage; textures and
        // sounds here come from the asset manager and are not disposed by this method.
        playersBar.disposeAllAvatars();
        playerInfoDialog.dispose();
        exitWarnDialog.dispose();
        stage.dispose();
    }

    /**
     * initializing all cards as a group
     */
    private Group getAllCardsGroup() {
        // Creates eight face-down images per seat, parks each at (200, -300) and resets all slot
        // arrays, giving the 32 images that later methods only move and re-texture.
        for (int i = 0; i < 8; i++) {
            group_im_cards.addActor(new Image(texture_shapik));
            group_left_cards.addActor(new Image(texture_shapik));
            group_top_cards.addActor(new Image(texture_shapik));
            group_right_cards.addActor(new Image(texture_shapik));
            group_im_cards.getChildren().get(i).setPosition(200, -300);
            group_left_cards.getChildren().get(i).setPosition(200, -300);
            group_top_cards.getChildren().get(i).setPosition(200, -300);
            group_right_cards.getChildren().get(i).setPosition(200, -300);
            arr_im_cards[i] = "empty";
            arr_left_cards[i] = "empty";
            arr_top_cards[i] = "empty";
            arr_right_cards[i] = "empty";
            bita_im_cards[i] = false;
            bita_left_cards[i] = false;
            bita_top_cards[i] = false;
            bita_right_cards[i] = false;
            valid_im_cards[i] = false;
            // The listener needs an effectively final copy of the loop index to know which slot it
            // belongs to.
            final int _i = i;
            group_im_cards.getChildren().get(i).addListener(new InputListener() {
                @Override
                public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                    // Returning true claims the touch; scene2d delivers touchUp only to a listener
                    // whose touchDown returned true.
                    return true;
                }
                @Override
                public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
                    // A release that ends outside the card does nothing, so sliding off a card
                    // cancels the tap.
                    if (event.getListenerActor().hit(x, y, true) == null) return;
                    // Only sends the move; touchUp moves nothing itself, and the card is animated
                    // only when receiveXod handles the resulting message for the own seat.
                    if (valid_im_cards[_i]) {
                        HashMap<String, Object> hashMap = new HashMap<String, Object>();
                        hashMap.put("type", "sendXod");
                        hashMap.put("card", arr_im_cards[_i]);
                        game.sendJsonMap(hashMap);
                    }
                }
            });
        }
        // Seat groups are nested in the order own, left, top, right; later setZIndex(3) calls lift
        // whichever seat is moving to the top of these four.
        Group _group_all_cards = new Group();
        _group_all_cards.addActor(group_im_cards);
        _group_all_cards.addActor(group_left_cards);
        _group_all_cards.addActor(group_top_cards);
        _group_all_cards.addActor(group_right_cards);
        return _group_all_cards;
    }

    /**
     * generate and takes tasks, send it to method for dealing cards
     * @param deal_id dealer player id
     */
    private void dealCards(int deal_id) {
        // Every image is first reset to the face-down pile, so each deal starts from the same
        // state whatever the previous round left.
        initDeck();

        Timer.Task t1 = new Timer.Task() { @Override public void run() { initImCards(1); } };
        Timer.Task t2 = new Timer.Task() { @Override public void run() { initLeftCards(1); } };
        Timer.Task t3 = new Timer.Task() { @Override public void run() { initTopCards(1); } };
        Timer.Task t4 = new Timer.Task() { @Override public void run() { initRightCards(1); } };

        // An unknown deal_id leaves this array empty, so the length check below skips scheduling
        // and nothing is dealt.
        Timer.Task[] tasks = new Timer.Task[0];
        // The dealer's seat is served first, then the order continues cyclically own, left, top,
        // right; for example POS_ID_TOP gives top, right, own, left.
        switch (deal_id) {
            case Constants.POS_ID_IM: tasks = new Timer.Task[]{t1,t2,t3,t4}; break;
            case Constants.POS_ID_LEFT: tasks = new Timer.Task[]{t2,t3,t4,t1}; break;
            case Constants.POS_ID_TOP: tasks = new Timer.Task[]{t3,t4,t1,t2}; break;
            case Constants.POS_ID_RIGHT: tasks = new Timer.Task[]{t4,t1,t2,t3}; break;
        }

        if (tasks.length == 4) {
            // Every task goes on the shared timer: each new Timer would stay registered with the
            // timer thread for good.
            Timer t = Timer.instance();
            // Seats start at 0.1, 0.6, 1.1 and 1.6 s; each seat's first half then schedules its
            // second half 2 s later, so the last move starts at 3.6 s and ends at 4.0 s, before
            // the 4.2 s face reveal in dealCards(JsonObject).
            t.scheduleTask(tasks[0], 0.1f);
            t.scheduleTask(tasks[1], 0.6f);
            t.scheduleTask(tasks[2], 1.1f);
            t.scheduleTask(tasks[3], 1.6f);
        }
    }

    /**
     * resets room status after entering the room
     * @param score_limit score needed to win the game
     */
    public void enterRoom(int score_limit) {
        // Clears scores, trump, first-bidder and dealer icons, bubbles and the centred message for
        // a fresh room.
        scoreBar.setScoreLimit(score_limit);
        scoreBar.setRukScore(0, 0);
        scoreBar.setScore(0, 0);
        iconsBar.hideKozr();
        iconsBar.hideOneSt();
        iconsBar.hideDealer();
        centeredTextLabel.setText(Strings.WAITING_PLAYERS[game.getLangId()]);
        bubblesBar.hideAllBubbles();
    }

    /**
     * a new game starts at the table: the countdown stops and the totals and trick points go back to 0
     */
    public void gameStart() {
        // Cancels the pre-game countdown so it cannot send another ready message once play has
        // begun.
        stopTimer();
        centeredTextLabel.setText("");
        scoreBar.setScore(0, 0);
        scoreBar.setRukScore(0, 0);
    }

    /**
     * called when someone leaves the room
     * @param joBody we only using pos_id property here
     */
    public void exitPlayer(JsonObject joBody) {
        // Delegates to the players bar using only the seat index from the message.
        playersBar.exitPlayer(joBody.get("pos_id").getAsInt());
    }

    /**
     * Called when other players enter the room
     * @param joBody player entered json
     */
    public void enterPlayer(JsonObject joBody) {
        // The message must carry name, avatar_url and pos_id; all three go straight to the players
        // bar.
        playersBar.enterPlayer(joBody.get("name").getAsString(), joBody.get("avatar_url").getAsString(), joBody.get("pos_id").getAsInt());
    }

    /**
     * dialog asking exit warning
     */
    public void showExitWarn() {
        // Only opens the dialog; any exit that follows is handled by the dialog itself.
        exitWarnDialog.show();
    }

    /**
     * used for fill screen when continue previous game
     * @param joBody message json body
     */
    public void resumeGame(JsonObject joBody) {
        // Rebuilds a game in progress without animation: seats get as many cards as the counts
        // say, and the remaining slots are flagged bita so the layout ignores them.
        centeredTextLabel.setText("");
        String kozr = joBody.get("xosq").getAsString();
        // An empty xosq skips showKozr, so the trump icon stays as it was.
        if (!kozr.isEmpty()) {
            iconsBar.showKozr(kozr, joBody.get("kozr_id").getAsInt());
        }
        // Restores both the current trick points and the game totals from the message.
        scoreBar.setRukScore(joBody.get("menqRound").getAsInt(), joBody.get("duqRound").getAsInt());
        scoreBar.setScore(joBody.get("menq").getAsInt(), joBody.get("duq").getAsInt());
        int left_cards_count = joBody.get("leftCnum").getAsInt();
        int top_cards_count = joBody.get("topCnum").getAsInt();
        int right_cards_count = joBody.get("rightCnum").getAsInt();
        // Own hand comes as a name array whose length serves as the own card count; the other
        // seats only send counts.
        String[] _CardsIm = new Gson().fromJson(joBody.get("CardsIm"), String[].class);
        int im_cards_count = _CardsIm.length;
        // Example: leftCnum 5 rotates slots 0 to 4 to 90 degrees at x 185 and flags slots 5 to 7
        // bita, leaving those three images wherever they were.
        for (int i = 0; i < 8; i++) {
            if (i < left_cards_count) {
                group_left_cards.getChildren().get(i).setRotation(90);
                group_left_cards.getChildren().get(i).setPosition(185, 0);
            } else {
                bita_left_cards[i] = true;
            }
            if (i < top_cards_count) {
                group_top_cards.getChildren().get(i).setPosition(0, screenHeight - 185);
            } else {
                bita_top_cards[i] = true;
            }
            if (i < right_cards_count) {
                group_right_cards.getChildren().get(i).setRotation(90);
                group_right_cards.getChildren().get(i).setPosition(1995, 0);
            } else {
                bita_right_cards[i] = true;
            }
            if (i < im_cards_count) {
                group_im_cards.getChildren().get(i).setPosition(0, -75);
                // Storing own names lets later receiveXod, showComb and setLastRuk calls find
                // these cards by name.
                arr_im_cards[i] = _CardsIm[i];
                ((Image) group_im_cards.getChildren().get(i)).setDrawable(deckTexturesMap.get(_CardsIm[i]));
            } else {
                bita_im_cards[i] = true;
            }
        }
        // A duration of 0 places cards instantly, recomputing each row so the remaining cards are
        // centred.
        updateCardsPositions(Constants.POS_ID_IM, 0);
        updateCardsPositions(Constants.POS_ID_LEFT, 0);
        updateCardsPositions(Constants.POS_ID_TOP, 0);
        updateCardsPositions(Constants.POS_ID_RIGHT, 0);
    }

    /**
     * start dealing cards animation
     * @param joBody all cards and deal id object array
     */
    public void dealCards(final JsonObject joBody) {
        // Clears the previous round's trick cards, result dialog, icons, smiles and trick points
        // before animating the new deal.
        centeredTextLabel.setText("");
        scoreBar.clearRukCards();
        roundResultDialog.hide();
        iconsBar.hideKozr();
        iconsBar.hideOneSt();
        scoreBar.setRukScore(0, 0);
        buttonsBar.setSmilesVisible(false);
        smilesDialog.hide();
        int deal_id = joBody.get("deal_id").getAsInt();
        iconsBar.showDealer(deal_id);
        // Starts the seat-by-seat animation; the card faces are applied separately by the task
        // below.
        dealCards(deal_id);
        bubblesBar.hideAllBubbles();
        // Faces are set after 4.2 s, when the 4.0 s animation has finished, so the own cards
        // travel face down and flip once in place.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                String[] _Cards = new Gson().fromJson(joBody.get("CardsIm"), String[].class);
                // The loop reads eight entries, so CardsIm must hold at least eight names.
                for (int i = 0; i < 8; i++) {
                    arr_im_cards[i] = _Cards[i];
                    ((Image) group_im_cards.getChildren().get(i)).setDrawable(deckTexturesMap.get(arr_im_cards[i]));
                }
            }
        }, 4.2f);
    }

    /**
     * initializing all deck textures api
     */
    private void initDeckTextures() {
        // Both sheets are 4 by 8 grids with row i the suit and column j the rank. Example: "♥J" is
        // i 3, j 4, giving a big region at (740, 774) of 185 by 258 and a small one at (256, 282)
        // of 64 by 94.
        String[] symbols = new String[]{"♠", "♣", "♦", "♥"};
        String[] count = new String[]{"7", "8", "9", "10", "J", "Q", "K", "A"};
        Texture bigCardsTexture = game.assetManager.get("cards/kalod.png", Texture.class);
        Texture smallCardsTexture = game.assetManager.get("cards/small_cards.png", Texture.class);
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 8; j++) {
                deckTexturesMap.put(symbols[i] + count[j], new TextureRegionDrawable(new TextureRegion(bigCardsTexture, 185 * j, 258 * i, 185, 258)));
                smallDeckTexturesMap.put(symbols[i] + count[j], new TextureRegionDrawable(new TextureRegion(smallCardsTexture, 64 * j, 94 * i, 64, 94)));
            }
        }
    }

    /**
     * resets all players' cards face down onto the deck position
     */
    private void initDeck() {
        // Each slot gets a fresh face-down drawable and cleared arrays, so all names become
        // "empty" and nothing is valid or played.
        for (int i = 0; i < 8; i++) {
            ((Image) group_im_cards.getChildren().get(i)).setDrawable(new TextureRegionDrawable(texture_shapik));
            ((Image) group_left_cards.getChildren().get(i)).setDrawable(new TextureRegionDrawable(texture_shapik));
            ((Image) group_top_cards.getChildren().get(i)).setDrawable(new TextureRegionDrawable(texture_shapik));
            ((Image) group_right_cards.getChildren().get(i)).setDrawable(new TextureRegionDrawable(texture_shapik));
            arr_im_cards[i] = "empty";
            arr_left_cards[i] = "empty";
            arr_top_cards[i] = "empty";
            arr_right_cards[i] = "empty";
            bita_im_cards[i] = false;
            bita_left_cards[i] = false;
            bita_top_cards[i] = false;
            bita_right_cards[i] = false;
            valid_im_cards[i] = false;
            // Side seats are turned back to 0 degrees so the deal's rotateTo(90) animates from
            // upright.
            group_left_cards.getChildren().get(i).setRotation(0);
            group_right_cards.getChildren().get(i).setRotation(0);
            // Each slot is offset by its index, so slot 7 sits at (deck_x + 7, deck_y - 7) and the
            // pile shows a slight diagonal stack.
            group_im_cards.getChildren().get(i).setPosition(deck_x + i, deck_y - i);
            group_left_cards.getChildren().get(i).setPosition(deck_x + i, deck_y - i);
            group_top_cards.getChildren().get(i).setPosition(deck_x + i, deck_y - i);
            group_right_cards.getChildren().get(i).setPosition(deck_x + i, deck_y - i);
        }
    }

    /**
     * initializing deck with calculated positions of your own cards
     * @param type task id
     */
    private void initImCards(int type) {
        // Two-phase deal: type 1 moves slots 4 to 7 and schedules type 2 two seconds later; any
        // other type moves all eight into the final row.
        if (!buttonsBar.soundOff()) soundDeal.play(soundVolume);
        // Raises the own group above the other seats while its cards fly out of the pile.
        group_im_cards.setZIndex(3);
        if (type == 1) {
            for (int i = 0; i < 4; i++) {
                // First half lands at x 695, 810, 925 and 1040 on y -75; slots 0 to 3 stay on the
                // pile until the second phase.
                group_im_cards.getChildren().get(i + 4).addAction(Actions.moveTo(695 + i * 115, -75, 0.4f));
            }
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    initImCards(2);
                }
            }, 2);
        } else {
            for (int i = 0; i < 8; i++) {
                // Final row runs from x 465 to 465 + 7 * 115 = 1270 in 115 steps, the same start
                // updateCardsPositions computes for eight cards.
                group_im_cards.getChildren().get(i).addAction(Actions.moveTo(465 + i * 115, -75, 0.4f));
            }
        }
    }

    /**
     * initializing deck with calculated positions or left player cards
     * @param type task id
     */
    private void initLeftCards(int type) {
        // Same two-phase scheme as initImCards, with cards also rotated to 90 degrees for the side
        // column.
        if (!buttonsBar.soundOff()) soundDeal.play(soundVolume);
        group_left_cards.setZIndex(3);
        if (type == 1) {
            for (int i = 0; i < 4; i++) {
                // First half column descends from screenHeight / 2 + 20 by 75 per card; with a
                // height of 1080 that is y 560, 485, 410, 335.
                group_left_cards.getChildren().get(i + 4).addAction(Actions.moveTo(185, screenHeight / 2 + 20 - i * 75, 0.4f));
                group_left_cards.getChildren().get(i + 4).addAction(Actions.rotateTo(90, 0.4f));
            }
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    initLeftCards(2);
                }
            }, 2);
        } else {
            for (int i = 0; i < 8; i++) {
                // Final column descends from screenHeight / 2 + 170; with a height of 1080 that is
                // 710 down to 185, matching updateCardsPositions for eight cards.
                group_left_cards.getChildren().get(i).addAction(Actions.moveTo(185, screenHeight / 2 + 170 - i * 75, 0.4f));
                group_left_cards.getChildren().get(i).addAction(Actions.rotateTo(90, 0.4f));
            }
        }
    }

    /**
     * initializing deck with calculated positions or right player cards
     * @param type task id
     */
    private void initRightCards(int type) {
        // Mirrors initLeftCards on the right edge at x 1995, with the column ascending instead of
        // descending.
        if (!buttonsBar.soundOff()) soundDeal.play(soundVolume);
        group_right_cards.setZIndex(3);
        if (type == 1) {
            for (int i = 0; i < 4; i++) {
                // First half ascends from screenHeight / 2 - 205 by 75 per card; with a height of
                // 1080 that is y 335, 410, 485, 560.
                group_right_cards.getChildren().get(i + 4).addAction(Actions.moveTo(1995, screenHeight / 2 - 205 + i * 75, 0.4f));
                group_right_cards.getChildren().get(i + 4).addAction(Actions.rotateTo(90, 0.4f));
            }
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    initRightCards(2);
                }
            }, 2);
        } else {
            for (int i = 0; i < 8; i++) {
                // Final column ascends from screenHeight / 2 - 355; with a height of 1080 that is
                // 185 up to 710.
                group_right_cards.getChildren().get(i).addAction(Actions.moveTo(1995, screenHeight / 2 - 355 + i * 75, 0.4f));
                group_right_cards.getChildren().get(i).addAction(Actions.rotateTo(90, 0.4f));
            }
        }
    }

    /**
     * initializing deck with calculated positions for top player cards
     * @param type task id
     */
    private void initTopCards(int type) {
        // Same two-phase scheme for the top seat, with no rotation and cards at y screenHeight -
        // 185.
        if (!buttonsBar.soundOff()) soundDeal.play(soundVolume);
        group_top_cards.setZIndex(3);
        if  (type == 1) {
            for (int i = 0; i < 4; i++) {
                // First half runs leftward from x 980 by 75 per card: 980, 905, 830, 755.
                group_top_cards.getChildren().get(i + 4).addAction(Actions.moveTo(980 - i * 75, screenHeight - 185, 0.4f));
            }
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    initTopCards(2);
                }
            }, 2);
        } else {
            for (int i = 0; i < 8; i++) {
                // Final row runs leftward from x 1130 to 1130 - 7 * 75 = 605, matching
                // updateCardsPositions for eight cards.
                group_top_cards.getChildren().get(i).addAction(Actions.moveTo(1130 - i * 75, screenHeight - 185, 0.4f));
            }
        }
    }

    /**
     * when first player xod, happen same things into client app like server
     * @param joBody xod body object
     */
    public void startXod(JsonObject joBody) {
        // Opens the first trick: the counter is set to 1, the trump icon shown and the previous
        // trick record cleared.
        round_id = 1;
        iconsBar.showKozr(joBody.get("xosq").getAsString(), joBody.get("kozr_id").getAsInt());
        bubblesBar.hideAllBubbles();
        last_ruk[1] = "";
        last_ruk[2] = "";
        last_ruk[3] = "";
        last_ruk[4] = "";
        int _pos = joBody.get("pos_id").getAsInt();
        // When this seat leads, all eight own slots become touchable, since no card has been
        // played yet in the round.
        if (_pos == Constants.POS_ID_IM) {
            for (int i = 0; i < 8; i++) {
                valid_im_cards[i] = true;
            }
        }
    }

    /**
     * countdown task before the game starts, sends ready message when it reaches zero
     */
    private Timer.Task getTimerTask() {
        // Each tick plays a ding, decrements and shows the count; with totalSec at 11 the first
        // tick shows 10 and the eleventh shows 0, clears the label, stops the timer and sends the
        // ready message once.
        return new Timer.Task() {
            @Override
            public void run() {
                if (!timerStop) {
                    if (!buttonsBar.soundOff()) soundDing.play(soundVolume);
                    totalSec--;
                    String timerStr = Strings.START_AFTER_SEC[game.getLangId()][0] + totalSec + Strings.START_AFTER_SEC[game.getLangId()][1];
                    centeredTextLabel.setText(timerStr);
                    System.out.println(totalSec);
                    if (totalSec == 0) {
                        centeredTextLabel.setText("");
                        stopTimer();
                        HashMap<String, Object> hashMap = new HashMap<String, Object>();
                        hashMap.put("type", "imReady");
                        game.sendJsonMap(hashMap);
                    }
                }
            }
        };
    }

    /**
     * restarts the countdown timer
     */
    private void startTimer() {
        // Cancels first so the single shared task starts a fresh schedule with the count reset to
        // 11.
        stopTimer();
        timerStop = false;
        totalSec = 11;
        // First tick after 1 s, then every 1 s for up to 15 repeats; the eleventh tick reaches 0
        // and cancels the rest.
        Timer.schedule(timerTask, 1, 1, 15);
    }

    /**
     * stops the countdown timer
     */
    private void stopTimer() {
        // The flag is set before cancelling, so a tick that still runs afterwards sees it and
        // skips its work.
        timerStop = true;
        if(timerTask != null && timerTask.isScheduled()) {
            timerTask.cancel();
        }
    }

    /**
     * xosq deal, round and correct xosq -> two times per round
     * @param joBody xosq cards and info
     */
    public void startXosq(JsonObject joBody) {
        // Marks the seat that bids first; only when it is this seat does the bidding dialog open,
        // with a minimum of 8 and false as the second argument.
        int pId = joBody.get("pos_id").getAsInt();
        iconsBar.showOneSt(pId);
        if (pId == Constants.POS_ID_IM) {
            xoselDialog.setXosqMin(8, false);
            xoselDialog.show();
        }
    }

    /**
     * when receive xosq message apply it into game and screen
     * @param jsonObject xosq message body
     */
    public void receiveXosq(final JsonObject jsonObject) {
        // Every bid closes the open bid dialogs and player timers first, then shows the bid bubble
        // and decides whether this client must answer.
        if (!buttonsBar.soundOff()) soundHint.play(soundVolume);
        buttonsBar.setQuanshVisible(jsonObject.get("available_quansh").getAsBoolean());
        playersBar.hideAllTimers();
        xoselDialog.hide();
        quanshDialog.hide();
        quanshLavaDialog.hide();
        String xosq = jsonObject.get("xosq").getAsString();
        int xosq_type = jsonObject.get("xosq_type").getAsInt();
        int _pos = jsonObject.get("pos_id").getAsInt();
        // Suit bids are formatted by the styles helper; every other bid type gets a fixed markup
        // colour tag prefixed to the text.
        if (xosq_type == Constants.TYPE_MAST) xosq = game.styles.getColoredXosq(xosq);
        else {
            xosq = "[#e28d14]" + xosq;
        }
        bubblesBar.showXosq(xosq, _pos);
        // Which dialog opens depends on the bidder's seat: a left bid of type QUANSH aimed at this
        // seat opens quanshDialog, and a top bid of type QUANSH_LAVA opens quanshLavaDialog. A
        // right bid opens a dialog only while xosq_end is false. Own bids open nothing.
        switch (_pos) {
            case Constants.POS_ID_LEFT:
                if (xosq_type == Constants.TYPE_QUANSH && jsonObject.get("um_pos_id").getAsInt() == Constants.POS_ID_IM)
                    quanshDialog.show();
                break;
            case Constants.POS_ID_TOP:
                if (xosq_type == Constants.TYPE_QUANSH_LAVA)
                    quanshLavaDialog.show();
                break;
            case Constants.POS_ID_RIGHT:
                if (!jsonObject.get("xosq_end").getAsBoolean()) {
                    switch (xosq_type) {
                        // The server's minimum bid and kaput flag configure the bidding dialog
                        // before it reopens for this seat.
                        case Constants.TYPE_LAVA: case Constants.TYPE_MAST:
                            xoselDialog.setXosqMin(jsonObject.get("xosq_min").getAsInt(), jsonObject.get("kaput").getAsBoolean());
                            xoselDialog.show();
                            break;
                        case Constants.TYPE_QUANSH:
                            if (jsonObject.get("um_pos_id").getAsInt() == Constants.POS_ID_IM)
                                quanshDialog.show();
                            break;
                    }
                }
        }
    }

    /**
     * simply set combination xosq label
     * @param joBody xosq speaking text and player position
     */
    public void speakComb(JsonObject joBody) {
        // Shows the announced combination text in the speaker's bubble with the same colour prefix
        // as non-suit bids.
        if (!buttonsBar.soundOff()) soundHint.play(soundVolume);
        String gest = "[#e28d14]" + joBody.get("xosq").getAsString();
        bubblesBar.showXosq(gest, joBody.get("pos_id").getAsInt());
    }

    /**
     * reveals a player's combination cards
     * @param joBody playing cards array
     */
    public void showComb(JsonObject joBody) {
        // Reveals combination cards, guarded by exact resting-position checks so a card already
        // shifted, played or still moving is left alone.
        String[] comb_cards = new Gson().fromJson(joBody.get("comb_cards"), String[].class);
        int _index;
        int _pos = joBody.get("pos_id").getAsInt();
        switch (_pos) {
            case Constants.POS_ID_IM:
                for (String comb_card : comb_cards) {
                    _index = getIndexOf(arr_im_cards, comb_card);
                    // Own cards found at the resting y of -75 are lifted to y -5; nextRound lowers
                    // them again once round_id passes 2.
                    if (_index != -1 && group_im_cards.getChildren().get(_index).getY() == -75)
                        group_im_cards.getChildren().get(_index).addAction(Actions.moveTo(group_im_cards.getChildren().get(_index).getX(), -5, 0.2f));
                }
                break;
            case Constants.POS_ID_LEFT:
                for (String _card : comb_cards) {
                    // An unseen card claims the lowest "empty" slot; if the seat has no empty slot
                    // and no match, the card is skipped.
                    if (getIndexOf(arr_left_cards, _card) == -1 && getIndexOf(arr_left_cards, "empty") != -1)
                        arr_left_cards[getIndexOf(arr_left_cards, "empty")] = _card;
                    _index = getIndexOf(arr_left_cards, _card);
                    // A left card resting at x 185 is turned face up and moved inward to x 255.
                    if (_index != -1 && group_left_cards.getChildren().get(_index).getX() == 185) {
                        group_left_cards.getChildren().get(_index).addAction(Actions.moveTo(255, group_left_cards.getChildren().get(_index).getY(), 0.2f));
                        ((Image) group_left_cards.getChildren().get(_index)).setDrawable(deckTexturesMap.get(_card));
                    }
                }
                break;
            case Constants.POS_ID_TOP:
                for (String _card : comb_cards) {
                    if (getIndexOf(arr_top_cards, _card) == -1 && getIndexOf(arr_top_cards, "empty") != -1)
                        arr_top_cards[getIndexOf(arr_top_cards, "empty")] = _card;
                    _index = getIndexOf(arr_top_cards, _card);
                    // A top card resting at y screenHeight - 185 is turned face up and moved 70
                    // down.
                    if (_index != -1 && group_top_cards.getChildren().get(_index).getY() == screenHeight - 185) {
                        group_top_cards.getChildren().get(_index).addAction(Actions.moveTo(group_top_cards.getChildren().get(_index).getX(), screenHeight - 185 - 70, 0.2f));
                        ((Image) group_top_cards.getChildren().get(_index)).setDrawable(deckTexturesMap.get(_card));
                    }
                }
                break;
            case Constants.POS_ID_RIGHT:
                for (String _card : comb_cards) {
                    if (getIndexOf(arr_right_cards, _card) == -1 && getIndexOf(arr_right_cards, "empty") != -1)
                        arr_right_cards[getIndexOf(arr_right_cards, "empty")] = _card;
                    _index = getIndexOf(arr_right_cards, _card);
                    // A right card resting at x 1995 is turned face up and moved inward to x 1925.
                    if (_index != -1 && group_right_cards.getChildren().get(_index).getX() == 1995) {
                        group_right_cards.getChildren().get(_index).addAction(Actions.moveTo(1925, group_right_cards.getChildren().get(_index).getY(), 0.2f));
                        ((Image) group_right_cards.getChildren().get(_index)).setDrawable(deckTexturesMap.get(_card));
                    }
                }
                break;
        }
    }

    /**
     * shows the player info dialog
     * @param joBody player info message
     */
    public void showPlayerInfo(JsonObject joBody) {
        // The message must carry name, win, lose and exit counts and a float rating; all are
        // handed to the dialog before it opens.
        playerInfoDialog.setInfo(joBody.get("name").getAsString(), joBody.get("win_nums").getAsInt(), joBody.get("lose_nums").getAsInt(),
                joBody.get("exit_nums").getAsInt(), joBody.get("rating").getAsFloat());
        playerInfoDialog.show();
    }

    /**
     * moves a played card to the table; after the right player's move, grays out your cards that can't be played
     * @param jsonObject message with played card, player position and valid moves
     */
    public void receiveXod(JsonObject jsonObject) {
        // Handles one played card: the seat's slot is found or claimed, turned face up, moved to
        // that seat's place in the trick and flagged bita, and the name goes to last_ruk.
        if (!buttonsBar.soundOff()) soundXod.play(soundVolume);
        playersBar.hideAllTimers();
        // All own slots become untouchable and return to white, so after any move only the
        // right-seat branch below can re-enable cards.
        for (int i = 0; i < 8; i++) {
            valid_im_cards[i] = false;
            group_im_cards.getChildren().items[i].setColor(Color.WHITE);
        }
        int _index;
        int _pos = jsonObject.get("pos_id").getAsInt();
        switch (_pos) {
            case Constants.POS_ID_IM:
                group_im_cards.setZIndex(3);
                _index = getIndexOf(arr_im_cards, jsonObject.get("card").getAsString());
                if (_index != -1) {
                    // Clearing pending actions first stops an unfinished deal or combination move
                    // from fighting the move to the table.
                    group_im_cards.getChildren().get(_index).getActions().clear();
                    // Trick spots: own (868, h/2 - 183), left (960, h/2 - 92), top (868, h/2 -
                    // 75), right (1218, h/2 - 92), with h the screen height.
                    group_im_cards.getChildren().get(_index).addAction(Actions.moveTo(868, screenHeight / 2 - 183, 0.3f));
                    bita_im_cards[_index] = true;
                    last_ruk[1] = jsonObject.get("card").getAsString();
                }
                break;
            case Constants.POS_ID_LEFT:
                group_left_cards.setZIndex(3);
                _index = getIndexOf(arr_left_cards, jsonObject.get("card").getAsString());
                // Other seats' cards are unknown until played, so a new name claims the lowest
                // "empty" slot before the lookup is repeated.
                if (_index == -1 && getIndexOf(arr_left_cards, "empty") != -1)
                    arr_left_cards[getIndexOf(arr_left_cards, "empty")] = jsonObject.get("card").getAsString();
                _index = getIndexOf(arr_left_cards, jsonObject.get("card").getAsString());
                if (_index != -1) {
                    ((Image) group_left_cards.getChildren().get(_index)).setDrawable(deckTexturesMap.get(jsonObject.get("card").getAsString()));
                    group_left_cards.getChildren().get(_index).getActions().clear();
                    group_left_cards.getChildren().get(_index).addAction(Actions.moveTo(960, screenHeight / 2 - 92, 0.4f));
                    bita_left_cards[_index] = true;
                    last_ruk[2] = jsonObject.get("card").getAsString();
                }
                break;
            case Constants.POS_ID_TOP:
                group_top_cards.setZIndex(3);
                _index = getIndexOf(arr_top_cards, jsonObject.get("card").getAsString());
                if (_index == -1 && getIndexOf(arr_top_cards, "empty") != -1)
                    arr_top_cards[getIndexOf(arr_top_cards, "empty")] = jsonObject.get("card").getAsString();
                _index = getIndexOf(arr_top_cards, jsonObject.get("card").getAsString());
                if (_index != -1) {
                    ((Image) group_top_cards.getChildren().get(_index)).setDrawable(deckTexturesMap.get(jsonObject.get("card").getAsString()));
                    group_top_cards.getChildren().get(_index).getActions().clear();
                    group_top_cards.getChildren().get(_index).addAction(Actions.moveTo(868, screenHeight / 2 - 75, 0.3f));
                    bita_top_cards[_index] = true;
                    last_ruk[3] = jsonObject.get("card").getAsString();
                }
                break;
            case Constants.POS_ID_RIGHT:
                // Gson returns null for an absent valid_xods, which the length check turns into 0,
                // leaving every own card untouchable.
                String[] valid_xods = new Gson().fromJson(jsonObject.get("valid_xods"), String[].class);
                int len = valid_xods != null ? valid_xods.length : 0;
                // Example: valid_xods ["♠7", "♥A"] first dims all eight own cards to 0.6 grey and
                // disables them, then turns the two matching slots white and valid again.
                if (len > 0) {
                    for (int i = 0; i < 8; i++) {
                        group_im_cards.getChildren().get(i).setColor(new Color(0.6f, 0.6f, 0.6f, 1));
                        valid_im_cards[i] = false;
                    }
                    for (int i = 0; i < len; i++) {
                        int get_index = getIndexOf(arr_im_cards, valid_xods[i]);
                        if (get_index != -1) {
                            group_im_cards.getChildren().get(get_index).setColor(Color.WHITE);
                            valid_im_cards[get_index] = true;
                        }
                    }
                }
                group_right_cards.setZIndex(3);
                _index = getIndexOf(arr_right_cards, jsonObject.get("card").getAsString());
                if (_index == -1 && getIndexOf(arr_right_cards, "empty") != -1)
                    arr_right_cards[getIndexOf(arr_right_cards, "empty")] = jsonObject.get("card").getAsString();
                _index = getIndexOf(arr_right_cards, jsonObject.get("card").getAsString());
                if (_index != -1) {
                    ((Image) group_right_cards.getChildren().get(_index)).setDrawable(deckTexturesMap.get(jsonObject.get("card").getAsString()));
                    group_right_cards.getChildren().get(_index).getActions().clear();
                    group_right_cards.getChildren().get(_index).addAction(Actions.moveTo(1218, screenHeight / 2 - 92, 0.4f));
                    bita_right_cards[_index] = true;
                    last_ruk[4] = jsonObject.get("card").getAsString();
                }
                break;
        }
        // Closes the gap left by the played card in that seat's row over 0.5 s; cards flagged bita
        // are left out of the layout.
        updateCardsPositions(jsonObject.get("pos_id").getAsInt(), 0.5f);
    }

    /**
     * moves the cards of the last trick towards the player who took it
     * @param joBody taker position object
     */
    public void setLastRuk(JsonObject joBody) {
        // Finds each seat's card from last_ruk; a seat with no recorded card holds "", which
        // matches no slot, so getIndexOf returns -1 and that seat is skipped.
        if (!buttonsBar.soundOff()) soundBita.play(soundVolume);
        scoreBar.setLastRuk(last_ruk, joBody.get("pos_id").getAsInt());
        int ti = getIndexOf(arr_im_cards, last_ruk[1]);
        int tl = getIndexOf(arr_left_cards, last_ruk[2]);
        int tt = getIndexOf(arr_top_cards, last_ruk[3]);
        int tr = getIndexOf(arr_right_cards, last_ruk[4]);

        // An unknown taker seat leaves the target at (0, 0).
        int newX = 0, newY = 0;
        switch (joBody.get("pos_id").getAsInt()) {
            case Constants.POS_ID_IM:
                // Targets lie 1000 units past the taker's edge: own y -1000, left x -1000, top y
                // screenHeight + 1000, right x 2920.
                newY = -1000;
                newX = 868;
                break;
            case Constants.POS_ID_LEFT:
                newX = -1000;
                newY = screenHeight / 2 - 129;
                break;
            case Constants.POS_ID_TOP:
                newX = 868;
                newY = screenHeight + 1000;
                break;
            case Constants.POS_ID_RIGHT:
                newX = 2920;
                newY = screenHeight / 2 - 129;
                break;
        }

        if (ti != -1) {
            group_im_cards.getChildren().get(ti).getActions().clear();
            group_im_cards.getChildren().get(ti).addAction(Actions.moveTo(newX, newY, 0.5f));
        }
        if (tl != -1) {
            group_left_cards.getChildren().get(tl).getActions().clear();
            group_left_cards.getChildren().get(tl).addAction(Actions.moveTo(newX, newY, 0.5f));
            // Side cards turn back to 0 degrees while leaving so they match the other cards of the
            // trick.
            group_left_cards.getChildren().get(tl).addAction(Actions.rotateTo(0, 0.5f));
        }
        if (tt != -1) {
            group_top_cards.getChildren().get(tt).getActions().clear();
            group_top_cards.getChildren().get(tt).addAction(Actions.moveTo(newX, newY, 0.5f));
        }
        if (tr != -1) {
            group_right_cards.getChildren().get(tr).getActions().clear();
            group_right_cards.getChildren().get(tr).addAction(Actions.moveTo(newX, newY, 0.5f));
            group_right_cards.getChildren().get(tr).addAction(Actions.rotateTo(0, 0.5f));
        }
    }

    /**
     * shows the round result and updates the total score
     * @param jsonObject round result body object
     */
    public void setScore(JsonObject jsonObject) {
        // Re-enables the smiles button and shows the round result with win or lose text and both
        // teams' messages, then updates the game totals.
        buttonsBar.setSmilesVisible(true);
        roundResultDialog.setResult(
                (jsonObject.get("win").getAsBoolean() ?  Strings.WINNING[game.getLangId()] : Strings.LOSING[game.getLangId()]),
                Strings.MENQ[game.getLangId()] + "\n" + jsonObject.get("menq_msg").getAsString(),
                Strings.DUQ[game.getLangId()] + "\n" + jsonObject.get("duq_msg").getAsString());
        roundResultDialog.show();
        scoreBar.setScore(jsonObject.get("menq").getAsInt(), jsonObject.get("duq").getAsInt());
    }

    /**
     * shows a smile received from a player
     * @param jsonObject description body object
     */
    public void showSmile(JsonObject jsonObject) {
        // Plays the hint sound and shows the smile in the sender's bubble.
        if (!buttonsBar.soundOff()) soundHint.play(soundVolume);
        bubblesBar.showSmile(jsonObject.get("sm_id").getAsInt(), jsonObject.get("pos_id").getAsInt());
    }

    /**
     * initializing your timer period time when receiving message
     * @param jsonObject player time_sec property
     */
    public void showPlayerTimer(JsonObject jsonObject) {
        // Delegates to the players bar with the seat and its time in seconds.
        playersBar.showPlayerTimer(
                jsonObject.get("pos_id").getAsInt(),
                jsonObject.get("time_sec").getAsFloat());
    }

    /**
     * simple setting new game score
     * @param jsonObject score
     */
    public void setRukScore(JsonObject jsonObject) {
        // Updates only the trick points; the game totals are set by setScore.
        scoreBar.setRukScore(jsonObject.get("menq").getAsInt(), jsonObject.get("duq").getAsInt());
    }

    /**
     * shows the game result and returns to waiting state after a delay
     * @param jsonObject finished body object
     */
    public void gameEnd(JsonObject jsonObject) {
        // Closes the round dialog and smiles, then shows the game result with the two entries of
        // the score array as "a:b".
        roundResultDialog.hide();
        buttonsBar.setSmilesVisible(false);
        smilesDialog.hide();
        int[] scores = new Gson().fromJson(jsonObject.get("score"), int[].class);
        boolean win = jsonObject.get("win").getAsBoolean();

        centeredTextLabel.setText("");

        // Both branches open the same dialog and differ only in the title string.
        if (win) {
            gameEndDialog.setResult(Strings.GAME_END_WIN[game.getLangId()], scores[0] + ":" + scores[1]);
            gameEndDialog.show();
        } else {
            gameEndDialog.setResult(Strings.GAME_END_LOSE[game.getLangId()], scores[0] + ":" + scores[1]);
            gameEndDialog.show();
        }

        // After 3 s the table returns to the waiting state: the message comes back and the dialog,
        // bubbles and trick cards are cleared.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                centeredTextLabel.setText(Strings.WAITING_PLAYERS[game.getLangId()]);
                gameEndDialog.hide();
                bubblesBar.hideAllBubbles();
                scoreBar.clearRukCards();
            }
        }, 3);
    }

    /**
     * set receiving timer action task ( start or stop )
     * @param jsonObject timer body object
     */
    public void initTimer(JsonObject jsonObject) {
        // Only "start" and "stop" act; any other action value is ignored, and stop also restores
        // the waiting message.
        String action = jsonObject.get("action").getAsString();
        if (action.equals("start")) {
            startTimer();
        } else if (action.equals("stop")) {
            stopTimer();
            centeredTextLabel.setText(Strings.WAITING_PLAYERS[game.getLangId()]);
        }
    }

    /**
     * change to new round with posId to apply new changes to cards
     * @param joBody player id
     */
    public void nextRound(JsonObject joBody) {
        // Clears the trick record; when this seat leads, every own slot still in hand with a known
        // name becomes touchable.
        bubblesBar.hideAllBubbles();
        last_ruk[1] = ""; last_ruk[2] = ""; last_ruk[3] = ""; last_ruk[4] = "";
        int _posId = joBody.get("pos_id").getAsInt();
        if (_posId == Constants.POS_ID_IM) {
            for (int i = 0; i < 8; i++) {
                if (!bita_im_cards[i] && !arr_im_cards[i].equals("empty")) {
                    valid_im_cards[i] = true;
                }
            }
        }
        // Pre-increment: after startXod sets 1, the first call makes 2 and changes nothing, the
        // second makes 3 and lowers revealed combination cards, and every later call does the
        // same.
        if (++round_id > 2) {
            for (int i = 0; i < 8; i++) {
                // Cards not at their resting line and not played go back to it: own y -75, left x
                // 185, top y screenHeight - 185, right x 1995, with other seats turned face down
                // again.
                if (group_im_cards.getChildren().get(i).getY() != -75 && !bita_im_cards[i])
                    group_im_cards.getChildren().get(i).addAction(Actions.moveTo(group_im_cards.getChildren().get(i).getX(), -75, 0.2f));
                if (group_left_cards.getChildren().get(i).getX() != 185 && !bita_left_cards[i]) {
                    group_left_cards.getChildren().get(i).addAction(Actions.moveTo(185, group_left_cards.getChildren().get(i).getY(), 0.2f));
                    ((Image) group_left_cards.getChildren().get(i)).setDrawable(new TextureRegionDrawable(texture_shapik));
                }
                if (group_top_cards.getChildren().get(i).getY() != screenHeight - 185 && !bita_top_cards[i]) {
                    group_top_cards.getChildren().get(i).addAction(Actions.moveTo(group_top_cards.getChildren().get(i).getX(), screenHeight - 185, 0.2f));
                    ((Image) group_top_cards.getChildren().get(i)).setDrawable(new TextureRegionDrawable(texture_shapik));
                }
                if (group_right_cards.getChildren().get(i).getX() != 1995 && !bita_right_cards[i]) {
                    group_right_cards.getChildren().get(i).addAction(Actions.moveTo(1995, group_right_cards.getChildren().get(i).getY(), 0.2f));
                    ((Image) group_right_cards.getChildren().get(i)).setDrawable(new TextureRegionDrawable(texture_shapik));
                }
            }
        }
    }

    /**
     * opens the smiles dialog
     */
    public void openSmilesDialog() {
        // Shows the smiles dialog; closeSmilesDialog hides it again.
        smilesDialog.show();
    }

    /**
     * finish and close smiles dialog handle function
     */
    public void closeSmilesDialog() {
        smilesDialog.hide();
    }

    /**
     * lines up the remaining cards of a player
     * @param _posId player position
     * @param t animation duration, 0 to place instantly
     */
    private void updateCardsPositions(int _posId, float t) {
        // Counts the seat's cards not flagged bita and centres that many cards in a row, keeping
        // each card's other coordinate; a count of 0 moves nothing.
        int count = 0;
        float xp, yp;
        switch (_posId) {
            case Constants.POS_ID_IM:
                for (int i = 0; i < 8; i++) {
                    if (!bita_im_cards[i]) count++;
                }
                if (count > 0) {
                    // Example: 8 cards give (1920 - 990) / 2 = 465 and 5 cards give 637.5, each
                    // next card 115 to the right.
                    xp = (1920 - (70 + count * 115)) / 2f;
                    int _k = 0;
                    for (int i = 0; i < 8; i++) {
                        if (!bita_im_cards[i]) {
                            float yy = group_im_cards.getChildren().get(i).getY();
                            if (t > 0) group_im_cards.getChildren().get(i).addAction(Actions.moveTo(xp + (115 * _k), yy, t));
                            else group_im_cards.getChildren().get(i).setPosition(xp + (115 * _k), yy);
                            _k++;
                        }
                    }
                }
                break;
            case Constants.POS_ID_LEFT:
                for (int i = 0; i < 8; i++) {
                    if (!bita_left_cards[i]) count++;
                }
                if (count > 0) {
                    // 8 cards give screenHeight / 2 + 355 - 185, the same top position as the
                    // deal's final column, each next card 75 lower.
                    yp = screenHeight / 2f + (110 + count * 75) / 2f - 185;
                    int _k = 0;
                    for (int i = 0; i < 8; i++) {
                        if (!bita_left_cards[i]) {
                            float xx = group_left_cards.getChildren().get(i).getX();
                            if (t > 0) group_left_cards.getChildren().get(i).addAction(Actions.moveTo(xx, yp - (75 * _k), t));
                            else group_left_cards.getChildren().get(i).setPosition(xx, yp - (75 * _k));
                            _k++;
                        }
                    }
                }
                break;
            case Constants.POS_ID_TOP:
                for (int i = 0; i < 8; i++) {
                    if (!bita_top_cards[i]) count++;
                }
                if (count > 0) {
                    // 8 cards give 1920 - 605 - 185 = 1130, the deal's final starting x, each next
                    // card 75 to the left.
                    xp = 1920 - (1920 - (110 + count * 75)) / 2f - 185;
                    int _k = 0;
                    for (int i = 0; i < 8; i++) {
                        if (!bita_top_cards[i]) {
                            float yy = group_top_cards.getChildren().get(i).getY();
                            if (t > 0) group_top_cards.getChildren().get(i).addAction(Actions.moveTo(xp - (75 * _k), yy, t));
                            else group_top_cards.getChildren().get(i).setPosition(xp - (75 * _k), yy);
                            _k++;
                        }
                    }
                }
                break;
            case Constants.POS_ID_RIGHT:
                for (int i = 0; i < 8; i++) {
                    if (!bita_right_cards[i]) count++;
                }
                if (count > 0) {
                    // 8 cards give screenHeight / 2 - 355, the deal's final bottom position, each
                    // next card 75 higher.
                    yp = screenHeight / 2f - (110 + count * 75) / 2f;
                    int _k = 0;
                    for (int i = 0; i < 8; i++) {
                        if (!bita_right_cards[i]) {
                            float xx = group_right_cards.getChildren().get(i).getX();
                            if (t > 0) group_right_cards.getChildren().get(i).addAction(Actions.moveTo(xx, yp + (75 * _k), t));
                            else group_right_cards.getChildren().get(i).setPosition(xx, yp + (75 * _k));
                            _k++;
                        }
                    }
                }
                break;
        }
    }

    /**
     * find occurrence of parameter string item and return its index
     * @param list array
     * @param s item
     * @return item index or -1
     */
    private int getIndexOf(String[] list, String s) {
        // Linear scan returning the first match, so duplicates resolve to the lowest index; the
        // "empty" lookups rely on this to claim the lowest free slot.
        int j = 0;
        for (String item : list) {
            if (item.equals(s)) return j;
            ++j;
        }
        return -1;
    }

    /**
     * Gives the bars and dialogs built with this screen access to the game object.
     */
    public BlotGame getGame() {
        return game;
    }

}
