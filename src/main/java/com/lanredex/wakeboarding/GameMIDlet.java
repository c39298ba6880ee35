/*
 * Runs a MIDP application with a menu screen, a game screen and one worker thread that drives
 * whichever screen is current. The constructor builds both screens and gives the menu a reference
 * to the game screen. startApp shows the menu on first launch and starts the thread once. Each
 * pass of run calls the current screen's gameLoop, then switches screens from the flags the screen
 * exposes, through the synchronized show methods. Exit is cooperative: destroyApp and requestExit
 * only set a flag, and the loop stops the current screen before calling notifyDestroyed.
 */
package com.lanredex.wakeboarding;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameScreen;
import unnamed.MenuScreen;
import unnamed.ScreenLayout;

public class GameMIDlet extends MIDlet implements Runnable {
    
    private Display display;
    private GameScreen levelScene;
    private MenuScreen menuScreen;
    private boolean firstStart = true;
    /**
     * Stays -1 until the first switchScreen call. While it is -1 the run loop calls neither
     * screen, and pauseApp falls through to the game screen's pauseGame.
     */
    private int currentScreen = -1;
    private boolean exitRequested = false;
    private boolean exited = false;
    private Thread thread;
    
    public GameMIDlet() {
        try {
            display = Display.getDisplay(this);
            menuScreen = new MenuScreen();
            menuScreen.midlet = this;
            menuScreen.initialize(null);
            ScreenLayout layout = new ScreenLayout();
            levelScene = new GameScreen();
            levelScene.midlet = this;
            levelScene.loadLevel(layout);
            menuScreen.board = levelScene;
        } catch (Exception ex) {
            ex.printStackTrace();
            notifyDestroyed();
        }
    }
    
    public final void startApp() {
        try {
            if (firstStart) {
                firstStart = false;
                switchScreen(0);
            } else {
                if (currentScreen == 0) {
                    menuScreen.resumeGame();
                } else {
                    levelScene.resumeGame();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            notifyDestroyed();
        }
        // Guarded so that a resume after a pause does not start a second loop thread; pauseApp
        // never stops the existing one.
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }
    
    public final void pauseApp() {
        if (currentScreen == 0) {
            menuScreen.pauseGame();
        } else {
            levelScene.pauseGame();
        }
    }
    
    public final void destroyApp(boolean unconditional) {
        // Only flags the exit; the run loop stops the current screen and then calls
        // notifyDestroyed on its own thread.
        exitRequested = true;
    }
    
    // 0 shows the menu screen, 1 shows the game screen
    private synchronized void switchScreen(int screen) {
        if (screen == 0) {
            showMenu();
        }
        if (screen == 1) {
            showGame();
        }
    }
    
    private synchronized void showMenu() {
        // Stops the game screen only when it was the one showing, so the first call from startApp
        // stops nothing.
        if (currentScreen == 1) {
            levelScene.stopGame();
        }
        currentScreen = 0;
        menuScreen.startGame();
        display.setCurrent(menuScreen);
    }
    
    private synchronized void showGame() {
        if (currentScreen == 0) {
            menuScreen.stopGame();
        }
        currentScreen = 1;
        levelScene.startGame();
        display.setCurrent(levelScene);
    }
    
    public final void requestExit() {
        exitRequested = true;
    }
    
    public final void run() {
        while (!exited) {
            if (currentScreen == 0) {
                menuScreen.gameLoop();
                if (menuScreen.gameStarted) {
                    switchScreen(1);
                }
            } else if (currentScreen == 1) {
                levelScene.gameLoop();
                if (levelScene.isPlaying()) {
                    switchScreen(0);
                }
            }
            // Checked after the screen's gameLoop, so the frame in progress finishes before the
            // current screen is stopped.
            if (exitRequested) {
                if (currentScreen == 0) {
                    menuScreen.stopGame();
                } else {
                    levelScene.stopGame();
                }
                exited = true;
            }
        }
        notifyDestroyed();
    }
}
