/*
 * Shows a dialog panel with an icon strip and a block of word-wrapped, styled text that scrolls
 * line by line. setText wraps the string in two passes, first counting the lines and then filling
 * the line and style arrays, and resets the scroll position. handleKeys moves scrollIndex through
 * scrollTo, refreshes the up and down badge bits and maps other key bits to action codes. paint
 * draws the icon strip, then drawLines renders the visible rows from scrollIndex. scrollTo and
 * canScrollDown read lines, so setText must run before keys reach a fully shown panel.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WrappedTextPanel extends DialogPanel {
    /**
     * When set, paint draws a fixed label over the icon in a gray level taken from wobble.
     */
    public boolean locked;
    private int width;
    private int height;
    private String[] lines;
    /**
     * Index of the first visible line; scrollTo keeps it between 0 and lines.length minus the
     * visible line count.
     */
    private int scrollIndex;
    private int leftX;
    private int topY;
    /**
     * Runs parallel to lines: 0 is plain, and 1 to 3 are set by the "&" markers.
     */
    private int[] lineStyles;
    private Font font;
    public Image icon;

    public WrappedTextPanel(final Image header, final Image footer, final Image badge, final Image buttons, final Image icon, final Font font) {
        super(header, footer, badge, buttons);
        this.setHeaderVisible(true, true);
        this.icon = icon;
        // The text box is 160 by 103 pixels at (8, 75); with 20-pixel rows it shows 103 / 20 = 5
        // lines.
        this.topY = 75;
        this.leftX = 8;
        this.width = 160;
        this.height = 103;
        this.font = font;
    }
    
    public final void handleKeys(final int keys) {
        super.handleKeys(keys);
        // Scrolling and actions respond only once the panel is fully shown.
        if (!this.isFullyShown()) {
            return;
        }
        if ((keys & 0x4) == 0x4) {
            this.scrollTo(this.scrollIndex - 1);
        }
        if ((keys & 0x8) == 0x8) {
            this.scrollTo(this.scrollIndex + 1);
        }
        // The badge bits are refreshed after scrolling so the arrows match the new position;
        // 0xFFFFFFFB and 0xFFFFFFF7 clear bits 0x4 and 0x8.
        if (this.canScrollUp()) {
            this.badgeFlags |= 0x4;
        }
        else {
            this.badgeFlags &= 0xFFFFFFFB;
        }
        if (this.canScrollDown()) {
            this.badgeFlags |= 0x8;
        }
        else {
            this.badgeFlags &= 0xFFFFFFF7;
        }
        // Only the first matching bit sets the action, checked in the order 0x10, 0x20, 0x1, 0x2.
        if ((keys & 0x10) == 0x10) {
            this.action = -2;
            return;
        }
        if ((keys & 0x20) == 0x20) {
            this.action = -3;
            return;
        }
        if ((keys & 0x1) == 0x1) {
            this.action = -4;
            return;
        }
        if ((keys & 0x2) == 0x2) {
            this.action = -5;
        }
    }
    
    public final void paint(final Graphics graphics) {
        super.paint(graphics);
        if (!this.isFullyShown()) {
            return;
        }
        // Clips to the strip above the text; anchors 20 and 17 are TOP|LEFT and TOP|HCENTER.
        graphics.setClip(9, 32, 157, 36);
        graphics.drawImage(this.icon, 9, 32, 20);
        if (this.locked) {
            graphics.setGrayScale(super.wobble);
            graphics.drawString("\u672a\u89e3\u5f00",88, 37, 17);
        }
        if (this.lines != null) {
            this.drawLines(graphics);
        }
    }
    
    public final void setText(final String s) {
        // The first pass only counts, so both arrays are sized exactly before the second pass
        // fills them. An empty string gives zero lines, and scrollTo(0) stays at 0.
        final int splitLines = this.splitLines(s, null, null, true);
        this.lines = new String[splitLines];
        this.lineStyles = new int[splitLines];
        this.splitLines(s, this.lines, this.lineStyles, false);
        this.scrollTo(0);
    }
    
    // Wraps the text into lines no wider than the panel; "&1".."&3" sets the line's style,
    // '$' forces a line break. With countOnly set, only the number of lines is returned.
    private int splitLines(final String s, final String[] outLines, final int[] outStyles, final boolean countOnly) {
        int start = 0;
        int count = 0;
        while (start < s.length()) {
            String line = "";
            int style = 0;
            int lineWidth = 0;
            int pos = start;
            int lineBreak = 0;
            // Each pass takes one word. The word ends after a space, at an "&" marker (two
            // characters dropped), or at '$', which is dropped and also ends the line.
            while (lineBreak == 0 && pos < s.length() && lineWidth < this.width) {
                int end = pos;
                int trim = 0;
                for (; end < s.length(); ++end) {
                    if (s.charAt(end) == ' ') {
                        ++end;
                        break;
                    }
                    if (s.charAt(end) == '&') {
                        ++end;
                        if (s.charAt(end) == '1') {
                            style = 1;
                        }
                        else if (s.charAt(end) == '2') {
                            style = 2;
                        }
                        else if (s.charAt(end) == '3') {
                            style = 3;
                        }
                        ++end;
                        trim = 2;
                        break;
                    }
                    if (s.charAt(end) == '$') {
                        trim = 1;
                        lineBreak = 1;
                        ++end;
                        break;
                    }
                }
                // trim strips marker characters from the word; a trailing space stays in it and
                // counts toward the width.
                final int wordEnd = end - trim;
                String word = "";
                if (wordEnd > pos) {
                    word = s.substring(pos, wordEnd);
                    lineWidth += this.font.stringWidth(word);
                }
                // A word that pushes the width to 160 or more is left for the next line, unless it
                // is the line's first word, so an overlong word gets a line of its own. Either way
                // lineWidth is now at least the width, which ends the inner loop.
                if (lineWidth < this.width) {
                    line += word;
                    pos = end;
                }
                else if (start == pos) {
                    line += word;
                    pos = end;
                }
            }
            start = pos;
            if (!countOnly) {
                outLines[count] = line;
                // A line keeps the style of the last marker read while building it; a line with no
                // marker is style 0.
                outStyles[count] = style;
            }
            ++count;
        }
        return count;
    }
    
    public final void scrollTo(int index) {
        int maxIndex;
        // Example: 12 lines with 5 visible gives maxIndex 7; fewer than 5 lines clamps maxIndex to
        // 0.
        if ((maxIndex = this.lines.length - this.getVisibleLineCount()) < 0) {
            maxIndex = 0;
        }
        if (index < 0) {
            index = 0;
        }
        if (index > maxIndex) {
            index = maxIndex;
        }
        this.scrollIndex = index;
    }
    
    private boolean canScrollUp() {
        return this.scrollIndex > 0;
    }
    
    private boolean canScrollDown() {
        final int maxIndex = this.lines.length - this.getVisibleLineCount();
        // When the text is shorter than the window, maxIndex is negative and this returns false.
        return this.scrollIndex < maxIndex;
    }
    
    private int getVisibleLineCount() {
        return this.height / 20;
    }
    
    public final void drawLines(final Graphics graphics) {
        graphics.setClip(this.leftX, this.topY, this.width, this.height);
        int scrollIndex = this.scrollIndex;
        int topY = this.topY;
        final int visibleLineCount = this.getVisibleLineCount();
        int count;
        // Drawing min(lines, 5) rows from scrollIndex stays inside the arrays, because scrollTo
        // caps scrollIndex at lines.length minus 5.
        if (this.lines.length < visibleLineCount) {
            count = this.lines.length;
        }
        else {
            count = visibleLineCount;
        }
        for (int i = 0; i < count; ++i) {
            if (this.lineStyles[scrollIndex] == 1) {
                graphics.setColor(120, 100, 70);
            }
            else if (this.lineStyles[scrollIndex] == 2) {
                graphics.setColor(70, 100, 120);
            }
            else if (this.lineStyles[scrollIndex] == 3) {
                graphics.setGrayScale(super.wobble);
            }
            else {
                graphics.setColor(0, 0, 0);
            }
            graphics.drawString(this.lines[scrollIndex],this.leftX, topY, 20);
            // The 20-pixel row step matches the divisor in getVisibleLineCount.
            topY += 20;
            ++scrollIndex;
        }
    }
}
