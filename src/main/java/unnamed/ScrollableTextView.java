/*
 * Wraps a BrowserView with a thin ProgressBar on its right edge. It routes keys, presses, drags
 * and taps to the view and reports events to the listener as baseId plus an offset. setContent
 * loads page bytes into the view and builds the bar only when the content needs more than one
 * page; after each scroll step the bar is set to the view's scroll position minus one. Pointer
 * handlers first convert to coordinates relative to the widget, treat the 15-px strip on the right
 * as the scroll area, and send other points to the view's hitTest. Press, drag and tap share
 * lastPointerY and the dragging flag.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollableTextView extends BaseWidget
{
    private BrowserView textView;
    private ProgressBar scrollBar;
    private Rect scrollArea;
    private int baseId;
    /**
     * Number of rows that fit in the bounds at fontHeight + 4 px per row; set by setContent.
     */
    private int linesPerPage;
    private boolean scrollVisible = true;
    /**
     * Set when a press lands on the thumb and cleared by onTap; drags in the scroll strip scroll
     * only while it is set.
     */
    private boolean dragging = false;
    /**
     * Widget-relative y of the last press, tap or drag step, used to measure drag travel.
     */
    private int lastPointerY = 0;

    public ScrollableTextView(Rect bounds, int baseId)
    {
        super(bounds);
        this.baseId = baseId;
        this.textView = new BrowserView(new Rect(bounds.x, bounds.y, bounds.width, bounds.height));
        this.scrollVisible = true;
        // This rectangle is widget-relative, unlike bounds, because the pointer handlers subtract
        // bounds.x and bounds.y before testing it.
        this.scrollArea = new Rect(bounds.width - 15, 0, 15, bounds.height);
    }

    public final void paint(Graphics g)
    {
        g.setClip(this.x, this.y, this.width, this.height);
        g.setColor(0);
        g.fillRect(this.x, this.y, this.width, this.height);
        if (this.textView != null)
        {
            this.textView.setFocused(this.isFocused());
            this.textView.draw(g);
            if (this.scrollVisible && this.scrollBar != null)
            {
                this.scrollBar.paint(g);
            }
        }
    }

    public final void handleKeys(boolean[] keys)
    {
        // Keys 0 and 2 send +2 only when the view reports it is at its top with no earlier link.
        // Keys 1 and 3 move the focus on and always send +3.
        if (keys[0])
        {
            if (this.textView.focusPrevious())
            {
                this.listener.handleEvent(new Message(this.baseId + 2, 0, this));
            }
            if (this.scrollBar != null)
            {
                // The bar value trails the view's scroll position by one; the same update follows
                // every scroll step below.
                this.scrollBar.setValue(this.textView.getScrollPosition() - 1);
            }
            this.listener.getCanvas().resetKeys();
        }
        else if (keys[2])
        {
            if (this.textView.focusPreviousItem())
            {
                this.listener.handleEvent(new Message(this.baseId + 2, 0, this));
            }
            if (this.scrollBar != null)
            {
                this.scrollBar.setValue(this.textView.getScrollPosition() - 1);
            }
            this.listener.getCanvas().resetKeys();
        }
        else if (keys[1])
        {
            this.textView.focusNext();
            this.listener.handleEvent(new Message(this.baseId + 3, 0, this));
            if (this.scrollBar != null)
            {
                this.scrollBar.setValue(this.textView.getScrollPosition() - 1);
            }
            this.listener.getCanvas().resetKeys();
        }
        else if (keys[3])
        {
            this.textView.focusNextItem();
            this.listener.handleEvent(new Message(this.baseId + 3, 0, this));
            if (this.scrollBar != null)
            {
                this.scrollBar.setValue(this.textView.getScrollPosition() - 1);
            }
            this.listener.getCanvas().resetKeys();
        }
        else if (keys[4])
        {
            this.listener.handleEvent(new Message(this.baseId + 6, 0, this));
            this.listener.getCanvas().resetKeys();
        }
        else if (keys[5])
        {
            this.listener.handleEvent(new Message(this.baseId + 7, 0, this));
            this.listener.getCanvas().resetKeys();
        }
        else if (keys[6])
        {
            this.listener.handleEvent(new Message(this.baseId + 8, 0, this));
            this.listener.getCanvas().resetKeys();
        }
        // Runs on every call, even when no handled key is down.
        AppConfig.idleTicks = 0;
    }

    public final void onPress(int x, int y)
    {
        x -= this.bounds.x;
        y -= this.bounds.y;
        AppConfig.idleTicks = 0;
        if (this.scrollArea.contains(x, y))
        {
            // There is no bar before content is set, nor when it fits on one page.
            if (this.scrollBar == null)
            {
                return;
            }
            int thumbTop = this.scrollBar.getPosition();
            // The thumb covers scale × thumbLength pixels from its position, e.g. from 30 to 30 +
            // 10 × 3 = 60.
            int thumbBottom = thumbTop + this.scrollBar.getScale() * this.scrollBar.getThumbLength();
            if (y > thumbTop && y < thumbBottom)
            {
                this.dragging = true;
            }
            int below = y - this.scrollBar.getPosition() - this.scrollBar.getScale() * this.scrollBar.getThumbLength();
            // A press below the thumb calls moveToNextRow, and a press above it calls moveToPrevRow.
            if (below > 0)
            {
                this.textView.moveToNextRow();
            }
            else if (y - this.scrollBar.getPosition() < 0)
            {
                this.textView.moveToPrevRow();
            }
            this.lastPointerY = y;
            if (this.scrollBar != null)
            {
                this.scrollBar.setValue(this.textView.getScrollPosition() - 1);
            }
        }
        else if (!this.textView.hitTest(x, y))
        {
            this.lastPointerY = y;
        }
    }

    public final void onDrag(int x, int y)
    {
        x -= this.bounds.x;
        y -= this.bounds.y;
        AppConfig.idleTicks = 0;
        if (this.scrollArea.contains(x, y))
        {
            if (this.dragging)
            {
                // One step per 5 px of travel: moving up 5..9 px calls moveToPrevRow, moving
                // down calls moveToNextRow. lastPointerY only moves on a step, so small moves
                // add up. Jumps of 10 px or more give a delta of 2 or more and do nothing.
                int delta = (this.lastPointerY - y) / 5;
                if (delta == 1)
                {
                    this.lastPointerY = y;
                    this.textView.moveToPrevRow();
                }
                else if (delta == -1)
                {
                    this.lastPointerY = y;
                    this.textView.moveToNextRow();
                }
                if (this.scrollBar != null)
                {
                    this.scrollBar.setValue(this.textView.getScrollPosition() - 1);
                }
            }
        }
        else
        {
            // Drags outside the strip are passed to hitTest, and its result is ignored here.
            this.textView.hitTest(x, y);
        }
    }

    public final void onTap(int x, int y)
    {
        // Any release ends a thumb drag, wherever it happens.
        this.dragging = false;
        x -= this.bounds.x;
        y -= this.bounds.y;
        AppConfig.idleTicks = 0;
        // Only a tap outside the strip that hitTest accepts sends the same +6 event as key 4; any
        // other tap just stores its y.
        if (!this.scrollArea.contains(x, y) && this.textView.hitTest(x, y))
        {
            this.listener.handleEvent(new Message(this.baseId + 6, 0, this));
            this.listener.getCanvas().resetKeys();
            return;
        }
        this.lastPointerY = y;
    }

    public final void setContent(byte[] data, String url)
    {
        try
        {
            this.textView.setUrl(url);
            this.textView.load(data);
        }
        catch (Exception e)
        {
            // A load failure is printed and not rethrown, so the bar below is still built from
            // whatever content height the view reports.
            e.printStackTrace();
        }
        this.scrollBar = new ProgressBar(new Rect(this.bounds.x + this.bounds.width - 4, this.bounds.y, 4, this.bounds.height), this.textView.getContentHeight());
        // With height 200 and fontHeight 16 this gives 200 / 20 = 10 rows; content of 10 or fewer
        // leaves scrollBar null.
        this.linesPerPage = this.bounds.height / (AppConfig.fontHeight + 4);
        if (this.textView.getContentHeight() <= this.linesPerPage)
        {
            this.scrollBar = null;
        }
        else
        {
            // The page size becomes the bar's scale, which onPress multiplies by the thumb length.
            this.scrollBar.setScale(this.linesPerPage);
        }
    }

    public final void appendData(byte[] data)
    {
        try
        {
            // Errors while adding image bytes are caught and dropped without any output.
            this.textView.loadImage(data);
        }
        catch (Exception e)
        {
        }
    }

    public final String getFocusedUrl()
    {
        return this.textView.getFocusedUrl();
    }

    public final String getBaseUrl()
    {
        return this.textView.getBaseUrl();
    }

    public final String getNextImageUrl()
    {
        return this.textView.nextImageUrl();
    }

    public final void setScrollVisible(boolean visible)
    {
        this.scrollVisible = visible;
    }

    public final boolean isEmpty()
    {
        return this.textView.isEmpty();
    }

    public final void releaseImages()
    {
    }
}
