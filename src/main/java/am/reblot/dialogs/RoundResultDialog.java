/*
 * Shows a round's outcome as a panel with a title above two side-by-side text columns, the right
 * one right-aligned. It is built hidden; setResult fills the texts and re-centres the panel, then
 * show makes it visible.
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

public class RoundResultDialog extends Table
{
    private BlotGame game;
    private Label titleLabel;
    private Label menqLabel;
    private Label duqLabel;

    public RoundResultDialog(RoomScreen screen, Group parent)
    {
        parent.addActor(this);
        this.game = screen.getGame();

        this.titleLabel = new Label("", screen.getGame().styles.labelStyleLargeGreen);
        this.menqLabel = new Label("", screen.getGame().styles.labelStyleLargeYellow);
        this.duqLabel = new Label("", screen.getGame().styles.labelStyleLargeYellow);
        this.duqLabel.setAlignment(Align.right);

        // Colspan 2 lets the title span both columns of the row below.
        this.add(titleLabel).pad(10).colspan(2).center();
        this.row();
        this.add(menqLabel).padLeft(10).padTop(10).padRight(100).padBottom(10).left().top();
        this.add(duqLabel).padLeft(100).padTop(10).padRight(10).padBottom(10).right().top();

        this.setBackground(new TextureRegionDrawable(this.game.assetManager.get("dialogs/backgrounds/10x10_bg.png", Texture.class)));

        this.hide();
    }

    public void hide()
    {
        this.setVisible(false);
    }

    public void setResult(String title, String menq, String duq)
    {
        this.titleLabel.setText(title);
        this.menqLabel.setText(menq);
        this.duqLabel.setText(duq);
        this.pack();
        // Packing must come first because the position uses the new size; a 600-wide panel gets x
        // = 960 - 300 = 660, centring it on x 960 and vertically on the screen height.
        this.setPosition(960 - this.getWidth()/2, game.getScreenHeight()/2f - this.getHeight()/2);

    }

    public void show()
    {
        this.setVisible(true);
    }
}
