/*
 * Builds a WrappedTextPanel with only a font, then reads its private fields through Phone.get. The
 * tests check line breaking, per-line styles, and scrolling with its arrow flags. The Phone is a
 * class rule, so one instance serves all three tests.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Font;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;

/** The text panel with the menus' font. */
public class WrappedTextPanelTest {
    /**
     * These are the key bits passed to handleKeys and also the arrow bits read back from
     * badgeFlags.
     */
    private static final int UP = 4, DOWN = 8;
    @ClassRule
    public static final Phone phone = new Phone();
    private WrappedTextPanel panel;

    @Before
    public void show() {
        panel = new WrappedTextPanel(null, null, null, null, null, Font.getFont(64, 0, 16));
        for (int i = 0; i < 10; i++) {
            panel.update();
        }
    }

    private String[] lines() throws Exception {
        return (String[]) Phone.get(panel, "lines");
    }

    @Test
    public void dollarsBreakLinesAndMarksStyleThem() throws Exception {
        // '$' ends a line and a mark of '&' plus a digit styles its whole line. "three &3four"
        // becomes one line with style 3, and "five" has no mark, so it gets style 0.
        panel.setText("&1one$&2two$three &3four$five");
        assertArrayEquals(new String[] {"one", "two", "three four", "five"}, lines());
        assertArrayEquals(new int[] {1, 2, 3, 0}, (int[]) Phone.get(panel, "lineStyles"));
    }

    @Test
    public void aWordWiderThanThePanelTakesALineOfItsOwn() throws Exception {
        String wide = "WWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWW";
        panel.setText("short " + wide + " end");
        // The wide word keeps its trailing space and stands alone between "short " and "end".
        assertArrayEquals(new String[] {"short ", wide + " ", "end"}, lines());
    }

    @Test
    public void scrollingStopsAtBothEndsAndTheArrowsFollow() throws Exception {
        panel.setText("1$2$3$4$5$6$7$8");
        for (int i = 0; i < 5; i++) {
            panel.handleKeys(DOWN);
        }
        // With eight lines the scroll index tops out at 3, so the extra DOWN presses change
        // nothing.
        assertEquals(3, Phone.get(panel, "scrollIndex"));
        assertEquals(UP, panel.badgeFlags & (UP | DOWN));
        for (int i = 0; i < 5; i++) {
            panel.handleKeys(UP);
        }
        assertEquals(0, Phone.get(panel, "scrollIndex"));
        // At the top only the DOWN arrow remains, just as only UP remained at the bottom.
        assertEquals(DOWN, panel.badgeFlags & (UP | DOWN));
    }
}
