/*
 * Gives each test a fresh MockWebServer dispatching to GameServer, publishes its loopback port in
 * the reblot.server property, and boots BlotGame on a headless application thread. Test threads
 * never touch game state directly: onApp posts work to the application thread and waits for it,
 * and await, find, tap and slide all go through it. The ShareService records every platform call
 * in thread-safe lists. The quit latch counts down when the game is disposed, and both quitGame
 * and the teardown wait on it.
 */
package am.reblot;

import am.reblot.stub.GameServer;
import am.reblot.utils.ShareService;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.google.gson.JsonObject;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import java.io.File;
import java.nio.IntBuffer;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

/**
 * Runs BlotGame as the desktop launcher does, in a headless libGDX application with a mocked GL and
 * a 1280×720 window, against the stand-in game server of stubs/ on a loopback port.
 */
public abstract class GameTest {
    protected MockWebServer web;
    protected GameServer server;
    protected BlotGame game;
    /**
     * Filled from the game's threads and read from the test thread, hence copy-on-write lists.
     */
    protected final List<Integer> events = new CopyOnWriteArrayList<>();
    protected final List<Thread> eventThreads = new CopyOnWriteArrayList<>();
    protected final List<String> opened = new CopyOnWriteArrayList<>();
    protected final List<String> shares = new CopyOnWriteArrayList<>();
    /**
     * Starts at zero so teardown skips quitGame when no game was started; startGame replaces it
     * with a latch of one, which dispose counts down.
     */
    protected CountDownLatch quit = new CountDownLatch(0);
    /**
     * Set in create and read by onApp from test threads to decide whether to run inline, hence
     * volatile; being static, it keeps the last game's thread until the next create.
     */
    protected static volatile Thread appThread;
    /**
     * Random per test instance and shared by every game that one test starts, so a second
     * startGame in the same test sees the preferences the first one stored; stop deletes the
     * folder.
     */
    private final String prefsDir = ".reblot-test/" + UUID.randomUUID();

    /**
     * Records platform calls instead of performing them; getStoreUrl returns a fixed string, and
     * sendFbEvent also keeps the calling thread so tests can check which thread reports events.
     */
    protected final ShareService shareService = new ShareService() {
        public void openURI(String url) { opened.add(url); }
        public void goMarket() { shares.add("market"); }
        public String getStoreUrl() { return "store"; }
        public void share() { shares.add("share"); }
        public void sendFbEvent(int eventId) {
            events.add(eventId);
            eventThreads.add(Thread.currentThread());
        }
    };

    /**
     * Passed to the GameServer constructor in startServer, once per test, before any game starts;
     * subclasses override it to build a different server.
     */
    protected boolean maintenance() {
        return false;
    }

    @BeforeEach
    void startServer() throws Exception {
        server = new GameServer(maintenance());
        web = new MockWebServer();
        web.setDispatcher(server);
        web.start();
        // Set before any game starts; the game takes its server address from this property, and a
        // later test points it at another port to make requests fail.
        System.setProperty("reblot.server", "http://127.0.0.1:" + web.getPort());
    }

    @AfterEach
    void stop() throws Exception {
        // A nonzero count means a game was started and has not been disposed, so only a
        // still-running game is quit here.
        if (quit.getCount() > 0) quitGame();
        // The server stops only after the game has quit, and the preferences folder is removed
        // last.
        web.shutdown();
        deleteAll(new File(System.getProperty("user.home"), prefsDir));
    }

    /**
     * Quits the game and gives its socket time to finish closing, so that no late callback of it
     * reaches the next game through Gdx.app.
     */
    protected void quitGame() throws InterruptedException {
        // exit asks libGDX to end the loop; dispose then runs on the application thread and counts
        // the latch down.
        Gdx.app.exit();
        assertTrue(quit.await(10, TimeUnit.SECONDS));
        Thread.sleep(500);
    }

