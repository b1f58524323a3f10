/*
 * Builds a panel, added to the given group and hidden at first, where the player picks one of five
 * buttons held in a single-choice group, toggles a kaput button and steps a number with minus and
 * plus. The number is shown in a centred label with a K suffix while kaput is checked. The number
 * lives in xosq_cur_val, bounded by xosq_min_val and xosq_max_val, and the kaput, minus and plus
 * listeners and setXosqMin each rewrite the number and the label together. Three text buttons each
 * build a map with type "sendXosq" and pass it to game.sendJsonMap, and only the first adds the
 * chosen symbol, number and kaput flag. Callers set the floor with setXosqMin and switch
 * visibility with show and hide.
 */
package am.reblot.dialogs;

import am.reblot.BlotGame;
import am.reblot.utils.Constants;
import am.reblot.utils.Strings;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import java.util.HashMap;

public class XoselDialog extends Table {
    private BlotGame game;
    private ImageButton imageButton;
    private ImageButton kaputButton;
    /**
     * Copy of the label's text, rebuilt from xosq_cur_val on every change, with K appended
     * whenever kaput is checked.
     */
    private String xosq_text;
    private Label xosqLabel;
    /**
     * Minimum and current value are reset together by setXosqMin; the maximum of 71 is never
     * changed in this class, so plus always stops there.
     */
    private int xosq_min_val = 8;
    private int xosq_max_val = 71;
    private int xosq_cur_val = 8;

