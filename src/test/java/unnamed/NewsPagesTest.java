package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** The WML news view (ScrollableTextView, BrowserView, PageModel, WmlParser) on the main screen and in PromptScreen. */
public class NewsPagesTest {
    private MainScreen main;

    /** The main screen with its home page at the top: '#' reloads the page when it was moved. */
    @Before
    public void home() throws Exception {
        main = Phone.home();
        PageModel page = page(Phone.<ScrollableTextView>field(main, "content"));
        if (Phone.<Integer>field(page, "selectedLink") != 0 || Phone.<Integer>field(page, "firstVisible") != 0) {
            Phone.press('#');
            Phone.waitUntil("the home page reloaded", () -> Phone.<Integer>field(page, "selectedLink") == 0
                    && Phone.<Integer>field(page, "firstVisible") == 0, 20000);
        }
        if (Phone.<ScrollableTextView>field(main, "content").isFocused()) {
            Phone.press(Phone.UP);
        }
    }

    private static PageModel page(ScrollableTextView view) throws Exception {
        return Phone.field(Phone.field(view, "textView"), "page");
    }

    /** Moves the focus with a key until the focused link ends so; false if it never does. */
    private static boolean focus(ScrollableTextView view, int key, String end) {
        for (int i = 0; i < 60 && !view.getFocusedUrl().endsWith(end); i++) {
            Phone.press(key);
        }
        return view.getFocusedUrl().endsWith(end);
    }

    /** Presses a key until the focused link changes (the page scrolls until the next one shows). */
    private static String next(ScrollableTextView view, int key) {
        String title = view.getFocusedUrl();
        for (int i = 0; i < 20 && view.getFocusedUrl().equals(title); i++) {
            Phone.press(key);
        }
        return view.getFocusedUrl();
    }

    /** The table cells of a page (width -1), or its images of a width. */
    private static int count(PageModel page, int width) throws Exception {
        Vector items = Phone.field(page, "items");
        int n = 0;
        for (int i = 0; i < items.size(); i++) {
            Object item = items.elementAt(i);
            n += width < 0 ? (item instanceof MenuItem ? 1 : 0) : (item instanceof LabelItem && ((LabelItem) item).getWidth() == width ? 1 : 0);
        }
        return n;
    }

    /** Each link of the home page: in-app links open their screens, paid pages registration, others a page. */
    @Test
    public void homePageLinksOpenTheirScreens() throws Exception {
        Object[][] links = {{"/5", RankScreen.class, 4000}, {"/8", WatchlistPage.class, 1100},
            {"/4", StockMarketPage.class, 1110}, {"/1", BoardListScreen.class, 4500}, {"/2", RegisterScreen.class, 500},
            {"/21", RankScreen.class, 4012}, {"/10", StockMenuScreen.class, 1400}, {"/6", RegisterScreen.class, 500},
            {"/11", RegisterScreen.class, 500}, {"/12", RegisterScreen.class, 500}, {"/20", MarketScreen.class, 5003},
            {"/13", MarketScreen.class, 5005}, {"/15", RegisterScreen.class, 500}, {"/19", RegisterScreen.class, 500},
            {"/16", SettingsScreen.class, 920}, {"/18", FriendRecommendScreen.class, 2003}, {"/22", PromptScreen.class, 6000},
            {"/market/index.wml", PromptScreen.class, 6000}, {"/zbxw/1.wml", RegisterScreen.class, 500},
            {"/zjjg/1.wml", RegisterScreen.class, 500}, {"/dzhyj/1.wml", RegisterScreen.class, 500}};
        ScrollableTextView content = Phone.field(main, "content");
        Phone.press(Phone.DOWN);
        for (Object[] link : links) {
            assertTrue((String) link[0], focus(content, Phone.RIGHT, (String) link[0]));
            Phone.press(Phone.FIRE);
            Phone.waitScene((Class<? extends BasePanel>) link[1], (Integer) link[2]);
            Phone.home();
        }
        assertTrue(focus(content, Phone.LEFT, "/9"));
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitScene(StockMarketPage.class, 1200);
    }

