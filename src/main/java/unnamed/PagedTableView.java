/*
 * Draws a scrollable grid: a header row of column titles, a fixed left column of trimmed row
 * labels, and a window of further data columns that pages left and right. init sizes the columns
 * and rows to the widget. setColumnTitles must run before paint, and setRows supplies cell text
 * and colors and rebuilds the labels. firstRow and firstColumn hold the scroll offsets, and
 * cursorRow is the selected screen row, counted from 1 under the header, so the selected data
 * index is firstRow + cursorRow - 1. Key and touch handlers move these values and report boundary
 * hits and actions to the listener as Messages numbered from eventBase.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PagedTableView extends BaseWidget {
	/**
	 * Paints in layers and resets the clip to the whole widget between them: background, cursor
	 * highlight, first title, row labels, the other titles, paging arrows, the header rule, then
	 * the data cells. cursorRow counts the header as screen row 0, so the highlight lands at y +
	 * rowHeight * cursorRow.
	 */
	public final void paint(final Graphics graphics) {
		graphics.setFont(AppConfig.uiFont);
		graphics.setClip(this.x, this.y, this.width, this.height);
		graphics.setColor(0);
		graphics.fillRect(this.x, this.y, this.width, this.height);
		graphics.setColor(153, 102, 102);
		if (this.rows != null && this.rows.length > 0) {
			graphics.setColor(96, 96, 96);
			graphics.fillRect(this.x + 1, this.y + this.rowHeight * this.cursorRow + 1, this.width - 2, this.rowHeight - 1);
			graphics.setColor(128, 128, 128);
			graphics.drawRect(this.x, this.y + this.rowHeight * this.cursorRow, this.width - 2, this.rowHeight - 1);
		}
		this.drawCell(graphics, this.columnTitles[0], this.x + 2, this.y, this.columnAlign[0], 65535);
		if (this.rowLabels != null && this.rowLabels.length > 0) {
			// The label column is clipped to at least four CJK character widths, even when the
			// columns are narrower.
			if (this.columnWidth < AppConfig.cjkCharWidth << 2) {
				graphics.setClip(this.x, this.y + this.rowHeight, AppConfig.cjkCharWidth << 2, this.rowHeight * (this.visibleRows - 1));
			} else {
				graphics.setClip(this.x, this.y + this.rowHeight, this.columnWidth, this.rowHeight * (this.visibleRows - 1));
			}
			// The loop runs to the last label; rows below the visible area fall outside the clip
			// set above.
			for (int row = this.firstRow; row < this.rowLabels.length; ++row) {
				this.drawCell(graphics, this.rowLabels[row], this.x + 2, this.y + this.rowHeight * (row + 1 - this.firstRow), this.columnAlign[0], this.rowColors[row][0]);
			}
			graphics.setClip(this.x, this.y, this.width, this.height);
		}
		graphics.setClip(this.x + this.columnWidth, this.y, this.width, this.rowHeight);
		// Titles are placed at slot i - firstColumn, but the clip starts one column to the right.
		// Slot 0 therefore falls under the fixed label column, and the titles that show are
		// firstColumn + 1 through firstColumn + visibleColumns - 1. The last one is pulled 12 px
		// left instead of 2, which leaves room for the right arrow.
		for (int i = this.firstColumn; i < this.columnTitles.length && i <= this.firstColumn + this.visibleColumns - 1; ++i) {
			if (i == this.firstColumn + this.visibleColumns - 1) {
				this.drawCell(graphics, this.columnTitles[i], this.x + this.columnWidth * (i - this.firstColumn) - 12, this.y, this.columnAlign[i], 65535);
			} else {
				this.drawCell(graphics, this.columnTitles[i], this.x + this.columnWidth * (i - this.firstColumn) - 2, this.y, this.columnAlign[i], 65535);
			}
		}
		graphics.setClip(this.x, this.y, this.width, this.height);
		if (this.firstColumn != 0) {
			graphics.drawImage(this.leftArrow, this.x + this.columnWidth, this.y + (this.rowHeight - 9) / 2, 20);
		}
		// The right arrow shows until firstColumn reaches columnTitles.length - visibleColumns,
		// the same limit the paging handlers clamp to.
		if (this.firstColumn != this.columnTitles.length - this.visibleColumns) {
			graphics.drawImage(this.rightArrow, this.x + this.columnWidth * this.visibleColumns - 6, this.y + (this.rowHeight - 9) / 2, 20);
		}	
		graphics.setColor(32896);
		graphics.drawLine(this.x, this.y + this.rowHeight - 1, this.x + this.width - 1, this.y + this.rowHeight - 1);
		if (this.rows != null) {
			// Data cells use the same slot layout as the titles. Row indexes stop at firstRow +
			// visibleRows - 2, which is the visibleRows - 1 lines under the header. Column 0 is
			// skipped because its text is already drawn as the label.
			graphics.setClip(this.x + this.columnWidth, this.y + this.rowHeight, this.columnWidth * (this.visibleColumns - 1), this.rowHeight * (this.visibleRows - 1));
			for (int j = this.firstColumn; j < this.columnTitles.length && j <= this.firstColumn + this.visibleColumns - 1; ++j) {
				if (j != 0) {
					for (int row = this.firstRow; row < this.rowLabels.length && row <= this.firstRow + this.visibleRows - 2; ++row) {
						this.drawCell(graphics, this.rows[row][j], this.x + this.columnWidth * (j - this.firstColumn) - 4, this.y + this.rowHeight * (row + 1 - this.firstRow), this.columnAlign[j], this.rowColors[row][j]);
					}
				}
			}
			graphics.setClip(this.x, this.y, this.width, this.height);
		}
	}	
    private Rect prevArea;
    private Image leftArrow;
    private Image rightArrow; 
    private int firstRow;    
    /**
     * The anchor picks the reference x inside a cell of columnWidth: LEFT keeps x, HCENTER uses
     * the middle and RIGHT uses the right edge. Text is centered vertically; for example,
     * rowHeight 17 and fontHeight 12 put its top 2 px below y.
     */
    private void drawCell(final Graphics g, final String s, final int x, final int y, final int anchor, final int color) {
        g.setColor(color);
        int x2 = x;
        if (anchor == Graphics.HCENTER) {
            x2 = x + this.columnWidth / 2;
        }
        else if (anchor == Graphics.RIGHT) {
            x2 = x + this.columnWidth;
        }
        g.drawString(s, x2, y + (this.rowHeight - AppConfig.fontHeight) / 2, anchor | Graphics.TOP);
    }
    public PagedTableView(final int eventBase) {
        super(AppConfig.tableArea);
        this.scrollBar = null;
        this.listArea = null;
        this.scrollTrack = null;
        this.prevArea = null;
        this.nextArea = null;
        this.columnTitles = null;
        this.rows = null;
        this.rowLabels = null;
        this.columnAlign = null;
        this.changedCells = null;
        this.rowColors = null;
        this.columnWidth = 0;
        this.rowHeight = 0;
        this.visibleRows = 0;
        this.firstColumn = 0;
        this.firstRow = 0;
        this.cursorRow = 0;
        this.visibleColumns = 2;
        this.eventBase = eventBase;
        this.init();
    }    
    /**
     * Uses the given rectangle and a fixed eventBase of 5000.
     */
    public PagedTableView(final Rect rect, final int n) {
        super(rect);
        this.scrollBar = null;
        this.listArea = null;
        this.scrollTrack = null;
        this.prevArea = null;
        this.nextArea = null;
        this.columnTitles = null;
        this.rows = null;
        this.rowLabels = null;
        this.columnAlign = null;
        this.changedCells = null;
        this.rowColors = null;
        this.columnWidth = 0;
        this.rowHeight = 0;
        this.visibleRows = 0;
        this.firstColumn = 0;
        this.firstRow = 0;
        this.cursorRow = 0;
        this.visibleColumns = 2;
        this.eventBase = 5000;
        this.init();
    }    
    private void init() 
    {
        // Each column is at least four CJK widths plus 2 px wide. For example, width 240 with char
        // width 12 gives 240 / 50 = 4 columns, so the width must hold at least one such column.
        this.visibleColumns = this.width/((AppConfig.cjkCharWidth<<2)+2);
		columnWidth=width/visibleColumns;
		// grow the column width until the columns overflow, then step back once
		while(true)
		{
			// Trace for 4 columns of 60: spare 0 grows the width to 61, then spare -4 steps it
			// back to 60. The result is the widest width whose columns still fit.
			int spare=width-columnWidth*visibleColumns;
		    if(spare<0)
		    {
		    	columnWidth--;
		    	break;
		    }
		    columnWidth++;
		}
		this.rowHeight = AppConfig.fontHeight + 5;
		// visibleRows includes the header row.
		this.visibleRows = this.height / this.rowHeight;
		this.firstColumn = 0;
		this.firstRow = 0;
		// Row 1 is the first data row; row 0 is the header.
		this.cursorRow = 1;
		// grow the row height until the rows overflow, then step back once
		while(true)
		{
			int spare=height-rowHeight*visibleRows;
		    if(spare<0)
		    {
		    	rowHeight--;
		    	break;
		    }
		    rowHeight++;
		}

        // listArea covers the header and data rows, and the touch handlers turn a y offset in it
        // into a screen row. scrollTrack is a 15 px strip at the right edge below the header.
        // prevArea and nextArea split the header row into two halves for column paging.
        this.listArea = new Rect(this.x, this.y, this.columnWidth * this.visibleColumns, this.rowHeight*this.visibleRows);
        this.scrollTrack = new Rect(this.x + this.width - 15, this.y + AppConfig.fontHeight + 3, 15, this.height - 5 - AppConfig.fontHeight);
        this.prevArea = new Rect(this.x, this.y, this.columnWidth * this.visibleColumns / 2, this.rowHeight);
        this.nextArea = new Rect(this.x + this.columnWidth * this.visibleColumns / 2, this.y, this.columnWidth * this.visibleColumns / 2, this.rowHeight);
        this.leftArrow = Utils.loadImage("/screen/a1.png");
        this.rightArrow = Utils.loadImage("/screen/a2.png");
    }    
    /**
     * When there are fewer titles than columns that fit, visibleColumns shrinks to the title count
     * and columnWidth is widened with the same grow-and-step-back loop. The first column is
     * left-aligned and all others right-aligned.
     */
    public final void setColumnTitles(final String[] columnTitles, final boolean flag) {
        this.columnTitles = columnTitles;
        this.columnAlign = new int[this.columnTitles.length];
        if (this.columnTitles.length < this.visibleColumns) {
            this.visibleColumns = this.columnTitles.length;
            this.columnWidth = this.width / this.visibleColumns;
			while(true)
			{
				int spare=width-columnWidth*visibleColumns;
			    if(spare<0)
			    {
			    	columnWidth--;
			    	break;
			    }
			    columnWidth++;
			}
        }
        this.columnAlign[0] = Graphics.LEFT;
        for ( int i = 1; i < this.columnAlign.length; ++i) {
            this.columnAlign[i] = Graphics.RIGHT;
        }
    }   
    /**
     * rowColors must match rows cell for cell, because paint reads rowColors[row][j] for every
     * cell it draws.
     */
    public final void setRows(final String[][] rows, final int[][] rowColors) 
    {
        if (rows == null) 
        {
            return;
        }
        // Only when the row count is unchanged (and not 0) are cells whose text differs marked.
        // Every row is compared across the first row's column count, so rows must be at least that
        // wide and old cells must be non-null.
        if (this.rows != null && this.rows.length == rows.length && rows.length > 0) 
        {
            this.changedCells = new boolean[this.rows.length][this.rows[0].length]; 
            for ( int i = 0; i < this.rows.length; ++i) 
            {
                for ( int j = 0; j < this.rows[0].length; ++j) 
                {
                    this.changedCells[i][j] = false;
                    if (!this.rows[i][j].equals(rows[i][j])) 
                    {
                        this.changedCells[i][j] = true;
                    }
                }
            }
        }
        this.rows = rows;
        this.rowColors = rowColors;
        // Each label is column 0 of its row. It is cut one character at a time from the end while
        // wider than columnWidth, but never below 4 characters; a label that still overflows is
        // clipped in paint.
        this.rowLabels = new String[this.rows.length];
        for ( int i = 0; i < this.rowLabels.length; ++i) {
            this.rowLabels[i] = this.rows[i][0];
            while (AppConfig.uiFont.stringWidth(this.rowLabels[i]) > this.columnWidth && this.rowLabels[i].length() > 4) {
                this.rowLabels[i] = this.rowLabels[i].substring(0, this.rowLabels[i].length() - 1);
            }
        }
        // The scrollbar is created only while the selection is at row 0 and the column offset is
        // 0; otherwise the existing bar, or null, stays. The list scrolls once the rows outnumber
        // the visibleRows - 1 data rows under the header.
        if (this.rows.length > this.visibleRows - 1 && this.getSelectedIndex() == 0 && this.firstColumn == 0) 
        {
        	scrollBar = new ProgressBar(new Rect(this.x + this.width - 4, this.y + AppConfig.fontHeight + 3, 4, this.height - 5 - AppConfig.fontHeight), this.rows.length);
        }
    }    
    /**
     * Stored without clamping; the key and tap handlers keep it between 0 and columnTitles.length
     * - visibleColumns.
     */
    public final void setColumnOffset(final int firstColumn) {
        this.firstColumn = firstColumn;
    }    
    /**
     * Swaps row index with the row above, colors included, and rebuilds the labels through
     * setRows. The selection then follows it up one line. If the list scrolls and the cursor is on
     * the first data line, firstRow drops instead, never below 0; otherwise cursorRow drops, never
     * below 1. Index 0 does nothing.
     */
    public final void moveRowUp(final int index) {
        if (index <= 0) {
            return;
        }
        final String[] swappedRow = this.rows[index - 1];
        this.rows[index - 1] = this.rows[index];
        this.rows[index] = swappedRow;
        final int[] swappedColors = this.rowColors[index - 1];
        this.rowColors[index - 1] = this.rowColors[index];
        this.rowColors[index] = swappedColors;
        this.setRows(this.rows, this.rowColors);
        if (this.rowLabels.length > this.visibleRows - 1) {
            if (this.cursorRow == 1) {
                --this.firstRow;
                this.firstRow = ((this.firstRow < 0) ? 0 : this.firstRow);
            }
            else {
                this.cursorRow = this.cursorRow - 1;
            }
        }
        else {
            --this.cursorRow;
            this.cursorRow = ((this.cursorRow < 1) ? 1 : this.cursorRow);
        }
    }    
    /**
     * Works like moveRowUp but with the row below; the last index does nothing.
     */
    public final void moveRowDown(final int index) {
        if (index >= this.rows.length - 1) {
            return;
        }
        final String[] swappedRow = this.rows[index + 1];
        this.rows[index + 1] = this.rows[index];
        this.rows[index] = swappedRow;
        final int[] swappedColors = this.rowColors[index + 1];
        this.rowColors[index + 1] = this.rowColors[index];
        this.rowColors[index] = swappedColors;
        this.setRows(this.rows, this.rowColors);
        if (this.rowLabels.length > this.visibleRows - 1) {
            if (this.cursorRow >= this.visibleRows - 1) {
                ++this.firstRow;
                // Caps firstRow at the last full page; for example, 20 rows with visibleRows 8
                // allow at most 20 - 7 = 13.
                this.firstRow = ((this.firstRow > this.rowLabels.length - (this.visibleRows - 1)) ? (this.rowLabels.length - (this.visibleRows - 1)) : this.firstRow);
            }
            else {
                this.cursorRow = this.cursorRow + 1;
            }
        }
        else {
            ++this.cursorRow;
            this.cursorRow = ((this.cursorRow > this.rowLabels.length) ? this.rowLabels.length : this.cursorRow);
        }
    }    
    /**
     * Builds arrays one shorter that hold every row except index, in order. Each color row is
     * copied using its text row's length, so both must have equal lengths.
     */
    public final void deleteRow(final int index) {
        final String[][] rows = new String[this.rows.length - 1][];
        final int[][] rowColors = new int[this.rowColors.length - 1][];
        for ( int i = 0; i < this.rows.length; ++i) {
            if (i < index) {
                rows[i] = new String[this.rows[i].length];
                rowColors[i] = new int[this.rows[i].length];
                for ( int j = 0; j < this.rows[i].length; ++j) {
                    rows[i][j] = this.rows[i][j];
                    rowColors[i][j] = this.rowColors[i][j];
                }
            }
            else if (i > index) {
                rows[i - 1] = new String[this.rows[i].length];
                rowColors[i - 1] = new int[this.rows[i].length];
                for ( int j = 0; j < this.rows[i].length; ++j) {
                    rows[i - 1][j] = this.rows[i][j];
                    rowColors[i - 1][j] = this.rowColors[i][j];
                }
            }
        }
        // Clearing rows first keeps setRows from comparing against the old data. The view is back
        // at the top-left before setRows, so it builds the scrollbar for the new rows.
        this.rows = null;
        this.firstRow = 0;
        this.cursorRow = 1;
        this.firstColumn = 0;
        this.setRows(rows, rowColors);
    }    
    /**
     * For example, firstRow 5 and cursorRow 3 select rows[7].
     */
    public final String[] getSelectedRow() {
        return this.rows[this.firstRow + this.cursorRow - 1];
    }    
    public final int getSelectedIndex() {
        return this.firstRow + this.cursorRow - 1;
    }    
    /**
     * Handles only the first set entry, checked in the order 0, 1, 2, 3, 5, 6, 4. Entries 0 and 1
     * move the selection back and forward, 2 and 3 page the columns, and 5, 6 and 4 send eventBase
     * + 7, + 8 and + 6. Every handled key requests a repaint.
     */
    public final void handleKeys(final boolean[] keys) {
        if (keys[0]) {
            if (this.rowLabels == null) {
                return;
            }
            // With more rows than the visibleRows - 1 data lines, the cursor on the first line
            // scrolls the page instead of moving. Going past the start clamps firstRow to 0 and
            // sends eventBase + 2. A short list only moves the cursor, clamped at 1, and sends the
            // same message.
            if (this.rowLabels.length > this.visibleRows - 1) {
                if (this.cursorRow == 1) {
                    --this.firstRow;
                    if (this.firstRow < 0) {
                        this.firstRow = 0;
                        listener.handleEvent(new Message(this.eventBase + 2, 0, this));
                    }
                }
                else {
                    --this.cursorRow;
                }
            }
            else {
                --this.cursorRow;
                if (this.cursorRow < 1) {
                    this.cursorRow = 1;
                    listener.handleEvent(new Message(this.eventBase + 2, 0, this));
                }
            }
            if (this.scrollBar != null) {
                this.scrollBar.stepBack();
            }
            listener.getCanvas().requestRepaint();
        }
        else if (keys[1]) {
            if (this.rowLabels == null) {
                return;
            }
            if (this.rowLabels.length > this.visibleRows - 1) {
                if (this.cursorRow >= this.visibleRows - 1) {
                    ++this.firstRow;
                    if (this.firstRow > this.rowLabels.length - (this.visibleRows - 1)) {
                        this.firstRow = this.rowLabels.length - (this.visibleRows - 1);
                        listener.handleEvent(new Message(this.eventBase + 3, 0, this));
                    }
                }
                else {
                    this.cursorRow = this.cursorRow + 1;
                }
            }
            else {
                ++this.cursorRow;
                if (this.cursorRow > this.rowLabels.length) {
                    this.cursorRow = this.rowLabels.length;
                    listener.handleEvent(new Message(this.eventBase + 3, 0, this));
                }
            }
            if (this.scrollBar != null) {
                this.scrollBar.stepForward();
            }
            listener.getCanvas().requestRepaint();
        }
        else if (keys[2]) {
            --this.firstColumn;
            this.firstColumn = ((this.firstColumn < 0) ? 0 : this.firstColumn);
            listener.getCanvas().requestRepaint();
        }
        else if (keys[3]) {
            ++this.firstColumn;
            // For example, 10 titles with 4 visible columns cap firstColumn at 6.
            this.firstColumn = ((this.firstColumn > this.columnTitles.length - this.visibleColumns) ? (this.columnTitles.length - this.visibleColumns) : this.firstColumn);
            listener.getCanvas().requestRepaint();
        }
        else if (keys[5]) {
            listener.handleEvent(new Message(this.eventBase + 7, 0, this));
            listener.getCanvas().requestRepaint();
        }
        else if (keys[6]) {
            listener.handleEvent(new Message(this.eventBase + 8, 0, this));
            listener.getCanvas().requestRepaint();
        }
        else if (keys[4]) {
            listener.handleEvent(new Message(this.eventBase + 6, 0, this));
            listener.getCanvas().requestRepaint();
        }
    }    
    private String[] columnTitles;
    private String[][] rows;
    private String[] rowLabels;
    private int[] columnAlign;
    private boolean[][] changedCells;
    private int[][] rowColors;
    private int columnWidth;
    private int rowHeight;
    private int visibleRows;
    private int firstColumn;
    /**
     * Selected screen row, from 1 to visibleRows - 1; row 0 is the header.
     */
    private int cursorRow;
    private int visibleColumns; 
    private int eventBase;
    /**
     * Created in setRows with one step per row, then moved by handleKeys and onPress.
     */
    private ProgressBar scrollBar;
    private Rect listArea;
    private Rect scrollTrack;
    private Rect nextArea;    
    public final void releaseImages() {
    }
    
    /**
     * Does nothing until rows are set, and presses on the header halves are left to onTap. On the
     * scroll track, a press above the thumb sets key 0 and a press below it sets key 1 on the
     * canvas key array; a press on the thumb does nothing.
     */
    public final void onPress(final int x, final int y) {
        if (this.rows == null) {
            return;
        }
        if (!this.prevArea.contains(x, y) && !this.nextArea.contains(x, y)) {
            if (this.scrollTrack.contains(x, y)) {
                if (this.scrollTrack != null && this.scrollBar != null) {
                	int y2 = y - this.scrollTrack.y;
                    if (y2 < this.scrollBar.getPosition()) {
                        listener.getCanvas().keys[0] = true;
                        return;
                    }
                    if (y2 > this.scrollBar.getPosition() + this.scrollBar.getThumbLength()) {
                        listener.getCanvas().keys[1] = true;
                        return;
                    }
                }
            }
            else if (this.listArea.contains(x, y)) {
            	// Converts the y offset to a screen row; for example, rowHeight 17 and offset 40
            	// give row 2. The row is then clamped to the first data line and to the label
            	// count.
            	this.cursorRow = (y - this.listArea.y) / this.rowHeight; 
         		cursorRow = (cursorRow < 1) ? 1 : cursorRow;
       		      cursorRow = (cursorRow > rowLabels.length) ? rowLabels.length : cursorRow;
                if (this.scrollBar != null) {
                    // The bar takes the absolute row index, not the screen row.
                    this.scrollBar.setValue(this.cursorRow - 1 + this.firstRow);
                }
            }
        }
    }
    
    /**
     * Moves the cursor the same way onPress does in the list area, but leaves the scroll bar
     * alone.
     */
    public final void onDrag(final int x, final int y) {
        if (this.rows == null) {
            return;
        }
        if (this.listArea.contains(x, y)) {
            this.cursorRow = (y - this.listArea.y) / this.rowHeight;
            this.cursorRow = ((this.cursorRow < 1) ? 1 : this.cursorRow);
            this.cursorRow = ((this.cursorRow > this.rowLabels.length) ? this.rowLabels.length : this.cursorRow);
        }
    }    
    /**
     * A tap on a header half pages the columns by one, clamped the same way as the left and right
     * keys.
     */
    public final void onTap(final int x, final int y) {
        if (this.prevArea.contains(x, y)) {
            --this.firstColumn;
            this.firstColumn = ((this.firstColumn < 0) ? 0 : this.firstColumn);
        }
        else if (this.nextArea.contains(x, y)) {
            ++this.firstColumn;
            this.firstColumn = ((this.firstColumn > this.columnTitles.length - this.visibleColumns) ? (this.columnTitles.length - this.visibleColumns) : this.firstColumn);
        }
        else if (this.listArea.contains(x, y)) {
        	// The tapped row is stored before handleKeys sends the activate event for it.
        	int cursorRow_ = (y-this.listArea.y)/rowHeight;
           	cursorRow_ = (cursorRow_<1)?1:cursorRow_;
           	cursorRow_ = (cursorRow_>rowLabels.length)?rowLabels.length:cursorRow_;
            this.cursorRow = cursorRow_;
           	listener.getCanvas().keys[4] = true;
            handleKeys(listener.getCanvas().keys);
        }
    }
    
}
