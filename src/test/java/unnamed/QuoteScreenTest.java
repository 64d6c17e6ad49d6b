package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The quote screen (2000) of a stock and of an index, its grids (2030/2040) and 实时解盘/信息地雷. */
public class QuoteScreenTest {

    /** A stock: name, the book, the 13 values and the trades; down steps the panel pages. */
    @Test
    public void stockQuoteShowsItsPanelPages() throws Exception {
        StockQuoteScreen quote = Phone.quote("600000");
        assertEquals("SH600000", AppConfig.stockCode);
        assertEquals("浦发银行", ((ClockTitleBar) Phone.field(quote, "infoPanel")).getLabel());
        StatsCanvas panel = (StatsCanvas) Phone.field(quote, "priceTable");
        Phone.waitUntil("the trades", () -> Phone.field(panel, "rows") != null, 20000);
        assertEquals(20, ((String[]) Phone.field(panel, "pairLabels")).length);
        assertEquals("12.35", ((String[]) Phone.field(panel, "labels"))[12]);
        TickChart chart = (TickChart) Phone.field(quote, "tickChart");
        int[] pages = {2, 3, 4, 0};
        for (int page : pages) {
            Phone.press(Phone.DOWN);
            assertEquals(page, panel.getMode());
            assertSame(page == 4 ? AppConfig.wideChartArea : AppConfig.chartArea, chart.bounds);
        }
        assertEquals(0, ((TabBar) Phone.field(quote, "toolBar")).getSelected());
    }

    /**
     * An index: up/flat/down counts, the full-width chart page, the values page painted inside its
     * panel, and its menu's 大盘报价 grid.
     */
    @Test
    public void indexQuoteAndItsGrid() throws Exception {
        StockQuoteScreen quote = Phone.quote("03");
        assertEquals("上证指数", ((ClockTitleBar) Phone.field(quote, "infoPanel")).getLabel());
        StatsCanvas panel = (StatsCanvas) Phone.field(quote, "priceTable");
        String[] values = (String[]) Phone.field(panel, "labels");
        int members = Integer.parseInt(values[10]) + Integer.parseInt(values[11]) + Integer.parseInt(values[12]);
        assertTrue(members > 10);
        Phone.press(Phone.DOWN);
        assertSame(AppConfig.wideChartArea, ((TickChart) Phone.field(quote, "tickChart")).bounds);
        Phone.press(Phone.DOWN);
        int w = AppConfig.screenWidth, h = AppConfig.screenHeight;
        Image image = Image.createImage(w, h);
        panel.paint(image.getGraphics());
        int[] pixels = new int[w * h];
        image.getRGB(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            boolean inside = panel.bounds.contains(i % w, i / w);
            assertTrue("painted outside the panel at " + i % w + "," + i / w, inside || (pixels[i] & 0xFFFFFF) == 0xFFFFFF);
        }
        Phone.press(Phone.SOFT_LEFT);
        Phone.press(Phone.FIRE);
        StockMarketPage grid = Phone.waitScene(StockMarketPage.class, 2040);
        Object view = Phone.field(grid, "quoteGrid");
        Phone.waitUntil("the grid", () -> Phone.field(view, "currentValues") != null, 20000);
        assertEquals(14, ((String[]) Phone.field(view, "currentLabels")).length);
        assertEquals("2987.65", ((String[]) Phone.field(view, "currentValues"))[1]);
        // a grid made with another event base posts that base + 6 for keys 4, 5 and 6
        MarketGridView other = new MarketGridView(AppConfig.tableArea, 2000);
        int[] posted = {0};
        other.setListener(recorder(posted));
        boolean[] keys = new boolean[21];
        keys[5] = true;
        other.handleKeys(keys);
        assertEquals(2006, posted[0]);
        Phone.press(Phone.SOFT_RIGHT);
        assertSame(quote, Phone.waitScene(StockQuoteScreen.class, 2000));
    }

    /** A listener that keeps the type of the last message a widget sends it in type[0]. */
    private static MidletEventHandler recorder(int[] type) {
        return new MidletEventHandler() {
            public void handleEvent(Message message) {
                type[0] = message.getType();
            }

            public SceneCanvas getCanvas() {
                return Phone.canvas();
            }
        };
    }

    /** A price panel made with another event base sends its events on that base. */
    @Test
    public void pricePanelSendsEventsOnItsOwnBase() throws Exception {
        Phone.home();
        StatsCanvas panel = new StatsCanvas(3000);
        int[] sent = new int[1];
        panel.setListener(recorder(sent));
        panel.setPhase(1);
        panel.onPress(panel.x + 1, panel.y + 1);
        assertEquals(3001, sent[0]);
    }

