/*
 * Shows one of five market pages chosen by pageId: an index list, an index-contribution list, a
 * recently viewed list, or one of two quote-grid pages for the current stock. enter builds the
 * shared footer, ticker, loading indicator and title bar, then encodes a request with ByteWriter,
 * wraps it in a Payload and hands it to sendRequest and sendMessage. handleResponse decodes
 * whichever numbered fields the reply carries into the PagedTableView or the MarketGridView and
 * then stops the loading indicator. List rows map to stock codes through stockCodes, and
 * handleEvent uses that mapping to open a StockQuoteScreen for the chosen stock.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class StockMarketPage extends BaseScreen {
    private ClockTitleBar titleBar;
    private ConfirmBar buttonBar;
    private Ticker2 infoBar;
    private PagedTableView stockTable;
    private MarketGridView quoteGrid;
    /**
     * Stock codes parallel to the table rows, so row i of the list has code stockCodes[i]; each
     * 2100 or 2102 field refills it.
     */
    private String[] stockCodes = null;
    /**
     * Decoded share count from field 2200, kept because the 2203 block multiplies it by the last
     * price.
     */
    private long totalShares = 0L;
    /**
     * Raw prices from field 2200, formatted later into grid cells 14 and 15 with the same
     * precision.
     */
    private int limitUpPrice = 0;
    private int limitDownPrice = 0;

    public StockMarketPage(int id) {
        super(id);
    }

    public final void enter() {
        // Base id 1000 makes the bar's messages arrive in handleEvent as 1002 to 1008; of these,
        // 1006, 1007 and 1008 are acted on there.
        this.buttonBar = new ConfirmBar(1000, AppConfig.footerArea, "确定", "返回");
        this.addAndFocus(this.buttonBar);
        this.infoBar = new Ticker2(AppConfig.tickerArea, AppConfig.listTickerTexts);
        this.addComponent(this.infoBar);
        this.addOverlay(this.infoBar);
        this.task = new LoadingIndicator();
        this.addComponent(this.task);
        // Created here, but added to the screen only when a 2100 or 2102 field arrives in
        // handleResponse.
        this.stockTable = new PagedTableView(1000);
        this.titleBar = new ClockTitleBar(AppConfig.headerArea, "");
        this.addComponent(this.titleBar);
        ByteWriter writer;
        Payload dataContainer;

        switch (this.pageId) {
            case 1200:
                this.titleBar.setLabel("市场指数");
                // Pages 1200 and 1110 both send request 2100 and differ in the first byte; the
                // reply to either one is decoded by the 2100 block of handleResponse.
                writer = new ByteWriter(2100);
                writer.writeByte(1);
                writer.writeByte(101);
                writer.writeByte(0);
                writer.writeByte(0);
                writer.writeShort(0);
                writer.writeShort(0);
                dataContainer = new Payload(writer, this.pageId);
                this.sendRequest(dataContainer);
                this.sendMessage(dataContainer);
                // The writer is closed only after the payload has been handed on.
                writer.close();
                this.task.start();
                this.addOverlay(this.task);
                break;
            case 2020:
                this.titleBar.setLabel("指数贡献");
                writer = new ByteWriter(2102);
                // market prefix: first two characters of the current code
                byte[] codeBytes = AppConfig.stockCode.substring(0, 2).getBytes();
                // stockCode needs at least two characters or substring throws. Only the first
                // two bytes of its default-encoded form are sent.
                writer.writeByte(codeBytes[0]);
                writer.writeByte(codeBytes[1]);
                writer.writeByte(1);
                writer.writeShort(0);
                writer.writeShort(20);

                dataContainer = new Payload(writer, this.pageId);
                this.sendRequest(dataContainer);
                this.sendMessage(dataContainer);
                writer.close();
                this.task.start();
                this.addOverlay(this.task);
                break;
            case 1110:
                this.titleBar.setLabel("最新浏览");
                writer = new ByteWriter(2100);
                writer.writeByte(2);
                // Carries the codes kept in recentCodes; for this page handleResponse stores the
                // reply's rows in reverse order.
                writer.writeStrings(AppConfig.recentCodes);
                dataContainer = new Payload(writer, this.pageId);
                this.sendRequest(dataContainer);
                this.sendMessage(dataContainer);
                writer.close();
                this.task.start();
                this.addOverlay(this.task);
                break;
            case 2030:
                this.titleBar.setLabel("盘口信息");
                this.quoteGrid = new MarketGridView(AppConfig.tableArea, 1000);
                // The grid must exist before any response arrives, because handleResponse uses
                // quoteGrid for pages 2030 and 2040.
                this.requestData();
                this.task.start();
                this.addOverlay(this.task);
                break;
            case 2040:
                this.titleBar.setLabel("大盘报价");
                this.quoteGrid = new MarketGridView(AppConfig.tableArea, 1000);
                this.requestData();
                this.task.start();
                this.addOverlay(this.task);
                break;
        }
    }

    /**
     * Sends four writers in one payload, all keyed by the current code in stockCode: 2200,
     * 2206, 2203 and 2201 (which also carries intradayPosition). handleResponse reads fields with these
     * same numbers.
     */
    private void requestData() {
        this.task.start();
        this.addOverlay(this.task);
        ByteWriter[] writers = new ByteWriter[4];
        writers[0] = new ByteWriter(2200);
        writers[0].writeString(AppConfig.stockCode);
        writers[1] = new ByteWriter(2206);
        writers[1].writeString(AppConfig.stockCode);
        writers[2] = new ByteWriter(2203);
        writers[2].writeString(AppConfig.stockCode);
        writers[3] = new ByteWriter(2201);
        writers[3].writeString(AppConfig.stockCode);
        writers[3].writeInt(AppConfig.intradayPosition);
        Payload dataContainer = new Payload(writers, this.pageId);
        this.sendRequest(dataContainer);
        this.sendMessage(dataContainer);
    }

    public final void paintContent(Graphics g) {
        super.paintContent(g);
    }

    public final void handleEvent(Message e) {
        // 1006 and 1007 are baseId 1000 plus 6 and 7, which the ConfirmBar sends for keys 4 and 5
        // and its left button; 1008 comes from key 6 or the right button.
        if (e.getType() == 1007 || e.getType() == 1006) {
            switch (this.pageId) {
                case 1110:
                case 1200:
                    // Relies on stockCodes having been filled by a 2100 reply in the same row
                    // order as the table; the chosen code and the name in column 0 become the
                    // global current stock before the quote screen opens.
                    AppConfig.stockCode = this.stockCodes[this.stockTable.getSelectedIndex()];
                    AppConfig.stockName = this.stockTable.getSelectedRow()[0];
                    canvas.pushScene(new StockQuoteScreen((byte) 0));
                    break;
                default:
                    // On the contribution and grid pages, confirming closes the page, just as back
                    // does.
                    canvas.removeScene(this, true);
            }
        } else if (e.getType() == 1008) {
            canvas.removeScene(this, true);
        }

    }

    public final void handleResponse(ResponsePacket packet) {
        super.handleResponse(packet);
        // Each field is checked separately, so a reply may carry any mix of them and each field
        // that is present is decoded in turn.
        byte[] data = packet.getField(2100);
        int count;
        if (data != null) {
            DataReader reader = new DataReader(data);
            String[] headers = new String[]{"股票名称", "最新", "涨幅", "涨跌", "昨收", "成交量", "成交额", "最高", "最低", "代码"};
            // The first unsigned short is the row count, and each row has ten columns.
            String[][] rows = new String[(count = reader.readUnsignedShort())][headers.length];
            this.stockCodes = new String[count];
            int[][] colors = new int[count][headers.length];
            int offset = 0;
            if (this.pageId == 1110) {
                // For page 1110, entry i is stored at row |i - (count - 1)|, which reverses the
                // order: with 3 rows, entries 0, 1, 2 land in rows 2, 1, 0. Other pages use offset
                // 0 and keep the order.
                offset = count - 1;
            }

            for (int index = 0; index < count; ++index) {
                this.stockCodes[Math.abs(index - offset)] = reader.readUtf8();
                rows[Math.abs(index - offset)][0] = reader.readUtf8();
                colors[Math.abs(index - offset)][0] = 16776960;
                // This first byte is passed where the grid code passes precision, for the price,
                // change, previous close, high and low columns.
                int token = reader.readByte();
                int value = reader.readInt();
                // value is the latest price and base the previous close; diffColor of the two
                // colours the price, change and percent columns alike.
                int base = reader.readInt();
                rows[Math.abs(index - offset)][1] = PixelText.formatOrDash(value, token);
                colors[Math.abs(index - offset)][1] = PixelText.diffColor(value, base);
                rows[Math.abs(index - offset)][2] = PixelText.formatPercent(value, base);
                colors[Math.abs(index - offset)][2] = colors[Math.abs(index - offset)][1];
                rows[Math.abs(index - offset)][3] = PixelText.formatDifference(value, base, token);
                colors[Math.abs(index - offset)][3] = colors[Math.abs(index - offset)][1];
                rows[Math.abs(index - offset)][4] = PixelText.formatOrDash(base, token);
                colors[Math.abs(index - offset)][4] = 16777215;
                rows[Math.abs(index - offset)][5] = Utils.formatAmount(PixelText.decodeBits(reader.readInt()));
                colors[Math.abs(index - offset)][5] = 16776960;
                // The decoded amount is multiplied by 10000 in long arithmetic before
                // formatAmount, unlike the volume column.
                rows[Math.abs(index - offset)][6] = Utils.formatAmount( PixelText.decodeBits(reader.readInt()) * 10000L);
                colors[Math.abs(index - offset)][6] = 65535;
                // value is reused for the high price and then the low price, each coloured against
                // base.
                value = reader.readInt();
                rows[Math.abs(index - offset)][7] = PixelText.formatOrDash(value, token);
                colors[Math.abs(index - offset)][7] = PixelText.diffColor(value, base);
                value = reader.readInt();
                rows[Math.abs(index - offset)][8] = PixelText.formatOrDash(value, token);
                colors[Math.abs(index - offset)][8] = PixelText.diffColor(value, base);
                // A second byte follows the row; a value of 1 changes the name colour from the one
                // set above.
                token = reader.readByte();
                if (token == 1) {
                    colors[Math.abs(index - offset)][0] = 16777215;
                }

                rows[Math.abs(index - offset)][9] = this.stockCodes[Math.abs(index - offset)];
                colors[Math.abs(index - offset)][9] = 16776960;
            }

            // Titles, rows and colours are set before addAndFocus puts the table on screen.
            this.stockTable.setColumnTitles(headers, false);
            this.stockTable.setRows(rows, colors);
            this.addAndFocus(this.stockTable);
        }

        if ((data = packet.getField(2102)) != null) {
            String[] headers = new String[]{"代码", "名称", "贡献点数"};
            String[][] rows = null;
            int[][] colors = null;
            DataReader reader;
            // Three columns: code, name and a contribution value that is always formatted with 2
            // as the precision argument.
            rows = new String[(count = (reader = new DataReader(data)).readUnsignedShort())][3];
            colors = new int[rows.length][3];
            this.stockCodes = new String[count];

            for (int index = 0; index < count; ++index) {
                rows[index][0] = reader.readUtf8();
                // The code is also kept in stockCodes, though handleEvent closes this page instead
                // of reading it.
                this.stockCodes[index] = rows[index][0];
                rows[index][1] = reader.readUtf8();
                rows[index][2] = PixelText.formatOrDash(reader.readInt(), 2);
                colors[index][0] = 16776960;
                colors[index][1] = 16776960;
                colors[index][2] = 16777215;
            }

            this.stockTable.setColumnTitles(headers, false);
            this.stockTable.setRows(rows, colors);
            this.addAndFocus(this.stockTable);
        }

        // Grid pages keep two layouts: valueA with 20 cells and valueB with 14. Cells start as ""
        // so absent fields show blank. precision stays 2 and viewMode stays 0 unless field 2200
        // is present.
        if (this.pageId == 2030 || this.pageId == 2040) {
            String[] valueA;
            int[] colorA = new int[(valueA = new String[20]).length];
            String[] valueB;
            int[] colorB = new int[(valueB = new String[14]).length];
            int precision = 2;
            int viewMode = 0;

            int index;
            for (index = 0; index < valueA.length; ++index) {
                valueA[index] = "";
            }

            for (index = 0; index < valueB.length; ++index) {
                valueB[index] = "";
            }

            // This overwrites the global stockCode and stockName. limitUpPrice and
            // limitDownPrice are kept in fields, and the 2203 block below reads them along with
            // precision and totalShares, so 2200 must be parsed first.
            if ((data = packet.getField(2200)) != null) {
                DataReader reader = new DataReader(data);
                AppConfig.stockCode = reader.readUtf8();
                AppConfig.stockName = reader.readUtf8();
                viewMode = reader.readByte();
                precision = reader.readByte();
                // A string between precision and the share count is read and skipped.
                reader.readUtf8();
                // Shares, like volumes and amounts, arrive as an int that decodeBits expands to a
                // long.
                this.totalShares = PixelText.decodeBits(reader.readInt());
                this.limitUpPrice = reader.readInt();
                this.limitDownPrice = reader.readInt();
            }

            if ((data = packet.getField(2203)) != null) {
                DataReader reader = new DataReader(data);
                int lastTradePrice = reader.readInt();
                long totalVolume = PixelText.decodeBits(reader.readInt());
                long amount = PixelText.decodeBits(reader.readInt());
                // Cell 12 of the 20-cell layout shows the amount with a 万 suffix, while the
                // 14-cell layout formats it scaled by 10000.
                valueA[12] = (new StringBuffer(PixelText.formatLongOrDash(amount))).append("万").toString();
                colorA[12] = 5439487;
                valueB[12] = Utils.formatAmount( amount * 10000L);
                colorB[12] = colorA[12];
                int highPrice = reader.readInt();
                int lowPrice = reader.readInt();
                int openPrice = reader.readInt();
                int previousClosePrice = reader.readInt();
                int rawFloatShares = reader.readInt();
                long floatShares = PixelText.decodeBits(rawFloatShares);
                // Unused ints are read only to move the reader on to the following fields, so this
                // order must match the reply layout.
                reader.readInt();
                int volumeRatio = reader.readInt();
                reader.readInt();
                reader.readInt();
                reader.readInt();
                reader.readInt();
                int innerVolume = reader.readInt();
                int currentVolume = reader.readInt();
                valueA[0] = PixelText.formatOrDash(lastTradePrice, precision);
                // Each price cell is coloured by diffColor against the previous close from this
                // same field.
                colorA[0] = PixelText.diffColor(lastTradePrice, previousClosePrice);
                valueB[0] = valueA[0];
                colorB[0] = colorA[0];
                valueA[2] = PixelText.formatDifference(lastTradePrice, previousClosePrice, precision);
                colorA[2] = PixelText.diffColor(lastTradePrice, previousClosePrice);
                valueB[2] = valueA[2];
                colorB[2] = colorA[2];
                valueA[3] = PixelText.formatOrDash(previousClosePrice, precision);
                colorA[3] = 5439487;
                valueB[1] = valueA[3];
                colorB[1] = colorA[3];
                valueA[4] = PixelText.formatPercent(lastTradePrice, previousClosePrice);
                colorA[4] = PixelText.diffColor(lastTradePrice, previousClosePrice);
                valueB[4] = valueA[4];
                colorB[4] = colorA[4];
                valueA[5] = PixelText.formatOrDash(openPrice, precision);
                colorA[5] = PixelText.diffColor(openPrice, previousClosePrice);
                valueB[3] = valueA[5];
                colorB[3] = colorA[5];
                valueA[8] = PixelText.formatLongOrDash(totalVolume);
                colorA[8] = 5439487;
                valueB[10] = Utils.formatAmount( totalVolume);
                colorB[10] = colorA[8];
                valueA[10] = PixelText.formatIntOrDash(currentVolume);
                colorA[10] = 5439487;
                valueA[7] = PixelText.formatPercent((int) totalVolume + rawFloatShares, rawFloatShares);
                // A leading plus sign from formatPercent is removed for this cell only.
                if (valueA[7].startsWith("+")) {
                    valueA[7] = valueA[7].substring(1);
                }

                colorA[7] = 5439487;
                // Integer division drops the last two digits first: 12345 becomes 123 before it is
                // formatted with precision 2.
                valueA[13] = PixelText.formatOrDash(volumeRatio / 100, 2);
                colorA[13] = 5439487;
                valueB[8] = valueA[13];
                colorB[8] = colorA[13];
                valueA[9] = PixelText.formatOrDash(highPrice, precision);
                colorA[9] = PixelText.diffColor(highPrice, previousClosePrice);
                // The 14-cell layout reuses the 20-cell strings at other positions: the high goes
                // to cell 5 and the low to cell 7.
                valueB[5] = valueA[9];
                colorB[5] = colorA[9];
                valueA[11] = PixelText.formatOrDash(lowPrice, precision);
                colorA[11] = PixelText.diffColor(lowPrice, previousClosePrice);
                valueB[7] = valueA[11];
                colorB[7] = colorA[11];
                valueA[6] = PixelText.formatPercent(highPrice, lowPrice);
                colorA[6] = 5439487;
                valueB[6] = valueA[6];
                colorB[6] = colorA[6];
                // The limit prices come from the fields set by a 2200 reply, this one or an
                // earlier one, and are 0 if none has arrived.
                valueA[14] = PixelText.formatOrDash(this.limitUpPrice, precision);
                colorA[14] = 16711680;
                valueA[15] = PixelText.formatOrDash(this.limitDownPrice, precision);
                colorA[15] = 65280;
                valueA[16] = PixelText.formatIntOrDash(innerVolume);
                colorA[16] = 65280;
                // The outer-volume cell is total volume minus inner volume, narrowed to int.
                valueA[17] = PixelText.formatIntOrDash((int) (totalVolume - innerVolume));
                colorA[17] = 16711680;
                // totalVolume is reused as a long holding the last price, so both products below
                // are computed in long arithmetic rather than int.
                totalVolume = lastTradePrice;
                valueA[18] = Utils.formatWanYi(String.valueOf(totalVolume * this.totalShares));
                colorA[18] = 5439487;
                valueA[19] = Utils.formatWanYi(String.valueOf(totalVolume * floatShares));
                colorA[19] = 5439487;
            }
            
            // This field is parsed after 2203, so its values replace cells 18 and 19 when both
            // fields arrive, and those cells take the price colour from cell 0.
            if ((data = packet.getField(2206)) != null) {
                DataReader reader = new DataReader(data);
                // Three unsigned counts fill the odd cells 9, 11 and 13 of the 14-cell layout.
                valueB[9] = (new StringBuffer()).append(reader.readUnsignedShort()).toString();
                valueB[11] = (new StringBuffer()).append(reader.readUnsignedShort()).toString();
                valueB[13] = (new StringBuffer()).append(reader.readUnsignedShort()).toString();
                colorB[9] = 16711680;
                colorB[11] = 5439487;
                colorB[13] = 65280;
                reader.readInt();
                reader.readInt();
                valueA[19] = PixelText.formatIntOrDash(reader.readInt());
                colorA[19] = colorA[0];
                valueA[18] = PixelText.formatIntOrDash(reader.readInt());
                colorA[18] = colorA[0];
            }

            // Each tick holds four ints. The third int is stored in column 3 and the fourth in
            // column 2. valueA[1] takes column 2 of the last tick, and stays empty with zero
            // ticks.
            if ((data = packet.getField(2201)) != null) {
                DataReader reader = new DataReader(data);
                // This previous close comes from field 2201 and is used only to colour cell 1.
                int previousClosePrice = reader.readInt();
                reader.readInt();
                reader.readInt();
                reader.readByte();
                reader.readByte();
                reader.readInt();
                int tickCount;
                int[][] ticks = new int[(tickCount = reader.readUnsignedShort())][4];

                for (index = 0; index < ticks.length; ++index) {
                    ticks[index][0] = reader.readInt();
                    ticks[index][1] = reader.readInt();
                    ticks[index][3] = reader.readInt();
                    ticks[index][2] = reader.readInt();
                }

                if (tickCount > 0) {
                    valueA[1] = PixelText.formatOrDash(ticks[tickCount - 1][2], precision);
                    colorA[1] = PixelText.diffColor(ticks[tickCount - 1][2], previousClosePrice);
                }
            }

            // View mode 0 shows the 14-cell valueB layout, and any other value shows the 20-cell
            // valueA layout.
            this.quoteGrid.setMode(viewMode);
            if (viewMode == 0) {
                this.quoteGrid.setValues(valueB, colorB);
            } else {
                this.quoteGrid.setValues(valueA, colorA);
            }

            // addAndFocus runs on every grid reply, after the mode and values have been set.
            this.addAndFocus(this.quoteGrid);
        }

        // Runs for every reply, whatever fields it held, so the loading overlay is removed even
        // when nothing was decoded.
        this.task.stop();
        this.removeOverlay(this.task);
    }

    public final void handleKeys(boolean[] keys) {
        super.handleKeys(keys);
    }

    public final void exit() {
    }
}
