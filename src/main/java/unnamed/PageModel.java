/*
 * Lays out a parsed markup page as a flat list of drawable items in document order, and keeps link
 * focus and scrolling over that list. parse walks a token stream of Tag objects and Strings. Its
 * helpers append text, image and table-cell items, each stamped with the current row number and,
 * inside a link, the index of that link in the parallel links list. paint draws from firstVisible
 * down until the screen is full, saving each item's rectangle and the last drawn index, which
 * hitTest and the focus methods then read. Image labels are queued during parsing and filled later
 * through nextImageUrl followed by setCurrentImage. parse only appends, so reset clears the lists
 * between pages.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PageModel {
  private BrowserView view;
  private int width;
  private int height;

  private String title;

  /**
   * Pen position while parsing: curX returns to the view's x on each new line and grows by each
   * item's width plus a 2-pixel gap, and curY grows by the line height plus 2 on each break. paint
   * does not read these and places items again itself.
   */
  private int curX;
  private int curY;

  /**
   * Row number stamped into each new item as its position; paint, scrolling and the row moves
   * group items by it.
   */
  private int row;

  /**
   * Index the next added item will take. Every addItem is paired with one increment, so after
   * reset it stays equal to items.size(), and a link value taken from it names the link's first
   * item.
   */
  private int itemIndex;
  private int itemCount;
  private int imageIndex;

  /**
   * firstVisible is the item paint starts from. lastVisible is the last item the latest paint
   * drew, so after a scroll it is stale until paint runs again.
   */
  private int firstVisible;
  private int lastVisible;
  /**
   * Item index of the first link marked stay="1" on the page; 0 doubles as none, which
   * restoreFocus relies on.
   */
  private int stayIndex = 0;

  /**
   * selectedLink indexes links. cursorItem is the item index of the focused link's first item, or
   * of the item hit by hitTest.
   */
  private int selectedLink;
  private int cursorItem;
  private int lastRow;
  private int tokenCount;

  private int linkCount;

  private boolean inAnchor;

  private int lineHeight;

  /**
   * links holds TaggedValue entries in document order: value is the first item index, url the
   * resolved target, and kind is set to 0 after text, 1 after an image, 2 for a plain table-cell
   * link. imageQueue holds 1-based item indices as strings.
   */
  private Vector links;
  private Vector items;
  private Vector imageQueue;

  /**
   * Style state applied to each new item while parsing: textColor comes from the open style tag
   * and is "" outside one.
   */
  private String textColor = "";
  /**
   * cellIndex counts cells in the current tr, and columnCount is the table's col attribute; both
   * go to each MenuItem's setPosition.
   */
  private int cellIndex = 0;
  private int columnCount = 0;
  /**
   * Attributes of the latest table, still set after it closes. A property of "1" both routes cell
   * link text to addMenuText and makes paint fill the background.
   */
  private String tableBorder = null;
  private String tableProperty = null;
  /**
   * backgroundColor and highlightColor come from the card tag, and rowBgColor from the current tr;
   * paint reads backgroundColor as a hex number.
   */
  private String backgroundColor = "";
  private String highlightColor = "";
  private String rowBgColor = "";

  /**
   * width and height are copied once, so later size changes of the view are not seen here,
   * although addWrappedText reads view.width for its limit each time.
   */
  public PageModel(BrowserView view) {
    this.view = view;
    this.width = view.width;
    this.height = view.height;
    this.links = new Vector();
    this.items = new Vector();
    this.imageQueue = new Vector();
  }

  /**
   * Empties the page so the next parse starts at item 0 and row 0. stayIndex, title and the style
   * and table fields are not cleared here; parse clears stayIndex itself.
   */
  public final void reset() {
    this.links.removeAllElements();
    this.items.removeAllElements();
    this.imageQueue.removeAllElements();
    this.curX = this.view.x;
    this.curY = 0;
    this.itemIndex = 0;
    this.row = 0;
    this.tokenCount = 0;
    this.itemCount = 0;
    this.linkCount = 0;
    this.lastVisible = 0;
    this.firstVisible = 0;
    this.selectedLink = 0;
    this.cursorItem = 0;
  }

  /**
   * itemCount and linkCount mirror the vector sizes; every caller of addItem also advances
   * itemIndex.
   */
  private void addItem(BaseItem item) {
    this.items.addElement(item);
    this.itemCount++;
  }

  private void addLink(TaggedValue link) {
    this.links.addElement(link);
    this.linkCount++;
  }

  /**
   * Returns the focused link, or null when the page has none; selectedLink is expected to be in
   * range.
   */
  public final TaggedValue currentLink() {
    if (this.links.size() <= 0)
      return null;
    return (TaggedValue)this.links.elementAt(this.selectedLink);
  }

  /**
   * Moves focus to the previous link, or scrolls up when no link is left above. Focus only moves
   * while the cursor item is on screen (cursorItem >= firstVisible), and if the new item lies
   * above firstVisible the view scrolls back one row. Returns true only when selectedLink and
   * firstVisible are both 0. Any exception ends the call with false, keeping the changes made so
   * far.
   */
  public final boolean focusPrevious() {
    try {
      if (this.selectedLink > 0) {
        if (this.cursorItem >= this.firstVisible) {
          this.cursorItem = ((TaggedValue)this.links.elementAt(--this.selectedLink)).value;
        // When the new link and the one just left are both plain table-cell links (kind 2), the
        // walk goes back from the new link to the nearest link whose cell has the same itemIndex
        // as the cell just left, and focus lands there.
        if ((((TaggedValue)this.links.elementAt(this.selectedLink)).kind == 2) && (((TaggedValue)this.links.elementAt(this.selectedLink + 1)).kind == 2)) {
          int i = ((TaggedValue)this.links.elementAt(this.selectedLink + 1)).value;
          MenuItem cell = (MenuItem)this.items.elementAt(i);
          int index = this.selectedLink + 1;

          int group = cell.itemIndex;
          do {
            i = ((TaggedValue)this.links.elementAt(--index)).value;
            cell = (MenuItem)this.items.elementAt(i);
          }while ((cell.itemIndex != group) && (index >= 0));

          if (index >= 0) {
            this.selectedLink = index;
            this.cursorItem = i;
          }
        }
        }

        if (this.cursorItem < this.firstVisible) {
          // scroll back to the start of the previous row
          BaseItem first = (BaseItem)this.items.elementAt(--this.firstVisible);
          BaseItem prev = first;
          // Example: firstVisible 10, items 7 to 9 on row 3 and item 6 on row 2. The walk reads 9,
          // then 8, 7 and 6, stops at the row change and adds 1, so firstVisible becomes 7, the
          // start of row 3.
          while (first.position == prev.position) {
            if (this.firstVisible - 1 < 0)
              return false;
            prev = (BaseItem)this.items.elementAt(--this.firstVisible);
          }
          this.firstVisible += 1;
          return false;
        }
        return false;
      }if (this.firstVisible > 0) {
        this.firstVisible -= 1;
        BaseItem item = (BaseItem)this.items.elementAt(this.firstVisible);
        while (item.kind == 0) {
          if ((((TextItem)item).getText().length() != 0) || (this.firstVisible <= 0))

            break;
          this.firstVisible -= 1;
          item = (BaseItem)this.items.elementAt(this.firstVisible);
        }

        // Walks i back while the item before has the same row, leaving firstVisible on the row's
        // first item. If the row reaches index 0, the read at -1 throws and the catch returns
        // false with firstVisible already 0.
        if (this.firstVisible > 0) {
          int i = this.firstVisible;
          int rowPosition = ((BaseItem)this.items.elementAt(i)).position;
          do { this.firstVisible = i;
            i--; } while (((BaseItem)this.items.elementAt(i)).position == rowPosition);
        }

        return false;
      }
      return true;
    }
    catch (Exception e) {
    }
    return false;
  }

  /**
   * Same as focusPrevious without the table-cell regrouping: focus steps one link back in document
   * order.
   */
  public final boolean focusPreviousItem() {
    try {
      if (this.selectedLink > 0) {
        if (this.cursorItem >= this.firstVisible)
          this.cursorItem = ((TaggedValue)this.links.elementAt(--this.selectedLink)).value;
        if (this.cursorItem < this.firstVisible) {
          // scroll back to the start of the previous row
          BaseItem first = (BaseItem)this.items.elementAt(--this.firstVisible);
          BaseItem prev = first;
          while (first.position == prev.position) {
            if (this.firstVisible - 1 < 0)
              return false;
            prev = (BaseItem)this.items.elementAt(--this.firstVisible);
          }
          this.firstVisible += 1;
          return false;
        }
        return false;
      }if (this.firstVisible > 0) {
        this.firstVisible -= 1;
        BaseItem item = (BaseItem)this.items.elementAt(this.firstVisible);
        while (item.kind == 0) {
          if ((((TextItem)item).getText().length() != 0) || (this.firstVisible <= 0))

            break;
          this.firstVisible -= 1;
          item = (BaseItem)this.items.elementAt(this.firstVisible);
        }

        if (this.firstVisible > 0) {
          int i = this.firstVisible;
          int rowPosition = ((BaseItem)this.items.elementAt(i)).position;
          do { this.firstVisible = i;
            i--; } while (((BaseItem)this.items.elementAt(i)).position == rowPosition);
        }

        return false;
      }
      return true;
    }
    catch (Exception e) {
    }
    return false;
  }

  /**
   * Mirror of focusPrevious. Focus advances only while the cursor item was drawn by the last paint
   * (cursorItem < lastVisible), and the view scrolls one row when the new item is at or past
   * lastVisible. At the last link it only scrolls, and only while lastVisible is short of the
   * final item. There is no outer catch here and nothing is returned.
   */
  public final void focusNext() {
    if (this.selectedLink < this.linkCount - 1) {
      if (this.cursorItem < this.lastVisible) {
        this.cursorItem = ((TaggedValue)this.links.elementAt(++this.selectedLink)).value;
      // For two kind 2 links the walk goes forward to the nearest link whose cell has the same
      // itemIndex as the cell just left, stopping at the last link. If a read fails, the catch
      // keeps the index reached.
      if ((((TaggedValue)this.links.elementAt(this.selectedLink)).kind == 2) && (((TaggedValue)this.links.elementAt(this.selectedLink - 1)).kind == 2)) {
        int i = ((TaggedValue)this.links.elementAt(this.selectedLink - 1)).value;
        MenuItem cell = (MenuItem)this.items.elementAt(i);
        int index = this.selectedLink - 1;

        int group = cell.itemIndex;
        try {
          do {
            i = ((TaggedValue)this.links.elementAt(++index)).value;
            cell = (MenuItem)this.items.elementAt(i); } while ((cell.itemIndex != group) && (index < this.links.size() - 1));

          if (index >= 0) {
            this.selectedLink = index;
            this.cursorItem = i;
          }
        } catch (Exception localException) {
          this.selectedLink = index;
          this.cursorItem = i;
        }
      }
      }
      // Scrolling forward steps firstVisible past every item on the old first row. Example: items
      // 0 to 2 on row 0 and item 3 on row 1 give firstVisible 3.
      if (this.cursorItem >= this.lastVisible) {
        // scroll forward to the start of the next row
        BaseItem first = (BaseItem)this.items.elementAt(this.firstVisible);
        BaseItem next;
        do { next = (BaseItem)this.items.elementAt(++this.firstVisible);
        } while (first.position == next.position);

        return;
      }
    } else if (this.lastVisible < this.itemCount - 1) {
      BaseItem first = (BaseItem)this.items.elementAt(this.firstVisible);
      BaseItem next;
      do { next = (BaseItem)this.items.elementAt(++this.firstVisible);
      } while (first.position == next.position);
    }
  }

  /**
   * Same as focusNext without the table-cell regrouping.
   */
  public final void focusNextItem() {
    if (this.selectedLink < this.linkCount - 1) {
      if (this.cursorItem < this.lastVisible)
        this.cursorItem = ((TaggedValue)this.links.elementAt(++this.selectedLink)).value;
      if (this.cursorItem >= this.lastVisible) {
        // scroll forward to the start of the next row
        BaseItem first = (BaseItem)this.items.elementAt(this.firstVisible);
        BaseItem next;
        do { next = (BaseItem)this.items.elementAt(++this.firstVisible);
        } while (first.position == next.position);

        return;
      }
    } else if (this.lastVisible < this.itemCount - 1) {
      BaseItem first = (BaseItem)this.items.elementAt(this.firstVisible);
      BaseItem next;
      do { next = (BaseItem)this.items.elementAt(++this.firstVisible);
      } while (first.position == next.position);
    }
  }

  /**
   * Uses the rectangles saved by the last paint, so only items drawn then can be hit. Items with
   * linkIndex -1 belong to no link and are skipped.
   */
  public final boolean hitTest(int x, int y)
  {
    for (int i = this.firstVisible; i < this.lastVisible + 1; ++i) {
      BaseItem item = (BaseItem)items.elementAt(i);
      if ((!item.bounds.contains(x, y)) || (item.linkIndex == -1))
        continue;
      // The first matching item in paint order wins. Selection jumps to its link, and cursorItem
      // to that item rather than to the link's first item.
      this.cursorItem = i;
      selectedLink = item.linkIndex;

      return true;
    }

    return false;
  }

  /**
   * Puts focus on the stay link recorded by parse; with stayIndex 0 focus is left as it is.
   */
  public final void restoreFocus() {
    if (this.stayIndex != 0) {
      this.cursorItem = this.stayIndex;
      this.selectedLink = ((BaseItem)this.items.elementAt(this.stayIndex)).linkIndex;
    }
  }

  /**
   * Sets firstVisible to the first item on a later row. If there is none, the loop leaves
   * firstVisible on the last item.
   */
  public final void moveToNextRow() {
    int row = currentRow();
    for (int i = firstVisible; i < items.size(); i++) {
      BaseItem item = (BaseItem)items.elementAt(i);
      this.firstVisible = i;
      if (item.position - row > 0) {
        return;
      }
    }
  }

  /**
   * Walks back to the first item of the nearest earlier row: an item qualifies when its row is
   * lower and it is at index 0 or its predecessor is on another row. Example: rows [0,0,1,1,2]
   * with firstVisible 4 stop at index 2. With no earlier row firstVisible ends at 0.
   */
  public final void moveToPrevRow() {
    int row = currentRow();
    for (int i = firstVisible; i >= 0; i--) {
      BaseItem item = (BaseItem)items.elementAt(i);
      this.firstVisible = i;
      if ((item.position - row < 0) && ((i <= 0) || (((BaseItem)items.elementAt(i - 1)).position != item.position))) {
        return;
      }
    }
  }

  /**
   * Row of the first visible item; elementAt throws when items is empty.
   */
  public final int currentRow() {
    BaseItem item = (BaseItem)items.elementAt(this.firstVisible);
    return item.position;
  }

  /**
   * Tokens are Tag objects or Strings, and a Tag state of 1 is handled as opening and 2 as
   * closing. Only head, an opening card and an opening body start nested parsing. Other top-level
   * tags are skipped, and top-level text is added with wrapping. stayIndex is cleared first so
   * each page records its own stay link.
   */
  public final void parse(Vector tokens) {
    Tag tag = null;
    this.stayIndex = 0;

    Enumeration eTokens = tokens.elements();
    while (eTokens.hasMoreElements()) {
      Object token = eTokens.nextElement();
      this.tokenCount++;

      if (token instanceof Tag) {
        tag = (Tag)token;
        if (tag.getTagName().equals("head")) {
          parseHead(eTokens, tag);
        } else if ((tag.getTagName().equals("card")) && (tag.getState() == 1)){
          // scolor goes to every MenuItem's highlight, and bgcolor is what paint fills menu tables
          // with.
          this.highlightColor = tag.getAttribute("scolor");
          this.backgroundColor = tag.getAttribute("bgcolor");
          parseBlock(eTokens, tag);
        }
        else if ((tag.getTagName().equals("body")) && (tag.getState() == 1)) {
          parseBlock(eTokens, tag);
        }

      } else {
        addWrappedText((String)token);
      }
    }
  }

  /**
   * Consumes tokens up to the closing head. The token after an opening title becomes the title and
   * must be a String. Without a closing head, nextElement throws.
   */
  private void parseHead(Enumeration tokens, Tag tag) {
    Object token = null;
    while (true) {
      token = tokens.nextElement();
      this.tokenCount++;
      if ((token instanceof Tag)) {
        tag = (Tag)token;
        if ((tag.getTagName().equals("head")) && (tag.getState() == 2))
          return;
        if ((tag.getTagName().equals("title")) && (tag.getState() == 1)) {
          this.title = ((String)tokens.nextElement());
        } else if (tag.getTagName().equals("link")) {
        }
      }
    }
  }

  /**
   * Parses until the closing tag with the same name as tag, recursing for nested blocks, so every
   * opened block must be closed or nextElement throws. A p ends with a line break, a div is broken
   * before and after, a span adds nothing, and loose text goes through addWrappedText.
   */
  private void parseBlock(Enumeration tokens, Tag tag) {
    String tagName = tag.getTagName();
    Object token = null;
    while (true) {
      token = tokens.nextElement();
      this.tokenCount++;
      if ((token instanceof Tag)) {
        tag = (Tag)token;
        String tn = tag.getTagName();
        if ((tn.equals(tagName)) && (tag.getState() == 2)) {
          return;
        }if (tn.equals("p")) {
          parseBlock(tokens, tag);

          newLine();
        } else if (tn.equals("div")) {
          newLine();
          parseBlock(tokens, tag);
          newLine();
        } else if (tn.equals("span")) {
          parseBlock(tokens, tag);
        }
        else if (tn.equals("a")) {
          // Since itemIndex equals items.size(), value is the index the link's first content item
          // will take.
          TaggedValue link = new TaggedValue();
          link.value = this.itemIndex;
          // Only the first stay link is kept; later ones leave stayIndex unchanged.
          if ((tag.getAttribute("stay") != null) && (tag.getAttribute("stay").equals("1"))) {
            this.stayIndex = (this.stayIndex == 0 ? this.itemIndex : this.stayIndex);
          }
          link.url = UrlUtils.resolveUrl(tag.getAttribute("href"), this.view.baseUrl);

          addLink(link);
          // inAnchor gives each item added before the closing a the linkIndex links.size() - 1,
          // the index of this link. Text here goes through addText, which does not wrap.
          this.inAnchor = true;
          while (true) {
            token = tokens.nextElement();
            this.tokenCount++;
            if ((token instanceof Tag)) {
              tag = (Tag)token;
              if ((tag.getTagName().equals("a")) && (tag.getState() == 2)) {
                this.inAnchor = false;
                break;
              }
              if (tag.getTagName().equals("style")) {
                parseStyle(tokens, tag);
              }
              else if (tag.getTagName().equals("img")) {
                // Link kind follows its last content token: 1 after an img tag, which is added as
                // an image, and 0 after text. Other tags are skipped.
                link.kind = 1;
                addImage(tag);
              }
            } else {
              link.kind = 0;
              addText((String)token);
            }
          }
        }
        else if (tn.equals("img")) {
          addImage(tag);
        }
        else if (tn.equals("anchor")) {
          // WML-style anchor: each opening go starts a new link at the current item index and sets
          // inAnchor, so later text is tied to the latest link and marks it kind 0. The closing
          // anchor clears inAnchor.
          TaggedValue link = null;

          while (true) {
            token = tokens.nextElement();
            this.tokenCount++;

            if ((token instanceof Tag)) {
              tag = (Tag)token;
              if ((tag.getTagName().equals("anchor")) && (tag.getState() == 2)) {
                this.inAnchor = false;
                break;
              }
              if ((tag.getTagName().equals("go")) && (tag.getState() == 1)) {
                link = new TaggedValue();
                link.value = this.itemIndex;
                link.url = UrlUtils.resolveUrl(tag.getAttribute("href"), this.view.baseUrl);

                addLink(link);
                this.inAnchor = true;
              }
            } else {
              if ((this.inAnchor) && (link != null)) {
                link.kind = 0;
              }
              addText((String)token);
            }
          }
        }
        else if (tn.equals("br")) {
          newLine();
        }
        else if (tn.equals("style")) {
          parseStyle(tokens, tag);
        }
        else if (tn.equals("table")) {
          // Both row and col must be present and numeric, or trim or parseInt throws.
          int row = Integer.parseInt(tag.getAttribute("row").trim());
          this.columnCount = Integer.parseInt(tag.getAttribute("col").trim());
          this.tableBorder = tag.getAttribute("border");
          this.tableProperty = tag.getAttribute("property");

          parseBlock(tokens, tag);
        }
        else if (tn.equals("tr")) {
          // A new table row restarts the cell count and breaks the line, so each tr starts its own
          // layout row.
          this.cellIndex = 0;
          newLine();

          this.rowBgColor = tag.getAttribute("bgcolor");
          parseBlock(tokens, tag);
        }
        else if (tn.equals("td")) {
          // A cell is read flat rather than through parseBlock. It ends at its closing td or at a
          // bare closing a, and both advance cellIndex. Links inside follow the same stay and url
          // rules as a top-level a, and their own closing a ends only the inner loop.
          while (true) {
            token = tokens.nextElement();
            this.tokenCount++;
            if ((token instanceof Tag)) {
              tag = (Tag)token;
              if ((tag.getTagName().equals("a")) && (tag.getState() == 1)) {
                TaggedValue link = new TaggedValue();
                link.value = this.itemIndex;
                if ((tag.getAttribute("stay") != null) && (tag.getAttribute("stay").equals("1"))) {
                  this.stayIndex = (this.stayIndex == 0 ? this.itemIndex : this.stayIndex);
                }
                link.url = UrlUtils.resolveUrl(tag.getAttribute("href"), this.view.baseUrl);

                addLink(link);

                this.inAnchor = true;
                while (true) {
                  token = tokens.nextElement();
                  this.tokenCount++;
                  if ((token instanceof Tag)) {
                    tag = (Tag)token;
                    if ((tag.getTagName().equals("a")) && (tag.getState() == 2))
                    {
                      this.inAnchor = false;
                      break;
                    }
                    if (tag.getTagName().equals("style")) {
                      parseStyle(tokens, tag);
                    }

                  }
                  else if ((this.tableProperty != null) && (this.tableProperty.equals("1"))) {
                    addMenuText((String)token);
                  } else {
                    link.kind = 2;
                    String contentString = (String)token;
                    int width = AppConfig.uiFont.stringWidth(contentString);
                    MenuItem menuItem = new MenuItem(contentString, this.inAnchor, this.inAnchor ? this.links.size() - 1 : -1, this.row, (byte)2, this.view.lineHeight);

                    menuItem.setPosition(this.cellIndex, this.columnCount);
                    menuItem.setUnderline(this.tableBorder);
                    menuItem.setAlign(this.tableProperty);
                    menuItem.setHighlightColor(this.highlightColor);
                    menuItem.setHexColor(this.textColor);
                    menuItem.setBackgroundColor(this.rowBgColor);

                    addItem(menuItem);
                    this.itemIndex += 1;

                    this.curX += width + 2;
                    if (this.lineHeight < this.view.lineHeight)
                      this.lineHeight = this.view.lineHeight;
                  }

                }

              }
              else if (((tag.getTagName().equals("a")) && (tag.getState() == 2)) || ((tag.getTagName().equals("td")) && (tag.getState() == 2))) {
                this.cellIndex += 1;
                break;
              }
              if (tag.getTagName().equals("style"))
                parseStyle(tokens, tag);
            } else {
              addMenuText((String)token);
            }
          }
        }
      } else {
        addWrappedText((String)token);
      }
    }
  }

  /**
   * Starts a new layout row: curY moves down by the row's line height plus 2 (16 gives 18). An
   * empty TextItem is added on the new row as its marker, and focusPrevious skips these when
   * scrolling up.
   */
  private void newLine() {
    this.curX = this.view.x;
    this.curY += this.lineHeight + 2;
    this.lineHeight = 0;
    this.row += 1;
    this.itemIndex += 1;

    addItem(new TextItem("", false, -1, this.row, (byte)0, this.view.lineHeight));
  }

  /**
   * Adds s as one item on the current row without wrapping; used for text inside a and anchor.
   */
  private void addText(String s) {
    int width = AppConfig.uiFont.stringWidth(s);
    TextItem textItem = new TextItem(s, this.inAnchor, this.inAnchor ? this.links.size() - 1 : -1, this.row, (byte)0, this.view.lineHeight);

    textItem.setHexColor(this.textColor);
    addItem(textItem);
    this.itemIndex += 1;
    this.curX += width + 2;
    if (this.lineHeight < this.view.lineHeight)
      this.lineHeight = this.view.lineHeight;
  }

  /**
   * Adds s, splitting it when it does not fit between curX and the view's right edge less 5
   * pixels. The first piece fills the current line, and the rest goes to view.wrapText at
   * this.width, each returned piece on its own row.
   */
  private void addWrappedText(String s)
  {
    int maxWidth = this.view.width - this.curX - 5;
    int width = AppConfig.uiFont.stringWidth(s);

    if (width >= maxWidth) {
      // longest prefix that still leaves room for one more wide character
      String temp = null;
      int i = 0;
      int len = s.length();
      // Example: maxWidth 100, a 12-pixel probe and 10-pixel characters. i = 8 gives 80 + 12 = 92,
      // still under, and i = 9 gives 102, so the loop breaks with temp holding 9 characters (90
      // pixels) and the rest starting at index 9.
      for (; i < len; i++) {
        temp = s.substring(0, i);
        int tempWidth = AppConfig.uiFont.stringWidth(temp);
        tempWidth += AppConfig.uiFont.stringWidth("中");
        if (tempWidth >= maxWidth) {
          break;
        }

      }

      // An empty prefix, where the probe alone reaches maxWidth, adds no item and no break, so the
      // whole string goes to wrapText.
      if ((temp != null) && (temp.length() > 0)) {
        TextItem textItem = new TextItem(temp, this.inAnchor, this.inAnchor ? this.links.size() - 1 : -1, this.row, (byte)0, this.view.lineHeight);

        textItem.setHexColor(this.textColor);
        addItem(textItem);

        // This break moves down a row without the marker item that newLine adds.
        this.curX = this.view.x;
        this.curY += this.lineHeight + 2;
        this.lineHeight = 0;
        this.row += 1;
        this.itemIndex += 1;
      }

      if (i < len)
      {
        temp = s.substring(i, len);

        Vector textItems = this.view.wrapText(temp, this.width);
        int j = 0; for (int len2 = textItems.size(); j < len2; j++) {
          // A piece starts a new row whenever curX is off the left margin, so each piece after the
          // first moves down unless the previous one had zero width. lineHeight is not reset by
          // this break.
          if (this.curX != this.view.x) {
            this.curX = this.view.x;
            this.curY += this.lineHeight + 2;
            this.row += 1;
          }

          String text = (String)textItems.elementAt(j);
          TextItem textItem2 = new TextItem(text, this.inAnchor, this.inAnchor ? this.links.size() - 1 : -1, this.row, (byte)0, this.view.lineHeight);

          textItem2.setHexColor(this.textColor);
          addItem(textItem2);
          this.itemIndex += 1;

          this.curX += AppConfig.uiFont.stringWidth(text);
          this.lineHeight = this.view.lineHeight;
        }
      }

      return;
    }

    TextItem textItem = new TextItem(s, this.inAnchor, this.inAnchor ? this.links.size() - 1 : -1, this.row, (byte)0, this.view.lineHeight);

    textItem.setHexColor(this.textColor);
    addItem(textItem);
    this.itemIndex += 1;
    this.curX += width + 2;
    if (this.lineHeight < this.view.lineHeight)
      this.lineHeight = this.view.lineHeight;
  }

  /**
   * Adds an image as a LabelItem holding the alt text and the src, with one single quote stripped
   * from each end. src must be present and non-empty, or the charAt calls throw. The label only
   * gets an image right away if view.getImageOf returns one for the resolved URL. The key kept for
   * later fetching is the unresolved src.
   */
  private void addImage(Tag tag)
  {
    String altText = tag.getAttribute("alt");
    String imageUrl = tag.getAttribute("src");

    if (imageUrl.charAt(0) == '\'') {
      imageUrl = imageUrl.substring(1);
    }
    if (imageUrl.charAt(imageUrl.length() - 1) == '\'') {
      imageUrl = imageUrl.substring(0, imageUrl.length() - 1);
    }

    LabelItem labelItem = new LabelItem(this.inAnchor, this.inAnchor ? this.links.size() - 1 : -1, this.row, (byte)1);

    if (altText == null)
      labelItem.setText("");
    else {
      labelItem.setText(altText);
    }
    labelItem.setKey(imageUrl);

    addItem(labelItem);
    this.itemIndex += 1;
    // This stores items.size() after the add, which is the label's own index plus one, and
    // nextImageUrl subtracts 1 again. For example, a label added as the third item is queued as
    // "3" and read back at index 2. Every image is queued, even one already found in the view's
    // cache.
    this.imageQueue.addElement(Integer.toString(this.items.size()));
    // Only the alt text's width advances curX, with no 2-pixel gap.
    if (altText != null) {
      this.curX += AppConfig.uiFont.stringWidth(altText);
    }

    Image image = this.view.getImageOf(this.view.resolveUrl(imageUrl));
    if (image != null) {
      labelItem.setImage(image);
      // A taller image raises the row's line height, so the next break moves down by the image
      // height plus 2.
      if (image.getHeight() > this.lineHeight) {
        this.lineHeight = image.getHeight();
      }
    }
  }

  /**
   * Table-cell twin of addWrappedText, with the same split and wrap steps. Every piece is a
   * MenuItem carrying the cell position, border, alignment, highlight, text colour and row
   * background.
   */
  private void addMenuText(String s) {
    int maxWidth = this.view.width - this.curX - 5;
    int width = AppConfig.uiFont.stringWidth(s);

    if (width >= maxWidth) {
      // longest prefix that still leaves room for one more wide character
      String temp = null;
      int i = 0;
      int len = s.length();
      for (; i < len; i++) {
        temp = s.substring(0, i);
        int tempWidth = AppConfig.uiFont.stringWidth(temp);
        tempWidth += AppConfig.uiFont.stringWidth("中");
        if (tempWidth >= maxWidth) {
          break;
        }

      }

      if ((temp != null) && (temp.length() > 0)) {
        MenuItem menuItem = new MenuItem(temp, this.inAnchor, this.inAnchor ? this.links.size() - 1 : -1, this.row, (byte)2, this.view.lineHeight);

        menuItem.setPosition(this.cellIndex, this.columnCount);
        menuItem.setUnderline(this.tableBorder);
        menuItem.setAlign(this.tableProperty);
        menuItem.setHighlightColor(this.highlightColor);
        menuItem.setHexColor(this.textColor);
        menuItem.setBackgroundColor(this.rowBgColor);

        addItem(menuItem);

        this.curX = this.view.x;
        this.curY += this.lineHeight + 2;
        this.lineHeight = 0;
        this.row += 1;
        this.itemIndex += 1;
      }

      if (i < len) {
        temp = s.substring(i, len);

        Vector textItems = this.view.wrapText(temp, this.width);
        int j = 0; for (int len2 = textItems.size(); j < len2; j++) {
          if (this.curX != this.view.x) {
            this.curX = this.view.x;
            this.curY += this.lineHeight + 2;
            this.row += 1;
          }

          String text = (String)textItems.elementAt(j);
          MenuItem menuItem = new MenuItem(text, this.inAnchor, this.inAnchor ? this.links.size() - 1 : -1, this.row, (byte)2, this.view.lineHeight);

          menuItem.setPosition(this.cellIndex, this.columnCount);
          menuItem.setUnderline(this.tableBorder);
          menuItem.setAlign(this.tableProperty);
          menuItem.setHighlightColor(this.highlightColor);
          menuItem.setHexColor(this.textColor);
          menuItem.setBackgroundColor(this.rowBgColor);

          addItem(menuItem);
          this.itemIndex += 1;
          this.curX += AppConfig.uiFont.stringWidth(text);
          this.lineHeight = this.view.lineHeight;
        }
      }

      return;
    }

    MenuItem menuItem = new MenuItem(s, this.inAnchor, this.inAnchor ? this.links.size() - 1 : -1, this.row, (byte)2, this.view.lineHeight);

    menuItem.setPosition(this.cellIndex, this.columnCount);
    menuItem.setUnderline(this.tableBorder);
    menuItem.setAlign(this.tableProperty);
    menuItem.setHighlightColor(this.highlightColor);
    menuItem.setHexColor(this.textColor);
    menuItem.setBackgroundColor(this.rowBgColor);

    addItem(menuItem);
    this.itemIndex += 1;
    this.curX += width + 2;
    if (this.lineHeight < this.view.lineHeight)
      this.lineHeight = this.view.lineHeight;
  }

  /**
   * An opening style sets the text colour for the items that follow, and a closing one resets it
   * to "". Colours do not nest, so closing an inner style also drops an outer one's colour. A
   * style tag in any other state is parsed as a block up to its closing tag.
   */
  private void parseStyle(Enumeration tokens, Tag tag) {
    if ((tag.getTagName().equals("style")) && (tag.getState() == 1)) {
      this.textColor = tag.getAttribute("color");
      return;
    }if ((tag.getTagName().equals("style")) && (tag.getState() == 2)) {
      this.textColor = "";
      return;
    }

    parseBlock(tokens, tag);
  }

  /**
   * Pops the oldest queued image and returns its unresolved src key, keeping the label's index in
   * imageIndex; returns null when the queue is empty.
   */
  public final String nextImageUrl() {
    if (this.imageQueue.size() > 0) {
      String index = (String)this.imageQueue.firstElement();
      LabelItem item = (LabelItem)this.items.elementAt(Integer.parseInt(index) - 1);
      this.imageIndex = (Integer.parseInt(index) - 1);
      this.imageQueue.removeElementAt(0);
      return item.getKey();
    }
    return null;
  }

  /**
   * Fills the label picked by the latest nextImageUrl, so each fetched image must be set before
   * the next tag is taken.
   */
  public final void setCurrentImage(Image image) {
    LabelItem item = (LabelItem)this.items.elementAt(this.imageIndex);
    item.setImage(image);
  }

  /**
   * Draws items from firstVisible in order, row after row, until a row's top would pass the height
   * less one font height. Positions are worked out here: x starts at 0 on each row and grows by
   * the previous item's width plus 2. y grows by the tallest item of the finished row plus 2, so
   * rows 16 and 20 high start at 0, 18 and 40. Bounds are saved for hitTest.
   */
  public final void paint(Graphics g, boolean focused) {
    g.setFont(AppConfig.uiFont);
    int paraX = 0;
    int paraY = 0;
    int prevRow = -1;
    BaseItem prevItem = null;
    int i = this.firstVisible;
    int maxItemHeightOnTheRow = 0;
    int h = this.height - AppConfig.fontHeight;

    // In menu tables (property "1") the whole area is filled first with the card bgcolor read as
    // hex, so "ff0000" gives 0xFF0000, and an empty bgcolor gives black (0). property must parse
    // as an int here.
    if ((this.tableProperty != null) && (this.tableProperty.length() != 0) && (Integer.parseInt(this.tableProperty) == 1)) {
      int color = 0;
      if ((this.backgroundColor != null) && (this.backgroundColor.length() != 0)) {
        color = Integer.parseInt(this.backgroundColor, 16);
      }
      g.setColor(color);
      g.fillRect(0, 0, this.width, this.height);
    }

    BaseItem currItem = null;
    while (i < this.itemCount) {
      if (paraY > h) {
        break;
      }
      currItem = (BaseItem)this.items.elementAt(i);
      int row = currItem.position;

      if (row != prevRow)
      {
        paraX = 0;
        if (prevItem != null) {
          paraY += maxItemHeightOnTheRow + 2;
          if (paraY > h) {
            break;
          }
        }
        maxItemHeightOnTheRow = 0;
      }
      else if (prevItem != null) {
        paraX += prevItem.getWidth() + 2;
      }

      currItem.bounds = new Rect(paraX, paraY, currItem.getWidth(), currItem.getHeight());
      currItem.draw(paraX, paraY, g);
      // Every item of the selected link is highlighted, so a link split over several items or rows
      // shows as one.
      if ((focused) && (currItem.linkIndex == this.selectedLink)) {
        currItem.drawSelected(paraX, paraY, this.selectedLink, g);
      }

      if (maxItemHeightOnTheRow < currItem.getHeight()) {
        maxItemHeightOnTheRow = currItem.getHeight();
      }
      prevRow = row;
      prevItem = currItem;
      i++;
    }
    // If nothing was drawn, this leaves lastVisible at firstVisible - 1.
    this.lastVisible = (i - 1);
  }

  /**
   * Row number of the last item, also stored in lastRow; elementAt throws on an empty page.
   */
  public final int lastRowIndex()
  {
    this.lastRow = ((BaseItem)this.items.elementAt(this.itemCount - 1)).position;
    return this.lastRow;
  }

  public final boolean isEmpty() {
    if (this.items.size() == 0) {
      return true;
    }
    return false;
  }
}
