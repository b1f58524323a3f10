/*
 * Builds the room's on-screen buttons and wires their touches. The back, quansh and terz buttons
 * each send a small JSON map through game.sendJsonMap, keyed by "type". The smile button instead
 * calls back into the RoomScreen to open its dialog. The sound button is only a toggle, and
 * soundOff reports its checked state. The quansh and smile buttons start hidden and are switched
 * by setQuanshVisible and setSmilesVisible.
 */
package am.reblot.bars;

import am.reblot.BlotGame;
import am.reblot.screens.RoomScreen;
import am.reblot.utils.Constants;
import am.reblot.utils.Strings;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.util.HashMap;

public class ButtonsBar extends Group {
    private BlotGame game;
    private ImageButton soundButton;
    private TextButton dursButton;
    private TextButton quanshButton;
    private ImageButton smileButton;

    public ButtonsBar(final RoomScreen roomScreen) {
        game = roomScreen.getGame();
        // Each button sheet stacks 100-pixel states vertically: the top cell is the normal look
        // and the cell 100 pixels below it is the pressed look.
        Texture sound_btn = game.assetManager.get("bars/sound_btn.png", Texture.class);
        Texture back_btn = game.assetManager.get("bars/back_btn.png", Texture.class);

        // Takes up, down and checked drawables. Checked reuses the pressed cell, so the button
        // keeps looking pressed while toggled on. A click flips an ImageButton's checked state,
        // and soundOff reads that state.
        soundButton = new ImageButton(
                new TextureRegionDrawable(new TextureRegion(sound_btn, 0, 0, 100, 100)),
                new TextureRegionDrawable(new TextureRegion(sound_btn, 0, 100, 100, 100)),
                new TextureRegionDrawable(new TextureRegion(sound_btn, 0, 100, 100, 100)));
        // y is the screen height minus 120, so the 100-pixel button leaves a 20-pixel margin above
        // it. The back button also gets a 20-pixel margin from the left edge.
        soundButton.setPosition(1800, game.getScreenHeight() - 120);

        Button backButton = new ImageButton(
                new TextureRegionDrawable(new TextureRegion(back_btn, 0, 0, 100, 100)),
                new TextureRegionDrawable(new TextureRegion(back_btn, 0, 100, 100, 100)));
        backButton.setPosition(20, game.getScreenHeight() - 120);

        dursButton = new TextButton(Strings.GO_OUT[game.getLangId()], game.styles.textButtonStyleDurs);
        dursButton.setPosition(10, game.getScreenHeight() - 90);

        // touchDown must return true, or scene2d never delivers touchUp to this listener. touchUp
        // then acts only when the touch is released over the button.
        backButton.addListener(new InputListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (event.getListenerActor().hit(x, y, true) == null) return;
                // The listener changes nothing locally; it only sends a map whose type is
                // exitRoom.
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("type", "exitRoom");
                game.sendJsonMap(hashMap);
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }
        });

        quanshButton = new TextButton(Strings.QUANSH[game.getLangId()], game.styles.textButtonStyleQuansh);
        quanshButton.setPosition(10, 10);

        quanshButton.addListener(new InputListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (event.getListenerActor().hit(x, y, true) == null) return;
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("type", "sendXosq");
                // Besides the type, this request names the xosq kind to send,
                // Constants.TYPE_QUANSH.
                hashMap.put("xosq_type", Constants.TYPE_QUANSH);
                game.sendJsonMap(hashMap);
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }
        });

        // Kept as a local because the shown code never hides or queries it after construction. Its
        // listener sends only the type speakComb.
        Button terzButton = new TextButton(Strings.TERZ[game.getLangId()], game.styles.textButtonStyleXosel);
        terzButton.setPosition(220, 10);

        terzButton.addListener(new InputListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (event.getListenerActor().hit(x, y, true) == null) return;
                HashMap<String, Object> map = new HashMap<>();
                map.put("type", "speakComb");
                game.sendJsonMap(map);
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }
        });

        Texture smile_btn = game.assetManager.get("bars/smile_btn.png", Texture.class);
        smileButton = new ImageButton(
                new TextureRegionDrawable(new TextureRegion(smile_btn, 0, 0, 100, 100)),
                new TextureRegionDrawable(new TextureRegion(smile_btn, 0, 100, 100, 100)));
        smileButton.setPosition(1800, 170);

        smileButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (event.getListenerActor().hit(x, y, true) == null) return;
                // Unlike the other action buttons, this one sends nothing itself and hands control
                // to RoomScreen.
                roomScreen.openSmilesDialog();
            }
        });

        addActor(soundButton);
        addActor(smileButton);
        addActor(backButton);
        addActor(quanshButton);
        addActor(terzButton);

        // Both start hidden. Until a setter shows them they get no touches, because scene2d's hit
        // test skips invisible actors.
        setSmilesVisible(false);
        setQuanshVisible(false);
    }

    public void setQuanshVisible(boolean visible) {
        quanshButton.setVisible(visible);
    }

    public void setSmilesVisible(boolean visible) {
        smileButton.setVisible(visible);
    }

    /**
     * Returns true while the toggle is checked, which this method's name treats as sound off.
     */
    public boolean soundOff() {
        return soundButton.isChecked();
    }
}
