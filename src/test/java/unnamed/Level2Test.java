/*
 * Switches the logged-in user's rights between none and bit 7 (0x80) and checks both sides of the
 * level-2 gate on the quote and K-line screens. Without the bit, each view leads to registration
 * or to a fee message. With it, the ten levels, queues, flow badges, DDX series, big-order stats
 * and the K-line's DDX, DDY and DDZ all fill. The rights helper restarts the app only when the
 * wanted rights differ from those of the last login. The merge test compares a refreshed chart's
 * flow series with a fresh load taken at the same later time.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import standin.StandIn;

/** Level-2 views of the quote and K-line screens: the gate, and with the right the views filled. */
public class Level2Test {

    /** Logs the anonymous user in with these rights (test code sets them in the stand-in). */
    private static void rights(long rights) throws Exception {
        // Rights of 0 remove the user's entry altogether instead of storing a zero.
        if (rights == 0) {
            StandIn.RIGHTS.remove("100000");
        } else {
            StandIn.RIGHTS.put("100000", rights);
        }
        Phone.home();
        // AppConfig.lastReceivedTime is compared with the wanted rights, so a restart and a new
        // login happen only when they differ. The wait then requires both the new rights and the
        // main scene 1000.
        if (AppConfig.lastReceivedTime != rights) {
            Phone.restart();
            Phone.waitUntil("the login", () -> AppConfig.lastReceivedTime == rights
                    && Phone.canvas().findSceneById(1000) != null, 20000);
        }
    }

    /** Without bit 7: registration for an anonymous user, the fee message for a registered one. */
    @Test
    public void withoutTheRightTheViewsAreGated() throws Exception {
        rights(0);
        Phone.quote("600000");
        Phone.press(Phone.RIGHT);
        Phone.waitScene(RegisterScreen.class, 500);
        StockQuoteScreen quote = Phone.quote("600000");
        Phone.press(Phone.SOFT_LEFT);
        Phone.press(Phone.RIGHT);
        // A non-empty user id makes the same menu item show the fee message 912 instead of
        // registration. The finally block restores the empty id, so later tests run as the
        // anonymous user even if the wait fails.
        AppConfig.userId = "100000001";
        try {
            Phone.press(Phone.FIRE);
            Phone.waitScene(MessageScreen.class, 912);
        } finally {
            AppConfig.userId = "";
        }
        // The gated path must not have loaded any DDX series.
        assertNull(((TickChart) Phone.field(quote, "tickChart")).getDeltaSeries());
        Phone.quote("600000");
        Phone.press(Phone.FIRE);
        ChartScreen chart = Phone.waitScene(ChartScreen.class, 2100);
        Phone.waitUntil("the bars", () -> Phone.field(Phone.field(chart, "chart"), "rows") != null, 20000);
        Phone.press('*');
        Phone.waitScene(RegisterScreen.class, 500);
    }

