/*
 * Draws a speech bubble for each of the four seats (Im, Left, Top, Right), and each bubble holds
 * either a smile picture or a text label. The constructor places every bubble, smile and label at
 * fixed coordinates, cuts the smile sheet into twelve drawables and then hides everything.
 * showSmile and showXosq each pick one seat by its Constants position id and tilt that seat's
 * bubble 45 degrees. An action then swings the bubble back upright, and the smile or text appears
 * only when that swing ends. hideAllBubbles resets every seat at once and cancels any swing still
 * running.
 */
package am.reblot.bars;

import am.reblot.BlotGame;
import am.reblot.utils.Constants;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

public class BubblesBar extends Group {
    private final BlotGame game;
    /**
     * Each seat pairs one bubble, one smile image and one label. The Im and Right bubbles share
     * one texture, and the Left and Top bubbles share another.
     */
    private final Image bubbleImImage;
    private final Image bubbleTopImage;
    private final Image bubbleLeftImage;
    private final Image bubbleRightImage;
    private final Image smileIm;
    private final Image smileLeft;
    private final Image smileTop;
    private final Image smileRight;
    private final Label xosqIm;
    private final Label xosqLeft;
    private final Label xosqTop;
    private final Label xosqRight;

    public BubblesBar(BlotGame game) {
        this.game = game;
//        bubbles
        bubbleImImage = new Image(game.assetManager.get("bars/bubble-300x150r.png", Texture.class));
        bubbleImImage.setPosition(810, 200);
        // This bubble rotates about its bottom-right corner, and the left-hand bubbles about their
        // top-left one.
        bubbleImImage.setOrigin(Align.bottomRight);

        bubbleLeftImage = new Image(game.assetManager.get("bars/bubble-300x150l.png", Texture.class));
        // y is half the screen height minus 75, so a 1080-pixel screen gives 465. The Right bubble
        // uses the same y, so the two side bubbles line up.
        bubbleLeftImage.setPosition(200, game.getScreenHeight() / 2f - 75);
        bubbleLeftImage.setOrigin(Align.topLeft);

        // Reuses the Left bubble's drawable instead of loading a texture, so Top has the same
        // shape but its own position and origin.
        bubbleTopImage = new Image(bubbleLeftImage.getDrawable());
        bubbleTopImage.setPosition(810, game.getScreenHeight() - 350);
        bubbleTopImage.setOrigin(Align.topLeft);

        // Right reuses the Im bubble's drawable and gets the same bottom-right pivot as Im.
        bubbleRightImage = new Image(bubbleImImage.getDrawable());
        bubbleRightImage.setPosition(1420, game.getScreenHeight() / 2f - 75);
        bubbleRightImage.setOrigin(Align.bottomRight);

        addActor(bubbleImImage);
        addActor(bubbleLeftImage);
        addActor(bubbleTopImage);
        addActor(bubbleRightImage);

//        smiles
        smileIm = new Image(game.assetManager.get("smiles/smile_3.png", Texture.class));
        // Every smile sits 100 pixels right of and 25 pixels above its bubble's corner: Im is at
        // (810 + 100, 200 + 25), and Left is at (200 + 100, h/2 - 75 + 25).
        smileIm.setPosition(910, 225);

        // All four smiles start with the same drawable, and showSmile replaces it from
        // smiles_wDrawables before any smile is shown.
        smileLeft = new Image(smileIm.getDrawable());
        smileLeft.setPosition(300, game.getScreenHeight() / 2f - 50);

        smileTop = new Image(smileIm.getDrawable());
        smileTop.setPosition(910, game.getScreenHeight() - 325);

        smileRight = new Image(smileIm.getDrawable());
        smileRight.setPosition(1520, game.getScreenHeight() / 2f - 50);

        addActor(smileIm);
        addActor(smileLeft);
        addActor(smileTop);
        addActor(smileRight);

//        xosqs
        xosqIm = new Label("", game.styles.labelStyleLarge);
        // The label spans the bubble's full width and centres its text inside it, so it needs no x
        // offset of its own.
        xosqIm.setWidth(bubbleImImage.getWidth());
        xosqIm.setAlignment(Align.center);
        // Centred vertically: bubble y plus half the bubble height, minus half the label height.
        // The label height is taken now, while the text is empty, and setting text later does not
        // move the label.
        xosqIm.setPosition(bubbleImImage.getX(), bubbleImImage.getY() + bubbleImImage.getHeight() / 2f
                - xosqIm.getHeight() / 2f);

        xosqLeft = new Label("", game.styles.labelStyleLarge);
        xosqLeft.setWidth(bubbleLeftImage.getWidth());
        xosqLeft.setAlignment(Align.center);
        xosqLeft.setPosition(bubbleLeftImage.getX(), bubbleLeftImage.getY() + bubbleLeftImage.getHeight() / 2f
                - xosqLeft.getHeight() / 2f);

        xosqTop = new Label("", game.styles.labelStyleLarge);
        xosqTop.setWidth(bubbleTopImage.getWidth());
        xosqTop.setAlignment(Align.center);
        xosqTop.setPosition(bubbleTopImage.getX(), bubbleTopImage.getY() + bubbleTopImage.getHeight() / 2f
                - xosqTop.getHeight() / 2);

        xosqRight = new Label("", game.styles.labelStyleLarge);
        xosqRight.setWidth(bubbleRightImage.getWidth());
        xosqRight.setAlignment(Align.center);
        xosqRight.setPosition(bubbleRightImage.getX(), bubbleRightImage.getY() + bubbleRightImage.getHeight() / 2f
                - xosqRight.getHeight() / 2f);

        addActor(xosqIm);
        addActor(xosqLeft);
        addActor(xosqTop);
        addActor(xosqRight);

        // A sheet of 100-pixel cells in three columns and four rows. The loop stores cell (row i,
        // column j) at index i*3 + j, so smile_id 5 is row 1, column 2, the region starting at x
        // 200, y 100.
        Texture smiles_w = game.assetManager.get("smiles/smiles_w.png", Texture.class);

        int counter = 0;
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 3; j++) {
                smiles_wDrawables[counter] = new TextureRegionDrawable(new TextureRegion(smiles_w, 100 * j, 100 * i, 100, 100));
                counter++;
            }
        }
        // Everything starts hidden until a seat receives a smile or text.
        hideAllBubbles();
    }

    /**
     * Declared after the constructor, but as an instance field initializer it runs before the
     * constructor body, so the fill loop finds a ready array. Only indices 0 to 11 are valid
     * smile_id values.
     */
    private final Drawable[] smiles_wDrawables = new Drawable[12];

    /**
     * Hides the images but only empties the labels, which stay visible. Actions are cleared, so a
     * showSmile or showXosq swing still running cannot show its bubble, smile or text again.
     */
    public void hideAllBubbles() {
        Image[] bubbles = new Image[]{bubbleImImage, bubbleLeftImage, bubbleTopImage, bubbleRightImage, smileIm,
                smileLeft, smileTop, smileRight};
        Label[] xosqLabels = new Label[]{xosqIm, xosqLeft, xosqTop, xosqRight};
        for (Image bubble : bubbles) {
            bubble.clearActions();
            bubble.setVisible(false);
        }
        for (Label xosqLabel : xosqLabels) xosqLabel.setText("");
    }

    /**
     * Shows smile number smile_id in the bubble at place. An id outside 0 to 11 makes the array
     * access throw, and a place matching none of the four position ids does nothing.
     */
    public void showSmile(int smile_id, int place) {
        switch (place) {
            case Constants.POS_ID_IM:
                // Emptying the label keeps earlier text from being drawn over the smile.
                xosqIm.setText("");
                smileIm.setDrawable(smiles_wDrawables[smile_id]);
                // The smile stays hidden while the bubble turns and appears only through the run
                // action at the end.
                smileIm.setVisible(false);

                // Dropping any swing already queued on this bubble stops an earlier showSmile or
                // showXosq from finishing and revealing its own content over this one.
                bubbleImImage.getActions().clear();
                // The bubble starts tilted 45 degrees about the origin set in the constructor, and
                // rotateTo brings it upright in 0.15 seconds. Im and Right start at +45, Left and
                // Top at -45.
                bubbleImImage.setRotation(45f);
                bubbleImImage.setVisible(true);
                bubbleImImage.addAction(Actions.sequence(Actions.rotateTo(0f, .15f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        bubbleImImage.setVisible(true);
                        smileIm.setVisible(true);
                    }
                })));
                break;
            case Constants.POS_ID_LEFT:
                xosqLeft.setText("");
                // Same steps as the Im case, using the Left seat's actors and a -45 degree start.
                smileLeft.setDrawable(smiles_wDrawables[smile_id]);
                smileLeft.setVisible(false);

                bubbleLeftImage.getActions().clear();
                bubbleLeftImage.setRotation(-45f);
                bubbleLeftImage.setVisible(true);
                bubbleLeftImage.addAction(Actions.sequence(Actions.rotateTo(0f, .15f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        bubbleLeftImage.setVisible(true);
                        smileLeft.setVisible(true);
                    }
                })));
                break;
            case Constants.POS_ID_TOP:
                xosqTop.setText("");
                smileTop.setDrawable(smiles_wDrawables[smile_id]);
                smileTop.setVisible(false);

                bubbleTopImage.getActions().clear();
                bubbleTopImage.setRotation(-45f);
                bubbleTopImage.setVisible(true);
                bubbleTopImage.addAction(Actions.sequence(Actions.rotateTo(0f, .15f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        bubbleTopImage.setVisible(true);
                        smileTop.setVisible(true);
                    }
                })));
                break;
            case Constants.POS_ID_RIGHT:
                xosqRight.setText("");
                // Same steps again for the Right seat, which swings from +45 like Im.
                smileRight.setDrawable(smiles_wDrawables[smile_id]);
                smileRight.setVisible(false);

                bubbleRightImage.getActions().clear();
                bubbleRightImage.setRotation(45f);
                bubbleRightImage.setVisible(true);
                bubbleRightImage.addAction(Actions.sequence(Actions.rotateTo(0f, .15f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        bubbleRightImage.setVisible(true);
                        smileRight.setVisible(true);
                    }
                })));
        }
    }

    /**
     * Shows the text xosq in the bubble at place after a 0.2-second swing, slightly longer than
     * showSmile's 0.15. The smile is hidden at once and the text is set only when the swing ends,
     * so the bubble is empty while it turns. An unknown place does nothing.
     */
    public void showXosq(final String xosq, int place) {
        switch (place) {
            case Constants.POS_ID_IM:
                xosqIm.setText("");
                smileIm.setVisible(false);

                // Clearing the actions here also cancels a pending showSmile reveal, so its smile
                // cannot reappear over the new text.
                bubbleImImage.getActions().clear();
                bubbleImImage.setRotation(45f);
                bubbleImImage.setVisible(true);
                bubbleImImage.addAction(Actions.sequence(Actions.rotateTo(0f, .2f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // xosq is captured by the anonymous Runnable, which is why the parameter
                        // is final.
                        xosqIm.setText(xosq);
                    }
                })));
                break;
            case Constants.POS_ID_LEFT:
                xosqLeft.setText("");
                smileLeft.setVisible(false);

                bubbleLeftImage.getActions().clear();
                bubbleLeftImage.setRotation(-45f);
                bubbleLeftImage.setVisible(true);
                bubbleLeftImage.addAction(Actions.sequence(Actions.rotateTo(0f, .2f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        xosqLeft.setText(xosq);
                    }
                })));
                break;
            case Constants.POS_ID_TOP:
                xosqTop.setText("");
                smileTop.setVisible(false);

                bubbleTopImage.getActions().clear();
                bubbleTopImage.setRotation(-45f);
                bubbleTopImage.setVisible(true);
                bubbleTopImage.addAction(Actions.sequence(Actions.rotateTo(0f, .2f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        xosqTop.setText(xosq);
                    }
                })));
                break;
            case Constants.POS_ID_RIGHT:
                xosqRight.setText("");
                smileRight.setVisible(false);

                bubbleRightImage.getActions().clear();
                bubbleRightImage.setRotation(45f);
                bubbleRightImage.setVisible(true);
                bubbleRightImage.addAction(Actions.sequence(Actions.rotateTo(0f, .2f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        xosqRight.setText(xosq);
                    }
                })));
        }
    }
}
