package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 阶段统计 (StockRankScreen 4600) and 资金流向 (StockRankPage 4700) for a user whose rights, set by
 * test code in the stand-in, hold bit 4 (阶段统计) and bit 7 (Level-2).
 */
public class PaidRankingsTest {

    @BeforeClass
    public static void paidUser() throws Exception {
        standin.StandIn.RIGHTS.put("100000", (1L << 4) | (1L << 7));
        Phone.login();
    }

    /** Column c of rows from..to as numbers ("+1.23%" -> 1.23, "-" -> 0). */
    static double[] column(String[][] rows, int c, int from, int to) {
        double[] v = new double[to - from];
        for (int i = from; i < to; i++) {
            v[i - from] = rows[i][c].equals("-") ? 0 : Double.parseDouble(rows[i][c].replace("%", "").replace("+", ""));
        }
        return v;
    }

    static boolean sorted(double[] v, boolean descending) {
        for (int i = 1; i < v.length; i++) {
            if (descending ? v[i] > v[i - 1] : v[i] < v[i - 1]) {
                return false;
            }
        }
        return true;
    }

    static void waitTitle(String text) {
        Phone.waitUntil("title " + text, () -> Phone.title().equals(text), 20000);
    }

    /** Opens category row of a ranking picker and waits for its first page. */
    static String[][] open(int menuEntry, Class<? extends BaseScreen> type, int pickerId, int row, String title) throws Exception {
        Phone.openMenu(menuEntry);
        Phone.waitScene(type, pickerId);
        Phone.select(row);
        Phone.press(Phone.FIRE);
        waitTitle(title);
        return Phone.rows();
    }

    @Test
    public void periodStatisticsTableSortsAndPages() throws Exception {
        String[][] rows = open(7, StockRankScreen.class, 4600, 2, "沪深Ａ股[1-20]");
        assertEquals(4602, Phone.scene().getPageId());
        assertEquals(21, rows.length);
        assertEquals("下二十条", rows[20][0]);
        // 7日行情 first, biggest 7-day gain first; picking it again in the menu turns the order
        assertTrue(sorted(column(rows, 1, 0, 20), true));
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitScene(ScrollMenu.class, 2101);
        assertEquals("7  日行情跌幅", ((ListModel) Phone.field(Phone.scene(), "mainMenu")).items[1]);
        Phone.select(1);
        Phone.press(Phone.FIRE);
        Phone.waitUntil("the falling order", () -> sorted(column(Phone.rows(), 1, 0, 20), false), 20000);
        // 30日换手 sorts by the 30-day turnover column, the highest first
        Phone.press(Phone.SOFT_LEFT);
        Phone.select(4);
        Phone.press(Phone.FIRE);
        Phone.waitUntil("the turnover order", () -> sorted(column(Phone.rows(), 4, 0, 20), true)
                && !sorted(column(Phone.rows(), 1, 0, 20), false), 20000);
        // next and previous twenty
        Phone.select(20);
        Phone.press(Phone.FIRE);
        waitTitle("沪深Ａ股[21-37]");
        assertEquals("上二十条", Phone.rows()[0][0]);
        Phone.select(0);
        Phone.press(Phone.FIRE);
        waitTitle("沪深Ａ股[1-20]");
        // another order picked on the second page starts that order from its top
        Phone.select(20);
        Phone.press(Phone.FIRE);
        waitTitle("沪深Ａ股[21-37]");
        Phone.press(Phone.SOFT_LEFT);
        Phone.select(2);
        Phone.press(Phone.FIRE);
        waitTitle("沪深Ａ股[1-20]");
        assertTrue(sorted(column(Phone.rows(), 3, 0, 20), true));
        // a row opens its quote
        String code = Phone.rows()[3][7];
        Phone.select(3);
        Phone.press(Phone.FIRE);
        Phone.waitScene(StockQuoteScreen.class, 2000);
        assertEquals(code, AppConfig.stockCode);
    }

    @Test
    public void fundFlowTableSortsAndPages() throws Exception {
        String[][] rows = open(3, StockRankPage.class, 4700, 2, "沪深Ａ股[1-20]");
        assertEquals(4702, Phone.scene().getPageId());
        assertEquals(21, rows.length);
        // 当日ddy first, then 当日ddx from the menu
        assertTrue(sorted(column(rows, 2, 0, 20), true));
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitScene(ScrollMenu.class, 2101);
        Phone.select(0);
        Phone.press(Phone.FIRE);
        Phone.waitUntil("the ddx order", () -> sorted(column(Phone.rows(), 1, 0, 20), true)
                && !sorted(column(Phone.rows(), 2, 0, 20), true), 20000);
        Phone.select(20);
        Phone.press(Phone.FIRE);
        waitTitle("沪深Ａ股[21-37]");
        rows = Phone.rows();
        assertEquals("上二十条", rows[0][0]);
        assertTrue(sorted(column(rows, 1, 1, rows.length), true));
    }
}
