/*
 * Draws the main menu as a vertical wheel of rows taken from a sprite sheet, 32 pixels apart, that
 * scrolls one row per key press. frameIndex counts rows without bound, and wrapIndex turns it into
 * a menu index and a sprite frame. Each paint advances the scroll before drawing. A step ends once
 * the offset passes 32 pixels, and only then can the next key start another step. When the wheel
 * is at rest, an overlay image marks the row at y 80.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WheelMenu extends DialogPanel {

    private Image spriteSheet;
    private int frameWidth;
    private int frameHeight;
    private int scrollPos;
    private int scrollVelocity;
    private int frameIndex;
    private Image overlayImage;

    public WheelMenu(Image header, Image sheet, Image overlay, Image buttons) {
        super(header, null, null, buttons);
        setHeaderVisible(true, false);
        spriteSheet = sheet;
        overlayImage = overlay;
        frameWidth = sheet.getWidth();
        // The sheet holds four frames stacked vertically, so each frame is a quarter of the
        // sheet's height.
        frameHeight = sheet.getHeight() / 4;
    }

    // modulo that always yields a value in [0, max)
    private int wrapIndex(int value, int max) {
        if (value >= 0) return value % max;
        // Java's % keeps the sign of the dividend, so a negative value is shifted up. For example,
        // value -5 and max 7 give -5, then 7 + -5 = 2.
        int m = value % max;
        if (m == 0) return 0;
        else return max + m;
    }

    /**
     * Returns the row drawn at y 80, which is the one under the overlay when the wheel is at rest.
     */
    public final int getCurrentIndex() {
        return wrapIndex(frameIndex, GameStrings.menuItems.length);
    }

    public final void handleKeys(int keys) {
        super.handleKeys(keys);
        if (!isFullyShown()) return;
        // A new step can only start once the previous one has finished and reset the velocity to
        // 0.
        if (scrollVelocity == 0) {
            if ((keys & 4) == 4)
                scrollVelocity = -10;
            else if ((keys & 8) == 8) scrollVelocity = 10;
        }
        if ((keys & 16) == 16) action = -2;
        else if ((keys & 32) == 32) action = -3;
    }

    public final void paint(Graphics g) {
        super.paint(g);
        if (!isFullyShown()) return;
        updateScroll();
        int contentBottom = super.headerImage.getHeight();
        // Rows from frameIndex downward start at y 80 and continue until they pass the bottom of
        // the screen at 208. Rows from frameIndex - 1 upward start 32 pixels higher, at y 48, and
        // continue while any part of them lies below the header.
        int topY = 80 - scrollPos;
        int bottomY = 48 - scrollPos;
        int bottomIndex = frameIndex;
        while (topY < 208) {
            drawItem(g, bottomIndex++, 5, topY, contentBottom);
            topY += 32;
        }
        int topIndex = frameIndex - 1;
        while (bottomY + frameHeight > contentBottom) {
            int itemIndex = topIndex--;
            drawItem(g, itemIndex, 5, bottomY, contentBottom);
            bottomY -= 32;
        }
        if (scrollPos == 0) {
            g.setClip(0, 0, 176, 208);
            g.drawImage(overlayImage, 3, 77, 20);
        }
    }

    /**
     * At 10 pixels per paint, the offset goes 10, 20, 30, 40. The fourth paint passes 32, so
     * frameIndex moves by one and the wheel stops, and one key press takes four paints to
     * complete.
     */
    private void updateScroll() {
        scrollPos += scrollVelocity;
        if (scrollPos < -32) {
            frameIndex--;
            scrollPos = 0;
            scrollVelocity = 0;
        } else if (scrollPos > 32) {
            frameIndex++;
            scrollPos = 0;
            scrollVelocity = 0;
        }
    }

    private void drawItem(Graphics g, int index, int x, int y, int extra) {
        // Sprite frames repeat every 4 rows while the labels repeat every 7. The sheet is drawn
        // shifted up by frameIdx frame heights so that only the chosen frame falls inside the item
        // clip.
        int frameIdx = wrapIndex(index, 4);
        int textY = y + 8;
        int offsetY = y - frameHeight * frameIdx;
        // clipRect intersects the list area below y 76 with the item's own rectangle, so
        // neighbouring frames and the header stay uncovered. Anchor 17 is TOP|HCENTER, centring
        // each label on the frame.
        g.setClip(0, 76, 176, 208);
        g.clipRect(x, y, frameWidth, frameHeight);
        g.drawImage(spriteSheet, x, offsetY, 20);
        int textX = x + (frameWidth >> 1);
        int idx = wrapIndex(index, GameStrings.menuItems.length);
        // black outline around the label
        g.setColor(0, 0, 0);
        g.drawString(GameStrings.menuItems[idx], textX + 1, textY + 1, 17);
        g.drawString(GameStrings.menuItems[idx], textX - 1, textY - 1, 17);
        g.drawString(GameStrings.menuItems[idx], textX + 1, textY - 1, 17);
        g.drawString(GameStrings.menuItems[idx], textX - 1, textY + 1, 17);
        g.drawString(GameStrings.menuItems[idx], textX, textY + 1, 17);
        g.drawString(GameStrings.menuItems[idx], textX + 1, textY, 17);
        g.drawString(GameStrings.menuItems[idx], textX - 1, textY, 17);
        g.drawString(GameStrings.menuItems[idx], textX, textY - 1, 17);
        g.setColor(255, 255, 255);
        g.drawString(GameStrings.menuItems[idx], textX, textY, 17);
    }
}
