/*
 * Draws a black two-column quote grid in which each row shows a label and a value for the left
 * column and another pair for the right. setMode picks the short 14-label set (mode 0) or the full
 * 20-label set and spaces the rows to fit the height. setValues supplies the value strings and
 * colours, which paint reads at the same indexes as the labels, so both must be called before
 * painting.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MarketGridView extends BaseWidget {
  // 第一项为左列名称, 第二项为右列名称
  private String[] shortLabels = {
    "最新", "昨收", "涨跌", "开盘", "涨幅", "最高", "震幅", "最低", "量比", "上涨",
    "总手", "平盘", "总额", "下跌"
  };
  // 第一项为左列名称, 第二项为右列名称
  private String[] fullLabels = {
    "最新", "均价", "涨跌", "昨收", "涨幅", "今开", "震幅", "换手", "总手", "最高",
    "现手", "最低", "总额", "量比", "涨停", "跌停", "内盘", "外盘", "总市值", "流通"
  };
  private String[] currentLabels = null;
  private String[] currentValues = null;
  private int[] currentColors = null;
  private int mode;
  
  private int eventBase = 1000;
  private int topInset;
  private int rowSpacing;

  public MarketGridView(Rect rect, int eventBase) {
    super(rect);
    this.eventBase = eventBase;
  }

  // 切换模式
  public void setMode(int mode) {
    this.mode = mode;
    int rowCount = 0;
    if (this.mode == 0) {
      this.currentLabels = this.shortLabels;
      rowCount = this.currentLabels.length / 2;
      // Leftover height is shared between rows: with height 100 and fontHeight 12 in mode 0, 100 -
      // 7*12 = 16 gives spacing 16/7 = 2 and inset (16 % 7)/2 = 1.
      this.rowSpacing = (this.height - rowCount * AppConfig.fontHeight) / rowCount;
      this.topInset = (this.height - rowCount * AppConfig.fontHeight) % rowCount / 2;
    } else {
      this.currentLabels = this.fullLabels;
      rowCount = this.currentLabels.length / 2;
      this.rowSpacing = (this.height - rowCount * AppConfig.fontHeight) / rowCount;
      this.topInset = (this.height - rowCount * AppConfig.fontHeight) % rowCount / 2;
    }
  }

  public void setValues(String[] values, int[] colors) {
    this.currentValues = values;
    this.currentColors = colors;
  }

  public void releaseImages() {}
  
  public void paint(Graphics g) {
    g.setFont(AppConfig.uiFont);
    g.setClip(x, y, width, height);
    g.setColor(0);
    g.fillRect(x, y, width, height);
    int ox = x, oy = y + topInset, index = 0;
    for (int i = 0, size = currentLabels.length / 2; i < size; i++) {
      // Even indexes hold the left column and the next odd index the right one.
      index = (i << 1);
      // 左侧名称
      g.setColor(0xffffff);
      g.drawString(currentLabels[index], ox + 10, oy, Graphics.TOP | Graphics.LEFT);
      // 右侧名称
      g.drawString(currentLabels[index + 1], ox + width / 2, oy, Graphics.TOP | Graphics.LEFT);
      // 左侧值
      g.setColor(currentColors[index]);
      // Values are right-aligned, the left ones 5 pixels before the middle and the right ones 10
      // pixels before the right edge.
      g.drawString(currentValues[index], ox - 5 + width / 2, oy, Graphics.TOP | Graphics.RIGHT);
      // 右侧值
      index = (i << 1) + 1;
      g.setColor(currentColors[index]);
      g.drawString(currentValues[index], ox - 10 + width, oy, Graphics.TOP | Graphics.RIGHT);
      oy += rowSpacing + AppConfig.fontHeight;
    }
  }

  // 按下 4、5、6 号键时发出事件
  public void handleKeys(boolean[] keys) {
    // Keys 4, 5 and 6 all post the same message, type eventBase + 6 (1006 for 1000).
    if (keys[4] || keys[5] || keys[6]) {
      listener.handleEvent(new Message(eventBase + 6, 0, this));
      listener.getCanvas().requestRepaint();
    }
  }
}
