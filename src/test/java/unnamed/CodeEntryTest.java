package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Code entry: digits typed on any screen, the keypad screen (1400) and the candidate list (1420). */
public class CodeEntryTest {

    @BeforeClass
    public static void login() throws Exception {
        Phone.login();
    }

    static void quote(String code) {
        Phone.waitScene(StockQuoteScreen.class, 2000);
        Phone.waitUntil("the quote of " + code, () -> code.equals(AppConfig.stockCode), 20000);
        assertEquals(2, Phone.canvas().getSceneCount());
    }

    @Test
    public void digitsOpenIndicesStocksAndShortcutPages() throws Exception {
        Phone.canvas().replaceAllScenes(1000, true);
        Phone.type("03");
        quote("SH000001");
        Phone.type("04");
        quote("SZ399001");
        Phone.type("05");
        Phone.waitScene(ChartScreen.class, 2100);
        Phone.type("05");
        quote("SZ399001");
        Phone.type("600036");
        quote("SH600036");
        Phone.type("000001");
        quote("SZ000001");
        // a code the server does not know
        Phone.type("999999");
        Phone.waitScene(MessageScreen.class, 911);
        // shortcuts confirmed with FIRE, from a deeper page
        Phone.openMenu(5);
        Phone.type("06");
        Phone.press(Phone.FIRE);
        Phone.waitScene(WatchlistPage.class, 1100);
        Phone.type("31");
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitScene(BoardListScreen.class, 4500);
        for (int i = 0; i <= 9; i++) {
            Phone.type("6" + i);
            Phone.press(Phone.FIRE);
            Phone.waitScene(RankScreen.class, 4002 + i);
            assertEquals(2, Phone.canvas().getSceneCount());
        }
        // '#' deletes the last digit
        Phone.type("60#5");
        Phone.press(Phone.FIRE);
        Phone.waitScene(RankScreen.class, 4007);
    }

    /** A code typed over a deeper page drops that page and exits it: its list is released. */
    @Test
    public void codeTypedOverADeeperPageExitsIt() throws Exception {
        Phone.openMenu(10);
        ListBox options = Phone.field(Phone.waitScene(SettingsScreen.class, 920), "optionList");
        Phone.type("03");
        quote("SH000001");
        assertNull(Phone.field(options, "items"));
    }

    @Test
    public void keypadEntersDigitsAndPinyinInitials() throws Exception {
        Phone.canvas().replaceAllScenes(1000, true);
        // a tap on the right half of the title bar opens the keypad in digit mode
        Phone.tap(Phone.canvas().getWidth() - 20, 10);
        Phone.waitScene(StockMenuScreen.class, 1400);
        Phone.type("600000");
        Phone.press(Phone.FIRE);
        quote("SH600000");
        // 拼音查询 opens it in letter mode: P F(3x) Y(3x) H(2x) = 浦发银行
        Phone.openMenu(4);
        StockMenuScreen keypad = Phone.waitScene(StockMenuScreen.class, 1400);
        T9InputScreen t9 = (T9InputScreen) keypad.focused;
        Phone.type("733399944");
        assertEquals("PFYH", t9.getInputText());
        // '*' switches to digits, '#' deletes
        Phone.type("*5#6");
        assertEquals("PFYH6", t9.getInputText());
        Phone.press('#');
        Phone.press(Phone.FIRE);
        quote("SH600000");
        assertEquals("浦发银行", AppConfig.stockName);
        // once its first reply is shown, a late reply for another code leaves the screen's code
        ByteWriter other = new ByteWriter();
        other.writeString("SZ000002");
        other.writeString("万科A");
        ResponsePacket late = new ResponsePacket();
        late.fields.put("2200", other.toByteArray());
        ((StockQuoteScreen) Phone.scene()).handleResponse(late);
        assertEquals("SH600000", AppConfig.stockCode);
    }

    @Test
    public void initialsOfSeveralStocksOfferTheCandidateList() throws Exception {
        Phone.openMenu(4);
        StockMenuScreen keypad = Phone.waitScene(StockMenuScreen.class, 1400);
        Phone.type("99994777744");
        assertEquals("ZGSH", ((T9InputScreen) keypad.focused).getInputText());
        Phone.press(Phone.FIRE);
        MatchListScreen matches = Phone.waitScene(MatchListScreen.class, 1420);
        ListBox list = (ListBox) matches.focused;
        assertEquals(2, ((java.util.Vector) Phone.field(list, "items")).size());
        assertEquals("中国石化", list.getSelectedItem());
        Phone.select(1);
        assertEquals("中国神华", list.getSelectedItem());
        Phone.press(Phone.FIRE);
        quote("SH601088");
        assertTrue(Phone.canvas().findSceneById(1420) == null);
    }
}
