/*
 * Abstract row item that holds a link flag, a link index (default -1), a row position, a kind byte
 * and a grey default color; subclasses supply size and plain or selected drawing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class BaseItem {

	public boolean isLink;

	public int position;

	public int color;

	public int linkIndex;

	public byte kind;

	public Rect bounds;

	protected BaseItem(boolean inLink, int link, int row, byte itemKind) {
		color = 0xADADAD;
		linkIndex = -1;
		isLink = inLink;
		linkIndex = link;
		position = row;
		kind = itemKind;
	}

	// Set color from hex string
	public final void setHexColor(String s) {
		if (s != null && s.length() != 0) {
			// Parses plain hex without a prefix, so "FF0000" gives 0xFF0000; a null or empty
			// string keeps the current color.
			color = Integer.parseInt(s, 16);
		}
	}

	public abstract int getWidth();

	public abstract int getHeight();

	public abstract void draw(int x, int y, Graphics g);

	public abstract void drawSelected(int x, int y, int selectedLink, Graphics g);
}