    /** DOWN keeps to a table column, RIGHT takes the next cell; a page opened shows its table, colours and image and opens the next. */
    @Test
    public void pagesShowTablesColoursImagesAndOpenTheNext() throws Exception {
        ScrollableTextView content = Phone.field(main, "content");
        Phone.press(Phone.DOWN);
        assertTrue(focus(content, Phone.DOWN, "/4"));
        assertTrue(next(content, Phone.DOWN).endsWith("/21"));
        assertTrue(next(content, Phone.RIGHT).endsWith("/10"));
        assertTrue(count(page(content), -1) > 20);
        assertTrue(focus(content, Phone.DOWN, "/market/index.wml"));
        Phone.press(Phone.FIRE);
        PromptScreen market = Phone.waitScene(PromptScreen.class, 6000);
        ScrollableTextView view = Phone.field(market, "pageView");
        Phone.waitUntil("the chart image", () -> count(page(view), 150) == 1, 20000);
        Vector items = Phone.field(page(view), "items");
        boolean red = false, green = false;
        for (int i = 0; i < items.size(); i++) {
            red |= ((BaseItem) items.elementAt(i)).color == 0xFF3030;
            green |= ((BaseItem) items.elementAt(i)).color == 0x30D030;
        }
        assertTrue(red && green);
        assertTrue(focus(view, Phone.DOWN, "/index.wml") && view.getFocusedUrl().contains("/stock/"));
        String stock = view.getFocusedUrl();
        Phone.press(Phone.FIRE);
        PromptScreen next = Phone.waitScene(PromptScreen.class, 6000);
        Phone.waitUntil("the stock page", () -> !Phone.<ScrollableTextView>field(next, "pageView").isEmpty(), 20000);
        assertEquals(stock, Phone.field(next, "requestText"));
        Phone.press(Phone.SOFT_RIGHT);
        assertTrue(Phone.scene() == market);
    }

    /** A redirect to a path is made a whole address on the server that sent it. */
    @Test
    public void redirectToAPathStaysOnItsServer() throws Exception {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        String site = "http://127.0.0.1:" + server.getLocalPort();
        new Thread(() -> {
            try (Socket s = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
                while (!in.readLine().isEmpty()) {
                    // the request's head; its body is empty
                }
                s.getOutputStream().write("HTTP/1.1 302 Found\r\nLocation: /wap/1/index.wml\r\nContent-Length: 0\r\n\r\n".getBytes());
            } catch (Exception e) {
                // the test fails below
            }
        }).start();
        ResponsePacket reply = new NetworkClient().sendRequest(new Payload(site + "/old.wml", 999, 1000));
        server.close();
        assertEquals(302, reply.responseCode);
        assertEquals(site + "/wap/1/index.wml", reply.redirectUrl);
    }

    /** A tap in the strip below the thumb scrolls a row down, above it a row up; the page stays. */
    @Test
    public void scrollStripScrollsOneRow() throws Exception {
        Phone.canvas().pushScene(new PromptScreen(6000, "http://news.example/wap/1/market/index.wml", null));
        ScrollableTextView view = Phone.field(Phone.scene(), "pageView");
        int x = view.bounds.x + view.bounds.width - 5;
        // a view with no content yet has no bar: a press in its strip does nothing
        new ScrollableTextView(view.bounds, 2000).onPress(x, view.bounds.y + 1);
        Phone.waitUntil("the page", () -> !view.isEmpty(), 20000);
        PageModel page = page(view);
        int items = Phone.<Vector>field(page, "items").size();
        Phone.tap(x, view.bounds.y + view.bounds.height - 5);
        Phone.tap(x, view.bounds.y + view.bounds.height - 5);
        assertEquals(2, page.currentRow());
        Phone.tap(x, view.bounds.y + 1);
        assertEquals(1, page.currentRow());
        assertEquals(items, Phone.<Vector>field(page, "items").size());
    }

    /** Tags, entities, comments, the title, a stay link, links resolved against the page, a line break in a link and an unclosed block. */
    @Test
    public void wmlIsParsedIntoItemsAndLinks() throws Exception {
        ScrollableTextView view = new ScrollableTextView(AppConfig.dialogArea, 2000);
        String wml = "<?xml version=\"1.0\"?><!DOCTYPE wml><wml><head><title></title></head><!-- a > b -->"
            + "<card bgcolor=\"000000\"><p>A&amp;B &lt;&#65;&gt; &x; <style color=\"FF0000\">red</style>"
            + "<a href=\"../up.wml?a=1&amp;b=2\">up</a><a href=\"./same.wml\" stay=\"1\">same</a>"
            + "<a href=http://other.example/x.wml>far</a></p><table row=\"1\" col=\"2\"><tr><td>c1</td>"
            + "<td><a href=\"c.wml\">c2</a></td></tr></table></card></wml>";
        view.setContent(wml.getBytes("UTF-8"), "http://news.example/wap/1/dir/page.wml?x=1");
        PageModel page = page(view);
        assertEquals("A&B <A> &x;|red|up|same|far|||c1|c2|", texts(page));
        assertEquals(0xFF0000, ((BaseItem) Phone.<Vector>field(page, "items").elementAt(1)).color);
        assertEquals("", Phone.field(page, "title"));
        assertEquals("http://news.example/wap/1/dir/same.wml", view.getFocusedUrl());
        assertEquals("http://news.example/wap/1/dir/", view.getBaseUrl());
        Vector links = Phone.field(page, "links");
        BrowserView browser = Phone.field(view, "textView");
        assertEquals("http://news.example/wap/1/up.wml?a=1&b=2", browser.resolveUrl(((TaggedValue) links.elementAt(0)).url));
        assertEquals("http://other.example/x.wml", ((TaggedValue) links.elementAt(2)).url);
        assertEquals("http://news.example/wap/1/dir/c.wml", ((TaggedValue) links.elementAt(3)).url);
        assertEquals(2, ((TaggedValue) links.elementAt(3)).kind);
        view.setContent("<wml><card><p><a href=\"https://secure.example/s.wml\">one<br/>two</a>after</p></card></wml>"
            .getBytes("UTF-8"), "http://news.example/wap/1/dir/page.wml");
        assertEquals("one|two|after||", texts(page));
        assertEquals("https://secure.example/s.wml", view.getFocusedUrl());
        view.setContent("<wml><card><p>open<br/>end".getBytes("UTF-8"), "http://news.example/wap/1/dir/page.wml");
        assertEquals("open||end|", texts(page));
    }

