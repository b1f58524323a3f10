/*
 * Shows a network error message with connect and exit buttons stacked under it, centred on the
 * screen. The constructor builds the stage, show() makes it the input target and render() clears
 * to dark red and draws it each frame. Connect calls game.reconnect() and exit calls
 * game.exitApp(). The screen keeps no state besides its stage.
 */
package am.reblot.screens;

import am.reblot.BlotGame;
import am.reblot.utils.Strings;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

public class NetworkErrorScreen implements Screen {
    private Stage stage;

    public NetworkErrorScreen(final BlotGame game) {
        stage = new Stage(game.getViewport());

        Label warning = new Label(Strings.NETWORK_ERROR[game.getLangId()], game.styles.labelStyleMediumGreen);

        Actor exitButton = new TextButton(Strings.EXIT[game.getLangId()], game.styles.textButtonStyleQuansh);
        exitButton.addListener(new InputListener() {
                                   public void touchUp(InputEvent event, float x, float y, int pointer, int btn) {
                                       // touchUp also fires for a release outside the button, so
                                       // only a release that still hits it acts.
                                       if (event.getListenerActor().hit(x, y, true) == null) return;
                                       game.exitApp();
                                   }
                                   public boolean touchDown(InputEvent event, float x, float y, int pointer, int btn) {
                                       // Returning true claims the touch, which is what lets this
                                       // listener receive touchUp.
                                       return true;
                                   }
                               }
        );

        Actor connectButton = new TextButton(Strings.CONNECT[game.getLangId()], game.styles.textButtonStyleCreate);
        connectButton.addListener(new InputListener() {
                                      public void touchUp(InputEvent event, float x, float y, int pointer, int btn) {
                                          if (event.getListenerActor().hit(x, y, true) == null) return;
                                          // No flag guards this, unlike the register check in
                                          // LoginScreen, so each tap calls reconnect() again.
                                          game.reconnect();
                                      }
                                      public boolean touchDown(InputEvent event, float x, float y, int pointer, int btn) {
                                          return true;
                                      }
                                  }
        );

        Table table = new Table();
        table.add(warning).pad(10);
        table.row();
        table.add(connectButton).pad(10);
        table.row();
        table.add(exitButton).pad(10);

        table.pack();
        // After pack() sizes the table to its three padded rows, this offset centres it on x = 960
        // and half the screen height.
        table.setPosition(960 - table.getWidth()/2, game.getScreenHeight()/2f - table.getHeight()/2);
        stage.addActor(table);
    }

    @Override
    public void show() {
        Gdx.input.setInputProcessor(stage);
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(106f / 255f, 0f / 255f, 0f / 255f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        stage.act();
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {}

    @Override
    public void pause() {}

    @Override
    public void resume() {}

    @Override
    public void hide() {}

    @Override
    public void dispose() {
        // The stage created in the constructor owns its own batch, so this must run once the
        // screen is no longer used.
        stage.dispose();
    }
}
