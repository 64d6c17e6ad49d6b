/*
 * A scrollable list widget for a MIDP canvas. It keeps a Vector of row texts and an optional
 * parallel Vector of sub-texts, shows a window of visibleRows rows starting at topIndex, and
 * tracks a selected row inside that window. The setters choose a display mode and size the rows.
 * paint draws the window each frame with a highlighted, marquee-scrolling selection and a
 * ProgressBar scroll indicator, and drawRow lays out each row by mode. Keys, presses and taps move
 * the selection through clampSelection, which pages and wraps, and actions reach the listener as
 * Message objects numbered from messageBase.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ListBox extends BaseWidget {
    private Vector items = null;
    private Vector subItems = null;
    private ProgressBar scrollBar = null;
    private Vector extras = null;
    /**
     * viewport is the row area below the title. listArea is the same area minus the right 20
     * pixels and is used for pointer selection. scrollTrack is where the ProgressBar draws, and
     * scrollArea is the 20-pixel strip over it that takes scroll taps. All are built lazily by
     * selectIndex or paint.
     */
    private Rect viewport = null;
    private Rect scrollTrack = null;
    private Rect listArea = null;
    private Rect scrollArea = null;
    /**
     * Row inside the visible window. The absolute item index is topIndex + selectedRow.
     */
    private int selectedRow = 0;
    private int topIndex = 0;
    private int visibleRows = 0;
    private int rowHeight = 0;
    private int textWidth = 0;
    /**
     * Marquee shift of the selected text in pixels. It can go negative, which holds the text still
     * until it climbs back past 20.
     */
    private int scrollOffset = 0;
    private int scrollBarWidth = 0;
    private int spacingX = 0;
    private int spacingY = 0;
    /**
     * Pixels added below each text line. rowHeight stays fontHeight + padding, and updatePageSize
     * may enlarge both.
     */
    private int padding = 6;
    private int marginX = 0;
    /**
     * Space reserved for the title: 25 once setTitle gets a non-null title, otherwise 0.
     */
    private int topOffset = 0;
    private boolean highlightSelection = true;
    private String subtitle = null;
    private String title = null;
    /**
     * Base code for outgoing messages: +2 when moving up, +6 on key 4 or a row tap, +7 and +8 on
     * keys 5 and 6.
     */
    private int messageBase;
    private int scrollStep = 0;
    /**
     * Layout read by drawRow: 0 table rows, 1 centered text, 2 alternate table rows, 4
     * left-aligned text (the default), 32 left-aligned with checkboxes, 64 left-aligned with a
     * right-aligned sub-item.
     */
    private int displayMode = 0;
    private boolean numbered = false;
    /**
     * Counts paint calls. The marquee advances only on frames where frameCount % 4 == 2.
     */
    private long frameCount = 0L;
    /**
     * Table data for modes 0 and 2. Column 0 of each row is also copied into items.
     */
    private String[][] tableRows = null;
    private String[][] altRows = null;
    private int nameColumnX = 0;
    private int priceColumnX = 0;
    private int valueColumnX = 0;
    /**
     * Bounds as constructed. setRows and setAltRows restore them before re-centering, so repeated
     * calls do not push the list further down.
     */
    private int savedY = 0;
    private int savedHeight = 0;

    public ListBox(int messageBase, Rect bounds) {
        super(bounds);
        this.savedY = this.y;
        this.savedHeight = this.height;
        this.items = new Vector();
        this.subItems = new Vector();
        this.extras = new Vector();
        this.messageBase = messageBase;
        this.scrollStep = 0;
        // With the default padding of 6 and, say, a 16-pixel font, rows are 22 pixels high, so a
        // 110-pixel list shows 5 rows.
        this.rowHeight = AppConfig.fontHeight + this.padding;
        this.visibleRows = this.height / this.rowHeight;
        this.scrollBarWidth = 4;
        this.displayMode = 2 << 1;
    }

    public final void setTitle(String title) {
        if (title == null) {
            return;
        }
        this.title = title;
        // The 25 pixels hold the centered title and the two lines that paint draws under it.
        this.topOffset = 25;
        this.visibleRows = (this.height - this.topOffset) / this.rowHeight;
    }

    /**
     * Column 0 of each row is the item text and column 1 is drawn at nameColumnX. Column 2 must
     * parse as an int label code from 0 to 3, and column 3 is drawn right-aligned.
     */
    public final void setRows(String[][] data) {
        this.setMode(0);
        this.tableRows = data;
        this.y = this.savedY;
        this.height = this.savedHeight;
        this.padding = 2;
        this.rowHeight = AppConfig.fontHeight + this.padding;
        this.visibleRows = this.height / this.rowHeight;
        this.items = new Vector();
        for (int rowIndex = 0; rowIndex < data.length; ++rowIndex) {
            this.items.addElement(data[rowIndex][0]);
        }
        this.updatePageSize();
        // Centers the rows by moving half the spare height above them. With height 100, 18-pixel
        // rows and 3 items (no stretching), 10 pixels are spare, so y moves down 5 and height
        // shrinks by 5.
        this.y += (this.height - this.visibleRows * this.rowHeight) / 2;
        this.height -= (this.height - this.visibleRows * this.rowHeight) / 2;
        int columnWidth;
        // Width 240 gives columnWidth 60. If 60 is at least four CJK widths plus 5, names start at
        // 60 and labels at 120. Narrower lists put names after five pixel-font glyphs and center
        // the label column in the space left beside a seven-glyph value column.
        if ((columnWidth = this.width / 2 / 2) >= (AppConfig.cjkCharWidth << 2) + 5) {
            this.nameColumnX = columnWidth;
            this.priceColumnX = columnWidth << 1;
        } else {
            this.nameColumnX = PixelText.glyphWidth * 5 + 5;
            this.priceColumnX = (this.width - this.nameColumnX - 10 - PixelText.glyphWidth * 7) / 2 + this.nameColumnX;
        }
    }

    /**
     * Column 0 is the item text, column 1 a label code from 0 to 3, and column 2 a value drawn
     * right-aligned. Rows start with no padding before stretching.
     */
    public final void setAltRows(String[][] data) {
        this.setMode(2);
        this.altRows = data;
        this.y = this.savedY;
        this.height = this.savedHeight;
        this.padding = 0;
        this.rowHeight = AppConfig.fontHeight + this.padding;
        this.visibleRows = this.height / this.rowHeight;
        this.items = new Vector();
        for (int rowIndex = 0; rowIndex < data.length; ++rowIndex) {
            this.items.addElement(data[rowIndex][0]);
        }
        this.updatePageSize();
        this.y += (this.height - this.visibleRows * this.rowHeight) / 2;
        this.height -= (this.height - this.visibleRows * this.rowHeight) / 2;
        // The item text is then centered near width/6 and the label near width/2.
        this.valueColumnX = this.width / 3;
    }

    public final void setMode(int mode) {
        this.displayMode = mode;
        // Checkbox mode moves the list to x = 15, clear of the boxes drawn at x = 3. paint widens
        // its clip and background 15 pixels to the left to match.
        if (this.displayMode == 32) {
            this.x = 15;
        }
    }

    public final void setNumbered(boolean numbered) {
        this.numbered = numbered;
    }

    /**
     * Each added item can re-stretch the rows once the list fills a page.
     */
    public final void addItem(String text) {
        this.items.addElement(text);
        this.updatePageSize();
    }

    public final void addItems(String[] texts) {
        for (int index = 0; index < texts.length; ++index) {
            this.items.addElement(texts[index]);
        }
        this.updatePageSize();
    }

    // Stretches the row spacing so a full page of rows fills the height
    private void updatePageSize() {
        // Only lists with at least a page of items stretch. The loop grows padding until the page
        // overflows, then steps back one. For height 100 and 5 visible rows of 18 pixels, it tries
        // 19 (95), 20 (100) and 21 (105, too tall), then settles on 20. visibleRows is not
        // changed.
        if (this.items.size() >= this.visibleRows) {
            do {
                ++this.padding;
                this.rowHeight = AppConfig.fontHeight + this.padding;
            } while (this.height - this.rowHeight * this.visibleRows >= 0);
            --this.rowHeight;
            --this.padding;
        }
    }

    /**
     * Sub-items are read by the same absolute index as items, so they must be added in matching
     * order.
     */
    public final void addSubItem(String text) {
        this.subItems.addElement(text);
    }

    public final void selectIndex(int index) {
        if (index < 0 || index > this.items.size() - 1) {
            return;
        }
        // An index in the last page pins the window to the end so no blank rows show. For example,
        // 10 items, 4 visible and index 8 give topIndex 6 and selectedRow 2. Any other index
        // becomes the top row.
        if (this.items.size() > this.visibleRows) {
            if (index > this.items.size() - 1 - this.visibleRows) {
                this.topIndex = this.items.size() - 1 - this.visibleRows + 1;
                this.selectedRow = this.visibleRows - (this.items.size() - 1 - index + 1);
            } else {
                this.selectedRow = 0;
                this.topIndex = index;
            }
        } else {
            this.selectedRow = index;
            this.topIndex = 0;
        }
        if (this.items.size() != 0) {
            // Created once with the current item count and not recreated when items are added
            // later.
            if (this.scrollBar == null) {
                this.scrollTrack = new Rect(this.x + this.width - this.scrollBarWidth, this.y + this.topOffset, this.scrollBarWidth, this.visibleRows * this.rowHeight - this.padding);
                this.scrollBar = new ProgressBar(this.scrollTrack, this.items.size());
                this.scrollArea = new Rect(this.x + this.width - 19, this.y + this.topOffset, 20, this.visibleRows * this.rowHeight - this.padding);
            }
            this.scrollBar.setValue(index);
        }
    }

    public final int getSelectedIndex() {
        return this.topIndex + this.selectedRow;
    }

    public final String getSelectedItem() {
        // An empty list yields an empty string instead of failing.
        if (this.items.isEmpty()) {
            return "";
        }
        return (String)this.items.elementAt(this.getSelectedIndex());
    }

    public final String getSelectedSubItem() {
        if (this.subItems.isEmpty()) {
            return "";
        }
        return (String)this.subItems.elementAt(this.getSelectedIndex());
    }

    private String getItemAt(int index) {
        if (this.items.isEmpty()) {
            return "";
        }
        return (String)this.items.elementAt(index);
    }

    @Override
    public final void paint(Graphics g) {
        ++this.frameCount;
        g.setFont(AppConfig.uiFont);
        // Mode 32 moved x right by 15, so the clip and black background reach 15 pixels further
        // left to cover the checkboxes.
        if (this.displayMode == 32) {
            g.setClip(this.x - 15, this.y, this.width + 15, this.height);
            g.setColor(0);
            g.fillRect(this.x - 15, this.y, this.width + 15, this.height);
        } else {
            g.setClip(this.x, this.y, this.width, this.height);
            g.setColor(0);
            g.fillRect(this.x, this.y, this.width, this.height);
        }
        g.setColor(16777215);
        if (this.title != null) {
            // Anchor 17 is HCENTER | TOP, so the title is centered. A dark line and a light line
            // underline it.
            g.drawString(this.title, this.x + this.width / 2, this.y, 17);
            g.setColor(146, 0, 45);
            g.drawLine(this.x, this.y + AppConfig.fontHeight, this.x + this.width, this.y + AppConfig.fontHeight);
            g.setColor(232, 87, 154);
            g.drawLine(this.x, this.y + AppConfig.fontHeight + 1, this.x + this.width, this.y + AppConfig.fontHeight + 1);
            g.setColor(16777215);
        }
        // Same lazy creation as in selectIndex, for when that was never called; this track sits 5
        // pixels from the right edge.
        if (this.scrollBar == null && this.items.size() != 0) {
            this.scrollTrack = new Rect(this.x + this.width - 5, this.y + this.topOffset, 4, this.visibleRows * this.rowHeight - this.padding);
            this.scrollBar = new ProgressBar(this.scrollTrack, this.items.size());
            this.scrollArea = new Rect(this.x + this.width - 19, this.y + this.topOffset, 20, this.visibleRows * this.rowHeight - this.padding);
        }
        if (this.scrollBar != null) {
            // Rebuilt every frame from the current bounds. listArea leaves the right 20 pixels to
            // the scroll strip.
            this.viewport = new Rect(this.x, this.y + this.topOffset, this.width - this.scrollBarWidth, this.visibleRows * this.rowHeight);
            this.listArea = new Rect(this.x, this.y + this.topOffset, this.width - 20, this.visibleRows * this.rowHeight);
        }
        if (this.viewport == null) {
            this.viewport = new Rect(this.x, this.y + this.topOffset, this.width, this.visibleRows * this.rowHeight);
        }
        if (!this.items.isEmpty()) {
            int offsetY = this.topOffset;
            int rowIndex = 0;
            // At most visibleRows rows are drawn, stopping early at the end of the list.
            while (rowIndex < this.visibleRows && rowIndex + this.topIndex < this.items.size()) {
                int indent = AppConfig.cjkCharWidth;
                if (this.selectedRow == rowIndex && this.highlightSelection) {
                    // The marquee runs only when the selected text plus 15 pixels is too wide for
                    // the row. It advances one digit width every fourth frame, and once past the
                    // text width it jumps to minus half of it. drawRow gets no shift below 20, so
                    // for a 200-pixel text and 6-pixel steps the offset resets from 204 to -100
                    // and pauses 20 steps (80 frames).
                    this.textWidth = AppConfig.uiFont.stringWidth(this.getItemAt(this.topIndex + rowIndex)) + 15;
                    if (this.items.size() > this.visibleRows) {
                        // When a scroll bar shows, its thumb length also comes out of the
                        // available width.
                        if (this.textWidth >= this.width - this.scrollBarWidth - this.scrollBar.getThumbLength() && this.frameCount % 4L == 2L) {
                            this.scrollOffset += AppConfig.digitCharWidth;
                            this.scrollOffset = this.scrollOffset > this.textWidth ? -(this.textWidth / 2) : this.scrollOffset;
                        }
                    } else if (this.textWidth >= this.width - this.scrollBarWidth && this.frameCount % 4L == 2L) {
                        this.scrollOffset += AppConfig.digitCharWidth;
                        this.scrollOffset = this.scrollOffset > this.textWidth ? -(this.textWidth / 2) : this.scrollOffset;
                    }
                    g.setColor(96, 96, 96);
                    // The highlight bar spans the whole screen width and is one font height tall.
                    g.fillRect(0, this.y + rowIndex * this.rowHeight + offsetY, AppConfig.screenWidth, AppConfig.fontHeight);
                    g.setColor(128, 128, 128);
                    g.drawRect(0, this.y + rowIndex * this.rowHeight + offsetY, AppConfig.screenWidth, AppConfig.fontHeight);
                    g.setColor(16776960);
                    if (this.scrollOffset < 20) {
                        this.drawRow(0, rowIndex, offsetY, indent, g);
                    } else {
                        this.drawRow(this.scrollOffset - 20, rowIndex, offsetY, indent, g);
                    }
                    // The selected row gets a 10-pixel box at x = 3, vertically centered on the
                    // text, with a two-pixel-thick tick inside.
                    if (this.displayMode == 2 << 4) {
                        // Checkbox with a tick mark for the selected row
                        g.setClip(0, this.y + rowIndex * this.rowHeight + offsetY, 50, 50);
                        g.drawRect(3, this.y + rowIndex * this.rowHeight + offsetY + (AppConfig.fontHeight - 10) / 2 - 1, 10, 10);
                        int tickHeight = 6;
                        int tickY = this.y + rowIndex * this.rowHeight + offsetY + (AppConfig.fontHeight - 10) / 2 + 4;
                        g.drawLine(4, tickY, 6, tickY + (tickHeight - 2));
                        g.drawLine(5, tickY, 7, tickY + tickHeight - 2);
                        g.drawLine(6, tickY + tickHeight - 2, 12, tickY - tickHeight + 2 + 1);
                        g.drawLine(7, tickY + tickHeight - 2, 12, tickY - tickHeight + 3 + 1);
                    }
                } else {
                    // Unselected rows are drawn in white, and in checkbox mode they get an empty
                    // box.
                    g.setColor(16777215);
                    this.drawRow(0, rowIndex, offsetY, indent, g);
                    if (this.displayMode == 2 << 4) {
                        g.setClip(3, this.y + rowIndex * this.rowHeight + offsetY, 50, 50);
                        g.drawRect(3, this.y + rowIndex * this.rowHeight + offsetY + (AppConfig.fontHeight - 10) / 2 - 1, 10, 10);
                    }
                }
                // drawRow and the checkbox code narrow the clip, so it is reset to the full screen
                // before the next row.
                g.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
                ++rowIndex;
            }
        }
        // The bar only appears when items exceed one page. In that case paint has already created
        // it above.
        if (this.items.size() > this.visibleRows) {
            this.scrollBar.paint(g);
        }
    }

    /**
     * Draws the row at window position rowIndex, clipped to its band minus the scroll bar and
     * shifted left by scrollX. Anchor 20 is LEFT | TOP, 17 is HCENTER | TOP and 24 is RIGHT | TOP.
     */
    private void drawRow(int scrollX, int rowIndex, int topOffset, int indent, Graphics g) {
        g.setClip(0, this.y + rowIndex * this.rowHeight + topOffset, AppConfig.screenWidth - this.scrollBarWidth, AppConfig.fontHeight);
        StringBuffer sb = new StringBuffer();
        if (this.numbered) {
            // Numbers are absolute and 1-based: the third item reads "3. " at any scroll position.
            sb.append(this.topIndex + rowIndex + 1).append(". ");
        }
        sb.append(this.getItemAt(this.topIndex + rowIndex));
        if (this.displayMode == 2 << 1) {
            g.drawString(sb.toString(), this.x + indent - scrollX, this.y + rowIndex * this.rowHeight + topOffset, 20);
        } else if (this.displayMode == 1) {
            g.drawString(sb.toString(), this.x + this.width / 2, this.y + rowIndex * this.rowHeight + topOffset, 17);
        } else if (this.displayMode == 2 << 5) {
            g.drawString(sb.toString(), this.x + indent - scrollX, this.y + rowIndex * this.rowHeight + topOffset, 20);
            int idx = this.topIndex + rowIndex;
            // The matching sub-item is right-aligned 10 pixels from the right edge.
            String sub = this.subItems.isEmpty() ? "" : (String)this.subItems.elementAt(idx);
            g.drawString(sub, this.x + this.width - 10, this.y + rowIndex * this.rowHeight + topOffset, 24);
        } else if (this.displayMode == 2 << 4) {
            g.drawString(sb.toString(), this.x + indent - scrollX, this.y + rowIndex * this.rowHeight + topOffset, 20);
        } else if (this.displayMode == 0) {
            // Column 2 must be numeric. Codes 0 and 2 draw a red label, 1 and 3 a green one, and
            // other numbers draw none. The colour then set also applies to the column 1 text drawn
            // below.
            switch (Integer.parseInt(this.tableRows[this.topIndex + rowIndex][2])) {
                case 0: {
                    g.setColor(255, 82, 84);
                    g.drawString("\u5927\u7b14\u4e70\u5165", this.x + 5 + this.priceColumnX, this.y + rowIndex * this.rowHeight + topOffset, 20);
                    break;
                }
                case 1: {
                    g.setColor(82, 255, 82);
                    g.drawString("\u5927\u7b14\u5356\u51fa", this.x + 5 + this.priceColumnX, this.y + rowIndex * this.rowHeight + topOffset, 20);
                    break;
                }
                case 2: {
                    g.setColor(255, 82, 84);
                    g.drawString("\u673a\u6784\u5403\u8d27", this.x + 5 + this.priceColumnX, this.y + rowIndex * this.rowHeight + topOffset, 20);
                    break;
                }
                case 3: {
                    g.setColor(82, 255, 82);
                    g.drawString("\u673a\u6784\u5410\u8d27", this.x + 5 + this.priceColumnX, this.y + rowIndex * this.rowHeight + topOffset, 20);
                }
            }
            // The item text and column 3 use the pixel font, vertically centered in the row.
            PixelText.drawText(g, sb.toString(), this.x + 5, this.y + rowIndex * this.rowHeight + topOffset + (this.rowHeight - PixelText.glyphHeight) / 2, 20);
            g.drawString(this.tableRows[this.topIndex + rowIndex][1], this.x + 5 + this.nameColumnX, this.y + rowIndex * this.rowHeight + topOffset, 20);
            PixelText.drawText(g, this.tableRows[this.topIndex + rowIndex][3], this.x + this.width - 10, this.y + rowIndex * this.rowHeight + topOffset + (this.rowHeight - PixelText.glyphHeight) / 2, 24);
        } else if (this.displayMode == 2) {
            // Same codes and colours as mode 0, read from column 1, with the label centered one
            // and a half value columns in.
            switch (Integer.parseInt(this.altRows[this.topIndex + rowIndex][1])) {
                case 0: {
                    g.setColor(255, 82, 84);
                    g.drawString("\u5927\u7b14\u4e70\u5165", this.x + 5 + this.valueColumnX * 3 / 2, this.y + rowIndex * this.rowHeight + topOffset, 17);
                    break;
                }
                case 1: {
                    g.setColor(82, 255, 82);
                    g.drawString("\u5927\u7b14\u5356\u51fa", this.x + 5 + this.valueColumnX * 3 / 2, this.y + rowIndex * this.rowHeight + topOffset, 17);
                    break;
                }
                case 2: {
                    g.setColor(255, 82, 84);
                    g.drawString("\u673a\u6784\u5403\u8d27", this.x + 5 + this.valueColumnX * 3 / 2, this.y + rowIndex * this.rowHeight + topOffset, 17);
                    break;
                }
                case 3: {
                    g.setColor(82, 255, 82);
                    g.drawString("\u673a\u6784\u5410\u8d27", this.x + 5 + this.valueColumnX * 3 / 2, this.y + rowIndex * this.rowHeight + topOffset, 17);
                    break;
                }
            }
            PixelText.drawText(g, sb.toString(), this.x + 5 + this.valueColumnX / 2, this.y + rowIndex * this.rowHeight + topOffset + (this.rowHeight - PixelText.glyphHeight) / 2, 17);
            // The value is right-aligned, pulled in from the edge by half the room a seven-glyph
            // value leaves in one column.
            PixelText.drawText(g, this.altRows[this.topIndex + rowIndex][2], this.x + this.width - 10 - (this.valueColumnX - PixelText.glyphWidth * 7) / 2, this.y + rowIndex * this.rowHeight + topOffset + (this.rowHeight - PixelText.glyphHeight) / 2, 24);
        }
    }

    @Override
    public final void handleKeys(boolean[] keyStates) {
        if (keyStates[0]) {
            this.scrollOffset = 0;
            --this.selectedRow;
            // Only moving up notifies the listener, and it does so before the move is clamped.
            this.listener.handleEvent(new Message(this.messageBase + 2, 0, this));
            this.listener.getCanvas().resetKeys();
            // An empty list is skipped here, since neither paint nor selectIndex creates a bar for
            // it.
            if (!this.items.isEmpty()) {
                this.scrollBar.stepBack();
            }
        } else if (keyStates[1]) {
            this.scrollOffset = 0;
            ++this.selectedRow;
            this.listener.getCanvas().resetKeys();
            if (!this.items.isEmpty()) {
                this.scrollBar.stepForward();
            }
        } else if (keyStates[2]) {
            this.listener.getCanvas().resetKeys();
        } else if (keyStates[3]) {
            this.listener.getCanvas().resetKeys();
        }
        // Without wrap the first clamp branch is skipped, and the others page or wrap the row just
        // moved.
        this.clampSelection(false);
        if (keyStates[5]) {
            this.listener.handleEvent(new Message(this.messageBase + 7, 0, this));
            this.listener.getCanvas().resetKeys();
        } else if (keyStates[4]) {
            this.listener.handleEvent(new Message(this.messageBase + 6, 0, this));
            this.listener.getCanvas().resetKeys();
        } else if (keyStates[6]) {
            this.listener.handleEvent(new Message(this.messageBase + 8, 0, this));
            this.listener.getCanvas().resetKeys();
        }
    }

    @Override
    public final void onPress(int pointerX, int pointerY) {
        if (this.listArea != null && this.listArea.contains(pointerX, pointerY)) {
            this.scrollOffset = 0;
            this.selectedRow = (pointerY - this.viewport.y) / this.rowHeight;
            this.clampSelection(true);
            if (this.scrollBar != null) {
                this.scrollBar.setValue(this.selectedRow + this.topIndex);
            }
        }
    }

    @Override
    public final void onDrag(int pointerX, int pointerY) {
        // Dragging reselects continuously, so the highlight follows the pointer without
        // confirming.
        this.onPress(pointerX, pointerY);
    }

    @Override
    public final void onTap(int pointerX, int pointerY) {
        // The scroll strip is checked first, and returning afterwards means a tap there never
        // selects a row.
        if (this.scrollArea != null && this.scrollArea.contains(pointerX, pointerY)) {
            int scrollPos;
            int relativeY;
            // Tapping above or below the thumb acts like the up or down key
            if ((relativeY = pointerY - this.scrollArea.y) < (scrollPos = this.scrollBar.getPosition())) {
                this.listener.getCanvas().keys[0] = true;
                this.handleKeys(this.listener.getCanvas().keys);
            } else if (relativeY > this.scrollBar.getPosition() + this.scrollBar.getThumbLength()) {
                this.listener.getCanvas().keys[1] = true;
                this.handleKeys(this.listener.getCanvas().keys);
            }
            return;
        }
        if (this.listArea != null && this.listArea.contains(pointerX, pointerY)) {
            this.scrollOffset = 0;
            this.selectedRow = (pointerY - this.viewport.y) / this.rowHeight;
            this.clampSelection(true);
            // Confirms the tapped row with the same message as key 4.
            this.listener.handleEvent(new Message(this.messageBase + 6, 0, this));
            if (this.scrollBar != null) {
                this.scrollBar.setValue(this.selectedRow + this.topIndex);
            }
        }
    }

    /**
     * Repairs selectedRow after it moved one step outside the window or the list, adjusting
     * topIndex to page and wrapping at both ends.
     */
    private void clampSelection(boolean wrap) {
        if (this.items == null) {
            return;
        }
        if (this.items.isEmpty()) {
            return;
        }
        if (this.selectedRow > this.items.size() - 1 && wrap) {
            this.selectedRow = this.items.size() - 1;
            this.topIndex = 0;
            return;
        }
        if (this.selectedRow < 0) {
            // Above the first row at the top of the list, the selection wraps to the last item. In
            // a long list this shows the final page: 10 items and 4 visible give topIndex 6 and
            // row 3. Otherwise the window scrolls up one row.
            if (this.topIndex == 0) {
                if (this.items.size() < this.visibleRows) {
                    this.selectedRow = this.items.size() - 1;
                    this.topIndex = 0;
                    this.scrollBar.setValue(this.items.size() - 1);
                } else {
                    this.selectedRow = this.visibleRows - 1;
                    this.topIndex = this.items.size() - this.visibleRows;
                    if (this.topIndex < 0) {
                        this.topIndex = 0;
                    }
                    this.scrollBar.setValue(this.items.size() - 1);
                }
            } else {
                --this.topIndex;
                this.selectedRow = 0;
            }
        } else if (this.selectedRow == this.visibleRows) {
            // Just below the window, the list scrolls down one row if items remain, else wraps to
            // the first item. With 10 items, 4 visible and topIndex 6, 4 + 6 is not below 10, so
            // it wraps.
            if (this.selectedRow + this.topIndex < this.items.size()) {
                ++this.topIndex;
                this.selectedRow = this.visibleRows - 1;
            } else {
                this.selectedRow = 0;
                this.topIndex = 0;
                this.scrollBar.setValue(0);
            }
        } else if (this.items.size() < this.visibleRows && this.selectedRow == this.items.size()) {
            this.selectedRow = 0;
            this.topIndex = 0;
            this.scrollBar.setValue(0);
        }
    }

    @Override
    public final void releaseImages() {
        this.items = null;
        this.extras = null;
        if (this.scrollBar != null) {
            this.scrollBar.releaseImages();
        }
        this.scrollBar = null;
    }
}
