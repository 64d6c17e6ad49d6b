/*
 * Checks the watchlist against both of its copies. One is AppConfig.watchlist. The other is the
 * STOCK_FREE record of the "dazhihui" record store, which stored() decodes. Each test seeds the
 * list through open(), which saves it and then opens the page. menu() runs one item of the open
 * scene's soft-left menu, and column9 reads back the code column of the rows shown. Login runs
 * once for the whole class, so the tests share one running app.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** 我的自选: the watchlist page, its menu edits, the batch edit, adding from quote and chart, storage. */
public class WatchlistTest {

    @BeforeClass
    public static void login() throws Exception {
        Phone.login();
    }

    static Vector stored() {
        return new DataReader(new RecordStoreStorage("dazhihui").getBytes("STOCK_FREE")).readStringVector();
    }

    /**
     * Returns a Vector, so that assertEquals compares it element by element, in order, with
     * AppConfig.watchlist and with what stored() returns.
     */
    static Vector list(String... codes) {
        return new Vector(Arrays.asList(codes));
    }

    /** Opens the watchlist (main menu 2) holding these codes and waits for its rows. */
    static WatchlistPage open(String... codes) throws Exception {
        AppConfig.watchlist = list(codes);
        Utils.saveList();
        Phone.openMenu(2);
        WatchlistPage page = Phone.waitScene(WatchlistPage.class, 1100);
        // The wait ends once the table shows one row per code. With no codes, it passes as soon as
        // the table is empty.
        Phone.waitUntil("the rows", () -> Phone.rows().length == codes.length, 20000);
        return page;
    }

    static String[] column9() throws Exception {
        String[][] rows = Phone.rows();
        String[] codes = new String[rows.length];
        for (int i = 0; i < rows.length; i++) {
            // Column 9 of a row holds its full code, such as SH600000. The tests read the table's
            // order from this column.
            codes[i] = rows[i][9];
        }
        return codes;
    }

    static void menu(int item) {
        Phone.press(Phone.SOFT_LEFT);
        // The menu must be the scene before select() runs, so that the item number moves the
        // menu's cursor and not the page's.
        Phone.waitScene(ScrollMenu.class, 0);
        Phone.select(item);
        Phone.press(Phone.FIRE);
    }

    @Test
    public void watchlistMovesDeletesAndOpensRows() throws Exception {
        open("SH600000", "SZ000002", "SH601398");
        assertEquals("我的自选", Phone.title());
        assertEquals("浦发银行", Phone.rows()[0][0]);
        Phone.select(1);
        // Item 0 moves the selected row up: row 1 swaps with row 0, the cursor follows it to 0,
        // and the list is stored again.
        menu(0);
        assertEquals(list("SZ000002", "SH600000", "SH601398"), AppConfig.watchlist);
        assertEquals(AppConfig.watchlist, stored());
        assertEquals(Arrays.asList("SZ000002", "SH600000", "SH601398"), Arrays.asList(column9()));
        assertEquals(0, Phone.selected());
        // Item 1 moves the row down again. This restores the first order, with the cursor on row
        // 1.
        menu(1);
        assertEquals(list("SH600000", "SZ000002", "SH601398"), AppConfig.watchlist);
        assertEquals(AppConfig.watchlist, stored());
        assertEquals(Arrays.asList("SH600000", "SZ000002", "SH601398"), Arrays.asList(column9()));
        assertEquals(1, Phone.selected());
        // the last row does not move down, the first not up
        Phone.select(2);
        menu(1);
        Phone.select(0);
        menu(0);
        assertEquals(list("SH600000", "SZ000002", "SH601398"), stored());
        Phone.select(1);
        // Item 2 deletes the selected row, SZ000002, from the list, from its stored copy and from
        // the table.
        menu(2);
        assertEquals(list("SH600000", "SH601398"), AppConfig.watchlist);
        assertEquals(AppConfig.watchlist, stored());
        assertEquals(Arrays.asList("SH600000", "SH601398"), Arrays.asList(column9()));
        Phone.select(1);
        Phone.press(Phone.FIRE);
        Phone.waitScene(StockQuoteScreen.class, 2000);
        assertEquals("SH601398", AppConfig.stockCode);
        // back on the list, a tap on row 0 in the scroll strip (no bar for two rows) opens row 0
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitScene(WatchlistPage.class, 1100);
        PagedTableView table = (PagedTableView) ((BaseScreen) Phone.scene()).focused;
        Rect strip = Phone.field(table, "scrollTrack");
        int rowHeight = Phone.field(table, "rowHeight");
        // x lands inside the scroll track, and y is one and a half row heights below the table's
        // top, which the test expects to hit row 0.
        Phone.tap(strip.x + 3, table.y + rowHeight * 3 / 2);
        Phone.waitScene(StockQuoteScreen.class, 2000);
        assertEquals("SH600000", AppConfig.stockCode);
    }

    /** An empty watchlist: its refresh gives the table no rows once more. */
    @Test
    public void emptyListTakesItsRefresh() throws Exception {
        open();
        PagedTableView table = (PagedTableView) ((BaseScreen) Phone.scene()).focused;
        // Setting an empty result on an empty table must leave it with no rows and must not fail.
        table.setRows(new String[0][], new int[0][]);
        assertEquals(0, Phone.rows().length);
    }

