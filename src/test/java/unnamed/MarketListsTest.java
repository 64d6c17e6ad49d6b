/*
 * Drives the market list screens of the logged-in app through the Phone helper: each test opens a
 * main-menu entry, waits for the scene with the expected id, then reads table rows, moves the
 * selection and presses keys to sort, page and open quotes. Every test shares one login made
 * before the class runs, and several checks depend on state that earlier steps leave in AppConfig,
 * such as stockCode, recentCodes, boardId and userId. The static helpers wait for a title, open a
 * quote from a row and check the order of the gain column. The last two tests call a formatter or
 * build a table widget directly, without any navigation.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** 市场指数, 最新浏览, 涨跌排行, 板块监测, 全球市场 and the paid rankings' gates, for a user without paid rights. */
public class MarketListsTest {

    /**
     * Runs once for the whole class, so every test starts from the same logged-in session rather
     * than from a fresh login.
     */
    @BeforeClass
    public static void login() throws Exception {
        Phone.login();
    }

    static void waitTitle(String text) {
        // Polls for up to 20 seconds. text is the receiver of equals, so a title that is still
        // null just keeps the wait going.
        Phone.waitUntil("title " + text, () -> text.equals(Phone.title()), 20000);
    }

    /** Opens row of the table on top and waits for its quote. */
    static void openQuote(int row, String code) throws Exception {
        Phone.select(row);
        Phone.press(Phone.FIRE);
        Phone.waitScene(StockQuoteScreen.class, 2000);
        // Waiting for the scene id alone would also match a quote screen left over from an earlier
        // step. Requiring both stockCode and the newest entry of recentCodes to equal code shows
        // that this row's quote has actually loaded.
        Phone.waitUntil("the quote of " + code, () -> code.equals(AppConfig.stockCode)
                && AppConfig.recentCodes.lastElement().equals(code), 20000);
    }

    @Test
    public void indexListOpensQuotesThatTheRecentListShowsNewestFirst() throws Exception {
        Phone.openMenu(5);
        Phone.waitScene(StockMarketPage.class, 1200);
        String[][] rows = Phone.rows();
        assertEquals("市场指数", Phone.title());
        // Column 9 holds the code in these rows; the first of the seven index rows is SH000001.
        assertEquals(7, rows.length);
        assertEquals("SH000001", rows[0][9]);
        openQuote(2, rows[2][9]);
        Phone.openMenu(5);
        Phone.waitScene(StockMarketPage.class, 1200);
        // Rows 2 and then 4 are opened so that the recent list can be checked for order: the later
        // visit must come first.
        openQuote(4, rows[4][9]);
        Phone.openMenu(0);
        Phone.waitScene(StockMarketPage.class, 1110);
        // The recent table fills asynchronously, so its rows are read only once their count
        // matches recentCodes.
        Phone.waitUntil("the recent list", () -> Phone.rows().length == AppConfig.recentCodes.size(), 20000);
        String[][] recent = Phone.rows();
        assertEquals(rows[4][9], recent[0][9]);
        assertEquals(rows[2][9], recent[1][9]);
        openQuote(1, rows[2][9]);
    }

    /** Column 2 (涨幅) of the stock rows, in percent. */
    static double[] gains(String[][] rows) {
        // Exactly 20 rows are read, so the page must have at least 20 rows. On a 21-row page this
        // leaves out row 20, the paging row whose column 2 is not a number. A cell such as
        // "-1.23%" becomes -1.23.
        double[] v = new double[20];
        for (int i = 0; i < 20; i++) {
            v[i] = Double.parseDouble(rows[i][2].replace("%", ""));
        }
        return v;
    }

