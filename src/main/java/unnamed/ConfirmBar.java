/*
 * Draws a one-row footer bar with optional left and right labels. It turns key presses and touches
 * into Message events for the listener, each typed as baseId plus an offset. Keys are checked in a
 * fixed priority, so one call sends at most one message, and each key message is followed by a
 * resetKeys call on the listener's canvas. Touches on the left and right button areas send the
 * same types as keys 5 and 6, without a resetKeys call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ConfirmBar extends BaseWidget
{
    private String leftLabel = null;
    private String rightLabel = null;
    private int baseId;
    private Rect leftButton = null;
    private Rect rightButton = null;
    private int pressState;

    public ConfirmBar(int baseId, Rect bounds, String leftLabel, String rightLabel)
    {
        super(bounds);
        this.pressState = 0;
        this.baseId = baseId;
        this.leftLabel = leftLabel;
        this.rightLabel = rightLabel;
        // Each button is four CJK character widths wide and as tall as the bar, placed at the left
        // and right ends; with cjkCharWidth 12 each one is 48 px wide.
        this.leftButton = new Rect(this.x, this.y, AppConfig.cjkCharWidth << 2, this.height);
        this.rightButton = new Rect(this.x + this.width - (AppConfig.cjkCharWidth << 2), this.y, AppConfig.cjkCharWidth << 2, this.height);
    }

    public final void paint(Graphics g)
    {
        g.setFont(AppConfig.uiFont);
        g.setClip(this.x, this.y, this.width, this.height);
        g.setColor(0);
        g.fillRect(this.x, this.y, this.width, this.height);
        if (this.pressState == 0)
        {
            // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the image's top-left corner sits at
            // the bar's origin.
            g.drawImage(AppConfig.footerImage, this.x, this.y, 20);
        }
        else if (this.pressState == 1)
        {
            g.drawImage(AppConfig.titleBarImage, this.x, this.y, 20);
        }
        if (this.leftLabel != null)
        {
            g.setColor(0);
            // Anchor 17 is TOP | HCENTER, so the label is centred on x + 20; with height 30 and
            // fontHeight 16 its top is 7 px below the bar top.
            g.drawString(this.leftLabel, this.x + 20, this.y + (this.height - AppConfig.fontHeight) / 2, 17);
        }
        if (this.rightLabel != null)
        {
            g.setColor(0);
            g.drawString(this.rightLabel, this.x + AppConfig.screenWidth - 20, this.y + (this.height - AppConfig.fontHeight) / 2, 17);
        }
        // Restores a full-screen clip so later painting is not confined to the bar.
        g.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
    }

    public final void handleKeys(boolean[] keys)
    {
        if (keys[1])
        {
            this.listener.handleEvent(new Message(this.baseId + 3, 0, this));
            this.listener.getCanvas().resetKeys();
        }
        else if (keys[0])
        {
            this.listener.handleEvent(new Message(this.baseId + 2, 0, this));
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
        else if (keys[2])
        {
            this.listener.handleEvent(new Message(this.baseId + 4, 0, this));
            this.listener.getCanvas().resetKeys();
        }
        else if (keys[3])
        {
            this.listener.handleEvent(new Message(this.baseId + 5, 0, this));
            this.listener.getCanvas().resetKeys();
        }
    }

    public final void onPress(int x, int y)
    {
        if (this.leftButton.contains(x, y))
        {
            this.listener.handleEvent(new Message(this.baseId + 7, 0, this));
        }
        else if (this.rightButton.contains(x, y))
        {
            this.listener.handleEvent(new Message(this.baseId + 8, 0, this));
        }
    }

    public final void onTap(int x, int y)
    {
    }

    public final void setLeftLabel(String label)
    {
        this.leftLabel = label;
    }

    public final void setPressed(int index)
    {
        // The index is not used; any call switches paint to the second image, and nothing in this
        // class sets pressState back to 0.
        this.pressState = 1;
    }

    public final void releaseImages()
    {
    }
}
