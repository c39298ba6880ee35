/*
 * Drives the career through the running MIDlet with key presses. A task is set in group 1 and the
 * first lake is ridden with a jump that meets two tasks, then the test checks the grade, the
 * unlock text, the spending of the bonus point and the saved career record. A second test sets 26
 * tasks first, so the same ride reaches the top grade and the closing text. Each test gets a fresh
 * Phone and the menu screen's own store.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

public class CareerTest {
    @Rule
    public final Phone phone = new Phone();
    private CareerStore store;

    @Before
    public void readStore() throws Exception {
        // This is the same CareerStore the screens use, so flags set here are what the menus show.
        store = phone.store();
    }

    /** Rides the first lake with the first rider: a front flip off the wake and a second trick meet tasks 8 and 10. */
    private void rideTheFirstLake() throws Exception {
        // Screen 3 is the task list, and the jump with keys 2 and 3 is the one that meets tasks 8
        // and 10. Aborting leads to the score board, and accepting it leads to screen 16.
        phone.select(Phone.ACCEPT, 3);
        phone.play();
        phone.jump('2', '3');
        phone.abort();
        phone.select(Phone.ACCEPT, 16);
    }

    @Test
    public void solvedTasksAreStoredAndUnlockTheNextLakeOnceTheBonusPointsAreSpent() throws Exception {
        store.setFlags(0, 1, new int[] {20});
        phone.open(0, 1);
        phone.select(Phone.ACCEPT, 2);
        // The second lake isn't open yet, so accepting leaves the menu on screen 2.
        phone.press(phone.key(Canvas.RIGHT));
        phone.waitFor("the second lake", () -> phone.text().startsWith("德尔塔"));
        assertTrue(phone.text().contains("1脱离 3目标完成"));
        phone.press(Phone.ACCEPT);
        Phone.frames(3);
        assertEquals(2, phone.screenId());
        phone.press(phone.key(Canvas.LEFT));
        phone.waitFor("the first lake", () -> phone.text().startsWith("塔斯湖"));

        rideTheFirstLake();
        int[] tasks = {8, 10, 1, 6, 5, 7};
        for (int i = 0; i < tasks.length; i++) {
            assertEquals("task " + tasks[i], tasks[i] == 8 || tasks[i] == 10, store.hasFlag(0, 0, tasks[i]));
        }
        // The set task plus tasks 8 and 10 make three, which is exactly the first grade threshold.
        assertEquals(1, store.gradeFor(0));
        assertTrue(phone.text().contains("解锁下一关卡！"));

        // Screen 17 is the bonus panel, and ACCEPT is refused while a point is still unspent.
        phone.select(Phone.ACCEPT, 17);
        phone.press(Phone.ACCEPT);
        Phone.frames(3);
        assertEquals("accepted with a point left", 17, phone.screenId());
        // RIGHT raises rating 0 from its base of 5 to 6, which uses up the point.
        phone.press(phone.key(Canvas.RIGHT));
        phone.waitFor("the point to be spent", () -> store.getProgress(0, 0) == 6);
        phone.select(Phone.ACCEPT, 2);
        assertTrue(phone.text().startsWith("德尔塔"));
        assertFalse(((WrappedTextPanel) phone.panel()).locked);
        // Record 1 is rider 0's career record. Byte 0 holds rating 0, and the group 0 and group 1
        // flag words are little-endian ints at offsets 6 and 10.
        byte[] career = Phone.record("ShaunCareer", 1);
        assertEquals(6, career[0]);
        assertEquals((1 << 8) | (1 << 10), Phone.littleEndian(career, 6));
        assertEquals(1 << 20, Phone.littleEndian(career, 10));
    }

    @Test
    public void unlockingTheLastLakeShowsTheCongratulation() throws Exception {
        // Tasks 0 to 25 in group 1, plus tasks 8 and 10 from the ride, make 28 tasks, which
        // reaches the last threshold and grade 5.
        int[] done = new int[26];
        for (int i = 0; i < done.length; i++) {
            done[i] = i;
        }
        store.setFlags(0, 1, done);
        phone.open(0, 1);
        phone.select(Phone.ACCEPT, 2);
        rideTheFirstLake();
        assertEquals(5, store.gradeFor(0));
        assertTrue(phone.text().contains("解锁所有关卡！"));
        // Screen 18 shows the closing text, and ACCEPT goes back to the lake list.
        phone.select(Phone.ACCEPT, 18);
        assertTrue(phone.text().startsWith("祝贺你！"));
        phone.select(Phone.ACCEPT, 2);
    }
}
