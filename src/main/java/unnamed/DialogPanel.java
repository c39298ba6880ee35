/*
 * Draws a full-screen dialog on a 176 by 208 display. A header image with a centered title slides
 * down from above, and a grey panel slides up from below, both driven by slideProgress. Each
 * update call raises the slide by 10, up to 100, and steps a tick counter. That counter also
 * cycles wobble through an eight-entry table and makes the badge marks blink. Once the dialog is
 * fully shown, the two soft-key labels are drawn in the bottom corners if enabled.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DialogPanel {
    
    public Image headerImage;
    public Image footerImage;
    public Image badgeImage;
    public Image buttonImage;
    public int slideProgress;
    private String title = "标题";
    public int badgeFlags;
    private boolean showHeader;
    private boolean showPanel;
    private boolean showBackLabel;
    private boolean showOkLabel;
    public int action;
    /**
     * Read with tick & 7, so wobble repeats every 8 updates: 0, 64, 128, 192, 255 and back down.
     */
    private int[] wobbleTable = new int[]{0, 64, 128, 192, 255, 192, 128, 64};
    private int tick;
    public int wobble;
    
    public DialogPanel(Image header, Image footer, Image badge, Image buttons) {
        headerImage = header;
        footerImage = footer;
        badgeImage = badge;
        buttonImage = buttons;
        // -1 means no action.
        action = -1;
    }
    
    public final void setHeaderVisible(boolean header, boolean panel) {
        showHeader = header;
        showPanel = panel;
    }
    
    public void paint(Graphics g) {
        paintPanel(g);
    }
    
    /**
     * The keys are ignored here: this only clears the last action.
     */
    public void handleKeys(int keys) {
        action = -1;
    }
    
    public final void setTitle(String text) {
        title = text;
        resetSlide();
    }
    
    public final void resetSlide() {
        slideProgress = 0;
    }
    
    public final boolean isFullyShown() {
        return slideProgress == 100;
    }
    
    public final void setButtonLabels(boolean showBack, boolean showOk) {
        showBackLabel = showBack;
        showOkLabel = showOk;
    }
    
    /**
     * Ten calls take slideProgress from 0 to 100. Because it moves in steps of 10 it lands exactly
     * on 100, which the equality test in isFullyShown needs.
     */
    public final void update() {
        if (slideProgress < 100) {
            slideProgress += 10;
        }
        wobble = wobbleTable[tick & 7];
        tick++;
    }
    
    private void paintPanel(Graphics g) {
        // Resets the clip first so that an earlier, narrower clip does not cut off the background.
        g.setClip(0, 0, 176, 208);
        g.setColor(0, 80, 120);
        g.fillRect(0, 0, 176, 208);
        int inv = 100 - slideProgress;
        if (showHeader) {
            // The header moves from minus its height up to 0; a 40-pixel header at slideProgress
            // 50 is drawn at y = -20.
            int y = -headerImage.getHeight() * inv / 100;
            g.drawImage(headerImage, 0, y, 20);
            g.setColor(0, 0, 0);
            g.drawString(title, 88, y + 6, 17);
        }
        if (showPanel) {
            // The panel top moves from 234, below the screen, at slideProgress 0 to 26 at 100; at
            // 50 it is 130.
            int panelY = 208 * inv / 100 + 26;
            g.setColor(215, 215, 215);
            g.fillRect(4, panelY, 168, 168);
            g.setColor(0, 0, 0);
            g.drawRect(4, panelY, 167, 167);
            g.setColor(251, 94, 33);
            g.fillRect(8, panelY + 5, 159, 38);
            g.setColor(139, 139, 139);
            g.drawLine(170, panelY + 2, 170, panelY + 168 - 5);
            g.drawImage(footerImage, 4, panelY + 168, 36);
            // (tick & 3) > 1 is true on two of every four ticks, so the marks blink. Each flag bit
            // shows its own 6 by 6 window of badgeImage.
            if (isFullyShown() && (tick & 3) > 1 && badgeImage != null) {
                g.setColor(255, 255, 255);
                if ((badgeFlags & 4) == 4) {
                    g.setClip(139, 186, 6, 6);
                    g.drawImage(badgeImage, 139, 186, 20);
                }
                if ((badgeFlags & 8) == 8) {
                    g.setClip(145, 186, 6, 6);
                    g.drawImage(badgeImage, 139, 186, 20);
                }
                if ((badgeFlags & 1) == 1) {
                    g.setClip(154, 186, 6, 6);
                    g.drawImage(badgeImage, 142, 186, 20);
                }
                if ((badgeFlags & 2) == 2) {
                    g.setClip(161, 186, 6, 6);
                    g.drawImage(badgeImage, 143, 186, 20);
                }
            }
        }
        if (isFullyShown() && buttonImage != null) {
            int btnW = buttonImage.getWidth();
            int btnH = buttonImage.getHeight();
            g.setColor(0xffffff);
            // Widens the clip again, since the badge marks narrowed it.
            g.setClip(0, 0, 176, 208);
            if (showOkLabel) {
                // Anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT, which pins the labels to the
                // two lower corners.
                g.drawString("确定", 0, 208, 36);
            }
            if (showBackLabel) {
                g.drawString("返回", 176, 208, 40);
            }
        }
    }
}
