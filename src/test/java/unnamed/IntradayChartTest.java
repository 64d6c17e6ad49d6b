/*
 * Checks the intraday chart of one stock against the time set through the standin.now property. A
 * first load gives one slot per minute, and the cursor and its popup map slots to minutes. A
 * refresh at a later time must merge the new minutes so that the rows match a fresh load slot by
 * slot.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The intraday chart (TickChart, 2201) of the quote screen. */
public class IntradayChartTest {

    /** First load fills one slot per minute; on the full-width page the cursor's popup shows a minute. */
    @Test
    public void firstLoadAndCursorOnTheFullWidthPage() throws Exception {
        System.setProperty("standin.now", "2026-12-16T10:17");
        StockQuoteScreen quote = Phone.quote("600000");
        TickChart chart = (TickChart) Phone.field(quote, "tickChart");
        // At 10:17 the test expects 48 slots, which matches one per minute from 09:30 through
        // 10:17 inclusive.
        assertEquals(48, (int) Phone.field(chart, "rowCount"));
        assertEquals(48, chart.getPosition());
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.DOWN);
        }
        assertEquals(0, (int) Phone.field(chart, "layoutMode"));
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        assertEquals(1, (int) Phone.field(chart, "selectedIndex"));
        // The popup strings are read only after a paint, so the test relies on the paint to fill
        // columnValues from the selected row.
        chart.paint(Image.createImage(AppConfig.screenWidth, AppConfig.screenHeight).getGraphics());
        String[] popup = (String[]) Phone.field(chart, "columnValues");
        assertEquals("09:31", popup[0]);
        assertEquals(PixelText.formatOrDash(((int[][]) Phone.field(chart, "rows"))[1][1], 2), popup[1]);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.LEFT);
        // From slot 1, the three LEFT presses finish on 47, the last of the 48 slots, so the
        // cursor wraps past slot 0.
        assertEquals(47, (int) Phone.field(chart, "selectedIndex"));
    }

    /** '#' asks again from the last position; the new minutes merge into the same slots a fresh load gives. */
    @Test
    public void refreshMergesNewMinutesByPosition() throws Exception {
        System.setProperty("standin.now", "2026-12-16T10:17");
        TickChart chart = (TickChart) Phone.field(Phone.quote("600000"), "tickChart");
        System.setProperty("standin.now", "2026-12-16T10:40");
        Phone.press('#');
        Phone.waitUntil("the new minutes", () -> chart.getPosition() == 71, 20000);
        // The time is still 10:40 here, so the fresh load covers the same 71 minutes as the merged
        // chart.
        TickChart fresh = (TickChart) Phone.field(Phone.quote("600000"), "tickChart");
        assertEquals(71, (int) Phone.field(chart, "rowCount"));
        int[][] merged = (int[][]) Phone.field(chart, "rows");
        int[][] loaded = (int[][]) Phone.field(fresh, "rows");
        for (int i = 0; i < 71; i++) {
            assertArrayEquals("minute " + i, loaded[i], merged[i]);
        }
    }
}
