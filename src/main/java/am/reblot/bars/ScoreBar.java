/*
 * Builds the top-of-screen status area: a cross of four small card slots for the last ruk, a
 * two-column table of menq and duq scores, and a minchev box showing the score limit. Callers push
 * values in through setLastRuk, clearRukCards, setRukScore, setScore and setScoreLimit. Only
 * setLastRuk reads other state, looking up card drawables in the room screen's
 * smallDeckTexturesMap.
 */
package am.reblot.bars;

import am.reblot.BlotGame;
import am.reblot.screens.RoomScreen;
import am.reblot.utils.Constants;
import am.reblot.utils.Strings;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

public class ScoreBar extends Group {

    private Label menqLabel;
    private Label duqLabel;
    private Label taracLabel;

    private Label score_menq;
    private Label score_duq;
    private Label score_menq_round;
    private Label score_duq_round;

    private Label minchevLabel;
    private Label scoreLimitLabel;

    /**
     * Drawn in every ruk slot that has no card, both at start and after clearRukCards.
     */
    private Texture emptyCardTexture;
    private Image cardImImage;
    private Image cardLeftImage;
    private Image cardTopImage;
    private Image cardRightImage;
    /**
     * Tint for the winning card; an Image colour multiplies the texture, while WHITE leaves a card
     * untinted.
     */
    private Color winColor = new Color(252 / 255f, 232 / 255f, 131 / 255f, 1f);

    private RoomScreen roomScreen;

    public ScoreBar(RoomScreen _roomScreen) {

        roomScreen = _roomScreen;
        BlotGame game = roomScreen.getGame();

        // ruk bar
        emptyCardTexture = game.assetManager.get("cards/small_card_empty.png", Texture.class);
        cardImImage = new Image(emptyCardTexture);
        cardLeftImage = new Image(emptyCardTexture);
        cardTopImage = new Image(emptyCardTexture);
        cardRightImage = new Image(emptyCardTexture);

        // Lays out the left slot, then a column with the top slot above the own slot, then the
        // right slot, forming a cross that mirrors the seating.
        Table rukTable = new Table();
        rukTable.add(cardLeftImage).pad(2);
        Table verticalTable = new Table();
        verticalTable.add(cardTopImage).pad(2);
        verticalTable.row();
        verticalTable.add(cardImImage).pad(2);
        rukTable.add(verticalTable).pad(2);
        rukTable. add(cardRightImage).pad(2);
        // Packing first gives the table its real height, so the setPosition below puts its top
        // edge flush with the top of the screen.
        rukTable.pack();
        rukTable.setBackground(new TextureRegionDrawable(game.assetManager.get("bars/ruk_bg.png", Texture.class)));
        rukTable.setPosition(250, game.getScreenHeight() - rukTable.getHeight());

        // score bar
        menqLabel = new Label(Strings.MENQ[game.getLangId()], game.styles.labelStyleSmallLight);
        duqLabel = new Label(Strings.DUQ[game.getLangId()], game.styles.labelStyleSmallLight);
        taracLabel = new Label(Strings.TARAC[game.getLangId()], game.styles.labelStyleSmallLight);

        score_menq = new Label("0", game.styles.labelStyleSmallDark);
        score_duq = new Label("0", game.styles.labelStyleSmallDark);
        score_menq_round = new Label("0", game.styles.labelStyleSmallDark);
        score_duq_round = new Label("0", game.styles.labelStyleSmallDark);

        // Rows are the two headers, the running totals, the current-round scores, and a tarac
        // label spanning both columns.
        Table scoreTable = new Table();
        menqLabel.setAlignment(Align.center);
        duqLabel.setAlignment(Align.center);
        scoreTable.add(menqLabel).pad(5).width(100).center();
        scoreTable.add(duqLabel).pad(5).width(100).center();
        scoreTable.row();
        scoreTable.add(score_menq).pad(5).center();
        scoreTable.add(score_duq).pad(5).center();
        scoreTable.row();
        scoreTable.add(score_menq_round).pad(5).center();
        scoreTable.add(score_duq_round).pad(5).center();
        scoreTable.row();
        scoreTable.add(taracLabel).pad(5).colspan(2).center();
        scoreTable.pack();
        scoreTable.setBackground(new TextureRegionDrawable(game.assetManager.get("bars/scores_bg.png", Texture.class)));
        scoreTable.setPosition(1500, game.getScreenHeight() - scoreTable.getHeight());

        // minchev
        minchevLabel = new Label(Strings.MINCHEV[game.getLangId()], game.styles.labelStyleSmallLight);
        minchevLabel.setAlignment(Align.center);
        scoreLimitLabel = new Label("0", game.styles.labelStyleSmallDark);

        Table scoreLimitTable = new Table();
        scoreLimitTable.add(minchevLabel).pad(5).width(120);
        scoreLimitTable.row();
        scoreLimitTable.add(scoreLimitLabel).pad(5).center();
        scoreLimitTable.pack();
        scoreLimitTable.setBackground(new TextureRegionDrawable(game.assetManager.get("bars/minchev_bg.png", Texture.class)));
        // The score-limit box sits at x = 1350, left of the score table at x = 1500, and is also
        // flush with the top edge.
        scoreLimitTable.setPosition(1350, game.getScreenHeight() - scoreLimitTable.getHeight());

        addActor(rukTable);
        addActor(scoreTable);
        addActor(scoreLimitTable);

    }

