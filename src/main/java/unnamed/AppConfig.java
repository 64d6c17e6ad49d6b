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

    /** Frame rate (frames per second); the idle refresh counts frameRate * period frames. */
    public static int frameRate = 10;
    /** Refresh period in seconds of the current page, copied from one of the five below. */
    public static int refreshPeriod;
    /** Refresh periods in seconds: page 1000 and 6000-6999 (and any other), page 1100, pages
     *  2000-2099, pages 2100-2199, and pages 1110, 1200, 4000-5099. */
    public static int defaultRefreshPeriod = 60;
    public static int watchlistRefreshPeriod = 10;
    public static int quoteRefreshPeriod = 5;
    public static int chartRefreshPeriod = 30;
    public static int listRefreshPeriod = 10;

    /** Soft-key codes of the left and right soft keys; softKeyOrder 1 keeps them in that order. */
    public static int leftSoftKey = -6;
    public static int rightSoftKey = -7;
    public static int softKeyOrder = 1;

    /** Frame counter of SceneCanvas.paint. */
    public static int paintCount;
    /** Overlay frames since the last input in the news view. */
    public static int idleTicks;

    public static int screenWidth;
    public static int screenHeight;
    /** Touch: 1 on, 2 off. */
    public static int touchMode;

    public static Font uiFont = Font.getFont(0, 0, Font.SIZE_SMALL);
    public static int fontHeight = uiFont.getHeight();
    public static int cjkCharWidth = uiFont.stringWidth("国");
    public static int digitCharWidth = uiFont.stringWidth("9");
    /** Cell width and height of the glyph sheet minute.png (16 x 6 cells). */
    public static int tileWidth = 12;
    public static int tileHeight = 12;

    /** Client id "J2ME-" + platform. */
    public static String clientId;
    /** System id (SYSTEM_ID). */
    public static String systemId;
    /** Network: 1 CMNET (socket), 2 CMWAP, 3 CTWAP (GPRS_CHOICE). */
    public static int networkChoice;
    /** Server room (SERVER_CHOICE), time zone (TIME_CHOICE) and font (FONT_CHOICE) choices. */
    public static int serverChoice;
    public static int timeZoneChoice;
    public static int fontChoice;
    /** Quote server "host:port". */
    public static String serverHost = "203.0.113.42:12346";
    /** Phone number (PHONE_NUMBER) and user id (USER_ID). */
    public static String phoneNumber = "";
    public static String userId = "";
    /** Session key from the login reply, sent as record 2925. */
    public static long sessionKey;
    /** Rights bits from the login or verification reply; bit 7 is Level-2. */
    public static long lastReceivedTime;
    /** Rights dates; [7] is the Level-2 expiry. */
    public static int[] scoreBuffer;
    public static long receiveDelay;
    public static int lastPacketLength;

    /** Notice, newest version and download URL from the handshake. */
    public static String notice;
    public static String latestVersion = "5.0";
    public static String downloadUrl = "";
    /** Screen class 1/2/3 used in the news URLs. */
    public static int screenClass;
    /** Stored ad image id and the ad image. */
    public static int adImageId;
    public static Image adImage;
    /** Home page preloaded from the login reply. */
    public static ScrollableTextView preloadedHomeView;

    /** Ticker texts of kinds 1 to 4 from the login reply. */
    public static Vector quoteTickerTexts = new Vector();
    public static Vector kind2TickerTexts = new Vector();
    public static Vector listTickerTexts = new Vector();
    public static Vector homeTickerTexts = new Vector();
    /** Watchlist codes (STOCK_FREE) and recently viewed codes (STOCK_LATER). */
    public static Vector watchlist = new Vector();
    public static Vector recentCodes = new Vector();
    /** Index ticker rows. */
    public static StockRowView[] indexTickerRows;

    /** Current stock code and name. */
    public static String stockCode = "";
    public static String stockName = "";
    /** Intraday position sent back in the next 2201 request, and the board to return to. */
    public static int intradayPosition;
    public static int boardId;

    public static Image titleBarImage;
    public static Image footerImage;
    public static Image logoImage;
    public static Image tileImage;
    public static Image touchIcon;
    public static Image selectorImage;
    public static Image[] thumbnails;

    public static Rect headerArea;
    public static Rect footerArea;
    public static Rect loadingArea;
    public static Rect chartArea;
    public static Rect wideChartArea;
    public static Rect priceTableArea;
    public static Rect widePriceTableArea;
    public static Rect offscreenArea;
    public static Rect quoteTickerArea;
    public static Rect wideQuoteTickerArea;
    public static Rect tabBarArea;
    public static Rect quotePanelArea;
    public static Rect klineArea;
    public static Rect dialogArea;
    public static Rect stockInputArea;
    public static Rect listBodyArea;
    public static Rect matchListArea;
    public static Rect tickerArea;
    public static Rect tableArea;
    public static Rect iconRowArea;
    public static Rect iconStripArea;
    public static Rect homeTickerArea;
    public static Rect homeContentArea;
    public static Rect accountListArea;
    public static Rect sectorListArea;
}
