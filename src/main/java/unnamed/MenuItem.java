/*
 * Draws one text label of a column-based menu row, either centred in its column or left-aligned at
 * the caller's x. Link items are underlined, and the selected link is highlighted. setPosition
 * fixes the column and its centre, the string setters parse layout attributes, and getWidth, draw
 * and drawSelected read them. columnCount starts at 0, and draw (and getWidth when centred)
 * divides by it, so setPosition has to be called first.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuItem extends BaseItem
{
    private String label;
    private int columnCount;
    public int itemIndex;
    private int centerX;
    private int underline = 0;
    private int alignLeft = 0;
    private int highlightColor = 16777215;
    private int backgroundColor = 0;
    private int textWidth;
    private int itemHeight;

    public MenuItem(String label, boolean inLink, int link, int row, byte itemKind, int height)
    {
        super(inLink, link, row, (byte) 2);
        this.label = label;
        // Measured once with the current uiFont and reused for getWidth, the link underline and
        // the centred highlight.
        this.textWidth = AppConfig.uiFont.stringWidth(label);
        this.itemHeight = height;
    }

    public final void setPosition(int index, int columns)
    {
        this.itemIndex = index;
        this.columnCount = columns;
        // Finds the centre of column index among equal slices: width 240, 3 columns and index 1
        // give 240 * 1 / 3 + 240 / 3 / 2 = 80 + 40 = 120.
        this.centerX = AppConfig.screenWidth * index / columns + AppConfig.screenWidth / columns / 2;
    }

    public final void setUnderline(String text)
    {
        // A null leaves the mode as it is; any non-null text must be a decimal int.
        if (text != null)
        {
            this.underline = Integer.parseInt(text);
        }
    }

    public final void setAlign(String text)
    {
        if (text != null && text.length() != 0)
        {
            this.alignLeft = Integer.parseInt(text);
        }
    }

    public final void setHighlightColor(String hex)
    {
        if (hex != null && hex.length() != 0)
        {
            // Colour text is read as hex, so FF0000 gives 16711680.
            this.highlightColor = Integer.parseInt(hex, 16);
        }
    }

    public final void setBackgroundColor(String hex)
    {
        if (hex != null && hex.length() != 0)
        {
            // draw treats 0 as no fill, so black cannot be chosen as a fill colour.
            this.backgroundColor = Integer.parseInt(hex, 16);
        }
    }

    public final int getWidth()
    {
        // Centred items take a whole column, while left-aligned items take only their text width.
        if (this.alignLeft == 0)
        {
            return AppConfig.screenWidth / this.columnCount;
        }
        else
        {
            return this.textWidth;
        }
    }

    public final int getHeight()
    {
        return this.itemHeight;
    }

    public final void draw(int x, int y, Graphics g)
    {
        // Mode 1 draws a grey frame around the whole column cell and, for centred links, replaces
        // the text underline.
        if (this.underline == 1)
        {
            g.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
            g.setColor(139, 139, 139);
            g.drawRect(this.centerX - AppConfig.screenWidth / this.columnCount / 2, y - 1, AppConfig.screenWidth / this.columnCount - 1, this.itemHeight + 1);
        }

        if (this.backgroundColor != 0)
        {
            g.setColor(this.backgroundColor);
            g.fillRect(this.centerX - AppConfig.screenWidth / this.columnCount / 2, y, AppConfig.screenWidth / this.columnCount, this.itemHeight + 2);
        }

        int width;
        int baseY;

        if (this.isLink)
        {
            width = this.textWidth;

            if (this.alignLeft != 0)
            {
                g.setColor(this.color);
                g.drawString(this.label, x, y, 20);
                baseY = y + this.itemHeight;
                g.drawLine(x, baseY - 2, x + width, baseY - 2);
            }
            else
            {

                g.setColor(this.color);
                g.drawString(this.label, this.centerX, y, 17);
                baseY = y + this.itemHeight;

                if (this.underline == 0)
                {
                    g.drawLine(this.centerX - width / 2, baseY - 2, this.centerX + width / 2, baseY - 2);
                }
            }
        }
        else if (this.alignLeft == 0)
        {
            g.setColor(this.color);
            g.drawString(this.label, this.centerX, y, 17);
        }
        else
        {
            g.setColor(this.color);
            g.drawString(this.label, x, y, 20);
        }
    }

    public final void drawSelected(int x, int y, int index, Graphics g)
    {
        int width;
        int itemHeight;

        if (this.isLink)
        {
            width = this.textWidth;
            itemHeight = this.itemHeight;

            if (this.alignLeft == 0)
            {
                // Only the item of the selected link gets the fill and black text.
                if (this.linkIndex == index)
                {
                    g.setColor(16777215);
                    g.fillRect(this.centerX - width / 2, y, width, itemHeight);
                    g.setColor(0);
                }

                g.drawString(this.label, this.centerX, y, 17);
            }
            else
            {
                // Left-aligned links highlight a band across the screen, 1 pixel in from each
                // edge, in highlightColor (white unless set).
                if (this.linkIndex == index)
                {
                    g.setColor(this.highlightColor);
                    g.fillRect(1, y - 1, AppConfig.screenWidth - 2, itemHeight + 2);
                    g.setColor(0);
                }

                g.drawString(this.label, x, y, 20);
                int baseY = y + this.itemHeight;
                g.drawLine(x, baseY - 2, x + width, baseY - 2);
            }
        }
        else if (this.alignLeft == 0)
        {
            g.setColor(this.color);
            g.drawString(this.label, this.centerX, y, 17);
        }
        else
        {
            g.setColor(this.color);
            g.drawString(this.label, x, y, 20);
        }
    }
}
