/*
 * Walks the main menu's text screens with key presses: the how-to-play topics and their scrolling
 * text, the options with a reset of one rider or of all riders and the about screen, and the exit
 * question. The helpers move a TextMenu cursor and step through the screens by their ids, checking
 * both the store and the saved career records.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Rule;
import org.junit.Test;

public class MenuTest {
    @Rule
    public final Phone phone = new Phone();

    /** Moves a text menu's cursor down to the item. */
    private void down(int item) throws Exception {
        TextMenu menu = (TextMenu) phone.panel();
        // Each press waits until the cursor has passed the item it left, so one key press moves
        // exactly one item.
        while (menu.selectedItem < item) {
            int at = menu.selectedItem;
            phone.press(phone.key(Canvas.DOWN));
            phone.waitFor("item " + (at + 1), () -> menu.selectedItem > at);
        }
    }

    @Test
    public void howToPlayOpensATopicsScrollingTextAndGoesBack() throws Exception {
        phone.open(3, 10);
        down(3);
        phone.select(Phone.ACCEPT, 11);
        assertTrue(phone.text(), phone.text().startsWith("手动| |手动拉绳|"));
        // The text panel's scrollIndex goes from 0 to 1 after a single DOWN press.
        Object text = Phone.get(phone.menu(), "dialogScreen");
        phone.press(phone.key(Canvas.DOWN));
        phone.waitFor("the text to scroll", () -> (Integer) Phone.get(text, "scrollIndex") == 1);
        phone.select(Phone.BACK, 10);
        phone.select(Phone.BACK, 0);
    }

    @Test
    public void optionsResetOneRiderOrAllAfterConfirmingAndShowTheAbout() throws Exception {
        CareerStore store = phone.store();
        // Every rider gets task 8 and a rating of 9, so a reset shows up as their loss.
        for (int rider = 0; rider < 7; rider++) {
            store.setFlags(rider, 0, new int[] {8});
            store.updateProgress(rider, 0, 9);
        }
        phone.open(5, 6);
        reset(1, 0);
        assertTrue("kept after no", store.hasFlag(1, 0, 8));

        reset(1, 1);
        assertFalse(store.hasFlag(1, 0, 8));
        // Rider 1 gets its base ratings back, and its record (id 2) is rewritten too: six rating
        // bytes, then a group 0 flag word of 0.
        assertArrayEquals(new int[] {5, 3, 5, 4, 4, 5}, store.getProgressRow(1));
        assertArrayEquals(new byte[] {5, 3, 5, 4, 4, 5, 0, 0, 0, 0}, head(Phone.record("ShaunCareer", 2)));
        // Only the chosen rider is reset.
        assertTrue("another rider", store.hasFlag(2, 0, 8));

        // Choice 7 resets every rider's flags in memory and in each rider's record.
        reset(7, 1);
        for (int rider = 0; rider < 7; rider++) {
            assertEquals("rider " + rider, 0, store.countFlags(rider));
            assertEquals("rider " + rider, 0, Phone.littleEndian(Phone.record("ShaunCareer", rider + 1), 6));
        }

        down(1);
        phone.select(Phone.ACCEPT, 7);
        assertTrue(phone.text(), phone.text().contains("V1.0"));
        phone.select(Phone.BACK, 6);
    }

    /** From the options, picks whom to reset and answers the question: 0 no, 1 yes. */
    private void reset(int choice, int answer) throws Exception {
        phone.select(Phone.ACCEPT, 12);
        down(choice);
        phone.select(Phone.ACCEPT, 13);
        down(answer);
        phone.select(Phone.ACCEPT, 6);
    }

    /**
     * These are the six rating bytes plus group 0's four-byte flag word.
     */
    private static byte[] head(byte[] record) {
        byte[] head = new byte[10];
        System.arraycopy(record, 0, head, 0, head.length);
        return head;
    }

    @Test
    public void exitAsksFirstThenEndsTheMIDlet() throws Exception {
        phone.open(6, 9);
        // Item 0 of the exit question goes back to the wheel, while item 1 ends the MIDlet.
        phone.select(Phone.ACCEPT, 0);
        phone.open(6, 9);
        down(1);
        phone.press(Phone.ACCEPT);
        phone.waitFor("the MIDlet to end", () -> (Boolean) Phone.get(phone.midlet, "exited"));
    }
}
