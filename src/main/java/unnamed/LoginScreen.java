/*
 * Runs the startup sequence. A background thread loads saved settings, fonts, layout and images
 * while a progress bar fills. Two connectors then probe connection ids 1 and 2 at once. After a
 * notice reply, a login request fetches session, ticker, ad and home page data, and the next
 * screen replaces this one. drawStartup runs on every paint call and acts as the state machine:
 * state 0 waits for the loader to reach 99, state 1 for the probe, and state 2 for login data.
 * Response handlers never change state themselves; they set progress to 98, which lifts the bar's
 * hold at 90 so drawStartup can finish the stage. If both probes are cancelled, a list lets the
 * user pick a connection, and commandAction resends whichever request matches the current state.
 */
package unnamed;

import app.midlet.dazhihui;

import java.util.Random;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Ticker;

public final class LoginScreen extends BaseScreen implements Runnable, CommandListener
{
    /**
     * Two slots filled by drawStartup and commandAction: slot 0 connects with id 1 and slot 1 with
     * id 2. paintOverlay maps the first finished slot back to that id.
     */
    private NetworkConnector[] connections = null;
    private List networkList;
    private Command okCommand;
    private Command backCommand;
    /**
     * Only slot 1 is set, in enter. It covers the bottom-right fifth of the width, 24 pixels high,
     * where drawLoading and drawAdScreen write the exit label, and handlePress tests it.
     */
    private Rect[] hitAreas = new Rect[2];
    private Image loginImage;
    /**
     * Stage of startup: 0 loads resources, 1 probes connections, 2 waits for login data.
     * drawStartup reads it on every call.
     */
    private int state = 0;
    private String[] networkOptions = {"1.CMNET(移动互连网 速度快)", "2.CMWAP(移动梦网 速度慢)", "3.CTWAP(电信WAP 速度慢)", "4.自动检测(自动检测最快联网方式)"};
    /**
     * Holds ids for list indices 0 to 2 only. commandAction handles index 3 before the lookup, so
     * this array is not indexed with 3 there.
     */
    private int[] optionIds = {1, 2, 3};
    private String appTitle = "掌上证券手机版";
    private String statusText = "正在初始化...";
    /**
     * Drives both the bar width and the stage changes. It runs 0 to 100 in state 1 and up to 101
     * in states 0 and 2, where reaching 101 triggers the next step.
     */
    private int progress = 0;
    /**
     * Set from the first byte after the download URL in handleResponse. A value of 1 sends the
     * user to the upgrade screen when state 2 finishes.
     */
    private int updateFlag = 0;

    public LoginScreen()
    {
        super(100);
    }

    public final void enter()
    {
        // Back in state 0, the next paint calls can start the loader thread. The list and its
        // commands are built here, ready for handleError to show.
        this.state = 0;
        this.hitAreas[1] = new Rect(AppConfig.screenWidth * 4 / 5, AppConfig.screenHeight - 24, AppConfig.screenWidth / 5, 24);
        this.loginImage = Utils.loadImage("/screen/login.png");
        // Indices 0 to 2 map through optionIds to connection ids 1 to 3, and index 3 means
        // automatic detection.
        this.networkList = new List("选择网络连接", Choice.IMPLICIT, this.networkOptions, null);
        this.networkList.setFitPolicy(Choice.TEXT_WRAP_ON);
        this.okCommand = new Command("确定", Command.OK, 1);
        this.backCommand = new Command("返回", Command.EXIT, 1);
        this.networkList.addCommand(this.okCommand);
        this.networkList.addCommand(this.backCommand);
        this.networkList.setCommandListener(this);
        // Empty slots: paintOverlay null-checks each one, so no winner is chosen until drawStartup
        // fills them.
        this.connections = new NetworkConnector[2];
    }

