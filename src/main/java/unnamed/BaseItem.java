package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class BaseItem {

	public boolean selected;

	public int position;

	public int color;

	public int selection;

	public byte kind;

	public Rect style;

	protected BaseItem(boolean flag, int i, int j, byte byte0) {
		color = 0xADADAD;
		selection = -1;
		selected = flag;
		selection = i;
		position = j;
		kind = byte0;
	}

	// Set color from hex string
	public final void setHexColor(String s) {
		// Parses hex such as "FF0000" to 0xFF0000. Null or empty keeps the default 0xADADAD; other
		// non-hex text throws NumberFormatException.
		if (s != null && s.length() != 0) {
			color = Integer.parseInt(s, 16);
		}
	}

	public abstract int getWidth();

	public abstract int getHeight();

	public abstract void draw(int x, int y, Graphics g);

	public abstract void drawSelected(int x, int y, int i, Graphics g);
}
