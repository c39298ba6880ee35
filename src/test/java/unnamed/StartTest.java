/*
 * Checks the start flow. After the intro and loading, the main wheel menu shows at index 0. DOWN
 * turns it to index 1, and accepting that item sets the menu's mode to 1 and shows the rider
 * screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;

import org.junit.Rule;
import org.junit.Test;

public class StartTest {
    @Rule
    public final Phone phone = new Phone();

    @Test
    public void introAndLoadingLeadToTheWheelWhoseSecondItemOpensQuickStartsRiderChoice() throws Exception {
        assertSame(Phone.get(phone.menu(), "mainMenuScreen"), phone.panel());
        WheelMenu wheel = (WheelMenu) phone.panel();
        assertEquals(0, wheel.getCurrentIndex());
        phone.press(phone.key(Canvas.DOWN));
        // The wheel turns over several frames, so the index is polled instead of being checked at
        // once.
        phone.waitFor("the wheel to turn", () -> wheel.getCurrentIndex() == 1);
        phone.select(Phone.ACCEPT, 1);
        assertEquals(1, Phone.get(phone.menu(), "mode"));
        assertSame(Phone.get(phone.menu(), "riderScreen"), phone.panel());
    }
}
