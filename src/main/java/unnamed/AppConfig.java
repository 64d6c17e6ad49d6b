package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Global state shared by every screen: settings read from the record store, the login results,
 * the layout areas computed by LoginScreen.initLayout and the images it loads.
 */
public final class AppConfig {

    private AppConfig() {
    }

    /** Frame rate (frames per second); the idle refresh counts margin * period frames. */
    public static int margin = 10;
    /** Refresh period in seconds of the current page, copied from one of the five below. */
    public static int buttonHeight;
    /** Refresh periods in seconds: page 1000 and 6000-6999 (and any other), page 1100, pages
     *  2000-2099, pages 2100-2199, and pages 1110, 1200, 4000-5099. */
    public static int panelWidth = 60;
    public static int gapSize = 10;
    public static int borderWidth = 5;
    public static int iconSize = 30;
    public static int labelHeight = 10;

    /** Soft-key codes of the left and right soft keys; stepSize 1 keeps them in that order. */
    public static int offsetX = -6;
    public static int offsetY = -7;
    public static int stepSize = 1;

    /** Frame counter of SceneCanvas.paint. */
    public static int paintCount;
    /** Overlay frames since the last input in the news view. */
    public static int idleTicks;

    public static int screenWidth;
    public static int screenHeight;
    /** Touch: 1 on, 2 off. */
    public static int flagCount;

    public static Font uiFont = Font.getFont(0, 0, Font.SIZE_SMALL);
    public static int fontHeight = uiFont.getHeight();
    public static int cjkCharWidth = uiFont.stringWidth("国");
    public static int digitCharWidth = uiFont.stringWidth("9");
    /** Cell width and height of the glyph sheet minute.png (16 x 6 cells). */
    public static int smallTextSize = 12;
    public static int textSize = 12;

    /** Client id "J2ME-" + platform. */
    public static String pendingError;
    /** System id (SYSTEM_ID). */
    public static String titleText;
    /** Network: 1 CMNET (socket), 2 CMWAP, 3 CTWAP (GPRS_CHOICE). */
    public static int selectedRow;
    /** Server room (SERVER_CHOICE), time zone (TIME_CHOICE) and font (FONT_CHOICE) choices. */
    public static int selectedColumn;
    public static int moveCount;
    public static int pageIndex;
    /** Quote server "host:port". */
    public static String serverHost = "203.0.113.42:12346";
    /** Phone number (PHONE_NUMBER) and user id (USER_ID). */
    public static String serverPath = "";
    public static String userName = "";
    /** Session key from the login reply, sent as record 2925. */
    public static long lastSentTime;
    /** Rights bits from the login or verification reply; bit 7 is Level-2. */
    public static long lastReceivedTime;
    /** Rights dates; [7] is the Level-2 expiry. */
    public static int[] scoreBuffer;
    public static long receiveDelay;
    public static int lastPacketLength;

    /** Notice, newest version and download URL from the handshake. */
    public static String lastResponse;
    public static String prefixText = "5.0";
    public static String suffixText = "";
    /** Screen class 1/2/3 used in the news URLs. */
    public static int sessionMode;
    /** Stored ad image id and the ad image. */
    public static int currentIndex;
    public static Image infoIcon;
    /** Home page preloaded from the login reply. */
    public static ScrollableTextView soundPlayer;

    /** Ticker texts of kinds 1 to 4 from the login reply. */
    public static Vector historyList = new Vector();
    public static Vector listBuffer = new Vector();
    public static Vector commandQueue = new Vector();
    public static Vector sendQueue = new Vector();
    /** Watchlist codes (STOCK_FREE) and recently viewed codes (STOCK_LATER). */
    public static Vector pendingMessages = new Vector();
    public static Vector cachedItems = new Vector();
    /** Index ticker rows. */
    public static StockRowView[] menuItems;

    /** Current stock code and name. */
    public static String requestHeader = "";
    public static String playerName = "";
    /** Decimal digits of the current quote, and the board to return to. */
    public static int errorCount;
    public static int menuIndex;

    public static Image nextIcon;
    public static Image okIcon;
    public static Image prevIcon;
    public static Image cancelIcon;
    public static Image helpIcon;
    public static Image selectorImage;
    public static Image[] thumbnails;

    public static Rect headerArea;
    public static Rect footerArea;
    public static Rect contentArea;
    public static Rect menuArea;
    public static Rect infoArea;
    public static Rect listArea;
    public static Rect helpArea;
    public static Rect scrollArea;
    public static Rect leftArrowArea;
    public static Rect rightArrowArea;
    public static Rect okButtonArea;
    public static Rect cancelButtonArea;
    public static Rect boardArea;
    public static Rect dialogArea;
    public static Rect toolbarArea;
    public static Rect keyboardArea;
    public static Rect scoreArea;
    public static Rect timerArea;
    public static Rect hintArea;
    public static Rect pageArea;
    public static Rect leftPanelArea;
    public static Rect rightPanelArea;
    public static Rect topPanelArea;
    public static Rect bottomPanelArea;
    public static Rect statusArea;
}
