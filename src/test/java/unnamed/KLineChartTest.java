package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        TabBar bar = new TabBar(AppConfig.tickerArea, 4000, TabBar.tabModeKeys);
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
        StockChart chart = new StockChart(1000, AppConfig.klineArea);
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

    /** A suspended stock's bars are flat, so its BIAS and CCI are all 0: both still draw. */
    @Test
    public void flatBarsOfASuspendedStockDrawBiasAndCci() throws Exception {
        StockChart chart = open("600832");
        Image image = Image.createImage(AppConfig.screenWidth, AppConfig.screenHeight);
        Phone.press(Phone.SOFT_LEFT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT);
        for (int i = 0; i < 4; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        assertEquals(4, (int) Phone.field(chart, "mode"));
        chart.paint(image.getGraphics());
        Phone.press(Phone.SOFT_LEFT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(5, (int) Phone.field(chart, "mode"));
        chart.paint(image.getGraphics());
    }

    /** A 2202 reply of n daily bars from 2026-12-01 whose closes rise by 0.10 a day from 10.00. */
    private static byte[] risingBars(int n) {
        ByteWriter reply = new ByteWriter();
        reply.writeShort(n);
        for (int i = 0; i < n; i++) {
            int close = 1000 + 10 * i;
            reply.writeInt(20261201 + i);
            reply.writeInt(close - 5);
            reply.writeInt(close + 5);
            reply.writeInt(close - 10);
            reply.writeInt(close);
            reply.writeInt(1000);
            reply.writeInt(100);
        }
        return reply.toByteArray();
    }

    /** True if a white pixel (the MACD, BIAS and CCI line) lies below the subchart's top row. */
    private static boolean whiteInsideTheSubchart(StockChart chart) throws Exception {
        Image image = Image.createImage(AppConfig.screenWidth, AppConfig.screenHeight);
        chart.paint(image.getGraphics());
        int left = chart.x + (int) Phone.field(chart, "axisWidth");
        int top = chart.y + (int) Phone.field(chart, "subTop") + 1;
        int width = Phone.field(chart, "plotWidth");
        int height = (int) Phone.field(chart, "subHeight") - 1;
        int[] rgb = new int[width * height];
        image.getRGB(rgb, 0, width, left, top, width, height);
        for (int i = 0; i < rgb.length; i++) {
            if ((rgb[i] & 0xFFFFFF) == 0xFFFFFF) {
                return true;
            }
        }
        return false;
    }

    /**
     * A new listing: a first reply with no bars leaves the chart empty; with two bars (the first
     * one's MACD, BIAS and CCI are 0) and then with rising ones (none negative) those indicators
     * draw, their lines inside the subchart.
     */
    @Test
    public void aNewListingFromNoBarsToRisingOnes() throws Exception {
        Phone.home();
        StockChart chart = new StockChart(1000, AppConfig.klineArea);
        chart.loadData(risingBars(0), 2);
        assertTrue(chart.isEmpty());
        int[] modes = {1, 4, 5};
        chart.loadData(risingBars(2), 2);
        for (int i = 0; i < modes.length; i++) {
            chart.setMode(modes[i]);
            chart.paint(Image.createImage(AppConfig.screenWidth, AppConfig.screenHeight).getGraphics());
        }
        chart.loadData(risingBars(8), 2);
        for (int i = 0; i < modes.length; i++) {
            chart.setMode(modes[i]);
            assertTrue("mode " + modes[i], whiteInsideTheSubchart(chart));
        }
    }

    /** DDX and DDY with no positive day, and DDZ with no negative day but a zero one, still draw. */
    @Test
    public void ddeWithoutPositiveOrNegativeDaysDraws() throws Exception {
        Phone.home();
        StockChart chart = new StockChart(1000, AppConfig.klineArea);
        chart.loadData(risingBars(8), 2);
        ByteWriter ddx = new ByteWriter();
        ByteWriter ddz = new ByteWriter();
        ddx.writeShort(8);
        ddz.writeShort(8);
        for (int i = 0; i < 8; i++) {
            ddx.writeInt(20261201 + i);
            ddx.writeShort(-100 * i);
            ddz.writeInt(20261201 + i);
            ddz.writeShort(1000 * i);
            ddz.writeByte(0);
            ddz.writeByte(i > 0 ? 1 : 0);
        }
        chart.loadDdx(ddx.toByteArray());
        chart.loadDdy(ddx.toByteArray());
        chart.loadDdz(ddz.toByteArray());
        Image image = Image.createImage(AppConfig.screenWidth, AppConfig.screenHeight);
        for (int mode = 6; mode <= 8; mode++) {
            chart.setMode(mode);
            chart.paint(image.getGraphics());
        }
    }

    /** The info box shortens a volume or amount to 万 or 亿; a 0 in the fifth place stays a 0. */
    @Test
    public void infoBoxAmountsKeepAZero() throws Exception {
        java.lang.reflect.Method units = StockChart.class.getDeclaredMethod("formatUnits", String.class);
        units.setAccessible(true);
        assertEquals("12300", units.invoke(null, "123000000"));
        assertEquals("12.30", units.invoke(null, "1230000000"));
    }
}