    /** Starts the game and waits until it has built its screens. */
    protected void startGame() {
        // A fresh latch for each game, so a test that starts a second game waits on that game's
        // dispose.
        quit = new CountDownLatch(1);
        game = new BlotGame(shareService);
        GL20 gl = mockGl();
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        // Headless preferences are stored relative to the user's home directory, which matches the
        // path that stop deletes.
        config.preferencesDirectory = prefsDir;
        // HeadlessApplication starts its own loop thread and returns at once, so the whole
        // lifecycle below runs on that thread while this method carries on.
        new HeadlessApplication(new ApplicationListener() {
            public void create() {
                appThread = Thread.currentThread();
                // Replaced inside create, after the headless backend has installed its own
                // Gdx.graphics and Gdx.gl, so the game sees a 1280×720 screen and the Mockito GL;
                // delta time is still read from the headless graphics, so the game's timers
                // advance in real time.
                Graphics headless = Gdx.graphics;
                Gdx.graphics = new MockGraphics() {
                    public int getWidth() { return 1280; }
                    public int getHeight() { return 720; }
                    public float getDeltaTime() { return headless.getDeltaTime(); }
                };
                Gdx.gl = gl;
                Gdx.gl20 = gl;
                game.create();
            }
            public void resize(int width, int height) { game.resize(width, height); }
            public void render() { game.render(); }
            public void pause() { game.pause(); }
            public void resume() { game.resume(); }
            // The latch opens only after the game's own dispose has returned.
            public void dispose() {
                game.dispose();
                quit.countDown();
            }
        }, config);
        // create runs asynchronously on the application thread, so this waits until styles exist
        // and a first screen is set.
        await(() -> game.styles != null && game.getScreen() != null);
    }

    /** A new player registers through the login screen and arrives in the lobby. */
    protected void login() throws Exception {
        startGame();
        // Buttons are looked up by their exact text, so the login screen must be showing before
        // the tap.
        await(() -> screen("loginScreen") == game.getScreen());
        tap(button(screen("loginScreen"), "Գրանցվել"));
        await(() -> screen("lobbyScreen") == game.getScreen());
        // next skips messages of other types, so this checks the first login message on the
        // socket.
        assertTrue(next("login").has("sessid"));
    }

    /** The next message of that type the game sent over its socket. */
    protected JsonObject next(String type) throws InterruptedException {
        // Messages of other types are discarded rather than kept, so calling next("b") and then
        // next("a") loses an "a" that arrived first; each poll waits up to 15 seconds, and null
        // means nothing more was sent in time.
        while (true) {
            JsonObject msg = server.received.poll(15, TimeUnit.SECONDS);
            assertNotNull(msg, "no " + type + " was sent");
            if (msg.get("type").getAsString().equals(type)) return msg;
        }
    }

    protected Screen screen(String name) {
        return field(game, name);
    }

    protected Stage stage(Object screen) {
        return field(screen, "stage");
    }

    @SuppressWarnings("unchecked")
    protected static <T> T field(Object owner, String name) {
        try {
            // getDeclaredField searches only the runtime class itself, not its superclasses, so
            // the field must be declared on the owner's exact class.
            java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            // Reflection failures become assertion failures, so callers need no checked
            // exceptions.
            throw new AssertionError(e);
        }
    }

