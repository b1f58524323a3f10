/*
 * Draws the four seat panels of a room (a bar, an avatar, a countdown strip and a name label per
 * seat) and updates them as players come and go. Callers drive it through enterPlayer, exitPlayer,
 * showPlayerTimer and hideAllTimers. enterPlayer shows a shared loading texture, then starts an
 * HTTP download that is decoded on the render thread into a new per-seat texture. The avatarUrls
 * array links those steps: a finished download replaces the image only if its URL is still the
 * seat's current URL. Tapping an avatar sends a getPlayerInfo request for that seat through the
 * game's JSON channel.
 */
package am.reblot.bars;

import am.reblot.BlotGame;
import am.reblot.screens.RoomScreen;
import am.reblot.utils.Constants;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.util.HashMap;

/**
 * A scene2d group whose child actors are all created once in the constructor and then shown,
 * hidden or re-textured per seat; the class creates no new actors after construction.
 */
public class PlayersBar extends Group {

    private final BlotGame game;

    /**
     * Placeholder texture owned by the asset manager and shared by all four avatars; disposeAvatar
     * skips it so that only downloaded textures are freed.
     */
    private final Texture texture_avatar_loading;
    private final Image avatarIm;
    private final Image avatarLeft;
    private final Image avatarTop;
    private final Image avatarRight;
    private final Image playerTimerIm;
    private final Image playerTimerLeft;
    private final Image playerTimerTop;
    private final Image playerTimerRight;
    private final Label nameIm;
    private final Label nameLeft;
    private final Label nameTop;
    private final Label nameRight;

    /**
     * Last image URL given to each seat, indexed directly by the seat constant, so a seat id
     * outside 0..4 throws on access. Download callbacks compare against it to drop results for a
     * player who has since been replaced.
     */
    private final String[] avatarUrls = {"", "", "", "", ""};
    
