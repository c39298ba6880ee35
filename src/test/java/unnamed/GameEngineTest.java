package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/** An engine ticked by hand on the course of a ride that stands in its pause menu. */
public class GameEngineTest {
    @ClassRule
    public static final Phone phone = new Phone();
    private GameEngine engine;

    @BeforeClass
    public static void start() throws Exception {
        phone.ride(1, 0);
        phone.press(Phone.ACCEPT);
        phone.waitFor("the pause menu", () -> (Integer) Phone.get(phone.game(), "state") == 2);
    }

    /** Starts a level with the given jump bonus and landing difficulty. */
    private void level(int jump, int difficulty) throws Exception {
        engine = new GameEngine(176, 208, 29, null, phone.game());
        engine.startLevel(new int[] {jump, 0, 0, 3, 3, difficulty});
    }

    /** Presses a trick key for one tick, then ticks until the trick is credited. */
    private String trick(int key) {
        String before = engine.messageBody;
        engine.update(0, key, 0);
        for (int i = 0; i < 10 && engine.messageBody == before; i++) {
            engine.update(0, 0, 0);
        }
        return engine.messageBody;
    }

    @Test
    public void theMultiplierGrowsWithEachPieceOfAKind() throws Exception {
        level(9, 9);
        engine.startPiece(18, true);
        String[] shown = new String[5];
        for (int i = 0; i < shown.length; i++) {
            shown[i] = trick(3);
        }
        assertArrayEquals(new String[] {"1.0x 100", "1.7x 200", "2.2x 300", "2.5x 400", "3.0x 500"}, shown);
        while (engine.energy > 0) {
            engine.update(0, 0, 0);
        }
        assertEquals(1500, engine.score);
    }

    @Test
    public void energyRunningOutSettlesTheCombo() throws Exception {
        level(9, 9);
        engine.startPiece(18, true);
        assertEquals("1.0x 100", trick(3));
        assertEquals("2.0x 350", trick(2));
        while (engine.energy > 2) {
            engine.update(0, 0, 0);
            assertEquals(0, engine.score);
        }
        engine.update(0, 0, 0);
        assertEquals(700, engine.score);
        assertEquals("总连击分数", engine.pollMessage());
        assertEquals("700", engine.messageBody);
        assertEquals(2, engine.maxCombo);
    }

    /** Hops off a rail, does a trick after the given ticks, ends it in the air and tells whether the landing crashed. */
    private boolean landsLocked(int wait) throws Exception {
        level(0, 0);
        engine.startPiece(16, false);
        for (int i = 0; i < wait; i++) {
            engine.update(0, 0, 0);
        }
        assertEquals("1.0x 100", trick(3));
        assertTrue("landed inside the trick", engine.height > 0);
        while (engine.height > 0) {
            engine.update(0, 0, 0);
        }
        return engine.isLocked();
    }

    /** Ticks long enough for any combo to settle. */
    private void ride() {
        for (int i = 0; i < 60; i++) {
            engine.update(0, 0, 0);
        }
    }

    @Test
    public void aLandingTooSoonAfterATrickCrashesAndLosesTheCombo() throws Exception {
        assertFalse(landsLocked(0));
        ride();
        assertEquals(100, engine.score);

        assertTrue(landsLocked(3));
        int position = engine.position;
        while (engine.isLocked()) {
            engine.update(1, 0, 0);
            assertEquals("steered while down", position, engine.position);
        }
        engine.update(1, 0, 0);
        assertTrue(engine.position < position);
        ride();
        assertEquals(0, engine.score);
    }
}
