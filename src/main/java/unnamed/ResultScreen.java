/*
 * Shows a list of items for the current stock code and, on request, the text of one item over it.
 * enter builds the title bar, loading indicator, button bar and list, then sends the stock code
 * under 2701 on page 2300 or 2700 otherwise. handleResponse fills itemIds and the list rows side
 * by side, or opens the detail view from a 2710 field. handleEvent sends the id at the list's
 * selected row back as 2710. The detail field doubles as the state flag: null means the list is
 * shown.
 */
package unnamed;

/**
 * 实时解盘 (page 2200) and 信息地雷 (page 2300) of the current code: a list of items asked for
 * with 2700 or 2701, and the text of a chosen item asked for with 2710.
 */
public final class ResultScreen extends BaseScreen {
    private ClockTitleBar titleBar;
    private ConfirmBar buttons;
    private ListBox itemList;
    private ScrollTextList detail = null;
    private int[] itemIds = new int[0];

    public ResultScreen(int pageId) {
        super(pageId);
    }

    public final void enter() {
        titleBar = new ClockTitleBar(AppConfig.headerArea, title());
        addComponent(titleBar);
        task = new LoadingIndicator();
        addComponent(task);
        buttons = new ConfirmBar(1000, AppConfig.footerArea, "确定", "返回");
        addComponent(buttons);
        itemList = new ListBox(4000, AppConfig.listBodyArea);
        itemList.setMode(4);
        addAndFocus(itemList);

        // The request id must match the field id handleResponse reads; both pick it with the same
        // pageId == 2300 test.
        ByteWriter writer = new ByteWriter(pageId == 2300 ? 2701 : 2700);
        writer.writeString(AppConfig.stockCode);
        sendRequest(new Payload(writer, pageId));
        writer.close();
        startTask();
    }

    private String title() {
        return (pageId == 2300 ? "信息地雷 " : "实时解盘 ") + AppConfig.stockName;
    }

    /**
     * FIRE or the left soft key asks for the selected item's text. The right soft key closes the
     * text, or the screen when the list is shown.
     */
    public final void handleEvent(Message message) {
        int type = message.getType();
        // type % 1000 keeps only the offset from the sender's base id, so 8 (the right soft key)
        // from the ConfirmBar at 1000 or the list at 4000 lands in the same branch.
        if (type % 1000 == 8) {
            if (detail == null) {
                canvas.removeScene(this, true);
                return;
            }
            // Dropping the detail restores the stock title and gives focus back to the list, whose
            // rows are untouched.
            removeComponent(detail);
            detail = null;
            titleBar.setLabel(title());
            setFocus(itemList);
        } else if ((type % 1000 == 6 || type % 1000 == 7) && detail == null && itemIds.length > 0) {
            ByteWriter writer = new ByteWriter(2710);
            // Rows were added in the same order as itemIds, so row i carries id itemIds[i].
            writer.writeInt(itemIds[itemList.getSelectedIndex()]);
            sendRequest(new Payload(writer, pageId));
            writer.close();
            startTask();
        }
        canvas.requestRepaint();
    }

    public final void handleResponse(ResponsePacket response) {
        super.handleResponse(response);
        // The loading indicator is stopped and removed on every reply, before any field is read.
        task.stop();
        removeOverlay(task);

        byte[] data = response.getField(pageId == 2300 ? 2701 : 2700);
        if (data != null) {
            DataReader reader = new DataReader(data);
            // Layout: a 16-bit count, then for each item a 32-bit id and a UTF-8 title; a count of
            // 2 yields two ids and two new rows.
            itemIds = new int[reader.readUnsignedShort()];
            for (int i = 0; i < itemIds.length; i++) {
                itemIds[i] = reader.readInt();
                itemList.addItem(reader.readUtf8());
            }
        }
        // A 2710 reply holds a title and then the body; the title replaces the stock title until
        // the right soft key restores it.
        if ((data = response.getField(2710)) != null) {
            DataReader reader = new DataReader(data);
            titleBar.setLabel(reader.readUtf8());
            detail = new ScrollTextList(3000, reader.readUtf8(), AppConfig.listBodyArea);
            addAndFocus(detail);
        }
    }
}
