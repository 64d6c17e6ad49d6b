/*
 * Draws one text item, measuring its width once with the UI font and taking its height from the
 * caller.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextItem extends BaseItem {
  private String text;
  private int textWidth;
  private int textHeight;

  public TextItem(String text, boolean inLink, int link, int row, byte itemKind, int height) {
    super(inLink, link, row, (byte) 0);
    this.text = text;
    this.textWidth = AppConfig.uiFont.stringWidth(text);
    this.textHeight = height;
  }

  public int getWidth() {
    return this.textWidth;
  }
  
  public int getHeight() {
    return this.textHeight;
  }

  public String getText() {
    return this.text;
  }
  
  public void draw(int x, int y, Graphics g) {
    // Link text is underlined 2 pixels above the item's bottom, across its measured width.
    if (this.isLink) {
      // 激活状态
      g.setColor(this.color);
      g.drawString(this.text, x, y, Graphics.TOP | Graphics.LEFT);
      // 画下划线
      y += this.textHeight - 2;
      g.drawLine(x, y, x + this.textWidth, y);
    } else {
      // 普通状态
      g.setColor(this.color);
      g.drawString(this.text, x, y, Graphics.TOP | Graphics.LEFT);
    }
  }

  public void drawSelected(int x, int y, int selectedLink, Graphics g) {
    // 能够显示
    if (this.isLink) {
      int width = this.textWidth;
      int height = this.textHeight;
      // 被选中
      if (this.linkIndex == selectedLink) {
        g.setColor(0xffffff);
        g.fillRect(x, y, width, height);
        g.setColor(0);
      }
      g.drawString(this.text, x, y, Graphics.TOP | Graphics.LEFT);
    } else {
      // 普通状态
      g.setColor(this.color);
      g.drawString(this.text, x, y, Graphics.TOP | Graphics.LEFT);
    }
  }
}
