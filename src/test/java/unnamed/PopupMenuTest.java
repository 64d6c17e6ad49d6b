/*
 * Drives the K-line chart's popup menu through the Phone helper and checks the menu after each
 * input. Each test starts from the chart that the fixture reaches by typing a code on the main
 * screen and then "05". ScrollMenu reports the open submenu through getSelectedId, which is -1
 * while none is open, and the cursor through getSelectedIndex. The list being shown is read from
 * its activeMenu field.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The popup option menu (ScrollMenu, ListModel) as the K-line chart opens it on its left soft key. */
public class PopupMenuTest {
    private ChartScreen chart;

    /** A stock's chart: its code typed on the main screen, then "05". */
    @Before
    public void chart() throws Exception {
        Phone.home();
        Phone.type("600000");
        Phone.waitScene(StockQuoteScreen.class, 2000);
        Phone.type("05");
        chart = Phone.waitScene(ChartScreen.class, 2100);
    }

    private static ScrollMenu menu() {
        return Phone.waitScene(ScrollMenu.class, 2101);
    }

    private static String title(ChartScreen chart) throws Exception {
        return Phone.<ClockTitleBar>field(chart, "titleBar").getLabel();
    }

    /** UP/DOWN move and wrap, RIGHT/LEFT open and close a submenu that scrolls past six rows, FIRE selects. */
    @Test
    public void keysMoveOpenScrollAndSelect() throws Exception {
        Phone.press(Phone.SOFT_LEFT);
        ScrollMenu menu = menu();
        assertEquals(-1, menu.getSelectedId());
        // Starting on item 0, UP wraps to the last of the six top-level items, index 5. Two DOWN
        // presses then wrap through 0 to 1.
        Phone.press(Phone.UP);
        assertEquals(5, menu.getSelectedIndex());
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        assertEquals(1, menu.getSelectedIndex());
        Phone.press(Phone.RIGHT);
        assertEquals(1, menu.getSelectedId());
        // The submenu opens on row 0, and seven DOWN presses walk it to row 7. With six rows
        // visible, row 7 needs the window to start at row 2 (7 - 6 + 1).
        for (int i = 1; i <= 7; i++) {
            Phone.press(Phone.DOWN);
            assertEquals(i, menu.getSelectedIndex());
        }
        ListModel periods = Phone.field(menu, "activeMenu");
        assertEquals(2, periods.firstVisible);
        Phone.press(Phone.DOWN);
        assertEquals(0, menu.getSelectedIndex());
        Phone.press(Phone.UP);
        assertEquals(7, menu.getSelectedIndex());
        // LEFT closes the submenu and puts the cursor back on its parent item. FIRE on that item
        // reopens the submenu on the row where it was left.
        Phone.press(Phone.LEFT);
        assertEquals(-1, menu.getSelectedId());
        assertEquals(1, menu.getSelectedIndex());
        Phone.press(Phone.FIRE);
        assertEquals(1, menu.getSelectedId());
        assertEquals(7, menu.getSelectedIndex());
        Phone.press(Phone.FIRE);
        Phone.waitScene(ChartScreen.class, 2100);
        assertTrue(title(chart), title(chart).endsWith("月K线"));
        Phone.press(Phone.SOFT_LEFT);
        Phone.press(Phone.SOFT_RIGHT);
        assertTrue(Phone.scene() == chart);
    }

    /** A press moves the cursor and its release selects; the arrow strips scroll; a press outside closes. */
    @Test
    public void touchSelectsScrollsAndCloses() throws Exception {
        Phone.press(Phone.SOFT_LEFT);
        ScrollMenu menu = menu();
        ListModel main = Phone.field(menu, "activeMenu");
        Phone.tap(main.x + 10, main.itemTop(2) + 2);
        assertEquals(2, menu.getSelectedId());
        ListModel indicators = Phone.field(menu, "activeMenu");
        Phone.tap(indicators.x + 10, indicators.itemTop(1) + 2);
        Phone.waitScene(ChartScreen.class, 2100);
        assertEquals(1, (int) Phone.<Integer>field(Phone.field(chart, "chart"), "mode"));
        Phone.press(Phone.SOFT_LEFT);
        menu = menu();
        assertEquals(2, menu.getSelectedIndex());
        Phone.press(Phone.UP);
        Phone.press(Phone.RIGHT);
        ListModel periods = Phone.field(menu, "activeMenu");
        for (int i = 0; i < 6; i++) {
            // Only presses are sent to the arrow strip. Six of them step the cursor from row 0 to
            // row 6, which scrolls the six-row window to start at row 1.
            Phone.canvas().pointerPressed(periods.downArrowArea.x + 5, periods.downArrowArea.y + 5);
        }
        assertEquals(6, menu.getSelectedIndex());
        assertEquals(1, periods.firstVisible);
        Phone.canvas().pointerPressed(periods.upArrowArea.x + 5, periods.upArrowArea.y + 10);
        assertEquals(5, menu.getSelectedIndex());
        // Two taps to the right of the list close first the submenu and then the menu, after which
        // the chart is the scene again.
        Phone.tap(periods.x + periods.width + 20, periods.y);
        Phone.tap(periods.x + periods.width + 20, periods.y);
        Phone.waitScene(ChartScreen.class, 2100);
    }
}
