/*
 * Tests CareerStore directly against the emulator's record stores: the grade reached for a number
 * of solved tasks, the refusal of a rating below the rider's base, and round trips of career and
 * high-score records, including stores that are missing or hold records of the wrong size. The
 * class rule starts the MIDlet once for all the tests, so the record stores carry over from one
 * test to the next. Each test therefore builds fresh CareerStore objects and deletes or fills the
 * stores itself wherever it depends on their contents.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.ClassRule;
import org.junit.Test;

public class CareerStoreTest {
    @ClassRule
    public static final Phone phone = new Phone();

    /**
     * Each call gives a new in-memory store over the same record stores, so a second call reads
     * back only what the first one saved.
     */
    private static CareerStore store() throws Exception {
        return new CareerStore(MenuScreen.levelCount, 7, phone.menu());
    }

    @Test
    public void gradesRiseAtThreeEightFourteenTwentyOneAndTwentyEightTasks() throws Exception {
        CareerStore store = store();
        int[] thresholds = {3, 8, 14, 21, 28};
        // The expected grade is the number of thresholds the count has reached: for example, 8
        // meets 3 and 8 and gives 2, while 2 meets none and gives 0.
        for (int count = 0; count <= 28; count++) {
            int grade = 0;
            while (grade < thresholds.length && count >= thresholds[grade]) {
                grade++;
            }
            assertEquals(count + " tasks", grade, store.gradeFor(0));
            // The task for this count is set after the check, so each check sees only the tasks
            // from earlier passes. Tasks 0 to 19 go in group 0, and from 20 on they go in group 1
            // at count % 20; for example, 23 goes to group 1, index 3.
            store.setFlags(0, count / 20, new int[] {count % 20});
        }
    }

    @Test
    public void aRatingBelowTheRidersBaseIsRefused() throws Exception {
        CareerStore store = store();
        store.resetRider(1, false);
        // After the reset, rating 1 of rider 1 has a base of 3, so 2 is refused and the rating
        // stays at 3.
        assertFalse(store.updateProgress(1, 1, 2));
        assertEquals(3, store.getProgress(1, 1));
        assertTrue(store.updateProgress(1, 1, 3));
        assertTrue(store.updateProgress(1, 1, 9));
        assertEquals(9, store.getProgress(1, 1));
    }

    @Test
    public void recordsRoundTripAndMissingStoresAreCreated() throws Exception {
        // Both stores are deleted first, so the loads below must create them: one career record
        // for each of the seven riders and one score record.
        RecordStore.deleteRecordStore("ShaunCareer");
        RecordStore.deleteRecordStore("ShaunHighScores");
        CareerStore saved = store();
        for (int rider = 0; rider < 7; rider++) {
            saved.resetRider(rider, false);
            saved.loadCareer(rider);
        }
        saved.loadHighScores();
        assertEquals(7, RecordStore.openRecordStore("ShaunCareer", false).getNumRecords());
        assertEquals(1, RecordStore.openRecordStore("ShaunHighScores", false).getNumRecords());

        // 31 sits in the highest bit of a group's 32-bit flag word.
        saved.setFlags(2, 4, new int[] {4, 31});
        saved.updateProgress(2, 0, 9);
        saved.saveCareer(2);
        saved.setStat(4, 2, 1234, 6);
        saved.saveHighScores();

        CareerStore loaded = store();
        for (int rider = 0; rider < 7; rider++) {
            loaded.loadCareer(rider);
        }
        loaded.loadHighScores();
        // Rating 0 holds the 9 set above, and the others are rider 2's values after the reset.
        assertArrayEquals(new int[] {9, 5, 5, 5, 3, 5}, loaded.getProgressRow(2));
        assertTrue(loaded.hasFlag(2, 4, 4));
        assertTrue(loaded.hasFlag(2, 4, 31));
        assertEquals(2, loaded.countFlags(2));
        assertEquals(1234, loaded.getStat(4, 2));
        assertEquals(6, loaded.getStatExtra(4, 2));
    }

    @Test
    public void careerAndScoresAreSavedToTheirOwnRecordsWhenMissingOrOfAnotherSize() throws Exception {
        // Rider 0's career record and the score record exist but hold only 6 bytes, while rider
        // 3's record (id 4) doesn't exist at all. The saves must handle both cases.
        RecordStore.deleteRecordStore("ShaunCareer");
        RecordStore records = RecordStore.openRecordStore("ShaunCareer", true);
        records.addRecord(new byte[6], 0, 6);
        records.closeRecordStore();
        RecordStore.deleteRecordStore("ShaunHighScores");
        records = RecordStore.openRecordStore("ShaunHighScores", true);
        records.addRecord(new byte[6], 0, 6);
        records.closeRecordStore();
        CareerStore saved = store();
        saved.setStat(1, 0, 4321, 2);
        saved.saveHighScores();
        saved.setFlags(0, 0, new int[] {3});
        saved.saveCareer(0);
        saved.setFlags(3, 1, new int[] {7});
        saved.saveCareer(3);

        CareerStore loaded = store();
        loaded.loadCareer(0);
        loaded.loadCareer(3);
        loaded.loadHighScores();
        assertEquals(4321, loaded.getStat(1, 0));
        assertTrue(loaded.hasFlag(0, 0, 3));
        assertTrue(loaded.hasFlag(3, 1, 7));
        assertEquals(1, loaded.countFlags(3));
    }
}
