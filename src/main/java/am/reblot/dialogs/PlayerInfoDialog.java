/*
 * Shows one player's name and five statistics in a two-column panel over a screen-sized
 * translucent black backdrop. The constructor builds the panel with placeholder values and leaves
 * it hidden. setInfo replaces the values, and show lifts the dialog above its siblings and makes
 * it visible. The close button or a tap on the backdrop hides it, and dispose releases the
 * backdrop texture created here.
 */
package am.reblot.dialogs;

import am.reblot.BlotGame;
import am.reblot.utils.Strings;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

public class PlayerInfoDialog extends Table
{
    private BlotGame game;
    private Texture bkgTx;
    private Label nameLabel, winsLabel, losesLabel, exitsLabel, ratingLabel, winRateLabel;
    /**
     * Value labels, each paired on its row with the caption label above; only setInfo changes
     * their text.
     */
    private Label winsNum, losesNum, exitsNum, ratingNum, winRateNum;

    public PlayerInfoDialog(final BlotGame game, Group group)
    {
        group.addActor(this);
        this.game = game;
        nameLabel = new Label("Title", this.game.styles.labelStyleLargeLight);

        System.out.println(nameLabel.getHeight());

        nameLabel.setAlignment(Align.center);

        winsLabel = new Label(Strings.WINS[this.game.getLangId()], this.game.styles.labelStyleMediumDark);
        losesLabel = new Label(Strings.LOSES[this.game.getLangId()], this.game.styles.labelStyleMediumDark);
        exitsLabel = new Label(Strings.EXITS[this.game.getLangId()], this.game.styles.labelStyleMediumDark);
        ratingLabel = new Label(Strings.RATING[this.game.getLangId()], this.game.styles.labelStyleMediumDark);
        winRateLabel = new Label(Strings.WIN_RATE[this.game.getLangId()], this.game.styles.labelStyleMediumDark);

        winsNum = new Label("0", this.game.styles.labelStyleMediumLight);
        losesNum = new Label("0", this.game.styles.labelStyleMediumLight);
        exitsNum = new Label("0", this.game.styles.labelStyleMediumLight);
        ratingNum = new Label("0", this.game.styles.labelStyleMediumLight);
        winRateNum = new Label("0", this.game.styles.labelStyleMediumLight);

        final Table table = new Table();
        // Spanning both columns with width 800 fixes the panel width, while the captions below sit
        // right-aligned and the values left-aligned on either side of the column split.
        table.add(nameLabel).pad(10).colspan(2).width(800);
        table.row();
        table.add(winsLabel).pad(10).right();
        table.add(winsNum).pad(10).left();
        table.row();
        table.add(losesLabel).pad(10).right();
        table.add(losesNum).pad(10).left();
        table.row();
        table.add(exitsLabel).pad(10).right();
        table.add(exitsNum).pad(10).left();
        table.row();
        table.add(ratingLabel).pad(10).right();
        table.add(ratingNum).pad(10).left();
        table.row();
        table.add(winRateLabel).pad(10).right();
        table.add(winRateNum).pad(10).left();
        table.row();

        Actor ok = new TextButton(Strings.CLOSE[this.game.getLangId()], this.game.styles.textButtonStyleDurs);
        ok.addListener(new InputListener()
        {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button)
            {
                // Only a release that is still over the close button hides the dialog.
                if (event.getListenerActor().hit(x, y, true) == null) return;
                hide();
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                // Claiming the touch here is what lets touchUp arrive.
                return true;
            }
        });
        table.add(ok).pad(10).colspan(2).center();
        table.pack();

        table.setBackground(new TextureRegionDrawable(this.game.assetManager.get("dialogs/backgrounds/pinfo_bg.png", Texture.class)));
        Gdx.app.log("PlayerInfoDialog", getWidth() + "x" + getHeight());
        this.add(table);

        Pixmap bkg = new Pixmap(game.getScreenWidth(), game.getScreenHeight(), Pixmap.Format.RGBA8888);
        // Blending is off so the 0.7 alpha replaces the pixels rather than mixing with them.
        bkg.setBlending(Pixmap.Blending.None);
        bkg.setColor(0, 0, 0, 0.7f);
        bkg.fillRectangle(0, 0, bkg.getWidth(), bkg.getHeight());
        bkgTx = new Texture(bkg);
        // The pixels are already uploaded to the texture, so the pixmap can be freed.
        bkg.dispose();
        setBackground(new TextureRegionDrawable(bkgTx));

        // Lets the backdrop itself be hit; Table's default would pass taps only to its children.
        setTouchable(Touchable.enabled);

        // Because the backdrop's minimum size is the screen size, pack makes the dialog cover the
        // screen, with the panel centred in it.
        pack();
        Gdx.app.log("PlayerInfoDialog", getWidth() + "x" + getHeight());
        hide();

        addListener(new InputListener()
        {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                // This is the deepest actor under the tap: a panel child, the panel itself, or
                // this dialog when the tap falls on the backdrop.
                Actor hitActor = hit(x, y, true);
                // Closes only for taps outside the panel; taps inside return false and the dialog
                // stays open.
                if(hitActor == null || hitActor == table.getParent())
                {
                    hide();
                    return true;
                }
                return false;
            }
        });
    }

    /** Frees the backdrop texture, which this dialog made and the asset manager does not hold. */
    public void dispose()
    {
        bkgTx.dispose();
    }

    public void hide()
    {
        setVisible(false);
    }

    public void setInfo(String nickname, int wins, int loses, int exits, float rating)
    {
        nameLabel.setText(nickname);
        winsNum.setText(String.valueOf(wins));
        losesNum.setText(String.valueOf(loses));
        exitsNum.setText(String.valueOf(exits));
        // Rounded to the nearest whole number, so 1499.5 shows 1500 and 1499.4 shows 1499.
        ratingNum.setText(String.valueOf(Math.round(rating)));
        // Wins as a percentage of wins plus loses plus exits, with the divisor floored at 1: 3
        // wins, 1 loss and 0 exits give 300 / 4 = 75.00, and all zeros give 0.00 instead of NaN.
        // String.format uses the default locale, so the decimal separator can vary.
        winRateNum.setText(String.format("%.2f", (double)wins * 100 / Math.max((double)wins + loses + exits, 1)));
    }

    public void show()
    {
        // Moving the dialog to the last child index makes it draw over its siblings and get hit
        // first.
        setZIndex(getParent().getChildren().size - 1);
        setVisible(true);
    }
}
