/*
 * Base for numbered pages: it keeps a list of widgets and a list of overlays, paints them over a
 * black screen, and routes keys, touches and server responses to the focused widget. Digit keys
 * build a code of up to six digits in inputBuffer, which is shown in a boxed area. Two-digit
 * shortcuts and six-digit codes replace the scene stack with page 1000 and push a quote, rank or
 * list page on top. Each paint also sets the shared AppConfig.refreshPeriod from pageId and
 * advances the index ticker, whose rows come from field 2207 of any response. A subclass such as
 * StockSelectScreen adds its widgets and handles their messages in handleEvent.
 */
package unnamed;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;

/**
 * 基础场景
 */
public abstract class BaseScreen extends BasePanel implements MidletEventHandler {

    /**
     * Widgets painted by paintContent in list order; addComponent keeps each widget at most once
     * and makes this screen its listener.
     */
    private ObjectList components = new ObjectList();
    /**
     * Widgets painted by paintOverlay, only while isSelected() is true; addOverlay and
     * removeOverlay keep that flag equal to whether this list is non-empty.
     */
    private ObjectList overlays = new ObjectList();
    /**
     * The widget that receives keys, touches and drags; it is painted after all others so it ends
     * up on top, and it may be null until setFocus runs.
     */
    protected BaseWidget focused = null;
    /**
     * Holds the focus that handlePress must restore after a tap on a title, confirm or loading
     * bar; it is cleared at the end of each press.
     */
    private BaseWidget savedFocus = null;

    /**
     * Loading indicator shown as an overlay while a request runs; subclasses assign it, and every
     * use in this class checks it for null first.
     */
    protected LoadingIndicator task;

    private Rect inputBox = null;
    /**
     * Digits typed on pages that accept them; handleKeys caps it at six digits, and both
     * handleKeys and handleStockCode open pages from it.
     */
    private StringBuffer inputBuffer = new StringBuffer();

    private Rect menuToggleArea = null;

    /**
     * tickerIndex is the row of AppConfig.indexTickerRows currently shown; tickCount grows on
     * every ticker paint and picks the row.
     */
    private int tickerIndex = 0;
    private int tickCount = 0;

    public BaseScreen(int number) {
        pageId = number;
        // The box is eight digit widths wide and eight pixels taller than a text line, so
        // drawInputBox leaves four pixels above and below the digits.
        inputBox = new Rect(AppConfig.digitCharWidth << 3, AppConfig.fontHeight + 8);
        // A tap inside this area opens the stock menu or closes page 1400; see handlePress.
        menuToggleArea = new Rect(AppConfig.screenWidth / 2, 0, AppConfig.screenWidth / 2, 25);
    }

    /**
     * The cast throws ClassCastException if canvas is not an AppGameCanvas.
     */
    public final AppGameCanvas getScreenController() {
        return (AppGameCanvas) canvas;
    }

    /**
     * The focused widget is skipped in the loop and painted afterwards, so it draws over any
     * widget it overlaps; hidden widgets and those with zero width or height are not painted.
     */
    public void paintContent(Graphics graphics) {
        super.paintContent(graphics);
        graphics.setFont(AppConfig.uiFont);
        graphics.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);

        for (int index = 0; index < components.size(); ++index) {
            BaseWidget component;

            if (((component = (BaseWidget) components.get(index)).visible
                && (component.bounds.width != 0) && (component.bounds.height != 0))) {
                if (component != focused) {
                    component.paint(graphics);
                }
            }
        }

        if (focused != null) {
            focused.paint(graphics);
        }

        // The code box is drawn only while digits are pending, and never on pages 1400, 1101 and
        // 500.
        if ((inputBuffer.length() > 0) && (pageId != 1400) && (pageId != 1101) && (pageId != 500)) {
            drawInputBox(graphics);
        }