    /** Runs code on the game's thread, as the game's own callbacks run, and returns its result. */
    protected static <T> T onApp(Callable<T> code) {
        FutureTask<T> task = new FutureTask<>(code);
        // Runs inline on the application thread, because posting and then waiting there would
        // block the very loop that has to run the task until the 10-second timeout.
        if (Thread.currentThread() == appThread) task.run();
        else Gdx.app.postRunnable(task);
        try {
            // A failure inside the task, a timeout or an interruption all surface as an
            // AssertionError.
            return task.get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected static void onApp(Runnable code) {
        onApp(() -> {
            code.run();
            return null;
        });
    }

    /**
     * Polls every 20 ms, evaluating the condition on the application thread between frames; the
     * 10-second deadline is checked only after a false result, and each evaluation may itself wait
     * up to 10 seconds.
     */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!onApp(condition::getAsBoolean)) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A message from the server, handled as BlotGame handles one from its socket. */
    protected void receive(String json) {
        onApp(() -> game.receiveJson(json));
    }

    /** Touches the middle of an actor and lets go, through its stage's hit test. */
    protected static void tap(Actor actor) {
        // For example, a 320×100 button is touched at (160, 50) in its own coordinates.
        tap(actor, actor.getWidth() / 2, actor.getHeight() / 2);
    }

    /** Touches an actor at a point of its own and lets go, through its stage's hit test. */
    protected static void tap(Actor actor, float x, float y) {
        slide(actor, x, y, 0, 0);
    }

    /** Touches an actor at a point of its own, drags by dx, dy and lets go there. */
    protected static void slide(Actor actor, float x, float y, float dx, float dy) {
        onApp(() -> {
            Stage stage = actor.getStage();
            // act(0) runs pending actions without advancing time before any positions are read.
            stage.act(0);
            // Stage.touchDown and touchUp take screen pixels with y pointing down and map them
            // back through the viewport for the hit test, so local points are converted to screen
            // coordinates first.
            Vector2 p = stage.stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(x, y)));
            Vector2 q = stage.stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(x + dx, y + dy)));
            // Pointer 0 and button 0 are used, and coordinates are truncated to ints; a drag is
            // sent only for a nonzero offset, and the release lands at the end point, which may
            // lie outside the touched actor.
            stage.touchDown((int) p.x, (int) p.y, 0, 0);
            if (dx != 0 || dy != 0) stage.touchDragged((int) q.x, (int) q.y, 0);
            stage.touchUp((int) q.x, (int) q.y, 0, 0);
        });
    }

    protected static TextButton button(Object screenOrGroup, String text) {
        // Returns the first text button, in depth-first order, whose text matches exactly, or null
        // when there is none.
        return find(root(screenOrGroup), TextButton.class, b -> b.getText().toString().equals(text));
    }

    /** The image button whose up picture is cut from that texture. */
    protected ImageButton imageButton(Object screenOrGroup, String texture) {
        // Textures are compared by identity with the asset manager's instance; any image button
        // checked before a match must have a TextureRegionDrawable as its imageUp, or the cast
        // throws ClassCastException.
        Texture wanted = game.assetManager.get(texture, Texture.class);
        return find(root(screenOrGroup), ImageButton.class,
                b -> ((TextureRegionDrawable) b.getStyle().imageUp).getRegion().getTexture() == wanted);
    }

    private static Object root(Object screenOrGroup) {
        // A Group is searched as it is; anything else is treated as a screen, and its private
        // stage field is read.
        return screenOrGroup instanceof Group ? screenOrGroup : field(screenOrGroup, "stage");
    }

    protected static Label label(Object screenOrGroup, String text) {
        return find(root(screenOrGroup), Label.class, l -> l.getText().toString().equals(text));
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Actor> T find(Object root, Class<T> type, Predicate<T> test) {
        // A Stage is searched from its root group; any other root must be a Group, or the cast
        // fails.
        Group group = root instanceof Stage ? ((Stage) root).getRoot() : (Group) root;
        return onApp(() -> {
            // Searches depth-first in child order, testing each actor before its children; the
            // recursive find calls onApp from the application thread and so runs inline.
            for (Actor child : group.getChildren()) {
                if (type.isInstance(child) && test.test((T) child)) return (T) child;
                if (child instanceof Group) {
                    T found = find(child, type, test);
                    if (found != null) return found;
                }
            }
            return null;
        });
    }

    private static GL20 mockGl() {
        // libGDX's ShaderProgram checks compile and link status, so those report success and the
        // created shaders, programs and textures get handle 1. Program queries give 1 for link
        // status and 0 for every other parameter, and all unstubbed GL calls return Mockito
        // defaults.
        GL20 gl = mock(GL20.class);
        when(gl.glCreateShader(anyInt())).thenReturn(1);
        when(gl.glCreateProgram()).thenReturn(1);
        when(gl.glGenTexture()).thenReturn(1);
        doAnswer(call -> ((IntBuffer) call.getArgument(2)).put(0, 1))
                .when(gl).glGetShaderiv(anyInt(), eq(GL20.GL_COMPILE_STATUS), any(IntBuffer.class));
        doAnswer(call -> ((IntBuffer) call.getArgument(2)).put(0, call.getArgument(1).equals(GL20.GL_LINK_STATUS) ? 1 : 0))
                .when(gl).glGetProgramiv(anyInt(), anyInt(), any(IntBuffer.class));
        return gl;
    }

    private static void deleteAll(File file) {
        // Children are deleted first because File.delete fails on a non-empty directory; a missing
        // folder makes listFiles return null, and the final delete then just returns false.
        File[] children = file.listFiles();
        if (children != null) for (File child : children) deleteAll(child);
        file.delete();
    }
}
