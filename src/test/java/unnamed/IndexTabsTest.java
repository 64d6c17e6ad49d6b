/*
 * Drives the index quote screen through its tab bar and checks that each list's rows lead
 * somewhere. The contribution list and the big-order list are filled from the server, and FIRE on
 * a row must open that row's stock quote. The news tab's focused link must open a page that
 * requests exactly that link. Each wait polls the screen's private fields through Phone.field
 * until the reply has arrived.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The index quote's tabs: 指数贡献 (2929), the market's big orders (2932) and its news page. */
public class IndexTabsTest {

    /** Each list fills from the server, and fire on a row opens that stock's quote. */
    @Test
    public void contributionAndBigOrderRowsOpenTheirStock() throws Exception {
        System.setProperty("standin.now", "2026-12-16T10:17");
        StockQuoteScreen index = Phone.quote("03");
        Phone.press(Phone.RIGHT);
        // One RIGHT press from the index's opening tab selects the contribution list; its codes
        // appear only once the reply is in.
        Phone.waitUntil("the contributions", () -> Phone.field(index, "rankCodes") != null, 20000);
        String first = ((String[]) Phone.field(index, "rankCodes"))[0];
        assertTrue(first.startsWith("SH"));
        Phone.press(Phone.FIRE);
        StockQuoteScreen stock = Phone.waitScene(StockQuoteScreen.class, 2000);
        // The stock counts as opened only when the scene is a different screen object from the
        // index and its tab bar exists.
        Phone.waitUntil("the stock", () -> stock != index && first.equals(AppConfig.stockCode)
                && Phone.field(stock, "toolBar") != null, 20000);

        StockQuoteScreen again = Phone.quote("04");
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.waitUntil("the big orders", () -> Phone.field(again, "stockCodes") != null, 20000);
        String[] codes = (String[]) Phone.field(again, "stockCodes");
        assertEquals(30, codes.length);
        assertTrue(codes[0].startsWith("SZ"));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitUntil("the stock", () -> Phone.scene() != again && codes[1].equals(AppConfig.stockCode), 20000);
    }

    /** The 资讯 tab shows the market news page; fire on its link opens that page. */
    @Test
    public void marketNewsOpensItsLinks() throws Exception {
        StockQuoteScreen index = Phone.quote("03");
        Phone.press(Phone.LEFT);
        assertEquals(3, ((TabBar) Phone.field(index, "toolBar")).getSelected());
        ScrollableTextView news = (ScrollableTextView) Phone.field(index, "newsView");
        Phone.waitUntil("the news", () -> news.getFocusedUrl() != null, 20000);
        String link = news.getFocusedUrl();
        assertTrue(link, link.contains("/stock/"));
        Phone.press(Phone.FIRE);
        PromptScreen page = Phone.waitScene(PromptScreen.class, 6000);
        assertEquals(link, Phone.field(page, "requestText"));
    }
}
