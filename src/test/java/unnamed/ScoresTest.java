/*
 * Rides through the Phone rule, ends each ride with abort and checks the board text and the
 * "ShaunHighScores" record that the ride leaves behind. It also pages the high-score screen left
 * and right through the lakes, wrapping at the ends.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Rule;
import org.junit.Test;

public class ScoresTest {
    @Rule
    public final Phone phone = new Phone();

    @Test
    public void quickStartSavesTheBestScoreAndComboWithTheRidersName() throws Exception {
        phone.ride(1, 1);
        phone.jump('2', '3');
        phone.abort();
        String board = phone.text();
        assertTrue(board, board.startsWith("得分:|700|"));
        assertTrue(board, board.contains("最高连击数:|2 特技|"));
        assertTrue(board, board.endsWith("连击分数:|700|"));
        // The record is read as ints at byte offsets 0, 4, 12 and 16, which hold 700, 700, 1 and 1
        // after this single ride.
        byte[] scores = Phone.record("ShaunHighScores", 1);
        assertEquals(700, Phone.littleEndian(scores, 0));
        assertEquals(700, Phone.littleEndian(scores, 4));
        assertEquals(1, Phone.littleEndian(scores, 12));
        assertEquals(1, Phone.littleEndian(scores, 16));
        phone.select(Phone.ACCEPT, 2);
    }

    @Test
    public void theBalloonChallengeMultipliesTheScoreByItsBalloonsAndSavesTheTotal() throws Exception {
        phone.ride(2, 0);
        phone.jump('3');
        GameScreen game = phone.game();
        // The row count is (pathTime >> 2) / 24, so pathTime 4224 gives 1056 / 24 = 44, which is
        // past 43.
        phone.waitFor("the ramp to pass", () -> ((Integer) Phone.get(game, "pathTime") >> 2) / 24 > 43);
        // Steering at -1100 is held until the second balloon count, which is yellow, becomes
        // non-zero.
        phone.steer(-1100, "the yellow balloon", () -> game.getBalloonCounts()[1] > 0);
        phone.abort();
        String board = phone.text();
        assertTrue(board, board.startsWith("得分:|100|"));
        assertTrue(board, board.contains("|1黄球 (1x)|"));
        assertTrue(board, board.endsWith("总分数:|100|"));
        // This challenge's total is stored at byte offset 8 of the same record.
        assertEquals(100, Phone.littleEndian(Phone.record("ShaunHighScores", 1), 8));
    }

    @Test
    public void highScoresPageThroughTheLakesBothWays() throws Exception {
        phone.open(4, 14);
        assertTrue(phone.text(), phone.text().startsWith("塔斯湖| |最高分:|0|(爱泽琳 )|"));
        phone.press(phone.key(Canvas.RIGHT));
        phone.waitFor("the second lake", () -> phone.text().startsWith("德尔塔"));
        phone.press(phone.key(Canvas.LEFT));
        phone.waitFor("the first lake", () -> phone.text().startsWith("塔斯湖"));
        // Pressing LEFT on the first lake wraps around to the last one.
        phone.press(phone.key(Canvas.LEFT));
        phone.waitFor("the last lake", () -> phone.text().startsWith("小海湾"));
        phone.select(Phone.BACK, 0);
    }
}
