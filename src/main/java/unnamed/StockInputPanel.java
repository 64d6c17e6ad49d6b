/*
 * Lets the user build a list of stock codes with an on-screen keypad or the device keys. Rows live
 * in two parallel vectors: items holds the code text and itemValues holds a name or status. The
 * last row is the input row, mirrored by codeBuffer, which starts with a two-letter exchange
 * prefix. While that row is selected, digit keys append to it, the exchange key cycles the prefix
 * and delete removes one digit. Messages at eventBase plus an offset tell the listener when to
 * act; it can then fill values, mark errors or call moveSelectionToInput for a fresh row.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class StockInputPanel extends BaseWidget
{
	private Rect[] keyBounds;
	private int eventBase;
	/**
	 * Keypad labels in row-major order: index 5 deletes, index 11 cycles the exchange and the rest
	 * are digits, so a key's index is also its keyLabels index.
	 */
	private String[] keyLabels = new String[]{"1", "2", "3", "4", "5", "←", "6", "7", "8", "9", "0", "市"};
	private Vector items = null;
	private Vector itemValues = null;
	private ProgressBar scrollBar = null;
	private Rect listArea = null;
	private Rect scrollArea = null;
	private Rect scrollHitArea = null;
	private int selectedRow = 0;
	private int scrollOffset = 0;
	private int visibleRows = 0;
	private int rowHeight = 0;
	private int scrollBarWidth = 5;
	private int rowGap = 5;
	private String[] exchangeNames = new String[]{"SH", "SZ", "HK"};
	private int exchangeIndex = 0;
	/**
	 * Text of the input row, a prefix plus the typed digits such as "SH600000"; appendKey treats a
	 * length of 8 as a complete code.
	 */
	private StringBuffer codeBuffer = new StringBuffer();
	private String[] codeNames = null;
	private String[] valueNames = null;
	
	public StockInputPanel(int id, Rect area, String[] codes, String[] values)
	{
		super(area);
		// Events sent to the listener are eventBase+2 to eventBase+8.
		eventBase = 4000;
		codeNames = codes;
		valueNames = values;
		layoutKeys();
	}
	
	private void layoutKeys()
	{
		keyBounds = new Rect[keyLabels.length];
		byte rows = 2;
		byte columns = 6;
		for(int row = 0; row < rows; ++row)
		{
			// Key rows are laid out upward from the bottom edge, so labels 0 to 5 form the bottom
			// row and labels 6 to 11 the row above it.
			int keyY = y + height - (row + 1) * (2 + AppConfig.fontHeight);
			for(int column = 0; column < columns; ++column)
			{
				// Splits the width minus 10 into six columns with 2 px gaps; at width 240, column
				// 0 spans 0 to 40 and is drawn 38 px wide, and column 1 starts at 40.
				int left = (width - 10) * column / columns + column * 2;
				int right = (width - 10) * (column + 1) / columns + 2 * (column + 1);
				keyBounds[row * columns + column] = new Rect(left, keyY, right - left - 2, AppConfig.fontHeight);
			}
		}
		listArea = new Rect(x, y, width, height - (AppConfig.fontHeight << 1) - 8);
		items = new Vector();
		itemValues = new Vector();
		rowHeight = AppConfig.fontHeight + rowGap;
		visibleRows = listArea.height / rowHeight;
		// largest row height at which all visible rows still fit
		while(listArea.height - rowHeight * visibleRows >= 0)
			rowHeight++;
		rowHeight--;
		
		if(codeNames.length > 0)
		{
			appendItems(codeNames);
			appendValues(valueNames);
		}
		// The input row is appended after any given codes, with a placeholder value, and
		// codeBuffer starts out as the same prefix.
		appendItem(exchangeNames[exchangeIndex]);
		codeBuffer.append(exchangeNames[exchangeIndex]);
		appendValue("股票名称");
		// Selects the input row; with 7 items and 5 visible rows this gives selectedRow 4 and
		// scrollOffset 2.
		if(items.size() <= visibleRows)
			selectedRow = items.size() - 1;
		else
		{
			selectedRow = visibleRows - 1;
			scrollOffset = items.size() - visibleRows;
		}
		if(scrollBar == null && items.size() != 0)
		{
			// A 20 px strip on the right catches touches, while the drawn bar is only 4 px wide;
			// its value, items.size() - visibleRows, is the offset that shows the last row.
			scrollHitArea = new Rect(listArea.x + listArea.width - 20, listArea.y + 3, 20, visibleRows * rowHeight - rowGap + 5);
			scrollArea = new Rect(listArea.x + listArea.width - 6, listArea.y + 3, 4, visibleRows * rowHeight - rowGap + 5);
			scrollBar = new ProgressBar(scrollArea, items.size());
			scrollBar.setScale(visibleRows);
			scrollBar.setValue(items.size() - visibleRows);
		}
		if(listArea == null)
		{
			if(scrollBar != null)
				listArea = new Rect(listArea.x, listArea.y, width - scrollBarWidth, visibleRows * rowHeight);
			else
				listArea = new Rect(listArea.x, listArea.y, width, visibleRows * rowHeight);
		}
	}
	
	public final void paint(Graphics graphics)
	{
		graphics.setFont(AppConfig.uiFont);
		graphics.setClip(x, y, width, height);
		graphics.setColor(0);
		graphics.fillRect(x, y, width, height);
		int i;
		for(i = 0; i < keyBounds.length; ++i)
			PixelText.drawButton(graphics, keyLabels[i], keyBounds[i].x, keyBounds[i].y, keyBounds[i].width, keyBounds[i].height, false);
		
		graphics.setClip(x, y, width, height);
		graphics.setColor(16776960);
		if(!items.isEmpty())
			for(i = 0; i < visibleRows && i + scrollOffset < items.size(); ++i)
			{
				// The highlight band for the selected row spans the whole screen width.
				if(selectedRow == i)
				{
					graphics.setColor(96, 96, 96);
					graphics.fillRect(0, y + i * rowHeight + 3, AppConfig.screenWidth, AppConfig.fontHeight + 4);
					graphics.setColor(128, 128, 128);
					graphics.drawRect(0, y + i * rowHeight + 3, AppConfig.screenWidth, AppConfig.fontHeight + 4);
					graphics.setColor(16776960);
				}
				paintRow(graphics, 0, i);
				graphics.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
				// The input row gets an extra frame starting at x 20, ten digit widths wide.
				if(i + scrollOffset == items.size() - 1)
				{
					graphics.setColor(160, 160, 160);
					graphics.drawRect(20, y + i * rowHeight + 3, AppConfig.digitCharWidth * 10, AppConfig.fontHeight + 4);
				}
			}
		
		if(items.size() > visibleRows)
			scrollBar.paint(graphics);
		
	}
	
	private void paintRow(Graphics graphics, int column, int row)
	{
		if(getValueAt(scrollOffset + row).equals("错误代码") || getValueAt(scrollOffset + row).equals("重复代码"))
			graphics.setColor(9474192);
		else
			graphics.setColor(16776960);
		graphics.setClip(x, y + row * rowHeight + 5, AppConfig.screenWidth - scrollBarWidth, AppConfig.fontHeight);
		// Draws the 1-based row number, the code text 23 px in, and the value right-aligned
		// (anchor 24) against the edge of the scroll bar.
		graphics.drawString((new StringBuffer(String.valueOf(scrollOffset + row + 1))).append(".").toString(), x + 3, y + row * rowHeight + 5, 20);
		int index = scrollOffset + row;
		graphics.drawString(items.isEmpty() ? "" : (String)items.elementAt(index), x + 20 + 3, y + row * rowHeight + 5, 20);
		graphics.drawString(getValueAt(scrollOffset + row), (x + AppConfig.screenWidth - scrollBarWidth) - 5, y + row * rowHeight + 5, 24);
	}
	
	public final Vector getItems()
	{
		return items;
	}
	
	public final Vector getItemValues()
	{
		return itemValues;
	}
	
	/**
	 * Starts a new input row only when the buffer holds digits beyond its prefix; otherwise it
	 * returns false and changes nothing.
	 */
	public final boolean moveSelectionToInput()
	{
		if(codeBuffer.length() > 2 && items.size() < visibleRows)
		{
			codeBuffer.delete(0, codeBuffer.length());
			appendItem(exchangeNames[exchangeIndex]);
			appendValue("股票名称");
			codeBuffer.append(exchangeNames[exchangeIndex]);
			// The list still fits, so the selection moves down one slot, onto the new last row if
			// it was on the previous one.
			selectedRow++;
			return true;
		}
		if(codeBuffer.length() > 2 && items.size() >= visibleRows)
		{
			codeBuffer.delete(0, codeBuffer.length());
			appendItem(exchangeNames[exchangeIndex]);
			appendValue("股票名称");
			codeBuffer.append(exchangeNames[exchangeIndex]);
			// The window is full, so the list scrolls by one row and the scroll bar is rebuilt for
			// the new row count.
			scrollOffset++;
			scrollBar = new ProgressBar(scrollArea, items.size());
			scrollBar.setScale(visibleRows);
			scrollBar.setValue(items.size() - visibleRows);
			return true;
		}
		return false;
	}
	
	public final void deleteSelected()
	{
		// The input row at the last index is never removed, and both vectors drop the same index
		// so they stay aligned.
		if(selectedRow + scrollOffset < items.size() - 1)
		{
			items.removeElementAt(selectedRow + scrollOffset);
			itemValues.removeElementAt(selectedRow + scrollOffset);
			if(scrollBar != null)
				if(items.size() > visibleRows)
				{
					scrollBar = new ProgressBar(scrollArea, items.size());
					scrollBar.setScale(visibleRows);
					scrollBar.setValue(items.size() - visibleRows);
				}
				else
					scrollBar.setValue(items.size() - visibleRows);
			
		}
	}
	
	private void appendItem(String item)
	{
		items.addElement(item);
	}
	
	private void appendItems(String[] newItems)
	{
		for(int i = 0; i < newItems.length; ++i)
			items.addElement(newItems[i]);
		
	}
	
	private void setItemAt(int index, String item)
	{
		items.setElementAt(item, index);
	}
	
	private void appendValue(String value)
	{
		itemValues.addElement(value);
	}
	
	private void appendValues(String[] values)
	{
		for(int i = 0; i < values.length; ++i)
			itemValues.addElement(values[i]);
		
	}
	
	public final void setValueAt(int index, String value)
	{
		itemValues.setElementAt(value, index);
	}
	
	public final void markAllErrors()
	{
		// Stops before the last entry so the input row keeps its value.
		for(int i = 0; i < itemValues.size() - 1; ++i)
			itemValues.setElementAt("错误代码", i);
		
	}
	
	public final int indexOfItem(String name)
	{
		for(int i = 0; i < items.size(); ++i)
		{
			if(((String)items.elementAt(i)).equals(name))
				return i;
		}
		
		return -1;
	}
	
	private String getValueAt(int index)
	{
		// An empty value vector yields an empty string instead of an index error.
		if(itemValues.isEmpty())
			return "";
		return (String)itemValues.elementAt(index);
	}
	
	private int currentIndex()
	{
		return scrollOffset + selectedRow;
	}
	
	private void appendKey(int key)
	{
		codeBuffer.append(keyLabels[key]);
		setItemAt(currentIndex(), codeBuffer.toString());
		setValueAt(currentIndex(), "股票名称");
		// Eight characters is a two-letter prefix plus six digits; at that length the panel sends
		// the same eventBase + 6 message as the confirm key.
		if(codeBuffer.length() == 8)
			listener.handleEvent(new Message(eventBase + 6, 0, this));
		
	}
	
	public final void handleKeys(boolean[] keys)
	{
		// Navigation and command keys form one if-else chain, with keys 0 and 1 moving the
		// selection; only the up move notifies the listener. The editing checks below still run in
		// the same call.
		if(keys[0])
		{
			--selectedRow;
			listener.handleEvent(new Message(eventBase + 2, 0, this));
			listener.getCanvas().resetKeys();
			if(selectedRow < 0 && !items.isEmpty())
				scrollBar.stepBack();
			scrollIntoView();
		}
		else if(keys[1])
		{
			selectedRow++;
			listener.getCanvas().resetKeys();
			if(selectedRow >= visibleRows && !items.isEmpty())
				scrollBar.stepForward();
			scrollIntoView();
		}
		else if(keys[4])
		{
			listener.handleEvent(new Message(eventBase + 6, 0, this));
			listener.getCanvas().resetKeys();
		}
		else if(keys[5])
		{
			listener.handleEvent(new Message(eventBase + 7, 0, this));
			listener.getCanvas().resetKeys();
		}
		else if(keys[6])
		{
			listener.handleEvent(new Message(eventBase + 8, 0, this));
			listener.getCanvas().resetKeys();
		}
		else if(keys[2])
		{
			listener.handleEvent(new Message(eventBase + 4, 0, this));
			listener.getCanvas().resetKeys();
		}
		else if(keys[3])
		{
			listener.handleEvent(new Message(eventBase + 5, 0, this));
			listener.getCanvas().resetKeys();
		}
		// digit, exchange and delete keys only edit the last (input) row
		if(selectedRow + scrollOffset == items.size() - 1)
		{
			// Device keys 11 to 15 map to labels 0 to 4 (digits 1 to 5), keys 16 to 19 map to
			// labels 6 to 9, and key 8 maps to label 10, the zero.
			if(keys[11])
			{
				appendKey(0);
				return;
			}
			if(keys[12])
			{
				appendKey(1);
				return;
			}
			if(keys[13])
			{
				appendKey(2);
				return;
			}
			if(keys[14])
			{
				appendKey(3);
				return;
			}
			if(keys[15])
			{
				appendKey(4);
				return;
			}
			if(keys[16])
			{
				appendKey(6);
				return;
			}
			if(keys[17])
			{
				appendKey(7);
				return;
			}
			if(keys[18])
			{
				appendKey(8);
				return;
			}
			if(keys[19])
			{
				appendKey(9);
				return;
			}
			if(keys[8])
			{
				appendKey(10);
				return;
			}
			if(keys[9])
			{
				// Swaps the two-letter prefix for the next exchange, wrapping from the last to the
				// first, and resets the row's value to the placeholder.
				codeBuffer.delete(0, 2);
				exchangeIndex++;
				exchangeIndex = exchangeIndex > exchangeNames.length - 1 ? 0 : exchangeIndex;
				codeBuffer.insert(0, exchangeNames[exchangeIndex]);
				setItemAt(currentIndex(), codeBuffer.toString());
				setValueAt(currentIndex(), "股票名称");
				return;
			}
			// Delete is ignored while only the prefix remains, so the prefix is never removed.
			if((keys[10] || keys[20]) && codeBuffer.length() > 2)
			{
				codeBuffer.deleteCharAt(codeBuffer.length() - 1);
				setItemAt(currentIndex(), codeBuffer.toString());
				setValueAt(currentIndex(), "股票名称");
				return;
			}
		}
	}
	
	public final void onPress(int pointX, int pointY)
	{
		if(scrollBar != null && scrollHitArea.contains(pointX, pointY))
		{
			// Makes the touch relative to the strip. A touch above the thumb acts as up, one below
			// its end (offset plus scale times length) acts as down, and one on the thumb does
			// nothing.
			pointY -= scrollHitArea.y;
			if(pointY < scrollBar.getThumbOffset() || pointY > scrollBar.getThumbOffset() + scrollBar.getScale() * scrollBar.getThumbLength())
			{
				if(pointY < scrollBar.getThumbOffset())
				{
					--selectedRow;
					listener.handleEvent(new Message(eventBase + 2, 0, this));
					listener.getCanvas().resetKeys();
					if(selectedRow < 0 && !items.isEmpty())
						scrollBar.stepBack();
					scrollIntoView();
				}
				else if(pointY > scrollBar.getThumbOffset() + scrollBar.getScale() * scrollBar.getThumbLength())
				{
					selectedRow++;
					listener.getCanvas().resetKeys();
					if(selectedRow >= visibleRows && !items.isEmpty())
						scrollBar.stepForward();
					scrollIntoView();
				}
			}
			return;
		}
		if(listArea != null)
			if(listArea.contains(pointX, pointY))
			{
				if(scrollBar != null && scrollHitArea.contains(pointX, pointY))
					return;
				// A tap below the last row counts as a tap on it.
				pointY = Math.min(pointY - listArea.y, (items.size() - 1 - scrollOffset) * rowHeight);
				// Tapping the row that is already selected sends eventBase + 6; with 20 px rows, a
				// touch 45 px into the list picks row 2.
				if(selectedRow == pointY / rowHeight)
					listener.handleEvent(new Message(eventBase + 6, 0, this));
				selectedRow = pointY / rowHeight;
				scrollIntoView();
			}
			else if(selectedRow + scrollOffset == items.size() - 1)
				for(int key = 0; key < keyBounds.length; ++key)
					if(keyBounds[key].contains(pointX, pointY))
					{
						// Keypad touches count only while the input row is selected: key 11 cycles
						// the exchange, key 5 deletes, and every other index is passed to
						// appendKey as its label index.
						if(key == 11)
						{
							codeBuffer.delete(0, 2);
							exchangeIndex++;
							exchangeIndex = exchangeIndex > exchangeNames.length - 1 ? 0 : exchangeIndex;
							codeBuffer.insert(0, exchangeNames[exchangeIndex]);
							setItemAt(currentIndex(), codeBuffer.toString());
							setValueAt(currentIndex(), "股票名称");
							return;
						}
						if(key == 5)
						{
							if(codeBuffer.length() > 2)
							{
								codeBuffer.deleteCharAt(codeBuffer.length() - 1);
								setItemAt(currentIndex(), codeBuffer.toString());
								setValueAt(currentIndex(), "股票名称");
							}
							return;
						}
						appendKey(key);
						return;
					}
			
	}
	
	public final void onDrag(int pointX, int pointY)
	{
		// Drags inside the scroll strip repeat the press logic, stepping the selection once per
		// drag event.
		if(scrollBar != null && scrollHitArea.contains(pointX, pointY))
			onPress(pointX, pointY);
	}
	
	public final void onTap(int pointX, int pointY)
	{
	}
	
	/**
	 * Repairs selectedRow after a one-step move. Leaving the top either wraps to the last row or
	 * scrolls up; leaving the bottom slot either scrolls down or wraps to the first row. For
	 * example, with 7 items, 5 visible rows and offset 2, a selectedRow of 5 is past the last
	 * item, so both values reset to 0.
	 */
	private void scrollIntoView()
	{
		if(items == null)
			return;
		if(!items.isEmpty())
			if(selectedRow < 0)
				if(scrollOffset == 0)
				{
					// wrap around to the last row
					if(items.size() < visibleRows)
					{
						selectedRow = items.size() - 1;
						scrollOffset = 0;
						scrollBar.setValue(items.size() - visibleRows);
					}
					else
					{
						selectedRow = visibleRows - 1;
						scrollOffset = items.size() - visibleRows;
						if(scrollOffset < 0)
							scrollOffset = 0;
						scrollBar.setValue(items.size() - visibleRows);
					}
				}
				else
				{
					scrollOffset--;
					selectedRow = 0;
				}
			else if(selectedRow == visibleRows)
			{
				if(selectedRow + scrollOffset < items.size())
				{
					scrollOffset++;
					selectedRow = visibleRows - 1;
				}
				else
				{
					selectedRow = 0;
					scrollOffset = 0;
					scrollBar.setValue(0);
				}
			}
			else if(items.size() < visibleRows && selectedRow == items.size())
			{
				selectedRow = 0;
				scrollOffset = 0;
				scrollBar.setValue(0);
			}
		
	}
	
	public final void releaseImages(){}
}
