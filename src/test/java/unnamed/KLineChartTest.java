package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The K-line chart (ChartScreen 2100, StockChart, 2202). */
public class KLineChartTest {

    private static StockChart open(String code) throws Exception {
        Phone.quote(code);
        Phone.press(Phone.FIRE);
        StockChart chart = (StockChart) Phone.field(Phone.waitScene(ChartScreen.class, 2100), "chart");
        Phone.waitUntil("the bars", () -> Phone.field(chart, "rows") != null, 20000);
        return chart;
    }

    private static int[] lastBar(StockChart chart) throws Exception {
        int[][] rows = (int[][]) Phone.field(chart, "rows");
        return rows[rows.length - 1];
    }

    /** Every period of the menu loads its bars; every indicator of the menu draws. */
    @Test
    public void everyPeriodAndIndicatorFromTheMenu() throws Exception {
        System.setProperty("standin.now", "2026-12-16T10:17");
        StockChart chart = open("600000");
        ChartScreen screen = (ChartScreen) Phone.scene();
        ClockTitleBar title = (ClockTitleBar) Phone.field(screen, "titleBar");
        assertEquals("浦发银行 日K线", title.getLabel());
        String[] names = {"1分钟线", "5分钟线", "15分钟线", "30分钟线", "60分钟线", "日K线", "周K线", "月K线"};
        int[] periods = {1, 2, 3, 4, 5, 7, 8, 9};
        Phone.press(Phone.SOFT_LEFT);
        Phone.press(Phone.DOWN);
        for (int k = 0; k < names.length; k++) {
            pickSubmenuItem(k);
            assertEquals(periods[k], (int) Phone.field(screen, "period"));
            Phone.waitUntil(names[k], () -> Phone.field(chart, "rows") != null, 20000);
            assertEquals("浦发银行 " + names[k], title.getLabel());
            int date = lastBar(chart)[0];
            assertEquals(names[k], k < 5 ? 2026 : 20261216, k < 5 ? date >> 20 : date);
        }
        Image image = Image.createImage(AppConfig.screenWidth, AppConfig.screenHeight);
        Phone.press(Phone.SOFT_LEFT);
        Phone.press(Phone.DOWN);
        for (int k = 0; k < 6; k++) {
            pickSubmenuItem(k);
            assertEquals(k, (int) Phone.field(chart, "mode"));
            chart.paint(image.getGraphics());
        }
    }

    /**
     * Picks item k of a submenu whose menu is open at its owner, the first time; later items
     * reopen the menu (the cursors are kept) and step down one.
     */
    private static void pickSubmenuItem(int k) {
        if (k > 0) {
            Phone.press(Phone.SOFT_LEFT);
        }
        Phone.press(Phone.RIGHT);
        if (k > 0) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
    }

    /** Up/down zoom, left/right move the cursor; 分时走势 and "05" swap chart and quote. */
    @Test
    public void zoomCursorAndBackToTheQuote() throws Exception {
        StockChart chart = open("600000");
        Phone.press(Phone.UP);
        assertEquals(6, (int) Phone.field(chart, "barSpacing"));
        Phone.press(Phone.DOWN);
        assertEquals(4, (int) Phone.field(chart, "barSpacing"));
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        assertEquals(1, (int) Phone.field(chart, "selectedIndex"));
        Phone.press(Phone.SOFT_LEFT);
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.waitScene(StockQuoteScreen.class, 2000);
        Phone.type("05");
        assertEquals("SH600000", (String) Phone.field(Phone.waitScene(ChartScreen.class, 2100), "code"));
        Phone.type("05");
        Phone.waitScene(StockQuoteScreen.class, 2000);
    }

    /** The chart's two-tab bar (key mode) cycles through its two tabs and paints each. */
    @Test
    public void keyModeTabBarCyclesThroughItsTwoTabs() throws Exception {
        Phone.home();
        TabBar bar = new TabBar(AppConfig.timerArea, 4000, TabBar.tabModeKeys);
        Image image = Image.createImage(AppConfig.screenWidth, AppConfig.screenHeight);
        assertEquals(1, bar.next());
        bar.paint(image.getGraphics());
        assertEquals(0, bar.next());
        assertEquals(1, bar.previous());
        bar.paint(image.getGraphics());
    }

    /** The refresh asks for the last bar: a bar of the same date is replaced, a new one appended. */
    @Test
    public void refreshReplacesTheLastBarAndAppendsNewOnes() throws Exception {
        System.setProperty("standin.now", "2026-12-16T10:17");
        StockChart chart = open("600000");
        int bars = ((int[][]) Phone.field(chart, "rows")).length;
        int[] before = lastBar(chart);
        System.setProperty("standin.now", "2026-12-16T10:40");
        Phone.press('#');
        Phone.waitUntil("the new last bar", () -> lastBar(chart) != before, 20000);
        assertEquals(bars, ((int[][]) Phone.field(chart, "rows")).length);
        assertEquals(20261216, lastBar(chart)[0]);
        int close = lastBar(chart)[4];
        Phone.press(Phone.SOFT_LEFT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Phone.waitUntil("the minutes", () -> Phone.field(chart, "rows") != null, 20000);
        int minutes = ((int[][]) Phone.field(chart, "rows")).length;
        assertEquals(close, lastBar(chart)[4]);
        System.setProperty("standin.now", "2026-12-16T10:41");
        Phone.press('#');
        Phone.waitUntil("one more minute", () -> ((int[][]) Phone.field(chart, "rows")).length == minutes + 1, 20000);
        assertEquals(41, lastBar(chart)[0] & 63);
    }

    /** MA, MACD, KDJ, RSI, BIAS and CCI as the chart computes them, on five known bars. */
    @Test
    public void indicatorsOnKnownBars() throws Exception {
        Phone.home();
        int[][] bars = {{1000, 1010, 990, 1000}, {1125, 1140, 1120, 1130}, {1075, 1080, 1060, 1070},
                {1095, 1110, 1090, 1100}, {1145, 1160, 1140, 1150}};
        ByteWriter reply = new ByteWriter();
        reply.writeShort(bars.length);
        for (int i = 0; i < bars.length; i++) {
            reply.writeInt(20261210 + i);
            for (int v : bars[i]) {
                reply.writeInt(v);
            }
            reply.writeInt(1000);
            reply.writeInt(100);
        }
        StockChart chart = new StockChart(1000, AppConfig.boardArea);
        chart.loadData(reply.toByteArray(), 2);
        int[][] ma = (int[][]) Phone.field(chart, "maValues");
        assertEquals(0, ma[3][0]);
        assertEquals(1090, ma[4][0]);
        assertArrayEquals(new int[] {1019, 1008, 11, 2, 18}, ((int[][]) Phone.field(chart, "diffs"))[1]);
        assertArrayEquals(new int[] {644, 547, 838}, ((int[][]) Phone.field(chart, "kdjValues"))[1]);
        assertArrayEquals(new int[] {684, 684, 684}, ((int[][]) Phone.field(chart, "rsiValues"))[2]);
        assertArrayEquals(new int[] {-27, -27, -27}, ((int[][]) Phone.field(chart, "biasValues"))[2]);
        assertEquals(60, ((int[]) Phone.field(chart, "cciValues"))[2]);
    }
}
