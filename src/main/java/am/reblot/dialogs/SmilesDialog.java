/*
 * Lets the player pick a smile from a 3x3 grid and send it to the game as a JSON map, with a close
 * button under the grid. Frames come from two matching sheets, one for each button's up state and
 * one for its pressed state. The panel sits at the bottom-right and is built hidden. Show and hide
 * only toggle visibility, and any completed tap on a smile or on close hides it.
 */
package am.reblot.dialogs;

import am.reblot.BlotGame;
import am.reblot.utils.Strings;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.util.HashMap;

public class SmilesDialog extends Table
{
    /**
     * Twelve frames indexed row by row from a 4x3 grid of 100-pixel cells; the second array holds
     * the matching pressed frames.
     */
    private Drawable [] smiles_wDrawables = new Drawable[12]; 
    private Drawable [] smiles_bDrawables = new Drawable[12]; 
    private BlotGame game;

    public SmilesDialog(BlotGame game, Group parent)
    {
        this.game = game;
        parent.addActor(this);
        TextureRegion region;
        Texture texture = this.game.assetManager.get("smiles/smiles_w.png", Texture.class);
        Texture texture2 = this.game.assetManager.get("smiles/smiles_b.png", Texture.class);
        int index = 0;
        for(int i = 0; i < 4; i++)
        {
            for(int j = 0; j < 3; j++)
            {
                // Cell (i, j) sits at x = j*100, y = i*100 and lands at index i*3 + j, so row 2,
                // column 1 is region (100, 200) at index 7.
                region = new TextureRegion(texture, j*100, i*100, 100,100);
                this.smiles_wDrawables[index] = new TextureRegionDrawable(region);
                region = new TextureRegion(texture2, j*100, i*100, 100,100);
                this.smiles_bDrawables[index] = new TextureRegionDrawable(region);
                index++;
            }
        }

        index = 0;
        for(int i = 0; i < 3; i++)
        {
            for (int j = 0; j < 3; j++)
            {
                // the fifth slot shows smile 10 instead of smile 4
                final int smileId = (index == 4) ? 10 : index;
                Actor button = new ImageButton(this.smiles_wDrawables[smileId], this.smiles_bDrawables[smileId]);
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
                        // A null hit in the button's coordinates means the touch was released off
                        // it, which cancels the tap.
                        if (event.getListenerActor().hit(x, y, true) == null) return;
                        SmilesDialog.this.hide();
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("type", "sendSmile");
                        // smileId is final so each listener captures the id of its own slot; the
                        // message carries it as sm_id with type sendSmile.
                        map.put("sm_id", smileId);
                        SmilesDialog.this.game.sendJsonMap(map);
                    }
                });
                this.add(button).pad(10);
                index++;
            }
            this.row();
        }

        Actor sw = new TextButton(Strings.CLOSE[this.game.getLangId()], this.game.styles.textButtonStyleDurs);
        sw.addListener(new InputListener()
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
                SmilesDialog.this.hide();
            }
        });

        // Colspan 3 centres the close button under all three grid columns.
        this.add(sw).pad(10).colspan(3).center();
        this.pack();
        Gdx.app.log("SmilesDialog",this.getWidth()+"x"+this.getHeight());

        texture = this.game.assetManager.get("dialogs/backgrounds/smiles_bg.png", Texture.class);
        this.setBackground(new TextureRegionDrawable(texture));


        // Anchors the panel 10 units left of x 1920 and 10 above the bottom; a 380-wide panel
        // lands at x 1530.
        this.setPosition(1920 - this.getWidth() - 10, 10);
        // Tables default to childrenOnly; enabling touch makes taps on the panel's gaps hit it
        // rather than pass through to actors below.
        this.setTouchable(Touchable.enabled);
        this.hide();
    }

    public void hide()
    {
        this.setVisible(false);
    }

    public void show()
    {
        this.setVisible(true);
    }
}
