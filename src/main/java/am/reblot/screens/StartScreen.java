package am.reblot.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.GL20;

/**
 * Shown while the assets load, during a reconnect and on exit. It has no game to draw from, so it
 * only clears the window.
 */
public class StartScreen extends ScreenAdapter {
    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(106f / 255f, 0f / 255f, 0f / 255f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
    }
}
