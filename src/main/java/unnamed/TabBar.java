/*
 * Draws a bottom tab strip with an icon marking the selected tab, and lets callers or pointer taps
 * change the selection. The constructor prerenders one 22-pixel-high background per mode by tiling
 * the strip graphic and adding a 52 by 14 label slice for each tab, cut from one wide label image.
 * paint draws that background, the selected tab's icon and a divider line. next and previous wrap
 * within the icon count, and onPress picks the tab under the pointer and notifies the listener
 * with a message type of 10 plus the bar's id.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TabBar extends BaseWidget {
  private Image[] tabIcons;
  private Image tabBar;
  private int tabId;
  private int selected;
  /**
   * Each tab is a quarter of the screen width in every mode, so in key mode the two tabs fill only
   * the left half.
   */
  private int tabWidth;
  public static int tabModeMain = 0;
  public static int tabModeAlt = 1;
  public static int tabModeKeys = 2;
  private int mode = 0;

  public TabBar(Rect r, int id, int mod) {
    super(r);

    tabId = id;
    mode = mod;
    if (mode == tabModeMain) {
      tabIcons = new Image[4];
      tabWidth = AppConfig.screenWidth / 4;

      for (int i = 0; i < 4; i++) {
        tabIcons[i] = Utils.loadImage("/screen/tab" + (i + 1) + ".png");
      }

      tabBar = Utils.loadImage("/screen/tab.png");

      Image tempImage = Image.createImage(AppConfig.screenWidth, 22);
      Graphics g = tempImage.getGraphics();

      g.setColor(0);
      g.fillRect(0, 0, AppConfig.screenWidth, 22);

      // Tiles the strip graphic across the width; the last tile is cut off at the image edge.
      for (int i = 0; i < AppConfig.screenWidth; i += tabBar.getWidth()) {
        g.drawImage(tabBar, i, 0, Graphics.TOP | Graphics.LEFT);
      }

      Image texts = Utils.loadImage("/screen/words.png");

      for (int i = 0; i < 4; i++) {
        // Label i sits at offset i*52 inside the label image, so drawing the image shifted left by
        // i*52 under a 52-pixel clip shows only that slice, centred in tab i. On a 240-pixel
        // screen tabWidth is 60, so tab 1's clip starts at 64 and the image is drawn at 12.
        g.setClip(tabWidth * i + (tabWidth - 52) / 2, 4, 52, 14);
        g.drawImage(texts, tabWidth * i + (tabWidth - 52) / 2 - i * 52, 5,
                    Graphics.LEFT | Graphics.TOP);
      }

      // The prerendered image replaces the loaded strip graphic, so paint needs only one drawImage
      // for the background.
      tabBar = tempImage;
    } else if (mode == tabModeAlt) {
      tabIcons = new Image[4];
      tabWidth = AppConfig.screenWidth / 4;

      tabIcons[0] = Utils.loadImage("/screen/tab1.png");
      tabIcons[1] = Utils.loadImage("/screen/tab5.png");
      tabIcons[2] = Utils.loadImage("/screen/tab6.png");
      tabIcons[3] = Utils.loadImage("/screen/tab7.png");

      tabBar = Utils.loadImage("/screen/tab.png");

      Image tempImage = Image.createImage(AppConfig.screenWidth, 22);
      Graphics g = tempImage.getGraphics();

      g.setColor(0);
      g.fillRect(0, 0, AppConfig.screenWidth, 22);

      for (int i = 0; i < AppConfig.screenWidth; i += tabBar.getWidth()) {
        g.drawImage(tabBar, i, 0, Graphics.TOP | Graphics.LEFT);
      }

      Image texts = Utils.loadImage("/screen/words2.png");

      for (int i = 0; i < 4; i++) {
        g.setClip(tabWidth * i + (tabWidth - 52) / 2, 4, 52, 14);
        g.drawImage(texts, tabWidth * i + (tabWidth - 52) / 2 - i * 52, 5,
                    Graphics.LEFT | Graphics.TOP);
      }

      tabBar = tempImage;
    } else if (mode == tabModeKeys) {
      tabIcons = new Image[2];
      tabWidth = AppConfig.screenWidth / 4;

      tabIcons[0] = Utils.loadImage("/screen/tabk.png");
      tabIcons[1] = Utils.loadImage("/screen/tabk2.png");

      tabBar = Utils.loadImage("/screen/tab.png");

      Image tempImage = Image.createImage(AppConfig.screenWidth / 2, 22);
      Graphics g = tempImage.getGraphics();

      g.setColor(0);
      g.fillRect(0, 0, AppConfig.screenWidth, 22);

      g.setClip(0, 0, AppConfig.screenWidth / 2, 22);

      // Key mode renders only a half-width background, covering the two tab slots.
      for (int i = 0; i < AppConfig.screenWidth / 2; i += tabBar.getWidth()) {
        g.drawImage(tabBar, i, 0, Graphics.TOP | Graphics.LEFT);
      }

      Image texts = Utils.loadImage("/screen/tabwordsk.png");

      for (int i = 0; i < 2; i++) {
        g.setClip(tabWidth * i + (tabWidth - 52) / 2, 4, 52, 14);
        g.drawImage(texts, tabWidth * i + (tabWidth - 52) / 2 - i * 52, 5,
                    Graphics.LEFT | Graphics.TOP);
      }

      tabBar = tempImage;
    }
  }

  public final void paint(Graphics g) {
    g.setClip(x, y, width, height);
    g.drawImage(tabBar, x, y, Graphics.LEFT | Graphics.TOP);
    // Centres the icon as if it were 60 pixels wide within the selected tab's slot.
    g.drawImage(tabIcons[selected],
                x + tabWidth * selected + (tabWidth - 60) / 2, y + 1,
                Graphics.LEFT | Graphics.TOP);
    g.setColor(0x979797);
    g.drawLine(x, y + 1, x + width, y + 1);

    if (mode == tabModeKeys) {
      // Key mode adds a vertical divider at mid-width and centres a hint in the right half,
      // vertically within 26 pixels.
      g.drawLine(x + width / 2 + 1, y + 1, x + width / 2 + 1, y + height);

      // touchMode picks which of the two hint strings is drawn.
      if (AppConfig.touchMode == 1)
        g.drawString("点击切换", x + width * 3 / 4, y + (26 - AppConfig.fontHeight) / 2,
                     Graphics.HCENTER | Graphics.TOP);
      else g.drawString("按 * 键切换", x + width * 3 / 4, y + (26 - AppConfig.fontHeight) / 2,
                     Graphics.HCENTER | Graphics.TOP);
    }
  }

  public final void setSelected(int selected) {
    this.selected = selected;
  }

  public final int getSelected() {
    return selected;
  }

  /**
   * next and previous cycle through the tabs: 0 to 3, or 0 to 1 in key mode.
   */
  public final int next() {
    selected = selected + 1;
    // With two icons in key mode, next from 1 gives 2, which exceeds the last index and wraps to
    // 0.
    selected = selected > tabIcons.length - 1 ? 0 : selected;
    return selected;
  }

  public final int previous() {
    selected = selected - 1;
    // From 0, previous gives -1, which wraps to the last index.
    selected = selected < 0 ? tabIcons.length - 1 : selected;
    return selected;
  }

  public final void onPress(int pointerX, int pointerY) {
    if (bounds.contains(pointerX, pointerY)) {
      if (mode == tabModeKeys) {
        // In key mode a tap right of the second slot leaves the selection unchanged, but the
        // listener is still notified below.
        if ((pointerX - x) / tabWidth < 2) selected = (pointerX - x) / tabWidth;
      } else selected = (pointerX - x) / tabWidth;
      // Adding tabId to 10 gives each bar its own message type.
      listener.handleEvent(new Message(10 + tabId, 0, this));
    }
  }

  public final void releaseImages() {
  }
}