        // 按页面编号调整按钮高度
        if (pageId == 1000) {
            // AppConfig.refreshPeriod is shared by every screen, and the page id picks its value.
            // resetIdleTicks runs only when the value actually changes, so repainting the same
            // page does not repeat it.
            if (AppConfig.refreshPeriod != AppConfig.defaultRefreshPeriod) {
                AppConfig.refreshPeriod = AppConfig.defaultRefreshPeriod;
                ((AppGameCanvas) canvas).resetIdleTicks();
            }
        } else if ((pageId >= 6000) && (pageId <= 6999)) {
            if (AppConfig.refreshPeriod != AppConfig.defaultRefreshPeriod) {
                AppConfig.refreshPeriod = AppConfig.defaultRefreshPeriod;
                ((AppGameCanvas) canvas).resetIdleTicks();
            }
        } else if (pageId == 1100) {
            if (AppConfig.refreshPeriod != AppConfig.watchlistRefreshPeriod) {
                AppConfig.refreshPeriod = AppConfig.watchlistRefreshPeriod;
                ((AppGameCanvas) canvas).resetIdleTicks();
            }
        } else if ((pageId >= 2000) && (pageId <= 2099)) {
            if (AppConfig.refreshPeriod != AppConfig.quoteRefreshPeriod) {
                AppConfig.refreshPeriod = AppConfig.quoteRefreshPeriod;
                ((AppGameCanvas) canvas).resetIdleTicks();
            }
        } else if ((pageId >= 2100) && (pageId <= 2199)) {
            if (AppConfig.refreshPeriod != AppConfig.chartRefreshPeriod) {
                AppConfig.refreshPeriod = AppConfig.chartRefreshPeriod;
                ((AppGameCanvas) canvas).resetIdleTicks();
            }
        } else if ((pageId == 1110) || (pageId == 1200)) {
            if (AppConfig.refreshPeriod != AppConfig.listRefreshPeriod) {
                AppConfig.refreshPeriod = AppConfig.listRefreshPeriod;
                ((AppGameCanvas) canvas).resetIdleTicks();
            }
        } else if ((pageId >= 4000) && (pageId <= 5099)) {
            if (AppConfig.refreshPeriod != AppConfig.listRefreshPeriod) {
                AppConfig.refreshPeriod = AppConfig.listRefreshPeriod;
                ((AppGameCanvas) canvas).resetIdleTicks();
            }
        } else if (AppConfig.refreshPeriod != AppConfig.defaultRefreshPeriod) {
            // Any page id not matched above falls back to defaultRefreshPeriod, the same value pages 1000
            // and 6000–6999 use.
            AppConfig.refreshPeriod = AppConfig.defaultRefreshPeriod;
            ((AppGameCanvas) canvas).resetIdleTicks();
        }

