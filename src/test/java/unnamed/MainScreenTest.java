package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** The main screen (page 1000): its icon menu, the home page below it and the exit confirmation. */
public class MainScreenTest {
    private MainScreen main;

    @Before
    public void home() throws Exception {
        main = Phone.home();
    }

    /** LEFT/RIGHT move and wrap, FIRE opens the entry, each entry its own screen. */
    @Test
    public void eachIconOpensItsScreen() throws Exception {
        Object[][] expected = {{StockMarketPage.class, 1110}, {RankScreen.class, 4000}, {WatchlistPage.class, 1100},
            {RegisterScreen.class, 500}, {StockMenuScreen.class, 1400}, {StockMarketPage.class, 1200},
            {BoardListScreen.class, 4500}, {RegisterScreen.class, 500}, {MarketScreen.class, 5000},
            {RegisterScreen.class, 500}, {SettingsScreen.class, 920}};
        ImageStrip menu = Phone.field(main, "menu");
        while (menu.getSelectedIndex() != 0) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.LEFT);
        assertEquals(10, menu.getSelectedIndex());
        Phone.press(Phone.RIGHT);
        for (int i = 0; i < expected.length; i++) {
            assertEquals(i, menu.getSelectedIndex());
            Phone.press(i % 2 == 0 ? Phone.FIRE : Phone.SOFT_LEFT);
            Phone.waitScene((Class<? extends BasePanel>) expected[i][0], (Integer) expected[i][1]);
            Phone.home();
            Phone.press(Phone.RIGHT);
        }
    }

    /** DOWN hands the focus to the home page from login, UP at its top back to the icons; a tap selects and opens. */
    @Test
    public void focusMovesBetweenIconsAndHomePageAndTapsOpen() throws Exception {
        ImageStrip menu = Phone.field(main, "menu");
        ScrollableTextView content = Phone.field(main, "content");
        assertFalse(content.isEmpty());
        Phone.press(Phone.DOWN);
        assertTrue(content.isFocused());
        Phone.press(Phone.UP);
        assertTrue(menu.isFocused());
        Rect area = AppConfig.iconRowArea;
        int cell = AppConfig.selectorImage.getWidth() + 4;
        while (menu.getSelectedIndex() != 0) {
            Phone.press(Phone.LEFT);
        }
        Phone.pause(1000);
        Phone.tap(area.x + cell + cell / 2, area.y + area.height / 2);
        assertEquals(1, menu.getSelectedIndex());
        assertSame(main, Phone.scene());
        Phone.tap(area.x + cell + cell / 2, area.y + area.height / 2);
        Phone.waitScene(RankScreen.class, 4000);
    }

    /** Removing the focused widget, the first one listed, hands the focus to the next one and tells both. */
    @Test
    public void removingTheFocusedFirstWidgetFocusesTheNext() {
        MainScreen screen = new MainScreen();
        ConfirmBar first = new ConfirmBar(1000, AppConfig.footerArea, "", "");
        ConfirmBar next = new ConfirmBar(2000, AppConfig.footerArea, "", "");
        screen.addAndFocus(first);
        screen.addComponent(next);
        screen.removeComponent(first);
        assertSame(next, screen.focused);
        assertTrue(next.isFocused());
        assertFalse(first.isFocused());
    }

    /** A key held down while the scenes change twice still reads as no new press. */
    @Test
    public void keyHeldOverTwoSceneChangesIsNoNewPress() {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(Phone.UP);
        try {
            Phone.pause(300);
            Phone.canvas().resetKeys();
            Phone.canvas().resetKeys();
            assertEquals(0, Phone.canvas().getKeyStates());
        } finally {
            display.keyReleased(Phone.UP);
        }
    }

    /** The right soft key asks; 返回 stays, 确定 ends the app. */
    @Test
    public void exitConfirmationEndsTheApp() throws Exception {
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitScene(MessageScreen.class, 913);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitScene(MainScreen.class, 1000);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitScene(MessageScreen.class, 913);
        Phone.canvas().keyPressed(Phone.FIRE);
        Phone.waitUntil("the app to end", () -> !Phone.running(), 10000);
        Phone.restart();
    }
}