    /** The stock menu: 加入自选 saves the code, 盘口信息 opens the 20-value grid. */
    @Test
    public void stockMenuAddsToTheWatchlistAndOpensTheGrid() throws Exception {
        Phone.quote("600036");
        AppConfig.watchlist.removeElement("SH600036");
        Phone.press(Phone.SOFT_LEFT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertTrue(AppConfig.watchlist.contains("SH600036"));
        Phone.press(Phone.SOFT_LEFT);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        StockMarketPage grid = Phone.waitScene(StockMarketPage.class, 2030);
        Object view = Phone.field(grid, "quoteGrid");
        Phone.waitUntil("the grid", () -> Phone.field(view, "currentValues") != null, 20000);
        assertEquals(20, ((String[]) Phone.field(view, "currentLabels")).length);
        assertEquals("18.64", ((String[]) Phone.field(view, "currentValues"))[3]);
        // a minutes reply with no minutes in it (before the open) still ends the loading
        grid.startTask();
        ResponsePacket noMinutes = new ResponsePacket();
        noMinutes.fields.put("2201", new byte[20]);
        grid.handleResponse(noMinutes);
        assertFalse(((LoadingIndicator) Phone.field(grid, "task")).isRunning());
    }

    /**
     * The chart submenu (3 items) of the stock menu opens on its first item after a refresh that
     * found the menu's cursor on its last item (8).
     */
    @Test
    public void chartSubmenuOpensOnItsFirstItemAfterARefresh() throws Exception {
        StockQuoteScreen quote = Phone.quote("600000");
        ScrollMenu menu = Phone.field(quote, "tabMenu");
        Phone.press(Phone.SOFT_LEFT);
        Phone.press(Phone.UP);
        assertEquals(8, menu.getSelectedIndex());
        Phone.press(Phone.SOFT_RIGHT);
        Hashtable subMenus = Phone.field(menu, "subMenus");
        Object before = subMenus.get("0");
        Phone.waitUntil("a refresh", () -> subMenus.get("0") != before, 60000);
        Phone.press(Phone.SOFT_LEFT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT);
        assertEquals(0, menu.getSelectedId());
        assertEquals(0, menu.getSelectedIndex());
        Phone.press(Phone.SOFT_RIGHT);
    }

    /** An unknown code: the server's empty 2201 turns into "nullcode" and message 911. */
    @Test
    public void unknownCodeSaysTheDataDoesNotExist() throws Exception {
        Phone.home();
        Phone.type("999999");
        MessageScreen message = Phone.waitScene(MessageScreen.class, 911);
        assertEquals("您请求的数据不存在！", Phone.field(message, "message"));
        assertNull(Phone.canvas().findSceneById(2000));
    }

    /** A text wrapped to one wide glyph's width keeps every glyph and ends. */
    @Test(timeout = 20000)
    public void textWrapsToOneGlyphsWidth() throws Exception {
        Phone.home();
        java.util.Vector lines = Utils.wrapText("哈哈哈", 1, AppConfig.uiFont);
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            text.append(lines.elementAt(i));
        }
        assertEquals("哈哈哈", text.toString());
    }

    /** '*' opens 信息地雷 (or 实时解盘) of the stock: the list, an item's text, back twice. */
    @Test
    public void resultScreenListsItemsAndShowsOne() throws Exception {
        StockQuoteScreen quote = Phone.quote("600000");
        // a list left before any item came (never painted, no scroll bar) releases its images
        new ListBox(4000, AppConfig.listBodyArea).releaseImages();
        boolean mines = ((TickChart) Phone.field(quote, "tickChart")).getMarkersShown();
        Phone.press('*');
        ResultScreen result = Phone.waitScene(ResultScreen.class, mines ? 2300 : 2200);
        Phone.waitUntil("the items", () -> ((int[]) Phone.field(result, "itemIds")).length > 0, 20000);
        ListBox list = (ListBox) Phone.field(result, "itemList");
        String title = list.getSelectedItem();
        Phone.press(Phone.FIRE);
        Phone.waitUntil("the text", () -> Phone.field(result, "detail") != null, 20000);
        assertEquals(title, ((ClockTitleBar) Phone.field(result, "titleBar")).getLabel());
        Phone.press(Phone.SOFT_RIGHT);
        assertNull(Phone.field(result, "detail"));
        Phone.press(Phone.SOFT_RIGHT);
        assertSame(quote, Phone.waitScene(StockQuoteScreen.class, 2000));
        Phone.press(Phone.SOFT_LEFT);
        for (int i = 0; i < 6; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        ResultScreen live = Phone.waitScene(ResultScreen.class, 2200);
        Phone.waitUntil("the items", () -> ((int[]) Phone.field(live, "itemIds")).length > 0, 20000);
        assertNotNull(((ListBox) Phone.field(live, "itemList")).getSelectedItem());
    }
}
