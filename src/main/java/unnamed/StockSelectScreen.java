/*
 * Page 1101 for editing the watchlist in bulk: it lists the codes and names passed in and lets the
 * user delete rows, check codes with the server, and save. A 4006 event sends the valid codes as a
 * 2100 request, and field 2100 of the reply puts names on known rows and marks later copies of a
 * code as duplicates. Saving keeps only rows not marked as errors or duplicates, stores them
 * through Utils, and replaces the watchlist page with a fresh WatchlistPage. enter must run before
 * handleResponse, which uses the indicator that enter creates.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 批量处理自选股
 */

public final class StockSelectScreen extends BaseScreen {

    private Ticker2 marketSwitch;
    private ClockTitleBar titleBar;
    private ConfirmBar actionBar;
    private StockInputPanel stockList;

    private String[] codes = null;
    private String[] names = null;

    public StockSelectScreen(String[] codes, String[] names) {
        super(1101);
        this.codes = codes;
        this.names = names;
    }

    /**
     * stockList is added last with addAndFocus, so it ends up with focus and receives keys.
     */
    public final void enter() {
        actionBar = new ConfirmBar(1000, AppConfig.footerArea, "删除", "完成");
        addAndFocus(actionBar);
        task = new LoadingIndicator();
        addComponent(task);
        titleBar = new ClockTitleBar(AppConfig.headerArea, "批量处理自选");
        addComponent(titleBar);
        marketSwitch = new Ticker2(AppConfig.tickerArea, "按*键 切换市场");
        addComponent(marketSwitch);
        // The ticker is both a widget and an overlay, so it also paints in paintOverlay.
        addOverlay(marketSwitch);
        stockList = new StockInputPanel(4000, AppConfig.stockInputArea, codes, names);
        addAndFocus(stockList);
    }

    public final void paintContent(Graphics graphics) {
        super.paintContent(graphics);
    }

    public final void handleEvent(Message event) {
        String stockCode;

        if ((event.getType() == 1006) || (event.getType() == 2006)) {
            
        } else if ((event.getType() == 1008) || (event.getType() == 2008) || (event.getType() == 4008)) {
            // watchlist is reset, so each save starts from an empty vector. Items marked as
            // erroneous or duplicate are skipped.
            AppConfig.watchlist = new Vector();

            for (int index = 0; index < stockList.getItems().size(); ++index) {
                if (!(stockCode = (String) stockList.getItemValues().elementAt(index)).equals("错误代码")
                    && !stockCode.equals("重复代码")) {
                    Utils.addUnique((String) stockList.getItems().elementAt(index));
                }
            }

            Utils.saveList();
            canvas.removeSceneById(1100, true);
            canvas.removeScene(this, true);
            canvas.pushScene(new WatchlistPage());
        } else if ((event.getType() == 1007) || (event.getType() == 2007) || (event.getType() == 4007)) {
            stockList.deleteSelected();
        } else if ((event.getType() == 4006) && stockList.moveSelectionToInput()) {
            // Same filter as the save branch, but the list is sent to the server for checking
            // rather than saved.
            AppConfig.watchlist = new Vector();

            for (int index = 0; index < stockList.getItems().size(); ++index) {
                if (!(stockCode = (String) stockList.getItemValues().elementAt(index)).equals("错误代码")
                    && !stockCode.equals("重复代码")) {
                    Utils.addUnique((String) stockList.getItems().elementAt(index));
                }
            }

            ByteWriter writer;
            (writer = new ByteWriter(2100)).writeByte(2);
            writer.writeStrings(AppConfig.watchlist);
            sendRequest(new Payload(writer, pageId));
            writer.close();
        }
    }

    public final void handleResponse(ResponsePacket packet) {
        super.handleResponse(packet);
        byte[] byteArray = null;
        task.stop();
        removeOverlay(task);

        if ((byteArray = packet.getField(2100)) != null) {
            DataReader reader;
            int size;
            String[] codes = null;
            String[] names = null;
            int index;
            int itemIndex;

            // Each entry is two UTF-8 strings, code then name, followed by a byte, six ints and a
            // byte that are read only to skip them.
            names = new String[size = (reader = new DataReader(byteArray)).readUnsignedShort()];
            codes = new String[size];
            int maxIndex = size - 1;
            // markAllErrors runs before matching; rows matched below then get the returned name.
            stockList.markAllErrors();

            for (index = 0; index < size; ++index) {
                // Entries fill these local arrays from the end: with 3 entries, entry 0 goes to
                // slot 2, entry 1 to slot 1 and entry 2 to slot 0.
                codes[Math.abs(index - maxIndex)] = reader.readUtf8();
                names[Math.abs(index - maxIndex)] = reader.readUtf8();
                reader.readByte();
                reader.readInt();
                reader.readInt();
                reader.readInt();
                reader.readInt();
                reader.readInt();
                reader.readInt();
                reader.readByte();

                if ((itemIndex = stockList.indexOfItem(codes[Math.abs(index - maxIndex)])) >= 0) {
                    stockList.setValueAt(itemIndex, names[Math.abs(index - maxIndex)]);
                }

                // Later rows with the same code are marked 重复代码 so that saving skips them; when
                // the code was not found, itemIndex is -1 and the scan starts at row 0.
                for (int nextIndex = itemIndex + 1; nextIndex < stockList.getItems().size(); ++nextIndex) {
                    if (((String) stockList.getItems().elementAt(nextIndex)).equals(
                        codes[Math.abs(index - maxIndex)])) {
                        stockList.getItemValues().setElementAt("重复代码", nextIndex);
                    }
                }
            }
        }
    }

    /**
     * Unlike the base handler, this only hides the indicator and never leaves the page.
     */
    public final void handleError(Exception exception) {
        if (task != null) {
            task.stop();
            removeOverlay(task);
        }
    }

    public final void handleKeys(boolean[] keys) {
        super.handleKeys(keys);
    }

    /**
     * Empty, so the base exit's image release does not run for this page.
     */
    public final void exit() {
        
    }
}
