package am.reblot.utils;

import am.reblot.BlotGame;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

/**
 * Label, button and scroll styles shared by the screens, bars and dialogs, built from the fonts and
 * textures that BlotGame.loadAllAssets has loaded. Markup is enabled on the fonts, so texts may
 * carry colour tags such as "[#e28d14]".
 */
public class Styles {
    public Label.LabelStyle labelStyleSmallLight, labelStyleSmallDark, labelStyleSmallWhite;
    public Label.LabelStyle labelStyleMediumLight, labelStyleMediumDark, labelStyleMediumGray, labelStyleMediumGreen;
    public Label.LabelStyle labelStyleLarge, labelStyleLargeLight, labelStyleLargeWhite, labelStyleLargeYellow, labelStyleLargeGreen;
    public Label.LabelStyle labelStyleXosq;
    public TextButton.TextButtonStyle textButtonStyleCreate, textButtonStyleDurs, textButtonStyleQuansh, textButtonStyleXosel;
    public ScrollPane.ScrollPaneStyle scrollPaneStyle;

    private static final Color LIGHT = new Color(0.96f, 0.91f, 0.78f, 1);
    private static final Color DARK = new Color(0.25f, 0.15f, 0.1f, 1);
    private static final Color YELLOW = new Color(0.99f, 0.91f, 0.51f, 1);
    private static final Color GREEN = new Color(0.55f, 0.85f, 0.4f, 1);

    private final BlotGame game;

    public Styles(BlotGame game) {
        this.game = game;
        BitmapFont small = font("fonts/dejavu32.fnt");
        BitmapFont medium = font("fonts/dejavu36.fnt");
        BitmapFont large = font("fonts/dejavu42.fnt");

        labelStyleSmallLight = new Label.LabelStyle(small, LIGHT);
        labelStyleSmallDark = new Label.LabelStyle(small, DARK);
        labelStyleSmallWhite = new Label.LabelStyle(small, Color.WHITE);
        labelStyleMediumLight = new Label.LabelStyle(medium, LIGHT);
        labelStyleMediumDark = new Label.LabelStyle(medium, DARK);
        labelStyleMediumGray = new Label.LabelStyle(medium, Color.LIGHT_GRAY);
        labelStyleMediumGreen = new Label.LabelStyle(medium, GREEN);
        // White, so that the colour tags of bids and trumps show as written.
        labelStyleLarge = new Label.LabelStyle(large, Color.WHITE);
        labelStyleLargeLight = new Label.LabelStyle(large, LIGHT);
        labelStyleLargeWhite = new Label.LabelStyle(large, Color.WHITE);
        labelStyleLargeYellow = new Label.LabelStyle(large, YELLOW);
        labelStyleLargeGreen = new Label.LabelStyle(large, GREEN);
        labelStyleXosq = new Label.LabelStyle(large, Color.BLACK);
        labelStyleXosq.background = new TextureRegionDrawable(texture("dialogs/backgrounds/xosq_bg.png"));

        textButtonStyleCreate = buttonStyle("bars/320x100_btn.png", medium);
        textButtonStyleDurs = buttonStyle("bars/durs.png", medium);
        textButtonStyleQuansh = buttonStyle("dialogs/buttons/quansh.png", medium);
        textButtonStyleXosel = buttonStyle("dialogs/buttons/xosel.png", medium);

        scrollPaneStyle = new ScrollPane.ScrollPaneStyle();
        scrollPaneStyle.background = new TextureRegionDrawable(texture("bars/scroll_bg.png"));
        scrollPaneStyle.vScroll = new TextureRegionDrawable(texture("bars/scroll_v.png"));
        scrollPaneStyle.vScrollKnob = new TextureRegionDrawable(texture("bars/scroll_v_knob.png"));
    }

    /**
     * Colours a bid such as "♥10" or "♠16K" by its suit: hearts and diamonds red, spades and clubs
     * black. Other bids are left as they are.
     */
    public String getColoredXosq(String xosq) {
        if (xosq.contains("♥") || xosq.contains("♦")) return "[#d01010]" + xosq;
        if (xosq.contains("♠") || xosq.contains("♣")) return "[#000000]" + xosq;
        return xosq;
    }

    private BitmapFont font(String path) {
        BitmapFont font = game.assetManager.get(path, BitmapFont.class);
        font.getData().markupEnabled = true;
        return font;
    }

    private Texture texture(String path) {
        return game.assetManager.get(path, Texture.class);
    }

    /**
     * Button sheets hold the up frame in their top half and the pressed frame below it.
     */
    private TextButton.TextButtonStyle buttonStyle(String path, BitmapFont font) {
        Texture sheet = texture(path);
        int w = sheet.getWidth(), h = sheet.getHeight() / 2;
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle(
                new TextureRegionDrawable(new TextureRegion(sheet, 0, 0, w, h)),
                new TextureRegionDrawable(new TextureRegion(sheet, 0, h, w, h)), null, font);
        style.fontColor = LIGHT;
        return style;
    }
}
