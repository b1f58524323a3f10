/*
 * Builds an LWJGL3 configuration for a 1280×720 window titled Blot at 60 foreground frames per
 * second, then hands it with a BlotGame wired to DesktopShareService to Lwjgl3Application, which
 * runs the game loop.
 */
package am.reblot.desktop;

import am.reblot.BlotGame;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/**
 * Starts the game in a 1280×720 desktop window.
 */
public class DesktopLauncher {
    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Blot");
        config.setWindowedMode(1280, 720);
        config.setForegroundFPS(60);
        new Lwjgl3Application(new BlotGame(new DesktopShareService()), config);
    }
}