    /** With bit 7: ten levels and queues, flow badges and series, big-order stats, DDX/DDY/DDZ. */
    @Test
    public void withTheRightTheViewsAreFilled() throws Exception {
        rights(0x80);
        StockQuoteScreen quote = Phone.quote("600000");
        StatsCanvas panel = (StatsCanvas) Phone.field(quote, "priceTable");
        Phone.waitUntil("the ten levels and queues", () -> Phone.field(panel, "upperLabels") != null
                && Phone.field(panel, "topValues") != null && Phone.field(panel, "bottomValues") != null, 20000);
        Phone.press(Phone.RIGHT);
        // Two RIGHT presses give modes 1 and then 5, and mode 5 is where the flow badges arrive.
        assertEquals(1, panel.getMode());
        Phone.press(Phone.RIGHT);
        assertEquals(5, panel.getMode());
        Phone.waitUntil("the badges", () -> Phone.field(panel, "badgeLabels") != null, 20000);
        Phone.press(Phone.SOFT_LEFT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        TickChart chart = (TickChart) Phone.field(quote, "tickChart");
        Phone.waitUntil("the DDX series", () -> chart.getDeltaSeries() != null && chart.getRangeSeries() != null, 20000);
        Phone.press(Phone.RIGHT);
        Phone.waitUntil("the big orders", () -> Phone.field(Phone.field(quote, "orderList"), "altRows") != null, 20000);
        int[] shares = (int[]) Phone.field(quote, "statValues");
        assertTrue(shares[0] + shares[1] + shares[2] + shares[3] + shares[4] + shares[5] > 9900);

        Phone.quote("600000");
        Phone.press(Phone.FIRE);
        ChartScreen screen = Phone.waitScene(ChartScreen.class, 2100);
        StockChart kline = (StockChart) Phone.field(screen, "chart");
        Phone.waitUntil("the bars", () -> Phone.field(kline, "rows") != null, 20000);
        // '*' jumps straight to mode 6, DDX; each menu pick after it steps down one item, to DDY
        // and then to DDZ, mode 8.
        Phone.press('*');
        assertEquals(6, (int) Phone.field(kline, "mode"));
        Phone.waitUntil("DDX", () -> kline.getDdxValues() != null, 20000);
        Phone.press(Phone.SOFT_LEFT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitUntil("DDY", () -> kline.getDdyValues() != null, 20000);
        Phone.press(Phone.SOFT_LEFT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitUntil("DDZ", () -> kline.getDdzValues() != null, 20000);
        assertEquals(8, (int) Phone.field(kline, "mode"));
        assertNotNull(Phone.field(kline, "dates"));
    }

    /** An order queue's entry under one lot shows its hundredths: five of them are 0.05 lots. */
    @Test
    public void orderQueueShowsHundredthsOfALot() {
        assertEquals("0.05", PixelText.formatCentiValue(5));
    }

    /**
     * The flow series merge at the position of their 2201 batch, as a fresh load places them;
     * reached through the tab bar, the series are first asked for whole.
     */
    @Test
    public void flowSeriesMergeByPosition() throws Exception {
        rights(0x80);
        System.setProperty("standin.now", "2026-12-16T10:17");
        StockQuoteScreen quote = Phone.quote("600000");
        Phone.press(Phone.SOFT_LEFT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        TickChart merged = (TickChart) Phone.field(quote, "tickChart");
        Phone.waitUntil("the DDX series", () -> merged.getDeltaSeries() != null, 20000);
        // Moving the time to 10:40 and pressing '#' extends the chart to 71 minutes, one per
        // minute from 09:30 through 10:40.
        System.setProperty("standin.now", "2026-12-16T10:40");
        Phone.press('#');
        Phone.waitUntil("the new minutes", () -> merged.getPosition() == 71, 20000);

        StockQuoteScreen fresh = Phone.quote("600000");
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.waitUntil("the badges", () -> Phone.field(Phone.field(fresh, "priceTable"), "badgeLabels") != null, 20000);
        TickChart loaded = (TickChart) Phone.field(fresh, "tickChart");
        // Each '#' press counts only once the screen holds a new pending request object, so both
        // refreshes have been sent before the series are awaited.
        for (int i = 0; i < 2; i++) {
            Payload sent = (Payload) Phone.field(fresh, "pendingRequest");
            Phone.press('#');
            Phone.waitUntil("the refresh", () -> Phone.field(fresh, "pendingRequest") != sent, 20000);
        }
        Phone.waitUntil("the series", () -> loaded.getDeltaSeries() != null, 20000);
        // The time stays at 10:40, so both charts span 71 minutes and must hold equal DDX,
        // buy/sell and order values in every slot.
        for (int i = 0; i < 71; i++) {
            assertArrayEquals("DDX " + i, loaded.getDeltaSeries()[i], merged.getDeltaSeries()[i]);
            assertArrayEquals("buy/sell " + i, loaded.getRangeSeries()[i], merged.getRangeSeries()[i]);
            assertEquals("orders " + i, ((int[]) Phone.field(loaded, "volumeSeries"))[i],
                    ((int[]) Phone.field(merged, "volumeSeries"))[i]);
        }
    }
}
