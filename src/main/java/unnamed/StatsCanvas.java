/*
 * Paints a fixed-size statistics panel from arrays that the setters store by reference, and two
 * ints, phase and mode, pick the layout. With phase 0, only mode 0 draws more than the frame: a
 * column of tiles beside thirteen right-aligned labels. With any other phase, mode 0 lists paired
 * entries in two halves, mode 1 shows two numbered series with a legend and item grids, mode 2 a
 * tile grid with the labels, mode 3 the last page of a three-column row list, and mode 5 a badge
 * page. paint returns after the frame while labels is null, so labels must be set even for modes
 * that never read them. Presses cycle modes 0, 2 and 3, key states raise events offset from
 * eventBase, and setMode is the only way into modes 1 and 5.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class StatsCanvas extends BaseWidget {
    /**
     * Event ids are formed by adding 1 for a mode change from a press, and 2 or 3 for key input.
     */
    private int eventBase;
    /**
     * Both heights start at tileHeight + 2, and the constructor replaces them with values taken
     * from the bounds height.
     */
    private int rowHeight = AppConfig.tileHeight + 2;
    private int lineHeight = AppConfig.tileHeight + 2;
    /**
     * Zero selects the label page; any other value lets mode choose among the other layouts.
     */
    private int phase = 0;
    /**
     * With phase non-zero, only 0, 1, 2, 3 and 5 draw a layout; with phase 0, only 0 does.
     */
    private int mode = 0;

    // label/pair data
    private String[] labels = null; private int[] labelColors = null;
    /**
     * pairLabels holds two strings per entry, the label at index 2i and its value at 2i + 1, while
     * pairColors holds one colour per entry and its length sets the entry count. rowGap is
     * recomputed by every paintPairs call.
     */
    private String[] pairLabels = null; private int[] pairColors = null; private int rowGap = 0;

    // list data
    private String[][] rows = null; private int[] column1Colors = null; private int[] column2Colors = null;

    // badge data
    private String[] badgeLabels = null; private int[] badgeColors = null;

    // upper/lower series data
    private String[] upperLabels; private String[] lowerLabels;
    /**
     * Each labels array uses the same two-strings-per-entry layout as the pair data, and its
     * colours array's length sets how many entries are read.
     */
    private int[] upperColors; private int[] lowerColors;
    /**
     * Written by paintUpperSeries and then read by paintLowerSeries within the same paint.
     */
    private int seriesGap = 0;

    // top/bottom detail items
    private String[] topValues; private String[] topItems; private String[] bottomValues; private String[] bottomItems;
    /**
     * Rebuilt from 1 for each half of the legend, and ends as the largest gap that still fits that
     * half's rows.
     */
    private int stepSize = 1;

    public StatsCanvas(int eventBase) {
        // The row sizes below come from bounds.height, while paint measures everything from
        // height.
        super(AppConfig.priceTableArea);
        this.eventBase = eventBase;
        // A new widget opens on the label page.
        this.mode = 0;
        this.phase = 0;
        // Thirteen label rows share the height, with at least tileHeight + 2 each. A height of 260
        // gives 20; a height of 130 with tileHeight 12 gives 10, raised to 14.
        rowHeight = bounds.height / 13;
        if (rowHeight < AppConfig.tileHeight + 2) rowHeight = AppConfig.tileHeight + 2;
        // The badge page uses twelve rows and a floor of tileHeight + 3.
        lineHeight = bounds.height / 12;
        if (lineHeight < AppConfig.tileHeight + 3) lineHeight = AppConfig.tileHeight + 3;
    }

    /**
     * Only stores the value; nothing here asks for a repaint.
     */
    public final void setPhase(int newPhase) { phase = newPhase; }
    /**
     * Any value is accepted; a mode with no layout paints just the frame.
     */
    public final void setMode(int newMode) { mode = newMode; }
    public final int getMode() { return mode; }
    public final void setLabels(String[] newLabels, int[] newColors) { labels = newLabels; labelColors = newColors; }
    public final void setPairs(String[] newPairs, int[] newColors) { pairLabels = newPairs; pairColors = newColors; }
    /**
     * The series arrays are read crosswise: paintUpperSeries fills the top half from the lower
     * arrays and paintLowerSeries fills the bottom half from the upper arrays. The legend also
     * reads lowerLabels[19], lowerColors[9], upperLabels[1] and upperColors[0].
     */
    public final void setSeries(String[] upper, int[] c1, String[] lower, int[] c2) {
        upperLabels = upper; upperColors = c1;
        lowerLabels = lower; lowerColors = c2;
    }
    /**
     * topValues and bottomValues need two entries. Index 0 is shown as text. Index 1 is the
     * divisor passed to formatRatio and, when the items run out before the grid fills, is parsed
     * with Integer.parseInt as a total item count.
     */
    public final void setDetailItems(String[] topValues, String[] topItems, String[] bottomValues, String[] bottomItems) {
        this.topValues = topValues; this.topItems = topItems;
        this.bottomValues = bottomValues; this.bottomItems = bottomItems;
    }
    /**
     * Each row holds three strings, and both colour arrays are indexed by row. Only the reference
     * is stored, so when paintRows writes into rows[firstRow][0] it changes the caller's array.
     */
    public final void setRows(String[][] newRows, int[] lc, int[] rc) {
        rows = newRows; column1Colors = lc; column2Colors = rc;
    }
    /**
     * paintBadges reads twelve labels and two colours.
     */
    public final void setBadges(String[] labels, int[] colors) { badgeLabels = labels; badgeColors = colors; }

    public final void paint(Graphics g) {
        int cursorY;

        g.setFont(AppConfig.uiFont);
        g.setClip(x, y, width, height);
        g.setColor(0);
        // Clearing the whole area first means a layout that stops early leaves a blank panel
        // rather than stale pixels.
        g.fillRect(x, y, width, height);
        g.setColor(12582912);
        // drawRect covers width + 1 by height + 1 pixels, so height - 1 ends on the last row and
        // width - 2 leaves the rightmost column unframed.
        g.drawRect(x, y, width - 2, height - 1);
        // This check comes before any mode is chosen, so every layout, including those that never
        // read labels, stays blank until setLabels is called.
        if (labels == null) {
            return;
        }
        // In phase 0, any mode other than 0 draws only the frame.
        if (phase == 0) {
            if (mode == 0) {
                // tiles stop as soon as the next row would leave the widget
                tiles: {
                    // The first six tile rows are drawn without a height check; the checks begin
                    // after them.
                    Utils.drawTile(g, x + 1, y + 2, 1, 10, 1);
                    Utils.drawTile(g, x + 1 + AppConfig.tileWidth, y + 2, 1, 2, 1);
                    cursorY = 2 + rowHeight;
                    Utils.drawTile(g, x + 1, y + cursorY, 1, 3, 2);
                    cursorY += rowHeight;
                    Utils.drawTile(g, x + 1, y + cursorY, 1, 5, 2);
                    cursorY += rowHeight;
                    Utils.drawTile(g, x + 1, y + cursorY, 1, 7, 3);
                    cursorY += rowHeight;
                    Utils.drawTile(g, x + 1, y + cursorY, 1, 10, 2);
                    cursorY += rowHeight;
                    Utils.drawTile(g, x + 1, y + cursorY, 1, 10, 1);
                    Utils.drawTile(g, x + 1 + AppConfig.tileWidth, y + cursorY, 1, 12, 1);
                    cursorY += rowHeight;
                    if (cursorY > height) {
                        break tiles;
                    }
                    g.setColor(12582912);
                    // Dotted divider: one point every third column across the inner width.
                    for (int i = x + 1; i < x + width - 1; i += 3) {
                        g.drawLine(i, y + cursorY, i, y + cursorY);
                    }
                    // The divider takes one pixel row, matched by the one-pixel steps between the
                    // label groups below so text stays level with its tiles.
                    cursorY++;
                    if (cursorY > height) {
                        break tiles;
                    }
                    Utils.drawTile(g, x + 1, y + cursorY, 1, 13, 1);
                    Utils.drawTile(g, x + 1 + AppConfig.tileWidth, y + cursorY, 2, 3, 1);
                    Utils.drawTile(g, x + 1 + (AppConfig.tileWidth << 1), y + cursorY, 1, 14, 1);
                    cursorY += rowHeight;
                    if (cursorY > height) {
                        break tiles;
                    }
                    Utils.drawTile(g, x + 1, y + cursorY, 2, 1, 3);
                    cursorY += rowHeight;
                    if (cursorY > height) {
                        break tiles;
                    }
                    Utils.drawTile(g, x + 1, y + cursorY, 2, 6, 2);
                    cursorY += rowHeight;
                    if (cursorY > height) {
                        break tiles;
                    }
                    Utils.drawTile(g, x + 1, y + cursorY, 2, 4, 4);
                    cursorY += rowHeight;
                    if (cursorY > height) {
                        break tiles;
                    }
                    g.setColor(12582912);
                    for (int i = x + 1; i < x + width - 1; i += 3) {
                        g.drawLine(i, y + cursorY, i, y + cursorY);
                    }
                    cursorY++;
                    if (cursorY > height) {
                        break tiles;
                    }
                    Utils.drawTile(g, x + 1, y + cursorY, 2, 8, 2);
                    Utils.drawTile(g, x + width - AppConfig.tileWidth - 2, y + cursorY, 2, 14, 1);
                    cursorY += rowHeight;
                    if (cursorY > height) {
                        break tiles;
                    }
                    Utils.drawTile(g, x + 1, y + cursorY, 2, 10, 2);
                    Utils.drawTile(g, x + width - AppConfig.tileWidth - 2, y + cursorY, 2, 14, 1);
                    cursorY += rowHeight;
                    if (cursorY > height) {
                        break tiles;
                    }
                    Utils.drawTile(g, x + 1, y + cursorY, 2, 12, 2);
                    Utils.drawTile(g, x + width - AppConfig.tileWidth - 2, y + cursorY, 2, 14, 1);
                }

                // Restores the widget clip before the labels are drawn.
                g.setClip(x, y, width, height);
                // Labels start at 4, two pixels below the first tile row at 2.
                cursorY = 4;
                for (int i = 0; i < 6; i++) {
                    g.setColor(labelColors[i]);
                    // Label 3 is drawn one tile width in from the edge with a tile to its right,
                    // and that tile depends on whether the shortened form is shown.
                    if (i == 3) {
                        if (labels[i].length() >= 7) {
                            // drop the last four characters and keep at most six with a decimal point
                            String value = labels[i];
                            // "1234567" loses four characters to become "123", then gains "." and
                            // characters 3 to 5, giving "123.456". "12345678" gives "1234.56". Ten
                            // characters leave the first six with no point added.
                            int length = value.length();
                            StringBuffer sb = new StringBuffer(value);
                            sb.delete(length - 4, length);
                            int trimmed = sb.length();
                            if (trimmed < 6) {
                                sb.append(".");
                                sb.append(value.substring(trimmed, 6));
                            }
                            PixelText.drawText(g, sb.toString(), x + width - 4 - AppConfig.tileWidth, y + cursorY, Graphics.TOP | Graphics.RIGHT);
                            Utils.drawTile(g, x + width - 4 - AppConfig.tileWidth, y + cursorY - 2, 3, 14, 1);
                        } else {
                            PixelText.drawText(g, labels[i], x + width - 4 - AppConfig.tileWidth, y + cursorY, Graphics.TOP | Graphics.RIGHT);
                            Utils.drawTile(g, x + width - 4 - AppConfig.tileWidth, y + cursorY - 2, 3, 13, 1);
                        }
                        // Resets the clip after the tile, as was done before the labels.
                        g.setClip(x, y, width, height);
                    } else {
                        PixelText.drawText(g, labels[i], x + width - 4, y + cursorY, Graphics.TOP | Graphics.RIGHT);
                    }
                    cursorY += rowHeight;
                }
                // This one-pixel step matches the divider drawn between these groups on the tile
                // side.
                cursorY++;
                for (int i = 6; i < 10; i++) {
                    g.setColor(labelColors[i]);
                    PixelText.drawText(g, labels[i], x + width - 4, y + cursorY, Graphics.TOP | Graphics.RIGHT);
                    cursorY += rowHeight;
                }
                cursorY++;
                for (int i = 10; i < 13; i++) {
                    g.setColor(labelColors[i]);
                    // The third group is right-aligned one tileWidth further in, leaving room
                    // for tiles at the right edge.
                    PixelText.drawText(g, labels[i], x + width - AppConfig.tileWidth - 4, y + cursorY, Graphics.TOP | Graphics.RIGHT);
                    cursorY += rowHeight;
                }
            }
        } else {
            // Mode 4 or any other value leaves only the frame.
            switch (mode) {
                case 0: // MODE_PAIR
                    // A solid line splits the panel into top and bottom halves, and a vertical
                    // line closes off the tile column.
                    g.setColor(12582912);
                    g.setClip(x + 1, y + height / 2, x + width - 2, y + height / 2);
                    g.drawLine(x + 1, y + height / 2, x + width - 2, y + height / 2);
                    g.setClip(x + 2 + AppConfig.tileWidth, y, x + 2 + AppConfig.tileWidth, y + height);
                    g.drawLine(x + 2 + AppConfig.tileWidth, y, x + 2 + AppConfig.tileWidth, y + height - 1);
                    // Four tiles with five equal gaps. A height of 100 and tileHeight 12 give (100 -
                    // 48) / 5 = 10, so the tiles sit at 10, 32, 54 and 76.
                    int tileGap = (bounds.height - (AppConfig.tileHeight << 2)) / 5;
                    cursorY = tileGap;
                    Utils.drawTile(g, x + 1, y + cursorY, 3, 10, 1);
                    cursorY += tileGap + AppConfig.tileHeight;
                    Utils.drawTile(g, x + 1, y + cursorY, 2, 11, 1);
                    cursorY += tileGap + AppConfig.tileHeight;
                    Utils.drawTile(g, x + 1, y + cursorY, 3, 9, 1);
                    cursorY += tileGap + AppConfig.tileHeight;
                    Utils.drawTile(g, x + 1, y + cursorY, 2, 11, 1);
                    // paintPairs resets the clip to the whole widget before writing text.
                    paintPairs(g);
                    break;
                case 1: // MODE_SERIES
                    // The right-hand 100 pixels hold the two series, and the space to their left
                    // holds the legend.
                    g.setClip(x, y, width, height);

                    g.setColor(12582912);

                    // Vertical lines at the left edge of the series strip and one tile width plus
                    // two pixels into it.
                    g.drawLine(x + width - 100 + 2 + AppConfig.tileWidth, y,
                            x + width - 100 + 2 + AppConfig.tileWidth, y + height - 1);
                    g.drawLine(x + width - 100, y,
                            x + width - 100, y + height - 1);

                    g.drawLine(x + 1, y + height / 2, x + width - 2, y + height / 2);

                    // Dotted guides run tileHeight + 4 above and tileHeight + 3 below the middle,
                    // across the legend area only.
                    g.setStrokeStyle(Graphics.DOTTED);
                    g.drawLine(x + 1, y + height / 2 - AppConfig.tileHeight - 4, x + width - 100, y + height / 2 - AppConfig.tileHeight - 4);
                    g.drawLine(x + 1, y + height / 2 + AppConfig.tileHeight + 3, x + width - 100, y + height / 2 + AppConfig.tileHeight + 3);
                    g.setStrokeStyle(Graphics.SOLID);

                    // Opens the clip to the whole screen; both series helpers and the legend
                    // narrow it back to the widget.
                    g.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);

                    // paintUpperSeries must run first: it sets seriesGap, which paintLowerSeries
                    // reuses.
                    paintUpperSeries(g);
                    paintLowerSeries(g);
                    paintLegend(g);
                    break;
                case 2: // MODE_GRID
                    // The tile column is drawn first so that the labels from paintLabels sit
                    // beside it on the same row pitch.
                    paintGrid(g);
                    paintLabels(g);
                    break;
                case 3: // MODE_LIST
                    paintRows(g);
                    break;
                case 5: // MODE_BADGES
                    paintBadges(g);
                    break;
            }
        }
    }

    /**
     * Lays out tiles on the same row pitch as the label page but in a different arrangement,
     * returning once cursorY passes the height. Its two dotted dividers add one pixel each,
     * matching the steps paintLabels takes between its groups of six, four and three.
     */
    private void paintGrid(Graphics g) {
        int cursorY;
        Utils.drawTile(g, x + 1, y + 2, 1, 10, 1);
        Utils.drawTile(g, x + 1 + AppConfig.tileWidth, y + 2, 1, 2, 1);
        cursorY = 2 + rowHeight;
        Utils.drawTile(g, x + 1, y + cursorY, 2, 6, 2);
        cursorY += rowHeight;
        Utils.drawTile(g, x + 1, y + cursorY, 1, 3, 2);
        cursorY += rowHeight;
        Utils.drawTile(g, x + 1, y + cursorY, 1, 5, 2);
        cursorY += rowHeight;
        Utils.drawTile(g, x + 1, y + cursorY, 3, 1, 2);
        cursorY += rowHeight;
        Utils.drawTile(g, x + 1, y + cursorY, 2, 16, 1);
        Utils.drawTile(g, x + 1 + AppConfig.tileWidth, y + cursorY, 3, 2, 1);
        cursorY += rowHeight;
        if (cursorY > height) {
            return;
        }
        g.setColor(12582912);
        for (int i = x + 1; i < x + width - 1; i += 3) {
            g.drawLine(i, y + cursorY, i, y + cursorY);
        }
        cursorY++;
        if (cursorY > height) {
            return;
        }
        Utils.drawTile(g, x + 1, y + cursorY, 3, 3, 2);
        cursorY += rowHeight;
        if (cursorY > height) {
            return;
        }
        Utils.drawTile(g, x + 1, y + cursorY, 3, 5, 2);
        cursorY += rowHeight;
        if (cursorY > height) {
            return;
        }
        Utils.drawTile(g, x + 1, y + cursorY, 3, 7, 1);
        Utils.drawTile(g, x + 1 + AppConfig.tileWidth, y + cursorY, 2, 11, 1);
        cursorY += rowHeight;
        if (cursorY > height) {
            return;
        }
        Utils.drawTile(g, x + 1, y + cursorY, 3, 8, 1);
        Utils.drawTile(g, x + 1 + AppConfig.tileWidth, y + cursorY, 2, 11, 1);
        cursorY += rowHeight;
        if (cursorY > height) {
            return;
        }
        g.setColor(12582912);
        for (int i = x + 1; i < x + width - 1; i += 3) {
            g.drawLine(i, y + cursorY, i, y + cursorY);
        }
        cursorY++;
        if (cursorY > height) {
            return;
        }
        Utils.drawTile(g, x + 1, y + cursorY, 1, 10, 2);
        cursorY += rowHeight;
        if (cursorY > height) {
            return;
        }
        Utils.drawTile(g, x + 1, y + cursorY, 1, 10, 1);
        Utils.drawTile(g, x + 1 + AppConfig.tileWidth, y + cursorY, 1, 12, 1);
        cursorY += rowHeight;
        if (cursorY > height) {
            return;
        }
        Utils.drawTile(g, x + 1, y + cursorY, 3, 11, 2);
    }

    private void paintPairs(Graphics g) {
        // With no colours the pair list is skipped; once colours are set, pairLabels must hold
        // twice as many strings.
        if (pairColors == null) return;

        g.setClip(x, y, width, height);

        int leftX = x + 4 + AppConfig.tileWidth;
        // Five rows fit in each half. With a height of 100 and glyphHeight 7, half is 50, rowGap
        // is (50 - 35) / 5 = 3 and rowShift is (50 - 35 - 12) / 2 = 1, so rows start at 1, 11, 21,
        // 31 and 41.
        rowGap = (height / 2 - 5 * PixelText.glyphHeight) / 5;
        int rowShift = (height / 2 - 5 * PixelText.glyphHeight - 4 * rowGap) / 2;
        // A tight height can leave zero or negative spare space, and the shift is then held at one
        // pixel.
        if (rowShift <= 0) {
            rowShift = 1;
        }

        // The first half of the entries goes in the top half, numbered down so entry 1 sits next
        // to the divider. The rest go in the bottom half, numbered up from 1 at the divider. With
        // five colours, the top gets two entries and the bottom three.
        for (int i = 0; i < pairColors.length / 2; i++) {
            g.setColor(12632256);
            // The number is drawn in grey at leftX, the value right-aligned at the right edge, and
            // the label in its own colour one glyph width plus two pixels after the number.
            PixelText.drawText(g, String.valueOf(pairColors.length / 2 - i), leftX, y + (rowGap + PixelText.glyphHeight) * i + rowShift, Graphics.TOP | Graphics.LEFT);
            PixelText.drawText(g, String.valueOf(pairLabels[(i << 1) + 1]), x + width - 4, y + (rowGap + PixelText.glyphHeight) * i + rowShift, Graphics.TOP | Graphics.RIGHT);
            g.setColor(pairColors[i]);
            PixelText.drawText(g, pairLabels[i << 1], leftX + PixelText.glyphWidth + 2, y + (rowGap + PixelText.glyphHeight) * i + rowShift, Graphics.TOP | Graphics.LEFT);
        }

        for (int i = pairColors.length / 2; i < pairColors.length; i++) {
            g.setColor(12632256);
            PixelText.drawText(g, String.valueOf(i - pairColors.length / 2 + 1), leftX, y + height / 2 + (rowGap + PixelText.glyphHeight) * (i - pairColors.length / 2) + rowShift, Graphics.TOP | Graphics.LEFT);
            PixelText.drawText(g, String.valueOf(pairLabels[(i << 1) + 1]), x + width - 4, y + height / 2 + (rowGap + PixelText.glyphHeight) * (i - pairColors.length / 2) + rowShift, Graphics.TOP | Graphics.RIGHT);
            g.setColor(pairColors[i]);
            PixelText.drawText(g, pairLabels[i << 1], leftX + PixelText.glyphWidth + 2, y + height / 2 + (rowGap + PixelText.glyphHeight) * (i - pairColors.length / 2) + rowShift, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Fills the top half from lowerLabels and lowerColors and is skipped while lowerColors is
     * null. seriesGap is taken from upperColors.length, so upperColors must also be set. Numbers
     * count down, so the last entry is numbered 1.
     */
    private void paintUpperSeries(Graphics g) {
        if (lowerColors == null) {
            return;
        }
        g.setClip(x, y, width, height);

        // The series occupies the rightmost 100 pixels of the widget, matching the lines drawn in
        // paint.
        int areaX = x + width - 100;
        int areaY = y + 2;
        int boundaryX = areaX + 2 + AppConfig.tileWidth;
        int boundary = height / 2;

        // Spare height per entry after its glyph row. With a half of 60, five entries and
        // glyphHeight 7, this is (60 - 35) / 5 = 5, so rows sit at 12i + 2: 2, 14, 26, 38 and 50
        // below areaY.
        seriesGap = (boundary - upperColors.length * PixelText.glyphHeight) / upperColors.length;
        g.setColor(12582912);
        g.drawLine(boundaryX, areaY, boundaryX, areaY + boundary - 1);

        // draw tile
        int tickGap = (boundary - (AppConfig.tileHeight << 2)) / 5;
        int tickY = tickGap + (AppConfig.tileHeight << 1);
        Utils.drawTile(g, areaX + 1, areaY + tickY, 3, 10, 1);
        tickY += (tickGap << 1) + AppConfig.tileHeight;
        Utils.drawTile(g, areaX + 1, areaY + tickY, 2, 11, 1);

        // Numbers are right-aligned to two tile widths plus four pixels into the strip, and labels
        // start just past that edge.
        int textX = areaX + 4 + (AppConfig.tileWidth << 1);
        for (int i = 0; i < lowerColors.length; i++) {
            // number
            g.setColor(12632256);
            PixelText.drawText(g, String.valueOf(lowerColors.length - i), textX, areaY + seriesGap * i + seriesGap / 2 + PixelText.glyphHeight * i, Graphics.TOP | Graphics.RIGHT);
            // The odd index holds the value, right-aligned four pixels inside the strip's right
            // edge; the even index holds the label.
            PixelText.drawText(g, String.valueOf(lowerLabels[(i << 1) + 1]), areaX + 100 - 4, areaY + seriesGap * i + seriesGap / 2 + PixelText.glyphHeight * i, Graphics.TOP | Graphics.RIGHT);

            // label
            g.setColor(lowerColors[i]);
            PixelText.drawText(g, lowerLabels[i << 1], textX + PixelText.glyphWidth - 2, areaY + seriesGap * i + seriesGap / 2 + PixelText.glyphHeight * i, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Fills the bottom half from upperLabels and upperColors, numbered upward from 1. It reuses
     * seriesGap from the last paintUpperSeries call, so with lowerColors null the value may be
     * stale.
     */
    private void paintLowerSeries(Graphics g) {
        if (upperColors == null) {
            return;
        }
        g.setClip(x, y, width, height);

        int areaX = x + width - 100;
        // Same layout as the top half, moved down by half the height.
        int areaY = y + height / 2 + 2;
        int boundaryX = areaX + 2 + AppConfig.tileWidth;
        int boundary = height / 2;

        g.setColor(12582912);
        g.drawLine(boundaryX, areaY, boundaryX, areaY + boundary - 1);

        // draw tile
        int tickGap = (boundary - (AppConfig.tileHeight << 2)) / 5;
        int tickY = tickGap + (AppConfig.tileHeight << 1);
        Utils.drawTile(g, areaX + 1, areaY + tickY, 3, 9, 1);
        tickY += (tickGap << 1) + AppConfig.tileHeight;
        Utils.drawTile(g, areaX + 1, areaY + tickY, 2, 11, 1);

        int textX = areaX + 4 + (AppConfig.tileWidth << 1);
        for (int i = 0; i < upperColors.length; i++) {
            // number
            g.setColor(12632256);
            PixelText.drawText(g, String.valueOf(i + 1), textX, areaY + seriesGap * i + seriesGap / 2 + PixelText.glyphHeight * i, Graphics.TOP | Graphics.RIGHT);
            PixelText.drawText(g, String.valueOf(upperLabels[(i << 1) + 1]), areaX + 100 - 4, areaY + seriesGap * i + seriesGap / 2 + PixelText.glyphHeight * i, Graphics.TOP | Graphics.RIGHT);

            // label
            g.setColor(upperColors[i]);
            PixelText.drawText(g, upperLabels[i << 1], textX + PixelText.glyphWidth - 2, areaY + seriesGap * i + seriesGap / 2 + PixelText.glyphHeight * i, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Fills the space left of the series strip with a fixed grey pixel icon in each half and a red
     * divider. Where detail values are set, each half also gets a numbered header row, a ratio row
     * and a grid of items.
     */
    private void paintLegend(Graphics g) {
        String sValue;
        int rightX;

        g.setClip(x, y, width, height);
        g.setColor(38, 38, 38);

        // Each icon block spans about 69 pixels including the bar at offset 36, so subtracting 35
        // from the midpoint of the legend area centres it.
        int iconCenterX = x - 35 + (width - 100) / 2;

        // The icons are about 32 pixels tall, so starting 18 above the quarter line roughly
        // centres each one in its half.
        int upperY = y + height / 4 - 18;
        int cursorX = iconCenterX;

        // upper region
        g.fillRect(cursorX + 3, upperY + 3, 27, 4);
        g.fillRect(cursorX + 14, upperY, 5, 12);
        g.fillRect(cursorX + 2, upperY + 9, 29, 3);
        g.fillRect(cursorX + 7, upperY + 9, 3, 7);
        g.fillRect(cursorX + 6, upperY + 14, 9, 1);
        g.fillRect(cursorX + 10, upperY + 13, 3, 4);
        g.fillRect(cursorX + 7, upperY + 14, 8, 2);
        g.fillRect(cursorX + 9, upperY + 13, 4, 3);
        g.fillRect(cursorX + 12, upperY + 12, 1, 5);
        g.fillRect(cursorX + 25, upperY + 12, 5, 4);
        g.fillRect(cursorX + 24, upperY + 15, 6, 1);
        g.fillRect(cursorX + 26, upperY + 9, 3, 8);
        g.fillRect(cursorX, upperY + 21, 32, 4);
        g.fillRect(cursorX + 15, upperY + 14, 5, 6);
        g.fillRect(cursorX + 15, upperY + 20, 4, 1);
        g.fillRect(cursorX + 5, upperY + 16, 2, 4);
        g.fillRect(cursorX + 4, upperY + 17, 5, 3);
        g.fillRect(cursorX + 3, upperY + 18, 8, 1);
        g.fillRect(cursorX + 4, upperY + 19, 9, 1);
        g.fillRect(cursorX + 6, upperY + 20, 6, 1);
        g.fillRect(cursorX + 13, upperY + 25, 6, 1);
        g.fillRect(cursorX + 11, upperY + 26, 7, 1);
        g.fillRect(cursorX + 9, upperY + 27, 8, 1);
        g.fillRect(cursorX + 6, upperY + 28, 10, 1);
        g.fillRect(cursorX + 1, upperY + 29, 14, 1);
        g.fillRect(cursorX + 2, upperY + 30, 11, 1);
        g.fillRect(cursorX + 3, upperY + 31, 8, 1);
        g.fillRect(cursorX + 20, upperY + 26, 5, 1);
        g.fillRect(cursorX + 19, upperY + 27, 8, 1);
        g.fillRect(cursorX + 18, upperY + 28, 12, 1);
        g.fillRect(cursorX + 21, upperY + 29, 10, 1);
        g.fillRect(cursorX + 23, upperY + 30, 7, 1);
        g.fillRect(cursorX + 25, upperY + 31, 4, 1);
        g.fillRect(cursorX + 36, upperY + 13, 33, 5);

        int lowerY = y + height / 2 + height / 4 - 18;

        // lower region
        cursorX = iconCenterX;
        g.fillRect(cursorX + 2, lowerY + 2, 28, 4);
        g.fillRect(cursorX + 24, lowerY + 2, 5, 8);
        g.fillRect(cursorX + 1, lowerY + 19, 30, 3);
        g.fillRect(cursorX + 16, lowerY + 7, 4, 12);
        g.fillRect(cursorX + 16, lowerY + 7, 5, 7);
        g.fillRect(cursorX + 15, lowerY + 18, 1, 1);
        g.fillRect(cursorX + 26, lowerY + 10, 2, 1);
        g.fillRect(cursorX + 9, lowerY + 7, 2, 1);
        g.fillRect(cursorX + 8, lowerY + 8, 4, 1);
        g.fillRect(cursorX + 7, lowerY + 9, 7, 1);
        g.fillRect(cursorX + 8, lowerY + 10, 7, 1);
        g.fillRect(cursorX + 9, lowerY + 11, 6, 1);
        g.fillRect(cursorX + 10, lowerY + 12, 4, 1);
        g.fillRect(cursorX + 5, lowerY + 12, 3, 1);
        g.fillRect(cursorX + 4, lowerY + 13, 6, 1);
        g.fillRect(cursorX + 4, lowerY + 14, 7, 1);
        g.fillRect(cursorX + 5, lowerY + 15, 7, 1);
        g.fillRect(cursorX + 7, lowerY + 16, 5, 1);
        g.fillRect(cursorX + 8, lowerY + 17, 3, 1);
        g.fillRect(cursorX + 14, lowerY + 22, 5, 1);
        g.fillRect(cursorX + 13, lowerY + 23, 6, 1);
        g.fillRect(cursorX + 12, lowerY + 24, 6, 1);
        g.fillRect(cursorX + 10, lowerY + 25, 7, 1);
        g.fillRect(cursorX + 9, lowerY + 26, 7, 1);
        g.fillRect(cursorX + 6, lowerY + 27, 9, 1);
        g.fillRect(cursorX + 3, lowerY + 28, 10, 1);
        g.fillRect(cursorX + 2, lowerY + 29, 10, 1);
        g.fillRect(cursorX + 3, lowerY + 30, 6, 1);
        g.fillRect(cursorX + 4, lowerY + 31, 3, 1);
        g.fillRect(cursorX + 19, lowerY + 24, 5, 1);
        g.fillRect(cursorX + 19, lowerY + 25, 7, 1);
        g.fillRect(cursorX + 18, lowerY + 26, 10, 1);
        g.fillRect(cursorX + 20, lowerY + 27, 10, 1);
        g.fillRect(cursorX + 22, lowerY + 28, 10, 1);
        g.fillRect(cursorX + 24, lowerY + 29, 7, 1);
        g.fillRect(cursorX + 26, lowerY + 30, 4, 1);
        g.fillRect(cursorX + 27, lowerY + 21, 2, 1);
        g.fillRect(cursorX + 36, lowerY + 13, 33, 5);

        // Redraws the middle divider in red across the legend area only, stopping two pixels short
        // of the series strip.
        g.setColor(255, 0, 0);
        g.drawLine(x, y + height / 2, x + (width - 100) - 2, y + height / 2);

        if(topValues != null) {
            stepSize = 1;
            // Counts rows per half at the minimum gap of 1, then the loop widens the gap. For a
            // half of 50 and tileHeight 12, topLine is 50 / 13 = 3. Gaps 1 to 3 leave 10, 6 and 2
            // pixels and gap 4 leaves -2, so stepSize ends at 3, gapOffset is (50 - 12 - 36) / 2 =
            // 1 and gapTop is 15.
            int topLine = (height / 2) / (stepSize + AppConfig.tileHeight);

            while (height / 2 - stepSize * (topLine + 1) - topLine * AppConfig.tileHeight >= 0) stepSize++;

            // The loop stops one past the last gap that fits, so it steps back once.
            stepSize--;
            int gapOffset = (height / 2 - stepSize * (topLine + 1) - topLine * AppConfig.tileHeight) / 2;
            int gapTop = (stepSize) + AppConfig.tileHeight;

            // The header repeats the top-half series entry numbered 1 (colour index 9, value index
            // 19), so the lower arrays need ten entries.
            g.setColor(lowerColors[9]);
            // The header sits one gapTop above the divider, with its "1" inside a circle
            // glyphHeight + 1 across.
            PixelText.drawText(g, "1", x + 6, y + height / 2 - gapTop + 2, Graphics.TOP | Graphics.LEFT);
            g.drawArc( x + 3, y + height / 2 - gapTop + PixelText.glyphHeight / 2 - 3, PixelText.glyphHeight + 1, PixelText.glyphHeight + 1, 0, 360);
            PixelText.drawText(g, topValues[0], x + PixelText.glyphWidth * 3, y + height / 2 - gapTop + 2, Graphics.TOP | Graphics.LEFT);
            g.setColor(255, 255, 82);
            sValue = lowerLabels[19];
            // Right-aligns by hand, moving the start left by the string's length in glyph widths.
            // With width 240, glyphWidth 5 and tileWidth 12, (240 - 100 - 75 - 12) / 2 = 26, plus
            // 55, puts the right edge at x + 81.
            rightX = x + (width - 100 - PixelText.glyphWidth * 15 - AppConfig.tileWidth) / 2 + PixelText.glyphWidth * 11;
            PixelText.drawText(g, sValue, rightX - sValue.length() * PixelText.glyphWidth, y + height / 2 - gapTop + 2, Graphics.TOP | Graphics.LEFT);

            g.setColor(138, 138, 138);
            // topValues[1] ends just before a tile at the strip border.
            PixelText.drawText(g, topValues[1], x + (width - 100) - 6 - AppConfig.tileWidth, y + height / 2 - gapTop + 2, Graphics.TOP | Graphics.RIGHT);
            Utils.drawTile(g, x + (width - 100) - 3 - AppConfig.tileWidth, y + height / 2 - gapTop, 1, 1, 1);

            // The ratio goes on the row farthest above the divider; with the numbers traced above,
            // that is y + 50 - 45 - 1, four pixels below the top, followed by "/" and a tile.
            sValue = formatRatio(lowerLabels[19], topValues[1]);
            PixelText.drawText(g, sValue,  x + (width - 100) - (AppConfig.tileWidth << 1) - 4 - PixelText.glyphWidth, y + height / 2 - topLine * gapTop - gapOffset + 2, Graphics.TOP | Graphics.RIGHT);
            Utils.drawTile(g, x + (width - 100) - (AppConfig.tileWidth << 1) - 2 - PixelText.glyphWidth, y + height / 2 - topLine * gapTop - gapOffset, 3, 2, 1);
            PixelText.drawText(g, "/", x + (width - 100) - AppConfig.tileWidth - 3, y + height / 2 - topLine * gapTop - gapOffset + 2, Graphics.TOP | Graphics.RIGHT);
            Utils.drawTile(g, x + (width - 100) - AppConfig.tileWidth - 2, y + height / 2 - topLine * gapTop - gapOffset, 1, 1, 1);

            if(topItems != null) {
                // Columns are five glyphs wide. If fewer than one fits, the loop bound is 0, so
                // the divisions by columns below are never reached.
                int columns = (width - 100) / (PixelText.glyphWidth * 5);

                // Cells run left to right, then row by row upward from the divider. Up to columns
                // * (topLine - 1) cells are used.
                for(int n=0; n<columns * (topLine - 1); n++){
                    // Once the items run out, "..." marks the next cell only if the count parsed
                    // from topValues[1] is larger, and the loop ends either way.
                    if(n >= topItems.length){
                        if(Integer.parseInt(topValues[1]) > n){
                            // A cell's right edge is the end of column n % columns less five
                            // pixels, and it sits n / columns + 2 gapTops above the divider, so
                            // the first row of cells lies just above the header.
                            PixelText.drawText(g, "...", x - 5 + (n % columns + 1) * ((width - 100) / columns), y - gapOffset + height / 2 + 2 - gapTop * (n / columns % topLine + 2), Graphics.TOP | Graphics.RIGHT);
                        }
                        break;
                    }
                    g.setColor(0, 255, 0);
                    // When the items would fill or overfill the grid, the last three cells give
                    // way: the third-from-last shows "..." and the final two stay blank. With ten
                    // cells, nine or more items show items 0 to 6 and then "..."; eight items show
                    // all eight, then "..." only if the count exceeds 8.
                    if(topItems.length >= columns * (topLine - 1) - 1 && n >= columns * (topLine - 1) - 3){
                        if(n == columns * (topLine - 1) - 3){
                            PixelText.drawText(g, "...", x - 5 + (n % columns + 1) * ((width - 100) / columns), y - gapOffset + height / 2 + 2 - gapTop * (n / columns % topLine + 2), Graphics.TOP | Graphics.RIGHT);
                        }
                        continue;
                    }
                    PixelText.drawText(g, topItems[n], x - 5 + (n % columns + 1) * ((width - 100) / columns), y - gapOffset + height / 2 + 2 - gapTop * (n / columns % topLine + 2), Graphics.TOP | Graphics.RIGHT);
                }
            }
        }

        if(bottomValues != null) {
            // Mirrors the top block downward: the header sits stepSize below the divider, item
            // rows follow one gapTop apart, and the ratio takes the lowest row.
            stepSize = 1;
            int botLine = (height / 2) / (stepSize + AppConfig.tileHeight);

            while (height / 2 - stepSize * (botLine + 1) - botLine * AppConfig.tileHeight >= 0) stepSize++;

            stepSize--;
            int gapOffset = (height / 2 - stepSize * (botLine + 1) - botLine * AppConfig.tileHeight) / 2;
            int gapTop = (stepSize) + AppConfig.tileHeight;

            // The header repeats the bottom-half series entry numbered 1, which is upperColors[0]
            // with its value at upperLabels[1].
            g.setColor(upperColors[0]);
            PixelText.drawText(g, "1", x + 6, y + height / 2 + stepSize + 2, Graphics.TOP | Graphics.LEFT);
            g.drawArc( x + 3, y + height / 2 - 3 + stepSize + PixelText.glyphHeight / 2, PixelText.glyphHeight + 1, PixelText.glyphHeight + 1, 0, 360);
            PixelText.drawText(g, bottomValues[0], x + PixelText.glyphWidth * 3, y + height / 2 + stepSize + 2, Graphics.TOP | Graphics.LEFT);

            g.setColor(255, 255, 82);
            sValue = upperLabels[1];
            rightX = x + (width - 100 - PixelText.glyphWidth * 15 - AppConfig.tileWidth) / 2 + PixelText.glyphWidth * 11;
            PixelText.drawText(g, sValue, rightX - sValue.length() * PixelText.glyphWidth, y + height / 2 + stepSize + 2, Graphics.TOP | Graphics.LEFT);

            g.setColor(138, 138, 138);
            PixelText.drawText(g, bottomValues[1], x + (width - 100) - 6 - AppConfig.tileWidth, y + height / 2 + stepSize + 2, Graphics.TOP | Graphics.RIGHT);
            Utils.drawTile(g, x + (width - 100) - 3 - AppConfig.tileWidth, y + height / 2 + stepSize, 1, 1, 1);

            // With the numbers traced above, the lowest row is at y + 50 + 30 + 1 = y + 81.
            sValue = formatRatio(upperLabels[1], bottomValues[1]);
            PixelText.drawText(g, sValue,  x + (width - 100) - (AppConfig.tileWidth << 1) - 4 - PixelText.glyphWidth, y + height / 2 + (botLine - 1) * gapTop + gapOffset + 2, Graphics.TOP | Graphics.RIGHT);
            Utils.drawTile(g, x + (width - 100) - (AppConfig.tileWidth << 1) - 2 - PixelText.glyphWidth, y + height / 2 + (botLine - 1) * gapTop + gapOffset, 3, 2, 1);
            PixelText.drawText(g, "/", x + (width - 100) - AppConfig.tileWidth - 3, y + height / 2 + (botLine - 1) * gapTop + gapOffset + 2, Graphics.TOP | Graphics.RIGHT);
            Utils.drawTile(g, x + (width - 100) - AppConfig.tileWidth - 2, y + height / 2 + (botLine - 1) * gapTop + gapOffset, 1, 1, 1);

            if(bottomItems != null) {
                // Same column width and cell limit as the top grid.
                int columns = (width - 100) / (PixelText.glyphWidth * 5);

                for(int n=0; n<columns * (botLine - 1); n++){
                    if(n >= bottomItems.length){
                        if(Integer.parseInt(bottomValues[1]) > n){
                            // Rows count downward, with row r sitting r + 1 gapTops below the
                            // divider, just under the header; items here are red where the top
                            // ones are green.
                            PixelText.drawText(g, "...", x - 5 + (n % columns + 1) * ((width - 100) / columns), y + gapOffset + height / 2 + 2 + gapTop * (n / columns % botLine + 1), Graphics.TOP | Graphics.RIGHT);
                        }
                        break;
                    }
                    g.setColor(255, 82, 82);
                    if(bottomItems.length >= columns * (botLine - 1) - 1 && n >= columns * (botLine - 1) - 3){
                        if(n == columns * (botLine - 1) - 3){
                            PixelText.drawText(g, "...", x - 5 + (n % columns + 1) * ((width - 100) / columns), y + gapOffset + height / 2 + 2 + gapTop * (n / columns % botLine + 1), Graphics.TOP | Graphics.RIGHT);
                        }
                        continue;
                    }
                    PixelText.drawText(g, bottomItems[n], x - 5 + (n % columns + 1) * ((width - 100) / columns), y + gapOffset + height / 2 + 2 + gapTop * (n / columns % botLine + 1), Graphics.TOP | Graphics.RIGHT);
                }
            }
        }
    }

    /**
     * Returns the first number divided by the second to one decimal place, using integer maths on
     * ten times the quotient, so results are truncated. "-" in either place or a zero divisor
     * gives "-"; other non-numeric text makes Integer.parseInt throw NumberFormatException.
     */
    private static String formatRatio(String sFirst, String sSecond) {
        if(sFirst.equals("-") || sSecond.equals("-") || sSecond.equals("0")){
            return "-";
        }
        int ret = Integer.parseInt(sFirst) * 10 / Integer.parseInt(sSecond);

        // 150 / 1 is 1500 tenths and prints "150", and 7 / 2 is 35 tenths and prints "3.5". 5 / 10
        // is 5 tenths and prints "0.5", and 1 / 20 is 0 tenths and prints "0.0".
        if(ret > 999){
            return String.valueOf(ret / 10);
        }

        if(ret > 9){
            StringBuffer sb = new StringBuffer();
            sb.append(ret / 10).append(".").append(ret % 10);
            return sb.toString();
        }

        StringBuffer sb = new StringBuffer();
        sb.append("0.").append(ret);
        return sb.toString();
    }

    /**
     * Uses the same thirteen rows and group steps as the label page, but every label is
     * right-aligned to the edge and label 3 gets no special form.
     */
    private void paintLabels(Graphics g) {
        if (labels == null) {
            return;
        }
        g.setClip(x, y, width, height);
        int cursorY = 4;
        for (int i = 0; i < 6; i++) {
            g.setColor(labelColors[i]);
            PixelText.drawText(g, labels[i], x + width - 4, y + cursorY, Graphics.TOP | Graphics.RIGHT);
            cursorY += rowHeight;
        }
        cursorY++;
        for (int i = 6; i < 10; i++) {
            g.setColor(labelColors[i]);
            PixelText.drawText(g, labels[i], x + width - 4, y + cursorY, Graphics.TOP | Graphics.RIGHT);
            cursorY += rowHeight;
        }
        cursorY++;
        for (int i = 10; i < 13; i++) {
            g.setColor(labelColors[i]);
            PixelText.drawText(g, labels[i], x + width - 4, y + cursorY, Graphics.TOP | Graphics.RIGHT);
            cursorY += rowHeight;
        }
    }

    /**
     * Draws three header tiles and a rule, fits as many rows as the remaining height allows, and
     * shows the last page of them.
     */
    private void paintRows(Graphics g) {
        int cursorY = 0;
        g.setColor(12582912);

        Utils.drawTile(g, x + 1 + AppConfig.tileWidth, y + 2, 3, 15, 1);
        Utils.drawTile(g, x + 1 + (AppConfig.tileWidth << 2), y + 2, 2, 7, 1);
        Utils.drawTile(g, x + 1 + AppConfig.tileWidth * 7, y + 2, 3, 5, 1);

        // The header band is tileHeight + 2 tall below a two-pixel margin; the rule sits on its
        // lower edge and the list starts three pixels further down.
        cursorY = 2 + (AppConfig.tileHeight + 2);
        g.drawLine(x + 1, y + cursorY, x + width - 2, y + cursorY);
        cursorY += 3;

        if (rows == null || rows.length == 0) {
            return;
        }

        int areaHeight = height - cursorY;
        int spacing = 2;
        // The row count is fixed at a spacing of 2, then spacing widens to the largest value that
        // still fits that many rows with one fewer gaps. With 100 pixels and glyphHeight 7 there
        // are 100 / 9 = 11 rows; spacing 3 would leave -7, so spacing stays 2.
        int rowsPerPage = areaHeight / (spacing + PixelText.glyphHeight);
        int rowSize = rows.length;
        while (areaHeight - spacing * (rowsPerPage - 1) - rowsPerPage * PixelText.glyphHeight >= 0) {
            spacing++;
        }

        spacing--;
        // A third of the leftover space goes above the first row: (100 - 20 - 77) / 3 = 1.
        int rowY = cursorY + (areaHeight - spacing * (rowsPerPage - 1) - rowsPerPage * PixelText.glyphHeight) / 3;
        // Shows the last page: with 25 rows and 11 per page the view starts at row 14, and with
        // fewer rows than a page it starts at 0.
        int labelRow = rowSize - rowsPerPage > 0 ? rowSize - rowsPerPage : 0;
        int firstRow = labelRow;
        // carry the nearest earlier long label onto the first visible row
        while (rows[labelRow][0].length() < 4 && --labelRow >= 0) ;
        if (labelRow >= 0 && rows[labelRow][0].length() >= 4) {
            // If firstRow already holds a long entry, it is copied onto itself.
            rows[firstRow][0] = rows[labelRow][0];
        }

        // Runs for a full page, and the bound check skips slots past the end when there are fewer
        // rows than a page.
        for (int i = firstRow; i < rowsPerPage + firstRow; i++) {
            if (i < rows.length) {
                if (rows[i][0].length() < 4) {
                    g.setColor(16776960);
                    PixelText.drawText(g, rows[i][0], x + 2 + PixelText.glyphWidth * 5, y + rowY, Graphics.TOP | Graphics.RIGHT);
                } else {
                    g.setColor(12632256);
                    PixelText.drawText(g, rows[i][0], x + 2, y + rowY, Graphics.TOP | Graphics.LEFT);
                }
                // Column colours are read at the absolute row index, so both arrays need
                // rows.length entries.
                g.setColor(column1Colors[i]);
                PixelText.drawText(g, rows[i][1], x + 2 + PixelText.glyphWidth * 6, y + rowY, Graphics.TOP | Graphics.LEFT);
                g.setColor(column2Colors[i]);
                PixelText.drawText(g, rows[i][2], x + width - 4, y + rowY, Graphics.TOP | Graphics.RIGHT);
                rowY += spacing + PixelText.glyphHeight;
            }
        }
        return;
    }

    /**
     * Draws twelve rows of tiles on the lineHeight pitch with three dotted red dividers, then,
     * when badge labels are set, twelve right-aligned labels.
     */
    private void paintBadges(Graphics g) {
        // Centres a tileHeight-high tile in each lineHeight row. A lineHeight of 16 with tileHeight 12
        // gives 2.
        int cursorY = (lineHeight - AppConfig.tileHeight) / 2;
        
        Utils.drawTile(g, x + 1, y + cursorY, 3, 1, 1);
        Utils.drawTile(g, x + 1 + AppConfig.tileWidth, y + cursorY, 3, 10, 1);

        cursorY += lineHeight;
        Utils.drawTile(g, x + 1, y + cursorY, 2, 6, 2);
        
        cursorY += lineHeight;
        g.setColor(16711680);
        for (int i = x + 1; i < x + width - 1; i += 3) {
            // Each dot sits half a margin above the next tile row, on the boundary between rows.
            g.drawLine(i, y + cursorY - (lineHeight - AppConfig.tileHeight) / 2, i, y + cursorY - (lineHeight - AppConfig.tileHeight) / 2);
        }
        
        // Each divider adds two pixels before the next tile row.
        cursorY += 2;
        Utils.drawTile(g, x + 1, y + cursorY, 3, 1, 1);
        Utils.drawTile(g, x + 1 + AppConfig.tileWidth, y + cursorY, 3, 9, 1);
        
        cursorY += lineHeight;
        Utils.drawTile(g, x + 1, y + cursorY, 2, 6, 2);
        
        cursorY += lineHeight;
        for (int i = x + 1; i < x + width - 1; i += 3) {
            g.drawLine(i, y + cursorY - (lineHeight - AppConfig.tileHeight) / 2, i, y + cursorY - (lineHeight - AppConfig.tileHeight) / 2);
        }
        
        cursorY += 2;
        Utils.drawTile(g, x + 1, y + cursorY, 4, 4, 1);
        // These three tiles sit at fixed 7-pixel steps rather than at tile widths.
        Utils.drawTile(g, x + 1 + 7, y + cursorY, 4, 5, 1);
        Utils.drawTile(g, x + 1 + 14, y + cursorY, 4, 6, 1);
        
        cursorY += lineHeight;
        Utils.drawTile(g, x + 1, y + cursorY, 4, 1, 3);
        
        cursorY += lineHeight;
        for (int i = x + 1; i < x + width - 1; i += 3) {
            g.drawLine(i, y + cursorY - (lineHeight - AppConfig.tileHeight) / 2, i, y + cursorY - (lineHeight - AppConfig.tileHeight) / 2);
        }
        
        cursorY += 2;
        Utils.drawTile(g, x + 1, y + cursorY, 4, 15, 1);
        Utils.drawTile(g, x + 1 + AppConfig.tileWidth, y + cursorY, 5, 1, 3);
        cursorY += lineHeight;
        Utils.drawTile(g, x + 1, y + cursorY, 5, 4, 4);
        cursorY += lineHeight;
        Utils.drawTile(g, x + 1, y + cursorY, 5, 8, 3);
        cursorY += lineHeight;
        Utils.drawTile(g, x + 1, y + cursorY, 5, 11, 3);
        cursorY += lineHeight;
        Utils.drawTile(g, x + 1, y + cursorY, 5, 14, 3);
        cursorY += lineHeight;
        Utils.drawTile(g, x + 1, y + cursorY, 4, 16, 1);
        Utils.drawTile(g, x + 1 + AppConfig.tileWidth, y + cursorY, 1, 15, 2);
        
        // The tiles are drawn even without labels; once labels are set, twelve strings and two
        // colours are required.
        if (badgeLabels == null) {
            return;
        }
        
        // Adds the offset that centres glyphs inside a tileHeight row.
        cursorY = (lineHeight - AppConfig.tileHeight) / 2 + (AppConfig.tileHeight - PixelText.glyphHeight) / 2 + 1;
        // Labels 0 to 3 alternate yellow lines with lines coloured from badgeColors, and labels 4
        // and 5 are white.
        g.setColor(16776960);
        PixelText.drawText(g, badgeLabels[0], x + width - 4, y + cursorY, Graphics.TOP | Graphics.RIGHT);
        cursorY += lineHeight;
        g.setColor(badgeColors[0]);
        PixelText.drawText(g, badgeLabels[1], x + width - 4, y + cursorY, Graphics.TOP | Graphics.RIGHT);
        cursorY += lineHeight;
        g.setColor(16776960);
        PixelText.drawText(g, badgeLabels[2], x + width - 4, y + cursorY, Graphics.TOP | Graphics.RIGHT);
        cursorY += lineHeight;
        g.setColor(badgeColors[1]);
        PixelText.drawText(g, badgeLabels[3], x + width - 4, y + cursorY, Graphics.TOP | Graphics.RIGHT);
        cursorY += lineHeight;
        cursorY += 2;
        g.setColor(16777215);
        PixelText.drawText(g, badgeLabels[4], x + width - 4, y + cursorY, Graphics.TOP | Graphics.RIGHT);
        cursorY += lineHeight;
        PixelText.drawText(g, badgeLabels[5], x + width - 4, y + cursorY, Graphics.TOP | Graphics.RIGHT);
        cursorY += lineHeight;
        cursorY += 2;
        g.setColor(16711680);
        // Labels 6 to 11 use fixed colours and end two pixels short of a tile at the right edge.
        PixelText.drawText(g, badgeLabels[6], x + width - 6 - AppConfig.tileWidth, y + cursorY, Graphics.TOP | Graphics.RIGHT);
        // Subtracting the glyph-centring offset lines the tile up with the row's tile band rather
        // than with the text top.
        Utils.drawTile(g, x + width - 4 - AppConfig.tileWidth, y + cursorY - (AppConfig.tileHeight - PixelText.glyphHeight) / 2, 1, 1, 1);
        cursorY += lineHeight;
        g.setColor(65280);
        PixelText.drawText(g, badgeLabels[7], x + width - 6 - AppConfig.tileWidth, y + cursorY, Graphics.TOP | Graphics.RIGHT);
        Utils.drawTile(g, x + width - 4 - AppConfig.tileWidth, y + cursorY - (AppConfig.tileHeight - PixelText.glyphHeight) / 2, 1, 1, 1);
        cursorY += lineHeight;
        g.setColor(16664132);
        PixelText.drawText(g, badgeLabels[8], x + width - 6 - AppConfig.tileWidth, y + cursorY, Graphics.TOP | Graphics.RIGHT);
        Utils.drawTile(g, x + width - 4 - AppConfig.tileWidth, y + cursorY - (AppConfig.tileHeight - PixelText.glyphHeight) / 2, 1, 1, 1);
        cursorY += lineHeight;
        g.setColor(0x42FF46);
        PixelText.drawText(g, badgeLabels[9], x + width - 6 - AppConfig.tileWidth, y + cursorY, Graphics.TOP | Graphics.RIGHT);
        Utils.drawTile(g, x + width - 4 - AppConfig.tileWidth, y + cursorY - (AppConfig.tileHeight - PixelText.glyphHeight) / 2, 1, 1, 1);
        cursorY += lineHeight;
        g.setColor(0xFE8789);
        PixelText.drawText(g, badgeLabels[10], x + width - 6 - AppConfig.tileWidth, y + cursorY, Graphics.TOP | Graphics.RIGHT);
        Utils.drawTile(g, x + width - 4 - AppConfig.tileWidth, y + cursorY - (AppConfig.tileHeight - PixelText.glyphHeight) / 2, 1, 1, 1);
        cursorY += lineHeight;
        g.setColor(0x89FE89);
        PixelText.drawText(g, badgeLabels[11], x + width - 6 - AppConfig.tileWidth, y + cursorY, Graphics.TOP | Graphics.RIGHT);
        Utils.drawTile(g, x + width - 4 - AppConfig.tileWidth, y + cursorY - (AppConfig.tileHeight - PixelText.glyphHeight) / 2, 1, 1, 1);
    }

    /**
     * Index 0 takes precedence when both keys are set: it sends eventBase + 2, index 1 sends
     * eventBase + 3, and the canvas is repainted after the listener returns.
     */
    public final void handleKeys(boolean[] keyStates) {
        if (keyStates[0]) {
            listener.handleEvent(new Message(eventBase + 2, 0, this));
            listener.getCanvas().repaint();
        } else if (keyStates[1]) {
            listener.handleEvent(new Message(eventBase + 3, 0, this));
            listener.getCanvas().repaint();
        }
    }

    /**
     * Presses count only inside the bounds and outside phase 0. The mode steps 0 to 2, 2 to 3 and
     * 3 back to 0, with 1 skipped and 4 folded to 0, while modes 1 and 5 ignore presses. eventBase
     * + 1 is sent after the change, and no repaint is requested here.
     */
    public final void onPress(int x, int y) {
        if (bounds.contains(x, y) && phase != 0) {
            if (mode == 5 || mode == 1) {
                return;
            }
            mode++;
            mode = (mode == 1) ? 2 : mode;
            mode = (mode > 3) ? 0 : mode;
            listener.handleEvent(new Message(eventBase + 1, 0, this));
        }
    }

    /**
     * The class holds no images, so there is nothing to release.
     */
    public final void releaseImages() {
    }
}
