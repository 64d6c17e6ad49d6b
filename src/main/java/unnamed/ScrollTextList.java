/*
 * Wraps a body text and an optional header into rows that fit the widget width. A page is
 * visibleRows rows, set by height divided by rowHeight. Up and down keys move topRow by one page,
 * and a ProgressBar with one step per page is stepped alongside. Pointer presses and drags are
 * turned into key flags in the canvas key array and run through handleKeys. Keys 2 to 6 go to the
 * listener as events. Row layout is rebuilt in layoutRows, which setText calls after each change.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Scrollable wrapped text with an optional centred header from headerText. It pages one screen at
 * a time.
 */
public final class ScrollTextList extends BaseWidget {
   private ProgressBar scrollBar = null;
   private Rect scrollTrack = null;
   private Rect pageArea = null;
   private int textColor = 16777215;
   private int highlightColor = 16777215;
   private String headerText = "";
   private String text = "";
   private int messageBase = 0;
   private int rowCount = 0;
   private Vector rows = null;
   private Vector headerRows = null;
   /**
    * Shared by all instances: the font height plus two pixels of spacing.
    */
   private static int rowHeight;
   private int visibleRows = 0;
   /**
    * First body row drawn. It changes by whole pages and is reset to 0 by every layout.
    */
   private int topRow = 0;
   /**
    * rowCount minus visibleRows, floored at 0. Paging down stops adding once topRow reaches it.
    */
   private int maxTopRow = 0;
   private int scrollBarWidth = 4;
   /**
    * 4 draws rows left-anchored and 1 centres them, matching the Graphics LEFT and HCENTER
    * anchors. Any other value draws no body text.
    */
   private int alignment = 4;

   static {
      rowHeight = AppConfig.fontHeight + 2;
   }

   public ScrollTextList(int messageBase, String text, Rect bounds) {
      super(bounds);
      this.x += 2;
      this.text = text;
      this.messageBase = messageBase;
      this.layoutRows();
   }

   /**
    * Every call resets the scroll position to the top. For example, 25 rows with 10 visible give
    * maxTopRow 15, fullPages 2 and pageCount 3, so the scroll bar gets three steps.
    */
   private void layoutRows() {
      this.rowCount = 0;
      this.visibleRows = 0;
      this.topRow = 0;
      this.maxTopRow = 0;
      this.rows = Utils.wrapText(this.text, this.width, AppConfig.uiFont);
      this.headerRows = Utils.wrapText(this.headerText, this.width, AppConfig.uiFont);
      this.visibleRows = this.height / rowHeight;
      this.rowCount = this.headerText.equals("") ? this.rows.size() : this.headerRows.size() + this.rows.size();
      this.maxTopRow = this.rowCount - this.visibleRows > 0 ? this.rowCount - this.visibleRows : 0;
      // pageArea leaves out an 18-pixel strip on the right, where the scroll track sits.
      this.pageArea = new Rect(this.x, this.y, this.width - 18, this.height);
      this.scrollTrack = new Rect(this.x + this.width - this.scrollBarWidth - 3, this.y + 2, this.scrollBarWidth, this.height - 7);
      int fullPages = this.rowCount / this.visibleRows;
      int pageCount = this.rowCount % this.visibleRows > 0 ? fullPages + 1 : fullPages;
      this.scrollBar = new ProgressBar(this.scrollTrack, pageCount);
   }

   public final void releaseImages() {
      this.rows = null;
      this.headerRows = null;
      this.scrollBar.releaseImages();
   }

   public final void paint(Graphics g) {
      g.setFont(AppConfig.uiFont);
      g.setClip(this.x, this.y, this.width, this.height);
      g.setColor(0);
      g.fillRect(this.x, this.y, this.width, this.height);
      // The clip height is a whole number of rows, so the extra row each loop below draws before
      // breaking is cut off.
      g.setClip(this.x, this.y, this.width, this.visibleRows * rowHeight);
      int row;
      if (!this.headerText.equals("")) {
         for(row = 0; row < this.headerRows.size(); ++row) {
            g.setColor(this.highlightColor);
            g.drawString((String)this.headerRows.elementAt(row), (this.x + this.x + this.width) / 2, row * rowHeight + this.y, 17);
            g.drawLine(this.x, this.headerRows.size() * rowHeight + this.y, this.x + this.width - 12, this.headerRows.size() * rowHeight + this.y);
         }

         for(row = this.topRow; row < this.rows.size(); ++row) {
            g.setColor(this.textColor);
            if (this.alignment == 4) {
               g.drawString((String)this.rows.elementAt(row), this.x, this.headerRows.size() * rowHeight + rowHeight * row + 2 - this.topRow * rowHeight + this.y, 20);
            } else if (this.alignment == 1) {
               g.drawString((String)this.rows.elementAt(row), this.x + this.width / 2, this.headerRows.size() * rowHeight + rowHeight * row + 2 - this.topRow * rowHeight + this.y, 17);
            }

            // With a header, the break point is reduced by the header rows, because those rows
            // already take space at the top.
            if (row == this.visibleRows - this.headerRows.size() + this.topRow) {
               break;
            }
         }
      } else {
         for(row = this.topRow; row < this.rows.size(); ++row) {
            g.setColor(this.textColor);
            if (this.alignment == 4) {
               g.drawString((String)this.rows.elementAt(row), this.x, rowHeight * row + 2 - this.topRow * rowHeight + this.y, 20);
            } else if (this.alignment == 1) {
               g.drawString((String)this.rows.elementAt(row), this.x + this.width / 2, rowHeight * row + 2 - this.topRow * rowHeight + this.y, 17);
            }

            if (row == this.visibleRows + this.topRow) {
               break;
            }
         }
      }

      if (this.rowCount > this.visibleRows) {
         this.scrollBar.paint(g);
      }

      g.setColor(0);
   }

