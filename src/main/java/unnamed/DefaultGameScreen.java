package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Every hook does nothing and the getters return zero or fresh zeroed arrays of three and one
 * elements. The lifecycle overrides only delegate, so pausing on hide still applies.
 */
public class DefaultGameScreen extends LoopCanvas {
    public void bindGrid(int[] addressMap, CareerStore mem) {
    }

    public void configureSprite(Image img, int[] layout, int frameIndex) {
    }

    public void loadImages(Image[] array) {
    }

    public void setMetrics(int width, int height) {
    }
    public int getOffset() {
        return 0;
    }

    public int getSelection() {
        return 0;
    }

    public int[] getSlots() {
        return new int[3];
    }

    public int getState() {
        return 0;
    }

    public int getOptionCount() {
        return 0;
    }

    public int[] getDefaults() {
        return new int[1];
    }
    public void hideNotify() {
        super.hideNotify();
    }

    public void pauseGame() {
        super.pauseGame();
    }

    public void resumeGame() {
        super.resumeGame();
    }

    public void showNotify() {
        super.showNotify();
    }

    public void startGame() {
        super.startGame();
    }
}
