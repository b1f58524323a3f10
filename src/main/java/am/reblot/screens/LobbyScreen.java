/*
 * Builds and runs the lobby screen: a header with the player's avatar, name and action buttons, an
 * online-player count, a create-room button, and a vertically scrolling room list. Taps on
 * controls either send JSON maps through the game's sendJsonMap or open one of three dialogs held
 * in a group drawn above the main layout. setLoginInfo and updateLobbyInfo download data with
 * libGDX HTTP on network threads and hand results to the render thread with postRunnable before
 * touching textures or actors. Each successful lobby download rebuilds the room table from scratch
 * and swaps it into the scroll pane.
 */
package am.reblot.screens;

import am.reblot.BlotGame;
import am.reblot.dialogs.CreateRoomDialog;
import am.reblot.dialogs.PlayerInfoDialog;
import am.reblot.dialogs.RateUsDialog;
import am.reblot.utils.Constants;
import am.reblot.utils.Strings;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Among textures, only the downloaded avatar is created and disposed here; all others are fetched
 * from the game's asset manager.
 */
public class LobbyScreen implements Screen {

    /**
     * Passed to setDebug on the layout tables; while false, no layout outlines are drawn.
     */
    private final boolean debugTables = false;
    private final Stage stage;
    private final BlotGame blotGame;
    /**
     * Its actor is replaced by each new room table in updateRoomsTable, and enterLobby resets its
     * vertical position.
     */
    public ScrollPane scroll;
    private final Label onlineLabel;
    private final Label userNameLabel;
    /** Raised on the render thread and lowered in HTTP callbacks on network threads. */
    private final AtomicInteger updateLobbyNum = new AtomicInteger();
    private final PlayerInfoDialog playerInfoDialog;
    private final CreateRoomDialog createRoomDialog;
    /**
     * Slot i holds bars/pls<i>.png for i from 0 to 4 and is chosen by a room's player count.
     */
    private final Texture[] playersTextures = new Texture[5];
    private final Image avatarImage;
    private final Texture tableLineTexture, avatarLoadingTexture;
    /**
     * Assigned once in the constructor, before the rate button that shows it can be tapped.
     */
    public RateUsDialog rateUsDialog;

