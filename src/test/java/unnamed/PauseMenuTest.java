package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Rule;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class PauseMenuTest {
    @Rule
    public final Phone phone = new Phone();
    private GameScreen game;
    private GameEngine engine;

    private int state() throws Exception {
        // The state is 0 while riding and 2 while the pause menu is shown.
        return (Integer) Phone.get(game, "state");
    }

    private void ride(int item) throws Exception {
        phone.ride(item, 0);
        game = phone.game();
        engine = phone.engine();
    }

    @Test
    public void continueViewTasksRestartAndAbort() throws Exception {
        ride(1);
        phone.jump('3');
        // A single trick on key 3 scores 100 once its combo has settled.
        phone.waitFor("the combo to settle", () -> engine.score == 100);
        phone.pause(1);
        phone.waitFor("the ride to go on", () -> state() == 0);
        int time = (Integer) Phone.get(game, "timeLeft");
        // Going on with the ride is proven by the timer counting down again.
        phone.waitFor("the timer to run", () -> (Integer) Phone.get(game, "timeLeft") < time);

        phone.pause(2);
        // The aims are shown by swapping messageLines to another shared array, and ACCEPT swaps it
        // back.
        phone.waitFor("the quick start's aims", () -> Phone.get(game, "messageLines") == GameStrings.levelMenuItems);
        phone.press(Phone.ACCEPT);
        phone.waitFor("the pause menu", () -> Phone.get(game, "messageLines") == GameStrings.pauseMenuItems);

        phone.moveTo(4);
        phone.press(Phone.ACCEPT);
        // After a restart the ride loads again up to stage 9, with the score at 0 and the timer
        // refilled.
        phone.waitFor("the restarted ride", () -> (Integer) Phone.get(game, "stage") == 9 && state() == 0);
        assertEquals(0, engine.score);
        assertTrue((Integer) Phone.get(game, "timeLeft") > 1250);

        phone.abort();
        assertTrue(phone.text(), phone.text().startsWith("得分:|0|"));
    }

    @Test
    public void viewTasksMarksTheMetOnes() throws Exception {
        ride(0);
        phone.jump('2', '3');
        phone.waitFor("the combo to settle", () -> engine.score > 0);
        phone.pause(2);
        phone.waitFor("the tasks", () -> Phone.get(game, "messageLines") != GameStrings.pauseMenuItems);
        // The lines ending in " *" are the two tasks the jump met.
        assertArrayEquals(new String[] {"n10_任务目标", "d11_前空翻越过一道水痕 *", "d12_完成一个双组合动作 *",
            "d13_收集气球", "d14_初级得分 5000", "d15_高级得分 7500", "d16_超级得分 10000"},
            (String[]) Phone.get(game, "messageLines"));
    }

    @Test
    public void hidingTheAppDuringARideOpensThePauseMenuOnReturn() throws Exception {
        ride(1);
        MIDletAccess access = MIDletBridge.getMIDletAccess(phone.midlet);
        Display display = Display.getDisplay(phone.midlet);
        // Pausing the app and showing another Displayable hides the ride, the way an incoming call
        // would.
        access.pauseApp();
        display.setCurrent(new Form("call"));
        phone.waitFor("the ride to be hidden", () -> phone.current() != game);
        display.setCurrent(game);
        access.startApp();
        phone.waitFor("the ride to be shown", () -> phone.current() == game);
        // On return the game comes back in state 2, the pause menu.
        assertEquals(2, state());
        int drawn = (Integer) Phone.get(game, "frameCounter");
        // The test waits for a few more drawn frames before pressing ACCEPT, so the menu is taking
        // keys.
        phone.waitFor("the pause menu", () -> (Integer) Phone.get(game, "frameCounter") > drawn + 3);
        phone.press(Phone.ACCEPT);
        phone.waitFor("the ride to go on", () -> state() == 0);
    }
}