    /** On an empty list 下移一位 and 分时走势 have no row to act on: the menu closes on the page. */
    @Test
    public void emptyListMenuMovesAndOpensNothing() throws Exception {
        open();
        for (int item : new int[] {1, 4}) {
            menu(item);
            assertTrue(Phone.scene() instanceof WatchlistPage);
        }
        assertEquals(list(), stored());
    }

    @Test
    public void batchEditMarksWrongAndRepeatedCodesAndKeepsTheValidOnes() throws Exception {
        open("SH600000", "SZ000002");
        menu(3);
        StockSelectScreen batch = Phone.waitScene(StockSelectScreen.class, 1101);
        StockInputPanel panel = (StockInputPanel) batch.focused;
        // The panel lists the current codes, followed by an input row that holds only the market
        // prefix.
        assertEquals(list("SH600000", "SZ000002", "SH"), panel.getItems());
        assertEquals("按*键 切换市场", ((String[]) Phone.field(Phone.field(batch, "marketSwitch"), "texts"))[0]);
        Phone.type("600036");
        Phone.waitUntil("the name", () -> panel.getItemValues().elementAt(2).equals("招商银行"), 20000);
        Phone.type("999999");
        Phone.waitUntil("the wrong code", () -> panel.getItemValues().elementAt(3).equals("错误代码"), 20000);
        // 600036 typed a second time is marked as a repeated code instead of being named again.
        Phone.type("600036");
        Phone.waitUntil("the repeated code", () -> panel.getItemValues().elementAt(4).equals("重复代码"), 20000);
        // '*' turns the input row's market to SZ
        Phone.press('*');
        Phone.type("000858");
        Phone.waitUntil("the name", () -> panel.getItemValues().elementAt(5).equals("五粮液"), 20000);
        // Two more '*' presses bring the input row back to SH, as its bare "SH" entry in the next
        // check shows.
        Phone.press('*');
        Phone.press('*');
        assertEquals(list("SH600000", "SZ000002", "SH600036", "SH999999", "SH600036", "SZ000858", "SH"), panel.getItems());
        assertEquals(Arrays.asList("浦发银行", "万科A", "招商银行", "错误代码", "重复代码", "五粮液", "股票名称"), panel.getItemValues());
        // 删除 on the first row, then 完成 (the bare input row is no code)
        while ((Integer) Phone.field(panel, "selectedRow") + (Integer) Phone.field(panel, "scrollOffset") > 0) {
            // selectedRow plus scrollOffset gives the absolute row. Pressing UP until that sum is
            // 0 puts the cursor on the first code, where SOFT_LEFT deletes it.
            Phone.press(Phone.UP);
        }
        Phone.press(Phone.SOFT_LEFT);
        assertEquals("SZ000002", panel.getItems().elementAt(0));
        // the six rows left fit the view: UP on the top row wraps to the input row
        assertTrue(panel.getItems().size() <= (Integer) Phone.field(panel, "visibleRows"));
        Phone.press(Phone.UP);
        assertEquals(5, (Integer) Phone.field(panel, "selectedRow") + (Integer) Phone.field(panel, "scrollOffset"));
        // Finishing keeps only the codes that got a name. The wrong code, the repeated code and
        // the bare input row are dropped, and screen 1101 is closed.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitScene(WatchlistPage.class, 1100);
        Phone.waitUntil("the new list", () -> Phone.rows().length == 3, 20000);
        assertEquals(Arrays.asList("SZ000002", "SH600036", "SZ000858"), Arrays.asList(column9()));
        assertEquals(list("SZ000002", "SH600036", "SZ000858"), stored());
        assertTrue(Phone.canvas().findSceneById(1101) == null);
    }

    @Test
    public void quoteAndChartMenusAddTheirCodeAndTheListOutlivesARestart() throws Exception {
        open("SH600000");
        Phone.type("600519");
        Phone.waitScene(StockQuoteScreen.class, 2000);
        Phone.waitUntil("the quote", () -> "SH600519".equals(AppConfig.stockCode), 20000);
        // On the quote screen, menu item 2 appends the shown code to the list and its stored copy.
        // On the chart, item 4 does the same.
        menu(2);
        assertEquals(list("SH600000", "SH600519"), stored());
        Phone.type("000858");
        Phone.waitUntil("the quote", () -> "SZ000858".equals(AppConfig.stockCode), 20000);
        Phone.type("05");
        Phone.waitScene(ChartScreen.class, 2100);
        menu(4);
        assertEquals(list("SH600000", "SH600519", "SZ000858"), stored());
        // The in-memory list is cleared before the restart, so after login it can only hold what
        // was read back from storage.
        AppConfig.watchlist = new Vector();
        Phone.restart();
        Phone.login();
        assertEquals(list("SH600000", "SH600519", "SZ000858"), AppConfig.watchlist);
        Phone.openMenu(2);
        Phone.waitScene(WatchlistPage.class, 1100);
        Phone.waitUntil("the rows", () -> Phone.rows().length == 3, 20000);
        assertEquals(Arrays.asList("SH600000", "SH600519", "SZ000858"), Arrays.asList(column9()));
    }
}