    public XoselDialog(BlotGame game, Group stage) {
        this.game = game;
        // The dialog adds itself to the passed group, so the caller needs no separate addActor
        // call.
        stage.addActor(this);

        Texture gharTexture = this.game.assetManager.get("dialogs/buttons/ghar.png", Texture.class);
        Texture sirtTexture = this.game.assetManager.get("dialogs/buttons/sirt.png", Texture.class);
        Texture xachTexture = this.game.assetManager.get("dialogs/buttons/xach.png", Texture.class);
        Texture qyapTexture = this.game.assetManager.get("dialogs/buttons/qyap.png", Texture.class);
        Texture boyTexture = this.game.assetManager.get("dialogs/buttons/boy.png", Texture.class);
        Texture kaputTexture = this.game.assetManager.get("dialogs/buttons/kaput.png", Texture.class);
        Texture minusTexture = this.game.assetManager.get("dialogs/buttons/minus.png", Texture.class);
        Texture plusTexture = this.game.assetManager.get("dialogs/buttons/plus.png", Texture.class);

        // Each icon is cut into 100x100 regions: the up image from (0,0) and the pressed image
        // from (0,200). The checked image reuses the (0,200) region, so a selected button looks
        // the same as a pressed one.
        TextureRegion gharUpRegion = new TextureRegion(gharTexture, 0, 0,         100, 100);
        TextureRegionDrawable gharUp = new TextureRegionDrawable(gharUpRegion);
        TextureRegion gharDownRegion = new TextureRegion(gharTexture, 0, 200,     100, 100);
        TextureRegionDrawable gharDown = new TextureRegionDrawable(gharDownRegion);
        TextureRegion gharCheckedRegion = new TextureRegion(gharTexture, 0, 200,  100, 100);
        TextureRegionDrawable gharChecked = new TextureRegionDrawable(gharCheckedRegion);
        ImageButton gharButton = new ImageButton(gharUp, gharDown, gharChecked);

        TextureRegion sirtUpRegion = new TextureRegion(sirtTexture, 0, 0,         100, 100);
        TextureRegionDrawable sirtUp = new TextureRegionDrawable(sirtUpRegion);
        TextureRegion sirtDownRegion = new TextureRegion(sirtTexture, 0, 200,     100, 100);
        TextureRegionDrawable sirtDown = new TextureRegionDrawable(sirtDownRegion);
        TextureRegion sirtCheckedRegion = new TextureRegion(sirtTexture, 0, 200,  100, 100);
        TextureRegionDrawable sirtChecked = new TextureRegionDrawable(sirtCheckedRegion);
        ImageButton sirtButton = new ImageButton(sirtUp, sirtDown, sirtChecked);

        TextureRegion xachUpRegion = new TextureRegion(xachTexture, 0, 0,         100, 100);
        TextureRegionDrawable xachUp = new TextureRegionDrawable(xachUpRegion);
        TextureRegion xachDownRegion = new TextureRegion(xachTexture, 0, 200,     100, 100);
        TextureRegionDrawable xachDown = new TextureRegionDrawable(xachDownRegion);
        TextureRegion xachCheckedRegion = new TextureRegion(xachTexture, 0, 200,  100, 100);
        TextureRegionDrawable xachChecked = new TextureRegionDrawable(xachCheckedRegion);
        ImageButton xachButton = new ImageButton(xachUp, xachDown, xachChecked);

        TextureRegion qyapUpRegion = new TextureRegion(qyapTexture, 0, 0,         100, 100);
        TextureRegionDrawable qyapUp = new TextureRegionDrawable(qyapUpRegion);
        TextureRegion qyapDownRegion = new TextureRegion(qyapTexture, 0, 200,     100, 100);
        TextureRegionDrawable qyapDown = new TextureRegionDrawable(qyapDownRegion);
        TextureRegion qyapCheckedRegion = new TextureRegion(qyapTexture, 0, 200,  100, 100);
        TextureRegionDrawable qyapChecked = new TextureRegionDrawable(qyapCheckedRegion);
        ImageButton qyapButton = new ImageButton(qyapUp, qyapDown, qyapChecked);

        TextureRegion boyUpRegion = new TextureRegion(boyTexture, 0, 0,         100, 100);
        TextureRegionDrawable boyUp = new TextureRegionDrawable(boyUpRegion);
        TextureRegion boyDownRegion = new TextureRegion(boyTexture, 0, 200,     100, 100);
        TextureRegionDrawable boyDown = new TextureRegionDrawable(boyDownRegion);
        TextureRegion boyCheckedRegion = new TextureRegion(boyTexture, 0, 200,  100, 100);
        TextureRegionDrawable boyChecked = new TextureRegionDrawable(boyCheckedRegion);
        ImageButton boyButton = new ImageButton(boyUp, boyDown, boyChecked);

        TextureRegion kaputUpRegion = new TextureRegion(kaputTexture, 0, 0,         100, 100);
        TextureRegionDrawable kaputUp = new TextureRegionDrawable(kaputUpRegion);
        TextureRegion kaputDownRegion = new TextureRegion(kaputTexture, 0, 200,     100, 100);
        TextureRegionDrawable kaputDown = new TextureRegionDrawable(kaputDownRegion);
        TextureRegion kaputCheckedRegion = new TextureRegion(kaputTexture, 0, 200,  100, 100);
        TextureRegionDrawable kaputChecked = new TextureRegionDrawable(kaputCheckedRegion);
        kaputButton = new ImageButton(kaputUp, kaputDown, kaputChecked);

        TextureRegion minusUpRegion = new TextureRegion(minusTexture, 0, 0,     100, 100);
        TextureRegionDrawable minusUp = new TextureRegionDrawable(minusUpRegion);
        TextureRegion minusDownRegion = new TextureRegion(minusTexture, 0, 200, 100, 100);
        TextureRegionDrawable minusDown = new TextureRegionDrawable(minusDownRegion);
        // Minus and plus get no checked drawable and are only ever pushed, never left selected.
        Actor minusButton = new ImageButton(minusUp, minusDown);

        TextureRegion plusUpRegion = new TextureRegion(plusTexture, 0, 0,       100, 100);
        TextureRegionDrawable plusUp = new TextureRegionDrawable(plusUpRegion);
        TextureRegion plusDownRegion = new TextureRegion(plusTexture, 0, 200,   100, 100);
        TextureRegionDrawable plusDown = new TextureRegionDrawable(plusDownRegion);
        Actor plusButton = new ImageButton(plusUp, plusDown);

        // The label starts at the default current value, "8".
        xosq_text = ""+(xosq_cur_val);
        xosqLabel = new Label(xosq_text, game.styles.labelStyleXosq);
        xosqLabel.setAlignment(Align.center);

        // Each caption is picked from a per-language string array by the game's language id.
        Actor xoselButton = new TextButton(Strings.XOSEL[this.game.getLangId()], game.styles.textButtonStyleXosel);
        Actor quanshButton = new TextButton(Strings.QUANSH[this.game.getLangId()], game.styles.textButtonStyleQuansh);
        Actor lavemButton = new TextButton(Strings.LAVEM[this.game.getLangId()], game.styles.textButtonStyleXosel);

        // Gives the disabled state the pressed region, so a kaput button locked by setXosqMin
        // looks the same as a checked one.
        kaputButton.getStyle().imageDisabled = kaputButton.getStyle().imageDown;

        // Order matches the order the buttons join buttonGroup, because getCheckedIndex returns a
        // position in that order: gharButton maps to ♠, boyButton to A.
        String[] mastSymbols = {"♠", "♥", "♣", "♦", "A"};

        // With the group's default limits, exactly one button is checked at a time, and the first
        // one added starts checked.
        final ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(gharButton);
        buttonGroup.add(sirtButton);
        buttonGroup.add(xachButton);
        buttonGroup.add(qyapButton);
        buttonGroup.add(boyButton);

        kaputButton.addListener(new InputListener() {
            // touchDown must return true or touchUp is never delivered to this listener, and a
            // release off the button is no tap; the same applies to every listener below.
            @Override public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {return true;}
            @Override public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // The button's own click listener decides the toggle, its tap square included,
                // so the value follows the same test.
                if (!kaputButton.getClickListener().isOver(kaputButton, x, y)) return;
                if (kaputButton.isDisabled()) return;
                // The button's own click listener was added when the button was built, before this
                // one, so it has already flipped the checked state and isChecked reads the new
                // state.
                if (kaputButton.isChecked()) {
                    xosq_cur_val = 25;
                    // Checking kaput jumps to 25 unless the floor is higher: with min 30 the value
                    // becomes 30 and the label reads "30K".
                    if (xosq_min_val > 25) {
                        xosq_cur_val = xosq_min_val;
                    }
                    xosq_text = xosq_cur_val+"K";
                    xosqLabel.setText(xosq_text);
                } else {
                    // Unchecking always drops back to the floor, discarding any steps taken with
                    // plus.
                    xosq_cur_val = xosq_min_val;
                    xosq_text = ""+(xosq_cur_val);
                    xosqLabel.setText(xosq_text);
                }
            }
        });

