/*
 * Builds a modal rate prompt in the given parent. It shows a full-screen dimmed backdrop behind a
 * panel holding a close button, a localized question, and dislike and like buttons. It adds itself
 * to the parent and starts hidden; show raises and reveals it, and dispose frees the backdrop
 * texture. Every button hides the dialog on a completed tap, and only like then calls the game's
 * goMarket. Tapping the backdrop outside the panel also hides it.
 */
package am.reblot.dialogs;

import am.reblot.BlotGame;
import am.reblot.utils.Strings;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class RateUsDialog extends Table
{

    private BlotGame game;
    private Texture tx;

    public RateUsDialog(BlotGame game, Group parent)
    {
        parent.addActor(this);
        this.game = game;

        // The panel is the dialog's only cell, which lets the backdrop listener tell panel taps
        // from backdrop taps.
        final Table subTable = new Table();
        subTable.top();

        //Close_dg button
        Texture texture = this.game.assetManager.get("dialogs/buttons/close_dg_btn.png", Texture.class);
        // The close sheet stacks two 80x80 frames: y 0 to 80 is the up state, and y 80 to 160 is
        // the pressed state.
        TextureRegion region = new TextureRegion(texture, 0, 0, 80, 80);
        TextureRegionDrawable drawable1 = new TextureRegionDrawable(region);
        region = new TextureRegion(texture, 0, 80, 80, 80);
        TextureRegionDrawable drawable2 = new TextureRegionDrawable(region);
        ImageButton button = new ImageButton(drawable1,drawable2);
        button.addListener(new InputListener()
        {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button)
            {
                // A null hit in the button's own coordinates means the touch was released off the
                // button, which cancels the tap; the dislike and like buttons use the same check.
                if (event.getListenerActor().hit(x, y, true) == null) return;
                hide();
            }
        });

        subTable.add(button).expandX().right().pad(20);
        subTable.row();

        Label label = new Label(Strings.RATE_GAME[this.game.getLangId()], this.game.styles.labelStyleLargeYellow);
        subTable.add(label).padTop(60);
        subTable.row();

        Table buttons = new Table();
        texture = this.game.assetManager.get("dialogs/buttons/dislike_btn.png", Texture.class);
        Texture texture2 = this.game.assetManager.get("dialogs/buttons/like_btn.png", Texture.class);
        region = new TextureRegion(texture, 0,0,200, 100);
        drawable1 = new TextureRegionDrawable(region);
        region = new TextureRegion(texture, 0,100,200, 100);
        drawable2 = new TextureRegionDrawable(region);
        ImageButton dislikeBtn = new ImageButton(drawable1, drawable2);
        dislikeBtn.addListener(new InputListener()
        {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button)
            {
                if (event.getListenerActor().hit(x, y, true) == null) return;
                hide();
            }
        });
        region = new TextureRegion(texture2, 0,0,200, 100);
        drawable1 = new TextureRegionDrawable(region);
        region = new TextureRegion(texture2, 0,100,200, 100);
        drawable2 = new TextureRegionDrawable(region);
        ImageButton likeBtn = new ImageButton(drawable1, drawable2);
        likeBtn.addListener(new InputListener()
        {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button)
            {
                if (event.getListenerActor().hit(x, y, true) == null) return;
                hide();
                RateUsDialog.this.game.goMarket();
            }
        });
        buttons.add(dislikeBtn).pad(20);
        buttons.add(likeBtn).pad(20);
        buttons.pack();

        subTable.add(buttons).padTop(20);

        texture = this.game.assetManager.get("dialogs/backgrounds/rate_us_bg.png", Texture.class);
        subTable.setBackground(new TextureRegionDrawable(texture));

        this.add(subTable);
        // One screen-sized pixmap filled with black at 0.7 alpha becomes the backdrop texture that
        // dims everything behind the dialog.
        Pixmap pixmap = new Pixmap(game.getScreenWidth(), game.getScreenHeight(), Pixmap.Format.RGBA8888);
        // With blending off, the fill stores the 0.7 alpha as given rather than compositing it
        // with the existing pixels.
        pixmap.setBlending(Pixmap.Blending.None);
        pixmap.setColor(0,0,0,0.7f);
        pixmap.fillRectangle(0, 0, pixmap.getWidth(), pixmap.getHeight());
        tx = new Texture(pixmap);
        // Creating the texture uploads the pixels, so the pixmap can be freed at once.
        pixmap.dispose();
        this.setBackground(new TextureRegionDrawable(tx));
        // Tables default to childrenOnly; enabling touch lets taps on the bare backdrop hit the
        // dialog and reach its listener instead of falling through to actors below.
        this.setTouchable(Touchable.enabled);

        // Packing sizes the dialog to its preferred size, which the screen-sized backdrop makes at
        // least the full screen.
        pack();
        hide();

        this.addListener( new InputListener()
        {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                Actor hit = RateUsDialog.this.hit(x, y, true);
                // A null hit means the touch is outside the dialog, and the dialog itself (the
                // panel's parent) means the bare backdrop; both close it, while touches on the
                // panel are left unclaimed.
                if(hit == null || hit == subTable.getParent())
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
        tx.dispose();
    }

    public void hide()
    {
        this.setVisible(false);
    }

    public void show()
    {
        // Moving to the last child index draws the dialog above its siblings and makes it hit
        // first.
        this.setZIndex(this.getParent().getChildren().size-1);
        this.setVisible(true);
    }
}
