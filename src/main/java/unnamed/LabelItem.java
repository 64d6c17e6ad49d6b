package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LabelItem extends BaseItem {

	// Label text
	private String text;
	
	// Label image
	private Image image;

	// Key or identifier string
	private String key;

	// Dimensions
	private int width;
	private int height;

	public LabelItem(boolean inLink, int link, int row, byte itemKind) {
		// The kind is always 1; itemKind is not used.
		super(inLink, link, row, (byte) 1);
	}

	// Get width
	public final int getWidth() {
		return width;
	}

	// Get height
	public final int getHeight() {
		return height;
	}

	// Set image (uses image dims, not text dims)
	public final void setImage(Image img) {
		image = img;
		text = null;
		width = image.getWidth();
		height = image.getHeight();
	}

	// Set text
	public final void setText(String s) {
		// setText does not clear the image. draw prefers text whenever it is set.
		text = s;
		width = AppConfig.uiFont.stringWidth(text);
		// Height comes from AppConfig.screenHeight, not from the font.
		height = AppConfig.screenHeight;
	}

	// Set key
	public final void setKey(String key) {
		this.key = key;
	}

	// Get key
	public final String getKey() {
		return key;
	}

	// Draw the label (no selection highlight)
	public final void draw(int x, int y, Graphics g) {
		if (text != null) {
			// Anchor 20 is TOP (16) | LEFT (4).
			g.drawString(text, x, y, 20);
		} else {
			g.drawImage(image, x, y, 20);
		}
	}

	// Draw the label with selection highlight
	public final void drawSelected(int x, int y, int selectedLink, Graphics g) {
		if (text != null) {
			g.drawString(text, x, y, 20);
		} else {
			g.drawImage(image, x, y, 20);
			// Highlight if this is the selected label
			if (isLink && linkIndex == selectedLink) {
				g.setColor(0x00FF00);
				g.drawRect(x+1, y, width - 1, height);
				g.drawRect(x, y-1, width - 1, height);
			}
		}
	}
}