    static boolean sorted(double[] v, boolean falling) {
        for (int i = 1; i < v.length; i++) {
            // Equal neighbours pass in both directions. For example, {3, 3, 1} is falling, but it
            // is not rising because 1 < 3 at i = 2.
            if (falling ? v[i] > v[i - 1] : v[i] < v[i - 1]) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void rankingsPickABoardFlipTheSortAndPage() throws Exception {
        Phone.openMenu(1);
        Phone.waitScene(RankScreen.class, 4000);
        Phone.select(0);
        Phone.press(Phone.FIRE);
        Phone.waitScene(RankScreen.class, 4002);
        waitTitle("沪深Ａ股[1-20]");
        String[][] rows = Phone.rows();
        // The first page holds 20 stock rows plus the 下二十条 paging row.
        assertEquals(21, rows.length);
        assertEquals("下二十条", rows[20][0]);
        assertTrue(sorted(gains(rows), true));
        // up on the first row of the first page turns the order; the menu's 涨幅排序 turns it back
        Phone.press(Phone.UP);
        // The new order arrives from the server, so it is polled rather than asserted right away.
        Phone.waitUntil("the rising order", () -> sorted(gains(Phone.rows()), false), 20000);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitScene(ScrollMenu.class, 2101);
        Phone.select(1);
        Phone.press(Phone.FIRE);
        Phone.waitUntil("the falling order", () -> sorted(gains(Phone.rows()), true), 20000);
        // Row 20 is the 下二十条 row, and FIRE on it loads rows 21 to 37.
        Phone.select(20);
        Phone.press(Phone.FIRE);
        waitTitle("沪深Ａ股[21-37]");
        rows = Phone.rows();
        // 17 stocks plus the 上二十条 row, which sits on top on later pages.
        assertEquals(18, rows.length);
        assertEquals("上二十条", rows[0][0]);
        // up on the top row of a later page keeps the order
        Phone.select(0);
        Phone.press(Phone.UP);
        // FIRE acts on whatever row is selected after UP. The title check below shows that this
        // was the 上二十条 row, and that the first page comes back still in falling order.
        Phone.press(Phone.FIRE);
        waitTitle("沪深Ａ股[1-20]");
        assertTrue(sorted(gains(Phone.rows()), true));
        openQuote(5, Phone.rows()[5][9]);
    }

    /** The lists' 万 and 亿 amounts keep a zero in their fifth place. */
    @Test
    public void amountsKeepAZeroInTheirFifthPlace() {
        // 123405678 / 10000 = 12340.5678 is shown as 12340, keeping the zero. 1230000000 /
        // 100000000 = 12.3 is shown with two decimals as 12.30.
        assertEquals("12340万", Utils.formatAmount(123405678L));
        assertEquals("12.30亿", Utils.formatAmount(1230000000L));
    }

    @Test
    public void boardsListTheirMembersUnderTheBoardsOwnRow() throws Exception {
        Phone.openMenu(6);
        // The returned scene is kept so that the way back can be checked for the same instance
        // rather than a new one.
        BoardListScreen boards = Phone.waitScene(BoardListScreen.class, 4500);
        waitTitle("板块监测[1-11]");
        String[][] rows = Phone.rows();
        Phone.select(3);
        Phone.press(Phone.FIRE);
        BoardListScreen members = Phone.waitScene(BoardListScreen.class, 0);
        assertTrue(members.getPageId() > 4500);
        // The member list's page id is 4500 plus AppConfig.boardId.
        assertEquals(members.getPageId() - 4500, AppConfig.boardId);
        // Row 0 of the member list repeats the board's own row, matched by the code in column 9
        // once the rows have loaded.
        Phone.waitUntil("the board's row", () -> Phone.rows()[0][9].equals(rows[3][9]), 20000);
        String[][] list = Phone.rows();
        assertEquals(rows[3][0], list[0][0]);
        assertEquals(rows[3][1], list[0][1]);
        assertTrue(Phone.title().startsWith(rows[3][0] + "[1-"));
        // The regex keeps the number after the last dash, so a title such as X[1-15] yields 15.
        // That number must equal the member rows without the board row.
        assertEquals(list.length - 1, Integer.parseInt(Phone.title().replaceAll(".*-(\\d+)]", "$1")));
        openQuote(1, list[1][9]);
        // SOFT_RIGHT steps back from quote to members, to the board list and to the main screen.
        // Leaving the boards resets boardId to 0.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitScene(BoardListScreen.class, members.getPageId());
        Phone.press(Phone.SOFT_RIGHT);
        assertTrue(Phone.waitScene(BoardListScreen.class, 4500) == boards);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitScene(MainScreen.class, 1000);
        assertEquals(0, AppConfig.boardId);
    }

    @Test
    public void globalMarketsShowCommoditiesAndRatesAndGateThePaidTables() throws Exception {
        Phone.openMenu(8);
        Phone.waitScene(MarketScreen.class, 5000);
        Phone.select(2);
        Phone.press(Phone.FIRE);
        Phone.waitScene(MarketScreen.class, 5003);
        waitTitle("商品市场[1-4]");
        assertEquals(4, Phone.rows().length);
        openQuote(0, Phone.rows()[0][9]);
        // The step of 2 after row 1 visits rows 0, 1 and 3 and skips row 2, the commodities table
        // already opened above.
        for (int row = 0; row < 4; row += row == 1 ? 2 : 1) {
            Phone.openMenu(8);
            Phone.waitScene(MarketScreen.class, 5000);
            Phone.select(row);
            Phone.press(Phone.FIRE);
            Phone.waitScene(RegisterScreen.class, 500);
            // Each paid row leads to registration, and its table scene (5001, 5002 or 5004) is
            // never created.
            assertFalse(Phone.canvas().findSceneById(5001 + row) != null);
        }
        Phone.openMenu(8);
        Phone.waitScene(MarketScreen.class, 5000);
        Phone.select(4);
        Phone.press(Phone.FIRE);
        MarketScreen rates = Phone.waitScene(MarketScreen.class, 5005);
        // The rates arrive later; the focused ListBox's private subItems and title are read
        // through Phone.field.
        Phone.waitUntil("the rates", () -> rates.focused instanceof ListBox && ((java.util.Vector) Phone.field(rates.focused, "subItems")).size() == 8, 20000);
        assertTrue(((String) Phone.field(rates.focused, "title")).matches("\\d{4}年\\d\\d月\\d\\d日"));
        assertEquals("美元", ((ListBox) rates.focused).getSelectedItem());
    }

    @Test
    public void paidRankingsOpenRegistrationOrTheFeeMessage() throws Exception {
        // The user id is restored in finally so that later tests keep the logged-in user even if
        // an assertion fails.
        String user = AppConfig.userId;
        try {
            // For entries 7 and 3, an empty user id leads to registration (500). Any non-empty id
            // leads to the fee message (912), and the ranking scene (4600 or 4700) is never
            // created.
            for (int entry : new int[] {7, 3}) {
                AppConfig.userId = "";
                Phone.openMenu(entry);
                Phone.waitScene(RegisterScreen.class, 500);
                AppConfig.userId = "100012345";
                Phone.openMenu(entry);
                Phone.waitScene(MessageScreen.class, 912);
                assertTrue(Phone.canvas().findSceneById(entry == 7 ? 4600 : 4700) == null);
            }
        } finally {
            AppConfig.userId = user;
        }
    }

    /** A table placed right of the screen's edge pages its columns back from any tap on its header's left half. */
    @Test
    public void headerLeftHalfPagesBackWhereverTheTableSits() throws Exception {
        Rect area = AppConfig.tableArea;
        // The table is shifted 40 pixels right of the table area and narrowed by the same amount.
        // This checks that tap positions are taken relative to the table rather than the screen.
        PagedTableView table = new PagedTableView(new Rect(area.x + 40, area.y, area.width - 40, area.height), 5000);
        table.setColumnTitles(new String[] {"名称", "最新", "涨幅", "涨跌", "昨收"}, false);
        table.setColumnOffset(1);
        Rect right = Phone.field(table, "nextArea");
        // The tap lands 2 pixels left of the next-columns area, near the header's top, and paging
        // back from column offset 1 returns firstColumn to 0.
        table.onTap(right.x - 2, table.y + 2);
        assertEquals(0, (int) Phone.field(table, "firstColumn"));
    }
}