    public PlayersBar(RoomScreen roomScreen) {

        game = roomScreen.getGame();
        // Side and top elements are positioned relative to this height, so the layout adapts
        // vertically while x positions stay fixed.
        final int SH = game.getScreenHeight();

        Image playerBarIm = new Image(new TextureRegionDrawable(game.assetManager.get("bars/im_bar.png", Texture.class)));
        Image playerBarLeft = new Image(new TextureRegionDrawable(game.assetManager.get("bars/left_bar.png", Texture.class)));
        Image playerBarTop = new Image(new TextureRegionDrawable(game.assetManager.get("bars/top_bar.png", Texture.class)));
        Image playerBarRight = new Image(new TextureRegionDrawable(game.assetManager.get("bars/right_bar.png", Texture.class)));
        playerBarIm.setPosition(1470, 0);
        playerBarLeft.setPosition(0, SH/2 - 85);
        playerBarTop.setPosition(875, SH - 170);
        playerBarRight.setPosition(1750, SH/2 - 85);
        addActor(playerBarIm); addActor(playerBarLeft); addActor(playerBarTop); addActor(playerBarRight);
        
        texture_avatar_loading = game.assetManager.get("bars/avatar_loading.png", Texture.class);
        avatarIm = new Image(texture_avatar_loading);
        avatarLeft = new Image(texture_avatar_loading);
        avatarTop = new Image(texture_avatar_loading);
        avatarRight = new Image(texture_avatar_loading);
        // Each avatar is 150x150 and sits 10 px inside its bar. For example, the own bar at (1470,
        // 0) puts its avatar at (1480, 10), and the left bar at SH/2 - 85 puts its avatar at SH/2
        // - 75.
        avatarIm.setSize(150, 150);
        avatarLeft.setSize(150, 150);
        avatarTop.setSize(150, 150);
        avatarRight.setSize(150, 150);
        avatarIm.setPosition(1480, 10);
        avatarLeft.setPosition(10, SH/2 - 75);
        avatarTop.setPosition(885, SH - 160);
        avatarRight.setPosition(1760, SH/2 - 75);
        addActor(avatarIm); addActor(avatarLeft); addActor(avatarTop); addActor(avatarRight);
        // Avatars stay hidden until enterPlayer fills the seat; loadImage only swaps in a
        // downloaded image while the avatar is visible.
        avatarIm.setVisible(false);
        avatarLeft.setVisible(false);
        avatarTop.setVisible(false);
        avatarRight.setVisible(false);

        // touchDown returns true so this listener also receives the matching touchUp. touchUp then
        // hit-tests the release point, so a press that ends outside the avatar sends no request.
        avatarIm.addListener(new InputListener() {
            @Override public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) { return true; }
            @Override public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (event.getListenerActor().hit(x, y, true) == null) return;
                getPlayerInfo(Constants.POS_ID_IM);
            }
        });
        avatarLeft.addListener(new InputListener() {
            @Override public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) { return true; }
            @Override public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (event.getListenerActor().hit(x, y, true) == null) return;
                getPlayerInfo(Constants.POS_ID_LEFT);
            }
        });
        avatarTop.addListener(new InputListener() {
            @Override public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) { return true; }
            @Override public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (event.getListenerActor().hit(x, y, true) == null) return;
                getPlayerInfo(Constants.POS_ID_TOP);
            }
        });
        avatarRight.addListener(new InputListener() {
            @Override public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) { return true; }
            @Override public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (event.getListenerActor().hit(x, y, true) == null) return;
                getPlayerInfo(Constants.POS_ID_RIGHT);
            }
        });

        // The horizontal strip serves the bottom and top seats and the vertical strip serves the
        // side seats, matching the dimension that showPlayerTimer shrinks.
        Texture timerTexture_h = game.assetManager.get("bars/timer_h.png", Texture.class);
        Texture timerTexture_v = game.assetManager.get("bars/timer_v.png", Texture.class);
        playerTimerIm = new Image(timerTexture_h);
        playerTimerLeft = new Image(timerTexture_v);
        playerTimerTop = new Image(timerTexture_h);
        playerTimerRight = new Image(timerTexture_v);
        // Timers are offset from their bars. For example, the own timer lands at (1470 + 170, 0 +
        // 10) = (1640, 10), just right of the 150 px avatar.
        playerTimerIm.setPosition(playerBarIm.getX() + 170, playerBarIm.getY() + 10);
        playerTimerLeft.setPosition(10, playerBarLeft.getY() + 170);
        playerTimerTop.setPosition(playerBarTop.getX() + 170, SH - 60);
        playerTimerRight.setPosition(1860, playerBarRight.getY() + 170);
        addActor(playerTimerIm); addActor(playerTimerLeft); addActor(playerTimerTop); addActor(playerTimerRight);

        nameIm = new Label("name im", game.styles.labelStyleSmallWhite);
        nameLeft = new Label("name left", game.styles.labelStyleSmallWhite);
        nameTop = new Label("name top", game.styles.labelStyleSmallWhite);
        nameRight = new Label("name right", game.styles.labelStyleSmallWhite);
        // Subtracting half the label height centres the text on y = 35 for the own seat and on y =
        // SH - 35 for the top seat.
        nameIm.setPosition(1650, 35 - nameIm.getHeight()/2f);
        nameTop.setPosition(1055, SH - 35 - nameTop.getHeight()/2f);
        // Side names are rotated 90° inside a wrapper group, which turns about its origin (0, 0),
        // so the label ends up spanning x from -height to 0. Adding height/2 to the group x
        // therefore centres the text on x = 35 here, and on x = 1885 for the right seat.
        Group nameLeftGroup = new Group();
        nameLeftGroup.addActor(nameLeft);
        nameLeftGroup.setPosition(35 + nameLeft.getHeight()/2f, SH/2 + 95);
        nameLeftGroup.setRotation(90);
        Group nameRightGroup = new Group();
        nameRightGroup.addActor(nameRight);
        nameRightGroup.setPosition(1885 +nameRight.getHeight()/2f , SH/2 + 95);
        nameRightGroup.setRotation(90);
        addActor(nameIm); addActor(nameLeftGroup); addActor(nameTop); addActor(nameRightGroup);
        // Only the inner labels are hidden; the wrapper groups stay visible and show nothing until
        // enterPlayer makes the label visible.
        nameIm.setVisible(false);
        nameLeft.setVisible(false);
        nameTop.setVisible(false);
        nameRight.setVisible(false);

        hideAllTimers();

    }

    /**
     * Looks up the texture currently drawn for the seat and frees it unless it is the shared
     * loading texture; a seat id matching no constant does nothing. The cast relies on every
     * drawable set in this class being a TextureRegionDrawable. The drawable itself is left in
     * place; enterPlayer and loadImage set a new one right after calling this.
     */
    private void disposeAvatar(final int pos_id) {
        Texture texture = null;
        switch (pos_id) {
            case Constants.POS_ID_IM:
                texture = ((TextureRegionDrawable) avatarIm.getDrawable()).getRegion().getTexture();
                break;
            case Constants.POS_ID_LEFT:
                texture = ((TextureRegionDrawable) avatarLeft.getDrawable()).getRegion().getTexture();
                break;
            case Constants.POS_ID_TOP:
                texture = ((TextureRegionDrawable) avatarTop.getDrawable()).getRegion().getTexture();
                break;
            case Constants.POS_ID_RIGHT:
                texture = ((TextureRegionDrawable) avatarRight.getDrawable()).getRegion().getTexture();
                break;
            default:
                break;
        }

        if (texture != null && texture != texture_avatar_loading) texture.dispose();

    }

    /**
     * Sends a message shaped like {"type": "getPlayerInfo", "pos_id": pos} via game.sendJsonMap;
     * any reply is handled outside this class.
     */
    private void getPlayerInfo(int pos) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("type", "getPlayerInfo");
        map.put("pos_id", pos);
        game.sendJsonMap(map);
    }

    /**
     * Starts an asynchronous GET for the avatar. The response listener runs off the render thread,
     * so all widget and texture work is posted back to it.
     */
    private void loadImage(final String image_url, final int pos_id) {

        Net.HttpRequest imgRequest = new Net.HttpRequest("GET");
        imgRequest.setUrl(image_url);
        imgRequest.setHeader("User-Agent", "Mozilla/5.0 (compatible; MyApp)");
        // For URLs containing either of these two hosts, the request asks the server to close the
        // connection after the response instead of keeping it alive.
        if (image_url.contains("facebook.com") || image_url.contains("fbsbx.com")) {
            imgRequest.setHeader("Connection", "close");
        }
        imgRequest.setTimeOut(10000);

        Gdx.net.sendHttpRequest(imgRequest, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(final Net.HttpResponse httpResponse) {
                // The body is read here on the network thread; the posted runnable only touches
                // this byte array.
                final byte[] bytes = httpResponse.getResult();
                // Only a 200 response for the URL the seat still expects is used. Other status
                // codes are dropped without a log entry, and an empty stored URL rejects every
                // result.
                if (httpResponse.getStatus().getStatusCode() == HttpStatus.SC_OK
                        && !avatarUrls[pos_id].isEmpty()
                        && avatarUrls[pos_id].equals(image_url)) {

                    // Creating a Texture needs the GL context, which only the render thread has.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again here: a new player may have taken the seat since.
                            if (!avatarUrls[pos_id].equals(image_url)) return;
                            // If the bytes do not decode as an image, the stack trace is printed
                            // and the loading placeholder stays.
                            Pixmap pixmap = null;
                            try {
                                pixmap = new Pixmap(bytes, 0, bytes.length);
                            } catch (Exception e) { e.printStackTrace(); }

                            if (pixmap != null) {
                                // The previous downloaded texture is freed first. For a hidden
                                // avatar no new texture is created, so nothing new needs freeing
                                // later.
                                disposeAvatar(pos_id);
                                switch (pos_id) {
                                    case Constants.POS_ID_IM:
                                        if (avatarIm.isVisible()) avatarIm.setDrawable(new TextureRegionDrawable(new Texture(pixmap)));
                                        break;
                                    case Constants.POS_ID_LEFT:
                                        if (avatarLeft.isVisible()) avatarLeft.setDrawable(new TextureRegionDrawable(new Texture(pixmap)));
                                        break;
                                    case Constants.POS_ID_TOP:
                                        if (avatarTop.isVisible()) avatarTop.setDrawable(new TextureRegionDrawable(new Texture(pixmap)));
                                        break;
                                    case Constants.POS_ID_RIGHT:
                                        if (avatarRight.isVisible()) avatarRight.setDrawable(new TextureRegionDrawable(new Texture(pixmap)));
                                        break;
                                    default:
                                        break;
                                }
                                // The pixmap is no longer needed once the Texture has been built
                                // from it, so it is released here.
                                pixmap.dispose();
                            }
                        }
                    });

                }
            }

            // Network failure or cancellation is only logged with the seat id; the loading
            // placeholder remains on screen.
            @Override
            public void failed(Throwable t) { Gdx.app.log("Load avatar -" + pos_id, "failed"); }

            @Override
            public void cancelled() { Gdx.app.log("Load avatar -" + pos_id, "cancelled"); }
        });
    }

    /**
     * Frees every seat's downloaded texture; the shared loading texture is skipped by
     * disposeAvatar.
     */
    public void disposeAllAvatars() {
        disposeAvatar(Constants.POS_ID_IM);
        disposeAvatar(Constants.POS_ID_LEFT);
        disposeAvatar(Constants.POS_ID_TOP);
        disposeAvatar(Constants.POS_ID_RIGHT);
    }

    /**
     * Records the URL before anything else, so a download still running for the seat's previous
     * occupant fails the URL check when it completes. The old texture is then freed, the name and
     * placeholder are shown, and a new download starts. A pos matching no seat constant still
     * stores the URL and starts a download, but changes no widget.
     */
    public void enterPlayer(String name, String imageUrl, int pos) {

        avatarUrls[pos] = imageUrl;

        // remove previous avatar
        disposeAvatar(pos);

        switch (pos) {
            case Constants.POS_ID_IM:
                nameIm.setText(name);
                nameIm.setVisible(true);
                avatarIm.setDrawable(new TextureRegionDrawable(texture_avatar_loading));
                avatarIm.setVisible(true);
                break;
            case Constants.POS_ID_LEFT:
                nameLeft.setText(name);
                nameLeft.setVisible(true);
                avatarLeft.setDrawable(new TextureRegionDrawable(texture_avatar_loading));
                avatarLeft.setVisible(true);
                break;
            case Constants.POS_ID_TOP:
                nameTop.setText(name);
                nameTop.setVisible(true);
                avatarTop.setDrawable(new TextureRegionDrawable(texture_avatar_loading));
                avatarTop.setVisible(true);
                break;
            case Constants.POS_ID_RIGHT:
                nameRight.setText(name);
                nameRight.setVisible(true);
                avatarRight.setDrawable(new TextureRegionDrawable(texture_avatar_loading));
                avatarRight.setVisible(true);
                break;
            default:
                break;
        }
        loadImage(imageUrl, pos);
    }

    /**
     * Leaving from the own seat hides and frees every seat. Any other seat clears only itself.
     * avatarUrls is not reset; the visibility check in loadImage stops a late download from being
     * drawn on a hidden seat.
     */
    public void exitPlayer(int pos) {
        switch (pos) {
            case Constants.POS_ID_IM:
                avatarIm.setVisible(false);
                avatarLeft.setVisible(false);
                avatarTop.setVisible(false);
                avatarRight.setVisible(false);
                nameIm.setVisible(false);
                nameLeft.setVisible(false);
                nameTop.setVisible(false);
                nameRight.setVisible(false);
                disposeAllAvatars();
                break;
            case Constants.POS_ID_LEFT:
                avatarLeft.setVisible(false);
                nameLeft.setVisible(false);
                disposeAvatar(Constants.POS_ID_LEFT);
                break;
            case Constants.POS_ID_TOP:
                avatarTop.setVisible(false);
                nameTop.setVisible(false);
                disposeAvatar(Constants.POS_ID_TOP);
                break;
            case Constants.POS_ID_RIGHT:
                avatarRight.setVisible(false);
                nameRight.setVisible(false);
                disposeAvatar(Constants.POS_ID_RIGHT);
                break;
            default:
                break;
        }
    }

    /**
     * Hides the strips only; any running shrink action keeps going until showPlayerTimer clears
     * it.
     */
    public void hideAllTimers() {
        playerTimerIm.setVisible(false);
        playerTimerLeft.setVisible(false);
        playerTimerTop.setVisible(false);
        playerTimerRight.setVisible(false);
    }

    /**
     * Clears the previous countdown's actions, resets the strip to full 220 px length, then
     * shrinks it to 0 over `time` seconds. For example, time = 20 shrinks it by 11 px per second.
     * Once it reaches zero length it stays visible until hideAllTimers runs.
     */
    public void showPlayerTimer(int pos, float time) {
        switch (pos) {
            case Constants.POS_ID_IM:
                playerTimerIm.getActions().clear();
                playerTimerIm.setSize(220, 50);
                playerTimerIm.setVisible(true);
                playerTimerIm.addAction(Actions.sizeTo(0, 50, time));
                break;
            case Constants.POS_ID_LEFT:
                playerTimerLeft.getActions().clear();
                playerTimerLeft.setSize(50, 220);
                playerTimerLeft.setVisible(true);
                playerTimerLeft.addAction(Actions.sizeTo(50, 0, time));
                break;
            case Constants.POS_ID_TOP:
                playerTimerTop.getActions().clear();
                playerTimerTop.setSize(220, 50);
                playerTimerTop.setVisible(true);
                playerTimerTop.addAction(Actions.sizeTo(0, 50, time));
                break;
            case Constants.POS_ID_RIGHT:
                playerTimerRight.getActions().clear();
                playerTimerRight.setSize(50, 220);
                playerTimerRight.setVisible(true);
                playerTimerRight.addAction(Actions.sizeTo(50, 0, time));
                break;
            default:
                break;
        }
    }
    
}
