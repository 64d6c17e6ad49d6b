/*
 * Builds one ticker row at the bottom of the screen. The constructor formats name, price, change
 * and change rate into strings with colours and works out the gap between them, and paint draws
 * them left to right. The name uses the UI font while the numbers use PixelText glyphs, so widths
 * are counted in glyph columns. All formatting happens once, at construction, so new figures need
 * a new instance.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class StockRowView extends BaseWidget {
  private String[] texts = null; // [0] 名称   [1] 现价   [2] 涨跌   [3] 涨跌幅
  private int[] colors = null;
  private String name;
  private int decimals;
  private int price;
  private int prevClose;
  private int rate;
  private int gap = 0;
  
  public StockRowView(String name, int decimals, int price, int prevClose, int rate) {
    // The row is fixed at x 43, 23 pixels above the screen bottom, 90 pixels narrower than the
    // screen and 24 pixels high.
    super(new Rect(43, AppConfig.screenHeight - 23, AppConfig.screenWidth - 90, 24));
    this.name = name;
    this.decimals = decimals;
    this.price = price;
    this.prevClose = prevClose;
    // A zero price means there is no quote, so prevClose is zeroed and the price and change show
    // as dashes.
    if (this.price == 0) {
      this.prevClose = 0;
    }
    this.rate = rate;
    // 计算中间空格数目
    int extra = width - AppConfig.uiFont.stringWidth(this.name);
    extra -= AppConfig.tileWidth;
    // Counts the glyph columns left after the name and one tile: width 150, name 48 and tile 8
    // leave 94, which at glyphWidth 6 is 15 columns, and minus 3 gives 12.
    int freeColumns = extra / PixelText.glyphWidth - 3;
    texts = new String[4];
    colors = new int[4];
    // 名称
    texts[0] = this.name;
    colors[0] = 0xffff00;
    // 现价
    if (this.price != 0) {
      texts[1] = String.valueOf(this.price);
      // Drops the last `decimals` digits by truncation, not rounding: 12345 with 2 decimals gives
      // "123". Shorter prices are padded with zeros first, so 5 gives "0".
      while (texts[1].length() <= this.decimals) texts[1] = new StringBuffer("0").append(texts[1]).toString();
      texts[1] = texts[1].substring(0, texts[1].length() - this.decimals);
      colors[1] = PixelText.diffColor(this.price, this.prevClose);
      // 涨跌
      texts[2] = String.valueOf(this.price - this.prevClose);
      // Only the digits count toward the length, so -12 at 2 decimals shows as "-0.12".
      if (texts[2].length() - (this.price < this.prevClose ? 1 : 0) > this.decimals) {
        texts[2] = texts[2].substring(0, texts[2].length() - this.decimals);
      } else {
        texts[2] = PixelText.formatOrDash(this.price - this.prevClose, this.decimals);
      }
      colors[2] = colors[1];
    } else {
      texts[1] = "-";
      texts[2] = "-";
      colors[1] = 0x00ffff;
      colors[2] = colors[1];
    }
    extra = freeColumns - texts[1].length() - texts[2].length();
    // 涨跌百分比
    if (this.rate == 0) {
      texts[3] = "-";
      colors[3] = 0x00ffff;
    } else {
      // Up to 4 digits are shown with four decimals (123 gives "0.0123"). Longer values lose
      // their last 4 digits (56789 gives "5").
      texts[3] = String.valueOf(this.rate);
      colors[3] = 0x00ffff;
      if (texts[3].length() - (this.rate < 0 ? 1 : 0) <= 4) {
        // 补位
        texts[3] = PixelText.formatDecimal(this.rate, 4);
      } else {
        texts[3] = texts[3].substring(0, texts[3].length() - 4);
      }
    }
    // Continuing that example, price "123" and change "5" leave 12 - 3 - 1 = 8, a rate of "0.0123"
    // gives 8 - 6 + 3 = 5, and the gap becomes 5/2 = 2 columns, never less than 1.
    extra = extra - texts[3].length() + 3;  // 补位
    gap = extra / 2;
    gap = gap < 1 ? 1 : gap;
  }

  public void releaseImages() {}

  public void paint(Graphics g) {
    g.setClip(x, y, width + 5, height);
    g.setColor(0);
    g.fillRect(x, y + 2, width + 5, height - 5); 
    int ox = x, oy = y + (height - AppConfig.fontHeight) / 2;
    // 名字
    g.setColor(colors[0]);
    g.drawString(texts[0], ox, oy, Graphics.TOP | Graphics.LEFT);
    ox += AppConfig.uiFont.stringWidth(name);
    oy = y + (height - PixelText.glyphHeight) / 2;
    // 现价
    ox += PixelText.glyphWidth;
    g.setColor(colors[1]);
    PixelText.drawText(g, texts[1], ox, oy, Graphics.TOP | Graphics.LEFT);
    ox += texts[1].length() * PixelText.glyphWidth;
    // 涨跌
    ox += PixelText.glyphWidth * gap;
    g.setColor(colors[2]);
    PixelText.drawText(g, texts[2], ox, oy, Graphics.TOP | Graphics.LEFT);
    ox += texts[2].length() * PixelText.glyphWidth;
    // 百分比
    ox += PixelText.glyphWidth * gap;
    if (texts[3].length() != 0) {
      g.setColor(colors[3]);
      PixelText.drawText(g, texts[3], ox, oy, Graphics.TOP | Graphics.LEFT);
      ox += PixelText.glyphWidth * texts[3].length();
      oy = y + (height - AppConfig.tileHeight) / 2;
      // % 符号
      if (!texts[3].equals("-")) {
        Utils.drawTile(g, ox, oy, 3, 14, 1);
      }
    }
  }
  
  public String getName() {
    return name;
  }
}
