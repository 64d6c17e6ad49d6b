/*
 * Shows one line at a time from a list of text lines in a bordered black box, advancing to the
 * next line every 40 paint calls and wrapping back to the first. Both constructors wrap each input
 * string to the widget width in the UI font and flatten the pieces into one array, so one long
 * string can take several consecutive turns.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 循环显示的文字条
 */
public final class Ticker2 extends BaseWidget {
  private String[] texts;
  private int frames;
  private Vector items = new Vector();
  private int offset = 0;
  private int index = 0;

  public Ticker2(Rect r, String tx) {
    super(r);
    wrapText(tx);
    texts = new String[items.size()];
    items.copyInto(texts);
  }

  public Ticker2(Rect r, Vector tx) {
    super(r);
    for (int i = 0; i < tx.size(); i++) {
      String txt = (String) tx.elementAt(i);
      wrapText(txt);
    }
    texts = new String[items.size()];
    items.copyInto(texts);
  }

  /**
   * 切行
   */
  private void wrapText(String text) {
    // Runs after super(r), so width already holds the box width.
    Vector tempVector = Utils.wrapText(text, width, AppConfig.uiFont);
    for (int i = 0; i < tempVector.size(); i++) items.addElement(tempVector.elementAt(i));
  }

  public final void paint(Graphics g) {
    frames++;
    g.setFont(AppConfig.uiFont);
    g.setClip(x, y, width, height);
    g.setColor(0x000000);
    g.fillRect(x, y, width, height);
    g.setColor(173, 173, 173);
    g.drawRect(x, y, width - 1, height - 1);
    if (texts != null) {
      if (frames >= 40) {
        frames = 0;
        index += 1;
        // With three lines, index goes 0, 1, 2 and then back to 0, each line shown for 40 frames.
        index = index >= texts.length ? 0 : index;
      }
      g.setColor(173, 173, 173);
      // An empty list draws only the box.
      if (texts != null && texts.length != 0)
        g.drawString(texts[index], x + 5, y + (height - AppConfig.fontHeight) / 2, Graphics.LEFT | Graphics.TOP);
    }
  }

  public final void releaseImages() {
  }
}
