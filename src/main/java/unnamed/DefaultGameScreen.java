/*
 * Supplies a game screen whose setters ignore their arguments and whose scalar getters return 0,
 * while its lifecycle methods only defer to LoopCanvas.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class DefaultGameScreen extends LoopCanvas {
    public void setTasks(int[] tasks, CareerStore store) {
    }

    public void setRider(Image players, int[] ratings, int rider) {
    }

    public void setLevelImages(Image[] images) {
    }

    public void setModeAndLevel(int mode, int level) {
    }
    public int getScore() {
        return 0;
    }

    public int getComboScore() {
        return 0;
    }

    /**
     * Each call returns a fresh array of three zeros, and getSolvedTasks returns one zero, so
     * callers can index these results without null checks.
     */
    public int[] getBalloonCounts() {
        return new int[3];
    }

    public int getBestCombo() {
        return 0;
    }

    public int getLandedTricks() {
        return 0;
    }

    public int[] getSolvedTasks() {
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
