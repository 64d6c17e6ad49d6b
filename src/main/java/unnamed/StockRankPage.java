/*
 * Shows a paged ranking table of stocks by money-flow indicators or, for page 4700, a numbered
 * list of stock categories that each open a new ranking page. enter builds the shared header,
 * footer and ticker. It then either gates and fills the category list, or maps pageId to a
 * category index and calls requestData. requestData sends a field-2105 request built from that
 * category's mode, its sort field, the chosen period and the paging window. handleResponse decodes
 * the reply into table rows, adding marker rows for the previous and next pages. handleEvent turns
 * key, menu and row events into paging, period changes, quote screens or scene pushes.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class StockRankPage extends BaseScreen {

    private ScrollMenu         list;
    private ClockTitleBar fundFlowLabel;
    private ConfirmBar toolbar;
    private Ticker2        ticker;
    private PagedTableView      resultTable;
    private ListBox        categoryList;

    /**
     * Eleven column headings; handleResponse fills every row with exactly these eleven cells,
     * index 0 being the name and index 10 the code.
     */
    private String[] columnTitles = {
        "\u80a1\u7968\u540d\u79f0", "\u5f53\u65e5ddx", "\u5f53\u65e5ddy", "\u5f53\u65e5ddz",
        "60\u65e5ddx", "60\u65e5ddy", "10\u65e5\u98d8\u7ea2",
        "\u8fde\u7eed\u98d8\u7ea2", "\u6700\u65b0", "\u6da8\u5e45", "\u80a1\u7968\u4ee3\u7801"
    };
    /**
     * Period menu entries; the index chosen in the ScrollMenu becomes periodIndex, which picks the
     * matching entry of periodTypes, so both arrays must keep the same length and order.
     */
    private String[] tabLabels     = {
        "\u5f53\u65e5ddx", "\u5f53\u65e5ddy", "\u5f53\u65e5ddz", "60\u65e5ddx",
        "60\u65e5ddy", "10\u65e5\u98d8\u7ea2", "\u8fde\u7eed\u98d8\u7ea2", "\u6700\u65b0\u6da8\u5e45"
    };
    /**
     * Period code sent in market requests, indexed by periodIndex; e.g. the default periodIndex 1
     * sends 11.
     */
    private int[]    periodTypes   = {
        10, 11, 12, 13, 14, 15, 16, 1
    };
    /**
     * Category names, indexed like pageIds, sortFields and requestModes; selectedIndex picks the
     * entry in all four, and the name is also the header title.
     */
    private String[] categoryNames = {
        "\u6700\u65b0\u6d4f\u89c8", "\u6211\u7684\u81ea\u9009",
        "\u6caa\u6df1\uff21\u80a1", "\u4e0a\u8bc1\uff21\u80a1",
        "\u4e0a\u8bc1\uff22\u80a1", "\u6df1\u8bc1\uff21\u80a1",
        "\u6df1\u8bc1\uff22\u80a1", "\u4e2d\u5c0f\u677f\u5757",
        "\u521b\u4e1a\u677f\u5757"
    };
    /**
     * Page id of each category's ranking screen; enter looks up pageId here to find selectedIndex,
     * and an id not listed leaves selectedIndex at 0.
     */
    private int[]    pageIds       = {
        4609,4701,4702,4703,4704,4705,4706,4707,4610
    };
    // per-category sort field sent to server
    private int[]    sortFields    = {
        0, 0, 0, 11, 12, 21, 22, 1, 25
    };
    // per-category request mode: 1=market, 2=favorites, 3=recently viewed
    private int[]    requestModes  = {
        3, 2, 1, 1, 1, 1, 1, 1, 1
    };

    /**
     * Code of each table row, with the same indexes as the rows, including the single-space
     * entries of the marker rows; rebuilt by every handleResponse.
     */
    private String[] stockCodes    = null;
    private int    selectedIndex = 0;
    /**
     * Index into periodTypes and tabLabels; starts at 1.
     */
    private int    periodIndex   = 1;
    /**
     * Rows per page: a reply with exactly this many items gets a next-page row, and paging moves
     * offset by this amount.
     */
    private int    pageSize      = 20;
    /**
     * Index of the first ranked item requested in market mode; paging back clamps it at 0, so it
     * does not go negative.
     */
    private int    offset        = 0;

    public StockRankPage(int pageId) {
        super(pageId);
    }

    public final void enter() {
        toolbar = new ConfirmBar(1000, AppConfig.footerArea, "\u9009\u62e9", "\u8fd4\u56de");
        addAndFocus(toolbar);

        // task is the inherited loading indicator that requestData starts and handleResponse
        // stops.
        task = new LoadingIndicator();
        addComponent(task);

        fundFlowLabel = new ClockTitleBar(AppConfig.headerArea,
            "\u8d44\u91d1\u6d41\u5411");
        addComponent(fundFlowLabel);

        ticker = new Ticker2(AppConfig.tickerArea, AppConfig.listTickerTexts);

        switch(pageId) {
            case 4700:
                // Bit 7 of lastReceivedTime gates the picker. When it is clear, the page closes
                // itself and shows registration (empty userId) or a message screen instead.
                int level2 = (int)(AppConfig.lastReceivedTime >>> 7 & 1L);
                if(level2 == 0) {
                    if(AppConfig.userId.length() == 0) {
                        canvas.removeScene(this, true);
                        canvas.pushScene(new RegisterScreen());
                    } else {
                        canvas.removeScene(this, true);
                        canvas.pushScene(new MessageScreen(0x390,
                                        "\nLEVEL-2\u529f\u80fd\u4e3a\u6536\u8d39\u529f\u80fd\n\u62e8\u6253\u670d\u52a1\u70ed\u7ebf:021-00000000\n\u8be6\u7ec6\u4fe1\u606f\u54a8\u8be2"));
                    }
                } else {
                    // With the bit set, page 4700 shows only the category list and sends no
                    // request; picking an entry arrives in handleEvent as 1007, 4006 or 4007.
                    categoryList = new ListBox(4000, AppConfig.listBodyArea);
                    categoryList.setNumbered(true);
                    categoryList.setMode(1);
                    categoryList.addItems(categoryNames);
                    addAndFocus(categoryList);
                }
                break;
            default:
                // Map this page's id to its category; the index then selects the name, sort field
                // and request mode.
                for(int i = 0; i < pageIds.length; i++) {
                    if(pageIds[i] == pageId) {
                        selectedIndex = i;
                        break;
                    }
                }
                // Ranking pages show the ticker; the table is only added to the screen once a
                // response fills it.
                addComponent(ticker);
                addOverlay(ticker);
                fundFlowLabel.setLabel(categoryNames[selectedIndex]);
                toolbar.setLeftLabel("\u83dc\u5355");
                resultTable = new PagedTableView(2000);
                // ScrollMenu reports its choice to this screen as a 3000 event, which is handled
                // as a period change.
                list = new ScrollMenu(this, 2101, 3000);
                list.setItems(tabLabels, false);
                requestData();
        }
    }

    /**
     * Shows the loading indicator, then builds the field-2105 request from
     * requestModes[selectedIndex]. Modes 2 and 3 send flag 2 with a list of codes. Any other mode
     * sends flag 1 with the sort field, period code, a zero byte, offset and pageSize, so only
     * that branch depends on the paging window. The writer is closed only after the payload is
     * handed to both send calls.
     */
    private void requestData() {
        task.start();
        addOverlay(task);

        ByteWriter request = null;
        if(requestModes[selectedIndex] == 2) {
            request = new ByteWriter(2105);
            request.writeByte(0x02);
            request.writeStrings(AppConfig.watchlist);
        } else if(requestModes[selectedIndex] == 3) {
            request = new ByteWriter(2105);
            request.writeByte(0x02);
            // Recently viewed codes are written after their count as a short, from the last Vector
            // element to the first; e.g. [A, B, C] is sent as 3, C, B, A.
            Vector cached = AppConfig.recentCodes;
            int size = cached.size();
            request.writeShort(size);
            for(int idx = size - 1; idx >= 0; idx--) {
                request.writeString((String)cached.elementAt(idx));
            }
        } else {
            request = new ByteWriter(2105);
            request.writeByte(0x01);
            request.writeByte(sortFields[selectedIndex]);
            request.writeByte(periodTypes[periodIndex]);
            request.writeByte(0);
            request.writeShort(offset);
            request.writeShort(pageSize);
        }

        Payload req = new Payload(request, pageId);
        sendRequest(req);
        sendMessage(req);
        request.close();
    }

    public final void paintContent(Graphics graphics) {
        super.paintContent(graphics);
    }

    public final void exit() {
    }

    /**
     * Event types: 1006 and 2006 activate the selected table row; 1008, 2008 and 4008 close the
     * page; 1007 opens the chosen category on page 4700 and the menu elsewhere; 2007 opens the
     * menu; 3000 is a menu choice; 4006 and 4007 open a category; 2002 and 2003 are ignored.
     */
    public final void handleEvent(Message message) {
        if(message.getType() != 1006 && message.getType() != 2006) {
            if(message.getType() != 1008 && message.getType() != 2008 && message.getType() != 4008) { // back
                if(message.getType() == 1007) {
                    if(pageId == 4700) {
                        selectedIndex = categoryList.getSelectedIndex();
                        canvas.pushScene(new StockRankPage(pageIds[selectedIndex]));
                    } else {
                        canvas.pushScene(list);
                    }
                } else if(message.getType() == 2007) {
                    canvas.pushScene(list);
                } else if(message.getType() != 2002 && message.getType() != 2003) {
                    if(message.getType() == 3000) {
                        // Menu indexes 0 to 2 scroll the table to its first column, 3 to 6 scroll
                        // it by the index itself, and 7 leaves the column offset as it is. offset
                        // is not reset, so the new period is fetched for the current window.
                        periodIndex = list.getSelectedIndex();
                        if(periodIndex < 3) {
                            resultTable.setColumnOffset(0);
                        } else if(periodIndex >= 3 && periodIndex <= 6) {
                            resultTable.setColumnOffset(periodIndex);
                        }
                        requestData();
                    } else if(message.getType() == 4007 || message.getType() == 4006) { // select
                        selectedIndex = categoryList.getSelectedIndex();
                        canvas.pushScene(new StockRankPage(pageIds[selectedIndex]));
                    }
                }
            } else {
                canvas.removeScene(this, true);
            }
        } else {

            // Row 0 is the previous-page marker only when offset is above 0; e.g. offset 20 with
            // pageSize 20 goes back to 0, and the clamp keeps a smaller offset from going
            // negative.
            if(offset > 0 && resultTable.getSelectedIndex() == 0) {
                offset = offset - pageSize;
                offset = offset < 0 ? 0 : offset;
                requestData();
                // The old table is dropped and an empty one takes its place; handleResponse fills
                // whichever table resultTable holds when the reply is decoded.
                removeComponent(resultTable);
                resultTable = new PagedTableView(2000);
            } else if(resultTable.getSelectedRow()[0].endsWith("下二十条")) {
                offset = offset + pageSize;
                requestData();
                removeComponent(resultTable);
                resultTable = new PagedTableView(2000);
            } else {
                // Any other row is a stock: its code comes from stockCodes at the same index and
                // its name from column 0 before the quote screen opens.
                AppConfig.stockCode = stockCodes[resultTable.getSelectedIndex()];
                AppConfig.stockName = resultTable.getSelectedRow()[0];
                canvas.pushScene(new StockQuoteScreen((byte)0));
            }
        }
    }

    /**
     * Decodes field 2105 into rows. rowCount is itemCount, plus one for a next-page row when the
     * reply is a full page, plus one for a previous-page row when offset is above 0. E.g. offset
     * 20 with 20 items gives 22 rows: row 0 is the previous marker, rows 1 to 20 are the stocks
     * and row 21 is the next marker. The loading indicator is stopped even when decoding throws.
     */
    public final void handleResponse(ResponsePacket packet) {
        super.handleResponse(packet);
        try {
            byte[] body = null;
            if((body = packet.getField(2105)) != null) {
                DataReader reader = new DataReader(body);
                int          itemCount   = reader.readUnsignedShort();
                int          rowCount    = itemCount;
                String[][]   cellText    = null;
                int[][]      cellColors  = null;
                if(itemCount == pageSize) { ++rowCount; }
                if(offset > 0) { rowCount++; }
                cellText   = new String[rowCount][columnTitles.length];
                stockCodes = new String[rowCount];
                cellColors = new int[rowCount][columnTitles.length];
                // firstRow and lastRow bound the stock rows; with offset 0 and 20 items they are 0
                // and 19.
                int firstRow = 0;
                int lastRow = itemCount - 1;

                // Previous-page marker row: only column 0 gets a colour, white; the other cells
                // keep colour 0 and show a dash.
                if(offset > 0) {
                    stockCodes[0] = " ";
                    cellText[0][0] = "上二十条";
                    cellColors[0][0] = 0xffffff;
                    cellText[0][1] = "-";
                    cellText[0][2] = "-";
                    cellText[0][3] = "-";
                    cellText[0][4] = "-";
                    cellText[0][5] = "-";
                    cellText[0][6] = "-";
                    cellText[0][7] = "-";
                    cellText[0][8] = "-";
                    cellText[0][9] = "-";
cellText[0][10] = "-";
                    firstRow = 1;
                    lastRow = itemCount;
                }

                // A full page is taken to mean more items may follow, so a next-page row is
                // appended at the end.
                if(itemCount == pageSize) {
                    stockCodes[rowCount - 1] = " ";
                    cellText[rowCount - 1][0] = "下二十条";
                    cellColors[rowCount - 1][0] = 0xffffff;
                    cellText[rowCount - 1][1] = "-";
                    cellText[rowCount - 1][2] = "-";
                    cellText[rowCount - 1][3] = "-";
                    cellText[rowCount - 1][4] = "-";
                    cellText[rowCount - 1][5] = "-";
                    cellText[rowCount - 1][6] = "-";
                    cellText[rowCount - 1][7] = "-";
                    cellText[rowCount - 1][8] = "-";
                    cellText[rowCount - 1][9] = "-";
cellText[rowCount - 1][10] = "-";
                }
                // i runs from lastRow down to firstRow, while Math.abs(i - lastRow) + firstRow
                // runs from firstRow up to lastRow, so records land in the rows in the order they
                // are read; e.g. with lastRow 20 and firstRow 1, i 20 fills row 1 and i 1 fills
                // row 20.
                for(int i = lastRow; i >= firstRow; i--) {
                    stockCodes                                   [Math.abs(i - lastRow) + firstRow] = reader.readUtf8();
                    cellText                                     [Math.abs(i - lastRow) + firstRow][0] = reader.readUtf8();
                    cellColors                                   [Math.abs(i - lastRow) + firstRow][0] = 0xFFFF00;

                    // After code and name, each record holds a decimals byte, one skipped byte,
                    // the latest and previous close ints, four skipped ints, ddx and ddy shorts,
                    // then ddz and the 60-day ddx and ddy ints, two bytes and a suspended byte,
                    // plus an unsigned short when pageId is 4708. The reads must keep this order.
                    int decimals = reader.readByte();
                    reader.readByte();

                    int latest = reader.readInt();
                    int close = reader.readInt();

                    reader.readInt();
                    reader.readInt();
                    reader.readInt();
                    reader.readInt();

                    // Columns 1 to 5 are formatted with 3 decimals and columns 6 and 7 with none;
                    // all seven are grey.
                    int ddx    = reader.readSignedShort();
                    cellText                                   [Math.abs(i - lastRow) + firstRow][1] = PixelText.formatOrDash(ddx, 3);
                    int ddy    = reader.readSignedShort();
                    cellText                                   [Math.abs(i - lastRow) + firstRow][2] = PixelText.formatOrDash(ddy, 3);
                    int ddz    = reader.readSignedInt();
                    cellText                                   [Math.abs(i - lastRow) + firstRow][3] = PixelText.formatOrDash(ddz, 3);
                    int ddx60 = reader.readSignedInt();
                    cellText                                   [Math.abs(i - lastRow) + firstRow][4] = PixelText.formatOrDash(ddx60, 3);
                    int ddy60 = reader.readSignedInt();
                    cellText                                   [Math.abs(i - lastRow) + firstRow][5] = PixelText.formatOrDash(ddy60, 3);
                    int redDays10 = reader.readByte();
                    cellText                                  [Math.abs(i - lastRow) + firstRow][6] = PixelText.formatOrDash(redDays10, 0);
                    int redStreak = reader.readByte();
                    cellText                                   [Math.abs(i - lastRow) + firstRow][7] = PixelText.formatOrDash(redStreak, 0);
                    for(int k = 1; k < 8; k++) {
                        cellColors[Math.abs(i - lastRow) + firstRow][k] = 0xC0C0C0;
                    }
                    // Latest price uses the record's own decimals; its colour comes from comparing
                    // it with the previous close, and column 9 reuses that colour.
                    cellText                                    [Math.abs(i - lastRow) + firstRow][8] = PixelText.formatOrDash(latest, decimals);
                    cellColors                                 [Math.abs(i - lastRow) + firstRow][8] = PixelText.diffColor(latest, close);

                    cellText                                   [Math.abs(i - lastRow) + firstRow][9] = PixelText.formatPercent(latest, close);
                    cellColors                                 [Math.abs(i - lastRow) + firstRow][9] = cellColors[Math.abs(i - lastRow) + firstRow][8];

                    // A suspended stock's name turns white instead of yellow.
                    int suspended = reader.readByte();
                    if(suspended == 1) {
                        cellColors[Math.abs(i - lastRow) + firstRow][0] = 0xffffff;
                    }

                    cellText[Math.abs(i - lastRow) + firstRow][10] = stockCodes[Math.abs(i - lastRow) + firstRow];
                    cellColors[Math.abs(i - lastRow) + firstRow][10] = 0xffff00;


                    if(pageId == 4708) {
                        reader.readUnsignedShort();
                    }

                }

                // A trailing unsigned short after the records is read and not used.
                reader.readUnsignedShort();
                resultTable.setColumnTitles(columnTitles, false);
                resultTable.setRows(cellText, cellColors);
                addAndFocus(this.resultTable);
                // The header shows the 1-based range, e.g. offset 20 and 20 items give [21-40]; an
                // empty first page shows [1-0].
                fundFlowLabel.setLabel(categoryNames[selectedIndex] + "[" + (offset + 1) + "-" + (offset + itemCount) + "]");
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        this.task.stop();
        removeOverlay(task);
    }

    public final void handleKeys(boolean[] arr) {
        super.handleKeys(arr);
    }
}
