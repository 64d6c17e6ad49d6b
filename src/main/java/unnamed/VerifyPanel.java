/*
 * Fills its bounds with a blank panel and draws the current message wrapped and centred, starting
 * a third of the way down the screen. A back label is drawn at the bottom unless hideBack was
 * called. Keys 5 and 6, and presses inside the back area, reach the listener as menuBase+7 and
 * menuBase+8. state is only stored for callers to read and to pick the paint case.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class VerifyPanel extends BaseWidget {
   private int menuBase;
   private String message = "正在验证，请稍后...";
   /**
    * A single press rectangle: a 34-pixel strip along the screen bottom, inset 15 pixels on each
    * side.
    */
   private Rect[] backArea = new Rect[1];
   private int state = 0;
   private int backHidden = 0;

   public VerifyPanel(int menuBase, Rect bounds) {
      super(bounds);
      this.menuBase = menuBase;
      this.backArea[0] = new Rect(this.x + 15, AppConfig.screenHeight - 34, this.width - 30, 34);
      this.state = 0;
      this.backHidden = 0;
   }

   public final void setMessage(String message) {
      this.message = message;
   }

   public final void setState(int state) {
      this.state = state;
   }

   public final int getState() {
      return this.state;
   }

   public final void hideBack(int flag) {
      this.backHidden = 1;
   }

   public final void paint(Graphics g) {
      g.setClip(this.x, this.y - 1, this.width, this.height);
      g.setColor(0);
      g.fillRect(this.x, this.y - 1, this.width, this.height);
      g.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
      g.setColor(16777215);
      // States 0, 1 and 2 draw the same wrapped message. Any other state leaves only the cleared
      // background.
      switch(this.state) {
      case 0:
         drawWrapped(g, this.message, new Rect(AppConfig.screenWidth / 10, AppConfig.screenHeight / 3, (AppConfig.screenWidth << 2) / 5, 100));
         break;
      case 1:
         drawWrapped(g, this.message, new Rect(AppConfig.screenWidth / 10, AppConfig.screenHeight / 3, (AppConfig.screenWidth << 2) / 5, 100));
         break;
      case 2:
         drawWrapped(g, this.message, new Rect(AppConfig.screenWidth / 10, AppConfig.screenHeight / 3, (AppConfig.screenWidth << 2) / 5, 100));
      }

      if (this.backHidden == 0) {
         g.drawImage(AppConfig.titleBarImage, 0, AppConfig.screenHeight + 2, 36);
         g.setColor(0);
         g.drawString("返回", this.x + AppConfig.screenWidth - 8, AppConfig.screenHeight - (24 - AppConfig.fontHeight) / 2, 40);
      }
   }

   /**
    * Lines are centred on the area's horizontal middle and spaced fontHeight+2 apart. The area
    * height plays no part in placing them.
    */
   private static void drawWrapped(Graphics g, String text, Rect area) {
      Vector lines = Utils.wrapText(text, area.width, AppConfig.uiFont);

      for(int i = 0; i < lines.size(); ++i) {
         g.setColor(16777215);
         g.drawString((String)lines.elementAt(i), area.x + area.width / 2, area.y + (AppConfig.fontHeight + 2) * i, 17);
      }

   }

   /**
    * Key 5 sends menuBase+7 and key 6 sends menuBase+8. The keys are cleared afterwards whether or
    * not one of them matched.
    */
   public final void handleKeys(boolean[] keys) {
      if (keys[5]) {
         this.listener.getCanvas().resetKeys();
         this.listener.handleEvent(new Message(this.menuBase + 7, 0, this));
      } else if (keys[6]) {
         this.listener.getCanvas().resetKeys();
         this.listener.handleEvent(new Message(this.menuBase + 8, 0, this));
      }

      this.listener.getCanvas().resetKeys();
   }

   public final void onPress(int pointerX, int pointerY) {
      // Presses count only while the back label is shown.
      if (this.backHidden == 0 && this.backArea[0].contains(pointerX, pointerY)) {
         this.listener.getCanvas().resetKeys();
         this.listener.handleEvent(new Message(this.menuBase + 8, 0, this));
      }

   }

   public final void onTap(int pointerX, int pointerY) {
   }

   public final void releaseImages() {
   }
}
