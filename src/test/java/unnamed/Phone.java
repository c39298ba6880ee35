package unnamed;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.junit.rules.ExternalResource;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.lanredex.wakeboarding.GameMIDlet;

/**
 * The real GameMIDlet in MicroEmulator's headless mode, with in-memory record stores unless the
 * options say otherwise; keys go in through the display as the host sends them. As a rule, it
 * starts the MIDlet before the tests and ends it after them.
 */
final class Phone extends ExternalResource {
    static final int ACCEPT = -6, BACK = -7;

    private final String[] options;
    GameMIDlet midlet;

    Phone(String... options) {
        this.options = options;
    }

    protected void before() throws Exception {
        start();
    }

    protected void after() {
        try {
            stop();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the MIDlet and waits until the main-menu wheel can take keys. */
    void start() throws Exception {
        String[] args = new String[options.length + 2];
        System.arraycopy(options, 0, args, 0, options.length);
        args[options.length] = "--usesystemclassloader";
        args[options.length + 1] = GameMIDlet.class.getName();
        Headless.main(args);
        midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
        waitForScreen(0);
    }

    /** From the wheel, turns to the given item and opens it. */
    void open(int item, int screenId) throws Exception {
        WheelMenu wheel = (WheelMenu) panel();
        while (wheel.getCurrentIndex() != item) {
            int index = wheel.getCurrentIndex();
            press(key(Canvas.DOWN));
            waitFor("the wheel to turn", () -> wheel.getCurrentIndex() != index);
        }
        select(ACCEPT, screenId);
    }

    /** Opens the wheel item, takes the rider and the first lake, and rides until it has loaded. */
    void ride(int item, int rider) throws Exception {
        open(item, 1);
        ChoicePanel riders = (ChoicePanel) panel();
        while (riders.selectedRow != rider) {
            int row = riders.selectedRow;
            press(key(Canvas.RIGHT));
            waitFor("the next rider", () -> riders.selectedRow != row);
        }
        select(ACCEPT, 2);
        select(ACCEPT, 3);
        play();
    }

    /** From the task list, starts the ride and waits until it has loaded. */
    void play() throws Exception {
        press(ACCEPT);
        waitFor("the ride", () -> current() == game() && (Integer) get(game(), "stage") == 9);
    }

    /** Aborts the ride and waits until its score board takes keys. */
    void abort() throws Exception {
        pause(3);
        waitForScreen(5);
        waitFor("the score board", () -> (Integer) get(menu(), "countdown") < 0);
    }

    /** Jumps, then does each trick in the air. */
    void jump(char... tricks) throws Exception {
        GameEngine engine = engine();
        hold(key(Canvas.FIRE), "the jump", () -> engine.height > 0);
        for (int i = 0; i < tricks.length; i++) {
            hold(tricks[i], "trick " + tricks[i], () -> get(engine, "currentFrames") != null);
            waitFor("trick " + tricks[i] + " to end", () -> get(engine, "currentFrames") == null);
        }
    }

    /** Opens the ride's pause menu and takes the given line. */
    void pause(int line) throws Exception {
        GameScreen game = game();
        press(ACCEPT);
        waitFor("the pause menu", () -> (Integer) get(game, "state") == 2);
        moveTo(line);
        press(ACCEPT);
    }

    /** Holds up or down until the pause menu's cursor is on the line. */
    void moveTo(int line) throws Exception {
        GameScreen game = game();
        int key = key((Integer) get(game, "menuCursor") < line ? Canvas.DOWN : Canvas.UP);
        hold(key, "line " + line, () -> (Integer) get(game, "menuCursor") == line);
    }

    /** Steers the rider towards the position until the condition holds. */
    void steer(int position, String what, Callable<Boolean> condition) throws Exception {
        GameEngine engine = engine();
        int held = 0;
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            int ahead = engine.position + 3 * (Integer) get(engine, "velocity");
            int wanted = ahead > position + 60 ? key(Canvas.LEFT) : ahead < position - 60 ? key(Canvas.RIGHT) : 0;
            if (wanted != held) {
                if (held != 0) {
                    up(held);
                }
                if (wanted != 0) {
                    down(wanted);
                }
                held = wanted;
            }
            Thread.sleep(5);
        }
        if (held != 0) {
            up(held);
        }
    }

    CareerStore store() throws Exception {
        return (CareerStore) get(menu(), "progressStore");
    }

    void stop() throws Exception {
        if ((Boolean) get(midlet, "exited")) {
            return;
        }
        MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
        waitFor("the MIDlet to end", () -> (Boolean) get(midlet, "exited"));
    }

    Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    MenuScreen menu() throws Exception {
        return (MenuScreen) get(midlet, "menuScreen");
    }

    GameScreen game() throws Exception {
        return (GameScreen) get(midlet, "levelScene");
    }

    GameEngine engine() throws Exception {
        return (GameEngine) get(game(), "player");
    }

    DialogPanel panel() throws Exception {
        return (DialogPanel) get(menu(), "currentScreen");
    }

    int screenId() throws Exception {
        return (Integer) get(menu(), "screenId");
    }

    /** The lines of the menu's text panel, joined by '|'. */
    String text() throws Exception {
        String[] lines = (String[]) get(get(menu(), "dialogScreen"), "lines");
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            text.append(lines[i]).append('|');
        }
        return text.toString();
    }

    int key(int gameAction) {
        return ((Canvas) current()).getKeyCode(gameAction);
    }

    void down(int keyCode) {
        display().keyPressed(keyCode);
    }

    void up(int keyCode) {
        display().keyReleased(keyCode);
    }

    void press(int keyCode) {
        down(keyCode);
        up(keyCode);
    }

    /** Holds a key until the condition holds. */
    void hold(int keyCode, String what, Callable<Boolean> condition) throws Exception {
        down(keyCode);
        try {
            waitFor(what, condition);
        } finally {
            up(keyCode);
        }
    }

    /** Presses a menu key, then waits until the given menu screen is fully shown. */
    void select(int keyCode, int screenId) throws Exception {
        press(keyCode);
        waitForScreen(screenId);
    }

    void waitForScreen(int id) throws Exception {
        waitFor("menu screen " + id, () -> current() == menu() && (Integer) get(menu(), "loadStage") == 7
                && screenId() == id && panel().isFullyShown());
    }

    void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(5);
        }
    }

    /** Waits the given number of the game's 100 ms frames. */
    static void frames(int count) throws InterruptedException {
        Thread.sleep(110L * count);
    }

    static byte[] record(String store, int id) throws Exception {
        RecordStore records = RecordStore.openRecordStore(store, false);
        try {
            return records.getRecord(id);
        } finally {
            records.closeRecordStore();
        }
    }

    static int littleEndian(byte[] data, int offset) {
        return (data[offset] & 0xff) | (data[offset + 1] & 0xff) << 8 | (data[offset + 2] & 0xff) << 16
                | (data[offset + 3] & 0xff) << 24;
    }

    static Object get(Object owner, String name) throws Exception {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    private DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }
}
