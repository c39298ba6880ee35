/*
 * Draws single frames from sprite-sheet images, each centered on a given point. A frame is a
 * rectangle of the sheet, looked up by index in frameData. The clip is set to the frame's
 * on-screen rectangle, and the whole sheet is drawn shifted so that only that rectangle shows. The
 * clipped variant also limits drawing to the screen area below the top 29 pixels. Both methods
 * leave this narrowed clip set on the Graphics.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteRenderer {
    
    // Four values per frame: width, height, source x, source y
    private static int[] frameData = new int[]{
        12, 8, 31, 34, 20, 14, 0, 23, 31, 23, 0, 0, 45, 34, 31, 0,
        57, 44, 76, 0, 15, 9, 78, 15, 21, 13, 106, 0, 27, 15, 78, 0,
        35, 21, 43, 0, 43, 26, 0, 0, 20, 13, 64, 39, 31, 21, 120, 30,
        42, 30, 120, 0, 56, 39, 64, 0, 64, 46, 0, 0, 13, 6, 103, 10,
        19, 10, 103, 0, 25, 13, 78, 0, 34, 16, 44, 0, 44, 20, 0, 0,
        7, 7, 59, 10, 10, 9, 49, 10, 14, 10, 49, 0, 21, 15, 28, 0, 28,
        20, 0, 0, 13, 12, 74, 14, 18, 14, 74, 0, 20, 16, 54, 0, 25, 20,
        29, 0, 29, 23, 0, 0, 26, 14, 0, 41, 39, 21, 26, 41, 51, 28, 65,
        34, 63, 34, 73, 0, 73, 41, 0, 0, 13, 9, 115, 17, 20, 13, 95, 17,
        29, 17, 95, 0, 41, 23, 54, 0, 54, 30, 0, 0, 16, 14, 80, 23, 22,
        18, 96, 25, 32, 25, 86, 0, 39, 33, 47, 0, 47, 39, 0, 0, 6, 5, 8,
        0, 8, 8, 14, 0, 11, 11, 22, 0, 16, 15, 33, 0, 23, 21, 49, 0,
        6, 5, 58, 25, 8, 8, 50, 22, 11, 11, 39, 19, 16, 15, 23, 15, 23, 21,
        0, 9, 6, 5, 80, 0, 8, 8, 86, 0, 11, 11, 94, 0, 16, 15,
        105, 0, 23, 21, 121, 0, 6, 5, 130, 25, 8, 8, 122, 22, 11, 11,
        111, 19, 16, 15, 95, 15, 23, 21, 72, 9, 6, 5, 144, 21, 8, 8,
        150, 21, 11, 11, 167, 15, 16, 15, 167, 0, 23, 21, 144, 0, 6, 7,
        69, 0, 8, 10, 45, 39, 11, 13, 45, 26, 15, 19, 0, 26, 23, 26,
        0, 0, 6, 7, 69, 7, 8, 10, 53, 39, 11, 13, 56, 26, 15, 19,
        15, 26, 23, 26, 23, 0, 6, 7, 69, 14, 8, 10, 61, 39, 11, 13,
        67, 26, 15, 19, 30, 26, 23, 26, 46, 0, 9, 13, 35, 65, 12, 15,
        44, 65, 15, 20, 149, 70, 19, 26, 134, 38, 22, 31, 153, 38, 9, 13,
        35, 80, 12, 15, 107, 78, 15, 20, 164, 70, 19, 26, 129, 64, 22, 32,
        107, 46, 11, 11, 0, 0, 17, 15, 11, 0, 27, 24, 0, 15, 35, 31,
        0, 65, 45, 38, 62, 46, 11, 11, 0, 0, 17, 15, 11, 0, 25, 24,
        28, 0, 35, 34, 53, 0, 46, 46, 88, 0, 11, 11, 0, 0, 17, 15,
        11, 0, 27, 24, 0, 39, 35, 31, 27, 34, 45, 38, 134, 0, 5, 1,
        5, 5, 8, 2, 31, 4, 11, 3, 31, 0, 13, 5, 18, 0, 18, 7,
        18, 0
    };
    
    public static final void drawSprite(Graphics g, int frameIndex, Image img, int x, int y) {
        // Frame n starts at frameData[4n]; an index past the end of the table throws
        // ArrayIndexOutOfBoundsException.
        int idx = frameIndex << 2;
        int frameW = frameData[idx++];
        int frameH = frameData[idx++];
        // Centers the frame on (x, y). Frame 0 is 12 by 8 at source (31, 34), so at (50, 40) the
        // clip is 12 by 8 at (44, 36). The sheet is then drawn at (13, 2), putting source pixel
        // (31, 34) at (44, 36).
        int drawX = x - (frameW >> 1);
        int drawY = y - (frameH >> 1);
        g.setClip(drawX, drawY, frameW, frameH);
        // Anchor 20 is TOP|LEFT, so the offsets place the sheet's top-left corner directly.
        g.drawImage(img, drawX - frameData[idx++], drawY - frameData[idx], 20);
    }
    
    public static final void drawSpriteClipped(Graphics g, int frameIndex, Image img, int x, int y) {
        int idx = frameIndex << 2;
        int frameW = frameData[idx++];
        int frameH = frameData[idx++];
        int drawX = x - (frameW >> 1);
        int drawY = y - (frameH >> 1);
        g.setClip(drawX, drawY, frameW, frameH);
        // Intersects the clip with the band from y 29 to 208, so a frame that crosses y 29 loses
        // its upper part.
        g.clipRect(0, 29, 176, 179);
        g.drawImage(img, drawX - frameData[idx++], drawY - frameData[idx], 20);
    }
}