    public LobbyScreen(BlotGame game) {
        this.blotGame = game;

        // The stage draws through the game's shared viewport.
        stage = new Stage(game.getViewport());

        avatarLoadingTexture = game.assetManager.get("bars/avatar_loading.png", Texture.class);
        Texture avatarBorderTexture = game.assetManager.get("bars/avatar_border.png", Texture.class);


        // Starts as the loading placeholder; setLoginInfo swaps in the downloaded picture.
        avatarImage = new Image(avatarLoadingTexture);
        Image avatarBorder = new Image(avatarBorderTexture);
        avatarImage.setSize(150, 150);
        // A Stack draws its children in the order added, so the border lies over the 150x150
        // avatar.
        Stack avatarStack = new Stack();
        avatarStack.add(avatarImage);
        avatarStack.add(avatarBorder);

        // touchDown returns true so the listener receives the matching touchUp; every button in
        // this screen acts on a release over it, not on one elsewhere or on a scroll's drag.
        avatarStack.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // hit returns null when the release point lies outside the listener's actor, so
                // sliding off a control before releasing cancels its action.
                if (event.getListenerActor().hit(x, y, true) == null) return;
                // Tapping the avatar sends a getBarInfo request; the name label below sends the
                // same message.
                HashMap<String, Object> map = new HashMap<>();
                map.put("type", "getBarInfo");
                game.sendJsonMap(map);
            }
        });

        tableLineTexture = game.assetManager.get("bars/table_line.png", Texture.class);

        for (int i = 0; i < 5; i++) {
            playersTextures[i] = game.assetManager.get("bars/pls" + i + ".png", Texture.class);
        }

        // Shows the placeholder text until setLoginInfo sets the real name.
        userNameLabel = new Label("User", game.styles.labelStyleLargeLight);
        userNameLabel.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (event.getListenerActor().hit(x, y, true) == null) return;
                HashMap<String, Object> map = new HashMap<>();
                map.put("type", "getBarInfo");
                game.sendJsonMap(map);
            }
        });
        Texture shareBtnTexture = game.assetManager.get("bars/share_btn.png", Texture.class);
        // Each button sheet holds the up state in the top 100x100 region and the pressed state at
        // y=100 directly below.
        TextureRegion upReg = new TextureRegion(shareBtnTexture, 0, 0, 100, 100);
        TextureRegionDrawable upDrawable = new TextureRegionDrawable(upReg);
        TextureRegion downReg = new TextureRegion(shareBtnTexture, 0, 100, 100, 100);
        TextureRegionDrawable downDrawable = new TextureRegionDrawable(downReg);
        ImageButton shareBtn = new ImageButton(upDrawable, downDrawable);
        shareBtn.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
              if (event.getListenerActor().hit(x, y, true) == null) return;
              // Sharing is left entirely to the game object.
              game.share();
            }
        });
        Texture rateBtnTexture = game.assetManager.get("bars/rate_btn.png", Texture.class);
        TextureRegion upReg2 = new TextureRegion(rateBtnTexture, 0, 0, 100, 100);
        TextureRegionDrawable upDrawable2 = new TextureRegionDrawable(upReg2);
        TextureRegion downReg2 = new TextureRegion(rateBtnTexture, 0, 100, 100, 100);
        TextureRegionDrawable downDrawable2 = new TextureRegionDrawable(downReg2);
        ImageButton rateBtn = new ImageButton(upDrawable2, downDrawable2);
        rateBtn.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
               if (event.getListenerActor().hit(x, y, true) == null) return;
               rateUsDialog.show();
            }
        });
        Texture logoutBtnTexture = game.assetManager.get("bars/logout_btn.png", Texture.class);
        TextureRegion upReg3 = new TextureRegion(logoutBtnTexture, 0, 0, 100, 100);
        TextureRegionDrawable upDrawable3 = new TextureRegionDrawable(upReg3);
        TextureRegion downReg3 = new TextureRegion(logoutBtnTexture, 0, 100, 100, 100);
        TextureRegionDrawable downDrawable3 = new TextureRegionDrawable(downReg3);
        ImageButton logOutBtn = new ImageButton(upDrawable3, downDrawable3);

        logOutBtn.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // The logout icon and the text exit button both send the same logout message.
                if (event.getListenerActor().hit(x, y, true) == null) return;
                HashMap<String, Object> map = new HashMap<>();
                map.put("type", "logout");
                game.sendJsonMap(map);
            }
        });
        // Each Strings array is indexed by the game's language id to pick the caption.
        TextButton exitBtn = new TextButton(Strings.EXIT[game.getLangId()], game.styles.textButtonStyleQuansh);
        exitBtn.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (event.getListenerActor().hit(x, y, true) == null) return;
                HashMap<String, Object> map = new HashMap<>();
                map.put("type", "logout");
                game.sendJsonMap(map);
            }
        });


        TextButton createRoomBtn = new TextButton(Strings.CREATE_ROOM[game.getLangId()],
                game.styles.textButtonStyleCreate);
        createRoomBtn.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
               if (event.getListenerActor().hit(x, y, true) == null) return;
               createRoomDialog.show();
            }
        });

        // The root table fills the stage and holds a single column, mt.
        Table table = new Table();
        table.setDebug(debugTables);
        table.setFillParent(true);
        table.left().top();

        // mt stacks three rows: header, online/create bar, room scroll. Only the scroll cell
        // expands vertically, so it takes the remaining height.
        Table mt = new Table();
        mt.setDebug(debugTables);
        mt.left().top();

        Table upTable = new Table();
        upTable.setDebug(debugTables);
        upTable.left().top();
        upTable.add(avatarStack).width(150).height(150).pad(10);
        // expandX on the name cell pushes the button group to the right edge.
        upTable.add(userNameLabel).pad(10).expandX().left();

        Table upTableBtnLay = new Table();
        upTableBtnLay.add(rateBtn).pad(10);
        upTableBtnLay.add(shareBtn).pad(10);
        upTableBtnLay.add(logOutBtn).pad(10);
        upTableBtnLay.add(exitBtn).pad(10);
        upTable.add(upTableBtnLay).right();

        Texture headerBgTexture = game.assetManager.get("bars/header_bg.png", Texture.class);
        upTable.setBackground(new TextureRegionDrawable(headerBgTexture));
        upTable.pack();
        mt.add(upTable).expandX().fillX();
        mt.row();

        Table mt2 = new Table();
        mt2.setDebug(debugTables);
        mt2.left().top();

        // The count reads zero until onlineNum supplies the server's figure.
        String activeStr = Strings.ONLINE[game.getLangId()] + " (0)";
        onlineLabel = new Label(activeStr, game.styles.labelStyleMediumLight);
        mt2.add(onlineLabel).pad(10);
        mt2.add(createRoomBtn).pad(10).expandX().right();
        System.out.println(createRoomBtn.getWidth());
        mt2.pack();
        mt.add(mt2).expandX().fillX();
        mt.row();

        Table scrollTable = new Table();
        // scrollTable is an empty placeholder until the first updateRoomsTable replaces it.
        scroll = new ScrollPane(scrollTable, game.styles.scrollPaneStyle);
        // Horizontal scrolling is disabled and vertical scrolling stays enabled.
        scroll.setScrollingDisabled(true, false);
        mt.add(scroll).expand().fill();

        table.add(mt).expand().fill();

        // The three dialogs receive this group, which is added to the stage after the main table,
        // so its content draws on top and receives hits first.
        Group dialogGroup = new Group();

        playerInfoDialog = new PlayerInfoDialog(game, dialogGroup);
        createRoomDialog = new CreateRoomDialog(game, dialogGroup);
        rateUsDialog = new RateUsDialog(game, dialogGroup);
        stage.addActor(table);

        stage.addActor(dialogGroup);

    }

    /**
     * The drawable is cast to TextureRegionDrawable, the type that both Image(Texture) and
     * setLoginInfo supply. The loading texture is skipped because the asset manager owns it. After
     * disposal the image still points at the freed texture, so a new drawable must follow at once,
     * as in setLoginInfo, or drawing must stop, as in dispose.
     */
    private void disposeAvatar() {
        TextureRegionDrawable drawable = (TextureRegionDrawable) avatarImage.getDrawable();
        if (drawable != null) {
            Texture texture = drawable.getRegion().getTexture();
            if (texture != null && texture != avatarLoadingTexture) {
                texture.dispose();
            }
        }
    }

    /**
     * Expects a JSON object whose info array lists rooms with id_str, sc_lim, scores, p_num and
     * status. A missing key or non-object text throws, and the current table then stays. Must run
     * on the render thread because it replaces scene actors.
     */
    private void updateRoomsTable(String lobbyRoomsStr) {
        JsonObject jsonResp = JsonParser.parseString(lobbyRoomsStr).getAsJsonObject();
        JsonArray res = jsonResp.get("info").getAsJsonArray();
        // Sized to the room count and filled with free rooms first, then the rest, so no slot is
        // left null.
        String[][] rooms = new String[res.size()][];

        // Rooms with status 1 are listed first, the rest after them
        Vector<String[]> freeRooms = new Vector<>();
        Vector<String[]> otherRooms = new Vector<>();
        for (int i = 0; i < res.size(); i++) {
            String[] arr = new String[5];
            // Each element is reparsed from its own JSON text into a JsonObject.
            JsonObject room = JsonParser.parseString(res.get(i).toString()).getAsJsonObject();
            arr[0] = room.get("id_str").getAsString();
            arr[1] = room.get("sc_lim").getAsString();
            // The scores array is kept as JSON text and decoded with Gson when the row is built.
            arr[2] = room.get("scores").getAsJsonArray().toString();
            arr[3] = String.valueOf(room.get("p_num").getAsInt());
            arr[4] = String.valueOf(room.get("status").getAsInt());
            if (room.get("status").getAsInt() == Constants.STATUS_AZAT) {
                freeRooms.addElement(arr);
            } else {
                otherRooms.addElement(arr);
            }
        }

        // Example: rooms A (other status), B and C (both STATUS_AZAT) fill the array as B, C, A,
        // keeping server order within each group.
        for (int i = 0; i < freeRooms.size(); i++) {
            rooms[i] = freeRooms.get(i);
        }
        for (int i = 0; i < otherRooms.size(); i++) {
            rooms[freeRooms.size() + i] = otherRooms.get(i);
        }

        Table table = new Table();
        table.setDebug(debugTables);
        table.left().top();

        Label idLabel = new Label("#", blotGame.styles.labelStyleMediumLight);
        Label scLimLabel = new Label(Strings.MINCHEV[blotGame.getLangId()], blotGame.styles.labelStyleMediumLight);
        Label scoresLabel = new Label(Strings.SCORE[blotGame.getLangId()], blotGame.styles.labelStyleMediumLight);
        Label pNumLabel = new Label(Strings.PLAYERS[blotGame.getLangId()], blotGame.styles.labelStyleMediumLight);
        Label statusLabel = new Label(Strings.STATUS[blotGame.getLangId()], blotGame.styles.labelStyleMediumLight);
        idLabel.setAlignment(Align.center);
        scLimLabel.setAlignment(Align.center);
        scoresLabel.setAlignment(Align.center);
        pNumLabel.setAlignment(Align.center);
        statusLabel.setAlignment(Align.center);


        // The first four columns are fixed at 365 plus padding; the status column's expandX takes
        // the rest of the width.
        float cellWidth = 365;
        table.add(idLabel).pad(10).width(cellWidth);
        table.add(scLimLabel).pad(10).width(cellWidth);
        table.add(scoresLabel).pad(10).width(cellWidth);
        table.add(pNumLabel).pad(10).width(cellWidth);
        table.add(statusLabel).pad(10).expandX();

        for (int i = 0; i < res.size(); i++) {
            table.row();

            // A separator line spanning all five columns comes before each room, including the
            // first.
            table.add(new Image(tableLineTexture)).colspan(5).width(1920).height(3).padTop(10).padBottom(10);
            table.row();

            // Copied into a local so the Play listener below captures this row's id.
            String id_str = rooms[i][0];
            table.add(new Label(rooms[i][0], blotGame.styles.labelStyleMediumGray)).pad(10);
            table.add(new Label(rooms[i][1], blotGame.styles.labelStyleMediumGray)).pad(10);
            // Example: scores text "[12,7]" becomes the label "12:7"; the array needs at least two
            // entries.
            int[] scores = new Gson().fromJson(rooms[i][2], int[].class);
            table.add(new Label(scores[0] + ":" + scores[1], blotGame.styles.labelStyleMediumGray)).pad(10);
            int pNum = Integer.parseInt(rooms[i][3]);
            // A count outside 0 to 4 gets an empty cell of the same 200x50 size, so the row's
            // columns stay aligned.
            if (pNum >= 0 && pNum < playersTextures.length) {
                table.add(new Image(playersTextures[pNum])).pad(10).width(200).height(50);
            } else {
                table.add().pad(10).width(200).height(50);
            }
            int status = Integer.parseInt(rooms[i][4]);
            // Only three statuses have cases; any other status adds no fifth cell to its row.
            switch (status) {
                case Constants.STATUS_AZAT:
                    // Only rooms with status STATUS_AZAT get a button, and tapping it sends
                    // enterRoom with that room's id_str.
                    Actor btn = new TextButton(Strings.PLAY[blotGame.getLangId()], blotGame.styles.textButtonStyleDurs);
                    btn.addListener(new InputListener() {
                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            return true;
                        }

                        @Override
                        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                            if (event.getListenerActor().hit(x, y, true) == null) return;
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("type", "enterRoom");
                            map.put("room_id", id_str);
                            blotGame.sendJsonMap(map);
                        }
                    });
                    table.add(btn).pad(10);
                    break;
                case Constants.STATUS_ZBAXVAC:
                    table.add(new Label(Strings.ZBAXVAC[blotGame.getLangId()], blotGame.styles.labelStyleMediumGray)).pad(10);
                    break;
                case Constants.STATUS_SKSVAC:
                    table.add(new Label(Strings.SKSVAC[blotGame.getLangId()], blotGame.styles.labelStyleMediumGray)).pad(10);
                    break;
            }
        }

        table.pack();

        // Replaces whatever the scroll held, the constructor's placeholder included.
        scroll.setActor(table);
    }

    @Override
    public void dispose() {
        // Frees the downloaded avatar texture, then the dialogs, then the stage; asset-manager
        // textures are left to their owner.
        disposeAvatar();
        playerInfoDialog.dispose();
        createRoomDialog.dispose();
        rateUsDialog.dispose();
        stage.dispose();
    }

    public void enterLobby() {
        // In a libGDX ScrollPane, a scrollY of 0 is the top of the content, so the list is shown
        // from its first room.
        scroll.setScrollY(0F);
    }

    public void onlineNum(JsonObject response) {
        // Example: a size of 42 shows the localized ONLINE text followed by " (42)".
        int num = response.get("size").getAsInt();
        onlineLabel.setText(Strings.ONLINE[blotGame.getLangId()] + " (" + num + ")");
    }

    @Override
    public void hide() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0.47450981f, 0.24313727f, 0.21960784f, 1);
        Gdx.gl.glClear(GL30.GL_COLOR_BUFFER_BIT);

        // act() with no argument advances actors by the frame's delta time before drawing.
        stage.act();
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void resume() {

    }

    /**
     * Sets the name and starts downloading the avatar; both name and avatar_url must be present,
     * or getAsString on the missing value throws.
     */
    public void setLoginInfo(JsonObject response) {

        userNameLabel.setText(response.get("name").getAsString());

        String avatarurl = response.get("avatar_url").getAsString();

        var request = new Net.HttpRequest(Net.HttpMethods.GET);
        request.setUrl(avatarurl);
        request.setHeader("User-Agent", "Mozilla/5.0 (compatible; MyApp)");
        // For URLs containing either listed host, the request also asks that the connection be
        // closed after the reply.
        if (avatarurl.contains("facebook.com") || avatarurl.contains("fbsbx.com")) {
            request.setHeader("Connection", "close");
        }

        // The request gives up after 10000 ms, that is 10 seconds, and the failed callback runs.
        request.setTimeOut(10000);

        Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                // Any status other than 200 is ignored, so the current avatar stays.
                if (httpResponse.getStatus().getStatusCode() == HttpStatus.SC_OK) {
                    byte[] bytes = httpResponse.getResult();
                    // Textures must be created on the rendering thread
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            // If the bytes do not decode as an image, the exception is printed,
                            // pixmap stays null and the avatar is unchanged.
                            Pixmap pixmap = null;
                            try {
                                pixmap = new Pixmap(bytes, 0, bytes.length);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (pixmap != null) {
                                // The old texture is freed before the new one is set. The Texture
                                // constructor uploads the pixmap's pixels, so the pixmap can be
                                // disposed right after.
                                disposeAvatar();
                                avatarImage.setDrawable(new TextureRegionDrawable(new Texture(pixmap)));
                                pixmap.dispose();
                            }
                        }
                    });
                }
            }

            @Override
            public void failed(Throwable t) {
                // Network failures and cancellations only print a line; the placeholder or
                // previous avatar remains.
                System.out.println("failed");
            }

            @Override
            public void cancelled() {
                System.out.println("cancelled");
            }
        });

    }

    @Override
    public void show() {
        // Stage listeners receive input only while this screen is shown.
        Gdx.input.setInputProcessor(stage);
    }

    public void showBarInfo(JsonObject response) {

        // Reads the player's statistics from the reply, with rating as a float, and fills the
        // dialog before showing it.
        playerInfoDialog.setInfo(
                response.get("name").getAsString(),
                response.get("win_nums").getAsInt(),
                response.get("lose_nums").getAsInt(),
                response.get("exit_nums").getAsInt(),
                response.get("rating").getAsFloat());

        playerInfoDialog.show();

    }

    /**
     * Downloads the room list from the given URL and rebuilds the table on success. Each call
     * while fewer than two requests are pending sends one more; otherwise the call is dropped, not
     * queued.
     */
    public void updateLobbyInfo(String lobbyRoomsUrl) {

        // At most two lobby requests may be pending at once
        if (updateLobbyNum.get() < 2) {
            updateLobbyNum.incrementAndGet();

            Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.GET);
            request.setUrl(lobbyRoomsUrl);
            request.setHeader("User-Agent", "Mozilla/5.0 (compatible; MyApp)");

            request.setTimeOut(10000);

            Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
                @Override
                public void handleHttpResponse(Net.HttpResponse httpResponse) {
                    // Decrementing before the status check frees the slot for every response,
                    // successful or not.
                    updateLobbyNum.decrementAndGet();

                    if (httpResponse.getStatus().getStatusCode() == HttpStatus.SC_OK) {
                        String str = null;
                        try {
                            str = httpResponse.getResultAsString();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Only a body that contains both braces is passed on; an empty or error
                        // body leaves the current table.
                        if (str != null && str.contains("{") && str.contains("}")) {
                            String finalRoomsStr = str;
                            // updateRoomsTable runs on the render thread because it creates and
                            // swaps scene actors.
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    updateRoomsTable(finalRoomsStr);
                                }
                            });
                        }
                    }
                }

                @Override
                public void failed(Throwable t) {
                    // Failure and cancellation also free a slot; otherwise the counter would stay
                    // raised and could block later refreshes for good.
                    updateLobbyNum.decrementAndGet();
                    System.out.println("failed");
                }

                @Override
                public void cancelled() {
                    updateLobbyNum.decrementAndGet();
                    System.out.println("cancelled");
                }
            });
        } else {
            // Logs the pending count when a refresh is skipped.
            Gdx.app.log("updateLobbyNum", String.valueOf(updateLobbyNum));
        }


    }

}