    /**
     * Runs on its own thread, and each step raises progress only to move the bar. initLayout
     * finishes at 99, the value drawStartup waits for before starting the connections.
     */
    public final void run()
    {
        PixelText.initFont();
        this.progress = 1;
        // A single store named here supplies every setting read below, up to the ad image, which
        // lives in its own store.
        RecordStoreStorage store = new RecordStoreStorage("dazhihui");
        this.progress = 2;
        // The connection id saved after a successful login in handleResponse. handleError uses it
        // to preselect a list row.
        AppConfig.networkChoice = store.getInt("GPRS_CHOICE", 0);
        AppConfig.systemId = store.getString("SYSTEM_ID");
        (new StringBuffer("Globe.systemId = ")).append(AppConfig.systemId).toString();
        this.progress = 3;
        // A stored 0 means no saved choice, so the defaults below apply. For TOUCH_CHOICE, 0
        // instead leaves touchMode as it was.
        if ((AppConfig.serverChoice = store.getInt("SERVER_CHOICE", 0)) == 0)
        {
            AppConfig.serverChoice = 2;
        }

        if ((AppConfig.timeZoneChoice = store.getInt("TIME_CHOICE", 0)) == 0)
        {
            AppConfig.timeZoneChoice = 1;
        }

        this.progress = 4;
        int touch;

        if ((touch = store.getInt("TOUCH_CHOICE", 0)) != 0)
        {
            AppConfig.touchMode = touch;
        }

        if ((AppConfig.fontChoice = store.getInt("FONT_CHOICE", 0)) == 0)
        {
            AppConfig.fontChoice = 3;
        }

        // Stored 1 picks a medium font, 2 large, and 3 (also the default) small. Any other value
        // leaves uiFont as it was.
        switch (AppConfig.fontChoice)
        {
            case 1:
                AppConfig.uiFont =  Font.getFont(0, 0, Font.SIZE_MEDIUM);
                break;

            case 2:
                AppConfig.uiFont =  Font.getFont(0, 0, Font.SIZE_LARGE);
                break;

            case 3:
                AppConfig.uiFont =  Font.getFont(0, 0, Font.SIZE_SMALL);
                break;
        }

        // These measurements feed initLayout. A wider CJK glyph means fewer characters per row and
        // a higher screenClass: 16-pixel glyphs on a 240-pixel screen give 15 characters and class
        // 2.
        AppConfig.fontHeight = AppConfig.uiFont.getHeight();
        AppConfig.cjkCharWidth = AppConfig.uiFont.stringWidth("国");
        AppConfig.digitCharWidth = AppConfig.uiFont.stringWidth("9");
        this.progress = 5;
        byte[] freeData;

        // With no saved watchlist, the index codes become the first list and saveList is called
        // before progress moves on.
        if ((freeData = store.getBytes("STOCK_FREE")) == null)
        {
            for (int i = 0; i < IndexCodes.indexCodes.length; ++i)
            {
                Utils.addUnique(IndexCodes.indexCodes[i]);
            }

            Utils.saveList();
        }
        else
        {
            AppConfig.watchlist = (new DataReader(freeData)).readStringVector();
        }

        this.progress = 10;
        byte[] laterData;

        // With no saved recent list, two index codes seed it.
        if ((laterData = store.getBytes("STOCK_LATER")) != null)
        {

            AppConfig.recentCodes = (new DataReader(laterData)).readStringVector();
        }
        else
        {
            AppConfig.recentCodes.addElement("SZ399001");
            AppConfig.recentCodes.addElement("SH000001");
        }

        this.progress = 15;

        // Missing values become empty strings, so sendLoginRequest can call length on them. There,
        // a phone number under 11 characters is sent as empty anyway.
        if ((AppConfig.phoneNumber = store.getString("PHONE_NUMBER")) == null)
        {
            AppConfig.phoneNumber = "";
        }

        (new StringBuffer("Globe.phoneNumber = ")).append(AppConfig.phoneNumber).toString();

        if ((AppConfig.userId = store.getString("USER_ID")) == null)
        {
            AppConfig.userId = "";
        }

        this.progress = 20;
        // The id of the cached ad image goes out in the login request. The image bytes are read
        // from the separate adimg store just below.
        AppConfig.adImageId = store.getInt("AD_IMAGE_ID", 0);
        store = new RecordStoreStorage("adimg");
        byte[] adData;

        // A stored image that fails to decode is ignored. adImage then stays null, and the plain
        // loading screen is drawn instead of the ad screen.
        if ((adData = store.getBytes("AD_IMAGE")) != null)
        {
            try
            {
                AppConfig.adImage = Image.createImage(adData, 0, adData.length);
            }
            catch (Exception error)
            {
            }
        }

        // initLayout keeps raising progress from 25 and finishes at 99.
        this.progress = 25;
        this.initLayout();
    }

    public final void paintContent(Graphics g)
    {
        // drawStartup runs from both paintContent and paintOverlay, so each of these calls
        // advances progress by its own step.
        super.paintContent(g);
        this.drawStartup(g);
    }