   public final void setText(String text) {
      this.text = text;
      this.layoutRows();
   }

   public final void setAlignment(int alignment) {
      this.alignment = alignment;
   }

   /**
    * Paging down adds a page while topRow is below maxTopRow, so with 25 rows and 10 visible it
    * goes 0, 10, 20. Each handled key is cleared with resetKeys so it acts once.
    */
   public final void handleKeys(boolean[] keys) {
      if (keys[0]) {
         if (this.topRow > 0) {
            this.topRow = this.topRow - this.visibleRows;
         }

         this.scrollBar.stepBack();
         this.listener.getCanvas().resetKeys();
      } else if (keys[1]) {
         if (this.topRow < this.maxTopRow) {
            this.topRow = this.topRow + this.visibleRows;
         }

         this.scrollBar.stepForward();
         this.listener.getCanvas().resetKeys();
      } else if (keys[2]) {
         // Remaining keys are forwarded to the listener as messageBase+4 through messageBase+8.
         this.listener.handleEvent(new Message(this.messageBase + 4, 0, this));
         this.listener.getCanvas().resetKeys();
      } else if (keys[3]) {
         this.listener.handleEvent(new Message(this.messageBase + 5, 0, this));
         this.listener.getCanvas().resetKeys();
      } else if (keys[4]) {
         this.listener.handleEvent(new Message(this.messageBase + 6, 0, this));
         this.listener.getCanvas().resetKeys();
      } else if (keys[5]) {
         this.listener.handleEvent(new Message(this.messageBase + 7, 0, this));
         this.listener.getCanvas().resetKeys();
      } else {
         if (keys[6]) {
            this.listener.handleEvent(new Message(this.messageBase + 8, 0, this));
            this.listener.getCanvas().resetKeys();
         }

      }
   }

   /**
    * A press in the upper half of pageArea pages back and one in the lower half pages forward. A
    * press exactly at the middle does nothing.
    */
   public final void onPress(int pointerX, int pointerY) {
      if (this.pageArea != null && this.pageArea.contains(pointerX, pointerY)) {
         if ((pointerY -= this.pageArea.y) < this.height / 2) {
            this.listener.getCanvas().keys[0] = true;
            this.handleKeys(this.listener.getCanvas().keys);
         } else if (pointerY > this.height / 2) {
            this.listener.getCanvas().keys[1] = true;
            this.handleKeys(this.listener.getCanvas().keys);
         }
      }

      // On the scroll track, a press above the thumb pages back and one below it pages forward. A
      // press on the thumb itself is ignored.
      if (this.scrollTrack != null && this.scrollTrack.contains(pointerX, pointerY) && !this.pageArea.contains(pointerX, pointerY)) {
         int offset;
         if ((offset = pointerY - this.scrollTrack.y) < this.scrollBar.getPosition()) {
            this.listener.getCanvas().keys[0] = true;
            this.handleKeys(this.listener.getCanvas().keys);
         } else if (offset > this.scrollBar.getPosition() + this.scrollBar.getThumbLength()) {
            this.listener.getCanvas().keys[1] = true;
            this.handleKeys(this.listener.getCanvas().keys);
         }
      }

   }

   /**
    * Each drag event on the track runs the same above/below-thumb test, so dragging outside the
    * thumb pages once per event.
    */
   public final void onDrag(int pointerX, int pointerY) {
      if (this.scrollTrack != null && this.scrollTrack.contains(pointerX, pointerY)) {
         int offset;
         if ((offset = pointerY - this.scrollTrack.y) < this.scrollBar.getPosition()) {
            this.listener.getCanvas().keys[0] = true;
            this.handleKeys(this.listener.getCanvas().keys);
         } else if (offset > this.scrollBar.getPosition() + this.scrollBar.getThumbLength()) {
            this.listener.getCanvas().keys[1] = true;
            this.handleKeys(this.listener.getCanvas().keys);
         }
      }

   }
}
