/*
 * Offers two buttons in one row on a fixed background image, centred at x 960 and half the screen
 * height, and starts hidden. Each button, when released over itself, sends a sendXosq message
 * through the game carrying its own xosq_type constant. Neither button hides the dialog, so hiding
 * is left to whatever code calls hide. show only makes the dialog visible and leaves its z-order
 * unchanged.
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

public class QuanshDialog extends Table {

	public QuanshDialog(RoomScreen screen, Group group) {
		final BlotGame game = screen.getGame();

		group.addActor(this);

		Actor sur = new TextButton(Strings.SUR[game.getLangId()], game.styles.textButtonStyleQuansh);
		Actor lavem = new TextButton(Strings.LAVEM[game.getLangId()], game.styles.textButtonStyleXosel);

		sur.addListener(new InputListener() {
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// Skips releases that end off the button.
				if (event.getListenerActor().hit(x, y, true) == null) return;
				// A fresh map is built on each tap, so no message shares a map with an earlier
				// one.
				HashMap<String, Object> jsonMap = new HashMap<String, Object>();
				jsonMap.put("type", "sendXosq");
				jsonMap.put("xosq_type", Constants.TYPE_QUANSH_SUR);
				game.sendJsonMap(jsonMap);
			}

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// Returning true claims the touch so that touchUp arrives.
				return true;
			}
		});

		lavem.addListener(new InputListener() {
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				if (event.getListenerActor().hit(x, y, true) == null) return;
				HashMap<String, Object> jsonMap = new HashMap<String, Object>();
				jsonMap.put("type", "sendXosq");
				jsonMap.put("xosq_type", Constants.TYPE_QUANSH_LAVA);
				game.sendJsonMap(jsonMap);
			}

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}
		});

		add(sur).pad(10);
		add(lavem).pad(10);

		// Packed before the background is set, so the size comes from the two padded buttons
		// rather than from the background image.
		pack();

		setBackground(new TextureRegionDrawable(game.assetManager.get("dialogs/backgrounds/400x120bg.png", Texture.class)));

		// Uses the packed size to place the dialog's centre at x 960 and at half the screen
		// height.
		setPosition(960 - getWidth()/2, game.getScreenHeight()/2.0f - getHeight()/2);

		// Lets the panel itself be hit, so taps on it between the buttons do not reach actors
		// behind it.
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