    public final void paintOverlay(Graphics g)
    {
        super.paintOverlay(g);
        this.drawStartup(g);

        // The first connector to finish wins. networkChoice records its id (1 or 2, the same ids
        // passed to connect) so a later login reply can save it. If both are cancelled, no
        // connection worked and the list is shown.
        if (this.state == 1)
        {
            if (this.connections[0] != null && this.connections[0].isDone())
            {
                AppConfig.networkChoice = 1;
                this.applyNotice(this.connections[0].getResponse());
                this.connections[0].onTimeout();
                return;
            }

            if (this.connections[1] != null && this.connections[1].isDone())
            {
                AppConfig.networkChoice = 2;
                this.applyNotice(this.connections[1].getResponse());
                this.connections[1].onTimeout();
                return;
            }

            if (this.connections[0] != null && this.connections[1] != null && this.connections[0].isCancelled() && this.connections[1].isCancelled())
            {
                this.handleError((Exception) null);
                return;
            }
        }
    }

    private void applyNotice(ResponsePacket packet)
    {
        if (packet == null)
        {
            return;
        }

        byte[] noticeData;

        // The field is read in order: a host array whose first entry becomes serverHost, a second
        // array that is skipped, then the notice, version and download URL strings, and finally
        // two bytes that are read and dropped here.
        if ((noticeData = packet.getField(1000)) != null)
        {
            DataReader reader = new DataReader(noticeData);
            String[] serverHosts = reader.readStringArray();
            reader.readStringArray();
            String notice = reader.readUtf8();
            AppConfig.notice = notice;
            (new StringBuffer("公告信息 = ")).append(notice).toString();
            String version = reader.readUtf8();
            AppConfig.latestVersion = version.trim();
            (new StringBuffer("新版本号 = ")).append(version).toString();

            String url = reader.readUtf8();

            AppConfig.downloadUrl = url.trim();
            (new StringBuffer("下载地址 = ")).append(url).toString();
            reader.readByte();
            reader.readByte();
            AppConfig.serverHost = serverHosts[0];
            RecordStoreStorage store = new RecordStoreStorage("dazhihui");
            store.putString("SYSTEM_ID", AppConfig.systemId);
            // 98 lifts the hold at 90 in drawStartup, so state 1 can climb to 100 and send the
            // login request.
            this.progress = 98;

            // The controller's request queue and connection are released once the notice is taken,
            // the same steps as in handleResponse.
            if (this.getScreenController().requestQueue != null)
            {
                this.getScreenController().requestQueue.cancel();
            }

            if (this.getScreenController().connection != null)
            {
                this.getScreenController().connection.cleanup();
            }
        }
    }

    private void drawStartup(Graphics g)
    {
        // The loader thread starts when the paint counter equals 5 while still in state 0.
        if (AppConfig.paintCount == 5 && this.state == 0)
        {
            (new Thread(this)).start();
        }

        // Each call first clears the whole screen to black, then draws the current stage.
        g.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);

        // Stages are tested in the order 2, 1, 0, so a state change made inside one block is only
        // acted on by the next call.
        if (this.state == 2)
        {
            // progress pauses between 90 and 94 until a response moves it on
            if (this.progress < 90 || this.progress > 94)
            {
                ++this.progress;
            }

            this.progress = this.progress >= 101 ? 101 : this.progress;

            if (AppConfig.adImage == null)
            {
                this.drawLoading(g);
            }
            else
            {
                this.drawAdScreen(g);
            }

            // updateFlag takes priority over a non-empty notice, and with neither the main screen
            // follows. Each path removes this screen before pushing the next.
            if (this.progress == 101)
            {
                if (this.updateFlag == 1)
                {
                    canvas.removeScene(this, true);
                    canvas.pushScene(new UpgradeScreen(102, (new StringBuffer("您当前版本为:5.0。\n系统有更新版本:")).append(AppConfig.latestVersion).append("\n点\"升级\"键后自动更新。").toString()));
                }
                else if (AppConfig.notice != null && AppConfig.notice.length() != 0)
                {
                    canvas.removeScene(this, true);
                    canvas.pushScene(new UpgradeScreen(101, AppConfig.notice));
                }
                else
                {
                    canvas.removeScene(this, true);
                    canvas.pushScene(new MainScreen());
                }
            }
        }

        if (this.state == 1)
        {
            if (this.progress < 90 || this.progress > 94)
            {
                ++this.progress;
            }

            this.progress = this.progress >= 100 ? 100 : this.progress;

            // At 100 the probe stage is done. Progress restarts at 0 for the data stage, and the
            // login request goes out once.
            if (this.progress == 100)
            {
                this.state = 2;
                this.statusText = "正在获取数据...";
                this.progress = 0;
                this.sendLoginRequest();
            }

            if (AppConfig.adImage == null)
            {
                this.drawLoading(g);
            }
            else
            {
                this.drawAdScreen(g);
            }
        }