        minusButton.addListener(new InputListener() {
            @Override public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {return true;}
            @Override public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (event.getListenerActor().hit(x, y, true) == null) return;
                // Nothing changes once the value is at the floor, so with min 8 the value never
                // goes below 8.
                if (xosq_cur_val > xosq_min_val) {
                    if (!kaputButton.isChecked()) {
                        xosq_cur_val--;
                    } else {
                        // While kaput is checked, 25 is a second floor: 26K steps to 25K, and a
                        // further tap only rewrites "25K".
                        if (xosq_cur_val > 25 ) {
                            xosq_cur_val--;
                        }
                    }
                    // The suffix is recomputed from the kaput state on every step rather than kept
                    // from the old text.
                    xosq_text = xosq_cur_val+(kaputButton.isChecked()?"K":"");
                    xosqLabel.setText(xosq_text);
                }
            }
        });

        plusButton.addListener(new InputListener() {
            @Override public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {return true;}
            @Override public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (event.getListenerActor().hit(x, y, true) == null) return;
                // Stepping up ends at the maximum: 70 becomes 71, and further taps do nothing.
                if (xosq_cur_val < xosq_max_val) {
                    xosq_cur_val++;
                    xosq_text = xosq_cur_val+(kaputButton.isChecked()?"K":"");
                    xosqLabel.setText(xosq_text);
                }
            }
        });

        xoselButton.addListener(new InputListener() {
            @Override public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {return true;}
            @Override public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (event.getListenerActor().hit(x, y, true) == null) return;
                // Builds a fresh map per tap holding the kind of request, the chosen symbol, the
                // current number and whether kaput is checked.
                HashMap<String, Object> send_map = new HashMap<>();
                send_map.put("type", "sendXosq");
                send_map.put("xosq_type", Constants.TYPE_MAST);
                // The first group button starts checked, so a symbol is available on the first tap
                // as well.
                send_map.put("mast", mastSymbols[buttonGroup.getCheckedIndex()]);
                send_map.put("value", xosq_cur_val);
                send_map.put("kaput", kaputButton.isChecked());
                game.sendJsonMap(send_map);
            }
        });

        quanshButton.addListener(new InputListener() {
            @Override public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {return true;}
            @Override public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (event.getListenerActor().hit(x, y, true) == null) return;
                // Only the request type and kind are sent here, with no symbol, number or kaput
                // flag; the lavem listener below follows the same pattern with a different kind.
                HashMap<String, Object> send_map = new HashMap<>();
                send_map.put("type", "sendXosq");
                send_map.put("xosq_type", Constants.TYPE_QUANSH);
                game.sendJsonMap(send_map);
            }
        });

        lavemButton.addListener(new InputListener() {
            @Override public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {return true;}
            @Override public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (event.getListenerActor().hit(x, y, true) == null) return;
                HashMap<String, Object> send_map = new HashMap<>();
                send_map.put("type", "sendXosq");
                send_map.put("xosq_type", Constants.TYPE_LAVA);
                game.sendJsonMap(send_map);
            }
        });

        // First row: the five choice buttons, one per column, giving the table five columns.
        this.add(gharButton).pad(10);
        this.add(sirtButton).pad(10);
        this.add(xachButton).pad(10);
        this.add(qyapButton).pad(10);
        this.add(boyButton).pad(10);
        this.row();
        this.add(kaputButton).pad(10);
        this.add(minusButton).pad(10);
        // The label spans two columns, so kaput, minus, label and plus fill the same five columns
        // as the first row.
        this.add(xosqLabel).colspan(2).expand().fill().pad(10);
        this.add(plusButton).pad(10);
        this.row();
        Table xoselButtonsTable = new Table();
        xoselButtonsTable.add(xoselButton).pad(10);
        xoselButtonsTable.add(quanshButton).pad(10);
        xoselButtonsTable.add(lavemButton).pad(10);
        // The nested table of three text buttons spans all five columns, which keeps its buttons
        // in one row of their own.
        this.add(xoselButtonsTable).colspan(5);
        // Packing sizes the table to its content first, because the position below is computed
        // from getWidth and getHeight.
        this.pack();

        Texture background = this.game.assetManager.get("dialogs/backgrounds/600x360bg.png", Texture.class);
        this.setBackground(new TextureRegionDrawable(background));

        // Centres the dialog on x = 960 and on half the screen height: a 600-wide, 360-high dialog
        // on a 1080-high screen lands at (660, 360).
        this.setPosition((960f - getWidth() / 2f), (game.getScreenHeight() / 2f - getHeight() / 2f));
        this.setTouchable(Touchable.enabled);
        // The dialog stays invisible until a caller invokes show().
        this.hide();
    }

    public void hide() {
        this.setVisible(false);
    }

    /**
     * Resets the number to the new floor and sets the kaput button's checked and disabled state to
     * match the flag, updating the label as well. For example, setXosqMin(16, true) shows "16K";
     * minus then does nothing and plus gives "17K".
     */
    public void setXosqMin(int x, boolean kaput) {
        this.xosq_min_val = x;
        this.xosq_cur_val = xosq_min_val;
        this.xosq_text = ""+xosq_cur_val;
        if (kaput) {
            // Checking the button in code does not run the kaput touch listener, so the value
            // stays at x rather than jumping to 25. Disabling it makes that listener return early,
            // so the player cannot uncheck kaput.
            this.kaputButton.setChecked(true);
            this.kaputButton.setDisabled(true);
            this.xosq_text += "K";
        } else {
            this.kaputButton.setChecked(false);
            this.kaputButton.setDisabled(false);
        }
        xosqLabel.setText(xosq_text);
    }

    /**
     * Only shows the dialog; the number, the kaput state and the chosen button keep whatever
     * values they had last.
     */
    public void show() {
        this.setVisible(true);
    }

}
