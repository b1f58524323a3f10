/*
 * Displays a result line and a score line on a fixed background image, with no backdrop, and
 * starts hidden. setResult fills both labels, packs the dialog to fit them and centres it. Size
 * and position are set only in setResult, so it should run before show, which only makes the
 * dialog visible and leaves its z-order unchanged.
 */
package am.reblot.dialogs;

import am.reblot.BlotGame;
import am.reblot.screens.RoomScreen;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

public class GameEndDialog extends Table {

    private BlotGame game;
    private Label resultLabel;
    private Label scoreLabel;

    public GameEndDialog(RoomScreen screen, Group group) {
        group.addActor(this);
        this.game = screen.getGame();

        resultLabel = new Label("", game.styles.labelStyleLargeYellow);
        scoreLabel = new Label("", game.styles.labelStyleLargeGreen);

        resultLabel.setAlignment(Align.center);

        add(resultLabel).pad(10).center();
        row();
        add(scoreLabel).pad(10).center();

        setBackground(new TextureRegionDrawable(game.assetManager.get("dialogs/backgrounds/10x10_bg.png", Texture.class)));

        hide();
    }

    public void hide() {
        setVisible(false);
    }

    public void setResult(String result, String score) {
        resultLabel.setText(result);
        scoreLabel.setText(score);
        pack();
        // Puts the dialog's centre at x 960 and at half the screen height; for example, a 400x200
        // dialog on a 1080-high screen lands at (760, 440).
        setPosition(960 - getWidth()/2, game.getScreenHeight()/2.0f - getHeight()/2);
    }

    public void show() {
        setVisible(true);
    }

}