        if (this.state == 0)
        {
            // run leaves progress at 99, and only this stage adds the last two steps (99 to 100,
            // then 100 to 101). After that, both probes start with one shared random id.
            if (this.progress == 101)
            {
                if (this.state == 0)
                {
                    this.state = 1;
                    this.statusText = "正在登陆...";
                    this.progress = 0;
                    String randomId = randomDigits();
                    this.connections[0] = new NetworkConnector();
                    this.connections[0].connect(randomId, 1);
                    this.connections[1] = new NetworkConnector();
                    this.connections[1].connect(randomId, 2);
                }
            }
            else if (this.progress >= 99)
            {
                ++this.progress;
            }

            this.drawLoading(g);
        }

        // A grey 1-pixel frame is drawn last, so it sits over every stage's content.
        g.setColor(6316128);
        g.drawRect(1, 1, AppConfig.screenWidth - 2, AppConfig.screenHeight - 2);
    }

    private void drawLoading(Graphics g)
    {
        // Anchor 17 is centre-top, 33 is centre-bottom and 40 is right-bottom. The title ends at y
        // 50, and the image starts at y 80 below it.
        g.drawImage(this.loginImage, AppConfig.screenWidth / 2, 80, 17);
        g.setColor(16777215);
        g.drawString(this.appTitle, AppConfig.screenWidth / 2, 50, 33);
        g.drawString("自动检测可使用网络", AppConfig.screenWidth / 2, AppConfig.screenHeight * 2 / 3 - 15, 33);
        g.drawString(this.statusText, AppConfig.screenWidth / 2, AppConfig.screenHeight * 2 / 3 + 33, 17);
        g.setColor(0);
        // The bar sits at two thirds of the height and spans the middle three quarters of the
        // width. Its fill scales with progress: on a 240-pixel screen the inner span is 180 - 3 =
        // 177, so progress 50 fills 88 pixels.
        g.fillRect(AppConfig.screenWidth / 8, AppConfig.screenHeight * 2 / 3 + 15, AppConfig.screenWidth * 6 / 8, 15);
        g.setColor(16777215);
        g.drawRect(AppConfig.screenWidth / 8, AppConfig.screenHeight * 2 / 3 + 15, AppConfig.screenWidth * 6 / 8, 15);
        g.setColor(9474192);
        g.fillRect(AppConfig.screenWidth / 8 + 2, AppConfig.screenHeight * 2 / 3 + 15 + 2, (AppConfig.screenWidth * 6 / 8 - 3) * this.progress / 100, 12);
        g.setColor(16777215);
        // The label's bottom edge sits (24 - fontHeight) / 2 above the screen bottom, which
        // centres the text in the 24-pixel strip that hitAreas[1] covers.
        g.drawString("退出", AppConfig.screenWidth - 8, AppConfig.screenHeight - (24 - AppConfig.fontHeight) / 2, 40);
    }

    private void drawAdScreen(Graphics g)
    {
        // The ad image replaces the logo and title, centred at the top. The bar moves to 40 pixels
        // above the bottom, and the status text drops into the bottom strip with the same centring
        // as the exit label.
        g.drawImage(AppConfig.adImage, AppConfig.screenWidth / 2, 0, 17);
        g.setColor(16777215);
        g.drawString(this.statusText, AppConfig.screenWidth / 2, AppConfig.screenHeight - (24 - AppConfig.fontHeight) / 2, 33);
        g.setColor(0);
        g.fillRect(AppConfig.screenWidth / 8, AppConfig.screenHeight - 40, AppConfig.screenWidth * 6 / 8, 15);
        g.setColor(16777215);
        g.drawRect(AppConfig.screenWidth / 8, AppConfig.screenHeight - 40, AppConfig.screenWidth * 6 / 8, 15);
        g.setColor(9474192);
        g.fillRect(AppConfig.screenWidth / 8 + 2, AppConfig.screenHeight - 40 + 2, (AppConfig.screenWidth * 6 / 8 - 3) * this.progress / 100, 12);
        g.setColor(16777215);
        g.drawString("退出", AppConfig.screenWidth - 8, AppConfig.screenHeight - (24 - AppConfig.fontHeight) / 2, 40);
    }

    private static String randomDigits()
    {
        // Builds the prefix 210 followed by sixteen values of abs(nextInt()) % 10. Both probes
        // share one result, and commandAction also uses one as systemId when none is saved.
        StringBuffer buf = new StringBuffer();
        int c = 210;
        buf.append(c);
        Random rng = new Random();

        for (int i = 0; i < 16; ++i)
        {
            c = (Math.abs(rng.nextInt())) % 10;
            buf.append(c);
        }

        return buf.toString();
    }

    private void sendLoginRequest()
    {
        // Each writer is a request block whose number matches a field that handleResponse reads
        // back: 2926 login, 2913 ticker texts, 2902 ad image and 2914 home page content.
        ByteWriter[] opcodes = new ByteWriter[4];
        opcodes[0] = new ByteWriter(2926);

        // A user id shorter than two characters is replaced by 100000. Any other id has to parse
        // as an int.
        if (AppConfig.userId.length() < 2)
        {
            opcodes[0].writeInt(100000);
        }
        else
        {
            opcodes[0].writeInt(Integer.parseInt(AppConfig.userId));
        }

        if (AppConfig.phoneNumber.length() < 11)
        {
            opcodes[0].writeString("");
        }
        else
        {
            opcodes[0].writeString(AppConfig.phoneNumber);
        }

        opcodes[1] = new ByteWriter(2913);
        opcodes[2] = new ByteWriter(2902);
        opcodes[2].writeInt(AppConfig.adImageId);
        opcodes[3] = new ByteWriter(2914);
        opcodes[3].writeByte(AppConfig.screenClass);
        // All four blocks travel in one payload tagged with this screen's pageId.
        this.sendRequest(new Payload(opcodes, this.pageId));
    }

    public final void handleEvent(Message msg)
    {
    }

    public final void handleResponse(ResponsePacket packet)
    {
        super.handleResponse(packet);
        byte[] noticeData;

        // Also handled in applyNotice, but only this path keeps the update flag and resets
        // sessionKey. Progress 98 releases the hold so state 2 can reach 101.
        if ((noticeData = packet.getField(1000)) != null)
        {
            DataReader reader = new DataReader(noticeData);
            String[] serverHosts = reader.readStringArray();
            reader.readStringArray();
            String notice = reader.readUtf8();
            AppConfig.notice = notice;
            (new StringBuffer("公告信息 = ")).append(notice).toString();
            String version = reader.readUtf8();
            AppConfig.latestVersion = version.trim();
            (new StringBuffer("新版本号 = ")).append(version).toString();

            String url = reader.readUtf8();

            AppConfig.downloadUrl = url.trim();
            (new StringBuffer("下载地址 = ")).append(url).toString();
            // Unlike applyNotice, this path keeps the first trailing byte as updateFlag.
            this.updateFlag = reader.readByte();
            reader.readByte();
            AppConfig.serverHost = serverHosts[0];
            RecordStoreStorage store = new RecordStoreStorage("dazhihui");
            store.putString("SYSTEM_ID", AppConfig.systemId);
            this.progress = 98;
            // sessionKey is cleared here, and a login reply with sign 0 sets a new one.
            AppConfig.sessionKey = 0L;

            if (this.getScreenController().requestQueue != null)
            {
                this.getScreenController().requestQueue.cancel();
            }

            if (this.getScreenController().connection != null)
            {
                this.getScreenController().connection.cleanup();
            }
        }

        byte[] loginData;

        // Fields 2913 and 2902 are read only when a login field is present in the same packet.
        if ((loginData = packet.getField(2926)) != null)
        {
            RecordStoreStorage store = new RecordStoreStorage("dazhihui");
            // The connection id that won the probe is saved only once login has answered, so the
            // next run reads it as GPRS_CHOICE.
            store.putInt("GPRS_CHOICE", AppConfig.networkChoice);
            DataReader reader = new DataReader(loginData);
            int sign = reader.readByte();
            (new StringBuffer("LOGIN sign = ")).append(sign).toString();

            // Only sign 0 carries a session key. For any other sign, the next long is read as
            // lastReceivedTime straight away.
            if (sign == 0)
            {
                long key;
                AppConfig.sessionKey = key = reader.readLong();
                (new StringBuffer("key = ")).append(key).toString();
            }

            long limits;
            AppConfig.lastReceivedTime = limits = reader.readLong();
            (new StringBuffer("Globe.limits = ")).append(AppConfig.lastReceivedTime).toString();
            AppConfig.scoreBuffer = reader.readIntArray();
            AppConfig.idleTicks = 0;
            byte[] listData;

            if ((listData = packet.getField(2913)) != null)
            {
                DataReader reader2 = new DataReader(listData);
                // Each entry is a kind byte and a UTF-8 string. Kinds 1 to 4 append to four ticker
                // lists, and other kinds are read and dropped so the reader stays aligned.
                int count = reader2.readUnsignedShort();

                for (int i = 0; i < count; ++i)
                {
                    int kind = reader2.readByte();
                    String text = reader2.readUtf8();

                    switch (kind)
                    {
                        case 1:
                            AppConfig.quoteTickerTexts.addElement(text);
                            break;

                        case 2:
                            AppConfig.kind2TickerTexts.addElement(text);
                            break;

                        case 3:
                            AppConfig.listTickerTexts.addElement(text);
                            break;

                        case 4:
                            AppConfig.homeTickerTexts.addElement(text);
                            break;
                    }
                }
            }

            byte[] adData;

            if ((adData = packet.getField(2902)) != null)
            {
                DataReader adReader = new DataReader(adData);
                int adId = adReader.readInt();
                byte[] adImage;

                // Images of 50 bytes or fewer are not stored, which keeps the previous AD_IMAGE_ID
                // and image. A stored image first shows on a later start, since run reads it.
                if ((adImage = adReader.readByteArray()).length > 50)
                {
                    store = new RecordStoreStorage("dazhihui");
                    store.putInt("AD_IMAGE_ID", adId);
                    store = new RecordStoreStorage("adimg");
                    store.putBytes("AD_IMAGE", adImage);
                }

                (new StringBuffer("adimg id = ")).append(adId).toString();
            }
        }

        byte[] wapData;

        if ((wapData = packet.getField(2914)) != null)
        {
            try
            {
                // Built over homeContentArea, which initLayout has set by now. Any exception from
                // building or filling the view is swallowed, and progress is still set to 98.
                AppConfig.preloadedHomeView = new ScrollableTextView(AppConfig.homeContentArea, 3000);

                // touchMode 1 selects the touch page, and either path carries screenClass.
                if (AppConfig.touchMode == 1)
                {
                    AppConfig.preloadedHomeView.setContent(wapData, (new StringBuffer("http://news.example/wap/")).append(AppConfig.screenClass).append("/touchindex.wml").toString());
                }
                else
                {
                    AppConfig.preloadedHomeView.setContent(wapData, (new StringBuffer("http://news.example/wap/")).append(AppConfig.screenClass).append("/index.wml").toString());
                }
            }
            catch (Exception error)
            {
            }

            // This lets state 2 climb past 90 to 101, where drawStartup picks the next screen.
            this.progress = 98;
        }
    }

    public final void handleError(Exception e)
    {
        // Reached from paintOverlay when both probes are cancelled. The list replaces the canvas
        // until commandAction puts the canvas back.
        this.networkList.setTicker(new Ticker("连接失败，建议使用自动检测方式。"));

        // networkChoice 0 means nothing was chosen. Ids start at 1 while list indices start at 0, so
        // row 2 preselects index 1.
        if (AppConfig.networkChoice != 0)
        {
            this.networkList.setSelectedIndex(AppConfig.networkChoice - 1, true);
        }

        dazhihui.getDisplay().setCurrent(this.networkList);
    }

    public final void handleKeys(boolean[] keys)
    {
        super.handleKeys(keys);

        // Key slot 6 stops the canvas, while slot 10 only clears the key state.
        if (keys[6])
        {
            this.canvas.stop();
            this.canvas.resetKeys();
        }
        else if (keys[10])
        {
            this.canvas.resetKeys();
        }
    }

    public final void handlePress(int x, int y)
    {
        // A tap inside the bottom-right exit strip stops the canvas.
        if (this.hitAreas[1].contains(x, y))
        {
            this.canvas.stop();
        }
    }

    public final void commandAction(Command c, Displayable d)
    {
        if (c == this.okCommand)
        {
            // the last option is automatic detection
            if (this.networkList.getSelectedIndex() == 3)
            {
                this.state = 1;
                this.statusText = "正在登陆...";
                this.progress = 0;
                String randomId = randomDigits();
                // New slots replace the cancelled connectors, so paintOverlay tests only the new
                // pair.
                this.connections = new NetworkConnector[2];
                this.connections[0] = new NetworkConnector();
                this.connections[0].connect(randomId, 1);
                this.connections[1] = new NetworkConnector();
                this.connections[1].connect(randomId, 2);
            }
            else
            {
                // With empty slots, paintOverlay neither picks a winner nor calls handleError
                // again. Progress then waits on the reply to the request sent below.
                this.connections = new NetworkConnector[2];
                // Indices 0 to 2 give ids 1 to 3, and id 3 can only be chosen through this list.
                AppConfig.networkChoice = this.optionIds[this.networkList.getSelectedIndex()];
            }

            dazhihui.getDisplay().setCurrent(this.canvas);

            if (this.getScreenController().requestQueue != null)
            {
                this.getScreenController().requestQueue.cancel();
            }

            // Which request is resent depends on the stage: state 0 sends nothing, state 1 sends
            // the notice request, and state 2 resends login. After automatic detection the state
            // is 1, so the notice request goes out alongside the two probes.
            switch (this.state)
            {
                case 0:
                    return;

                case 1:
                    this.progress = 0;
                    AppConfig.serverHost = "203.0.113.42:12346";
                    // Block 1000 carries the version string, systemId and clientId. Its reply is
                    // the notice field that handleResponse reads.
                    ByteWriter opcode = new ByteWriter(1000);
                    opcode.writeString("5.0");

                    // A missing or empty systemId gets a fresh random one, which handleResponse
                    // writes to SYSTEM_ID when the reply arrives.
                    if (AppConfig.systemId == null || AppConfig.systemId.length() == 0)
                    {
                        AppConfig.systemId = randomDigits();
                    }

                    opcode.writeString(AppConfig.systemId);
                    opcode.writeString(AppConfig.clientId);
                    this.sendRequest(new Payload(opcode, this.pageId));
                    return;

                case 2:
                    this.progress = 0;
                    this.sendLoginRequest();
                    break;
            }
        }
        else if (c == this.backCommand)
        {
            // Back only returns to the canvas: the state is unchanged and no request is sent.
            dazhihui.getDisplay().setCurrent(this.canvas);
        }
    }

    /**
     * Derives the layout from screen size. screenClass follows how many CJK characters fit across:
     * 240 / 12 = 20 gives 1, 176 / 12 = 14 gives 2, and 128 / 12 = 10 gives 3.
     */
    private void initLayout()
    {
        int widthCh = AppConfig.screenWidth / AppConfig.cjkCharWidth;

        if (widthCh >= 17)
        {
            AppConfig.screenClass = 1;
        }
        else if (widthCh >= 13)
        {
            AppConfig.screenClass = 2;
        }
        else
        {
            AppConfig.screenClass = 3;
        }

        this.progress = 26;
        AppConfig.headerArea = new Rect(0, 0, AppConfig.screenWidth, 25);
        AppConfig.footerArea = new Rect(0, AppConfig.screenHeight - 24, AppConfig.screenWidth, 24);
        AppConfig.loadingArea = new Rect(0, AppConfig.screenHeight - 27, AppConfig.screenWidth, 3);
        // On a 320-pixel screen, chartArea gets 320 - 27 - 22 - 28 - 25 = 218 pixels of height
        // below the 25-pixel header. So quoteTickerArea starts at 25 + 218 = 243, and tabBarArea
        // 26 lower at 269.
        AppConfig.chartArea = new Rect(0, 25, AppConfig.screenWidth - 100, AppConfig.screenHeight - 27 - 22 - 28 - 25);
        AppConfig.wideChartArea = new Rect(0, 25, AppConfig.screenWidth, AppConfig.screenHeight - 27 - 28 - 25);
        // Takes the 100 pixels to the right of chartArea, starting 16 pixels lower at y 41.
        AppConfig.priceTableArea = new Rect(AppConfig.screenWidth - 100, 41, 100, AppConfig.screenHeight - 27 - 22 - 28 - 25 - 16);
        AppConfig.widePriceTableArea = new Rect(0, 25, AppConfig.screenWidth, AppConfig.screenHeight - 55 - 19);
        // Same size as priceTableArea, but placed at x -200, entirely left of the screen.
        AppConfig.offscreenArea = new Rect(-200, 41, 100, AppConfig.screenHeight - 27 - 22 - 28 - 25 - 16);
        AppConfig.quoteTickerArea = new Rect(0, 25 + AppConfig.chartArea.height, AppConfig.screenWidth, 28);
        AppConfig.wideQuoteTickerArea = new Rect(0, 25 + AppConfig.wideChartArea.height, AppConfig.screenWidth, 28);
        AppConfig.tabBarArea = new Rect(0, 25 + AppConfig.chartArea.height + 26, AppConfig.screenWidth, 24);
        new Rect(0, 25, AppConfig.screenWidth, AppConfig.chartArea.height + 28);
        AppConfig.quotePanelArea = new Rect(0, 25, AppConfig.screenWidth, AppConfig.chartArea.height);
        AppConfig.klineArea = new Rect(0, 25, AppConfig.screenWidth, AppConfig.screenHeight - 77);
        AppConfig.dialogArea = new Rect(0, 25, AppConfig.screenWidth, AppConfig.screenHeight - 55);
        AppConfig.stockInputArea = new Rect(0, 25, AppConfig.screenWidth, AppConfig.screenHeight - 55 - 25);
        AppConfig.listBodyArea = new Rect(0, 28, AppConfig.screenWidth, AppConfig.screenHeight - 56);
        AppConfig.matchListArea = new Rect(0, 25, AppConfig.screenWidth, AppConfig.screenHeight - 84);
        AppConfig.tickerArea = new Rect(0, AppConfig.screenHeight - 52, AppConfig.screenWidth, 24);
        AppConfig.tableArea = new Rect(0, 26, AppConfig.screenWidth, AppConfig.screenHeight - 78);
        AppConfig.iconRowArea = new Rect(0, 28, AppConfig.screenWidth, 58);
        AppConfig.iconStripArea = new Rect(0, 0, AppConfig.screenWidth, 86);
        // Stacked below iconRowArea: this area starts at 28 + 58 + 3 = 89, and homeContentArea starts 5
        // pixels below its bottom.
        AppConfig.homeTickerArea = new Rect(0, AppConfig.iconRowArea.y + AppConfig.iconRowArea.height + 3, AppConfig.screenWidth, 24);
        AppConfig.homeContentArea = new Rect(0, AppConfig.homeTickerArea.y + AppConfig.homeTickerArea.height + 5, AppConfig.screenWidth, AppConfig.screenHeight - AppConfig.homeTickerArea.y - AppConfig.homeTickerArea.height - 33);
        AppConfig.accountListArea = new Rect(0, 35, AppConfig.screenWidth, AppConfig.screenHeight - 60);
        this.progress = 30;
        AppConfig.titleBarImage = Utils.loadImage("/screen/title.png");
        // Built from title.png before titleBarImage is replaced by the tiled strip below; swapping
        // these steps would draw the strip into this bar. Anchors 20 and 24 place the image
        // against the left and right edges.
        Image i1 = Image.createImage(AppConfig.screenWidth, 24);
        Graphics g = i1.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, AppConfig.screenWidth, 24);
        g.drawImage(AppConfig.titleBarImage, 0, 0, 20);
        g.drawImage(AppConfig.titleBarImage, AppConfig.screenWidth, 0, 24);
        g.drawRect(0, 0, 39, 24);
        g.drawRect(AppConfig.screenWidth - 40, 0, 39, 24);
        g.setColor(16777215);
        g.drawRect(40, 1, AppConfig.screenWidth - 81, 22);
        // footerImage is this 24-pixel bar: black, with title.png at both ends and a white frame
        // across the middle from x 40.
        AppConfig.footerImage = i1;
        this.progress = 40;
        // One pixel taller than the footer bar; the black line on row 24 forms its bottom edge.
        Image i2 = Image.createImage(AppConfig.screenWidth, 25);
        g = i2.getGraphics();

        // Tiles the title image across the width, and the result replaces titleBarImage.
        for (int i = 0; i < AppConfig.screenWidth; i += AppConfig.titleBarImage.getWidth())
        {
            g.drawImage(AppConfig.titleBarImage, i, 0, 20);
        }

        g.setColor(0);
        g.drawLine(0, 24, AppConfig.screenWidth, 24);
        AppConfig.titleBarImage = i2;
        this.progress = 55;
        AppConfig.logoImage = Utils.loadImage("/screen/logo.png");
        this.progress = 60;
        AppConfig.tileImage = Utils.loadImage("/screen/minute.png");
        this.progress = 65;
        this.progress = 70;
        this.progress = 75;
        AppConfig.touchIcon = Utils.loadImage("/screen/touch.png");
        this.progress = 80;
        AppConfig.thumbnails = new Image[11];
        AppConfig.selectorImage = Utils.loadImage("/screen/SmallIconSelect.png");

        // Each of the eleven icons adds 1, taking progress from 80 to 91 before the final jump to
        // 99.
        for (int i2x = 0; i2x < AppConfig.thumbnails.length; ++i2x)
        {
            AppConfig.thumbnails[i2x] = Utils.loadImage((new StringBuffer("/screen/SmallIcon")).append(i2x).append(".png").toString());
            ++this.progress;
        }

        this.progress = 99;
    }
}
