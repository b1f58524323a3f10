/*
 * Presents two buttons side by side on a fixed background image and starts hidden. Releasing the
 * first button over itself sends a sendXosq message with xosq_type TYPE_QUANSH_LAVA_SUR, and
 * releasing the second sends TYPE_QUANSH_LAVA_LAVA, both through the game. The dialog does not
 * hide itself after either tap; hide and show only toggle visibility, and show does not change the
 * z-order.
 */
package am.reblot.dialogs;

import am.reblot.BlotGame;
import am.reblot.screens.RoomScreen;
import am.reblot.utils.Constants;
import am.reblot.utils.Strings;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.util.HashMap;

public class QuanshLavaDialog extends Table {

    public QuanshLavaDialog(RoomScreen screen, Group group) {
        final BlotGame game = screen.getGame();

        group.addActor(this);

        Actor sur = new TextButton(Strings.SUR[game.getLangId()], game.styles.textButtonStyleQuansh);
        Actor lavem = new TextButton(Strings.LAVEM[game.getLangId()], game.styles.textButtonStyleXosel);

        sur.addListener(new InputListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Nothing is sent if the pointer is released away from the button.
                if (event.getListenerActor().hit(x, y, true) == null) return;
                // Each tap builds its own map holding only the type and the xosq_type.
                HashMap<String, Object> jsonMap = new HashMap<String, Object>();
                jsonMap.put("type", "sendXosq");
                jsonMap.put("xosq_type", Constants.TYPE_QUANSH_LAVA_SUR);
                game.sendJsonMap(jsonMap);
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // touchUp is delivered only because touchDown returns true here.
                return true;
            }
        });

        lavem.addListener(new InputListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Nothing is sent if the pointer is released away from the button.
                if (event.getListenerActor().hit(x, y, true) == null) return;
                HashMap<String, Object> jsonMap = new HashMap<String, Object>();
                jsonMap.put("type", "sendXosq");
                jsonMap.put("xosq_type", Constants.TYPE_QUANSH_LAVA_LAVA);
                game.sendJsonMap(jsonMap);
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // touchUp is delivered only because touchDown returns true here.
                return true;
            }
        });

        add(sur).pad(10);
        add(lavem).pad(10);

        // The size fits the two buttons and their padding; the background set afterwards does not
        // affect this pack.
        pack();

        setBackground(new TextureRegionDrawable(game.assetManager.get("dialogs/backgrounds/400x120bg.png", Texture.class)));

        // Centres the packed dialog: for example, a 400x120 size on a 1080-high screen puts it at
        // (760, 480).
        setPosition(960 - getWidth()/2, game.getScreenHeight()/2.0f - getHeight()/2);

        // Touch is enabled so the panel's own area takes hits and blocks actors behind it.
        setTouchable(Touchable.enabled);

        hide();
    }

    public void hide() {
        setVisible(false);
    }

    public void show() {
        setVisible(true);
    }

}
