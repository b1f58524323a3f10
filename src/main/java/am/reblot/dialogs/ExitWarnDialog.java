/*
 * Shows a warning title, a message and a close button on a panel over a screen-sized translucent
 * black backdrop. The constructor adds the dialog to the given group and leaves it hidden; show
 * lifts it above its siblings. The close button or a tap on the backdrop hides it again. Nothing
 * is sent anywhere, and dispose frees the backdrop texture it created.
 */
package am.reblot.dialogs;

import am.reblot.BlotGame;
import am.reblot.utils.Strings;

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

public class ExitWarnDialog extends Table
{
    private BlotGame game;
    private Texture bkgTx;
    public ExitWarnDialog(final BlotGame game, Group group)
    {
        group.addActor(this);
        this.game = game;
        Label title = new Label(Strings.WARNING[this.game.getLangId()], this.game.styles.labelStyleMediumLight);
        Label text = new Label(Strings.WARN_TXT[this.game.getLangId()], this.game.styles.labelStyleMediumDark);
        title.setAlignment(Align.center);

        final Table table = new Table();
        // The 800 width on the title's cell sets the panel's column width, and the message and
        // button are centred within it.
        table.add(title).width(800).pad(10).center();
        table.row();
        table.add(text).pad(10).center();
        table.row();

        Actor ok = new TextButton(Strings.CLOSE[this.game.getLangId()], this.game.styles.textButtonStyleDurs);
        ok.addListener(new InputListener()
        {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button)
            {
                // Ignores a release that has slid off the button.
                if (event.getListenerActor().hit(x, y, true) == null) return;
                hide();
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                // Must return true for touchUp to be delivered to this listener.
                return true;
            }
        });
        table.add(ok).pad(10).center();

        table.pack();

        table.setBackground(new TextureRegionDrawable(this.game.assetManager.get("dialogs/backgrounds/ewarn_bg.png", Texture.class)));

        this.add(table);

        Pixmap bkg = new Pixmap(game.getScreenWidth(), game.getScreenHeight(), Pixmap.Format.RGBA8888);
        // With no blending, every pixel gets exactly alpha 0.7.
        bkg.setBlending(Pixmap.Blending.None);
        bkg.setColor(0, 0, 0, 0.7f);
        bkg.fillRectangle(0, 0, bkg.getWidth(), bkg.getHeight());
        bkgTx = new Texture(bkg);
        bkg.dispose();
        setBackground(new TextureRegionDrawable(bkgTx));

        // Without this, Table's default childrenOnly setting would make taps on the backdrop miss
        // the dialog.
        setTouchable(Touchable.enabled);

        // The backdrop's minimum size makes pack size the dialog to the full screen.
        pack();
        hide();

        addListener(new InputListener()
        {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                Actor hitActor = hit(x, y, true);
                // A null result or the dialog itself means the tap landed outside the panel.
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
    public void show()
    {
        // The last index means it is drawn on top and hit first among the group's children.
        setZIndex(getParent().getChildren().size - 1);
        setVisible(true);
    }
}