    /**
     * Removes all tints and puts the empty-card texture back in all four slots.
     */
    public void clearRukCards() {
        cardImImage.setColor(Color.WHITE);
        cardLeftImage.setColor(Color.WHITE);
        cardTopImage.setColor(Color.WHITE);
        cardRightImage.setColor(Color.WHITE);
        cardImImage.setDrawable(new TextureRegionDrawable(emptyCardTexture));
        cardLeftImage.setDrawable(new TextureRegionDrawable(emptyCardTexture));
        cardTopImage.setDrawable(new TextureRegionDrawable(emptyCardTexture));
        cardRightImage.setDrawable(new TextureRegionDrawable(emptyCardTexture));
    }

    /**
     * last_ruk is indexed by seat, with index 0 ignored and indices 1 to 4 read, so it needs at
     * least five entries. An empty entry, an unknown card key or an index matching no seat
     * constant leaves that slot's previous drawable. Tints are cleared first, so only the win_id
     * seat ends up highlighted; a win_id matching no seat highlights nothing.
     */
    public void setLastRuk(String[] last_ruk, int win_id) {

        cardImImage.setColor(Color.WHITE);
        cardLeftImage.setColor(Color.WHITE);
        cardTopImage.setColor(Color.WHITE);
        cardRightImage.setColor(Color.WHITE);

        Drawable drawable;

        for (int i = 1; i < 5; i++) {
            if (!last_ruk[i].isEmpty()) {
                drawable = roomScreen.smallDeckTexturesMap.get(last_ruk[i]);
                if (drawable != null)
                    switch (i) {
                        case Constants.POS_ID_IM:
                            cardImImage.setDrawable(drawable);
                            break;
                        case Constants.POS_ID_LEFT:
                            cardLeftImage.setDrawable(drawable);
                            break;
                        case Constants.POS_ID_TOP:
                            cardTopImage.setDrawable(drawable);
                            break;
                        case Constants.POS_ID_RIGHT:
                            cardRightImage.setDrawable(drawable);
                            break;
                        default:
                            break;
                    }
            }
        }

        switch (win_id) {
            case Constants.POS_ID_IM:
                cardImImage.setColor(winColor);
                break;
            case Constants.POS_ID_LEFT:
                cardLeftImage.setColor(winColor);
                break;
            case Constants.POS_ID_TOP:
                cardTopImage.setColor(winColor);
                break;
            case Constants.POS_ID_RIGHT:
                cardRightImage.setColor(winColor);
                break;
            default:
                break;
        }
    }

    /**
     * Fills the third row, holding the current round's points.
     */
    public void setRukScore(int menqScore, int duqScore) {
        score_menq_round.setText(String.valueOf(menqScore));
        score_duq_round.setText(String.valueOf(duqScore));
    }

    /**
     * Fills the second row, holding the running totals.
     */
    public void setScore(int menqScore, int duqScore) {
        score_menq.setText(String.valueOf(menqScore));
        score_duq.setText(String.valueOf(duqScore));
    }

    /**
     * The only value shown in the minchev box.
     */
    public void setScoreLimit(int scoreLimit) {
        scoreLimitLabel.setText(String.valueOf(scoreLimit));
    }
}
