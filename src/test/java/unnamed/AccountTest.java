/*
 * Drives the app through Phone against a local server: it opens home-screen icons, types digits,
 * presses keys, then polls widget fields by name until the server's replies show up. Each test
 * starts on the home screen with no phone number, user id or rights bits. The register helper
 * leaves a phone registered for the tests that need one. Tests that change the server address or
 * the rights restore them in finally blocks.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

import standin.StandIn;

/** Account management and registration (page 500), friend recommendation (2003) and the messages (910-914). */
public class AccountTest {

    /** The main screen of a phone that has registered nothing. */
    @Before
    public void unregistered() throws Exception {
        Phone.home();
        // The account screen picks its first step from these values, so clearing them makes each
        // test start at phone input.
        AppConfig.phoneNumber = "";
        AppConfig.userId = "";
        // lastReceivedTime holds the rights bits, so zero means no rights.
        AppConfig.lastReceivedTime = 0;
    }

    /** Opens a main screen icon. */
    private static BasePanel open(int icon) throws Exception {
        ImageStrip icons = Phone.field(Phone.home(), "menu");
        // The strip wraps, so RIGHT presses reach any index below its entry count; icon must be
        // below that count or the loop never ends.
        while (icons.getSelectedIndex() != icon) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.FIRE);
        return Phone.scene();
    }

    private static String message(BasePanel account) throws Exception {
        return Phone.field(Phone.field(account, "msgInfo"), "message");
    }

    private static BaseWidget focused(BasePanel screen) {
        // The cast means screen must be a BaseScreen.
        return ((BaseScreen) screen).focused;
    }

    /** Types the code the stand-in sent by SMS for a phone. */
    private static void typeCode(String phone) throws Exception {
        // pendingCodes maps each phone the server has texted to its code; the 20000 ms wait covers
        // the request's round trip.
        Map<String, Integer> codes = Phone.field(Phone.server, "pendingCodes");
        Phone.waitUntil("the SMS code", () -> codes.containsKey(phone), 20000);
        Phone.type(String.valueOf(codes.get(phone)));
    }

    /** Registers a phone through 帐户管理 and closes the screen. */
    private static void register(String phone) throws Exception {
        // Icon 9 opens the account screen, page 500, as registersWithTheSmsCode checks.
        BasePanel account = open(9);
        Phone.type(phone);
        Phone.press(Phone.FIRE);
        typeCode(phone);
        Phone.press(Phone.FIRE);
        Phone.waitUntil("verified", () -> message(account).startsWith("恭喜"), 20000);
        // The right soft key closes the verified account screen and returns to the main screen.
        Phone.press(Phone.SOFT_RIGHT);
    }

    /** Phone (2903), the SMS code (2904), verified; a short number sends nothing, a wrong code says so. */
    @Test
    public void registersWithTheSmsCode() throws Exception {
        BasePanel account = open(9);
        assertEquals(500, account.getPageId());
        assertTrue(focused(account) instanceof PhoneInputScreen);
        // the key row, backspace last, fits the screen's width
        Rect[] keys = Phone.field(focused(account), "keyRects");
        // The rightmost key's right edge must lie within screenWidth.
        assertTrue(keys[keys.length - 1].x + keys[keys.length - 1].width <= AppConfig.screenWidth);
        // Five digits are too few: FIRE stays on phone input and stores no number.
        Phone.type("13912");
        Phone.press(Phone.FIRE);
        assertTrue(focused(account) instanceof PhoneInputScreen);
        assertEquals("", AppConfig.phoneNumber);
        // Six more digits make the 11-digit 13912345678, which moves on to the code screen and is
        // saved as PHONE_NUMBER.
        Phone.type("345678");
        Phone.press(Phone.FIRE);
        assertTrue(focused(account) instanceof VerifyCodeScreen);
        RecordStoreStorage store = new RecordStoreStorage("dazhihui");
        Phone.waitUntil("the phone stored", () -> "13912345678".equals(store.getString("PHONE_NUMBER")), 20000);
        // A wrong code reports the error; the right soft key dismisses the message and keeps the
        // code screen.
        Phone.type("000000");
        Phone.press(Phone.FIRE);
        Phone.waitUntil("the wrong code told", () -> message(account).contains("验证码错误"), 20000);
        Phone.press(Phone.SOFT_RIGHT);
        assertTrue(focused(account) instanceof VerifyCodeScreen);
        Phone.type("######");
        typeCode("13912345678");
        Phone.press(Phone.FIRE);
        Phone.waitUntil("verified", () -> message(account).startsWith("恭喜您已验证通过"), 20000);
        // Verification sets the user id both in AppConfig and in the record store under USER_ID.
        assertEquals("112345678", AppConfig.userId);
        assertEquals("112345678", store.getString("USER_ID"));
        assertTrue(store.getString("SYSTEM_ID").endsWith("A"));
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitScene(MainScreen.class, 1000);
    }

    /** The step 帐户管理 starts at, and the server's answer to a code for a phone it sent none to. */
    @Test
    public void registrationStartsWhereThePhoneLeftOff() throws Exception {
        // A stored phone with no user id starts at the code step; once userId is set, the same
        // icon opens straight on the verified message.
        AppConfig.phoneNumber = "13700000001";
        BasePanel account = open(9);
        assertTrue(focused(account) instanceof VerifyCodeScreen);
        Phone.type("123456");
        Phone.press(Phone.FIRE);
        // No code was ever sent to this phone, so the server rejects it; two right soft presses
        // dismiss the message and step back to phone input.
        Phone.waitUntil("the phone refused", () -> message(account).contains("手机号码错误"), 20000);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.SOFT_RIGHT);
        assertTrue(focused(account) instanceof PhoneInputScreen);
        AppConfig.userId = "100000001";
        assertTrue(message(open(9)).startsWith("恭喜您已验证通过"));
    }

    /** A code request that fails ends the wait and tells so; back returns to the code. */
    @Test
    public void failedRequestEndsTheWait() throws Exception {
        AppConfig.phoneNumber = "13700000001";
        BasePanel account = open(9);
        String host = AppConfig.serverHost;
        // Binding port 0 and then closing the socket leaves a local port with nothing listening,
        // so the next connect fails.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        try {
            AppConfig.serverHost = "127.0.0.1:" + closed.getLocalPort();
            // Cleaning up the open connection makes the next request reconnect to the new
            // serverHost.
            if (Phone.canvas().connection != null) {
                Phone.canvas().connection.cleanup();
            }
            Phone.type("123456");
            Phone.press(Phone.FIRE);
            Phone.waitUntil("the failure told", () -> message(account).contains("请重试"), 20000);
            assertFalse(account.isSelected());
        } finally {
            // serverHost is restored before going on, so later requests reach the server again.
            AppConfig.serverHost = host;
        }
        Phone.press(Phone.SOFT_RIGHT);
        assertTrue(focused(account) instanceof VerifyCodeScreen);
    }

    /** A registered user with rights (set by the test) sees level, points, phone and each right (2910). */
    @Test
    public void accountInfoListsLevelPointsPhoneAndRights() throws Exception {
        register("13900000002");
        // Rights are put in before Phone.restart, so the restarted app sees them.
        StandIn.RIGHTS.put(AppConfig.userId, 0x55L);
        try {
            Phone.restart();
            BasePanel account = open(9);
            Phone.waitUntil("the account info", () -> focused(account) instanceof ListBox, 20000);
            ListBox list = (ListBox) focused(account);
            assertEquals("[您的等级, 您的积分, 手机号码, LEVEL2, 全球指数, 外汇市场, 港股市场, 股市直播, 阶段统计, 财讯通研究, 专家荐股]",
                    Phone.field(list, "items").toString());
            Vector values = Phone.field(list, "subItems");
            assertEquals("1", values.elementAt(0));
            // Points are only checked to be at least 100.
            assertTrue(Integer.parseInt((String) values.elementAt(1)) >= 100);
            assertEquals("[13900000002, 无权限, 权限开放, 无权限, 权限开放, 无权限, 权限开放, 权限开放, 无权限]",
                    values.subList(2, values.size()).toString());
        } finally {
            // Clearing RIGHTS in finally keeps these bits out of later tests.
            StandIn.RIGHTS.clear();
        }
    }

    /** 推荐好友 (2908) fails for a phone that is not registered and succeeds once it is. */
    @Test
    public void friendRecommendation() throws Exception {
        // The first pass runs unregistered and expects failure; it then registers 13900000003, so
        // the second pass expects success.
        for (int registered = 0; registered < 2; registered++) {
            Phone.canvas().pushScene(new FriendRecommendScreen());
            BasePanel friend = Phone.waitScene(FriendRecommendScreen.class, 2003);
            // Seven digits on the first step and four on the next make one 11-digit number.
            Phone.type("1380000");
            Phone.press(Phone.SOFT_LEFT);
            assertTrue(focused(friend) instanceof FriendInviteScreen);
            Phone.type("0000");
            Phone.press(Phone.SOFT_LEFT);
            String result = registered == 0 ? "推荐失败" : "推荐成功";
            Phone.waitUntil(result, () -> message(friend, "messageBox").startsWith(result), 20000);
            Phone.press(Phone.SOFT_RIGHT);
            assertTrue(focused(friend) instanceof FriendInviteScreen);
            if (registered == 0) {
                register("13900000003");
            }
        }
    }

    private static String message(BasePanel screen, String panel) throws Exception {
        return Phone.field(Phone.field(screen, panel), "message");
    }

    /** 911 for a code with no data, 912 the Level-2 fee for a registered user, 914 when logged in elsewhere. */
    @Test
    public void messagesAsTheirCallersShowThem() throws Exception {
        // A code typed on the home screen with no data opens message 911, and FIRE returns home.
        Phone.type("123456");
        Phone.waitScene(MessageScreen.class, 911);
        Phone.press(Phone.FIRE);
        Phone.waitScene(MainScreen.class, 1000);
        register("13900000004");
        // Icon 3, opened by a registered user without Level-2 rights, shows the fee message 912.
        open(3);
        MessageScreen fee = Phone.waitScene(MessageScreen.class, 912);
        assertTrue(Phone.<String>field(Phone.field(fee, "textList"), "text").contains("LEVEL-2功能为收费功能"));
        Phone.press(Phone.FIRE);
        Phone.waitScene(MainScreen.class, 1000);
        // A second client logs in with the same user id and phone over its own socket; reading one
        // byte waits for the server to answer before the socket closes.
        ByteWriter login = new ByteWriter(2926);
        login.writeInt(Integer.parseInt(AppConfig.userId));
        login.writeString("13900000004");
        try (Socket other = new Socket("127.0.0.1", Phone.server.getPort())) {
            other.getOutputStream().write(new Payload(login, 100).getData());
            other.getInputStream().read();
        }
        // The app's next request is answered as logged in elsewhere (914), and FIRE on that
        // message ends the app.
        Phone.type("03");
        MessageScreen elsewhere = Phone.waitScene(MessageScreen.class, 914);
        assertTrue(Phone.<String>field(Phone.field(elsewhere, "textList"), "text").contains("该帐号已从其他位置登陆"));
        Phone.canvas().keyPressed(Phone.FIRE);
        Phone.waitUntil("the app to end", () -> !Phone.running(), 10000);
        // Clearing sessionKey and restarting leaves a fresh app for the following tests.
        AppConfig.sessionKey = 0;
        Phone.restart();
    }
}