    /** A table row's background goes under each cell and leaves the cells before it drawn. */
    @Test
    public void rowBackgroundKeepsEveryCell() throws Exception {
        int w = AppConfig.screenWidth;
        ScrollableTextView view = new ScrollableTextView(new Rect(0, 0, w, 40), 2000);
        view.setContent(("<wml><card><table row=\"1\" col=\"2\"><tr bgcolor=\"203050\"><td>国国</td><td>国国</td></tr>"
            + "</table></card></wml>").getBytes("UTF-8"), "http://news.example/wap/1/t.wml");
        Image image = Image.createImage(w, 40);
        view.paint(image.getGraphics());
        int[] left = new int[w / 2 * 40];
        image.getRGB(left, 0, w / 2, 0, 0, w / 2, 40);
        int text = 0;
        for (int i = 0; i < left.length; i++) {
            text += (left[i] & 0xFFFFFF) != 0x203050 && (left[i] & 0xFFFFFF) != 0 ? 1 : 0;
        }
        assertTrue(text > 10);
    }

    /** Text and a table cell that start at the right edge go on the next row; the stay link after them is focused. */
    @Test
    public void textFromTheRightEdgeKeepsTheStayLink() throws Exception {
        int w = AppConfig.screenWidth;
        ScrollableTextView view = new ScrollableTextView(new Rect(0, 0, w, 100), 2000);
        String row = "";
        while (AppConfig.uiFont.stringWidth(row + "国") < w - 5) {
            row += "国";
        }
        String stay = "<a href=\"s.wml\" stay=\"1\">s</a>后";
        view.setContent(("<wml><card><p>" + row + "<style color=\"FF0000\">红</style>" + stay + "</p></card></wml>")
            .getBytes("UTF-8"), "http://news.example/wap/1/t.wml");
        assertEquals("http://news.example/wap/1/s.wml", view.getFocusedUrl());
        view.setContent(("<wml><card><table row=\"1\" col=\"2\"><tr><td>" + row + "</td><td>红</td></tr></table>" + stay
            + "</card></wml>").getBytes("UTF-8"), "http://news.example/wap/1/t.wml");
        assertEquals("http://news.example/wap/1/s.wml", view.getFocusedUrl());
    }

    private static String texts(PageModel page) throws Exception {
        Vector items = Phone.field(page, "items");
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < items.size(); i++) {
            Object item = items.elementAt(i);
            text.append(item instanceof TextItem ? ((TextItem) item).getText() : (String) Phone.field(item, "label")).append('|');
        }
        return text.toString();
    }

    /** UrlUtils: ./ and ../ against the current path, absolute links kept, the base and site root of a page. */
    @Test
    public void urlsResolveAgainstThePage() {
        assertEquals("http://h.example/a/b/c.wml", UrlUtils.resolveUrl("./c.wml", "http://h.example/a/b/"));
        assertEquals("http://h.example/a/c.wml", UrlUtils.resolveUrl("../c.wml", "http://h.example/a/b/"));
        assertEquals("http://h.example/c.wml", UrlUtils.resolveUrl("../../c.wml", "http://h.example/a/b/"));
        assertEquals("http://x.example/c.wml", UrlUtils.resolveUrl("http://x.example/c.wml", "http://h.example/a/"));
        assertEquals("http://h.example/a/", UrlUtils.getBaseUrl("h.example/a/b.wml"));
        assertEquals("http://h.example/", UrlUtils.getSiteRoot("http://h.example/a/b.wml"));
        assertEquals("a&b&c", UrlUtils.replaceAll("a&amp;b&amp;c", "&amp;", "&"));
    }
}
