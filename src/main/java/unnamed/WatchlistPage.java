/*
 * Shows the user's watchlist as a quote table and lets the user reorder, delete and open its
 * stocks. enter sends a field-2100 request with the saved codes. handleResponse decodes the reply
 * into ten-column rows, fills the stockCodes and stockNames arrays and rebuilds
 * AppConfig.watchlist. Menu actions from the ScrollMenu edit the list, the arrays and the table at
 * the same index, save the list through Utils.saveList, then call requestData to fetch fresh
 * quotes. Row activation and menu entry 4 both copy the selected code and name into AppConfig and
 * push the quote screen.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Favourites screen. AppConfig.watchlist, stockNames, stockCodes and the table rows must
 * match row for row, and every edit below changes all of them at the same index.
 */
public final class WatchlistPage extends BaseScreen {

    private ScrollMenu         list;
    private ClockTitleBar titleLabel;
    private ConfirmBar toolbar;
    private Ticker2        ticker;
    private PagedTableView      resultTable;

    /**
     * Codes and names of the table rows, with the same indexes; null until the first reply
     * arrives.
     */
    private String[] stockCodes = null;
    private String[] stockNames = null;
    /**
     * Menu entries, handled by index in the 3000 case of handleEvent.
     */
    private String[] menuItems = {"上移一位", "下移一位", "删除自选", "批量处理", "分时走势"};

    public WatchlistPage() {
        super(0x44c);
    }

    public final void enter() {
        toolbar = new ConfirmBar(1000, AppConfig.footerArea, "\u83dc\u5355", "\u8fd4\u56de");
        addAndFocus(toolbar);

        // task is the inherited loading indicator; enter shows it and handleResponse hides it.
        task = new LoadingIndicator();
        addComponent(task);
        ticker = new Ticker2(AppConfig.tickerArea, AppConfig.listTickerTexts);
        addComponent(ticker);
        addOverlay(ticker);
        titleLabel = new ClockTitleBar(AppConfig.headerArea,
            "\u6211\u7684\u81ea\u9009");
        addComponent(titleLabel);

        // Only the watchlist id 0x44c, which the constructor sets, builds the table and sends the
        // first request.
        switch(pageId) {
            case 0x44c:
                this.resultTable = new PagedTableView(2000);
                list = new ScrollMenu(this, 2101, 3000);
                list.setItems(menuItems, true);
                task.stop();
                task.start();
                addOverlay(task);
                ByteWriter data = new ByteWriter(2100);
                data.writeByte(0x02);
                data.writeStrings(AppConfig.watchlist);
                // The first request goes through both sendRequest and sendMessage, while
                // requestData later uses sendMessage only.
                Payload request = new Payload(data, pageId);
                sendRequest(request);
                sendMessage(request);
                data.close();
                break;
        }
    }

    /**
     * Refreshes quotes after an edit by sending the current watchlist through sendMessage, with no
     * loading indicator. When the last code has been deleted, it uncaches this screen by pageId
     * and sends nothing.
     */
    private void requestData() {
        if(AppConfig.watchlist.size() == 0) {
            getScreenController().uncacheScreenById(pageId);
            return;
        }

        ByteWriter data = new ByteWriter(2100);
        data.writeByte(0x02);
        data.writeStrings(AppConfig.watchlist);
        Payload request = new Payload(data, pageId);
        sendMessage(request);
        data.close();
    }

    public final void paintContent(Graphics g) {
        super.paintContent(g);
    }

    public final void exit() {
    }

