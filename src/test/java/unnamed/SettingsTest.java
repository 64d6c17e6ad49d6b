package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Font;

import org.junit.Before;
import org.junit.Test;

/** System settings (pages 920-926), kept in the app's record store. */
public class SettingsTest {
    private SettingsScreen menu;

    /** The settings menu, opened from the last icon of the main screen. */
    @Before
    public void openSettings() throws Exception {
        ImageStrip icons = Phone.field(Phone.home(), "menu");
        while (icons.getSelectedIndex() != 10) {
            Phone.press(Phone.LEFT);
        }
        Phone.press(Phone.FIRE);
        menu = Phone.waitScene(SettingsScreen.class, 920);
    }

    /** Moves the list of the top screen to a row and confirms it; returns the screen that row opened. */
    private static BasePanel choose(int row) throws Exception {
        ListBox list = Phone.field(Phone.scene(), "optionList");
        while (list.getSelectedIndex() != row) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        return Phone.scene();
    }

    /** Opens setting page 921 + row, checks it shows the stored value in the dialog area and picks another. */
    private static void change(int row, int stored, int chosen) throws Exception {
        BasePanel page = choose(row);
        assertEquals(921 + row, page.getPageId());
        assertSame(AppConfig.dialogArea, Phone.<ListBox>field(page, "optionList").bounds);
        assertEquals(stored - 1, Phone.<ListBox>field(page, "optionList").getSelectedIndex());
        assertTrue(choose(chosen - 1) instanceof SettingsScreen && Phone.scene().getPageId() == 920);
    }

    /** The hour of a "HH:MM" clock, or of the one in a label's brackets. */
    private static int hour(String label) {
        int at = label.indexOf('[') + 1;
        return Integer.parseInt(label.substring(at, at + 2));
    }

    /** The five settings: shown, changed, stored, in effect, and read back at the next start. */
    @Test
    public void settingsAreStoredAndReadBackAtTheNextStart() throws Exception {
        int room = AppConfig.serverChoice % 3 + 1, net = AppConfig.networkChoice == 1 ? 2 : 1;
        change(0, AppConfig.serverChoice, room);
        change(1, AppConfig.networkChoice, net);
        BasePanel zones = choose(2);
        Vector labels = Phone.field(Phone.field(zones, "optionList"), "items");
        int east = hour((String) labels.elementAt(0)), gmt = hour((String) labels.elementAt(2));
        assertEquals(8, (east - gmt + 24) % 24);
        assertEquals(Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY), gmt);
        Phone.press(Phone.SOFT_RIGHT);
        change(2, AppConfig.timeZoneChoice, 3);
        assertEquals(gmt, hour(Phone.<ClockTitleBar>field(menu, "titleBar").formatTime()));
        change(3, AppConfig.fontChoice, 2);
        assertEquals(Font.SIZE_LARGE, AppConfig.uiFont.getSize());
        assertEquals(AppConfig.uiFont.getHeight(), AppConfig.fontHeight);
        change(4, AppConfig.touchMode, 2);
        RecordStoreStorage store = new RecordStoreStorage("dazhihui");
        assertEquals(room, store.getInt("SERVER_CHOICE", 0));
        assertEquals(net, store.getInt("GPRS_CHOICE", 0));
        AppConfig.serverChoice = AppConfig.timeZoneChoice = AppConfig.fontChoice = AppConfig.touchMode = 0;
        AppConfig.uiFont = Font.getDefaultFont();
        Phone.restart();
        MainScreen main = Phone.home();
        assertEquals(room, AppConfig.serverChoice);
        assertEquals(3, AppConfig.timeZoneChoice);
        assertEquals(2, AppConfig.fontChoice);
        assertEquals(Font.SIZE_LARGE, AppConfig.uiFont.getSize());
        assertEquals(2, AppConfig.touchMode);
        String home = Phone.field(Phone.field(Phone.field(main, "content"), "textView"), "pageUrl");
        assertTrue(home, home.endsWith("/index.wml"));
    }

    /** 软件升级 tells the version is the latest and closes; 功能简介 opens the introduction page. */
    @Test
    public void upgradeAndIntroduction() throws Exception {
        BasePanel upgrade = choose(5);
        assertEquals(926, upgrade.getPageId());
        assertTrue(Phone.<String>field(Phone.field(upgrade, "messageBox"), "text").contains("您的版本是最新版本"));
        Phone.press(Phone.FIRE);
        assertTrue(Phone.scene() == menu);
        PromptScreen intro = (PromptScreen) choose(6);
        assertEquals(6000, intro.getPageId());
        ScrollableTextView view = Phone.field(intro, "pageView");
        Phone.waitUntil("the introduction", () -> !view.isEmpty(), 20000);
        assertTrue(view.getBaseUrl().endsWith("/intro/java/"));
    }
}