        // A ticker failure, such as an empty row array, is swallowed so the rest of the page still
        // paints.
        try {
            if ((AppConfig.indexTickerRows != null) && (pageId != 100) && (pageId != 500)) {
                paintIndexTicker(graphics);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Advances the index ticker and paints its current item. An empty indexTickerRows array makes
     * the modulo throw, and the caller's catch then skips the ticker.
     */
    private void paintIndexTicker(Graphics graphics) {
        // A row named 沪 advances the count by 1 per paint and any other row by 3, so with 40
        // counts per row the 沪 row stays on screen for 40 paints against about 14 for the others.
        if ((tickerIndex < AppConfig.indexTickerRows.length) && (AppConfig.indexTickerRows[tickerIndex] != null)
            && AppConfig.indexTickerRows[tickerIndex].getName().equals("沪")) {
            tickCount++;
        } else {
            tickCount += 3;
        }

        // Each item stays on screen for 40 counts of tickCount. For example, tickCount 125 with 4
        // items gives 125 / 40 = 3 and 3 % 4 = 3.
        tickerIndex = (tickCount / 40) % AppConfig.indexTickerRows.length;
        AppConfig.indexTickerRows[tickerIndex].paint(graphics);
    }

    public void paintOverlay(Graphics graphics) {
        super.paintOverlay(graphics);
        graphics.setFont(AppConfig.uiFont);

        // After keys reach the focused widget, handleKeys sets the dirty flag so only that widget
        // is repainted here; the flag is then cleared.
        if (isDirty()) {
            focused.paint(graphics);
            setDirty(false);
        }

        if (isSelected()) {
            for (int index = 0; index < overlays.size(); ++index) {
                BaseWidget component;

                if (((component = (BaseWidget) overlays.get(index)).visible
                    && (component.bounds.width != 0) && (component.bounds.height != 0)))
                {
                    component.paint(graphics);
                }
            }
        }

        if ((inputBuffer.length() > 0) && (pageId != 1400) && (pageId != 1101) && (pageId != 500)) {
            drawInputBox(graphics);
        }

        try {
            // Unlike paintContent, the ticker is also skipped on page 2101.
            if ((AppConfig.indexTickerRows != null)
                && (pageId != 100) && (pageId != 2101) && (pageId != 500))
            {
                try {
                    paintIndexTicker(graphics);
                } catch (Exception ignored) {

                }
            }

            // On page 1000 and pages 6000 to 6999, a new NetworkConnector session starts whenever
            // AppConfig.paintCount modulo 150 equals 25, for example at 25, 175 and 325.
            if (((pageId == 1000) || ((pageId >= 6000) && (pageId <= 6999)))
                && ((AppConfig.paintCount % 150) == 25))
            {

                (new NetworkConnector()).startSession();
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Clears the box to black and draws the digits in red, centered horizontally (anchor 17 is
     * HCENTER plus TOP) with equal space above and below a line. Two gray rectangles inset by one
     * and two pixels then form a double border.
     */
    private void drawInputBox(Graphics graphics) {
        graphics.setClip(inputBox.x, inputBox.y, inputBox.width, inputBox.height);
        graphics.setColor(0);
        graphics.fillRect(inputBox.x, inputBox.y, inputBox.width, inputBox.height);
        graphics.setColor(16711680);
        graphics.drawString(inputBuffer.toString(), inputBox.x + (inputBox.width / 2),
                inputBox.y + ((inputBox.height - AppConfig.fontHeight) / 2), 17);
        graphics.setColor(10526880);
        graphics.drawRect(1 + inputBox.x, 1 + inputBox.y, inputBox.width - 3, inputBox.height - 3);
        graphics.drawRect(2 + inputBox.x, 2 + inputBox.y, inputBox.width - 5, inputBox.height - 5);
    }

    public final void clipToCanvas(Graphics graphics) {
        graphics.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
    }

    /**
     * The old widget is unfocused before the new one gains focus; component must not be null,
     * because focus() is called on it.
     */
    public final void setFocus(BaseWidget component) {
        if (focused != null) {
            focused.unfocus();
        }

        focused = component;
        focused.focus();
    }

    /**
     * Removing first keeps the list free of duplicates, and a widget added again moves to the end,
     * so it paints later. If that widget is focused and others exist, the removal hands focus to
     * another widget.
     */
    public final void addComponent(BaseWidget component) {
        removeComponent(component);
        component.setListener(this);
        components.add(component);
    }

    public final void addAndFocus(BaseWidget component) {
        addComponent(component);
        setFocus(component);
    }

    /**
     * Re-adding moves the widget to the end of the overlay list; adding any overlay turns overlay
     * painting on.
     */
    public final void addOverlay(BaseWidget component) {
        removeOverlay(component);
        component.setListener(this);
        overlays.add(component);
        setSelected(true);
    }

    public final void removeComponent(BaseWidget component) {
        // When the focused component is removed and other components remain, focus passes to the
        // first other list entry. With a single component, focused is left as it is.
        if ((components.size() != 1) && (component == focused) && (focused != null)) {
            focused.unfocus();
            focused = null;
            // For example, with [A, B, C] and A focused, focus goes to B; with B focused, it goes
            // to A.
            focused = (BaseWidget) components.get(components.get(0) == component ? 1 : 0);
            focused.focus();
        }

        components.remove(component);
    }

    public final void removeOverlay(BaseWidget component) {
        overlays.remove(component);

        if (overlays.size() > 0) {
            setSelected(true);
        } else {
            setSelected(false);
        }
    }

    // 处理退出
    public void exit() {
        // Only widgets in the component list release their images; a widget added only as an
        // overlay is not visited.
        for (int index = 0; index < components.size(); ++index) {
            ((BaseWidget) components.get(index)).releaseImages();
        }
    }

    // 处理事件
    public void handleEvent(Message event) {
        
    }

    // 发送网络请求
    public final void sendRequest(Payload request) {
        ((AppGameCanvas) canvas).sendRequest(request);
    }

    /**
     * Hands the payload to the canvas's cacheScreen; sendUpdate below passes it to uncacheScreen
     * instead.
     */
    public final void sendMessage(Payload request) {
        ((AppGameCanvas) canvas).cacheScreen(request);
    }

    public final void sendUpdate(Payload request) {
        ((AppGameCanvas) canvas).uncacheScreen(request);
    }

    // 启动浮层提示
    public final void startTask() {
        // Does nothing when the subclass has not created a loading indicator.
        if (task != null) {
            addOverlay(task);
            task.start();
        }
    }

    // 处理键盘输入
    public void handleKeys(boolean[] keys) {
        // Digit entry and the delete keys are ignored on pages 1400, 1101, 911, 100, 2003 and 500.
        if ((pageId != 1400) && (pageId != 1101) && (pageId != 911)
            && (pageId != 100) && (pageId != 2003) && (pageId != 500))
        {
            // keys[10] removes the last digit, or requests a refresh on the next frame when no
            // digits are pending; clearing canvas.keys[10] consumes the press so it is not handled
            // again.
            if (keys[10]) {
                if (inputBuffer.length() > 0) {
                    inputBuffer.deleteCharAt(inputBuffer.length() - 1);
                }
                else {
                    ((AppGameCanvas) canvas).refreshOnNextFrame();
                }

                canvas.keys[10] = false;
                canvas.requestRepaint();
            }

            // keys[20] also removes a digit, but it repaints only when the buffer becomes empty,
            // which hides the box, and it never triggers a refresh.
            if (keys[20]) {
                if (inputBuffer.length() > 0) {
                    inputBuffer.deleteCharAt(inputBuffer.length() - 1);

                    if (inputBuffer.length() == 0) {
                        canvas.requestRepaint();
                    }
                }

                canvas.keys[20] = false;
            }

            // A full six-digit code is discarded before the next digit is added, so a seventh
            // digit starts a fresh code: 123456 followed by 7 leaves 7.
            if (inputBuffer.length() == 6) {
                inputBuffer.delete(0, 6);
            }

            // keys[11] to keys[19] append 1 to 9 and keys[8] appends 0; the else-if chain adds at
            // most one digit per call, and each consumed key is cleared on the canvas.
            if (keys[11]) {
                inputBuffer.append(1);
                canvas.keys[11] = false;
            } else if (keys[12]) {
                inputBuffer.append(2);
                canvas.keys[12] = false;
            } else if (keys[13]) {
                inputBuffer.append(3);
                canvas.keys[13] = false;
            } else if (keys[14]) {
                inputBuffer.append(4);
                canvas.keys[14] = false;
            } else if (keys[15]) {
                inputBuffer.append(5);
                canvas.keys[15] = false;
            } else if (keys[16]) {
                inputBuffer.append(6);
                canvas.keys[16] = false;
            } else if (keys[17]) {
                inputBuffer.append(7);
                canvas.keys[17] = false;
            } else if (keys[18]) {
                inputBuffer.append(8);
                canvas.keys[18] = false;
            } else if (keys[19]) {
                inputBuffer.append(9);
                canvas.keys[19] = false;
            } else if (keys[8]) {
                inputBuffer.append(0);
                canvas.keys[8] = false;
            }
        }

        // Confirming with keys[4] or keys[5] opens a page for the pending code; each branch first
        // replaces the scene stack with page 1000, then pushes the target on top.
        if ((inputBuffer.length() > 0) && (pageId != 1400) && (pageId != 1101)
            && (pageId != 911) && (pageId != 100) && (pageId != 2003))
        {
            String inputValue = inputBuffer.toString();

            if (keys[4] || keys[5]) {
                // 06 opens the watchlist, 31 the board list, and 60 to 69 rank pages 4002 to 4011;
                // 08 does nothing but still clears the buffer. Any other code, of any length,
                // becomes AppConfig.stockCode with an empty name and opens a quote page.
                if (inputValue.equals("06")) {
                    canvas.replaceAllScenes(1000, true);
                    canvas.pushScene(new WatchlistPage());
                }
                else if (inputValue.equals("08")) {
                }
                else if (inputValue.equals("31")) {
                    canvas.replaceAllScenes(1000, true);
                    canvas.pushScene(new BoardListScreen(4500));
                }
                else if (inputValue.equals("60")) {
                    canvas.replaceAllScenes(1000, true);
                    canvas.pushScene(new RankScreen(4002));
                }
                else if (inputValue.equals("61")) {
                    canvas.replaceAllScenes(1000, true);
                    canvas.pushScene(new RankScreen(4003));
                }
                else if (inputValue.equals("62")) {
                    canvas.replaceAllScenes(1000, true);
                    canvas.pushScene(new RankScreen(4004));
                }
                else if (inputValue.equals("63")) {
                    canvas.replaceAllScenes(1000, true);
                    canvas.pushScene(new RankScreen(4005));
                }
                else if (inputValue.equals("64")) {
                    canvas.replaceAllScenes(1000, true);
                    canvas.pushScene(new RankScreen(4006));
                }
                else if (inputValue.equals("65")) {
                    canvas.replaceAllScenes(1000, true);
                    canvas.pushScene(new RankScreen(4007));
                }
                else if (inputValue.equals("66")) {
                    canvas.replaceAllScenes(1000, true);
                    canvas.pushScene(new RankScreen(4008));
                }
                else if (inputValue.equals("67")) {
                    canvas.replaceAllScenes(1000, true);
                    canvas.pushScene(new RankScreen(4009));
                }
                else if (inputValue.equals("68")) {
                    canvas.replaceAllScenes(1000, true);
                    canvas.pushScene(new RankScreen(4010));
                }
                else if (inputValue.equals("69")) {
                    canvas.replaceAllScenes(1000, true);
                    canvas.pushScene(new RankScreen(4011));
                } else {
                    canvas.replaceAllScenes(1000, true);
                    AppConfig.stockCode = inputValue;
                    AppConfig.stockName = "";
                    canvas.pushScene(new StockQuoteScreen((byte) 0));
                }

                // The buffer and all key flags are reset so the confirm key does not act again.
                inputBuffer.delete(0, inputBuffer.length());
                canvas.resetKeys();
                canvas.requestRepaint();
            }
        }

        // setDirty makes paintOverlay repaint the focused widget after it handles the keys.
        if (focused != null) {
            setDirty(true);
            focused.handleKeys(keys);
        }
    }

    // 输入满两位快捷码或六位代码时直接打开对应页面
    public void handleStockCode(boolean[] keys) {
        // This acts as soon as the buffer holds two or six digits, with no confirm key; two-digit
        // codes other than 03, 04 and 05 stay pending for handleKeys.
        if ((inputBuffer.length() > 0) && (pageId != 1400) && (pageId != 1101)
            && (pageId != 911) && (pageId != 100) && (pageId != 2003))
        {
            String inputValue = inputBuffer.toString();

            if (inputBuffer.length() == 2) {
                // 05 switches between quote page 2000 and chart page 2100 by removing the current
                // one; on any other page it stays pending.
                if (inputValue.equals("05")) {
                    if (pageId == 2100) {
                        canvas.removeSceneById(2100, true);
                        canvas.pushScene(new StockQuoteScreen((byte) 0));
                        inputBuffer.delete(0, inputBuffer.length());
                        canvas.resetKeys();
                        canvas.requestRepaint();
                        return;
                    }

                    if (pageId == 2000) {
                        canvas.removeSceneById(2000, true);
                        canvas.pushScene(new ChartScreen());
                        inputBuffer.delete(0, inputBuffer.length());
                        canvas.resetKeys();
                        canvas.requestRepaint();
                        return;
                    }
                } else {
                    // 03 and 04 set a fixed index code and name before the quote page opens.
                    if (inputValue.equals("03")) {
                        AppConfig.stockCode = "SH000001";
                        AppConfig.stockName = "上证指数";
                        canvas.replaceAllScenes(1000, true);
                        canvas.pushScene(new StockQuoteScreen((byte) 0));
                        inputBuffer.delete(0, inputBuffer.length());
                        canvas.resetKeys();
                        canvas.requestRepaint();
                        return;
                    }

                    if (inputValue.equals("04")) {
                        AppConfig.stockCode = "SZ399001";
                        AppConfig.stockName = "深证成指";
                        canvas.replaceAllScenes(1000, true);
                        canvas.pushScene(new StockQuoteScreen((byte) 0));
                        inputBuffer.delete(0, inputBuffer.length());
                        canvas.resetKeys();
                        canvas.requestRepaint();
                        return;
                    }
                }
            } else if (inputValue.length() == 6) {
                // Code 000001 gets the SZ prefix and a fixed name; any other six digits are stored
                // without a prefix and with an empty name.
                if (inputValue.equals("000001")) {
                    AppConfig.stockCode = "SZ000001";
                    AppConfig.stockName = "深发展A";
                    canvas.replaceAllScenes(1000, true);
                    canvas.pushScene(new StockQuoteScreen((byte) 0));
                } else {
                    AppConfig.stockCode = inputValue;
                    AppConfig.stockName = "";
                    canvas.replaceAllScenes(1000, true);
                    canvas.pushScene(new StockQuoteScreen((byte) 0));
                }

                inputBuffer.delete(0, inputBuffer.length());
                canvas.resetKeys();
                canvas.requestRepaint();
            }
        }
    }

    /**
     * handleKeys, including digit entry, runs only when one of keys[0] to keys[3] is set.
     */
    public void processKeys(boolean[] keys) {
        if (keys[0] || keys[1] || keys[2] || keys[3]) {
            handleKeys(keys);
        }
    }

    // 处理触摸
    public void handlePress(int x, int y) {
        // Focus goes to the first widget, in list order, whose bounds contain the point.
        for (int index = 0; index < components.size(); ++index) {
            BaseWidget component;

            if ((component = (BaseWidget) components.get(index)).bounds.contains(x, y)) {
                // Bars of these three types take the press without keeping focus: the old focus is
                // remembered here and restored after onPress.
                if ((component instanceof ClockTitleBar) ||
                    (component instanceof ConfirmBar) ||
                    (component instanceof LoadingIndicator))
                {
                    savedFocus = focused;
                }

                setFocus(component);
                break;
            }
        }

        if (focused != null) {
            focused.onPress(x, y);
        }

        if ((focused instanceof ClockTitleBar) ||
            (focused instanceof ConfirmBar) ||
            (focused instanceof LoadingIndicator))
        {
            // The restore assigns focused directly, without calling focus() or unfocus(); if
            // nothing was focused before the press, the bar keeps focus.
            if (savedFocus != null) {
                focused = savedFocus;
            }
        }

        savedFocus = null;

        // 用户触摸了标题栏显示区域
        if (menuToggleArea.contains(x, y)) {
            // Pages 913, 100 and 911 ignore this area, page 1400 closes itself, and any other page
            // pushes the stock menu.
            if ((pageId == 913) || (pageId == 100) || (pageId == 911) || (pageId == 1400)) {
                if (pageId == 1400) {
                    canvas.removeSceneById(1400, true);
                }
            } else {
                canvas.pushScene(new StockMenuScreen(0));
            }
        }
    }

    /**
     * Release goes only to the focused widget, which the preceding press chose; drag below works
     * the same way.
     */
    public void handleRelease(int x, int y) {
        if (focused != null) {
            focused.onTap(x, y);
        }
    }

    public void handleDrag(int x, int y) {
        if (focused != null) {
            focused.onDrag(x, y);
        }
    }

    // 处理服务端响应
    public void handleResponse(ResponsePacket response) {
        // Types 301 and 302 send a follow-up request built from the response's redirectUrl and
        // message type, and show the loading indicator.
        if ((response.responseCode == HttpConnection.HTTP_MOVED_TEMP) || (response.responseCode == HttpConnection.HTTP_MOVED_PERM)) {
            sendRequest(new Payload(response.redirectUrl, response.getMsgType(), pageId));
            
            if (task != null) {
                task.start();
                addOverlay(task);
            }
        }

        try {
            byte[] byteArray = null;

            // Field 2207 is an unsigned short count followed, per item, by a UTF-8 name, a byte
            // and three ints. indexTickerRows is replaced after the loop, so an item that can't be read
            // keeps the list shown before.
            if ((byteArray = response.getField(2207)) != null) {
                DataReader reader;
                // readUnsignedShort yields 0 to 65535; a count of 0 installs an empty array, and
                // paintIndexTicker's modulo then throws, so the ticker is skipped.
                int count = (reader = new DataReader(byteArray)).readUnsignedShort();

                StockRowView[] items = new StockRowView[count];

                for (int index = 0; index < count; ++index) {
                    String name = reader.readUtf8();
                    int kind = reader.readByte();
                    int first = reader.readInt();
                    int second = reader.readInt();
                    int third = reader.readInt();
                    items[index] = new StockRowView(name, kind, first, second, third);
                }
                AppConfig.indexTickerRows = items;
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Stops and hides the loading indicator on any error. Comparing against the literal first also
     * handles a null message, and only a nullcode error on page 2000 replaces this screen with
     * message page 911.
     */
    public void handleError(Exception exception) {
        if (task != null) {
            task.stop();
            removeOverlay(task);
        }

        if ("nullcode".equals(exception.getMessage()) && (pageId == 2000)) {
            canvas.removeScene(this, true);
            canvas.pushScene(new MessageScreen(911, "您请求的数据不存在！"));
        }
    }
}
