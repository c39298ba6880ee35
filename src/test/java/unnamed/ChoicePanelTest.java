/*
 * Tests the rating panel by calling handleKeys directly with key bit masks, on a ChoicePanel built
 * over rider 0's reset ratings. The panel's action field, read after each key, tells whether
 * ACCEPT and BACK are taken.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;

/** The bonus panel as the career shows it: the first rider's ratings, in edit mode. */
public class ChoicePanelTest {
    /**
     * These are the bit masks that handleKeys reads, one bit per key.
     */
    private static final int LOWER = 1, RAISE = 2, PREVIOUS = 4, NEXT = 8, ACCEPT = 16, BACK = 32;
    @ClassRule
    public static final Phone phone = new Phone();
    private CareerStore store;
    private ChoicePanel panel;

    @Before
    public void show() throws Exception {
        store = new CareerStore(MenuScreen.levelCount, 7, phone.menu());
        store.resetRider(0, false);
        panel = new ChoicePanel(null, null, null, null, null, GameStrings.characterNames, store);
        for (int i = 0; i < 10; i++) {
            panel.update();
        }
    }

    private int keys(int keys) {
        panel.handleKeys(keys);
        return panel.action;
    }

    @Test
    public void pointsAreSpentOnlyWhileLeftAndRatingsStayWithinBaseAndNine() {
        // With two points and a base of 5, LOWER is refused, three RAISEs stop at 7, and LOWER
        // gives back a point, leaving 6. The next rating, already at 9, can't rise, and the point
        // given back then lifts rating 0 to 7.
        panel.setEditing(true, 2);
        keys(LOWER);
        assertEquals("below the base", 5, store.getProgress(0, 0));
        keys(RAISE);
        keys(RAISE);
        keys(RAISE);
        assertEquals("with no points left", 7, store.getProgress(0, 0));
        keys(LOWER);
        assertEquals(6, store.getProgress(0, 0));

        keys(NEXT);
        store.updateProgress(0, 1, 9);
        keys(RAISE);
        assertEquals("above nine", 9, store.getProgress(0, 1));
        keys(PREVIOUS);
        keys(RAISE);
        assertEquals("the refunded point", 7, store.getProgress(0, 0));
    }

    @Test
    public void acceptWorksOnlyOnceThePointsAreSpentOrEveryRatingIsNine() {
        panel.setEditing(true, 1);
        // While a point is left, both keys give -1. Once the point is spent, ACCEPT gives -2.
        assertEquals(-1, keys(ACCEPT));
        assertEquals(-1, keys(BACK));
        keys(RAISE);
        assertEquals(-2, keys(ACCEPT));

        for (int i = 0; i < 6; i++) {
            store.updateProgress(0, i, 9);
        }
        // When every rating is 9, ACCEPT works even with 3 points unspent.
        panel.setEditing(true, 3);
        assertEquals(-2, keys(ACCEPT));
    }
}
