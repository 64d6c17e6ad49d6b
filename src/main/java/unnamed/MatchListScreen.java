/*
 * Shows names with codes as sub-items. On confirmation it records the selected name and code in
 * AppConfig, then opens a StockQuoteScreen. For pageId 1420 the list built in the constructor is
 * shown at once. For 1410, enter replaces that list with an empty one and sends a request, and
 * handleResponse fills the list or a text view from whichever fields the reply carries. Message
 * types 3006 to 3008 and the x008 types remove the screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Lists names with their codes as sub-items. A selection stores the chosen pair in AppConfig and
 * opens a StockQuoteScreen.
 */
public final class MatchListScreen extends BaseScreen {
    private ListBox quoteList;
    private ClockTitleBar titleBar;
    private int[] itemIds = null;
    private ConfirmBar buttonBar;
    private String pendingText = null;
    private Ticker2 ticker;
    private ScrollTextList detail;

    /**
     * codes must have at least as many entries as names, because codes[i] is read for every name.
     * The screen id passed up is always 1420, and pageId is not used.
     */
    public MatchListScreen(int pageId, String[] names, String[] codes) {
        super(1420);

        quoteList = new ListBox(4000,
                                new Rect(AppConfig.matchListArea.x,
                                         AppConfig.matchListArea.y + 10,
                                         AppConfig.matchListArea.width,
                                         AppConfig.matchListArea.height));
        quoteList.setMode(4 << 4);

        for (int i = 0; i < names.length; i++) {
            quoteList.addItem(names[i]);
            quoteList.addSubItem(codes[i]);
        }
    }

    /**
     * Title bar, loading indicator, confirm bar and ticker are added on every entry. The ticker is
     * also registered as an overlay.
     */
    public final void enter() {
        titleBar = new ClockTitleBar(AppConfig.headerArea,
                                     "示例行情");
        addComponent(titleBar);
        task = new LoadingIndicator();
        task.start();
        addComponent(task);

        buttonBar = new ConfirmBar(5000,
                               AppConfig.footerArea, "确定",
                               "返回");
        addAndFocus(buttonBar);

        ticker = new Ticker2(AppConfig.tickerArea,
                                    AppConfig.listTickerTexts);
        addComponent(ticker);
        addOverlay(ticker);

        switch (pageId) {
        case 1410:
            titleBar.setLabel("匹配列表");

            // The constructor's list is discarded for a fresh empty one that handleResponse fills.
            // pendingText is written and sent with pageId as the request id, and the indicator
            // stays as an overlay until a response arrives.
            quoteList = new ListBox(4000,
                                    new Rect(AppConfig.matchListArea.x,
                                             AppConfig.matchListArea.y + 10,
                                             AppConfig.matchListArea.width,
                                             AppConfig.matchListArea.height));
            quoteList.setMode(4 << 4);

            task.start();
            addOverlay(task);
            ByteWriter writer;
            writer = new ByteWriter(2000);
            writer.writeString(pendingText);
            sendRequest(new Payload(writer, pageId));
            writer.close();

            break;

        case 1420:
            titleBar.setLabel("匹配列表");
            addAndFocus(quoteList);

            break;
        }
    }

    public final void paintContent(Graphics g) {
        super.paintContent(g);
    }

    public final void handleEvent(Message e) {
        if ((e.getType() == 3007) ||
                (e.getType() == 3008) ||
                (e.getType() == 3006)) {
            canvas.removeScene(this, true);
        } else if ((e.getType() == 4007) ||
                (e.getType() == 4006)) {
            // The selection is copied into AppConfig before the StockQuoteScreen is constructed,
            // so the values are set when it is built.
            AppConfig.stockCode = quoteList.getSelectedSubItem();
            AppConfig.stockName=quoteList.getSelectedItem();
            // For pageIds 1410 and 1420 this screen is removed before the quote screen is pushed;
            // for other pageIds it stays underneath.
            if ((pageId == 1410) ||
                    (pageId == 1420)) {
                canvas.removeScene(this, true);
            }
            canvas.pushScene(new StockQuoteScreen((byte) 0));
        } else if ((e.getType() == 1008) ||
                (e.getType() == 2008) ||
                (e.getType() == 3008) ||
                (e.getType() == 4008) ||
                (e.getType() == 5008)) {
            // Type 3008 is already taken by the first branch, so only 1008, 2008, 4008 and 5008
            // arrive here.
            canvas.removeScene(this, true);
        } else if ((e.getType() == 5007) ||
                (e.getType() == 5006)) {
                // Types 5006 and 5007 act as a confirm only for pageIds 1410 and 1420; any other
                // pageId ignores them.
                switch (pageId) {
                case 1410:
                case 1420:
                    AppConfig.stockCode = quoteList.getSelectedSubItem();
                    AppConfig.stockName = quoteList.getSelectedItem();
                    canvas.removeScene(this, true);
                    canvas.pushScene(new StockQuoteScreen((byte) 0));
                    break;
                }
        }
    }

    public final void handleResponse(ResponsePacket p) {
        // The loading overlay is removed first. Each field is then checked on its own, so one
        // reply can fill several views.
        super.handleResponse(p);
        task.stop();
        removeOverlay(task);

        // Fields 2700 and 2701 hold an unsigned 16-bit count followed by that many pairs of a
        // 32-bit id and a UTF-8 name. The ids go into itemIds and the names are appended to
        // quoteList. Field 2701 also registers the list as an overlay.
        byte[] data = p.getField(2700);
       if (data != null) {
            DataReader r = new DataReader(data);

            final int n = r.readUnsignedShort();
            itemIds = new int[n];

            for (int i = 0; i < n; i++) {
                itemIds[i] = r.readInt();

                quoteList.addItem(r.readUtf8());
            }

            addAndFocus(quoteList);
        }

        data = p.getField(2701);
        if (data != null) {
            DataReader r = new DataReader(data);

            final int n = r.readUnsignedShort();
            itemIds = new int[n];

            for (int i = 0; i < n; i++) {
                itemIds[i] = r.readInt();

                quoteList.addItem(r.readUtf8());
            }

            addAndFocus(quoteList);
            addOverlay(quoteList);
        }

        data = p.getField(2710);
        // Field 2710 carries two UTF-8 strings: the title label and the body text for a scrolling
        // text view.
        if (data != null) {
            DataReader r;
            r = new DataReader(data);

            titleBar.setLabel(r.readUtf8());
            (detail = new ScrollTextList(3000, "", AppConfig.matchListArea)).setText(r.readUtf8());

            addAndFocus(detail);
        }
        data = p.getField(2000);
        if (data != null) {
            // Field 2000 has a count followed by pairs read as sub-item then item. addSubItem is
            // called before addItem here, the reverse of the constructor's order.
            DataReader r = new DataReader(data);

            int n = r.readUnsignedShort();
            itemIds = new int[n];

            for (int i = 0; i < n; i++) {
                quoteList.addSubItem(r.readUtf8());
                quoteList.addItem(r.readUtf8());
            }

            addAndFocus(quoteList);
        }

    }

    public final void handleKeys(boolean[] keys) {
        super.handleKeys(keys);
    }
}
