/*
 * Clears the emulator's saved data, runs with file-backed record stores, rides with rider 1 and
 * aborts, then starts the MIDlet again and checks that the task flags and high score came back
 * from the files.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class PersistenceTest {

    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    @Test
    public void careerTasksAndScoresAreThereAfterARestart() throws Exception {
        // This removes the emulator's files from earlier runs, so only this ride's data can be
        // read back.
        delete(new File(System.getProperty("user.home"), ".microemulator"));
        Phone phone = new Phone("--rms", "file");
        phone.start();
        phone.ride(0, 1);
        phone.jump('2', '3');
        phone.abort();
        phone.stop();

        phone.start();
        try {
            // The jump met two tasks for rider 1, including task 8 in group 0.
            assertEquals(2, phone.store().countFlags(1));
            assertTrue(phone.store().hasFlag(1, 0, 8));
            phone.open(4, 14);
            // Wheel item 4 opens the high scores, where this ride's 700 points appear.
            assertTrue(phone.text(), phone.text().startsWith("塔斯湖| |最高分:|700|(露丝 )|"));
        } finally {
            phone.stop();
        }
    }
}
