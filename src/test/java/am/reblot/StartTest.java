/*
 * Starts the game against the MockWebServer and checks the asset manager's loaded count and that
 * all five screens exist. It then takes the first request, which must be a POST to get_tokens.php
 * with both token fields set to empty.
 */
package am.reblot;

import com.badlogic.gdx.assets.AssetManager;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.jupiter.api.Test;

import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

/** The start loads every asset, builds the styles and screens, then asks for tokens. */
class StartTest extends GameTest {
    @Test
    void startLoadsAssetsBuildsScreensAndAsksForTokens() throws Exception {
        startGame();
        AssetManager assets = game.assetManager;
        // The 78 files that loadAllAssets queues and the three font pages.
        assertEquals(81, onApp(() -> assets.getLoadedAssets()));
        for (String name : new String[]{"lobbyScreen", "roomScreen", "loginScreen", "networkErrorScreen", "startScreen"}) {
            assertNotNull(screen(name), name);
        }
        RecordedRequest request = web.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("POST", request.getMethod());
        assertEquals("/get_tokens.php", request.getPath());
        // The body is a form, so prefixing it as a query string lets HttpUrl decode its
        // parameters.
        HttpUrl form = HttpUrl.get("http://form/?" + request.getBody().readUtf8());
        assertEquals("empty", form.queryParameter("tkn1"));
        assertEquals("empty", form.queryParameter("tkn2"));
    }
}
