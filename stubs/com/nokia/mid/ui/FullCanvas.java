/*
 * Stand-in for the Nokia UI API's FullCanvas, a device library that no package registry serves.
 * It is a plain Canvas that asks for full-screen mode, which is all LoopCanvas needs of it.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
