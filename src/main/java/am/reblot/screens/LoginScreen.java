/*
 * Presents register and exit buttons and asks the server whether the stored tokens are registered.
 * The constructor lays out the stage, show() routes input to it and render() clears and draws it
 * each frame. A register tap runs checkRegStatus, which sends one GET built from tkn1 and tkn2 in
 * game.prefs. From the reply it either reconnects, hands the request URL to game.openURI, or
 * reports a network error. regCheckWork is shared between the tap handler and the response
 * callbacks.
 */
package am.reblot.screens;

import am.reblot.BlotGame;
import am.reblot.utils.Constants;
import am.reblot.utils.Strings;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import java.net.HttpURLConnection;

public class LoginScreen implements Screen {
    private Stage stage;
    private BlotGame game;
    /**
     * True from the start of checkRegStatus until one of its three callbacks runs. While it is
     * set, register taps do nothing, so a second request cannot overlap the first.
     */
    private boolean regCheckWork;

    public LoginScreen(final BlotGame game) {
        stage = new Stage(game.getViewport());
        this.game = game;
        regCheckWork = false;

        Actor registerButton = new TextButton(Strings.REGISTER[game.getLangId()], game.styles.textButtonStyleCreate);
        registerButton.setPosition(960 - registerButton.getWidth()/2, game.getScreenHeight() / 2f + 100);
        registerButton.addListener(new InputListener() {
                                       public void touchUp(InputEvent event, float x, float y, int pointer, int btn) {
                                           // touchUp fires even when the finger is released
                                           // outside the button, so a release that no longer hits
                                           // the button is ignored.
                                           if (event.getListenerActor().hit(x, y, true) == null) return;
                                           if(!regCheckWork){
                                               checkRegStatus();
                                           }
                                       }
                                       public boolean touchDown(InputEvent event, float x, float y, int pointer, int btn) {
                                           // Returning true claims the touch; without it this
                                           // listener would never receive the matching touchUp.
                                           return true;
                                       }
                                   }
        );

        Actor exitButton = new TextButton(Strings.EXIT[game.getLangId()], game.styles.textButtonStyleQuansh);
        exitButton.setPosition(960 - exitButton.getWidth()/2, game.getScreenHeight() / 2f - 100);
        exitButton.addListener(new InputListener() {
                                   public void touchUp(InputEvent event, float x, float y, int pointer, int btn) {
                                       if (event.getListenerActor().hit(x, y, true) == null) return;
                                       game.exitApp();
                                   }
                                   public boolean touchDown(InputEvent event, float x, float y, int pointer, int btn) {
                                       return true;
                                   }
                               }
        );

        Table table = new Table();
        table.add(registerButton).pad(10);
        table.row();
        table.add(exitButton).pad(10);
        table.pack();
        // pack() has already sized the table to its two padded buttons, so subtracting half its
        // width and height centres it on x = 960 and half the screen height.
        table.setPosition(960 - table.getWidth()/2, game.getScreenHeight()/2f - table.getHeight()/2);
        stage.addActor(table);
    }

    private void checkRegStatus() {
        regCheckWork = true;

        // A missing token reads as the literal "empty", which also goes into the URL, e.g.
        // ...?tkn1=empty&tkn2=abc when only tkn1 is absent.
        String tkn1 = game.prefs.getString("tkn1", "empty");
        String tkn2 = game.prefs.getString("tkn2", "empty");
        final String url = Constants.serverUrl() + "/red_login.php?tkn1="+ tkn1 +"&tkn2="+ tkn2;

        // Either token missing is reported through sendFbEvent(7), but the request below is still
        // sent.
        if (tkn1.equals("empty") || tkn2.equals("empty")){
            game.getShareService().sendFbEvent(7);
        }

        Net.HttpRequest httpRequest = new Net.HttpRequest("GET");
        httpRequest.setUrl(url);
        httpRequest.setHeader("User-Agent", "Mozilla/5.0 (compatible; MyApp)");
        httpRequest.setTimeOut(10000);

        Gdx.net.sendHttpRequest(httpRequest, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                int status = httpResponse.getStatus().getStatusCode();
                // Any status other than 200 changes nothing except clearing regCheckWork.
                if (status == HttpURLConnection.HTTP_OK) {
                    // A missing Regstatus header counts as not registered, because equals is
                    // called on the constant and so never sees a null receiver.
                    if("ok".equals(httpResponse.getHeader("Regstatus"))){
                        game.reconnect();
                        System.out.println("REGED");
                    }else {
                        game.openURI(url);
                        System.out.println("NO-REGED");
                    }
                }
                regCheckWork = false;
            }

            @Override
            public void failed(Throwable t) {
                // Failure and cancellation both go to game.networkError() and clear the flag, so
                // the register button works again afterwards.
                game.networkError();
                regCheckWork = false;
                System.out.println("failed");
            }

            @Override
            public void cancelled() {
                game.networkError();
                regCheckWork = false;
                System.out.println("cancelled");
            }
        });
    }

    @Override
    public void show() {
        Gdx.input.setInputProcessor(stage);
    }

    @Override
    public void render(float delta) {
        // Clears to dark red (red 106/255, no green or blue) before drawing, since the stage does
        // not clear the screen itself.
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
        stage.dispose();
    }
}