    /**
     * Event types: 1006 and 2006 open the selected row's quote, 1008 and 2008 close the page, 1007
     * and 2007 open the menu, and 3000 runs the menu entry chosen in list.
     */
    public final void handleEvent(Message event) {
        if(event.getType() != 1006 && event.getType() != 2006) {
            if(event.getType() != 1008 && event.getType() != 2008 ) { // back
                if(event.getType() == 1007 || event.getType() == 2007) {
                    canvas.pushScene(list);
                } else if(event.getType() == 3000) {
                    switch(list.getSelectedIndex()) {
                        case 0: // move up
                            if(resultTable.getSelectedIndex() != 0 ) {
                                // Move up swaps the selected entry s with s-1 by taking the
                                // element above out and reinserting it at s; e.g. [A, B, C] with s
                                // 1 becomes [B, A, C]. The arrays are then swapped the same way,
                                // and moveRowUp updates the table.
                                String code = (String)AppConfig.watchlist.elementAt(resultTable.getSelectedIndex() - 1);
                                AppConfig.watchlist.removeElementAt(resultTable.getSelectedIndex() - 1);
                                AppConfig.watchlist.insertElementAt(code, resultTable.getSelectedIndex());
                                Utils.saveList();
                                String swap = stockCodes[resultTable.getSelectedIndex()];
                                stockCodes[resultTable.getSelectedIndex()] = stockCodes[resultTable.getSelectedIndex() - 1];
                                stockCodes[resultTable.getSelectedIndex() - 1] = swap;
                                swap = stockNames[resultTable.getSelectedIndex()];
                                stockNames[resultTable.getSelectedIndex()] = stockNames[resultTable.getSelectedIndex() - 1];
                                stockNames[resultTable.getSelectedIndex() - 1] = swap;
                                resultTable.moveRowUp(resultTable.getSelectedIndex());
                                requestData();
                            }
                            break;
                        case 1: // move down
                            // Guard for the last row, which has nothing below it, and for an empty
                            // list.
                            if(resultTable.getSelectedIndex() < AppConfig.watchlist.size() - 1) {
                                // Same swap one place lower: e.g. [A, B, C] with s 0 takes B out,
                                // leaving [A, C], and reinserts it at 0, giving [B, A, C].
                                String code = (String)AppConfig.watchlist.elementAt(resultTable.getSelectedIndex() + 1);
                                AppConfig.watchlist.removeElementAt(resultTable.getSelectedIndex() + 1);
                                AppConfig.watchlist.insertElementAt(code, resultTable.getSelectedIndex());
                                Utils.saveList();
                                String swap = stockCodes[resultTable.getSelectedIndex()];
                                stockCodes[resultTable.getSelectedIndex()] = stockCodes[resultTable.getSelectedIndex() + 1];
                                stockCodes[resultTable.getSelectedIndex() + 1] = swap;
                                swap = stockNames[resultTable.getSelectedIndex()];
                                stockNames[resultTable.getSelectedIndex()] = stockNames[resultTable.getSelectedIndex() + 1];
                                stockNames[resultTable.getSelectedIndex() + 1] = swap;
                                resultTable.moveRowDown(resultTable.getSelectedIndex());
                                requestData();
                            }
                            break;
                        case 2: // remove favor
                            if(AppConfig.watchlist.size() > 0 ) {
                                // The selected entries are nulled, then both arrays are rebuilt
                                // from the non-null entries in their order; e.g. names [A, B, C]
                                // with row 1 selected become [A, C].
                                stockCodes[resultTable.getSelectedIndex()] = null;
                                stockNames[resultTable.getSelectedIndex()] = null;
                                Vector keptCodes = new Vector();
                                Vector keptNames = new Vector();
                                for(int i = 0; i < stockNames.length; i++ ) {
                                    if(stockNames[i] != null) {
                                        keptCodes.addElement(stockCodes[i]);
                                        keptNames.addElement(stockNames[i]);
                                    }
                                }
                                stockCodes = new String[keptCodes.size()];
                                stockNames = new String[keptNames.size()];
                                keptCodes.copyInto(stockCodes);
                                keptNames.copyInto(stockNames);
                                // Column 9 holds the stockCodes string, which is what
                                // watchlist stores. removeElement drops the first equal
                                // entry.
                                String code = resultTable.getSelectedRow()[9];
                                AppConfig.watchlist.removeElement(code);
                                Utils.saveList();
                                resultTable.deleteRow(resultTable.getSelectedIndex());
                                // After the last code is removed, requestData uncaches this screen
                                // instead of sending.
                                requestData();
                            }
                            break;
                        case 3:
                            // Hands the current arrays to the batch screen.
                            canvas.pushScene(new StockSelectScreen(stockCodes, stockNames));
                            break;
                        case 4:
                            // Guards against an empty table before the arrays or rows are read.
                            if(stockCodes == null || stockCodes.length == 0) {
                                break;
                            }
                            AppConfig.stockCode = stockCodes[resultTable.getSelectedIndex()];
                            AppConfig.stockName = resultTable.getSelectedRow()[0];
                            canvas.pushScene(new StockQuoteScreen((byte)0));
                            break;
                    }
                }
            } else {
                canvas.removeScene(this, true);
            }
        } else {
            if(stockCodes == null || stockCodes.length == 0) {
                return;
            }
            AppConfig.stockCode = stockCodes[resultTable.getSelectedIndex()];
            AppConfig.stockName = resultTable.getSelectedRow()[0];
            canvas.pushScene(new StockQuoteScreen((byte)0));
        }
    }

