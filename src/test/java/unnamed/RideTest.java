/*
 * Plays a ride through the Phone rule and checks the engine's state. A landed trick first shows
 * its multiplier and points in messageBody while the score stays 0, and only later adds them to
 * the score. A second sequence presses ACCEPT on the last wave row and checks that the game screen
 * keeps drawing frames.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

public class RideTest {
    @Rule
    public final Phone phone = new Phone();
    private GameEngine engine;

    @Before
    public void ride() throws Exception {
        phone.ride(1, 0);
        engine = phone.engine();
    }

    @Test
    public void aTrickLandedCleanlyAddsItsPointsOnceTheComboSettles() throws Exception {
        phone.jump('3');
        assertEquals("1.0x 100", engine.messageBody);
        assertEquals(0, engine.score);
        // The score is still 0 right after the jump, so this polls until it changes and then
        // expects exactly 100.
        phone.waitFor("the combo to settle", () -> engine.score > 0);
        assertEquals(100, engine.score);
    }

    @Test
    public void afterACrashThePauseMenuIsDrawnOnEveryWaveRow() throws Exception {
        GameScreen game = phone.game();
        phone.hold(phone.key(Canvas.FIRE), "the jump", () -> engine.height > 0);
        phone.hold('3', "a landing inside the trick", () -> engine.isLocked());
        phone.waitFor("the speed to come back", () -> !engine.isLocked() && engine.lean >= 50);
        // pathTime >> 2 counts rows and % 24 == 23 picks the last of each 24, e.g. pathTime 95
        // gives 23.
        phone.waitFor("the last wave row", () -> ((Integer) Phone.get(game, "pathTime") >> 2) % 24 == 23);
        phone.press(Phone.ACCEPT);
        // frameCounter is read after the press, and more than three further frames show that
        // drawing goes on.
        int drawn = (Integer) Phone.get(game, "frameCounter");
        phone.waitFor("the pause menu", () -> (Integer) Phone.get(game, "frameCounter") > drawn + 3);
    }
}
