/*
 * Shows per-seat markers: a dealer icon, the oneSt icon and a kozr label drawn on a background
 * table. Each show method sets that actor's text or position for the seat given by a Constants
 * position id and makes it visible. The matching hide method only clears visibility. All three
 * markers start hidden.
 */
package am.reblot.bars;

import am.reblot.BlotGame;
import am.reblot.screens.RoomScreen;
import am.reblot.utils.Constants;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class IconsBar extends Group {
    private final BlotGame game;
    /**
     * Cached once at construction and used by every positioning call below.
     */
    private final int screenHeight;
    private final Image oneStImage;
    private final Image dealImage;
    private final Table kozrTable;
    private final Label kozr_xosq;

    public IconsBar(RoomScreen roomScreen) {
        game = roomScreen.getGame();
        screenHeight = game.getScreenHeight();

        kozr_xosq = new Label("", game.styles.labelStyleLarge);
        kozrTable = new Table();
        kozrTable.add(kozr_xosq).pad(10);
        // This first pack sizes the table around the empty label, and showKozr packs again after
        // each new text.
        kozrTable.pack();
        kozrTable.setBackground(new TextureRegionDrawable(game.assetManager.get("bars/kozr_xosq_bg.png", Texture.class)));

        oneStImage = new Image(game.assetManager.get("bars/first_icon.png", Texture.class));
        dealImage = new Image(game.assetManager.get("bars/deal.png", Texture.class));

        addActor(kozrTable);
        addActor(oneStImage);
        addActor(dealImage);

        hideKozr();
        hideOneSt();
        hideDealer();
    }

    public void hideDealer() {
        dealImage.setVisible(false);
    }

    public void hideKozr() {
        kozrTable.setVisible(false);
    }

    public void hideOneSt() {
        oneStImage.setVisible(false);
    }

    /**
     * Moves the dealer icon to the seat's fixed spot and shows it. With an unknown place the old
     * position is kept, but the icon is still made visible. The coordinates match showOneSt's, so
     * both icons on one seat take the same spot.
     */
    public void showDealer(int place) {
        switch (place) {
            case Constants.POS_ID_IM:
                dealImage.setPosition(1380, 10);
                break;
            case Constants.POS_ID_LEFT:
                // screenHeight is an int, so the division truncates: 1081 gives 540 + 95 = 635.
                dealImage.setPosition(80, screenHeight / 2 + 95);
                break;
            case Constants.POS_ID_TOP:
                dealImage.setPosition(785, screenHeight - 90);
                break;
            case Constants.POS_ID_RIGHT:
                dealImage.setPosition(1760, screenHeight / 2 + 95);
        }
        dealImage.setVisible(true);
    }

    public void showKozr(String value, int place) {
        // The text comes from game.styles.getColoredXosq. pack then resizes the table to fit it
        // before its width and height are used below.
        kozr_xosq.setText(game.styles.getColoredXosq(value));

        kozrTable.pack();
        switch (place) {
            case Constants.POS_ID_IM:
                kozrTable.setPosition(1650, 80);
                break;
            case Constants.POS_ID_LEFT:
                // The 75 matches the side-bubble offset in BubblesBar, and the table sits its own
                // height plus 20 pixels below that point. A 1080 screen and an 80-pixel table give
                // 540 - 75 - 80 - 20 = 365.
                kozrTable.setPosition(10, screenHeight / 2f - 75 - kozrTable.getHeight() - 20);
                break;
            case Constants.POS_ID_TOP:
                kozrTable.setPosition(1055, screenHeight - kozrTable.getHeight() - 80);
                break;
            case Constants.POS_ID_RIGHT:
                // Right-aligned 10 pixels in from x 1920, so a 200-pixel-wide table starts at
                // 1710.
                kozrTable.setPosition(1920 - kozrTable.getWidth() - 10,
                        screenHeight / 2f - 75 - kozrTable.getHeight() - 20);
        }
        kozrTable.setVisible(true);
    }

    public void showOneSt(int place) {
        switch (place) {
            case Constants.POS_ID_IM:
                oneStImage.setPosition(1380, 10);
                break;
            case Constants.POS_ID_LEFT:
                oneStImage.setPosition(80, screenHeight / 2 + 95);
                break;
            case Constants.POS_ID_TOP:
                oneStImage.setPosition(785, screenHeight - 90);
                break;
            case Constants.POS_ID_RIGHT:
                oneStImage.setPosition(1760, screenHeight / 2 + 95);
        }
        oneStImage.setVisible(true);
    }
}