    /**
     * Hides the indicator first. When field 2100 is present, it builds one ten-cell row per
     * record, sets the column titles and rows, and focuses the table. The name is yellow, or white
     * when suspended. Latest, change percent and change share one colour from comparing latest
     * with the previous close, and high and low are also coloured against the previous close.
     */
    public final void handleResponse(ResponsePacket packet) {
        super.handleResponse(packet);
        task.stop();
        removeOverlay(task);
        byte[] data = null;
        if((data = packet.getField(2100)) != null) {
            DataReader r = new DataReader(data);
            String[] columnsLabel = new String[] {"股票名称", "最新", "涨幅", "涨跌", "昨收", "成交量", "成交额", "最高", "最低", "代码"};
            String[][] rowData = null;
            int[][] rowColor = null;
            int count = 0;
            count = r.readUnsignedShort();
            rowData = new String[count][columnsLabel.length];
            stockCodes = new String[count];
            stockNames = new String[count];
            rowColor = new int[count][columnsLabel.length];
            // watchlist is rebuilt in the server's order through Utils.addUnique, then
            // saved. Later moves and deletes therefore index into the same order as the table.
            AppConfig.watchlist = new Vector(count);
            for(int i = 0; i < count; i++) {
                stockCodes[i] = r.readUtf8();
                rowData[i][0] = r.readUtf8();
                rowColor[i][0] = 0xffff00;
                stockNames[i] = rowData[i][0];
                Utils.addUnique(stockCodes[i]);

                // Record layout: the code kept in stockCodes, the name, a decimals byte, then
                // latest, previous close, volume, amount, high and low ints, then a suspended
                // byte.
                int decimal = r.readByte();
                int latestPrice = r.readInt();      // latest price
                int prevClose = r.readInt();
                rowData[i][1] = PixelText.formatOrDash(latestPrice, decimal);
                rowColor[i][1] = PixelText.diffColor(latestPrice, prevClose);
                rowData[i][2] = PixelText.formatPercent(latestPrice, prevClose);
                rowColor[i][2] = rowColor[i][1];
                rowData[i][3] = PixelText.formatDifference(latestPrice, prevClose, decimal);
                rowColor[i][3] = rowColor[i][1];
                rowData[i][4] = PixelText.formatOrDash(prevClose, decimal);
                rowColor[i][4] = 0xffffff;
                // Volume goes through decodeBits, then formatAmount; the amount value is also
                // scaled by 10000 before formatting.
                rowData[i][5] = Utils.formatAmount(PixelText.decodeBits(r.readInt()));
                rowColor[i][5] = 0xffff00;
                rowData[i][6] = Utils.formatAmount(PixelText.decodeBits(r.readInt()) * 10000L);
                rowColor[i][6] = 65535;
                int price = r.readInt();
                rowData[i][7] = PixelText.formatOrDash(price, decimal);
                rowColor[i][7] = PixelText.diffColor(price, prevClose);
                price = r.readInt();
                rowData[i][8] = PixelText.formatOrDash(price, decimal);
                rowColor[i][8] = PixelText.diffColor(price, prevClose);
                int suspended = r.readByte();
                if(suspended == 1) {
                    rowColor[i][0] = 0xffffff;
                }
                rowData[i][9] = stockCodes[i];
                rowColor[i][9] = 0xffff00;
            }
            // Saves the rebuilt watchlist so the stored order matches the table.
            Utils.saveList();
            resultTable.setColumnTitles(columnsLabel, false);
            resultTable.setRows(rowData, rowColor);
            addAndFocus(this.resultTable);
        }
    }

    public final void handleKeys(boolean[] arr) {
        super.handleKeys(arr);
    }
}
