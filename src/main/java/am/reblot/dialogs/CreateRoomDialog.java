/*
 * Builds a modal panel of four score-limit buttons plus a close button, laid over a screen-sized
 * translucent black backdrop. The constructor adds the dialog to the given group and leaves it
 * hidden; show raises it above its siblings and makes it visible. Tapping a score button hides the
 * dialog and sends one createRoom request through the game, while tapping close or the backdrop
 * outside the panel only hides it. dispose releases the backdrop texture, which is owned here.
 */
package am.reblot.dialogs;

import am.reblot.BlotGame;
import am.reblot.utils.Constants;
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

import java.util.HashMap;

public class CreateRoomDialog extends Table
{
    private BlotGame game;
    /**
     * Screen-sized backdrop texture built in the constructor; only dispose releases it.
     */
    private Texture bkgTx;

    public CreateRoomDialog(final BlotGame game, Group group)
    {
        group.addActor(this);
        this.game = game;

        Label title = new Label(Strings.CREATE_ROOM[this.game.getLangId()], this.game.styles.labelStyleMediumLight);

        final Table table = new Table();

        table.add(title).pad(10).colspan(2).center();
        table.row();

        int scoreLimits[] = new int[4];
        scoreLimits[0] = 101;
        scoreLimits[1] = 151;
        scoreLimits[2] = 201;
        scoreLimits[3] = 301;
        Actor scoreLimitButton, closeButton;

        // Cells fill left to right, and a row break follows indexes 1 and 3, so the four buttons
        // form a 2x2 grid under the title, which spans both columns.
        for(int i = 0; i < scoreLimits.length; ++i)
        {
            // A new map is built on each pass and captured by that button's listener, so each
            // button keeps its own limit: the button labelled 201 sends score_limit 201 with
            // time_sec 10.
            final HashMap<String, Object> jsonHashMap = new HashMap<String, Object>();
            jsonHashMap.put("type", "createRoom");
            jsonHashMap.put("time_sec", 10);
            jsonHashMap.put("score_limit", scoreLimits[i]);
            jsonHashMap.put("mutq_type", Constants.MUTQ_AZAT);

            scoreLimitButton = new TextButton(String.valueOf(scoreLimits[i]), this.game.styles.textButtonStyleXosel);
            scoreLimitButton.addListener(new InputListener()
            {
                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button)
                {
                    // Acts only if the pointer is released while still over the button, so
                    // dragging off it cancels the tap.
                    if (event.getListenerActor().hit(x, y, true) == null) return;
                    // Hides before sending, so the dialog is gone whatever the reply turns out to
                    // be.
                    hide();
                    game.sendJsonMap(jsonHashMap);
                }

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
                {
                    // Returning true claims the touch; scene2d delivers touchUp only to listeners
                    // whose touchDown returned true.
                    return true;
                }
            });
            table.add(scoreLimitButton).pad(10);
            if(i == 1 || i == 3)
                table.row();
        }

        closeButton = new TextButton(Strings.CLOSE[this.game.getLangId()], this.game.styles.textButtonStyleDurs);
        closeButton.addListener(new InputListener()
        {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button)
            {
                if (event.getListenerActor().hit(x, y, true) == null) return;
                hide();
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                return true;
            }
        });
        table.add(closeButton).pad(10).colspan(2).center();
        table.pack();
        // Set after table.pack(), so the panel's size comes from its cells rather than from this
        // image.
        table.setBackground(new TextureRegionDrawable(this.game.assetManager.get("dialogs/backgrounds/croom_bg.png", Texture.class)));

        this.add(table);

        Pixmap bkg = new Pixmap(game.getScreenWidth(), game.getScreenHeight(), Pixmap.Format.RGBA8888);
        // With blending off, the 0.7 alpha is written straight into the pixels instead of being
        // blended onto the empty pixmap.
        bkg.setBlending(Pixmap.Blending.None);
        bkg.setColor(0, 0, 0, 0.7f);
        bkg.fillRectangle(0, 0, bkg.getWidth(), bkg.getHeight());
        bkgTx = new Texture(bkg);
        // The Texture uploads the pixels when it is built, so the pixmap is no longer needed.
        bkg.dispose();
        setBackground(new TextureRegionDrawable(bkgTx));

        // Table defaults to childrenOnly; enabling touch lets the backdrop itself be hit, so taps
        // outside the panel reach the listener below.
        setTouchable(Touchable.enabled);

        // The backdrop drawable's minimum size is the screen size, so pack makes the dialog cover
        // the screen with the panel centred in it.
        pack();
        hide();

        addListener(new InputListener()
        {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                // hit returns the deepest actor under the point: the panel or one of its children
                // when inside the panel, and this dialog itself when on the backdrop.
                Actor hitActor = hit(x, y, true);
                // table.getParent() is this dialog, so this test catches taps on the backdrop;
                // taps inside the panel return false and leave the dialog visible.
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
        // Moving the dialog to the last child index makes it draw above its siblings and get hit
        // first.
        setZIndex(getParent().getChildren().size - 1);
        setVisible(true);
    }
}
