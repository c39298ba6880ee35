package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.lcdui.Canvas;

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
        delete(new File(System.getProperty("user.home"), ".microemulator"));
        Phone phone = Phone.start("--rms", "file");
        phone.open(0, 1);
        ChoicePanel riders = (ChoicePanel) phone.panel();
        phone.press(phone.key(Canvas.RIGHT));
        phone.waitFor("the second rider", () -> riders.selectedRow == 1);
        phone.select(Phone.ACCEPT, 2);
        phone.select(Phone.ACCEPT, 3);
        phone.play();
        phone.jump('2', '3');
        phone.abort();
        phone.stop();

        phone = Phone.start("--rms", "file");
        try {
            assertEquals(2, phone.store().countFlags(1));
            assertTrue(phone.store().hasFlag(1, 0, 8));
            phone.open(4, 14);
            assertTrue(phone.text(), phone.text().startsWith("塔斯湖| |最高分:|700|(露丝 )|"));
        } finally {
            phone.stop();
        }
    }
}
