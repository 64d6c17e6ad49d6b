/*
 * Shows one of two paged ten-column quote tables: the board list when the screen id is 4500, or
 * the stocks of one board when the id is 4500 plus that board's id. enter sends the first page
 * request, and handleResponse parses each reply into cell and color arrays plus parallel code,
 * name and id arrays, then adds the table. handleEvent reads the selected row to page back or
 * forward, open a board's stock page or open a quote screen. The choice is passed on through
 * AppConfig.stockCode, stockName and boardId.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BoardListScreen extends BaseScreen {
    private ClockTitleBar titleBar;
    private ConfirmBar buttonBar;
    private Ticker2 ticker;
    private PagedTableView listView;
    /**
     * These three arrays are indexed by table row, placeholder rows included. Paging and header
     * rows get a code of a single space, and boardIds is filled only on the board list. All three
     * are rebuilt on every list reply.
     */
    private int[] boardIds = null;
    private String[] boardCodes = null;
    private String[] boardNames = null;
    /**
     * Both header arrays have ten entries, matching the ten cells each row fills. handleResponse
     * sizes rows from boardColumnNames on stock pages too.
     */
    private String[] boardColumnNames = {"\u677f\u5757\u540d\u79f0", "\u6700\u65b0", "\u6da8\u5e45", "\u6da8\u8dcc", "\u6628\u6536",
            "\u6210\u4ea4\u91cf", "\u6210\u4ea4\u989d", "\u6700\u9ad8", "\u6700\u4f4e", "\u4ee3\u7801"};
    private String[] stockColumnNames = {"\u80a1\u7968\u540d\u79f0", "\u6700\u65b0", "\u6da8\u5e45", "\u6da8\u8dcc", "\u6628\u6536",
            "\u6210\u4ea4\u91cf", "\u6210\u4ea4\u989d", "\u6700\u9ad8", "\u6700\u4f4e", "\u4ee3\u7801"};
    /**
     * pageOffset moves in steps of pageSize and goes out with each request. A reply holding
     * exactly pageSize entries is taken to mean a further page exists.
     */
    private int pageSize = 20;
    private int pageOffset = 0;
    /**
     * This is read once, at construction. A caller must set AppConfig.stockName before creating
     * the screen, as handleEvent does before opening a board.
     */
    private String title = AppConfig.stockName;

    public BoardListScreen(int screenId) {
        super(screenId);
    }

    public final void enter() {
        buttonBar = new ConfirmBar(1000, AppConfig.footerArea, "\u786e\u5b9a", "\u8fd4\u56de");
        addAndFocus(buttonBar);
        ticker = new Ticker2(AppConfig.tickerArea, AppConfig.listTickerTexts);
        addComponent(ticker);
        addOverlay(ticker);
        task = new LoadingIndicator();
        addComponent(task);
        // The table is created here but added and focused only when a reply arrives in
        // handleResponse.
        listView = new PagedTableView(1000);
        titleBar = new ClockTitleBar(AppConfig.headerArea, "");
        addComponent(titleBar);
        // Any id other than 4500 is read as 4500 plus a board id, so 4512 requests the stocks of
        // board 12. Only the board list starts the loading indicator.
        switch (pageId) {
            case 4500:
                title = "\u677f\u5757\u76d1\u6d4b";
                requestBoards();
                task.start();
                addOverlay(task);
                break;
            default:
                requestStocks(pageId - 4500);
                break;
        }
        // On a stock page the title stays as the AppConfig.stockName read at construction.
        // handleResponse later appends the row range.
        titleBar.setLabel(title);
    }

    private void requestBoards() {
        // Sends one field, 2100, whose last two shorts are the page offset and page size. The
        // reply is parsed in handleResponse.
        ByteWriter writer = new ByteWriter(2100);
        writer.writeByte(1);
        writer.writeByte(105);
        writer.writeByte(1);
        writer.writeByte(0);
        writer.writeShort(pageOffset);
        writer.writeShort(pageSize);
        Payload payload = new Payload(writer, pageId);
        sendRequest(payload);
        sendMessage(payload);
        // The writer is closed only after both send calls have used the payload.
        writer.close();
    }

    private void requestStocks(int id) {
        // Sends three fields in one payload. Field 2101 pages the stocks of board id. Fields 2200
        // and 2203 fetch the board row's name and quote, keyed by AppConfig.stockCode.
        ByteWriter[] writers = new ByteWriter[3];
        writers[0] = new ByteWriter(2101);
        writers[0].writeShort(id);
        writers[0].writeByte(1);
        writers[0].writeByte(0);
        writers[0].writeShort(pageOffset);
        writers[0].writeShort(pageSize);
        writers[1] = new ByteWriter(2203);
        writers[1].writeString(AppConfig.stockCode);
        writers[2] = new ByteWriter(2200);
        writers[2].writeString(AppConfig.stockCode);
        Payload payload = new Payload(writers, pageId);
        sendRequest(payload);
        sendMessage(payload);
    }

    public final void paintContent(Graphics graphics) {
        super.paintContent(graphics);
    }

    public final void handleEvent(Message message) {
        // Message types other than 1006, 1007 and 1008 are ignored.
        if (message.getType() != 1007 && message.getType() != 1006) {
            if (message.getType() == 1008) {
                // Closing the board list clears AppConfig.boardId. Closing a stock page leaves it
                // and asks the screen controller to refresh on the next frame.
                canvas.removeScene(this, true);
                if (pageId == 4500) {
                    AppConfig.boardId = 0;
                    return;
                }
                getScreenController().refreshOnNextFrame();
                return;
            }
            return;
        }
        switch (pageId) {
            case 4500:
                // Only while pageOffset is above 0 is row 0 the previous-page row. Otherwise it is
                // a real board. Example: offset 20 steps back to 0, and any offset below pageSize
                // is clamped to 0.
                if (pageOffset > 0 && listView.getSelectedIndex() == 0) {
                    pageOffset -= pageSize;
                    pageOffset = pageOffset < 0 ? 0 : pageOffset;
                    requestBoards();
                    // The old table is dropped at once and a blank one takes its place.
                    // handleResponse adds and focuses it when the new page arrives.
                    removeComponent(listView);
                    listView = new PagedTableView(1000);
                    return;
                } else if (listView.getSelectedRow()[0].endsWith("\u4e0b\u4e8c\u5341\u6761")) {
                    pageOffset += pageSize;
                    requestBoards();
                    removeComponent(listView);
                    listView = new PagedTableView(1000);
                    return;
                } else {
                    // The AppConfig fields are set before the new screen is constructed, because
                    // its title field reads stockName. The new screen id is 4500 plus the board
                    // id, so a board id of 0 would open the board list again.
                    AppConfig.stockCode = boardCodes[listView.getSelectedIndex()];
                    AppConfig.stockName = boardNames[listView.getSelectedIndex()];
                    AppConfig.boardId = boardIds[listView.getSelectedIndex()];
                    canvas.pushScene(new BoardListScreen(4500 + AppConfig.boardId));
                    return;
                }
            default:
                // row 0 holds the board itself, so the "previous page" row is row 1
                if (pageOffset > 0 && listView.getSelectedIndex() == 1) {
                    pageOffset -= pageSize;
                    pageOffset = pageOffset < 0 ? 0 : pageOffset;
                    requestStocks(pageId - 4500);
                    removeComponent(listView);
                    listView = new PagedTableView(1000);
                    return;
                } else if (listView.getSelectedRow()[0].endsWith("\u4e0b\u4e8c\u5341\u6761")) {
                    pageOffset += pageSize;
                    requestStocks(pageId - 4500);
                    removeComponent(listView);
                    listView = new PagedTableView(1000);
                    return;
                } else if (listView.getSelectedIndex() == 0) {
                    AppConfig.stockCode = boardCodes[listView.getSelectedIndex()];
                    AppConfig.stockName = boardNames[listView.getSelectedIndex()];
                    AppConfig.boardId = 0;
                    canvas.removeScene(this, true);
                    canvas.pushScene(new StockQuoteScreen((byte) 0));
                    return;
                } else {
                    AppConfig.stockCode = boardCodes[listView.getSelectedIndex()];
                    AppConfig.stockName = boardNames[listView.getSelectedIndex()];
                    AppConfig.boardId = 0;
                    canvas.pushScene(new StockQuoteScreen((byte) 0));
                    return;
                }
        }
    }

    public final void handleResponse(ResponsePacket response) {
        super.handleResponse(response);
        byte[] data;
        // Board pages arrive in field 2100 and stock pages in 2101. Field 2100 is parsed if
        // present, otherwise 2101.
        if ((data = response.getField(2100)) == null) {
            data = response.getField(2101);
        }
        String[][] cells = null;
        int[][] colors = null;
        if (data != null) {
            DataReader reader = new DataReader(data);
            int count = reader.readUnsignedShort();
            // table rows: the received entries plus optional header and paging rows
            int rowCount = count;
            int firstRow = 0;
            // firstRow and lastIndex bound the data rows. The loop counts idx down from lastIndex,
            // but the row index |idx - lastIndex| + firstRow counts up from firstRow, so records
            // fill rows in the order they are read.
            int lastIndex = count - 1;
            if (pageId == 4500) {
                // Example: pageOffset 20 and count 20 give 22 rows, with previous-page at 0,
                // records at 1 to 20 and next-page at 21.
                if (count == pageSize) {
                    rowCount++;
                }
                if (pageOffset > 0) {
                    rowCount++;
                }
                cells = new String[rowCount][boardColumnNames.length];
                colors = new int[rowCount][boardColumnNames.length];
                boardIds = new int[rowCount];
                boardNames = new String[rowCount];
                boardCodes = new String[rowCount];
                if (pageOffset > 0) {
                    lastIndex = count;
                    firstRow = 1;
                    // A single-space code marks a paging row, so its entries in the parallel
                    // arrays hold no board.
                    boardCodes[0] = " ";
                    cells[0][0] = "\u4e0a\u4e8c\u5341\u6761";
                    colors[0][0] = 16777215;
                    cells[0][1] = "-";
                    cells[0][2] = "-";
                    cells[0][3] = "-";
                    cells[0][4] = "-";
                    cells[0][5] = "-";
                    cells[0][6] = "-";
                    cells[0][7] = "-";
                    cells[0][8] = "-";
                    cells[0][9] = "-";
                }
                if (count == pageSize) {
                    boardCodes[rowCount - 1] = " ";
                    cells[rowCount - 1][0] = "\u4e0b\u4e8c\u5341\u6761";
                    colors[rowCount - 1][0] = 16777215;
                    cells[rowCount - 1][1] = "-";
                    cells[rowCount - 1][2] = "-";
                    cells[rowCount - 1][3] = "-";
                    cells[rowCount - 1][4] = "-";
                    cells[rowCount - 1][5] = "-";
                    cells[rowCount - 1][6] = "-";
                    cells[rowCount - 1][7] = "-";
                    cells[rowCount - 1][8] = "-";
                    cells[rowCount - 1][9] = "-";
                }
            } else {
                // The extra row 0 is the board itself, later filled from fields 2200 and 2203.
                // Example: pageOffset 20 and count 20 give 23 rows, with the board at 0,
                // previous-page at 1, records at 2 to 21 and next-page at 22.
                rowCount++;
                if (count == pageSize) {
                    rowCount++;
                }
                if (pageOffset > 0) {
                    rowCount++;
                }
                cells = new String[rowCount][boardColumnNames.length];
                colors = new int[rowCount][boardColumnNames.length];
                boardIds = new int[rowCount];
                boardNames = new String[rowCount];
                boardCodes = new String[rowCount];
                boardCodes[0] = " ";
                cells[0][0] = "-";
                cells[0][1] = "-";
                cells[0][2] = "-";
                cells[0][3] = "-";
                cells[0][4] = "-";
                cells[0][5] = "-";
                cells[0][6] = "-";
                cells[0][7] = "-";
                cells[0][8] = "-";
                cells[0][9] = "-";
                lastIndex = count;
                firstRow = 1;
                if (pageOffset > 0) {
                    boardCodes[1] = " ";
                    cells[1][0] = "\u4e0a\u4e8c\u5341\u6761";
                    colors[1][0] = 16777215;
                    cells[1][1] = "-";
                    cells[1][2] = "-";
                    cells[1][3] = "-";
                    cells[1][4] = "-";
                    cells[1][5] = "-";
                    cells[1][6] = "-";
                    cells[1][7] = "-";
                    cells[1][8] = "-";
                    cells[1][9] = "-";
                    firstRow = 2;
                    lastIndex = count + 1;
                }
                if (count == pageSize) {
                    boardCodes[rowCount - 1] = " ";
                    cells[rowCount - 1][0] = "\u4e0b\u4e8c\u5341\u6761";
                    colors[rowCount - 1][0] = 16777215;
                    cells[rowCount - 1][1] = "-";
                    cells[rowCount - 1][2] = "-";
                    cells[rowCount - 1][3] = "-";
                    cells[rowCount - 1][4] = "-";
                    cells[rowCount - 1][5] = "-";
                    cells[rowCount - 1][6] = "-";
                    cells[rowCount - 1][7] = "-";
                    cells[rowCount - 1][8] = "-";
                    cells[rowCount - 1][9] = "-";
                }
            }
            for (int idx = lastIndex; idx >= firstRow; idx--) {
                boardCodes[Math.abs(idx - lastIndex) + firstRow] = reader.readUtf8();
                cells[Math.abs(idx - lastIndex) + firstRow][0] = reader.readUtf8();
                boardNames[Math.abs(idx - lastIndex) + firstRow] = cells[Math.abs(idx - lastIndex) + firstRow][0];
                colors[Math.abs(idx - lastIndex) + firstRow][0] = 16776960;
                // Each record carries its own scale, which is passed to every price formatter for
                // that row.
                int scale = reader.readByte();
                int last = reader.readInt();
                int prevClose = reader.readInt();
                cells[Math.abs(idx - lastIndex) + firstRow][1] = PixelText.formatOrDash(last, scale);
                colors[Math.abs(idx - lastIndex) + firstRow][1] = PixelText.diffColor(last, prevClose);
                cells[Math.abs(idx - lastIndex) + firstRow][2] = PixelText.formatPercent(last, prevClose);
                colors[Math.abs(idx - lastIndex) + firstRow][2] = colors[Math.abs(idx - lastIndex) + firstRow][1];
                cells[Math.abs(idx - lastIndex) + firstRow][3] = PixelText.formatDifference(last, prevClose, scale);
                colors[Math.abs(idx - lastIndex) + firstRow][3] = colors[Math.abs(idx - lastIndex) + firstRow][1];
                cells[Math.abs(idx - lastIndex) + firstRow][4] = PixelText.formatOrDash(prevClose, scale);
                colors[Math.abs(idx - lastIndex) + firstRow][4] = 16777215;
                // Volume and amount are read as ints and passed through PixelText.decodeBits. The
                // amount is then multiplied by 10000 before formatting.
                cells[Math.abs(idx - lastIndex) + firstRow][5] = Utils.formatAmount(PixelText.decodeBits(reader.readInt()));
                colors[Math.abs(idx - lastIndex) + firstRow][5] = 16776960;
                cells[Math.abs(idx - lastIndex) + firstRow][6] = Utils.formatAmount(PixelText.decodeBits(reader.readInt()) * 10000L);
                colors[Math.abs(idx - lastIndex) + firstRow][6] = 65535;
                int high = reader.readInt();
                cells[Math.abs(idx - lastIndex) + firstRow][7] = PixelText.formatOrDash(high, scale);
                colors[Math.abs(idx - lastIndex) + firstRow][7] = PixelText.diffColor(high, prevClose);
                int low = reader.readInt();
                cells[Math.abs(idx - lastIndex) + firstRow][8] = PixelText.formatOrDash(low, scale);
                colors[Math.abs(idx - lastIndex) + firstRow][8] = PixelText.diffColor(low, prevClose);
                int flag;
                // A flag of 1 overrides the name cell's color set above.
                if ((flag = reader.readByte()) == 1) {
                    colors[Math.abs(idx - lastIndex) + firstRow][0] = 16777215;
                }
                cells[Math.abs(idx - lastIndex) + firstRow][9] = boardCodes[Math.abs(idx - lastIndex) + firstRow];
                colors[Math.abs(idx - lastIndex) + firstRow][9] = 16776960;
                if (pageId == 4500) {
                    // Only board-list records end with a board id, so the two record layouts
                    // differ by one trailing short.
                    boardIds[Math.abs(idx - lastIndex) + firstRow] = reader.readUnsignedShort();
                }
            }
            // A trailing short after the records is read and not used.
            reader.readUnsignedShort();
            if (pageId == 4500) {
                listView.setColumnTitles(boardColumnNames, false);
            } else {
                listView.setColumnTitles(stockColumnNames, false);
            }
            listView.setRows(cells, colors);
            addAndFocus(listView);
            // Example: pageOffset 20 and count 20 label the title [21-40].
            titleBar.setLabel(new StringBuffer(String.valueOf(title)).append("[").append(pageOffset + 1).append("-").append(pageOffset + count).append("]").toString());
        }
        byte[] data2;
        // This writes into the arrays built from the list field above, so the response must carry
        // that field too.
        if ((data2 = response.getField(2200)) != null) {
            DataReader reader = new DataReader(data2);
            cells[0][9] = reader.readUtf8();
            boardCodes[0] = cells[0][9];
            cells[0][0] = reader.readUtf8();
            boardNames[0] = cells[0][0];
        }
        byte[] data3;
        if ((data3 = response.getField(2203)) != null) {
            // quote of the board itself, shown in the first row
            DataReader reader = new DataReader(data3);
            int last = reader.readInt();
            long volume = PixelText.decodeBits(reader.readInt());
            long amount = PixelText.decodeBits(reader.readInt());
            int high = reader.readInt();
            int low = reader.readInt();
            // One int between low and prevClose is skipped. The board row always uses a scale of
            // 2, unlike page records, which carry their own.
            reader.readInt();
            int prevClose = reader.readInt();
            cells[0][1] = PixelText.formatOrDash(last, 2);
            cells[0][2] = PixelText.formatPercent(last, prevClose);
            cells[0][3] = PixelText.formatDifference(last, prevClose, 2);
            cells[0][4] = PixelText.formatOrDash(prevClose, 2);
            cells[0][5] = Utils.formatAmount(volume);
            cells[0][6] = Utils.formatAmount(amount * 10000L);
            cells[0][7] = PixelText.formatOrDash(high, 2);
            cells[0][8] = PixelText.formatOrDash(low, 2);
            colors[0][0] = 16776960;
            colors[0][1] = PixelText.diffColor(last, prevClose);
            colors[0][2] = colors[0][1];
            colors[0][3] = colors[0][1];
            colors[0][4] = 16777215;
            colors[0][5] = 16776960;
            colors[0][6] = 65535;
            colors[0][7] = PixelText.diffColor(high, prevClose);
            colors[0][8] = PixelText.diffColor(low, prevClose);
            colors[0][9] = 16776960;
            // The rows are set again so that the board row's new values reach the table.
            listView.setRows(cells, colors);
        }
        // The indicator is stopped and its overlay removed after every reply, whichever fields it
        // held.
        task.stop();
        removeOverlay(task);
    }

    public final void handleKeys(boolean[] keys) {
        super.handleKeys(keys);
    }

    /**
     * Nothing is released on exit. AppConfig.boardId is reset only by the close message in
     * handleEvent.
     */
    public final void exit() {
    }
}
