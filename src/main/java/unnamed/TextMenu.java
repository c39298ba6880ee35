/*
 * Draws a vertical text list inside a DialogPanel and moves a highlighted selection with key bits.
 * The list can be split into two side-by-side columns. Input and drawing both wait until the panel
 * is fully shown. setItems or setItemsWithColumns must be called before paint draws any rows, and
 * a key press with no items set would read a null array.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextMenu extends DialogPanel {

    private String[] items;
    public Image cursorImage;
    private int listTop;
    private int listLeft;
    private int listWidth;
    private int listHeight;
    public int selectedItem;
    public boolean twoColumns;

    public TextMenu(Image header, Image footer, Image badge, Image buttons, Image cursor) {
        super(header, footer, badge, buttons);
        setHeaderVisible(true, true);
        this.cursorImage = cursor;
        this.listTop = 75;
        this.listLeft = 8;
        this.listWidth = 160;
        this.listHeight = 103;
    }


    /**
     * Bit 4 moves the selection up and bit 8 moves it down, clamped to 0 and items.length - 1. Bit
     * 16 sets action to -2, and bit 32 sets -3 only when bit 16 is clear.
     */
    public final void handleKeys(int keys) {
        super.handleKeys(keys);
        if (!isFullyShown()) return;
        if ((keys & 4) == 4 && selectedItem > 0) selectedItem--;
        if ((keys & 8) == 8 && selectedItem < items.length - 1) selectedItem++;
        if ((keys & 16) == 16) action = -2;
        else if ((keys & 32) == 32) action = -3;
    }

    /**
     * Replacing the list always resets the selection to the first row and drops back to a single
     * column.
     */
    public final void setItems(String[] items) {
        this.items = items;
        selectedItem = 0;
        twoColumns = false;
    }

    public final void setItemsWithColumns(String[] items, boolean twoColumn) {
        setItems(items);
        twoColumns = twoColumn;
    }

    public final void paint(Graphics g) {
        super.paint(g);
        if (!isFullyShown()) return;
        // The cursor image is clipped to a fixed strip above the list area that starts at y 75.
        g.setClip(9, 32, 157, 36);
        g.drawImage(cursorImage, 9, 32, 20);
        if (items != null) paintItems(g);
    }

    /**
     * Rows are 17 pixels apart and the selected row is drawn in the panel's wobble gray level.
     * With 5 items, items.length >> 1 is 2, so rows 0 and 1 go at x 8 and y 75 and 92. Rows 2 to 4
     * restart at y 75 and go at x 88, which is listLeft plus half of listWidth, so an odd count
     * puts the extra row in the right column.
     */
    public final void paintItems(Graphics g) {
        g.setClip(listLeft, listTop, listWidth, listHeight);
        int y = listTop;
        for (int i = 0; i < items.length; i++) {
            if (i == selectedItem) {
                g.setGrayScale(super.wobble);
            } else {
                g.setColor(0, 0, 0);
            }
            // second half of the list starts again at the top, in the right column
            if (twoColumns && i == items.length >> 1) {
                y = listTop;
            }
            if (!twoColumns || i < items.length >> 1) {
                g.drawString(items[i], listLeft, y, 20);
            } else {
                g.drawString(items[i], listLeft + (listWidth >> 1), y, 20);
            }
            y += 17;
        }
    }
}
